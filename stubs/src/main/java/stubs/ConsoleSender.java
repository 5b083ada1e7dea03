/*
 * Stand-in for the proxy's console: it holds every permission and prints each message it
 * receives on standard output as one line of legacy text, so the '§' colour codes stay visible.
 * Members that nothing calls throw UnsupportedOperationException.
 */
package stubs;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;

class ConsoleSender implements CommandSender {
	
	private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
	
	@Override
	public void sendMessage(String message) {
		// BungeeCord's console passes such messages to the proxy logger; here they go straight to
		// standard output, which the tests read as replies.
		out.println(message);
	}
	
	@Override
	public void sendMessage(BaseComponent... message) {
		out.println(BaseComponent.toLegacyText(message));
	}
	
	@Override
	public boolean hasPermission(String permission) {
		return true;
	}
	
	@Override public String getName() { throw new UnsupportedOperationException(); }
	@Override public void sendMessages(String... messages) { throw new UnsupportedOperationException(); }
	@Override public void sendMessage(BaseComponent message) { throw new UnsupportedOperationException(); }
	@Override public Collection<String> getGroups() { throw new UnsupportedOperationException(); }
	@Override public void addGroups(String... groups) { throw new UnsupportedOperationException(); }
	@Override public void removeGroups(String... groups) { throw new UnsupportedOperationException(); }
	@Override public void setPermission(String permission, boolean value) { throw new UnsupportedOperationException(); }
	@Override public Collection<String> getPermissions() { throw new UnsupportedOperationException(); }
}
