package SelviLia;

import java.util.HashSet;
import java.util.Set;

/**
 * The options of one launch of the program: the actions named, and the daemon's settings.
 */
public class CommandLineOptions {

	/**
	 * A set, so an action named twice counts once; parse stores the names lower-cased.
	 */
	private final Set<String> actions = new HashSet<String>();

	/** The port the daemon listens on (loopback). */
	public int port = 1433;

	/** The connection string of the mailboxes the daemon serves. */
	public String connection = "";

	public boolean has(String action) {
		return actions.contains(action);
	}

	void add(String action) {
		actions.add(action);
	}
}
