/*
 * Stand-in for the proxy's ServerInfo: the name, address, MOTD and restricted flag of one
 * registered server. No player ever connects to the stand-in, so a server has no players.
 * Members that nothing calls throw UnsupportedOperationException.
 */
package stubs;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Collections;

import net.md_5.bungee.api.Callback;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;

class StandInServerInfo implements ServerInfo {
	
	private final String name;
	private final InetSocketAddress address;
	private final String motd;
	private final boolean restricted;
	
	StandInServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		this.name = name;
		this.address = address;
		this.motd = motd;
		this.restricted = restricted;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public InetSocketAddress getAddress() {
		return address;
	}
	
	@Override
	public String getMotd() {
		return motd;
	}
	
	@Override
	public boolean isRestricted() {
		return restricted;
	}
	
	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		// Always empty, where BungeeCord returns the players connected to that server, so the
		// tests' expected info lines read "Játékosok: 0".
		return Collections.emptyList();
	}
	
	@Override public SocketAddress getSocketAddress() { throw new UnsupportedOperationException(); }
	@Override public String getPermission() { throw new UnsupportedOperationException(); }
	@Override public boolean canAccess(CommandSender sender) { throw new UnsupportedOperationException(); }
	@Override public void sendData(String channel, byte[] data) { throw new UnsupportedOperationException(); }
	@Override public boolean sendData(String channel, byte[] data, boolean queue) { throw new UnsupportedOperationException(); }
	@Override public void ping(Callback<ServerPing> callback) { throw new UnsupportedOperationException(); }
}
