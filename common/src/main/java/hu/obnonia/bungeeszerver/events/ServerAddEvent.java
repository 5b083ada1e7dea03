package hu.obnonia.bungeeszerver.events;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

/**
 * Fired before a server is added. A listener can cancel the add, or supply the ServerInfo that
 * is added instead.
 */
public class ServerAddEvent extends Event implements Cancellable {
	
	private ServerInfo serverModified;
	private final CommandSender sender;
	private boolean cancelled;
	
	public ServerAddEvent(ServerInfo serverModified, CommandSender sender) {
		this.serverModified = serverModified;
		this.sender = sender;
	}
	
	public ServerInfo getServerModified() {
		return serverModified;
	}
	
	public void setServerModified(ServerInfo serverModified) {
		this.serverModified = serverModified;
	}
	
	public CommandSender getSender() {
		return sender;
	}
	
	@Override
	public boolean isCancelled() {
		return cancelled;
	}
	
	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
