/*
 * Registers itself for events, and registers a command that wraps the real sender in a
 * java.lang.reflect.Proxy implementing CommandSender. The wrapper forwards every call unchanged
 * and only then inspects the arguments. The echo line goes to the real sender, not to the wrapper,
 * so it is never inspected itself.
 */
package hu.obnonia.bungeeszerver.test;

import hu.obnonia.bungeeszerver.events.ServerAddEvent;
import hu.obnonia.bungeeszerver.events.ServerModifiedEvent;

import java.lang.reflect.Proxy;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

/**
 * The other plug-in of the tests, loaded from the test classes' jar: it cancels the add of
 * "tiltott", turns the MOTD "regi" into "uj", and its command "kattintas <command>" runs the
 * command and prints after each clickable reply the text its click suggests, with '§' as '&'.
 */
public class EventListenerPlugin extends Plugin implements Listener {
	
	@Override
	public void onEnable() {
		getProxy().getPluginManager().registerListener(this, this);
		getProxy().getPluginManager().registerCommand(this, new Command("kattintas") {
			@Override
			public void execute(CommandSender sender, String[] args) {
				CommandSender recorder = (CommandSender) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CommandSender.class }, (proxy, method, arguments) -> {
					Object result = method.invoke(sender, arguments);
					// arguments is null for calls that take no parameters. Only the first
					// component's click event is read, so a message whose click sits on a later
					// component gets no echo.
					if(arguments != null && arguments[0] instanceof BaseComponent[] components && components[0].getClickEvent() != null)
						sender.sendMessage("kattintás: " + components[0].getClickEvent().getValue().replace(ChatColor.COLOR_CHAR, '&'));
					return result;
				});
				// Rejoining args with single spaces turns "kattintas bm segitseg" into "bm
				// segitseg", which is then run as the wrapped sender.
				getProxy().getPluginManager().dispatchCommand(recorder, String.join(" ", args));
			}
		});
	}
	
	@EventHandler
	public void onAdd(ServerAddEvent event) {
		if(event.getServerModified().getName().equals("tiltott"))
			event.setCancelled(true);
	}
	
	@EventHandler
	public void onModified(ServerModifiedEvent<String> event) {
		// Checking the field first limits the String comparison to MOTD changes.
		if(event.getField() == ServerModifiedEvent.ServerField.MOTD && event.getNewValue().equals("regi"))
			event.setNewValue("uj");
	}
}
