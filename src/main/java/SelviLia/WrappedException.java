package SelviLia;

/**
 * An error of an operation's own, raised as a RowException.
 */
public class WrappedException extends RowException {

	public WrappedException(String message) {
		// The source is always "WrappedException", whatever operation raised it.
		super("WrappedException", message);
	}
}
