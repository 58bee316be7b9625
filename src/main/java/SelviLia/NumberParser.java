package SelviLia;

/**
 * Reads numbers and flags from input values.
 */
public class NumberParser {

	/**
	 * Surrounding whitespace is trimmed; any text that is not a long throws NumberFormatException.
	 */
	public static long parse(String s) {
		return Long.parseLong(s.trim());
	}

	/** True for "true", "yes" or "1"; anything else is false. */
	public static boolean parseBoolean(String s) {
		return StringUtil.toBoolean(s, false);
	}
}
