package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

/** Sending mail with SendEmailOperation through an OperationRequest, against GreenMail's SMTP. */
class SendEmailOperationTest {

	GreenMail mail;
	RequestParams in;

	@BeforeEach
	void start() {
		mail = MailServers.start();
		in = MailServers.inputs(mail);
		in.set("subject", "Hello");
	}

	@AfterEach
	void stop() {
		mail.stop();
	}

	OperationRequest send() throws RowException {
		OperationRequest r = new OperationRequest(new ServiceRegistry(), in);
		r.run(new SendEmailOperation());
		return r;
	}

	@Test
	void textToTwoRecipientsGivesMessageIdAndDeclaredDefaults() throws Exception {
		in.set("to", "a@example.com, b@example.com");
		in.set("text", "Plain body");
		OperationRequest r = send();
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(2, got.length);
		assertEquals("Plain body", GreenMailUtil.getBody(got[0]));
		assertEquals(got[0].getMessageID(), r.getRows().get(0).get("messageid"));
		// declared defaults reached the request: no importance header, UTF-8 text
		assertEquals("UNSPECIFIED", r.get("importance"));
		assertEquals("UTF-8", r.get("charset"));
		assertNull(got[0].getHeader("Importance"));
		assertTrue(got[0].getContentType().contains("UTF-8"));
	}

	@Test
	void htmlWithCcBccAndHighImportance() throws Exception {
		in.set("to", "a@example.com");
		in.set("cc", "c@example.com");
		in.set("bcc", "d@example.com");
		in.set("importance", "HIGH");
		in.set("html", "<b>Bold</b>");
		send();
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(3, got.length);
		assertEquals("High", got[0].getHeader("Importance", null));
		assertEquals("c@example.com", got[0].getHeader("Cc", null));
		assertNull(got[0].getHeader("Bcc"));
		Multipart alt = (Multipart) got[0].getContent();
		assertEquals("Bold", alt.getBodyPart(0).getContent());
		assertEquals("<b>Bold</b>", alt.getBodyPart(1).getContent());
	}

	@Test
	void attachmentsFromFileAndFromData() throws Exception {
		File file = File.createTempFile("att", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "from file");
		in.set("to", "a@example.com");
		in.set("text", "See attached");
		in.set("attachment#", file.getPath());
		in.set("attachment#", "data.txt");
		in.setAt("attachmentdata", Base64.getEncoder().encodeToString("from data".getBytes()), 1);
		send();
		Multipart mixed = (Multipart) mail.getReceivedMessages()[0].getContent();
		assertEquals(3, mixed.getCount());
		Part a = mixed.getBodyPart(1), b = mixed.getBodyPart(2);
		assertEquals(file.getName(), a.getFileName());
		assertEquals("from file", new String(a.getInputStream().readAllBytes()));
		assertEquals("data.txt", b.getFileName());
		assertEquals("from data", new String(b.getInputStream().readAllBytes()));
	}

	@Test
	void neitherTextNorHtmlIsRefused() {
		in.set("to", "a@example.com");
		RowException e = assertThrows(RowException.class, this::send);
		assertEquals("either html or text must be specified.", e.getMessage());
		assertEquals(0, mail.getReceivedMessages().length);
	}
}
