package SelviLia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.util.ByteArrayDataSource;

/**
 * Decodes a MIME message (headers and body, one char per byte) into its parts, or, with a format
 * set, one piece of encoded data: format 1 base64, 2 quoted-printable (the Q form of encoded
 * words, '_' being a space).
 */
public class MimeDecoder {

	private String headers = "";
	private String message = "";
	private int format = 0;
	private String encodedData = "";
	/**
	 * Null until a decode with a format set has run.
	 */
	private byte[] decodedData;
	/**
	 * Null until a message decode has run; getPartCount then gives 0.
	 */
	private MimeMultipart parts;

	public void setHeaders(String headers) {
		this.headers = headers == null ? "" : headers;
	}

	public void setMessage(String message) {
		this.message = message == null ? "" : message;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setEncodedData(String data) {
		this.encodedData = data;
	}

	public byte[] getDecodedData() {
		return decodedData;
	}

	/**
	 * With a format set, decodes the encoded data; else splits the message into its parts, a message
	 * that is not multipart being one part. A message without a Content-Type is not MIME: code 282.
	 */
	public void decode() throws MimeException {
		try {
			if (format != 0) {
				// The Q form writes spaces as '_', so they are restored before the
				// quoted-printable decoder sees them; base64 data is left alone.
				String data = format == 1 ? encodedData : encodedData.replace('_', ' ');
				// ISO-8859-1 maps each char 0-255 to exactly one byte, keeping one-char-per-byte
				// data intact.
				decodedData = MimeUtility.decode(new ByteArrayInputStream(data.getBytes(StandardCharsets.ISO_8859_1)),
						format == 1 ? "base64" : "quoted-printable").readAllBytes();
				return;
			}
			// Trailing line breaks are trimmed and exactly one blank line is added, so the headers
			// end there. "A: b\n\n" becomes "A: b\r\n\r\n".
			String head = headers.replaceAll("[\r\n]+$", "") + "\r\n\r\n";
			String type = new InternetHeaders(new ByteArrayInputStream(head.getBytes(StandardCharsets.ISO_8859_1)))
					.getHeader("Content-Type", null);
			if (type == null)
				throw new MimeException(282, "The message is not a MIME message.");
			// For multipart the message is the body alone; the boundary comes from the type.
			if (new ContentType(type).getPrimaryType().equalsIgnoreCase("multipart"))
				parts = new MimeMultipart(new ByteArrayDataSource(message.getBytes(StandardCharsets.ISO_8859_1), type));
			else {
				parts = new MimeMultipart();
				// A single part gets headers and body together, so its Content-Type and transfer
				// encoding apply.
				parts.addBodyPart(new MimeBodyPart(new ByteArrayInputStream((head + message).getBytes(StandardCharsets.ISO_8859_1))));
			}
			// MimeMultipart parses lazily; counting here makes a malformed body fail inside
			// decode, as a MimeException.
			parts.getCount();
		} catch (MimeException e) {
			// Rethrown as is, so code 282 is not wrapped.
			throw e;
		} catch (Exception e) {
			throw new MimeException(e);
		}
	}

	private MimeBodyPart part(int i) {
		try {
			return (MimeBodyPart) parts.getBodyPart(i);
		} catch (Exception e) {
			throw new MimeException(e);
		}
	}

	public int getPartCount() {
		try {
			return parts == null ? 0 : parts.getCount();
		} catch (Exception e) {
			throw new MimeException(e);
		}
	}

	/** The part's type without attributes, e.g. "text/plain". */
	public String getPartContentType(int i) {
		try {
			return new ContentType(part(i).getContentType()).getBaseType();
		} catch (Exception e) {
			// A missing or unreadable type reads as text/plain.
			return "text/plain";
		}
	}

	/** The attributes of the part's type, e.g. charset="UTF-8"; format=flowed. */
	public String getPartContentTypeAttr(int i) {
		String type = getPartHeader(i, "Content-Type");
		int semi = type.indexOf(';');
		// "text/plain; charset=UTF-8" gives "charset=UTF-8"; a type without ';' gives "".
		return semi == -1 ? "" : type.substring(semi + 1).trim();
	}

	private String getPartHeader(int i, String name) {
		try {
			String value = part(i).getHeader(name, null);
			// Folded headers are joined onto one line before the attributes are cut out.
			return value == null ? "" : MimeUtility.unfold(value);
		} catch (Exception e) {
			throw new MimeException(e);
		}
	}

	public String getPartHeaders(int i) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Enumeration<String> e = part(i).getAllHeaderLines(); e.hasMoreElements();)
				sb.append(e.nextElement()).append("\r\n");
		} catch (Exception e) {
			throw new MimeException(e);
		}
		return sb.toString();
	}

	/** The part's content with its transfer encoding undone. */
	public byte[] getPartData(int i) {
		try {
			MimeBodyPart p = part(i);
			InputStream in = p.getRawInputStream();
			// Without a Content-Transfer-Encoding the raw bytes are returned as they are.
			if (p.getEncoding() != null)
				in = MimeUtility.decode(in, p.getEncoding());
			return in.readAllBytes();
		} catch (Exception e) {
			throw new MimeException(e);
		}
	}

	/** The part's file name, "" when it has none. */
	public String getPartFilename(int i) {
		try {
			String name = part(i).getFileName();
			// Undoes encoded words in the name.
			return name == null ? "" : MimeUtility.decodeText(name);
		} catch (Exception e) {
			throw new MimeException(e);
		}
	}

	public int getPartSize(int i) {
		// The size of the decoded content, so the whole part is decoded just to count it.
		return getPartData(i).length;
	}
}
