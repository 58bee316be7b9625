package SelviLia;

public class XmlUtils {
	/**
	 * Drops a leading byte order mark and the white space around an answer, so that a parser finds
	 * the document at its start.
	 */
	public static String normalize(String text) {
		// null gives ""; only one leading mark is dropped, before the trim.
		if(text == null)
			return "";
		return (text.startsWith("\uFEFF") ? text.substring(1) : text).trim();
	}
}
