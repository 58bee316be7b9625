/*
 * Checks that the daemon serves updatable server cursors over a JDBC connection, with a GreenMail
 * server as its mail backend. A cursor on INBOX must expose the same columns, in the same order,
 * as the table's own column list. Inserting a row into it sends mail over SMTP, while inserting
 * into another mailbox appends the message to that mailbox.
 */
package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;

public class RemotingDaemonTest {

	@Test
	void cursorOpenedInsertedIntoAndClosed() throws Exception {
		GreenMail mail = MailServers.start();
		// The "Sent Items" mailbox is created up front so the second cursor has a target, and its
		// handle is kept to read back what was appended.
		var sent = mail.getManagers().getImapHostManager().createMailbox(mail.getUserManager().getUser(MailServers.USER), "Sent Items");
		try {
			// Behind the licence gate: the test starts the daemon's server itself.
			DaemonBase daemon = new DaemonBase();
			// Port 0 asks for any free port. The wait loop below runs until this field no longer
			// holds zero.
			daemon.port = 0;
			daemon.connection = "Server=127.0.0.1;Port=" + mail.getImap().getPort() + ";SMTPServer=127.0.0.1;SMTPPort="
					+ mail.getSmtp().getPort() + ";User=" + MailServers.USER + ";Password=" + MailServers.PASSWORD;
			Thread server = new Thread(() -> {
				try {
					daemon.start("Email daemon");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// A daemon thread, so a server that never returns does not keep the JVM running after
			// the test.
			server.setDaemon(true);
			server.start();
			while (daemon.port == 0)
				Thread.sleep(10);

			// Packets of 512 bytes: the cursor's column metadata spans several of them.
			String url = "jdbc:sqlserver://127.0.0.1:" + daemon.port + ";encrypt=false;user=u;password=p;packetSize=512";
			try (Connection c = DriverManager.getConnection(url)) {
				ResultSet rs = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE).executeQuery("SELECT * FROM INBOX");
				ResultSetMetaData md = rs.getMetaData();
				StringBuilder names = new StringBuilder(), expected = new StringBuilder();
				for (int i = 1; i <= md.getColumnCount(); i++)
					names.append(md.getColumnName(i)).append(',');
				// The expected names come from the table's column list and are compared in order
				// as one comma-joined string.
				for (RequestParams column : new TableHandle("test").getColumns("INBOX"))
					expected.append(column.get("COLUMN_NAME")).append(',');
				assertEquals(expected.toString(), names.toString());

				rs.moveToInsertRow();
				rs.updateString("To", MailServers.USER);
				rs.updateString("Subject", "Over TDS");
				rs.updateString("MessageBody", "Sent through a server cursor.");
				rs.insertRow();
				rs.close();
				// Inserting into INBOX sends the row as mail to the user. waitForIncomingEmail
				// allows up to five seconds for it to arrive.
				assertTrue(mail.waitForIncomingEmail(5000, 1));
				assertEquals("Over TDS", mail.getReceivedMessages()[0].getSubject());

				// a mailbox whose name has a space: the row is appended to it
				rs = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE).executeQuery("SELECT * FROM [Sent Items]");
				rs.moveToInsertRow();
				rs.updateString("Subject", "Kept");
				rs.updateString("MessageBody", "Appended through a server cursor.");
				rs.insertRow();
				// Checked straight after insertRow with no wait: the appended message must already
				// be in the mailbox.
				assertEquals("Kept", sent.getMessages().get(0).getMimeMessage().getSubject());
			}
		} finally {
			mail.stop();
		}
	}
}
