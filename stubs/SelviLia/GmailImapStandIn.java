// Stand-in for Gmail's IMAP extensions (see the class comment): a loopback proxy in front of a plain IMAP server.
package SelviLia;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Gmail's IMAP extensions (X-GM-LABELS, X-GM-THRID, X-GM-MSGID), which cannot be had
 * here. It listens on loopback and passes each IMAP session through to a plain IMAP server (GreenMail
 * in the tests), itself answering just the Gmail parts that the IMAP operations send: a FETCH of the
 * X-GM items (added to the server's answer for the message, found by mailbox and UID) and a
 * UID STORE of X-GM-LABELS (set, + add, - remove). It keeps each message's labels in memory; the
 * thread and message ids are numbers given to each message when first seen (each its own thread).
 */
public class GmailImapStandIn implements Closeable {

	private static final Pattern FETCH = Pattern.compile("(\\S+ (?:UID )?FETCH \\S+ \\()(.*)\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern STORE = Pattern.compile("(\\S+) UID STORE (\\S+) ([+-]?)X-GM-LABELS(?:\\.SILENT)? \\((.*)\\)",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern SELECT = Pattern.compile("\\S+ (?:SELECT|EXAMINE) \"?([^\"]*)\"?", Pattern.CASE_INSENSITIVE);
	private static final Pattern LABEL = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|([^\\s\"]+)");
	private static final Pattern UID = Pattern.compile("UID (\\d+)");
	private static final Pattern LITERAL = Pattern.compile("\\{(\\d+)\\+?\\}\r?\n$");

	private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	private final Map<String, Set<String>> labels = new ConcurrentHashMap<String, Set<String>>();
	private final Map<String, Long> ids = new ConcurrentHashMap<String, Long>();
	private final int imapPort;

	/** Starts the stand-in in front of the IMAP server on imapPort of loopback. */
	public GmailImapStandIn(int imapPort) throws IOException {
		this.imapPort = imapPort;
		start(() -> {
			while (true) {
				Socket client = server.accept();
				start(() -> serve(client));
			}
		});
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	private interface Job {
		void run() throws IOException;
	}

	private static void start(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (IOException e) {
				// the session or the stand-in has ended
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket client) throws IOException {
		Socket up = new Socket(InetAddress.getLoopbackAddress(), imapPort);
		InputStream cin = new BufferedInputStream(client.getInputStream()), uin = new BufferedInputStream(up.getInputStream());
		OutputStream cout = client.getOutputStream(), uout = up.getOutputStream();
		// 0: the selected mailbox; 1: the tag of a FETCH that asked for the X-GM items
		AtomicReferenceArray<String> state = new AtomicReferenceArray<String>(new String[] {"", null});
		start(() -> {
			for (String line; (line = readLine(uin)) != null;) {
				Matcher m = UID.matcher(line);
				if (state.get(1) != null && line.startsWith("* ") && line.contains(" FETCH (") && m.find())
					line = line.replaceFirst(" FETCH \\(", " FETCH (" + Matcher.quoteReplacement(gmItems(state.get(0) + "/" + m.group(1))) + " ");
				if (state.get(1) != null && line.startsWith(state.get(1) + " "))
					state.set(1, null);
				pass(line, uin, cout);
			}
			client.close();
		});
		try {
			for (String line; (line = readLine(cin)) != null;) {
				String command = line.trim();
				Matcher m = SELECT.matcher(command);
				if (m.matches())
					state.set(0, m.group(1));
				if ((m = STORE.matcher(command)).matches()) {
					storeLabels(state.get(0), m);
					// Answers the store itself with a bare OK and no untagged FETCH of the new
					// labels, even without .SILENT, unlike Gmail, which reports them. The labels
					// never reach the IMAP server.
					pass(m.group(1) + " OK STORE completed\r\n", cin, cout);
					continue;
				}
				if ((m = FETCH.matcher(command)).matches() && command.toUpperCase().contains("X-GM-")) {
					String items = m.group(2).replaceAll("(?i)X-GM-(LABELS|THRID|MSGID)", "").trim();
					state.set(1, command.substring(0, command.indexOf(' ')));
					line = m.group(1) + (items.toUpperCase().matches("(.*\\s)?UID(\\s.*)?") ? items : (items + " UID").trim()) + ")\r\n";
				}
				pass(line, cin, uout);
			}
		} finally {
			up.close();
		}
	}

	private String gmItems(String key) {
		long id = ids.computeIfAbsent(key, k -> 1000L + ids.size());
		StringJoiner j = new StringJoiner(" ");
		Set<String> set = labels.getOrDefault(key, new LinkedHashSet<String>());
		synchronized (set) {
			for (String label : set)
				j.add("\"" + label.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		}
		return "X-GM-LABELS (" + j + ") X-GM-THRID " + id + " X-GM-MSGID " + id;
	}

	private void storeLabels(String mailbox, Matcher m) {
		Set<String> given = new LinkedHashSet<String>();
		for (Matcher l = LABEL.matcher(m.group(4)); l.find();)
			given.add(l.group(1) != null ? l.group(1).replaceAll("\\\\(.)", "$1") : l.group(2));
		for (String uid : m.group(2).split(",")) {
			Set<String> set = labels.computeIfAbsent(mailbox + "/" + uid, k -> new LinkedHashSet<String>());
			synchronized (set) {
				if (m.group(3).isEmpty())
					set.clear();
				if (m.group(3).equals("-"))
					set.removeAll(given);
				else
					set.addAll(given);
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1;) {
			b.write(c);
			if (c == '\n')
				break;
		}
		return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
	}

	/** Writes line to out, and the literal it announces, if any, from in. */
	private static void pass(String line, InputStream in, OutputStream out) throws IOException {
		synchronized (out) {
			out.write(line.getBytes(StandardCharsets.ISO_8859_1));
			Matcher m = LITERAL.matcher(line);
			if (m.find())
				out.write(in.readNBytes(Integer.parseInt(m.group(1))));
			out.flush();
		}
	}
}
