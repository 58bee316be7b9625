package SelviLia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers shared by the operations.
 */
public class StringUtil {

	/**
	 * Order matters: each form is tried in turn, and DateFormat.parse ignores text after the part
	 * it read, so the first form that reads the start of s wins.
	 */
	private static final String[] DATE_FORMATS = {"MM/dd/yyyy", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd", "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy"};

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	/** value, or def when value is null. */
	public static String ifNull(String value, String def) {
		return value == null ? def : value;
	}

	public static String orDefault(String value, String def) {
		return ifNull(value, def);
	}

	/** Replaces every occurrence of from in s; a null s stays null. */
	public static String replace(String s, String from, String to) {
		return s == null ? null : s.replace(from, to);
	}

	/** "true" or "false"; anything else, or an empty value, gives def. */
	public static boolean toBoolean(String s, boolean def) {
		if (isEmpty(s))
			return def;
		// Also accepts yes/no (any case) and 1/0; any other text gives def rather than an error.
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1"))
			return true;
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equals("0"))
			return false;
		return def;
	}

	public static String fromBoolean(boolean b) {
		return b ? "true" : "false";
	}

	public static int toInt(String s) {
		// Surrounding blanks are allowed; text that is no number throws NumberFormatException.
		return Integer.parseInt(s.trim());
	}

	public static byte[] decodeBase64(String s) {
		// The MIME decoder skips line breaks, so wrapped Base64 from a message decodes whole.
		return Base64.getMimeDecoder().decode(s);
	}

	/** Copies each value of from into to; a name that to holds is overwritten only when asked. */
	public static void copyInputs(RequestParams from, RequestParams to, boolean overwrite) {
		for (String name : from.getNames()) {
			// Without overwrite, a name that to already holds keeps all of its values.
			if (!overwrite && to.count(name) > 0)
				continue;
			// Cleared first so values of to beyond from's count do not stay; e.g. to has 3 values,
			// from 2, and to ends with 2.
			to.remove(name);
			for (int i = 0; i < from.count(name); i++)
				to.setAt(name, from.getAt(name, i), i);
		}
	}

	/** The simple name of the object's class, naming where an error came from. */
	public static String className(Object o) {
		return o.getClass().getSimpleName();
	}

	public static String sourceOf(Object o) {
		return className(o);
	}

	/** The message of e, or its class name when it has none. */
	public static String formatException(Throwable e) {
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

	/** Parses a date in one of the common forms. */
	public static Date parseDate(String s) throws ParseException {
		for (String format : DATE_FORMATS) {
			try {
				// A new, strict formatter per form; Locale.US fixes the month and day names that
				// the forms with MMM and EEE read.
				SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
				f.setLenient(false);
				return f.parse(s.trim());
			} catch (ParseException e) {
				// try the next form
			}
		}
		// Every form failed; the error offset is always 0.
		throw new ParseException("Unparseable date: " + s, 0);
	}

	public static String formatDate(Date date, String format) {
		return new SimpleDateFormat(format, Locale.US).format(date);
	}
}
