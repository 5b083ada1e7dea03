/*
 * Adds no state of its own: the constructor hands the proposed ServerInfo and the sender straight
 * to ServerEvent.
 */
package hu.obnonia.bungeeszerver.events;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.config.ServerInfo;

/**
 * Fired before a server is added. A listener can cancel the add, or supply the ServerInfo that
 * is added instead.
 */
public class ServerAddEvent extends ServerEvent {
	
	public ServerAddEvent(ServerInfo serverModified, CommandSender sender) {
		super(serverModified, sender);
	}
}
