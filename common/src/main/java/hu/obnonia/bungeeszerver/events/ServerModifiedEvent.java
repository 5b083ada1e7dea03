package hu.obnonia.bungeeszerver.events;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

/**
 * Fired before one field of a server is changed. A listener can cancel the change, supply the
 * ServerInfo that is rebuilt, or alter the new value before it is applied. The value is a String
 * for NAME and MOTD and an InetSocketAddress for IP.
 */
public class ServerModifiedEvent<T> extends Event implements Cancellable {
	
	public enum ServerField {
		NAME, IP, MOTD
	}
	
	private ServerInfo serverModified;
	private final CommandSender sender;
	private final ServerField field;
	private T newValue;
	private boolean cancelled;
	
	public ServerModifiedEvent(ServerInfo serverModified, CommandSender sender, ServerField field, T newValue) {
		this.serverModified = serverModified;
		this.sender = sender;
		this.field = field;
		this.newValue = newValue;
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
	
	public ServerField getField() {
		return field;
	}
	
	public T getNewValue() {
		return newValue;
	}
	
	public void setNewValue(T newValue) {
		this.newValue = newValue;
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
