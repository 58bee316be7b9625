package SelviLia;

/**
 * A request the daemon could not answer; the code is the severity the client is told.
 */
public class CommandException extends Exception {

	private final int code;

	public CommandException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
