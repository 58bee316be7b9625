package SelviLia;

/**
 * The input descriptions of the connection settings of each protocol, for the info text of the
 * operations that use it.
 */
public class ProtocolNames {

	/** The inputs of the protocol ("imap" or "pop"); "" for any other. */
	public static String getInputs(String protocol) {
		// The match ignores case. Any other name, null included, gives "".
		if ("imap".equalsIgnoreCase(protocol))
			return ConnectionSchema.IMAP_PARAMETERS;
		if ("pop".equalsIgnoreCase(protocol))
			return ConnectionSchema.POP_PARAMETERS;
		return "";
	}

	/**
	 * The same as getInputs.
	 */
	public static String describe(String protocol) {
		return getInputs(protocol);
	}
}
