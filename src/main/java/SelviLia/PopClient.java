package SelviLia;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.Callable;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;
import org.eclipse.angus.mail.pop3.POP3Folder;
import org.eclipse.angus.mail.util.ReadableMime;

/**
 * A POP3 client on Jakarta Mail: connects to the server's INBOX, reads one message at a time by its
 * number and marks messages deleted (they go on disconnect). It is idle while no command runs.
 */
public class PopClient {

	private ClientEventListener listener;
	private String server, user, password;
	/**
	 * sslStartMode 3 means no TLS, and timeout is in seconds, as the setters document.
	 */
	private int port = 110, sslStartMode = 3, timeout = 60;
	private FirewallSettings firewall = new FirewallSettings();
	private Hashtable<String, String> settings = new Hashtable<String, String>();
	private Store store;
	private Folder inbox;
	private MimeMessage message;
	private String headers = "", text = "";
	/**
	 * volatile, so isIdle called on another thread sees the current value.
	 */
	private volatile boolean busy;

	public PopClient(ClientEventListener listener) {
		this.listener = listener;
	}

	public void setListener(ClientEventListener listener) { this.listener = listener; }
	public void setMailServer(String server) { this.server = server; }
	public void setMailPort(int port) { this.port = port; }
	/** 0 auto (STARTTLS when offered), 1 implicit TLS, 2 explicit (STARTTLS required), 3 none. */
	public void setSslStartMode(int mode) { sslStartMode = mode; }
	public void setUser(String user) { this.user = user; }
	public void setPassword(String password) { this.password = password; }
	/** Seconds; 0 waits without end. */
	public void setTimeout(int timeout) { this.timeout = timeout; }
	public void resetFirewall() { firewall = new FirewallSettings(); }
	public void setFirewallHost(String host) { firewall.setHost(host); }
	/** 0 none, 1 tunnel (HTTP CONNECT), 2 SOCKS4, 3 SOCKS5. */
	public void setFirewallType(int type) { firewall.setType(type); }
	public void setFirewallPort(int port) { firewall.setPort(port); }
	public void setFirewallUser(String user) { firewall.setUser(user); }
	public void setFirewallPassword(String password) { firewall.setPassword(password); }
	public String getServerName() { return server; }
	public String getUser() { return user; }
	public boolean isIdle() { return !busy; }

	/** A "name=value" setting; RecordToFile names a file the protocol log is appended to. */
	public void config(String line) {
		// The line must contain '='. The name is trimmed and lower-cased, so "RecordToFile"
		// matches the lookup in connect; quotes are removed from the value.
		int eq = line.indexOf('=');
		settings.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim().replace("\"", ""));
	}

	public boolean isConnected() {
		// Connected only while both the store and an open INBOX exist.
		return store != null && store.isConnected() && inbox != null && inbox.isOpen();
	}

	public void connect() {
		call(() -> {
			String p = "mail.pop3.";
			Properties props = new Properties();
			props.put(p + "host", server);
			props.put(p + "port", "" + port);
			// Seconds become milliseconds: 60 gives "60000", and 0 stays "0".
			props.put(p + "connectiontimeout", "" + timeout * 1000);
			props.put(p + "timeout", "" + timeout * 1000);
			// Mode 1 enables implicit TLS, modes 0 and 2 enable STARTTLS, and only mode 2 requires
			// it. Mode 3 sets none of them.
			props.put(p + "ssl.enable", "" + (sslStartMode == 1));
			props.put(p + "starttls.enable", "" + (sslStartMode == 0 || sslStartMode == 2));
			props.put(p + "starttls.required", "" + (sslStartMode == 2));
			firewall.addTo(props, p);
			Session session = Session.getInstance(props);
			String record = settings.get("recordtofile");
			if (!StringUtil.isEmpty(record)) {
				session.setDebug(true);
				// The log is opened in "a" mode, so it appends across sessions.
				session.setDebugOut(new PrintStream(new FileService().openOutputStream(record, "a", true), true));
			}
			store = session.getStore("pop3");
			store.connect(server, port, user, password);
			inbox = store.getFolder("INBOX");
			// READ_WRITE is needed for delete to mark messages.
			inbox.open(Folder.READ_WRITE);
			return null;
		});
	}

	/** Closes the session; messages marked deleted are removed by the server. */
	public void disconnect() {
		call(() -> {
			if (inbox != null && inbox.isOpen())
				inbox.close(true);
			if (store != null)
				store.close();
			// Cleared, so isConnected is false afterwards and a later connect starts fresh.
			inbox = null;
			store = null;
			return null;
		});
	}

	public int getMessageCount() {
		return call(() -> inbox.getMessageCount());
	}

	public void setMessageNumber(int number) {
		// Message numbers start at 1, as in Jakarta Mail.
		message = call(() -> (MimeMessage) inbox.getMessage(number));
		// Cleared, so the previous message's headers and text are not returned for the new one.
		headers = text = "";
	}

	/** Reads the whole message: its header block (ending with the blank line) and its text. */
	public void retrieve() {
		String raw = call(() -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			((ReadableMime) message).getMimeStream().transferTo(out);
			// ISO-8859-1 maps each byte to one char, so the raw bytes survive unchanged.
			return out.toString(StandardCharsets.ISO_8859_1);
		});
		// "A: b\r\n\r\nhi" gives headers "A: b\r\n\r\n" and text "hi". With no blank line,
		// everything counts as headers and text is "".
		int end = raw.indexOf("\r\n\r\n");
		headers = end < 0 ? raw : raw.substring(0, end + 4);
		text = end < 0 ? "" : raw.substring(end + 4);
	}

	/** Reads the header block of the message only. */
	public void retrieveHeaders() {
		// Joined with CRLF and ended with the blank line, in the same shape retrieve gives.
		headers = call(() -> String.join("\r\n", Collections.list(message.getAllHeaderLines())) + "\r\n\r\n");
		text = "";
	}

	public String getMessageHeaders() { return headers; }
	public String getMessageText() { return text; }
	public String getMessageUid() { return call(() -> ((POP3Folder) inbox).getUID(message)); }
	public int getMessageSize() { return call(() -> message.getSize()); }
	public String getMessageSubject() { return header("Subject"); }
	public String getMessageDate() { return header("Date"); }
	public String getMessageFrom() { return header("From"); }
	public String getMessageTo() { return header("To"); }
	public String getMessageCc() { return header("Cc"); }

	/** Marks the current message deleted. */
	public void delete() {
		call(() -> {
			// This only marks the message; removal happens in disconnect.
			message.setFlag(Flags.Flag.DELETED, true);
			return null;
		});
	}

	private String header(String name) {
		return call(() -> {
			// Repeated headers are joined with ", ". The value is unfolded, then RFC 2047 encoded
			// words are decoded; a missing header gives "".
			String value = message.getHeader(name, ", ");
			return value == null ? "" : MimeUtility.decodeText(MimeUtility.unfold(value));
		});
	}

	/** Runs a command, busy meanwhile; a failure is thrown as a ProviderException. */
	private <T> T call(Callable<T> command) {
		busy = true;
		try {
			return command.call();
		} catch (ProviderException e) {
			throw e;
		} catch (Exception e) {
			throw new ProviderException(e);
		} finally {
			// Reset even on failure, so the client reads as idle again.
			busy = false;
		}
	}
}
