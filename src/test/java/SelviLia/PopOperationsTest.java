/*
 * Exercises the POP operations end to end against a GreenMail server that holds three freshly
 * delivered messages. Covered are listing and paging, fetching a whole message with its parts and
 * saved attachments, getting one part, deleting, keeping a connection, and the JDBC driver. Every
 * operation goes through run, which takes the inputs from MailServers, points them at the POP3
 * port, lays name/value pairs over them and returns the request's rows. values and all flatten
 * those rows into comma-joined strings that the assertions compare.
 */
package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PopOperationsTest {

	GreenMail mail;
	@TempDir
	Path dir;

	/**
	 * Three messages: two single-part ("café 1" quoted-printable, "café 2" base64); the newest is mixed:
	 * alternative (text, html), a.txt and a name leading outside.
	 */
	@BeforeEach
	void deliver() throws Exception {
		// A new server and a fresh delivery for each test, so deletions in one test never reach
		// another.
		mail = MailServers.start();
		for (int i = 1; i <= 3; i++) {
			MimeMessage m = new MimeMessage(Session.getInstance(new java.util.Properties()));
			m.setFrom("a@example.com");
			m.setRecipients(MimeMessage.RecipientType.TO, MailServers.USER);
			m.setSubject("m" + i);
			// Messages 1 and 2 are single-part text. Message 3 nests the alternative body in a
			// mixed multipart next to two attachments, which yields the part ids 1.1, 1.2, 2 and 3
			// checked later.
			if (i < 3)
				m.setText("café " + i, "UTF-8");
			else {
				MimeMultipart alt = new MimeMultipart("alternative"), mixed = new MimeMultipart();
				MimeBodyPart text = new MimeBodyPart(), html = new MimeBodyPart(), body = new MimeBodyPart();
				text.setText("Grüße", "UTF-8");
				html.setText("<b>hi</b>", "UTF-8", "html");
				alt.addBodyPart(text);
				alt.addBodyPart(html);
				body.setContent(alt);
				mixed.addBodyPart(body);
				mixed.addBodyPart(attachment("a.txt", "alpha"));
				mixed.addBodyPart(attachment("../../evil.txt", "beta"));
				m.setContent(mixed);
			}
			m.saveChanges();
			// Set after saveChanges, which fills in the transfer encoding, so this value is the
			// one written for message 2.
			if (i == 2)
				m.setHeader("Content-Transfer-Encoding", "base64");
			mail.getUserManager().getUser(MailServers.USER).deliver(m);
		}
	}

	/**
	 * A text part with a file name set, which makes it an attachment carrying the given text.
	 */
	static MimeBodyPart attachment(String name, String content) throws Exception {
		MimeBodyPart p = new MimeBodyPart();
		p.setText(content);
		p.setFileName(name);
		return p;
	}

	@AfterEach
	void stop() {
		mail.stop();
	}

	/**
	 * nameValues holds name, value pairs in turn. Each call builds its own OperationRequest and
	 * ServiceRegistry.
	 */
	List<RequestParams> run(OperationDescriptor op, String... nameValues) throws RowException {
		RequestParams in = MailServers.inputs(mail);
		in.set("port", "" + mail.getPop3().getPort());
		for (int i = 0; i < nameValues.length; i += 2)
			in.set(nameValues[i], nameValues[i + 1]);
		OperationRequest r = new OperationRequest(new ServiceRegistry(), in);
		r.run(op);
		return r.getRows();
	}

	/**
	 * A field missing from a row becomes the string "null" through String.join, which is what the
	 * nextpageindex check compares against.
	 */
	static String values(List<RequestParams> rows, String name) {
		List<String> l = new ArrayList<String>();
		for (RequestParams r : rows)
			l.add(r.get(name));
		return String.join(",", l);
	}

	/**
	 * Joins every value of a repeated field in one row, in order. Empty values keep their slot, as
	 * in ",,a.txt,...".
	 */
	static String all(RequestParams row, String name) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < row.count(name); i++)
			l.add(row.getAt(name, i));
		return String.join(",", l);
	}

	@Test
	void listsNewestFirstAndPages() throws Exception {
		List<RequestParams> rows = run(new PopListOperation());
		// Listing runs newest first, so the last delivered message, with the highest id, comes
		// first.
		assertEquals("3,2,1", values(rows, "Id"));
		assertEquals("m3,m2,m1", values(rows, "Subject"));
		assertEquals("null,null,null", values(rows, "nextpageindex"));
		// a middle page (pages of two run through MailboxTablesTest.j16); startid and maxitems; maxitems capped at the count
		rows = run(new PopListOperation(), "itemsperpage", "1", "startpageindex", "1");
		// With one item per page, page index 1 holds the second newest message, id 2, and reports
		// 2 as the next page index.
		assertEquals("2/2", values(rows, "Id") + "/" + values(rows, "nextpageindex"));
		assertEquals("2", values(run(new PopListOperation(), "startid", "2", "maxitems", "1"), "Id"));
		assertEquals("3,2,1", values(run(new PopListOperation(), "maxitems", "10", "timeout", ""), "Id")); // no timeout: the default
	}

	@Test
	void oneMessageWithItsPartsAndAttachments() throws Exception {
		File files = dir.resolve("files").toFile(), eml = dir.resolve("eml").toFile();
		// Overwrite is set and both folders are given, so the message is saved as eml/3/3.eml and
		// its attachments go under files/3/.
		RequestParams row = run(new PopListOperation(), "startid", "3", "maxitems", "1", "IncludeMessage", "TRUE",
				"DownloadAttachments", "TRUE", "AttachmentFolder", files.getPath(), "EMLFolder", eml.getPath(), "Overwrite", "TRUE").get(0);
		assertEquals("Grüße", row.get("body"));
		assertTrue(row.get("Headers").contains("Subject: m3"));
		// Part ids are positions joined with dots: the alternative's text and html parts are 1.1
		// and 1.2, and the attachments are 2 and 3.
		assertEquals("1.1,1.2,2,3", all(row, "part:id"));
		assertEquals("text/plain,text/html,text/plain,text/plain", all(row, "part:contenttype"));
		assertEquals(",,a.txt,../../evil.txt", all(row, "part:filename"));
		// Part 2's size is the five bytes of "alpha".
		assertEquals("5", row.getAt("part:size", 2));
		assertEquals("Saved to: " + files.getPath() + "/", row.get("AttachmentData"));
		assertEquals("alpha", Files.readString(new File(files, "3/a.txt").toPath()));
		// Resolved against files/3, the name "../../evil.txt" would land in the temp folder's
		// root, and the test asserts nothing is there.
		assertFalse(new File(dir.toFile(), "evil.txt").exists());
		assertTrue(Files.readString(new File(eml, "3/3.eml").toPath()).contains("Subject: m3"));
	}

	@Test
	void getsOnePart() throws Exception {
		// Part 2 is the a.txt attachment. With no local file given, its text comes back as
		// content.
		assertEquals("alpha", run(new PopGetPartOperation(), "id", "3", "partid", "2").get(0).get("content"));
		String local = dir.resolve("out.txt").toString();
		// When localfile is given, the part found by file name is written there, and content holds
		// that path instead of the text.
		assertEquals(local, run(new PopGetPartOperation(), "id", "3", "partfilename", "a.txt", "localfile", local).get(0).get("content"));
		assertEquals("alpha", Files.readString(Path.of(local)));
		// a nested part id; partid wins over partfilename
		assertEquals("<b>hi</b>", run(new PopGetPartOperation(), "id", "3", "partid", "1.2").get(0).get("content"));
		assertEquals("alpha", run(new PopGetPartOperation(), "id", "3", "partid", "2", "partfilename", "x").get(0).get("content"));
		// A part id with no match and a missing message id both throw ProviderException.
		assertTrue(assertThrows(ProviderException.class, () -> run(new PopGetPartOperation(), "id", "3", "partid", "9"))
				.getMessage().contains("could not be found"));
		assertEquals("Id must be specified.",
				assertThrows(ProviderException.class, () -> run(new PopGetPartOperation(), "partid", "2")).getMessage());
	}

	@Test
	void deletesById() throws Exception {
		// Deleting id 1, the oldest message, leaves m3 and m2. Their plain ids become 2 and 1,
		// while uidmode still shows 3 and 2.
		assertEquals("true", run(new PopDeleteOperation(), "Id", "1").get(0).get("success"));
		assertEquals("m3,m2", values(run(new PopListOperation()), "Subject"));
		assertEquals("2,1", values(run(new PopListOperation()), "Id"));
		assertEquals("3,2", values(run(new PopListOperation(), "uidmode", "TRUE"), "Id"));
	}

	@Test
	void keptConnectionIsReusedAndClosed() throws Exception {
		// The first disconnect reports the server and user it closed. The second one finds nothing
		// open and returns an empty result.
		run(new PopConnectOperation());
		run(new PopListOperation(), "keepalive", "TRUE");
		assertEquals("3,2,1", values(run(new PopListOperation(), "keepalive", "TRUE"), "Id"));
		assertEquals("Disconnected: 127.0.0.1 for user: " + MailServers.USER + " ",
				run(new PopDisconnectOperation()).get(0).get("result"));
		assertEquals("", run(new PopDisconnectOperation()).get(0).get("result"));
	}

	/** A single-part message is its one part, decoded; one without MIME headers is not MIME (282). */
	@Test
	void decodesSinglePartMessages() throws Exception {
		for (String id : new String[] {"1", "2"}) {
			RequestParams row = run(new PopListOperation(), "startid", id, "maxitems", "1", "IncludeMessage", "TRUE").get(0);
			// Each single-part message gives one part with id 1 and its decoded text, whichever
			// transfer encoding it was sent with.
			assertEquals("café " + id + "/1/text/plain", row.get("body").trim() + "/" + all(row, "part:id") + "/" + all(row, "part:contenttype"));
		}
		MimeDecoder d = new MimeDecoder();
		d.setHeaders("Subject: x\r\n");
		assertEquals(282, assertThrows(MimeException.class, d::decode).getCode());
	}

	/** Through the driver with its defaults (KeepAlive): LIMIT, DELETE, and a later connection see the newest. */
	@Test
	void driverWithItsDefaults() throws Exception {
		String url = "jdbc:email:Protocol=POP;Server=127.0.0.1;User=" + MailServers.USER + ";Password=" + MailServers.PASSWORD
				+ ";Port=" + mail.getPop3().getPort();
		try (Connection c = DriverManager.getConnection(url)) {
			assertEquals("m3,m2", query(c, "SELECT Subject FROM INBOX LIMIT ?", 2));
			// The DELETE reports an update count of 1, and the server's store is already down to
			// two messages when checked.
			assertEquals("1", query(c, "DELETE FROM INBOX WHERE Id = ?", "1"));
			assertEquals(2, mail.getReceivedMessages().length);
			assertEquals("m3,m2", query(c, "SELECT Subject FROM INBOX"));
		}
		// A fourth message is sent over SMTP after the first connection has closed. A new
		// connection paging one item at a time still lists it first.
		GreenMailUtil.sendTextEmail(MailServers.USER, "a@example.com", "m4", "x", mail.getSmtp().getServerSetup());
		try (Connection c = DriverManager.getConnection(url + ";ItemsPerPage=1")) {
			assertEquals("m4,m3", query(c, "SELECT Subject FROM INBOX LIMIT ?", 2));
		}
	}

	/** The first column of the rows, or the update count. */
	static String query(Connection c, String sql, Object... params) throws Exception {
		PreparedStatement st = c.prepareStatement(sql);
		// Parameters are bound 1-based, in the order given.
		for (int i = 0; i < params.length; i++)
			st.setObject(i + 1, params[i]);
		if (!st.execute())
			return "" + st.getUpdateCount();
		List<String> l = new ArrayList<String>();
		for (ResultSet rs = st.getResultSet(); rs.next();)
			l.add(rs.getString(1));
		return String.join(",", l);
	}

	@Test
	void decodesMimeWords() throws Exception {
		// Encoded words are decoded by their charset and by B (base64) or Q encoding, where an
		// underscore stands for a space. Text that is not an encoded word comes back unchanged.
		assertEquals("Hello", ConnectionSchema.decodeMimeWord("=?UTF-8?B?SGVsbG8=?=", new MimeDecoder()));
		assertEquals("Hello World", ConnectionSchema.decodeMimeWord("=?iso-8859-1?Q?Hello_W=6Frld?=", new MimeDecoder()));
		assertEquals("plain text", ConnectionSchema.decodeMimeWord("plain text", new MimeDecoder()));
		assertEquals("Caf\u00e9|Caf\u00e9", ConnectionSchema.decodeMimeWord("=?ISO-8859-1?Q?Caf=E9?=", new MimeDecoder()) + "|"
				+ ConnectionSchema.decodeMimeWord("=?ISO-8859-1?B?Q2Fm6Q==?=", new MimeDecoder()));
	}
}
