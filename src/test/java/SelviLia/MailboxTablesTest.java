/*
 * Drives the mail tables through JDBC, using jdbc:email: URLs that point at a per-test GreenMail
 * server over IMAP or, with pop(), over POP. sql runs one statement and joins the chosen columns
 * into "a|b,c|d", or returns the update count when no result set comes back. insert binds its
 * values as parameters, and refused returns the message of the SQLException a statement must
 * throw. table runs MailMessagesTable on the engine directly, which lets the tests read the
 * operation it chose for each action and set of inputs. The tests cover listing mailboxes, SELECT
 * filters and order, COUNT, INSERT by SMTP or IMAP append, UPDATE of flags, mailbox and labels,
 * DELETE, EXEC operations and the table's rules.
 */
package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import java.io.File;
import java.nio.file.Files;
import jakarta.mail.internet.MimeMessage;
import java.sql.*;
import java.util.Date;
import java.util.StringJoiner;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mailbox tables through DriverManager: INBOX holds Hello, Report (files a.txt, b.bin), Zebra (dated Report first, Hello
 * last); Archive holds Old.
 */
class MailboxTablesTest {

	/**
	 * Recreated for each test, so deletions and moves in one test leave the others' seeded
	 * messages intact.
	 */
	GreenMail mail;
	GreenMailUser user;
	@TempDir
	File tmp;

	@BeforeEach
	void start() throws Exception {
		mail = MailServers.start();
		user = mail.getUserManager().getUser(MailServers.USER);
		for (String s : new String[] {"Hello", "Report", "Zebra"}) {
			MimeMessage m = ImapOperationsTest.message(s, s.equals("Report"));
			// "RZH".indexOf gives Report 0, Zebra 1 and Hello 2, so the sent dates are 0, 1 and 2
			// days after the epoch: Report is the oldest and Hello the newest.
			m.setSentDate(new Date(86400000L * "RZH".indexOf(s.charAt(0))));
			user.deliver(m);
		}
		// Archive is stored directly and starts unsubscribed; mailboxesAsTables subscribes it.
		mail.getManagers().getImapHostManager().createMailbox(user, "Archive").store(ImapOperationsTest.message("Old", false));
	}

	@AfterEach
	void stop() {
		mail.stop();
	}

	/**
	 * more is appended after the fixed settings, separated by the trailing semicolon.
	 */
	Connection connect(String more) throws SQLException {
		return DriverManager.getConnection("jdbc:email:Server=127.0.0.1;Port=" + mail.getImap().getPort() + ";SMTPServer=127.0.0.1;SMTPPort="
				+ mail.getSmtp().getPort() + ";User=" + MailServers.USER + ";Password=" + MailServers.PASSWORD + ";" + more);
	}

	String pop() {
		// This Port follows the IMAP Port already in the URL, and the POP tests depend on it
		// reaching the POP3 server.
		return "Protocol=POP;Port=" + mail.getPop3().getPort();
	}

	/** The columns of each row: "a|b,c|d"; an EXEC or an update gives its count. */
	String sql(String more, String sql, String... columns) throws SQLException {
		try (Connection c = connect(more); Statement st = c.createStatement()) {
			// execute returns false for an update or EXEC without a result set, and the count is
			// returned instead of rows.
			if (!st.execute(sql))
				return "" + st.getUpdateCount();
			StringJoiner rows = new StringJoiner(",");
			for (ResultSet rs = st.getResultSet(); rs.next();) {
				StringJoiner r = new StringJoiner("|");
				for (String n : columns)
					r.add(rs.getString(n));
				rows.add(r.toString());
			}
			return rows.toString();
		}
	}

	/** Runs an INSERT with its values as parameters; gives its count. */
	int insert(String sql, String... values) throws SQLException {
		// JDBC parameters are numbered from 1, so values[i] binds to i + 1.
		try (Connection c = connect(""); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, values[i]);
			return ps.executeUpdate();
		}
	}

	String refused(String more, String sql) {
		return assertThrows(SQLException.class, () -> sql(more, sql)).getMessage();
	}

	@Test
	void mailboxesAsTables() throws Exception {
		// Only Archive is subscribed, so ListMailboxes=Subscribed lists Archive alone, while the
		// default lists every mailbox.
		mail.getManagers().getImapHostManager().subscribe(user, "Archive");
		for (String more : new String[] {"", "ListMailboxes=Subscribed"}) {
			StringJoiner names = new StringJoiner(",");
			try (Connection c = connect(more); ResultSet rs = c.getMetaData().getTables(null, null, "%", new String[] {"TABLE"})) {
				while (rs.next())
					names.add(rs.getString("TABLE_NAME"));
			}
			assertEquals(more.isEmpty() ? "INBOX,Archive" : "Archive", names.toString());
		}
	}

	@Test
	void imapSelect() throws Exception {
		// ItemsPerPage 2 still yields all three rows, with the highest-numbered message first.
		assertEquals("3|Zebra,2|Report,1|Hello", sql("", "SELECT Id, Subject FROM INBOX WHERE ItemsPerPage = '2'", "Id", "Subject"));
		String row = sql("", "SELECT * FROM INBOX WHERE Id = '2'", "MessageBody", "PartIds", "PartFilenames", "Attachments", "Headers");
		// PartIds and PartFilenames cover all three parts, with "" for the body part, while
		// Attachments lists only the named files.
		assertTrue(row.startsWith("see files|1; 2; 3|\"\"; \"a.txt\"; \"b.bin\"|a.txt; b.bin|"), row);
		assertTrue(row.contains("Subject: Report"), row);
		// An explicit set keeps its own order, "3,1", whereas the reversed range 3:2 below comes
		// back ascending as 2,3.
		assertEquals("3,1", sql("", "SELECT Id FROM INBOX WHERE Id = '3,1'", "Id"));
		assertEquals("1,2,3", sql("", "SELECT Id FROM INBOX WHERE Id = '1:3'", "Id"));
		assertEquals("2,3|1,2,3", sql("", "SELECT Id FROM INBOX WHERE Id = '3:2'", "Id") + "|" + sql("", "SELECT Id FROM INBOX WHERE Id = '1,3:2'", "Id"));
		assertEquals("2", sql("", "SELECT Id FROM INBOX WHERE Subject = 'Report' AND ItemsPerPage = '1'", "Id"));
		// SearchCriteria passes an IMAP search expression; here it matches Report only.
		assertEquals("2", sql("", "SELECT Id FROM INBOX WHERE SearchCriteria = 'SUBJECT Report'", "Id"));
		// By date, descending: Hello (day 2), Zebra (day 1), Report (day 0), which gives the Ids
		// 1,3,2.
		assertEquals("1,3,2", sql("", "SELECT Id FROM INBOX ORDER BY Date DESC", "Id"));
		assertEquals("3,2", sql("", "SELECT Id FROM INBOX LIMIT 2", "Id"));
		try (Connection c = connect(""); ResultSet rs = c.createStatement().executeQuery("SELECT Date FROM INBOX")) {
			// Default order puts Zebra (Id 3) first, and its date is read back as a TIMESTAMP of
			// one day.
			assertEquals(86400000L, rs.next() ? rs.getTimestamp("Date").getTime() : 0); // Zebra's date, read as the TIMESTAMP it is
		}
		// Flags is not one of the sortable columns, so the imapOrderByInvalid message names it.
		assertTrue(refused("", "SELECT Id FROM INBOX ORDER BY Flags").contains("ORDER BY the Flags column"));
	}

	@Test
	void imapCount() throws Exception {
		// Message 1 is marked seen, so COUNT(*) counts all three and COUNT(Id) counts the two
		// unread ones.
		sql("", "UPDATE INBOX SET Flags = '\\Seen' WHERE Id = '1'");
		assertEquals("3", sql("", "SELECT COUNT(*) FROM INBOX", "COUNT"));
		assertEquals("2", sql("", "SELECT COUNT(Id) AS Unread FROM INBOX", "Unread"));
		// COUNT refuses any WHERE clause with countOnlyAllowed.
		assertEquals(MailErrorMessages.countOnlyAllowed, refused("", "SELECT COUNT(*) FROM INBOX WHERE Id = '1'"));
	}

	@Test
	void insertSendsOrAppends() throws Exception {
		File f = new File(tmp, "f.txt");
		Files.writeString(f.toPath(), "file text");
		// One INSERT sends one message and reports a count of 1; the file path in Attachments is
		// attached under its name f.txt.
		assertEquals(1, insert("INSERT INTO INBOX (To, CC, BCC, Subject, MessageBody, IsHTML, Attachments) VALUES (?, 'cc@example.com',"
				+ " 'bcc@example.com', 'Plain', 'plain text', 'false', ?)", MailServers.USER, f.getPath()));
		// Attachments and AttachmentData are split on ';' into one file per name. Without IsHTML,
		// the read-back shows the body as "bold" with text/plain and text/html parts.
		insert("INSERT INTO INBOX (To, Subject, MessageBody, Attachments, AttachmentData) VALUES (?, 'Html', '<b>bold</b>', 'x.txt;y.txt', 'eA==;eQ==')",
				MailServers.USER);
		// Four deliveries: the Plain message goes to To, CC and BCC, and the Html message goes to
		// To only.
		assertTrue(mail.waitForIncomingEmail(5000, 4));
		// The BCC address receives its copy even though the message does not show it.
		assertEquals(1, mail.findReceivedMessages(u -> u.getEmail().equals("bcc@example.com"), m -> true).count());
		// The newer Html message comes first; its CC is empty, and Plain's attachment parts read
		// back as text/plain.
		assertEquals("Html||bold|x.txt; y.txt|text/plain; text/html; application/octet-stream; application/octet-stream,Plain|cc@example.com|plain text|f.txt|text/plain; text/plain",
				sql("", "SELECT * FROM INBOX WHERE SearchCriteria = 'OR SUBJECT Plain SUBJECT Html' AND IncludeMessage = 'true'", "Subject", "CC",
						"MessageBody", "Attachments", "PartContentTypes"));
		// Without To, the INSERT appends to Archive, and the new message is listed ahead of Old.
		sql("", "INSERT INTO Archive (Subject, MessageBody) VALUES ('Put', 'put text')");
		assertEquals("Put,Old", sql("", "SELECT Subject FROM Archive", "Subject"));
		// AttachmentData arrives byte for byte (a,b\n1,2\n), sent over SMTP (with To) and appended over IMAP
		for (String box : new String[] {"INBOX", "Archive"}) {
			insert("INSERT INTO " + box + " (To, Subject, MessageBody, Attachments, AttachmentData) VALUES (?, 'Csv', 'csv', 'd.csv', 'YSxiCjEsMgo=')",
					box.equals("INBOX") ? MailServers.USER : "");
			assertEquals("YSxiCjEsMgo=", sql("", "SELECT * FROM " + box + " WHERE SearchCriteria = 'SUBJECT Csv' AND IncludeMessage = 'true'"
					+ " AND DownloadAttachments = 'true'", "AttachmentData"));
		}
		// An INSERT with no MessageBody is refused; so is one whose Attachments and AttachmentData
		// counts differ.
		assertEquals(MailErrorMessages.messageBodyRequired, refused("", "INSERT INTO INBOX (To, Subject) VALUES ('a@example.com', 'x')"));
		assertEquals(MailErrorMessages.attachmentCountMismatch, refused("", "INSERT INTO INBOX (To, Subject, MessageBody, Attachments, AttachmentData)"
				+ " VALUES ('a@example.com', 'x', 'y', 'x.txt;y.txt', 'eA==')"));
	}

	@Test
	void imapUpdate() throws Exception {
		sql("", "UPDATE INBOX SET Flags = '\\Flagged' WHERE Id = '1'");
		// Moving message 1 to Archive keeps its \Flagged flag, and it is listed ahead of Old.
		sql("", "UPDATE INBOX SET Mailbox = 'Archive' WHERE Id = '1'");
		assertTrue(sql("", "SELECT Subject, Flags FROM Archive", "Subject", "Flags").matches("Hello\\|\\\\Flagged.*,Old\\|.*"));
		// Labels can be set only on a Gmail service, and an UPDATE may set only one column.
		assertEquals(MailErrorMessages.googleOnly, refused("", "UPDATE INBOX SET Labels = 'Work' WHERE Id = '1'"));
		assertEquals(MailErrorMessages.multiUpdateNotAllowed, refused("", "UPDATE INBOX SET Labels = 'Work', Flags = '\\Seen' WHERE Id = '1'"));
		assertEquals(MailErrorMessages.multiUpdateNotAllowed, refused("", "UPDATE Archive SET Flags = '\\Seen', Mailbox = 'INBOX' WHERE Id = '1'"));
		assertEquals(MailErrorMessages.columnNotUpdatable, refused("", "UPDATE INBOX SET Subject = 'x' WHERE Id = '1'"));
		// Closed by try-with-resources; the connections below reach it through EmailService=Gmail
		// and its own port.
		try (GmailImapStandIn gmail = new GmailImapStandIn(mail.getImap().getPort())) {
			String more = "EmailService=Gmail;Port=" + gmail.getPort();
			sql(more, "UPDATE INBOX SET Labels = 'Work' WHERE Id = '1'");
			assertEquals("Work", sql(more, "SELECT Labels FROM INBOX WHERE Id = '1'", "Labels"));
			assertEquals(MailErrorMessages.multiUpdateNotAllowed, refused(more, "UPDATE INBOX SET Labels = 'Old', Mailbox = 'Archive' WHERE Id = '1'"));
		}
	}

	@Test
	void deleteById() throws Exception {
		sql("", "DELETE FROM INBOX WHERE Id = '1'");
		// After the IMAP delete the numbers shift, so POP's message 1 is Report, which leaves only
		// Zebra.
		sql(pop() + ";KeepAlive=false", "DELETE FROM INBOX WHERE Id = '1'");
		assertEquals("Zebra", sql("", "SELECT Subject FROM INBOX", "Subject"));
		// A DELETE without an Id is refused over both IMAP and POP.
		assertEquals(MailErrorMessages.deleteIdRequired, refused("", "DELETE FROM INBOX"));
		assertEquals(MailErrorMessages.deleteIdRequired, refused(pop(), "DELETE FROM INBOX"));
	}

	@Test
	void popSelect() throws Exception {
		// POP lists the same rows in the same order as IMAP.
		assertEquals("3|Zebra,2|Report,1|Hello", sql(pop(), "SELECT Id, Subject FROM INBOX WHERE ItemsPerPage = '2'", "Id", "Subject"));
		// AttachmentData holds one base64 value per file, joined with "; ".
		assertEquals("see files|\"\"; \"a.txt\"; \"b.bin\"|YWxwaGE=; AQID", sql(pop(), "SELECT * FROM INBOX WHERE Id = '2' AND DownloadAttachments = 'true'",
				"MessageBody", "PartFilenames", "AttachmentData"));
		try (Connection c = connect(pop()); PreparedStatement ps = c.prepareStatement("SELECT * FROM INBOX WHERE Id = '2' AND DownloadAttachments = 'true' AND AttachmentFolder = ?")) {
			ps.setString(1, tmp.getPath());
			ps.executeQuery().close();
		}
		// Over POP, saved files go into a subfolder named after the message Id.
		assertEquals("alpha", Files.readString(new File(tmp, "2/a.txt").toPath()));
	}

	@Test
	void execOperations() throws Exception {
		// imapGetPart finds the part by its filename and returns its text in content.
		assertEquals("alpha", sql("", "EXEC imapGetPart Id = '2', PartFilename = 'a.txt'", "content"));
		// the part fields are renamed whatever the case of the operation's name
		assertEquals("alpha|a.txt", sql(pop(), "EXEC popgetpart Id = '2', PartFilename = 'a.txt'", "content", "filename"));
		// a kept session lasts until its disconnect, in the same connection
		for (String p : new String[] {"imap", "pop"})
			try (Connection c = connect(p.equals("pop") ? pop() : ""); Statement st = c.createStatement()) {
				// Connect and Disconnect run on the same Statement, so the kept session is the one
				// disconnected.
				ResultSet rs = st.executeQuery("EXEC " + p + "Connect");
				assertTrue(rs.next() && rs.getString("success").equals("true"));
				rs = st.executeQuery("EXEC " + p + "Disconnect");
				// IMAP reports success, while POP returns a result line that names the server.
				assertTrue(rs.next() && (p.equals("imap") ? rs.getString("success").equals("true") : rs.getString("result").startsWith("Disconnected: 127.0.0.1")));
			}
		// An unknown EXEC name is refused, and so is an empty Protocol.
		assertEquals("The operation nope has not been mapped.", refused("", "EXEC nope"));
		assertEquals(MailErrorMessages.protocolRequired, refused("Protocol=", "EXEC imapConnect"));
	}

	/** MailMessagesTable run on the engine as the driver runs it, with the inputs (names and values; Protocol and Port as settings). */
	MailMessagesTable table(String... inputs) throws RowException {
		ServiceRegistry services = new ServiceRegistry();
		services.registerService("language.service", new LanguageService());
		RequestParams settings = services.getSettings(), in = new RequestParams();
		// The connection inputs are copied into the settings, as the driver supplies them.
		StringUtil.copyInputs(MailServers.inputs(mail), settings, true);
		settings.set("port", "" + mail.getImap().getPort());
		settings.set("protocol", "IMAP");
		in.set("table", "INBOX");
		for (int i = 0; i < inputs.length; i += 2)
			(inputs[i].startsWith("P") ? settings : in).set(inputs[i], inputs[i + 1]);
		MailMessagesTable t = new MailMessagesTable();
		// The table is returned after the run so the tests can read its chosen operation and its
		// context.
		new OperationRequest(services, in).run(t);
		return t;
	}

	@Test
	void mailMessagesTableRules() throws Exception {
		String pop = "" + mail.getPop3().getPort();
		// Each case gives the expected operation first, followed by the name/value inputs that
		// should select it.
		String[][] cases = {{"imapListMessages", "Action", "Get"}, {"imapSearch", "Action", "Get", "UIDMode", "true"},
				{"emailadoMailboxes", "Action", "Get", "Count", "unread"}, {"imapPut", "Action", "Post", "MessageBody", "b"},
				{"imapSetFlags", "Action", "Merge", "Flags", "\\Seen", "Id", "1"}, {"imapDelete", "Action", "Delete", "Id", "3"},
				{"popListMessages", "Action", "Get", "Protocol", "POP", "Port", pop}, {"popDelete", "Action", "Delete", "Id", "1", "Protocol", "POP", "Port", pop}};
		for (String[] c : cases)
			assertEquals(c[0], table(java.util.Arrays.copyOfRange(c, 1, c.length)).operation);
		// An Action other than the listed ones is refused with actionNotSupported.
		assertEquals(MailErrorMessages.actionNotSupported, assertThrows(RowException.class, () -> table("Action", "Copy")).getMessage());
		// Over POP, UPDATE is refused with a message that lists the statements POP allows.
		assertTrue(refused(pop(), "UPDATE INBOX SET Flags = 'x' WHERE Id = '1'").endsWith("SELECT, INSERT, or DELETE."));
		// the attachment columns split into one value for each file
		MailMessagesTable t = table("Action", "Post", "To", MailServers.USER, "Subject", "s", "MessageBody", "b", "Attachments", "a.txt; b.txt",
				"AttachmentData", "YQ==;Yg==");
		assertEquals("smtpSendMessage", t.operation);
		// "a.txt; b.txt" splits with the space trimmed, so index 1 is b.txt, paired with the
		// second data value.
		assertEquals("b.txt|Yg==", t.context.getParams().getAt("attachment", 1) + "|" + t.context.getParams().getAt("AttachmentData", 1));
		// Gmail's columns: on for EmailService=Gmail or a gmail.com user, off for another EmailService
		mail.setUser("me@gmail.com", "me@gmail.com", MailServers.PASSWORD);
		mail.getUserManager().getUser("me@gmail.com").deliver(ImapOperationsTest.message("G", false));
		try (GmailImapStandIn gmail = new GmailImapStandIn(mail.getImap().getPort())) {
			for (String more : new String[] {"EmailService=Gmail", "User=me@gmail.com;EmailService=", "EmailService=Other"})
				assertEquals(!more.endsWith("Other"), !sql("Port=" + gmail.getPort() + ";" + more, "SELECT ThreadId FROM INBOX", "ThreadId").contains("null"), more);
		}
	}
}
