/*
 * Registers a proxy command, "bungeemanager" with alias "bm" and permission "bungeemanager.use",
 * that lists, shows, adds, removes and edits backend server entries while the proxy runs. execute
 * picks a branch first by argument count and then by the subcommand word, ignoring case. Each
 * branch that changes data builds a ServerInfo, fires a cancellable add, remove or modified event
 * through the plugin manager, and only if the event is not cancelled applies the event's server to
 * ServerHelper. An edit removes the entry by name and adds a newly built ServerInfo in its place.
 * getIp checks dotted "a.b.c.d:port" text before any address is built.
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

public class ServerManagerCommand extends Command{
	
	/**
	 * Put in front of most replies; it ends in DARK_AQUA, so any text appended without its own
	 * colour code shows in that colour.
	 */
	private String prefix = ChatColor.AQUA + "BungeeManager" + ChatColor.GRAY + ": " + ChatColor.DARK_AQUA;
	public ServerManagerCommand()
	{
		// The BungeeCord Command constructor takes the command name, the permission node and then
		// any aliases.
		super("bungeemanager", "bungeemanager.use", "bm");
	}
	
	
	@Override
	public void execute(CommandSender sender, String[] args) {
		// With no arguments the help list is shown; this early return also keeps the final
		// fallback message's args[0] within bounds.
		if(args.length == 0){ sendHelp(sender); return; }
		else if(args.length == 1){
			if(args[0].equalsIgnoreCase("segitseg")){ sendHelp(sender); return; }
			else if(args[0].equalsIgnoreCase("lista")){
				// Checked first so that an empty map gives an error instead of a "Szerverek:"
				// header followed by nothing.
				if(ServerHelper.getServers().isEmpty())
				{
					sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.RED + "Nincs ilyen szerver!"));
					return;
				}
				// The separator carries its own colours, so the first name stays GRAY and later
				// ones turn GREEN; for the keys "lobby" and "pvp" the text is "§7lobby§2, §apvp".
				sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.DARK_AQUA + "Szerverek: " + ChatColor.GRAY + Joiner.on(ChatColor.DARK_GREEN + ", " + ChatColor.GREEN).join(ServerHelper.getServers().keySet())));
				return;
			}else if(args[0].equalsIgnoreCase("info")){ sendUsage(sender, "/bm info <server>"); return; }
			else if(args[0].equalsIgnoreCase("hozzaad")){ sendUsage(sender, "/bm hozzaad <server>"); return; }
			else if(args[0].equalsIgnoreCase("torol")){ sendUsage(sender, "/bm torol <server>"); return; }
			else if(args[0].equalsIgnoreCase("szerkeszt")){ sendUsage(sender, "/bm szerkeszt <server>"); return; }
		}else if(args.length == 2){
			if(args[0].equalsIgnoreCase("segitseg")){ sendHelp(sender); return; }
			else if(args[0].equalsIgnoreCase("lista")){ sendUsage(sender, "/bm lista"); return; }
			else if(args[0].equalsIgnoreCase("info")){
				if(!ServerHelper.serverExists(args[1])){
					sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "A(z) " + ChatColor.AQUA + args[1] + " " + ChatColor.GRAY + "szerver nem létezik."));
					return;
				}
				// A second guard after serverExists, because the existence check and the
				// ServerInfo lookup are separate calls to ServerHelper.
				ServerInfo info = ServerHelper.getServerInfo(args[1]);
				if(info == null){
					sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "A(z) " + ChatColor.AQUA + args[1] + " " + ChatColor.GRAY + "szerver nem létezik."));
					return;
				}
				sender.sendMessage(TextComponent.fromLegacyText(ChatColor.DARK_GRAY + "--- " + ChatColor.AQUA + info.getName() + " Infó " + ChatColor.DARK_GRAY + "---"));
				sender.sendMessage(TextComponent.fromLegacyText(ChatColor.GRAY + "Név: " + info.getName()));
				sender.sendMessage(TextComponent.fromLegacyText(ChatColor.GRAY + "Ip: " + ChatColor.AQUA + info.getAddress().getAddress().getHostAddress() + ":" + info.getAddress().getPort()));
				sender.sendMessage(TextComponent.fromLegacyText(ChatColor.GRAY + "Motd: " + ChatColor.AQUA + info.getMotd()));
				// Counts the players currently on that backend, as reported by its ServerInfo.
				sender.sendMessage(TextComponent.fromLegacyText(ChatColor.GRAY + "Játékosok: " + ChatColor.AQUA + info.getPlayers().size()));
				sender.sendMessage(TextComponent.fromLegacyText(ChatColor.DARK_GRAY + "--------"));
				return;
			}else if(args[0].equalsIgnoreCase("hozzaad")){
				if(ServerHelper.serverExists(args[1])){
					sender.sendMessage(TextComponent.fromLegacyText(prefix + "§7A(z) " + ChatColor.AQUA + args[1] + " "  + ChatColor.GRAY + "szerver már létezik."));
					return;
				}
				// Without an address the entry gets port 22565 on the wildcard address, an empty
				// MOTD and restricted set to false.
				ServerInfo info = ProxyServer.getInstance().constructServerInfo(args[1], new InetSocketAddress(22565), "", false);
				ServerAddEvent addEvent = new ServerAddEvent(info, sender);
				// The event is fired before any change, so listeners can cancel the add or swap in
				// another ServerInfo.
				BungeeServerManager.get().getProxy().getPluginManager().callEvent(addEvent);
				// A cancelled event ends the command without a reply to the sender.
				if(addEvent.isCancelled()) return;
				// Stores the server held by the event after the listeners ran, which may differ
				// from the info built above.
				ServerHelper.addServer(addEvent.getServerModified());
				sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.DARK_AQUA + "Hozzáadtad a következő szerver a listákhoz: §a" + addEvent.getServerModified().getName()));
				return;
			}else if(args[0].equalsIgnoreCase("torol")){
				if(!ServerHelper.serverExists(args[1])){
					sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "A(z) " + ChatColor.AQUA + args[1] + " " + ChatColor.GRAY + "szerver nem létezik."));
					return;
				}
				ServerRemoveEvent removeEvent = new ServerRemoveEvent(ServerHelper.getServerInfo(args[1]), sender);
				BungeeServerManager.get().getProxy().getPluginManager().callEvent(removeEvent);
				if(removeEvent.isCancelled()) return;
				// Removes the entry by the name of the event's server, not by the text the sender
				// typed.
				ServerHelper.removeServer(removeEvent.getServerModified().getName());
				sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "A következő szerver törölve: " + ChatColor.AQUA +" " + ChatColor.AQUA + removeEvent.getServerModified().getName()));
				return;
			}else if(args[0].equalsIgnoreCase("szerkeszt")){
				if(!ServerHelper.serverExists(args[1])){
					sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "A(z) " + ChatColor.AQUA + args[1] + " " + ChatColor.GRAY + "szerver nem létezik."));
					return;
				}
				// The menu is built from the stored ServerInfo's name rather than from args[1] as
				// typed.
				sendEditMenu(sender, ServerHelper.getServerInfo(args[1]).getName());
				return;
			}
		}else if(args.length == 3){
			if(args[0].equalsIgnoreCase("segitseg")){ sendHelp(sender); return; }
			else if(args[0].equalsIgnoreCase("lista")){ sendUsage(sender, "/bm lista"); return; }
			else if(args[0].equalsIgnoreCase("info")){ sendUsage(sender, "/bm info <server>"); return; }
			else if(args[0].equalsIgnoreCase("hozzaad")){
				if(ServerHelper.serverExists(args[1])){
					sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "A(z) " + ChatColor.AQUA + args[1] + " " + ChatColor.GRAY + "szerver már létezik."));
					return;
				}
				// getIp returns null for any text it does not accept, which leads to the example
				// message below.
				InetSocketAddress address = getIp(args[2]);
				if(address == null){
					sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "A megadott ipcím helytelen: " + ChatColor.AQUA + args[2] + " " + ChatColor.GRAY + "Itt van egy példa: §b127.0.0.1:25565"));
					return;
				}
				ServerInfo info = ProxyServer.getInstance().constructServerInfo(args[1], address, "", false);
				ServerAddEvent addEvent = new ServerAddEvent(info, sender);
				BungeeServerManager.get().getProxy().getPluginManager().callEvent(addEvent);
				if(addEvent.isCancelled()) return;
				ServerHelper.addServer(addEvent.getServerModified());
				// The message repeats args[2] as typed, not the address of the server the event
				// returned.
				sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "Hozzáadtad a szervert ezzel a névvel " + ChatColor.AQUA + addEvent.getServerModified().getName() + " " + ChatColor.GRAY + "és ezzel a ipcímmel: " + ChatColor.AQUA + args[2] + ChatColor.GRAY + "."));
				return;
			}else if(args[0].equalsIgnoreCase("torol")){ sendUsage(sender, "/bm torol <server>"); return; }
			else if(args[0].equalsIgnoreCase("szerkeszt")){ sendUsage(sender, "/bm szerkeszt <server>"); return; }
		}else if(args.length == 4){
			if(args[0].equalsIgnoreCase("segitseg")){ sendHelp(sender); return; }
			else if(args[0].equalsIgnoreCase("lista")){ sendUsage(sender, "/bm lista"); return; }
			else if(args[0].equalsIgnoreCase("info")){ sendUsage(sender, "/bm info <server>"); return; }
			else if(args[0].equalsIgnoreCase("hozzaad")){ sendUsage(sender, "/bm hozzaad <server>"); return; }
			else if(args[0].equalsIgnoreCase("torol")){ sendUsage(sender, "/bm torol <server>"); return; }
			else if(args[0].equalsIgnoreCase("szerkeszt")){
				if(!ServerHelper.serverExists(args[1])){
					sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "A(z) " + ChatColor.AQUA + args[1] + " " + ChatColor.GRAY + "szerver nem létezik."));
					return;
				}
				ServerInfo info = ServerHelper.getServerInfo(args[1]);
				if(info == null){
					sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "A(z) " + ChatColor.AQUA + args[1] + " " + ChatColor.GRAY + "szerver nem létezik."));
					return;
				}
				// args[2] chooses which field to edit; args[3] holds the new value as a single
				// word.
				if(args[2].equalsIgnoreCase("nev")){
					// A rename is refused if the target name is already taken, so an existing
					// entry cannot be overwritten.
					if(ServerHelper.serverExists(args[3])){
						sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "A(z) " + ChatColor.AQUA + args[3] + " §7szerver már létezik."));
						return;
					}
					// The event is built as a raw type, so getNewValue returns Object and must be
					// cast when the new entry is built.
					ServerModifiedEvent modifiedEvent = new ServerModifiedEvent<String>(info, sender, ServerModifiedEvent.ServerField.NAME, args[3]);
					BungeeServerManager.get().getProxy().getPluginManager().callEvent(modifiedEvent);
					if(modifiedEvent.isCancelled()) return;
					// From here the event's server is used, so a listener's replacement decides
					// the name, address and MOTD that are kept.
					info = modifiedEvent.getServerModified();
					ServerHelper.removeServer(info.getName());
					// The new entry takes the new name and keeps the old address and MOTD;
					// restricted is always rebuilt as false.
					ServerHelper.addServer(ProxyServer.getInstance().constructServerInfo((String) modifiedEvent.getNewValue(), info.getAddress(), info.getMotd(), false));
					// info still holds the old server here, so the message reads "old name" to
					// "new name".
					sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "Szerver átnevezve erről: " + ChatColor.AQUA + info.getName() + " §7erre a névre " + ChatColor.AQUA + modifiedEvent.getNewValue() + ChatColor.GRAY + "."));
				}else if(args[2].equalsIgnoreCase("ip")){
					InetSocketAddress address = getIp(args[3]);
					if(address == null){
						sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "Helytelen ipt adtál meg: " + ChatColor.AQUA + args[3] + ". " + ChatColor.GRAY + "Itt van egy példa hogy hogyan kell: " + ChatColor.AQUA + "127.0.0.1:25565"));
						return;
					}
					ServerModifiedEvent modifiedEvent = new ServerModifiedEvent<InetSocketAddress>(info, sender, ServerModifiedEvent.ServerField.IP, address);
					BungeeServerManager.get().getProxy().getPluginManager().callEvent(modifiedEvent);
					if(modifiedEvent.isCancelled()) return;
					info = modifiedEvent.getServerModified();
					ServerHelper.removeServer(info.getName());
					// Keeps the name and MOTD and takes the address from the event, which may
					// differ from args[3] shown in the message.
					ServerHelper.addServer(ProxyServer.getInstance().constructServerInfo(info.getName(), (InetSocketAddress)modifiedEvent.getNewValue(), info.getMotd(), false));
					sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "Állítsd be a IPCímet erről: " + ChatColor.AQUA + info.getName() + " " + ChatColor.GRAY + "erre " + ChatColor.AQUA + args[3] + ChatColor.GRAY + "."));
				}else if(args[2].equalsIgnoreCase("motd")){
					// '&' codes become section-sign colour codes before the event fires, so
					// "&aWelcome" is stored as "§aWelcome".
					ServerModifiedEvent modifiedEvent = new ServerModifiedEvent<String>(info, sender, ServerModifiedEvent.ServerField.MOTD, ChatColor.translateAlternateColorCodes('&', args[3]));
					BungeeServerManager.get().getProxy().getPluginManager().callEvent(modifiedEvent);
					if(modifiedEvent.isCancelled()) return;
					info = modifiedEvent.getServerModified();
					 ServerHelper.removeServer(info.getName());
					 ServerHelper.addServer(ProxyServer.getInstance().constructServerInfo(info.getName(), info.getAddress(), (String)modifiedEvent.getNewValue(), false));
					 sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "Állíts be egy MOTD-t erről: " + ChatColor.AQUA + info.getName() + " " + ChatColor.GRAY + "erre " + ChatColor.AQUA + ChatColor.translateAlternateColorCodes('&', args[3]) + ChatColor.GRAY +  "."));
				}
				// This return is also reached when args[2] is not nev, ip or motd, so an unknown
				// field gets no reply.
				return;
			}
		}else if(args.length > 4){
			// With more than four arguments, only "szerkeszt <server> motd ..." is handled, since
			// only a MOTD may contain spaces; other commands get their usage line.
			if(args[0].equalsIgnoreCase("szerkeszt") && args[2].equalsIgnoreCase("motd")){
				if(!ServerHelper.serverExists(args[1])){
					sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "A(z) " + ChatColor.AQUA + args[1] + " " + ChatColor.GRAY + "szerver nem létezik."));
					return;
				}
				ServerInfo info = ServerHelper.getServerInfo(args[1]);
				StringBuilder builder = new StringBuilder();
				// Joins every word from index 3 on with a trailing space that trim removes;
				// "szerkeszt lobby motd &aHello world" gives "&aHello world", then "§aHello
				// world".
				for(int i = 3; i < args.length;i++)
					builder.append(args[i] + " ");
				ServerModifiedEvent modifiedEvent = new ServerModifiedEvent<String>(info, sender, ServerModifiedEvent.ServerField.MOTD, ChatColor.translateAlternateColorCodes('&', builder.toString().trim()));
				BungeeServerManager.get().getProxy().getPluginManager().callEvent(modifiedEvent);
				if(modifiedEvent.isCancelled()) return;
				info = modifiedEvent.getServerModified();
				ServerHelper.removeServer(info.getName());
				// As in the four-argument MOTD branch, the entry is rebuilt with its name and
				// address and the new MOTD.
				ServerHelper.addServer(ProxyServer.getInstance().constructServerInfo(info.getName(), info.getAddress(), (String)modifiedEvent.getNewValue(), false));
				sender.sendMessage(TextComponent.fromLegacyText(prefix + "Set the motd of " + ChatColor.AQUA + info.getName() + ChatColor.GRAY + " to " + ChatColor.AQUA + ChatColor.translateAlternateColorCodes('&', builder.toString().trim()) + ChatColor.GRAY + "."));
				return;
			}else{
				// When szerkeszt is given without the motd field here, it falls through to the
				// szerkeszt usage line below.
				if(args[0].equalsIgnoreCase("segitseg")){ sendHelp(sender); return; }
				else if(args[0].equalsIgnoreCase("lista")){ sendUsage(sender, "/bm lista"); return; }
				else if(args[0].equalsIgnoreCase("info")){ sendUsage(sender, "/bm info <server>"); return; }
				else if(args[0].equalsIgnoreCase("hozzaad")){ sendUsage(sender, "/bm hozzaad <server>"); return; }
				else if(args[0].equalsIgnoreCase("torol")){ sendUsage(sender, "/bm torol <server>"); return; }
				else if(args[0].equalsIgnoreCase("szerkeszt")){ sendUsage(sender, "/bm szerkeszt <server>"); return; }
			}
		}
		// Reached only when no subcommand matched
		sender.sendMessage(TextComponent.fromLegacyText(prefix +ChatColor.GRAY + "Helytelen használat! "+ ChatColor.AQUA + args[0] + " " + ChatColor.GRAY + "használd a "+ ChatColor.AQUA + "/bm segitseg " + ChatColor.GRAY +"parancsot."));
	}
	
	/**
	 * Sends a header and then one clickable line per subcommand, each built by getHelpString.
	 */
	private void sendHelp(CommandSender sender)
	{
		sender.sendMessage(TextComponent.fromLegacyText(prefix + ChatColor.GRAY + "Segítség:"));
		sender.sendMessage(getHelpString(ChatColor.DARK_AQUA + "/bm segitseg", ChatColor.GRAY + "Kilistázza a parancsokat!"));
		sender.sendMessage(getHelpString(ChatColor.DARK_AQUA + "/bm lista", ChatColor.GRAY + "Listázza a szervereket!"));
		sender.sendMessage(getHelpString(ChatColor.DARK_AQUA +"/bm info <server>", ChatColor.GRAY + "Információt add a szerverről!"));
		sender.sendMessage(getHelpString(ChatColor.DARK_AQUA + "/bm hozzaad <name> [ip:port]", ChatColor.GRAY + "Hozzáadja az adott szerver a listához!"));
		sender.sendMessage(getHelpString(ChatColor.DARK_AQUA +"/bm torol <server>", ChatColor.GRAY + "Törli az adott szerver a listából!"));
		sender.sendMessage(getHelpString(ChatColor.DARK_AQUA +"/bm szerkeszt <server>", ChatColor.GRAY + "Szerkeszti az adott szerver információit!"));
	}
	

	/**
	 * Each help line is clickable and suggests its command text, colour codes stripped, into the
	 * chat box.
	 */
	@SuppressWarnings("deprecation")
	private BaseComponent[] getHelpString(String command, String info)
	{
		// With command "§3/bm lista" the click fills in "/bm lista"; the leading AQUA is
		// overridden by the DARK_AQUA already inside command.
		return new ComponentBuilder(ChatColor.AQUA + command + ChatColor.GRAY + " - " + ChatColor.GRAY + info)
		.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, ChatColor.stripColor(command)))
		.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(ChatColor.AQUA + "Kattints ide hogy jóváírd a parancsot!")))
		.create();
	}
	
	/**
	 * Shows the usage with a click action that fills the usage text, placeholders such as <server>
	 * included, into chat for the sender to finish.
	 */
	@SuppressWarnings("deprecation")
	private void sendUsage(CommandSender sender, String usage)
	{
		sender.sendMessage(new ComponentBuilder(prefix + ChatColor.GRAY + "Parancs használat: " + ChatColor.AQUA + usage)
		.event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, usage))
		.event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(ChatColor.AQUA + "Kattints ide hogy végrehajtsa a parancsot")))
		.create());
	}
	
	/**
	 * Lists the three edit forms with the server name filled in; clicking one fills in, for
	 * example, "/bm szerkeszt lobby nev <name>".
	 */
	@SuppressWarnings("deprecation")
	private void sendEditMenu(CommandSender sender, String serverName)
	{
		sender.sendMessage(TextComponent.fromLegacyText(prefix + " " + ChatColor.GRAY + "Szerkesztés Segítség:"));
		sender.sendMessage(getHelpString(ChatColor.AQUA +"/bm szerkeszt " + ChatColor.DARK_AQUA + serverName + " " + ChatColor.AQUA +"nev <name>", ChatColor.GRAY + "Megváltoztatja a szerver nevét"));
		sender.sendMessage(getHelpString(ChatColor.AQUA +"/bm szerkeszt " + ChatColor.DARK_AQUA + serverName + " " + ChatColor.AQUA + "ip <ip>", ChatColor.GRAY + "Megváltoztatja a szerver ipcímét"));
		sender.sendMessage(getHelpString(ChatColor.AQUA +"/bm szerkeszt "+ ChatColor.DARK_AQUA + serverName + " " + ChatColor.AQUA +"motd <motd>", ChatColor.GRAY + "Megváltoztatja a szerver motd-t"));
	}
	
	private InetSocketAddress getIp(String input)
	{
		// Quick rejects before splitting: text without both a colon and a dot cannot match the
		// form.
		if(!input.contains(":")) return null;
		if(!input.contains(".")) return null;

		String[] parts = input.split(":");

		if(parts.length != 2) return null;
		if(input.split("\\.").length != 4) return null;

		// After the dots are removed, the host may contain digits only, so letters or a dot in the
		// port such as "1.2.3:4.5" are rejected here or in the next loop.
		for(char c : parts[0].replace(".", "").toCharArray())
			if(!Character.isDigit(c)) return null;
		for(char c : parts[1].toCharArray())
			if(!Character.isDigit(c)) return null;

		try{
			// Integer.valueOf throws NumberFormatException, a subclass of
			// IllegalArgumentException, for ports too large for an int, and InetSocketAddress
			// throws for ports outside 0 to 65535; both end in null through the catch.
			InetSocketAddress address = new InetSocketAddress(parts[0], Integer.valueOf(parts[1]));
			// An address that could not be resolved is treated as invalid, so only resolved
			// addresses are returned.
			return address.isUnresolved() ? null : address;
		}catch(IllegalArgumentException e){ return null; }
	}
	
}
