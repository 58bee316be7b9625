/*
 * Collects sender, recipients, headers, body and attachments through setters, then send builds a
 * MIME message and delivers it with Jakarta Mail. Security mode, timeout, local address and
 * firewall settings become session properties under a prefix chosen by protocol, smtp or smtps.
 * The message can first be written to a file through the owning operation's file service, before
 * any connection is made. The Transport stays open after send, so isConnected and disconnect act
 * on it, and getMessageId reports the id of the last message sent.
 */
package SelviLia;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

/**
 * Sends one message over SMTP for an operation; Jakarta Mail speaks the protocol.
 * Security modes: 0 auto (STARTTLS when offered), 1 implicit TLS, 2 explicit STARTTLS, 3 none.
 * Firewall types: 0 none, 1 tunnel (HTTP CONNECT), 2 SOCKS4, 3 SOCKS5.
 */
public class SmtpClient {

	/**
	 * Indexed by the setting: 0 adds no header, 1 to 3 pick the header's value.
	 */
	private static final String[] IMPORTANCE = {null, "High", "Normal", "Low"};
	private static final String[] PRIORITY = {null, "normal", "urgent", "non-urgent"};
	private static final String[] SENSITIVITY = {null, "Personal", "Private", "Company-Confidential"};

	private AbstractOperation owner;
	/**
	 * Importance, priority and sensitivity start at 0, so their headers are left out until set.
	 */
	private int securityMode = 0, port = 25, timeout = 0, importance, priority, sensitivity;
	private String server, localHost, user, password, from, sendTo, cc, bcc, subject, text, html;
	private String deliveryNotificationTo, readReceiptTo, recordToFile, charset = "UTF-8";
	private boolean useTempFile = true, useIPv6 = false;
	private FirewallSettings firewall = new FirewallSettings();
	private List<MimeBodyPart> attachments = new ArrayList<MimeBodyPart>();
	/**
	 * Set during send and kept open afterwards for isConnected and disconnect.
	 */
	private Transport transport;
	private String messageId;

	/** owner is the operation that sends: a recorded message is written through its file service. */
	public SmtpClient(AbstractOperation owner) {
		this.owner = owner;
	}

	public void setSecurityMode(int mode) { securityMode = mode; }
	public void setMailServer(String server) { this.server = server; }
	public void setMailPort(int port) { this.port = port; }
	public void setLocalHost(String localHost) { this.localHost = localHost; }
	/** In seconds; 0 waits for ever. */
	public void setTimeout(int seconds) { timeout = seconds; }
	public void setImportance(int importance) { this.importance = importance; }
	public void setPriority(int priority) { this.priority = priority; }
	public void setSensitivity(int sensitivity) { this.sensitivity = sensitivity; }
	public void setDeliveryNotificationTo(String address) { deliveryNotificationTo = address; }
	public void setReadReceiptTo(String address) { readReceiptTo = address; }
	public void setUser(String user) { this.user = user; }
	public void setPassword(String password) { this.password = password; }
	public void setFrom(String from) { this.from = from; }
	/** Comma separated addresses, as are cc and bcc. */
	public void setSendTo(String to) { sendTo = to; }
	public void setCc(String cc) { this.cc = cc; }
	public void setBcc(String bcc) { this.bcc = bcc; }
	public void setSubject(String subject) { this.subject = subject; }
	public void setMessageText(String text) { this.text = text; }
	public void setMessageHtml(String html) { this.html = html; }

	public void resetFirewall() {
		firewall = new FirewallSettings();
	}

	public void setFirewallHost(String host) { firewall.setHost(host); }
	public void setFirewallPort(int port) { firewall.setPort(port); }
	public void setFirewallUser(String user) { firewall.setUser(user); }
	public void setFirewallPassword(String password) { firewall.setPassword(password); }
	public void setFirewallType(int type) { firewall.setType(type); }

	/** Reads one "Name=value" setting: UseTempFile, RecordToFile, UseIPv6 or Charset. */
	public void config(String line) {
		// Splits at the first '=', so a value may itself contain '='.
		int eq = line.indexOf('=');
		String name = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
		// One pair of surrounding double quotes is removed: Charset="UTF-16" gives UTF-16; a lone
		// quote stays.
		if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
			value = value.substring(1, value.length() - 1);
		// Names match regardless of case; unknown names are ignored.
		if (name.equalsIgnoreCase("UseTempFile"))
			useTempFile = StringUtil.toBoolean(value, true);
		else if (name.equalsIgnoreCase("RecordToFile"))
			recordToFile = value;
		else if (name.equalsIgnoreCase("UseIPv6"))
			useIPv6 = StringUtil.toBoolean(value, false);
		else if (name.equalsIgnoreCase("Charset"))
			charset = value;
	}

	public void addAttachment(File file) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.attachFile(file);
		attachments.add(part);
	}

	/** Attaches data under name; with UseTempFile the data waits in a temporary file. */
	public void addAttachmentData(String name, InputStream data) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		if (useTempFile) {
			// The file is deleted only when the JVM exits, so it outlives the message.
			File temp = File.createTempFile("smtp", ".tmp");
			temp.deleteOnExit();
			Files.copy(data, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			part.setDataHandler(new DataHandler(new FileDataSource(temp)));
		} else {
			// Without a temporary file the whole stream is read into memory at once.
			part.setDataHandler(new DataHandler(new ByteArrayDataSource(data, "application/octet-stream")));
		}
		part.setHeader("Content-Transfer-Encoding", "base64");
		// Only the last path element is kept: dir/report.pdf becomes report.pdf.
		part.setFileName(new File(name).getName());
		part.setDisposition(MimeBodyPart.ATTACHMENT);
		attachments.add(part);
	}

	/** Connects, sends the message and keeps the connection until disconnect. */
	public void send() throws RowException {
		try {
			// Mode 1 uses smtps, so every property goes under mail.smtps. instead of mail.smtp.
			String protocol = securityMode == 1 ? "smtps" : "smtp", p = "mail." + protocol + ".";
			Properties props = new Properties();
			// Mode 0 only enables STARTTLS, so the session stays plain when the server does not
			// offer it; mode 2 also requires it, and mode 3 sets neither.
			if (securityMode == 0 || securityMode == 2)
				props.put(p + "starttls.enable", "true");
			if (securityMode == 2)
				props.put(p + "starttls.required", "true");
			// Authentication is turned on only when a user is set.
			if (user != null)
				props.put(p + "auth", "true");
			if (localHost != null)
				props.put(p + "localaddress", localHost);
			if (timeout > 0) {
				// Seconds become milliseconds for both connecting and reading: 30 gives 30000.
				props.put(p + "connectiontimeout", "" + timeout * 1000);
				props.put(p + "timeout", "" + timeout * 1000);
			}
			firewall.addTo(props, p);
			Session session = Session.getInstance(props);
			MimeMessage message = buildMessage(session);
			// Recorded before connecting, so the file is written even when delivery then fails.
			if (recordToFile != null) {
				OutputStream out = ((FileService) owner.request.getService("file.service")).openOutputStream(recordToFile, "wf", true);
				message.writeTo(out);
				out.close();
			}
			String host = server;
			// The first IPv6 address found is used; without one the name stays as given.
			if (useIPv6) {
				for (InetAddress a : InetAddress.getAllByName(server))
					if (a instanceof Inet6Address) {
						host = a.getHostAddress();
						break;
					}
			}
			transport = session.getTransport(protocol);
			transport.connect(host, port, user, password);
			transport.sendMessage(message, message.getAllRecipients());
			// saveChanges in buildMessage has already set the Message-ID header read here.
			messageId = message.getMessageID();
		} catch (RowException e) {
			// A RowException passes through with its own source; anything else is wrapped with
			// SmtpClient as source.
			throw e;
		} catch (Exception e) {
			throw new RowException("SmtpClient", "Could not send the message: " + e.getMessage(), e);
		}
	}

	private MimeMessage buildMessage(Session session) throws Exception {
		MimeMessage message = new MimeMessage(session);
		if (!StringUtil.isEmpty(from))
			message.setFrom(new InternetAddress(from));
		// Comma separated lists are parsed; a bad address ends the send with a RowException.
		if (sendTo != null)
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(sendTo));
		if (cc != null)
			message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
		if (bcc != null)
			message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
		if (subject != null)
			message.setSubject(subject, charset);
		if (IMPORTANCE[importance] != null)
			message.setHeader("Importance", IMPORTANCE[importance]);
		if (PRIORITY[priority] != null)
			message.setHeader("Priority", PRIORITY[priority]);
		if (SENSITIVITY[sensitivity] != null)
			message.setHeader("Sensitivity", SENSITIVITY[sensitivity]);
		if (!StringUtil.isEmpty(deliveryNotificationTo))
			message.setHeader("Return-Receipt-To", deliveryNotificationTo);
		if (!StringUtil.isEmpty(readReceiptTo))
			message.setHeader("Disposition-Notification-To", readReceiptTo);

		// An HTML body goes with its text alternative: the HTML without its tags.
		MimeMultipart alternative = null;
		if (html != null) {
			// Plain goes first and HTML last, since alternative parts run from least to most
			// preferred.
			alternative = new MimeMultipart("alternative");
			MimeBodyPart plain = new MimeBodyPart(), rich = new MimeBodyPart();
			// Tags are removed by regex: <p>Hi <b>all</b></p> gives Hi all.
			plain.setText(html.replaceAll("<[^>]*>", ""), charset);
			rich.setText(html, charset, "html");
			alternative.addBodyPart(plain);
			alternative.addBodyPart(rich);
		}
		// Without attachments the body is the whole content; the text is used only when no HTML is
		// set.
		if (attachments.isEmpty()) {
			if (alternative != null)
				message.setContent(alternative);
			else
				message.setText(text, charset);
		} else {
			// With attachments the body is the first part of a mixed multipart, then the
			// attachments in the order added.
			MimeBodyPart body = new MimeBodyPart();
			if (alternative != null)
				body.setContent(alternative);
			else
				body.setText(text, charset);
			MimeMultipart mixed = new MimeMultipart();
			mixed.addBodyPart(body);
			for (MimeBodyPart part : attachments)
				mixed.addBodyPart(part);
			message.setContent(mixed);
		}
		// Updates headers such as Content-Type and Message-ID before the message is recorded or
		// sent.
		message.saveChanges();
		return message;
	}

	public String getMessageId() {
		return messageId;
	}

	public boolean isConnected() {
		// False before send creates a transport and once the connection is closed.
		return transport != null && transport.isConnected();
	}

	public void disconnect() throws RowException {
		try {
			// A failure to close comes back as a RowException with SmtpClient as source.
			transport.close();
		} catch (Exception e) {
			throw new RowException("SmtpClient", e.getMessage(), e);
		}
	}
}
