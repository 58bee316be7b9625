/*
 * Each test starts a GreenMail server, takes the connection inputs from MailServers with a fixed
 * subject, and adds recipients and a body. It then runs SendEmailOperation through a fresh
 * OperationRequest. Results are read back from the server's received messages and from the
 * request's own values, where declared defaults appear after the run.
 */
package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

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

	/**
	 * Returns the request so tests can read both its rows and the values it filled in.
	 */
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
		// Two addresses in one comma-separated to field give two received copies.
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
	void highImportanceWithoutBccHeader() throws Exception {
		in.set("to", "a@example.com");
		in.set("bcc", "d@example.com");
		in.set("importance", "HIGH");
		in.set("text", "x");
		send();
		MimeMessage got = mail.getReceivedMessages()[0];
		// HIGH in the input is written out as the header value "High".
		assertEquals("High", got.getHeader("Importance", null));
		// The bcc address leaves no Bcc header on the delivered message.
		assertNull(got.getHeader("Bcc"));
	}

	@Test
	void neitherTextNorHtmlIsRefused() {
		in.set("to", "a@example.com");
		// smtpport is removed so the last check can see the declared default filled in, even
		// though the run is refused before anything is sent.
		in.remove("smtpport");
		OperationRequest r = new OperationRequest(new ServiceRegistry(), in);
		RowException e = assertThrows(RowException.class, () -> r.run(new SendEmailOperation()));
		assertEquals("either html or text must be specified.", e.getMessage());
		assertEquals(0, mail.getReceivedMessages().length);
		assertEquals("25", r.get("smtpport")); // the declared default port is SMTP's
	}
}
