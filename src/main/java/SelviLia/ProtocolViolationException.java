package SelviLia;

/**
 * Data that breaks the rules of the protocol or the encoding being read or written.
 */
public class ProtocolViolationException extends ServiceException {

	public ProtocolViolationException(int code, String message) {
		super(code, message);
	}

	/**
	 * Without a code, the code is whatever ServiceException(String) sets.
	 */
	public ProtocolViolationException(String message) {
		super(message);
	}
}
