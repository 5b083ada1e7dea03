/*
 * Each test runs one StandInProxy JVM from stubs.jar in its own temporary folder, with the plug-in
 * jars copied into plugins/. All command lines are written at once and then the input is closed.
 * Every stdout line up to the child's exit counts as a reply. Replies are checked by position, so
 * each index counts the lines printed by every earlier command.
 */
package hu.obnonia.bungeeszerver.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in proxy from stubs/ on a folder whose plugins/ holds this part's plug-in jar,
 * types console command lines into it and reads its replies, colour codes stripped.
 */
class ServerManagerCommandIT {
	
	@TempDir
	Path folder;
	
	private List<String> run(String... commands) throws Exception {
		Path plugins = Files.createDirectories(folder.resolve("plugins"));
		Files.copy(Path.of(System.getProperty("plugin.jar")), plugins.resolve("BungeeServerManager.jar"));
		// The child uses the same Java installation as the test JVM. Its working directory is the
		// temp folder, where the proxy looks for plugins/, and its stderr, where its logger
		// writes, goes to log.txt.
		Process proxy = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar", System.getProperty("stubs.jar"))
				.directory(folder.toFile()).redirectError(folder.resolve("log.txt").toFile()).start();
		// Closing the writer ends the child's input, so the proxy stops after the last command
		// instead of waiting for more.
		try(Writer input = new OutputStreamWriter(proxy.getOutputStream(), StandardCharsets.UTF_8)) {
			input.write(String.join("\n", commands) + "\n");
		}
		List<String> replies;
		try(BufferedReader output = new BufferedReader(new InputStreamReader(proxy.getInputStream(), StandardCharsets.UTF_8))) {
			replies = output.lines().map(ChatColor::stripColor).collect(Collectors.toList());
		}
		assertTrue(proxy.waitFor(60, TimeUnit.SECONDS));
		// A nonzero exit fails the test with the child's whole stderr log as the message.
		assertEquals(0, proxy.exitValue(), read("log.txt"));
		return replies;
	}
	
	private void addListenerPlugin() throws Exception {
		Files.createDirectories(folder.resolve("plugins"));
		// Must be called before run, since the proxy scans plugins/ only while it starts.
		Files.copy(Path.of(System.getProperty("listener.jar")), folder.resolve("plugins/EventListenerTest.jar"));
	}
	
	private String read(String file) throws Exception {
		return Files.readString(folder.resolve(file));
	}
	
	private static List<String> info(String name, String address, String motd) {
		// The six lines that bm info prints, in order. The player count is 0 because a
		// StandInServerInfo never has players.
		return List.of("--- " + name + " Infó ---", "Név: " + name, "Ip: " + address, "Motd: " + motd, "Játékosok: 0", "--------");
	}
	
	@Test
	void pluginStartRegistersTheCommand() throws Exception {
		List<String> replies = run("bungeemanager lista");
		assertTrue(read("log.txt").contains("Enabled plugin BungeeServerManager"));
		assertEquals(List.of("BungeeManager: Nincs ilyen szerver!"), replies);
	}
	
	@Test
	void helpAtEveryArgumentCount() throws Exception {
		addListenerPlugin();
		List<String> replies = run("bm", "bm segitseg", "bm segitseg a", "bm segitseg a b", "bm segitseg a b c", "bm segitseg a b c d", "kattintas bm segitseg");
		// Six help replies of 7 lines each (a heading plus six commands) give 42 lines. kattintas
		// adds 13 more: its heading, then each of the six lines followed by its click echo.
		assertEquals(6 * 7 + 13, replies.size());
		String[] commands = { "/bm segitseg", "/bm lista", "/bm info <server>", "/bm hozzaad <name> [ip:port]", "/bm torol <server>", "/bm szerkeszt <server>" };
		for(int reply = 0; reply < 6; reply++) {
			assertEquals("BungeeManager: Segítség:", replies.get(reply * 7));
			for(int line = 0; line < 6; line++)
				assertTrue(replies.get(reply * 7 + 1 + line).startsWith(commands[line] + " - "), replies.get(reply * 7 + 1 + line));
		}
		for(int line = 0; line < 6; line++)
			assertEquals("kattintás: " + commands[line], replies.get(6 * 7 + 2 + line * 2));
	}
	
	@Test
	void listShowsTheRegistryInOrder() throws Exception {
		List<String> replies = run("bm lista", "bm hozzaad c", "bm hozzaad a", "bm hozzaad b", "bm lista");
		assertEquals("BungeeManager: Nincs ilyen szerver!", replies.get(0));
		// Indexes 1 to 3 are the add confirmations. The registry keeps insertion order c, a, b,
		// not alphabetical order.
		assertEquals("BungeeManager: Szerverek: c, a, b", replies.get(4));
	}
	
	@Test
	void infoShowsTheServer() throws Exception {
		List<String> replies = run("bm hozzaad lobby 127.0.0.1:25566", "bm info lobby");
		assertEquals(info("lobby", "127.0.0.1:25566", ""), replies.subList(1, 7));
	}
	
	@Test
	void addWithoutAddressUsesTheWildcardAddress() throws Exception {
		List<String> replies = run("bm hozzaad hub", "bm info hub");
		assertEquals("BungeeManager: Hozzáadtad a következő szerver a listákhoz: hub", replies.get(0));
		assertEquals(info("hub", "0.0.0.0:22565", ""), replies.subList(1, 7));
	}
	
	@Test
	void addWithAddress() throws Exception {
		List<String> replies = run("bm hozzaad lobby 127.0.0.1:25566", "bm lista");
		assertEquals(List.of("BungeeManager: Hozzáadtad a szervert ezzel a névvel lobby és ezzel a ipcímmel: 127.0.0.1:25566.", "BungeeManager: Szerverek: lobby"), replies);
	}
	
	@Test
	void removeTakesTheServerOut() throws Exception {
		List<String> replies = run("bm hozzaad hub", "bm torol hub", "bm lista");
		assertEquals(List.of("BungeeManager: A következő szerver törölve:  hub", "BungeeManager: Nincs ilyen szerver!"), replies.subList(1, 3));
	}
	
	@Test
	void editMenuNamesTheServer() throws Exception {
		addListenerPlugin();
		List<String> replies = run("bm hozzaad lobby", "bm szerkeszt lobby", "kattintas bm szerkeszt lobby");
		assertEquals(List.of("BungeeManager:  Szerkesztés Segítség:",
				"/bm szerkeszt lobby nev <name> - Megváltoztatja a szerver nevét",
				"/bm szerkeszt lobby ip <ip> - Megváltoztatja a szerver ipcímét",
				"/bm szerkeszt lobby motd <motd> - Megváltoztatja a szerver motd-t"), replies.subList(1, 5));
		// Index 0 is the add and 1 to 4 the menu. kattintas puts its heading at 5, then each menu
		// line followed by its echo, so the echoes fall at 7, 9 and 11.
		assertEquals(List.of("kattintás: /bm szerkeszt lobby nev <name>", "kattintás: /bm szerkeszt lobby ip <ip>", "kattintás: /bm szerkeszt lobby motd <motd>"),
				List.of(replies.get(7), replies.get(9), replies.get(11)));
	}
	
	@Test
	void renameKeepsAddressAndMotd() throws Exception {
		List<String> replies = run("bm hozzaad lobby 127.0.0.1:25566", "bm szerkeszt lobby motd Hello", "bm szerkeszt lobby nev games", "bm lista", "bm info games");
		// Index 0 is the add and 1 the MOTD change, so the rename is at 2, lista at 3 and the six
		// info lines at 4 to 9.
		assertEquals(List.of("BungeeManager: Szerver átnevezve erről: lobby erre a névre games.", "BungeeManager: Szerverek: games"), replies.subList(2, 4));
		assertEquals(info("games", "127.0.0.1:25566", "Hello"), replies.subList(4, 10));
	}
	
	@Test
	void changeAddress() throws Exception {
		List<String> replies = run("bm hozzaad lobby", "bm szerkeszt lobby ip 127.0.0.2:25570", "bm info lobby");
		assertEquals("BungeeManager: Állítsd be a IPCímet erről: lobby erre 127.0.0.2:25570.", replies.get(1));
		assertEquals(info("lobby", "127.0.0.2:25570", ""), replies.subList(2, 8));
	}
	
	@Test
	void motdOfOneAndOfSeveralWordsWithColourCodes() throws Exception {
		List<String> replies = run("bm hozzaad lobby", "bm szerkeszt lobby motd Hello", "bm info lobby", "bm szerkeszt lobby motd &aHello &bszép világ", "bm info lobby");
		assertEquals("BungeeManager: Állíts be egy MOTD-t erről: lobby erre Hello.", replies.get(1));
		// Each info prints six lines after a one-line change reply. The first Motd line is
		// therefore at 2 + 3 = 5, and after the second change at 8 it is at 9 + 3 = 12.
		assertEquals("Motd: Hello", replies.get(5));
		assertEquals("BungeeManager: Set the motd of lobby to Hello szép világ.", replies.get(8));
		// stripColor removes only § codes, so a plain "Motd: Hello szép világ" shows that &a and
		// &b became colour codes; left untranslated, they would remain in the text.
		assertEquals("Motd: Hello szép világ", replies.get(12));
	}
	
	@Test
	void usageForAWrongArgumentCountAndUnknownSubcommand() throws Exception {
		List<String> replies = run("bm lista a", "bm info", "bm hozzaad", "bm hozzaad a b c", "bm torol a b", "bm szerkeszt", "bm szerkeszt a b c d", "bm ismeretlen");
		String usage = "BungeeManager: Parancs használat: ";
		// Each of the seven wrong-count commands is expected to print exactly one usage line, at
		// indexes 0 to 6.
		assertEquals(List.of(usage + "/bm lista", usage + "/bm info <server>", usage + "/bm hozzaad <server>", usage + "/bm hozzaad <server>",
				usage + "/bm torol <server>", usage + "/bm szerkeszt <server>", usage + "/bm szerkeszt <server>"), replies.subList(0, 7));
		assertTrue(replies.get(7).matches("BungeeManager: Helytelen (parancs|használat)! ismeretlen [Hh]asználd a /bm segitseg parancsot\\."), replies.get(7));
	}
	
	@Test
	void unknownServerIsRefused() throws Exception {
		List<String> replies = run("bm info x", "bm torol x", "bm szerkeszt x", "bm szerkeszt x nev y", "bm szerkeszt x motd a b");
		// Exactly five lines are expected: each command naming the missing server x prints only
		// the refusal, including the edit with a two-word MOTD.
		assertEquals(Collections.nCopies(5, "BungeeManager: A(z) x szerver nem létezik."), replies);
	}
	
	@Test
	void takenNameIsRefused() throws Exception {
		List<String> replies = run("bm hozzaad hub", "bm hozzaad lobby", "bm hozzaad hub", "bm hozzaad hub 127.0.0.1:25566", "bm szerkeszt lobby nev hub", "bm lista");
		// Index 2 is the duplicate add, 3 the duplicate add with an address and 4 the rename onto
		// hub. lista at 5 shows that none of them changed anything.
		assertEquals(Collections.nCopies(3, "BungeeManager: A(z) hub szerver már létezik."), replies.subList(2, 5));
		assertEquals("BungeeManager: Szerverek: hub, lobby", replies.get(5));
	}
	
	@Test
	void rejectedAddresses() throws Exception {
		List<String> replies = run("bm hozzaad a 127.0.0.1", "bm hozzaad a 127.0.1:25566", "bm hozzaad a 127.0.x.1:25566", "bm hozzaad a 127.0.0.1:2556x",
				"bm hozzaad a 300.0.0.1:25566", "bm hozzaad lobby", "bm szerkeszt lobby ip 127.0.1:25566", "bm lista");
		for(int i = 0; i < 5; i++)
			assertTrue(replies.get(i).matches("BungeeManager: A megadott ipcím helytelen: \\S+ Itt van egy példa: 127\\.0\\.0\\.1:25565"), replies.get(i));
		// Index 5 is the lobby add. The edit's rejection at 6 uses its own wording, and lista at 7
		// shows that no server named a was added.
		assertEquals("BungeeManager: Helytelen ipt adtál meg: 127.0.1:25566. Itt van egy példa hogy hogyan kell: 127.0.0.1:25565", replies.get(6));
		assertEquals("BungeeManager: Szerverek: lobby", replies.get(7));
	}
	
	@Test
	void listenersCancelAndAlterChanges() throws Exception {
		addListenerPlugin();
		List<String> replies = run("bm hozzaad tiltott", "bm hozzaad lobby", "bm szerkeszt lobby motd regi", "bm lista", "bm info lobby");
		// The cancelled add of tiltott is expected to print nothing, so 0 is the lobby add, 1 the
		// MOTD change, 2 lista and 3 to 8 the info, with Motd at 6.
		assertEquals("BungeeManager: Szerverek: lobby", replies.get(2));
		assertEquals("Motd: uj", replies.get(6));
	}
}
