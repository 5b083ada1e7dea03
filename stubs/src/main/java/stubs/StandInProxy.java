/*
 * Stand-in for the BungeeCord proxy, which no registry serves; it is not the proxy. It loads the
 * plug-in jars in plugins/ of the working directory with the API's own PluginManager, keeps a
 * live server map, and dispatches each command line read from standard input (such as
 * "bm lista") as the console until the input ends. Members that nothing calls throw
 * UnsupportedOperationException.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {
	
	/**
	 * A plain java.util.logging logger whose default handler writes to standard error, where
	 * BungeeCord installs its own logger.
	 */
	private final Logger logger = Logger.getLogger("StandInProxy");
	private final PluginManager pluginManager = new PluginManager(this);
	/**
	 * Starts empty, since no config.yml servers section is read as in BungeeCord. Insertion order
	 * is kept, so listings show servers in the order they were added.
	 */
	private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
	private final CommandSender console = new ConsoleSender();
	// PluginManager.dispatchCommand reads isLogCommands alone of the proxy's settings.
	private final ProxyConfig config = (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[] { ProxyConfig.class }, (proxy, method, args) -> {
		if(method.getName().equals("isLogCommands"))
			return false;
		throw new UnsupportedOperationException(method.getName());
	});
	
	public static void main(String[] args) throws IOException {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		StandInProxy proxy = new StandInProxy();
		ProxyServer.setInstance(proxy);
		proxy.pluginManager.detectPlugins(new File("plugins"));
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line; (line = input.readLine()) != null;) {
			if(!line.isBlank() && !proxy.pluginManager.dispatchCommand(proxy.console, line))
				proxy.console.sendMessage("Command not found: " + line);
		}
	}
	
	@Override
	public Logger getLogger() {
		return logger;
	}
	
	@Override
	public Map<String, ServerInfo> getServers() {
		return servers;
	}
	
	@Override
	public ServerInfo getServerInfo(String name) {
		return servers.get(name);
	}
	
	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}
	
	@Override
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		return new StandInServerInfo(name, address, motd, restricted);
	}
	
	@Override
	public CommandSender getConsole() {
		return console;
	}
	
	@Override
	public Collection<String> getDisabledCommands() {
		// Always empty, where BungeeCord returns the commands disabled in its config, so every
		// registered command can be dispatched.
		return Collections.emptyList();
	}
	
	@Override
	public ProxyConfig getConfig() {
		return config;
	}
	
	@Override public String getName() { throw new UnsupportedOperationException(); }
	@Override public String getVersion() { throw new UnsupportedOperationException(); }
	@Override public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException(); }
	@Override public Collection<ProxiedPlayer> getPlayers() { throw new UnsupportedOperationException(); }
	@Override public ProxiedPlayer getPlayer(String name) { throw new UnsupportedOperationException(); }
	@Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
	@Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
	@Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
	@Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
	@Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
	@Override public void stop() { throw new UnsupportedOperationException(); }
	@Override public void stop(String reason) { throw new UnsupportedOperationException(); }
	@Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
	@Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
	@Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
	@Override public String getGameVersion() { throw new UnsupportedOperationException(); }
	@Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
	@Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
	@Override public File getPluginsFolder() { throw new UnsupportedOperationException(); }
	@Override public TaskScheduler getScheduler() { throw new UnsupportedOperationException(); }
	@Override public int getOnlineCount() { throw new UnsupportedOperationException(); }
	@Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
	@Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
	@Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
	@Override public Collection<ProxiedPlayer> matchPlayer(String name) { throw new UnsupportedOperationException(); }
	@Override public Title createTitle() { throw new UnsupportedOperationException(); }
	@Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
