import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Sends a message with INSERT (over SMTP) and reads the mailbox back with SELECT (over IMAP) through
 * the email JDBC driver. Run: java -cp target/email-jdbc.jar examples/SendAndRead.java [URL]
 * The default URL is that of a GreenMail standalone server with the user "user@localhost", password "pass".
 */
public class SendAndRead {

	public static void main(String[] args) throws Exception {
		// With no argument the example uses the local GreenMail ports; an argument replaces the
		// whole connection string, not single settings.
		String url = args.length > 0 ? args[0]
				: "jdbc:email:Protocol=IMAP;Server=127.0.0.1;Port=3143;SMTPServer=127.0.0.1;SMTPPort=3025;User=user@localhost;Password=pass";
		try (Connection c = DriverManager.getConnection(url)) {
			// IsHTML is a literal while the other three values are bound; the mail goes to the
			// same user the SELECT reads back.
			PreparedStatement insert = c.prepareStatement("INSERT INTO INBOX (To, Subject, MessageBody, IsHTML) VALUES (?, ?, ?, 'false')");
			insert.setString(1, "user@localhost");
			insert.setString(2, "Hello from JDBC");
			insert.setString(3, "Sent with INSERT, read back with SELECT.");
			System.out.println("Sent: " + insert.executeUpdate() + " message");

			Statement select = c.createStatement();
			// From is bracketed because it is also the SQL keyword FROM.
			ResultSet rs = select.executeQuery("SELECT Id, [From], Subject, Date FROM INBOX LIMIT 10");
			while (rs.next())
				System.out.println(rs.getString("Id") + " | " + rs.getString("From") + " | " + rs.getString("Subject") + " | " + rs.getString("Date"));
		}
	}
}
