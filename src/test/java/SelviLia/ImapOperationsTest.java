package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.StringJoiner;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The IMAP operations against GreenMail: INBOX holds Hello, Report (two attachments), Zebra; Archive holds Old. */
class ImapOperationsTest {

	GreenMail mail;
	@TempDir
	File tmp;

	@BeforeEach
	void start() throws Exception {
		mail = MailServers.start();
		GreenMailUser user = mail.getUserManager().getUser(MailServers.USER);
		user.deliver(message("Hello", false));
		user.deliver(message("Report", true));
		user.deliver(message("Zebra", false));
		mail.getManagers().getImapHostManager().createMailbox(user, "Archive").store(message("Old", false));
	}

	@AfterEach
	void stop() {
		mail.stop();
	}

	static MimeMessage message(String subject, boolean files) throws Exception {
		MimeMessage m = new MimeMessage((Session) null);
		m.setFrom("a@example.com");
		m.setRecipients(Message.RecipientType.TO, MailServers.USER);
		m.setSubject(subject);
		m.setText("text of " + subject);
		if (files) {
			MimeMultipart mp = new MimeMultipart();
			mp.addBodyPart(new MimeBodyPart());
			mp.getBodyPart(0).setText("see files");
			mp.addBodyPart(new MimeBodyPart());
			mp.getBodyPart(1).setText("alpha");
			mp.getBodyPart(1).setFileName("a.txt");
			mp.addBodyPart(new MimeBodyPart());
			mp.getBodyPart(2).setDataHandler(new jakarta.activation.DataHandler(new ByteArrayDataSource(new byte[] {1, 2, 3}, "application/octet-stream")));
			mp.getBodyPart(2).setFileName("b.bin");
			m.setContent(mp);
		}
		m.saveChanges();
		return m;
	}

	List<RequestParams> run(OperationDescriptor op, int port, String... names) throws RowException {
		RequestParams in = MailServers.inputs(mail);
		in.set("port", "" + port);
		for (int i = 0; i < names.length; i += 2)
			in.set(names[i], names[i + 1]);
		OperationRequest r = new OperationRequest(new ServiceRegistry(), in);
		r.run(op);
		return r.getRows();
	}

	List<RequestParams> run(OperationDescriptor op, String... names) throws RowException {
		return run(op, mail.getImap().getPort(), names);
	}

	String ids(OperationDescriptor op, String... names) throws RowException {
		StringJoiner j = new StringJoiner(",");
		for (RequestParams row : run(op, names))
			j.add(row.get("Id"));
		return j.toString();
	}

	String column(OperationDescriptor op, String name, String... names) throws RowException {
		StringJoiner j = new StringJoiner(",");
		for (RequestParams row : run(op, names))
			j.add(row.get(name));
		return j.toString();
	}

	@Test
	void listAndPage() throws Exception {
		List<RequestParams> rows = run(new ImapListOperation(), "itemsperpage", "2");
		assertEquals("3", rows.get(0).get("Id"));
		assertEquals("Zebra", rows.get(0).get("Subject"));
		assertEquals("a@example.com", rows.get(0).get("From"));
		assertEquals(MailServers.USER, rows.get(0).get("To"));
		assertEquals("1", rows.get(1).get("nextpageindex"));
		assertEquals("1", ids(new ImapListOperation(), "itemsperpage", "2", "startpageindex", "1"));
	}

	@Test
	void searchByCriteriaAndIds() throws Exception {
		assertEquals("2", ids(new ImapSearchOperation(), "searchcriteria", "SUBJECT Report"));
		assertEquals("3,1", ids(new ImapSearchOperation(), "messagestolist", "3,1"));
	}

	@Test
	void fetchOneIdWithBodyHeadersAndParts() throws Exception {
		RequestParams row = run(new ImapSearchOperation(), "messagestolist", "2", "includemessage", "TRUE", "downloadattachments", "TRUE").get(0);
		assertEquals("see files", row.get("body"));
		assertTrue(row.get("headers").contains("Subject: Report"));
		assertEquals("1,2,3", row.getAt("part:id", 0) + "," + row.getAt("part:id", 1) + "," + row.getAt("part:id", 2));
		assertEquals("b.bin", row.getAt("part:filename", 2));
		assertEquals("application/octet-stream", row.getAt("part:contenttype", 2));
		assertEquals("alpha", new String(Base64.getDecoder().decode(row.getAt("AttachmentData", 0))));
		row = run(new ImapSearchOperation(), "messagestolist", "2", "includemessage", "TRUE", "downloadattachments", "TRUE", "attachmentfolder", tmp.getPath()).get(0);
		assertEquals("Saved to: " + tmp.getPath(), row.get("AttachmentData"));
		assertEquals("alpha", Files.readString(new File(tmp, "a.txt").toPath()));
	}

	@Test
	void appendToMailbox() throws Exception {
		run(new ImapPutOperation(), "mailbox", "Archive", "subject", "New", "text", "new text", "attachment#", "n.txt", "attachmentdata#", "bm4=");
		RequestParams row = run(new ImapSearchOperation(), "mailbox", "Archive", "searchcriteria", "SUBJECT New", "includemessage", "TRUE").get(0);
		assertEquals("new text", row.get("body"));
		assertEquals("n.txt", row.getAt("part:filename", 1));
	}

	@Test
	void setAndAddFlags() throws Exception {
		run(new ImapSetFlagsOperation(), "id", "1", "flags", "\\Flagged");
		assertEquals("true", run(new AddFlagsOperation(), "id", "1:2").get(0).get("success"));
		assertEquals("\\Flagged \\Seen,\\Seen", column(new ImapSearchOperation(), "Flags", "messagestolist", "1,2"));
		run(new ImapSetFlagsOperation(), "id", "1", "flags", "\\Answered, \\Draft");
		assertEquals("\\Answered \\Draft", column(new ImapSearchOperation(), "Flags", "messagestolist", "1"));
	}

	@Test
	void moveToOtherMailbox() throws Exception {
		run(new ImapMoveOperation(), "id", "1", "destination", "Archive");
		assertEquals("2,1", ids(new ImapListOperation()));
		assertEquals("Hello,Old", column(new ImapListOperation(), "Subject", "mailbox", "Archive"));
	}

	@Test
	void delete() throws Exception {
		run(new ImapDeleteOperation(), "id", "1,3");
		assertEquals("Report", column(new ImapListOperation(), "Subject"));
	}

	@Test
	void getPart() throws Exception {
		assertEquals("alpha", run(new ImapGetPartOperation(), "id", "2", "partfilename", "a.txt").get(0).get("content"));
		File file = new File(tmp, "b.bin");
		assertEquals(file.getPath(), run(new ImapGetPartOperation(), "id", "2", "partid", "3", "localfile", file.getPath()).get(0).get("content"));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
	}

	@Test
	void mailboxCounts() throws Exception {
		run(new AddFlagsOperation(), "id", "1");
		RequestParams row = run(new MailboxesOperation()).get(0);
		assertEquals("3", row.get("messagecount"));
		assertEquals("2", row.get("unreadmessagecount"));
	}

	@Test
	void listMailboxes() throws Exception {
		mail.getManagers().getImapHostManager().subscribe(mail.getUserManager().getUser(MailServers.USER), "Archive");
		assertEquals("INBOX,Archive", column(new ListTablesOperation(), "TableName"));
		assertEquals("Archive", column(new ListTablesOperation(), "other:FullTableName", "listmailboxes", "Subscribed"));
	}

	@Test
	void labelsOnGmailStandIn() throws Exception {
		try (GmailImapStandIn gmail = new GmailImapStandIn(mail.getImap().getPort())) {
			run(new ImapSetLabelsOperation(), gmail.getPort(), "id", "1,3", "labels", "Work, To Do");
			List<RequestParams> rows = run(new ImapSearchOperation(), gmail.getPort(), "messagestolist", "1,2", "isgmailspecial", "TRUE", "showmsgid", "FALSE");
			assertEquals("Work, To Do", rows.get(0).get("Labels"));
			assertEquals("", rows.get(1).get("Labels"));
			assertNotEquals(rows.get(0).get("ThreadId"), rows.get(1).get("ThreadId"));
			assertNull(rows.get(0).get("MsgId"));
		}
	}

	@Test
	void errors() {
		RowException e = assertThrows(RowException.class, () -> run(new ImapSearchOperation(), "orderby", "Flags"));
		assertEquals(MailErrorMessages.format(MailErrorMessages.imapOrderByInvalid, "Flags"), e.getMessage());
		e = assertThrows(RowException.class, () -> run(new ImapListOperation(), "mailbox", "Nope"));
		assertEquals("The mailbox Nope does not exist.", e.getMessage());
	}

	@Test
	void messageSetsUidModeAndPaging() throws Exception {
		run(new ImapDeleteOperation(), "id", "1");
		// numbers move up after the delete; UIDs stay, and a UID no message has is left out
		assertEquals("2,1", ids(new ImapSearchOperation()));
		assertEquals("3,2", ids(new ImapSearchOperation(), "uidmode", "TRUE"));
		assertEquals("2,3", ids(new ImapSearchOperation(), "uidmode", "TRUE", "messagestolist", "1:*"));
		assertEquals("1,2", ids(new ImapSearchOperation(), "messagestolist", "1:*"));
		List<RequestParams> rows = run(new ImapSearchOperation(), "itemsperpage", "1");
		assertEquals("2,1", rows.get(0).get("messagestolist"));
		assertEquals("1", ids(new ImapSearchOperation(), "itemsperpage", "1", "startpageindex", "1", "messagestolist", "2,1"));
		assertEquals("2", ids(new ImapListOperation(), "maxitems", "1"));
	}

	@Test
	void orderByColumns() throws Exception {
		assertEquals("1,2,3", ids(new ImapSearchOperation(), "orderby", "Subject"));
		assertEquals("3,2,1", ids(new ImapListOperation(), "orderby", "[From], Subject DESC"));
		assertEquals("2", ids(new ImapSearchOperation(), "orderby", "Size DESC", "maxitems", "1"));
	}
}
