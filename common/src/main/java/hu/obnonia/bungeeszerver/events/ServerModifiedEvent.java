/*
 * Adds to ServerEvent the field being changed, which is fixed at construction, and the proposed
 * value. setNewValue simply overwrites that value, so when several listeners change it, the last
 * one called wins. T is unbounded, so nothing checks that the value's type matches the field.
 */
package hu.obnonia.bungeeszerver.events;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.config.ServerInfo;

/**
 * Fired before one field of a server is changed. A listener can cancel the change, supply the
 * ServerInfo that is rebuilt, or alter the new value before it is applied. The value is a String
 * for NAME and MOTD and an InetSocketAddress for IP.
 */
public class ServerModifiedEvent<T> extends ServerEvent {
	
	public enum ServerField {
		NAME, IP, MOTD
	}
	
	private final ServerField field;
	private T newValue;
	
	public ServerModifiedEvent(ServerInfo serverModified, CommandSender sender, ServerField field, T newValue) {
		super(serverModified, sender);
		this.field = field;
		this.newValue = newValue;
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
}
