package SelviLia;

/**
 * A request the daemon could not answer; the code is the severity the client is told.
 */
public class CommandException extends ServiceException {

	/**
	 * code is the severity sent to the client, such as 16 or 20.
	 */
	public CommandException(int code, String message) {
		super(code, message);
	}
}
