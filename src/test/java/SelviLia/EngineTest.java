package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/** MailErrorMessages (J23) and the rules of the request engine the operations rest on. */
class EngineTest {

	@Test
	void mailErrorMessages() {
		// a mapped message with its inserts
		assertEquals("You can not ORDER BY the Body column with IMAP. Only Date, To, From, CC, Subject, and Size are available for ORDER BY.",
				MailErrorMessages.format(MailErrorMessages.imapOrderByInvalid, "Body"));
		RowException e = MailErrorMessages.newException("MailMessages", MailErrorMessages.invalidFlag, "\\Foo");
		assertEquals("MailMessages", e.getSource());
		assertEquals("Invalid flag \\Foo included in the search criteria.", e.getMessage());
		// an unknown key is its own text; another scope is not translated
		assertEquals("No mailbox x", MailErrorMessages.format("No mailbox {0}", "x"));
		assertEquals(MailErrorMessages.imapOrderByInvalid,
				MailErrorMessages.instance.localize("Other", MailErrorMessages.imapOrderByInvalid));
	}

	@Test
	void declaredDefaultsReachTheInputs() throws RowException {
		RequestParams in = new RequestParams();
		in.set("given", "mine");
		OperationRequest r = new OperationRequest(new ServiceRegistry(), in);
		r.run(new Operation() {
			public String getInfo() {
				return "<input name=a default='x'/><input name='b' desc='B' def='y' /><input name=given default='z'/>"
						+ "<input name=list# default='w'/><input name=none desc='no default'/>";
			}
			public void execute(OperationRequest q) {
				q.setOutput("seen", q.get("a") + q.get("b") + q.get("given") + q.count("list") + q.get("none"));
			}
		});
		assertEquals("xymine0null", r.getRows().get(0).get("seen"));
	}

	@Test
	void manyValuedNames() {
		RequestParams p = new RequestParams();
		p.set("Part:Id#", "1");
		p.set("part:id#", "2");
		assertEquals(2, p.count("PART:ID"));
		assertEquals("2", p.getAt("part:id", 1));
		assertEquals("1", p.get("part:id"));
		p.setAt("data", "z", 2);
		assertEquals(3, p.count("data"));
		assertEquals("", p.getAt("data", 0));
		assertNull(p.getAt("data", 3));
		p.set("part:id", "only");
		assertEquals(1, p.count("part:id"));
	}

	@Test
	void connectionSettingsAndStatementValuesReachTheOperation() throws RowException {
		ServiceRegistry services = new ServiceRegistry();
		services.getSettings().set("SMTPPort", "25");
		services.getSettings().set("user", "u@example.com");
		RequestParams query = new RequestParams();
		query.set("maxitems", "5");
		query.set("orderby", "Date");
		services.registerService("language.service", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {AdoService.class}, (o, m, a) -> m.getName().equals("getResult") && "_query".equals(a[0]) ? query : null));
		OperationRequest r = new OperationRequest(services, new RequestParams());
		RequestParams rs = new RequestParams();
		rs.set("user", "given@example.com");
		rs.set("orderby", "Subject");
		RequestDefaults.apply(r, rs);
		ConfigDefaults.apply(r, rs, "MailMessages", new String[] {"count", "maxitems", "orderby"});
		assertEquals("25", rs.get("smtpport"));
		assertEquals("given@example.com", rs.get("user"));
		assertEquals("5", rs.get("maxitems"));
		assertEquals("Subject", rs.get("orderby"));
		assertNull(rs.get("count"));
	}
}
