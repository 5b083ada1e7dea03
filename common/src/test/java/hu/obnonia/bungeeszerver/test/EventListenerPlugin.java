package hu.obnonia.bungeeszerver.test;

import hu.obnonia.bungeeszerver.events.ServerAddEvent;
import hu.obnonia.bungeeszerver.events.ServerModifiedEvent;

import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

/**
 * The other plug-in of the event test, loaded from the test classes' jar: it cancels the add of
 * "tiltott" and turns the MOTD "regi" into "uj".
 */
public class EventListenerPlugin extends Plugin implements Listener {
	
	@Override
	public void onEnable() {
		getProxy().getPluginManager().registerListener(this, this);
	}
	
	@EventHandler
	public void onAdd(ServerAddEvent event) {
		if(event.getServerModified().getName().equals("tiltott"))
			event.setCancelled(true);
	}
	
	@EventHandler
	public void onModified(ServerModifiedEvent<String> event) {
		if(event.getField() == ServerModifiedEvent.ServerField.MOTD && event.getNewValue().equals("regi"))
			event.setNewValue("uj");
	}
}
