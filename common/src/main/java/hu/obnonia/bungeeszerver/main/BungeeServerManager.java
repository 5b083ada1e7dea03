/*
 * onEnable stores the instance before it registers the command, so get() returns null until the
 * proxy enables this plug-in, and the command can already reach the plug-in when it runs.
 */
package hu.obnonia.bungeeszerver.main;

import hu.obnonia.bungeeszerver.commands.ServerManagerCommand;

import net.md_5.bungee.api.plugin.Plugin;

/**
 * The plug-in's main class, named in bungee.yml. The command reaches the enabled instance
 * through get() to call its events.
 */
public class BungeeServerManager extends Plugin {
	
	private static BungeeServerManager instance;
	
	@Override
	public void onEnable() {
		instance = this;
		getProxy().getPluginManager().registerCommand(this, new ServerManagerCommand());
	}
	
	public static BungeeServerManager get() {
		return instance;
	}
}
