/*
 * Implements a proxy chat command that lists, inspects, adds, removes and edits registered backend
 * servers. execute dispatches first on the argument count and then on the first argument's
 * subcommand name. Reads go straight to ServerHelper. Each add, remove or edit first fires a
 * ServerAddEvent, ServerRemoveEvent or ServerModifiedEvent through the proxy plugin manager. If
 * that event is cancelled the command stops; otherwise it applies whatever server the event hands
 * back. Any input no branch handles falls through to one shared error reply at the end of execute.
 */
package hu.obnonia.bungeeszerver.commands;

import com.google.common.base.Joiner;

import hu.obnonia.bungeeszerver.events.ServerAddEvent;
import hu.obnonia.bungeeszerver.events.ServerModifiedEvent;
import hu.obnonia.bungeeszerver.events.ServerRemoveEvent;
import hu.obnonia.bungeeszerver.main.BungeeServerManager;
import hu.obnonia.bungeeszerver.util.ServerHelper;

import java.net.InetSocketAddress;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.Command;

public class ServerManagerCommand extends Command {
	
	/**
	 * Legacy '§' colour-coded text placed before most replies; fromLegacyText turns it into chat
	 * components.
	 */
	private String prefix = "§bBungeeManager§7: §3";
	
	public ServerManagerCommand() {
		// Registers the command as "bungeemanager" with alias "bm", gated by the
		// "bungeemanager.use" permission.
		super("bungeemanager", "bungeemanager.use", "bm");
	}
	@Override
	public void execute(CommandSender sender, String[] args) {
		if(args.length == 0) {
			sendHelp(sender);
			return;
		}
		if(args.length == 1) {
			if(args[0].equalsIgnoreCase("segitseg")) {
				sendHelp(sender);
				return;
			}
			if(args[0].equalsIgnoreCase("lista")) {
				// Checking for an empty map first avoids sending a header followed by an empty
				// joined list.
				if(ServerHelper.getServers().isEmpty()) {
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§cNincs ilyen szerver!"));
					return;
				}
				// Server names are joined with dark-green commas, and the colour switches back to
				// green before each next name.
				sender.sendMessage(TextComponent.fromLegacyText(prefix+"§3Szerverek: "+ChatColor.GRAY+Joiner.on(ChatColor.DARK_GREEN+", "+ChatColor.GREEN).join(ServerHelper.getServers().keySet())));
				return;
			}
			if(args[0].equalsIgnoreCase("info")) {
				sendUsage(sender, "/bm info <server>");
				return;
			}
			if(args[0].equalsIgnoreCase("hozzaad")) {
				sendUsage(sender, "/bm hozzaad <server>");
				return;
			}
			if(args[0].equalsIgnoreCase("torol")) {
				sendUsage(sender, "/bm torol <server>");
				return;
			}
			if(args[0].equalsIgnoreCase("szerkeszt")) {
				sendUsage(sender, "/bm szerkeszt <server>");
				return;
			}
		}
		if(args.length == 2) {
			if(args[0].equalsIgnoreCase("segitseg")) {
				sendHelp(sender);
				return;
			}
			if(args[0].equalsIgnoreCase("lista")) {
				sendUsage(sender, "/bm lista");
				return;
			}
			if(args[0].equalsIgnoreCase("info")) {
				if(!ServerHelper.serverExists(args[1])) {
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7A(z) §b"+args[1]+" §7szerver nem létezik."));
					return;
				}
				ServerInfo serverInfo = ServerHelper.getServerInfo(args[1]);
				// Guards the lookup separately because a name passing serverExists may still yield
				// no ServerInfo from getServerInfo.
				if(serverInfo == null) {
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7A(z) §b"+args[1]+" §7szerver nem létezik."));
					return;
				}
				sender.sendMessage(TextComponent.fromLegacyText("§8--- §b"+serverInfo.getName()+" Infó §8---"));
				sender.sendMessage(TextComponent.fromLegacyText("§7Név: "+serverInfo.getName()));
				// getAddress().getAddress() is the resolved InetAddress, so the IP is printed as a
				// numeric host string plus the port.
				sender.sendMessage(TextComponent.fromLegacyText("§7Ip: §b"+serverInfo.getAddress().getAddress().getHostAddress()+":"+serverInfo.getAddress().getPort()));
				sender.sendMessage(TextComponent.fromLegacyText("§7Motd: §b"+serverInfo.getMotd()));
				sender.sendMessage(TextComponent.fromLegacyText("§7Játékosok: §b"+serverInfo.getPlayers().size()));
				
				sender.sendMessage(TextComponent.fromLegacyText("§8--------"));
				return;
			}
			if(args[0].equalsIgnoreCase("hozzaad")) {
				if(ServerHelper.serverExists(args[1])) {
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7A(z) §b"+args[1]+" §7szerver már létezik."));
					
					return;
				}
				// When no address is given, the server is created with the wildcard address on
				// port 22565.
				InetSocketAddress ip = new InetSocketAddress(22565);
				// The final false is the restricted flag. The MOTD starts empty and can be set
				// later through the edit subcommand.
				ServerInfo newServer = ProxyServer.getInstance().constructServerInfo(args[1], ip, "", false);
				ServerAddEvent addEvent = new ServerAddEvent(newServer, sender);
				BungeeServerManager.get().getProxy().getPluginManager().callEvent(addEvent);
				if(addEvent.isCancelled())
					return;
				
				// A listener may swap in a different ServerInfo, so the one returned by the event
				// is stored and reported instead of the one built here.
				newServer = addEvent.getServerModified();
				
				ServerHelper.addServer(newServer);
				
				sender.sendMessage(TextComponent.fromLegacyText(prefix+"§3Hozzáadtad a következő szerver a listákhoz: §b"+newServer.getName()));
				return;
			}
			if(args[0].equalsIgnoreCase("torol")) {
				if(!ServerHelper.serverExists(args[1])) {
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7A(z) §b"+args[1]+" §7szerver nem létezik."));
					
					return;
				}
				// The remove event carries the existing ServerInfo. The name actually removed
				// comes from the event afterwards, so a listener can redirect it.
				ServerRemoveEvent removeEvent = new ServerRemoveEvent(ServerHelper.getServerInfo(args[1]), sender);
				BungeeServerManager.get().getProxy().getPluginManager().callEvent(removeEvent);
				if(removeEvent.isCancelled())
					return;
				ServerInfo serverModified = removeEvent.getServerModified();
				
				ServerHelper.removeServer(serverModified.getName());
				sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7A következő szerver törölve: §b "+ChatColor.AQUA+serverModified.getName()));
				return;
			}
			if(args[0].equalsIgnoreCase("szerkeszt")) {
				if(!ServerHelper.serverExists(args[1])) {
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7A(z) §b"+args[1]+" §7szerver nem létezik."));
					return;
				}
				// Shows the edit menu using the stored server's name rather than the typed
				// argument, so the suggested commands use that server's name as stored.
				sendEditMenu(sender, ServerHelper.getServerInfo(args[1]).getName());
				return;
			}
		}
		if(args.length == 3) {
			if(args[0].equalsIgnoreCase("segitseg")) {
				sendHelp(sender);
				return;
			}
			if(args[0].equalsIgnoreCase("lista")) {
				sendUsage(sender, "/bm lista");
				return;
			}
			if(args[0].equalsIgnoreCase("info")) {
				sendUsage(sender, "/bm info <server>");
				return;
			}
			if(args[0].equalsIgnoreCase("hozzaad")) {
				if(ServerHelper.serverExists(args[1])) {
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7A(z) §b"+args[1]+" §7szerver már létezik."));
					
					return;
				}
				// The third argument must pass getIp's strict numeric "a.b.c.d:port" check;
				// hostnames are rejected here.
				InetSocketAddress address = getIp(args[2]);
				if(address == null) {
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7A megadott ipcím helytelen: §b"+args[2]+" §7Itt van egy példa: §b127.0.0.1:25565"));
					return;
				}
				ServerInfo newServer = ProxyServer.getInstance().constructServerInfo(args[1], address, "", false);
				ServerAddEvent addEvent = new ServerAddEvent(newServer, sender);
				BungeeServerManager.get().getProxy().getPluginManager().callEvent(addEvent);
				if(addEvent.isCancelled())
					return;
				
				newServer = addEvent.getServerModified();
				ServerHelper.addServer(newServer);
				
				// Echoes the raw typed address, not the address held by the server the event
				// returned.
				sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7Hozzáadtad a szervert ezzel a névvel §b"+newServer.getName()+" §7és ezzel a ipcímmel: §b"+args[2]+"§7."));
				return;
			}
			if(args[0].equalsIgnoreCase("torol")) {
				sendUsage(sender, "/bm torol <server>");
				return;
			}
			if(args[0].equalsIgnoreCase("szerkeszt")) {
				sendUsage(sender, "/bm szerkeszt <server>");
				return;
			}
			
		}
		if(args.length ==4) {
			
			if(args[0].equalsIgnoreCase("segitseg")) {
				sendHelp(sender);
				return;
			}
			if(args[0].equalsIgnoreCase("lista")) {
				sendUsage(sender, "/bm lista");
				return;
			}
			if(args[0].equalsIgnoreCase("info")) {
				sendUsage(sender, "/bm info <server>");
				return;
			}
			if(args[0].equalsIgnoreCase("hozzaad")) {
				sendUsage(sender, "/bm hozzaad <server>");
				return;
			}
			if(args[0].equalsIgnoreCase("torol")) {
				sendUsage(sender, "/bm torol <server>");
				return;
			}
			if(args[0].equalsIgnoreCase("szerkeszt")) {
				if(!ServerHelper.serverExists(args[1])) {
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7A(z) §b"+args[1]+" §7szerver nem létezik."));
					return;
				}
				ServerInfo server = ServerHelper.getServerInfo(args[1]);
				if(server == null) {
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7A(z) §b"+args[1]+" §7szerver nem létezik."));
					return;
				}
				// Field names are matched case-insensitively. A fourth-argument edit with an
				// unknown field name returns silently, with no reply.
				if(args[2].equalsIgnoreCase("nev")) {
					// Rejects a rename onto a name already registered, so two entries never share
					// the new name.
					if(ServerHelper.serverExists(args[3])) {
						sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7A(z) §b"+args[3]+" §7szerver már létezik."));
						return;
					}
					
					// The event uses a raw type, so getNewValue returns Object. The casts below
					// depend on each field being paired with the value type passed here: String
					// for NAME and MOTD, InetSocketAddress for IP.
					ServerModifiedEvent modifiedEvent = new ServerModifiedEvent<>(server, sender, ServerModifiedEvent.ServerField.NAME, args[3]);
					BungeeServerManager.get().getProxy().getPluginManager().callEvent(modifiedEvent);
					if(modifiedEvent.isCancelled())
						return;
					server = modifiedEvent.getServerModified();
					
					// ServerInfo is rebuilt rather than mutated. The entry under the event's
					// server name is removed, then a fresh one is built from the new value plus
					// the unchanged address and MOTD. The restricted flag is reset to false.
					ServerHelper.removeServer(server.getName());
					ServerHelper.addServer(ProxyServer.getInstance().constructServerInfo((String) modifiedEvent.getNewValue(), server.getAddress(), server.getMotd(), false));
					// server still holds the pre-rename object, so getName() here gives the old
					// name and getNewValue() the new one.
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7Szerver átnevezve erről: §b"+server.getName()+" §7erre a névre §b"+modifiedEvent.getNewValue()+"§7."));
					return;
				}
				if(args[2].equalsIgnoreCase("ip")) {
					InetSocketAddress address = getIp(args[3]);
					if(address == null) {
						sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7Helytelen ipt adtál meg: §b"+args[3]+". §7Itt van egy példa hogy hogyan kell: §b127.0.0.1:25565"));
						return;
					}
					
					ServerModifiedEvent modifiedEvent = new ServerModifiedEvent<>(server, sender, ServerModifiedEvent.ServerField.IP, address);
					BungeeServerManager.get().getProxy().getPluginManager().callEvent(modifiedEvent);
					
					if(modifiedEvent.isCancelled())
						return;
					server = modifiedEvent.getServerModified();
					
					ServerHelper.removeServer(server.getName());
					ServerHelper.addServer(ProxyServer.getInstance().constructServerInfo(server.getName(), (InetSocketAddress) modifiedEvent.getNewValue(), server.getMotd(), false));
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7Állítsd be a IPCímet erről: §b"+server.getName()+" §7erre §b"+args[3]+"§7."));
					return;
				}
				if(args[2].equalsIgnoreCase("motd")) {
					
					// '&' codes are converted to '§' before the event fires, so listeners and the
					// stored MOTD see the translated text; for example, "&aHi" becomes "§aHi".
					ServerModifiedEvent modifiedEvent = new ServerModifiedEvent<>(server, sender, ServerModifiedEvent.ServerField.MOTD, ChatColor.translateAlternateColorCodes('&', args[3]));
					BungeeServerManager.get().getProxy().getPluginManager().callEvent(modifiedEvent);
					
					if(modifiedEvent.isCancelled())
						return;
					server = modifiedEvent.getServerModified();
					
					ServerHelper.removeServer(server.getName());
					ServerHelper.addServer(ProxyServer.getInstance().constructServerInfo(server.getName(), server.getAddress(), (String) modifiedEvent.getNewValue(), false));
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7Állíts be egy MOTD-t erről: §b"+server.getName()+" §7erre §b"+ChatColor.translateAlternateColorCodes('&', args[3])+"§7."));
					return;
				}
				return;
			}
		}
		// With more than four words only a MOTD edit is meaningful, so it is checked before the
		// plain subcommand hints. Any other "szerkeszt" call with extra words gets the usage hint.
		if(args.length > 4) {
			if(args[0].equalsIgnoreCase("szerkeszt") && args[2].equalsIgnoreCase("motd")) {
				if(!ServerHelper.serverExists(args[1])) {
					sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7A(z) §b"+args[1]+" §7szerver nem létezik."));
					return;
				}
				// No null check follows here, unlike the four-argument path; serverExists is the
				// only guard.
				ServerInfo server = ServerHelper.getServerInfo(args[1]);
				StringBuilder motd = new StringBuilder();
				// Rebuilds a MOTD that contained spaces. Every word from index 3 onward gets a
				// trailing space, which trim() then removes at the end. For example, args
				// [szerkeszt, lobby, motd, &aHello, world] give "&aHello world", which is
				// translated to "§aHello world".
				for(int i = 3;i<args.length;i++) {
					motd.append(args[i]+" ");
				}
				
				ServerModifiedEvent modifiedEvent = new ServerModifiedEvent<>(server, sender, ServerModifiedEvent.ServerField.MOTD, ChatColor.translateAlternateColorCodes('&', motd.toString().trim()));
				BungeeServerManager.get().getProxy().getPluginManager().callEvent(modifiedEvent);
				
				if(modifiedEvent.isCancelled())
					return;
				server = modifiedEvent.getServerModified();
				
				ServerHelper.removeServer(server.getName());
				ServerHelper.addServer(ProxyServer.getInstance().constructServerInfo(server.getName(), server.getAddress(), (String) modifiedEvent.getNewValue(), false));
				sender.sendMessage(TextComponent.fromLegacyText(prefix+"Set the motd of "+ChatColor.AQUA+server.getName()+ChatColor.GRAY+" to "+ChatColor.AQUA+ChatColor.translateAlternateColorCodes('&', motd.toString().trim())+ChatColor.GRAY+"."));
				return;
			}
			if(args[0].equalsIgnoreCase("segitseg")) {
				sendHelp(sender);
				return;
			}
			if(args[0].equalsIgnoreCase("lista")) {
				sendUsage(sender, "/bm lista");
				return;
			}
			if(args[0].equalsIgnoreCase("info")) {
				sendUsage(sender, "/bm info <server>");
				return;
			}
			if(args[0].equalsIgnoreCase("hozzaad")) {
				sendUsage(sender, "/bm hozzaad <server>");
				return;
			}
			if(args[0].equalsIgnoreCase("torol")) {
				sendUsage(sender, "/bm torol <server>");
				return;
			}
			if(args[0].equalsIgnoreCase("szerkeszt")) {
				sendUsage(sender, "/bm szerkeszt <server>");
				return;
			}
		}
		
		// Reached when args[0] matches no subcommand for the given count, or when a four-argument
		// edit is not a recognised field name.
		sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7Helytelen parancs! §b"+args[0]+" §7Használd a §b/bm segitseg §7parancsot."));
		return;
	}
	/**
	 * Sends one clickable line per subcommand, each built by getHelpString.
	 */
	private void sendHelp(CommandSender sender) {
		sender.sendMessage(TextComponent.fromLegacyText(prefix+"§7Segítség:"));
		sender.sendMessage(getHelpString("§3/bm segitseg", "§7Kilistázza a parancsokat!"));
		sender.sendMessage(getHelpString("§3/bm lista", "§7Listázza a szervereket!"));
		sender.sendMessage(getHelpString("§3/bm info <server>", "§7Információt ad a szerverről!"));
		sender.sendMessage(getHelpString("§3/bm hozzaad <name> [ip:port]", "§7Hozzáadja az adott szervert a §7listához!"));
		sender.sendMessage(getHelpString("§3/bm torol <server>", "§7Törli az adott szerver a listából!"));
		sender.sendMessage(getHelpString("§3/bm szerkeszt <server>", "§7Szerkeszti az adott szerver §7információit!"));
	}
	/**
	 * Clicking the line puts the command text into the chat box without running it, with the '§'
	 * codes passed in stripped.
	 */
	private BaseComponent[] getHelpString(String command, String info) {
		// The command and its description are concatenated into one builder segment, so the click
		// and hover events below attach to the whole line.
		ComponentBuilder component = new ComponentBuilder(ChatColor.AQUA+command+ChatColor.GRAY+" - " + ChatColor.GRAY+info);
		component.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, ChatColor.stripColor(command)));
		// Hovering shows a fixed aqua hint; it is the same text used by sendUsage.
		component.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(ChatColor.AQUA + "Kattints ide hogy végrehajtsd a parancsot!")));
		return component.create();
	}
	private void sendUsage(CommandSender sender, String usage) {
		ComponentBuilder component = new ComponentBuilder(prefix+"§7Parancs használat: "+ChatColor.AQUA+usage);
		// Unlike getHelpString, the usage string is suggested as passed, without stripping colour
		// codes; callers pass plain text here.
		component.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, usage));
		component.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(ChatColor.AQUA + "Kattints ide hogy végrehajtsd a parancsot!")));
		sender.sendMessage(component.create());
	}
	/**
	 * Each suggested edit command already includes the server name, so clicking one leaves only
	 * the new value for the user to type.
	 */
	private void sendEditMenu(CommandSender sender, String serverName) {
		sender.sendMessage(TextComponent.fromLegacyText(prefix+" §7Szerkesztés Segítség:"));
		sender.sendMessage(getHelpString("§b/bm szerkeszt §3"+serverName+" §bnev <name>", "§7Megváltoztatja a szerver nevét"));
		sender.sendMessage(getHelpString("§b/bm szerkeszt §3"+serverName+" §bip <ip>", "§7Megváltoztatja a szerver ipcímét"));
		sender.sendMessage(getHelpString("§b/bm szerkeszt §3"+serverName+" §bmotd <motd>", "§7Megváltoztatja a szerver motd-t"));
	}
	// Accepts only numeric IPv4 addresses in the form a.b.c.d:port
	private InetSocketAddress getIp(String input) {
		if(!(input.contains(":") && input.contains(".")))
			return null;
		String[] parts = input.split(":");
		if(parts.length != 2) {
			return null;
		}
		if(input.split("\\.").length !=4) {
			return null;
		}
		// Only digits may remain once the dots are removed. Empty octets such as "1..2.3:80" are
		// not caught here; they are left to the InetSocketAddress constructor below.
		for(char ipchar : parts[0].replace(".", "").toCharArray()) {
			
			if(!Character.isDigit(ipchar)) {
				return null;
			}
		}
		// An empty port cannot reach this loop, because the split above would have produced only
		// one part.
		for(char portchar :parts[1].toCharArray()) {
			
			if(!Character.isDigit(portchar)) {
				return null;
			}
			
		}
		
		try {
			// A port above 65535 makes the constructor throw IllegalArgumentException. A port too
			// long for an int makes Integer.valueOf throw NumberFormatException, which is a
			// subclass, so the same catch handles both.
			InetSocketAddress address = new InetSocketAddress(parts[0], Integer.valueOf(parts[1]));
			return address.isUnresolved() ? null : address;
		} catch(IllegalArgumentException e) {
			return null;
		}
		
	}
}
