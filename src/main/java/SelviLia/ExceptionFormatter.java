package SelviLia;

/**
 * Turns an exception into the message text reported to a client.
 */
public class ExceptionFormatter {

	/** The message of e, or its class name when it has none. */
	public static String format(Throwable e) {
		// ImapProvider puts this same text into its IMAP error messages.
		return StringUtil.formatException(e);
	}
}
