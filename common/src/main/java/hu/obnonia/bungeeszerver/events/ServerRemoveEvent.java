/*
 * Like the add event, it keeps no state of its own: the server to drop and the sender go straight
 * to ServerEvent.
 */
package hu.obnonia.bungeeszerver.events;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.config.ServerInfo;

/**
 * Fired before a server is removed. A listener can cancel the removal, or supply the ServerInfo
 * whose name is removed.
 */
public class ServerRemoveEvent extends ServerEvent {
	
	public ServerRemoveEvent(ServerInfo serverModified, CommandSender sender) {
		super(serverModified, sender);
	}
}
