/*
 * Runs the IMAP operation descriptors through OperationRequest against a GreenMail server that is
 * started fresh for each test, so every test begins with the same four messages. run builds the
 * inputs from MailServers.inputs, the IMAP port and alternating name/value pairs, then runs the
 * operation and returns its rows. ids and column join one column of those rows with commas, which
 * lets a single assertion check both order and content. The tests cover attachments returned
 * inline or saved to a folder, setting and adding flags, a missing mailbox, and addressing by
 * message number or UID with paging.
 */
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

	/**
	 * Replaced in start and stopped in stop, so no test sees another's messages or flags, and the
	 * ports differ from run to run.
	 */
	GreenMail mail;
	@TempDir
	File tmp;

	@BeforeEach
	void start() throws Exception {
		mail = MailServers.start();
		GreenMailUser user = mail.getUserManager().getUser(MailServers.USER);
		// Delivery order fixes the message numbers Hello 1, Report 2, Zebra 3; the tests below
		// name messages by these numbers.
		user.deliver(message("Hello", false));
		user.deliver(message("Report", true));
		user.deliver(message("Zebra", false));
		// Archive is created and filled through the host manager rather than over SMTP, giving a
		// second mailbox that INBOX listings never include.
		mail.getManagers().getImapHostManager().createMailbox(user, "Archive").store(message("Old", false));
	}

	@AfterEach
	void stop() {
		mail.stop();
	}

	/**
	 * With files set, setContent replaces the earlier text body with three parts: the body text, a
	 * text attachment a.txt and a three-byte binary b.bin.
	 */
	static MimeMessage message(String subject, boolean files) throws Exception {
		// A null Session is enough because the message is only built and delivered in-process,
		// never sent.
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
		// saveChanges updates the MIME headers so the delivered message matches the content set
		// above.
		m.saveChanges();
		return m;
	}

	/**
	 * names holds alternating input names and values; an odd count fails on names[i + 1].
	 */
	List<RequestParams> run(OperationDescriptor op, String... names) throws RowException {
		RequestParams in = MailServers.inputs(mail);
		// MailServers.inputs carries only the SMTP port, so the IMAP port is added for each run.
		in.set("port", "" + mail.getImap().getPort());
		for (int i = 0; i < names.length; i += 2)
			in.set(names[i], names[i + 1]);
		// Each run gets a new ServiceRegistry, so no session or state carries over between calls.
		OperationRequest r = new OperationRequest(new ServiceRegistry(), in);
		r.run(op);
		return r.getRows();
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
	void downloadAttachments() throws Exception {
		// Message 2 is Report; without a folder, AttachmentData at index 0 holds the base64 of the
		// first attachment, a.txt.
		RequestParams row = run(new ImapSearchOperation(), "messagestolist", "2", "includemessage", "TRUE", "downloadattachments", "TRUE").get(0);
		assertEquals("alpha", new String(Base64.getDecoder().decode(row.getAt("AttachmentData", 0))));
		// With attachmentfolder set, AttachmentData reports the folder instead, and each file is
		// written under its own name.
		row = run(new ImapSearchOperation(), "messagestolist", "2", "includemessage", "TRUE", "downloadattachments", "TRUE", "attachmentfolder", tmp.getPath()).get(0);
		assertEquals("Saved to: " + tmp.getPath(), row.get("AttachmentData"));
		assertEquals("alpha", Files.readString(new File(tmp, "a.txt").toPath()));
	}

	@Test
	void setAndAddFlags() throws Exception {
		run(new ImapSetFlagsOperation(), "id", "1", "flags", "\\Flagged");
		// AddFlags on the range 1:2 yields one row whose success is "true"; the search that
		// follows reads \Seen on both messages and keeps \Flagged on message 1.
		assertEquals("true", run(new AddFlagsOperation(), "id", "1:2").get(0).get("success"));
		assertEquals("\\Flagged \\Seen,\\Seen", column(new ImapSearchOperation(), "Flags", "messagestolist", "1,2"));
		// Setting a comma-separated list replaces the flags, so the earlier \Flagged and \Seen no
		// longer appear.
		run(new ImapSetFlagsOperation(), "id", "1", "flags", "\\Answered, \\Draft");
		assertEquals("\\Answered \\Draft", column(new ImapSearchOperation(), "Flags", "messagestolist", "1"));
	}

	@Test
	void errors() {
		RowException e = assertThrows(RowException.class, () -> run(new ImapListOperation(), "mailbox", "Nope"));
		assertEquals("The mailbox Nope does not exist.", e.getMessage());
	}

	@Test
	void messageSetsUidModeAndPaging() throws Exception {
		// Deleting message 1 leaves Report and Zebra, now numbered 1 and 2 and still holding UIDs
		// 2 and 3.
		run(new ImapDeleteOperation(), "id", "1");
		// numbers move up after the delete; UIDs stay, and a UID no message has is left out
		assertEquals("2,1", ids(new ImapSearchOperation()));
		assertEquals("3,2", ids(new ImapSearchOperation(), "uidmode", "TRUE"));
		// In UID mode the range 1:* skips UID 1, which no message has, and lists the rest in
		// ascending order.
		assertEquals("2,3", ids(new ImapSearchOperation(), "uidmode", "TRUE", "messagestolist", "1:*"));
		assertEquals("1,2", ids(new ImapSearchOperation(), "messagestolist", "1:*"));
		List<RequestParams> rows = run(new ImapSearchOperation(), "itemsperpage", "1");
		// With one item per page, the first row's messagestolist holds the full set "2,1".
		assertEquals("2,1", rows.get(0).get("messagestolist"));
		// Page index 1 with one item per page picks the second entry of the set "2,1", which is
		// message 1.
		assertEquals("1", ids(new ImapSearchOperation(), "itemsperpage", "1", "startpageindex", "1", "messagestolist", "2,1"));
		// maxitems caps the listing at one row, and that row is the highest-numbered message.
		assertEquals("2", ids(new ImapListOperation(), "maxitems", "1"));
	}
}
