package SelviLia;

/**
 * A failure of a component; wrapping keeps the code of what it wraps.
 */
public class MimeException extends ServiceException {

	/**
	 * code is the component's error number, e.g. 282 for a message that is not MIME.
	 */
	public MimeException(int code, String message) {
		super(code, message);
	}

	public MimeException(Throwable inner) {
		super(inner);
	}
}
