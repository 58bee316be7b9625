package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** MailErrorMessages. */
class EngineTest {

	@Test
	void mailErrorMessages() {
		// a mapped message with its inserts
		assertEquals("You can not ORDER BY the Body column with IMAP. Only Date, To, From, CC, Subject, and Size are available for ORDER BY.",
				MailErrorMessages.format(MailErrorMessages.imapOrderByInvalid, "Body"));
		// Under the MailMessages scope the key maps to its text with the insert placed; the
		// literal "\\Foo" is the flag \Foo with one backslash.
		RowException e = MailErrorMessages.newException("MailMessages", MailErrorMessages.invalidFlag, "\\Foo");
		assertEquals("Invalid flag \\Foo included in the search criteria.", e.getMessage());
		// an unknown key is its own text; another scope is not translated
		assertEquals("No mailbox x", MailErrorMessages.format("No mailbox {0}", "x"));
		assertEquals(MailErrorMessages.imapOrderByInvalid,
				MailErrorMessages.instance.localize("Other", MailErrorMessages.imapOrderByInvalid));
	}
}
