package SelviLia;

/**
 * Builds messages from keys: the localizer gives the text of the key in the default scope, and
 * each {n} in it is replaced by the insert n.
 */
public class MessageFormatter {

	public static final String DEFAULT_SCOPE = "default";

	public static String format(MessageLocalizer localizer, String key, Object... inserts) {
		String text = localizer.localize(DEFAULT_SCOPE, key);
		// With null inserts the text is returned as is. A placeholder with no insert stays: "{0}
		// of {1}" with the single insert "a" gives "a of {1}".
		for (int i = 0; inserts != null && i < inserts.length; i++)
			text = text.replace("{" + i + "}", String.valueOf(inserts[i]));
		return text;
	}

	/** A RowException whose source is exClassName, with the formatted message. */
	public static RowException createException(MessageLocalizer localizer, String exClassName, String key, Object... inserts) {
		return new RowException(exClassName, format(localizer, key, inserts));
	}
}
