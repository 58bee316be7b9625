/*
 * Parses text as a long through NumberParser, trimming whitespace first.
 */
package SelviLia;

/**
 * Number helpers.
 */
public class NumberUtil {

	public static long toLong(String s) {
		return NumberParser.parse(s);
	}
}
