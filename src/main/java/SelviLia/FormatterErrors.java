package SelviLia;

/**
 * Errors of the SQL functions.
 */
public class FormatterErrors {

	public static RowException create(String source, String message) {
		// Only a source and a message are given; no cause is attached.
		return new RowException(source, message);
	}
}
