package SelviLia;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The mail servers of the tests: SMTP, POP3 and IMAP on loopback, on free ports.
 */
public class MailServers {

	public static final String USER = "user@example.com";
	public static final String PASSWORD = "secret";

	/** Starts the servers with one user. */
	public static GreenMail start() {
		ServerSetup[] setups = ServerSetup.dynamicPort(new ServerSetup[] {
				new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3),
				new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
		GreenMail mail = new GreenMail(setups);
		mail.start();
		mail.setUser(USER, USER, PASSWORD);
		return mail;
	}

	/** The inputs that connect an operation to the servers as the user. */
	public static RequestParams inputs(GreenMail mail) {
		RequestParams p = new RequestParams();
		p.set("server", "127.0.0.1");
		p.set("user", USER);
		p.set("email", USER);
		p.set("password", PASSWORD);
		p.set("smtpserver", "127.0.0.1");
		p.set("smtpport", "" + mail.getSmtp().getPort());
		return p;
	}
}
