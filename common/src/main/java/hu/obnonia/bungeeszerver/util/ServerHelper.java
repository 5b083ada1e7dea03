/*
 * Static shortcuts to ProxyServer.getInstance(), so the proxy instance must be set first.
 * addServer keys the entry by the server's own name and replaces any entry already under that
 * name. removeServer with an absent name changes nothing.
 */
package hu.obnonia.bungeeszerver.util;

import java.util.Map;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;

/**
 * Works on the proxy's own live server registry, so that what is added or removed here is what
 * the proxy itself knows.
 */
public class ServerHelper {
	
	public static Map<String, ServerInfo> getServers() {
		return ProxyServer.getInstance().getServers();
	}
	
	public static boolean serverExists(String name) {
		return getServers().containsKey(name);
	}
	
	public static ServerInfo getServerInfo(String name) {
		return ProxyServer.getInstance().getServerInfo(name);
	}
	
	public static void addServer(ServerInfo server) {
		getServers().put(server.getName(), server);
	}
	
	public static void removeServer(String name) {
		getServers().remove(name);
	}
}
