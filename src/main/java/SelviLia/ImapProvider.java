package SelviLia;

import jakarta.activation.DataHandler;
import jakarta.mail.Address;
import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimePart;
import jakarta.mail.util.ByteArrayDataSource;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import org.eclipse.angus.mail.iap.ParsingException;
import org.eclipse.angus.mail.iap.ProtocolException;
import org.eclipse.angus.mail.iap.Response;
import org.eclipse.angus.mail.imap.IMAPFolder;
import org.eclipse.angus.mail.imap.IMAPMessage;
import org.eclipse.angus.mail.imap.IMAPStore;
import org.eclipse.angus.mail.imap.protocol.FetchItem;
import org.eclipse.angus.mail.imap.protocol.FetchResponse;
import org.eclipse.angus.mail.imap.protocol.IMAPProtocol;
import org.eclipse.angus.mail.imap.protocol.IMAPResponse;

/**
 * The IMAP work of the IMAP operations, in the manner of Pop3Provider: connection settings, SSL mode
 * and port rules, firewall, timeout, and a keep-alive pool of connections keyed by server, port, user
 * and password. Jakarta Mail's IMAP speaks the protocol; ids are message numbers, or UIDs with uidmode.
 */
public class ImapProvider {

	/** The inputs of every IMAP operation. */
	static final String INPUTS = "<input name=server desc='Host name or IP address of the IMAP server.' required=true/>"
			+ "<input name=port desc='The port of the IMAP server; 993 means implicit SSL. Default 993 with implicit SSL, else 143.'/>"
			+ "<input name=user desc='The user name.' required=true/><input name=password desc='The password.' required=true/>"
			+ "<input name=uidmode desc='Whether ids are UIDs rather than message numbers.' values='FALSE,TRUE' default='FALSE'/>";
	static final String MAILBOX = "<input name=mailbox desc='The IMAP mailbox.' default='Inbox'/>";
	static final String ID = "<input name=id desc='The message set to operate on, such as 1,3,5:7.' required=true/>";
	static final String LIST = "<input name=itemsperpage desc='Messages per page; 0 lists all.'/>"
			+ "<input name=startpageindex desc='The page to list, from 0.' default='0'/>"
			+ "<input name=maxitems desc='The most messages to list; 0 for all.'/>"
			+ "<input name=orderby desc='Columns to sort by on the server (Date, To, From, CC, Subject, Size), each ASC or DESC.'/>"
			+ "<input name=includemessage desc='Whether to return body, headers and parts.' values='FALSE,TRUE' default='FALSE'/>"
			+ "<input name=downloadattachments desc='Whether to return the attachments with includemessage.' values='FALSE,TRUE' default='FALSE'/>"
			+ "<input name=attachmentfolder desc='The folder to save attachments to; else they come as base64.'/>"
			+ "<input name=overwrite desc='Whether saved attachments replace existing files.' values='FALSE,TRUE' default='FALSE'/>"
			+ "<input name=isgmailspecial desc='Whether the server is Gmail, with labels, thread and message ids.' values='FALSE,TRUE' default='FALSE'/>"
			+ "<input name=showlabels default='TRUE'/><input name=showthreadid default='TRUE'/><input name=showmsgid default='TRUE'/>"
			+ "<output name=Id/><output name=Mailbox/><output name=Subject/><output name=From/><output name=To/><output name=CC/>"
			+ "<output name=Date/><output name=Size/><output name=Flags/><output name=Labels/><output name=ThreadId/><output name=MsgId/>"
			+ "<output name=body/><output name=headers/><output name=part:id#/><output name=part:contenttype#/><output name=part:filename#/>"
			+ "<output name=part:size#/><output name=AttachmentData#/><output name=nextpageindex desc='The page after this one, if any.'/>";
	static final String SUCCESS = "<output name=success desc='Whether the operation succeeded.'/>";

	interface Task {
		void run(ImapProvider p) throws Exception;
	}

	/**
	 * Shared by all providers and keyed by getServiceKey.
	 */
	private static final Hashtable<String, IMAPStore> connections = new Hashtable<String, IMAPStore>();
	/**
	 * This profile item asks a fetch for the X-GM items of GM_ITEMS.
	 */
	private static final FetchProfile.Item GM = new FetchProfile.Item("X-GM") {};
	private static final FetchItem[] GM_ITEMS = {gm("X-GM-LABELS"), gm("X-GM-THRID"), gm("X-GM-MSGID")};
	private static final String[] GM_NAMES = {"Labels", "ThreadId", "MsgId"};
	private static final List<String> FIREWALL_TYPES = Arrays.asList("NONE", "TUNNEL", "SOCKS4", "SOCKS5");
	private static final String[] SORT_COLUMNS = {"Date", "To", "From", "CC", "Subject", "Size"};

	private OperationRequest request;
	private IMAPStore store;
	private boolean shared;
	private IMAPFolder folder;
	private boolean uid;

	public ImapProvider(OperationRequest request) {
		this.request = request;
		// Read once, so the ids in and out are UIDs for the whole operation.
		uid = bool("uidmode");
	}

	/** The info text of an operation: its description, the IMAP inputs and its own inputs. */
	static String info(String desc, String inputs) {
		// desc and inputs are inserted as given, without escaping.
		return "<rsb:info desc='" + desc + "'>" + INPUTS + ProtocolNames.getInputs("imap") + inputs + "</rsb:info>";
	}

	/** Runs task; any failure becomes a RowException, and the connection is released. */
	void run(Task task) throws RowException {
		try {
			task.run(this);
		} catch (RowException e) {
			throw e;
		} catch (Exception e) {
			throw new RowException("IMAP", "IMAP error: " + StringUtil.formatException(e), e);
		} finally {
			// Runs on failure too, so a folder never stays open.
			release();
		}
	}

	private String get(String name) {
		return request.get(name);
	}

	private boolean bool(String name) {
		return StringUtil.toBoolean(get(name), false);
	}

	private int num(String name) {
		// An empty value counts as 0.
		return StringUtil.isEmpty(get(name)) ? 0 : StringUtil.toInt(get(name));
	}

	private void out(String name, String value) {
		request.setOutput(name, value);
	}

	/** Builds "server&port&user&password|" with "*" for each empty value, as Pop3Provider does. */
	private String getServiceKey() {
		StringBuilder sb = new StringBuilder();
		for (String n : new String[] {"server", "port", "user", "password"})
			sb.append(StringUtil.isEmpty(get(n)) ? "*" : get(n)).append(n.equals("password") ? "|" : "&");
		return sb.toString();
	}

	/**
	 * Uses the live pooled connection of the key, if any; else connects, pooling the connection when
	 * keep or keepalive is set.
	 */
	void connect(boolean keep) throws Exception {
		String key = getServiceKey();
		synchronized (connections) {
			// The store is taken out and put back under the lock, so a pooled store that has lost
			// its connection is replaced only once under the same key.
			store = connections.remove(key);
			// A store that came from the pool stays pooled even without keep.
			shared = keep || bool("keepalive") || store != null;
			if (store == null || !store.isConnected()) {
				String mode = StringUtil.ifNull(get("sslmode"), "NONE").toUpperCase();
				// Port 993 forces implicit SSL whatever sslmode says.
				if ("993".equals(get("port")))
					mode = "IMPLICIT";
				boolean ssl = mode.equals("IMPLICIT");
				store = new Store(Session.getInstance(settings(ssl ? "mail.imaps." : "mail.imap.", mode)), ssl);
				try {
					// An empty port picks 993 for implicit SSL, else 143.
					store.connect(get("server"), StringUtil.isEmpty(get("port")) ? (ssl ? 993 : 143) : num("port"),
							get("user"), get("password"));
				} catch (MessagingException e) {
					throw new RowException("IMAP", "Error while connecting to the IMAP server " + StringUtil.formatException(e), e);
				}
			}
			if (shared)
				connections.put(key, store);
		}
	}

	/** EXPLICIT requires STARTTLS, AUTO uses it when offered; timeout in seconds (0: none); firewall. */
	private Properties settings(String p, String mode) {
		Properties props = new Properties();
		// NONE and IMPLICIT turn STARTTLS off.
		props.put(p + "starttls.enable", "" + (mode.equals("EXPLICIT") || mode.equals("AUTO")));
		props.put(p + "starttls.required", "" + mode.equals("EXPLICIT"));
		// timeout is in seconds: 30 gives 30000 ms for both connecting and reading, and 0 means no
		// limit.
		props.put(p + "connectiontimeout", "" + 1000 * num("timeout"));
		props.put(p + "timeout", "" + 1000 * num("timeout"));
		FirewallSettings firewall = new FirewallSettings();
		// A name maps to its place in FIREWALL_TYPES, so TUNNEL is 1.
		firewall.setType(FIREWALL_TYPES.indexOf(StringUtil.ifNull(get("firewall_type"), "NONE").toUpperCase()));
		firewall.setHost(get("firewall_server"));
		firewall.setPort(num("firewall_port"));
		firewall.setUser(get("firewall_user"));
		firewall.setPassword(get("firewall_password"));
		firewall.addTo(props, p);
		return props;
	}

	/** Closes the folder, and the connection unless it is pooled. */
	private void release() {
		try {
			if (folder != null && folder.isOpen())
				folder.close(false);
			// A pooled store stays open for the next operation.
			if (store != null && !shared)
				store.close();
		} catch (MessagingException e) {
			// the work is done; a failing close does not undo it
		}
	}

	/** The existing mailbox of that name. */
	private IMAPFolder mailbox(String name) throws Exception {
		if (store == null)
			connect(false);
		IMAPFolder f = (IMAPFolder) store.getFolder(name);
		if (!f.exists())
			throw new RowException("IMAP", "The mailbox " + name + " does not exist.");
		return f;
	}

	private void open(int mode) throws Exception {
		folder = mailbox(get("mailbox"));
		folder.open(mode);
	}

	/** The ids of a message set such as "5,1,3:4" in the order given; "*" is the last message (UID). */
	private List<Long> ids(String set) throws MessagingException {
		List<Long> ids = new ArrayList<Long>();
		for (String part : set.split(",")) {
			String[] r = part.trim().split(":");
			// A single id is the range a:a, and "7:5" is the same as "5:7".
			long a = number(r[0]), b = number(r[r.length - 1]);
			// In UID mode a range gives only the UIDs that exist; single ids are kept as given.
			if (uid && r.length > 1)
				for (Message m : folder.getMessagesByUID(Math.min(a, b), Math.max(a, b)))
					ids.add(folder.getUID(m));
			else
				for (long i = Math.min(a, b); i <= Math.max(a, b); i++)
					ids.add(i);
		}
		return ids;
	}

	private long number(String s) throws MessagingException {
		// "*" is the message count, or UIDNEXT - 1 in UID mode. Anything else must be a decimal
		// number.
		return s.trim().equals("*") ? (uid ? folder.getUIDNext() - 1 : folder.getMessageCount()) : Long.parseLong(s.trim());
	}

	/** The messages of the ids; a UID that no message has is left out. */
	private Message[] messages(List<Long> ids) throws MessagingException {
		long[] uids = new long[ids.size()];
		List<Message> list = new ArrayList<Message>();
		for (int i = 0; i < uids.length; i++)
			if (!uid)
				list.add(folder.getMessage(ids.get(i).intValue()));
			else
				uids[i] = ids.get(i);
		if (uid)
			Collections.addAll(list, folder.getMessagesByUID(uids));
		// getMessagesByUID leaves a null for each UID that no message has.
		list.removeAll(Collections.singleton(null));
		return list.toArray(new Message[0]);
	}

	/** Sends one IMAP command on the open folder and returns its responses. */
	private Response[] command(String cmd) throws MessagingException {
		return (Response[]) folder.doCommand(p -> {
			Response[] r = p.command(cmd, null);
			// Untagged responses go to the folder's handlers first; handleResult then throws on a
			// NO or BAD result.
			p.notifyResponseHandlers(r);
			p.handleResult(r[r.length - 1]);
			return r;
		});
	}

	/**
	 * Lists the messages of a mailbox, newest first, or with search those that the searchcriteria
	 * give or that messagestolist names; orderby sorts on the server. maxitems limits, and
	 * itemsperpage and startpageindex page them; nextpageindex (and messagestolist after a search)
	 * lead to the next page.
	 */
	void list(boolean search) throws Exception {
		open(Folder.READ_ONLY);
		String set = search ? get("messagestolist") : null;
		List<Long> ids = StringUtil.isEmpty(set)
				? search(search ? StringUtil.orDefault(get("searchcriteria"), "ALL") : "ALL", get("orderby")) : ids(set);
		if (num("maxitems") > 0 && ids.size() > num("maxitems"))
			ids = ids.subList(0, num("maxitems"));
		int per = num("itemsperpage"), page = num("startpageindex");
		// maxitems 25, itemsperpage 10 and page 2 list ids 20 to 24. A page past the end lists
		// none.
		int from = per > 0 ? Math.min(page * per, ids.size()) : 0;
		int to = per > 0 ? Math.min(from + per, ids.size()) : ids.size();
		Message[] msgs = messages(ids.subList(from, to));
		FetchProfile fp = new FetchProfile();
		fp.add(FetchProfile.Item.ENVELOPE);
		fp.add(FetchProfile.Item.FLAGS);
		fp.add(UIDFolder.FetchProfileItem.UID);
		// Envelopes, flags and UIDs come in one round trip instead of one per message.
		folder.fetch(msgs, fp);
		boolean gmail = bool("isgmailspecial");
		if (gmail) {
			fp = new FetchProfile();
			fp.add(GM);
			// The X-GM items go in a fetch of their own.
			folder.fetch(msgs, fp);
		}
		for (Message m : msgs) {
			out("Id", "" + (uid ? folder.getUID(m) : m.getMessageNumber()));
			out("Mailbox", folder.getFullName());
			out("Subject", StringUtil.ifNull(m.getSubject(), ""));
			out("From", addresses(m.getFrom()));
			out("To", addresses(m.getRecipients(Message.RecipientType.TO)));
			out("CC", addresses(m.getRecipients(Message.RecipientType.CC)));
			Date date = m.getSentDate() != null ? m.getSentDate() : m.getReceivedDate();
			out("Date", date == null ? "" : StringUtil.formatDate(date, "EEE, d MMM yyyy HH:mm:ss Z"));
			out("Size", "" + m.getSize());
			out("Flags", m.getFlags().toString().trim());
			// Each of Labels, ThreadId and MsgId is shown unless its Show input is false.
			for (int i = 0; gmail && i < 3; i++)
				if (StringUtil.toBoolean(get("Show" + GM_NAMES[i]), true))
					out(GM_NAMES[i], String.valueOf(((IMAPMessage) m).getItem(GM_ITEMS[i])));
			if (bool("includemessage"))
				writeMessage(m);
			// Written on every row while more ids follow this page.
			if (to < ids.size()) {
				out("nextpageindex", "" + (page + 1));
				if (search)
					out("messagestolist", ids.toString().replaceAll("[\\[\\] ]", ""));
			}
			request.complete();
		}
	}

	/** The message ids of a SEARCH, or of a SORT when orderby names columns; newest first unsorted. */
	private List<Long> search(String criteria, String orderby) throws Exception {
		String sort = StringUtil.isEmpty(orderby) ? null : sortKeys(orderby);
		List<Long> ids = new ArrayList<Long>();
		// In UID mode both SEARCH and SORT return UIDs. SORT needs the server's SORT extension.
		for (Response r : command((uid ? "UID " : "") + (sort == null ? "SEARCH " : "SORT (" + sort + ") UTF-8 ") + criteria))
			if (r instanceof IMAPResponse && (((IMAPResponse) r).keyEquals("SEARCH") || ((IMAPResponse) r).keyEquals("SORT")))
				for (long n; (n = r.readLong()) != -1;)
					ids.add(n);
		if (sort == null)
			Collections.reverse(ids);
		return ids;
	}

	/** "Date DESC, Subject" gives "REVERSE DATE SUBJECT"; IMAP sorts only by SORT_COLUMNS. */
	private String sortKeys(String orderby) throws RowException {
		StringJoiner keys = new StringJoiner(" ");
		for (String item : orderby.split(",")) {
			// Brackets and quotes are dropped, so "[Date] desc" gives REVERSE DATE. An empty item,
			// as after a trailing comma, is an invalid column.
			String[] w = item.trim().replaceAll("[\\[\\]\"]", "").split("\\s+");
			String key = null;
			for (String c : SORT_COLUMNS)
				if (c.equalsIgnoreCase(w[0]))
					key = c.toUpperCase();
			if (key == null)
				throw MailErrorMessages.newException("MailMessages", MailErrorMessages.imapOrderByInvalid, w[0]);
			keys.add(w.length > 1 && w[1].equalsIgnoreCase("DESC") ? "REVERSE " + key : key);
		}
		return keys.toString();
	}

	private static String addresses(Address[] list) {
		StringJoiner j = new StringJoiner(", ");
		for (int i = 0; list != null && i < list.length; i++)
			j.add(((InternetAddress) list[i]).toUnicodeString());
		return j.toString();
	}

	/**
	 * headers, body (the first text part that is no file), part:id, part:contenttype, part:filename
	 * and part:size of each part; with downloadattachments each attachment is saved to
	 * attachmentfolder or returned as base64 in AttachmentData.
	 */
	private void writeMessage(Message m) throws Exception {
		StringBuilder h = new StringBuilder();
		for (Enumeration<String> e = ((MimeMessage) m).getAllHeaderLines(); e.hasMoreElements();)
			h.append(e.nextElement()).append("\r\n");
		out("headers", h.toString());
		boolean body = false;
		String dir = get("attachmentfolder");
		for (Map.Entry<String, Part> e : parts(m).entrySet()) {
			Part p = e.getValue();
			String name = p.getFileName();
			// Only the first such part becomes body; later text parts are listed as parts only.
			if (!body && name == null && (p.isMimeType("text/plain") || p.isMimeType("text/html"))) {
				body = true;
				out("body", String.valueOf(p.getContent()));
			} else if (name != null && bool("downloadattachments")) {
				if (StringUtil.isEmpty(dir)) {
					out("AttachmentData#", Utils.encodeBase64(p.getInputStream().readAllBytes()));
				} else {
					// Only the last path element of the name is kept, so the file goes directly
					// into dir.
					File file = new File(dir, new File(name).getName());
					// An existing file is kept unless overwrite is set.
					if (bool("overwrite") || !file.exists())
						save(p, file.getPath());
					out("AttachmentData", "Saved to: " + dir);
				}
			}
			out("part:id#", e.getKey());
			out("part:contenttype#", new ContentType(p.getContentType()).getBaseType().toLowerCase());
			out("part:filename#", StringUtil.ifNull(name, ""));
			out("part:size#", "" + p.getSize());
		}
	}

	/** The parts that are no multipart, by their IMAP part ids ("1", "2.1"). */
	private static Map<String, Part> parts(Part p) throws Exception {
		Map<String, Part> parts = new LinkedHashMap<String, Part>();
		collect(p, "", parts);
		return parts;
	}

	private static void collect(Part p, String id, Map<String, Part> parts) throws Exception {
		if (!p.isMimeType("multipart/*")) {
			// A message that is not multipart has the single part "1".
			parts.put(id.isEmpty() ? "1" : id, p);
			return;
		}
		Multipart mp = (Multipart) p.getContent();
		for (int i = 0; i < mp.getCount(); i++)
			collect(mp.getBodyPart(i), (id.isEmpty() ? "" : id + ".") + (i + 1), parts);
	}

	/** Writes the decoded part to path through the file service. */
	private void save(Part p, String path) throws Exception {
		OutputStream out = new ResultOutputStream(path, request.getServices());
		out.write(p.getInputStream().readAllBytes());
		out.close();
	}

	/** The part of message id named by partid or else partfilename, to localfile or as content. */
	void getPart() throws Exception {
		open(Folder.READ_ONLY);
		Part found = null;
		for (Message m : messages(ids(get("id"))))
			for (Map.Entry<String, Part> e : parts(m).entrySet())
				if (found == null && (StringUtil.isEmpty(get("partid")) ? StringUtil.ifNull(get("partfilename"), "").equals(e.getValue().getFileName())
						: get("partid").equals(e.getKey())))
					found = e.getValue();
		if (found == null)
			throw new RowException("IMAP", "The requested attachment part or file could not be found.");
		if (!StringUtil.isEmpty(get("localfile"))) {
			save(found, get("localfile"));
			out("content", get("localfile"));
		} else {
			// Text parts come back decoded as text; any other type comes back as base64.
			out("content", found.isMimeType("text/*") ? String.valueOf(found.getContent())
					: Utils.encodeBase64(found.getInputStream().readAllBytes()));
		}
	}

	/** Appends a message made of from, to, cc, subject, text or html and the attachments to mailbox. */
	void put() throws Exception {
		IMAPFolder f = mailbox(get("mailbox"));
		// No session is needed, since the message is only appended and never sent.
		MimeMessage m = new MimeMessage((Session) null);
		if (!StringUtil.isEmpty(get("from")))
			m.setFrom(get("from"));
		// The inputs are comma-separated address lists; a null value leaves the header out.
		m.setRecipients(Message.RecipientType.TO, get("to"));
		m.setRecipients(Message.RecipientType.CC, get("cc"));
		m.setSubject(StringUtil.ifNull(get("subject"), ""), "UTF-8");
		m.setSentDate(new Date());
		MimeMultipart mp = new MimeMultipart();
		for (int i = 0; i < request.count("attachment"); i++) {
			String name = request.getAt("attachment", i), data = request.getAt("attachmentdata", i);
			if (StringUtil.isEmpty(name))
				continue;
			MimeBodyPart a = new MimeBodyPart();
			if (StringUtil.isEmpty(data)) {
				// With no data, name is the path of a local file to attach.
				a.attachFile(name);
			} else {
				a.setDataHandler(new DataHandler(new ByteArrayDataSource(StringUtil.decodeBase64(data), "application/octet-stream")));
				a.setHeader("Content-Transfer-Encoding", "base64");
				a.setFileName(name);
			}
			mp.addBodyPart(a);
		}
		// Without attachments the text is the message body itself; otherwise it becomes the first
		// part.
		MimePart text = mp.getCount() == 0 ? m : new MimeBodyPart();
		// html wins over text.
		if (!StringUtil.isEmpty(get("html")))
			text.setText(get("html"), "UTF-8", "html");
		else
			text.setText(StringUtil.ifNull(get("text"), ""), "UTF-8");
		if (text != m) {
			mp.addBodyPart((MimeBodyPart) text, 0);
			m.setContent(mp);
		}
		// Sets the MIME headers, Message-ID among them, before the append.
		m.saveChanges();
		f.appendMessages(new Message[] {m});
		out("success", "true");
	}

	/** Stores item ("FLAGS", "+FLAGS", "X-GM-LABELS") with the values on the messages of id. */
	void store(String item, String values) throws Exception {
		open(Folder.READ_WRITE);
		Message[] msgs = messages(ids(get("id")));
		FetchProfile fp = new FetchProfile();
		fp.add(UIDFolder.FetchProfileItem.UID);
		// UIDs are fetched so that UID STORE works the same in either id mode.
		folder.fetch(msgs, fp);
		StringJoiner set = new StringJoiner(",");
		for (Message m : msgs)
			set.add("" + folder.getUID(m));
		// An empty set sends no command; success is reported either way.
		if (msgs.length > 0)
			command("UID STORE " + set + " " + item + " (" + values + ")");
		out("success", "true");
	}

	/** "a, b c" as the quoted IMAP strings "a" "b c". */
	static String quote(String list) {
		StringJoiner j = new StringJoiner(" ");
		// Empty items are dropped, and backslashes and double quotes are escaped.
		for (String s : list.split(","))
			if (!s.trim().isEmpty())
				j.add("\"" + s.trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		return j.toString();
	}

	void move() throws Exception {
		open(Folder.READ_WRITE);
		folder.moveMessages(messages(ids(get("id"))), mailbox(get("destination")));
		out("success", "true");
	}

	/** Flags the messages deleted and expunges the mailbox. */
	void delete() throws Exception {
		open(Folder.READ_WRITE);
		// The expunge removes every message flagged deleted, not only these.
		folder.setFlags(messages(ids(get("id"))), new Flags(Flags.Flag.DELETED), true);
		folder.expunge();
		out("success", "true");
	}

	void counts() throws Exception {
		IMAPFolder f = mailbox(get("mailbox"));
		out("Mailbox", f.getFullName());
		out("messagecount", "" + f.getMessageCount());
		out("unreadmessagecount", "" + f.getUnreadMessageCount());
	}

	/** Each mailbox that holds messages (ListMailboxes All, or Subscribed) as a table. */
	void tables() throws Exception {
		connect(false);
		Folder root = store.getDefaultFolder();
		// Any listmailboxes value except SUBSCRIBED lists all mailboxes.
		for (Folder f : "SUBSCRIBED".equalsIgnoreCase(get("listmailboxes")) ? root.listSubscribed("*") : root.list("*")) {
			// Skips folders that only hold other folders.
			if ((f.getType() & Folder.HOLDS_MESSAGES) == 0)
				continue;
			out("TableName", f.getName());
			out("other:FullTableName", f.getFullName());
			request.complete();
		}
	}

	/** Closes the pooled connection of the key. */
	void disconnect() throws MessagingException {
		// Removed from the pool first, so no later connect picks the store up while it closes.
		IMAPStore s = connections.remove(getServiceKey());
		if (s != null)
			s.close();
		out("success", "" + (s != null));
	}

	/** A Gmail fetch item: the labels, or the thread or message id. */
	private static FetchItem gm(String name) {
		return new FetchItem(name, GM) {
			public Object parseItem(FetchResponse r) throws ParsingException {
				// Labels come joined with ", "; thread and message ids come as decimal text.
				return name.endsWith("LABELS") ? String.join(", ", r.readAtomStringList()) : "" + r.readLong();
			}
		};
	}

	/** An IMAP store whose responses may carry Gmail's X-GM items. */
	private static class Store extends IMAPStore {
		Store(Session session, boolean ssl) {
			super(session, null, ssl ? "imaps" : "imap", ssl);
		}

		protected IMAPProtocol newIMAPProtocol(String host, int port) throws IOException, ProtocolException {
			return new IMAPProtocol(name, host, port, session.getProperties(), isSSL, logger) {
				public FetchItem[] getFetchItems() {
					// Declaring the X-GM items lets FETCH responses that carry them be parsed.
					return GM_ITEMS;
				}
			};
		}
	}
}
