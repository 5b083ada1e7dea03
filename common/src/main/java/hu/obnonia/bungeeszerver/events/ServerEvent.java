/*
 * Base of the three change events: the plugin manager hands one instance to every matching
 * listener in turn, and each may replace the server or set the cancelled flag. The state after
 * dispatch is therefore whatever the listeners left. The flag starts false, and the sender is
 * fixed when the event is built.
 */
package hu.obnonia.bungeeszerver.events;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

/**
 * What the add, remove and modified events share: the server the change is about, which a
 * listener can replace, the sender of the command, and the cancelled flag.
 */
public abstract class ServerEvent extends Event implements Cancellable {
	
	private ServerInfo serverModified;
	private final CommandSender sender;
	private boolean cancelled;
	
	protected ServerEvent(ServerInfo serverModified, CommandSender sender) {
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
