package SelviLia;

/**
 * A value that a setter or a structure does not accept.
 */
public class ValidationException extends ServiceException {

	/**
	 * A variant carrying the error code with the message.
	 */
	public ValidationException(int code, String message) {
		super(code, message);
	}

	public ValidationException(String message) {
		super(message);
	}
}
