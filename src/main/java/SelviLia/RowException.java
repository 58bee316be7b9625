package SelviLia;

/**
 * A failure while an operation reads or writes its rows; source names the class or the scope that
 * raised it.
 */
public class RowException extends Exception {

	/**
	 * Kept apart from the message so a handler can tell which class or scope failed.
	 */
	private String source;

	public RowException(String source, String message) {
		super(message);
		this.source = source;
	}

	public RowException(String source, String message, Throwable cause) {
		super(message, cause);
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
