package SelviLia;

/**
 * The base of the SQL functions; forName finds the function a statement calls.
 */
public abstract class BaseFunction implements SqlFunction {

	/** The function of that name, or null when there is none. */
	public static SqlFunction forName(String name) {
		// REPLACE is the only function known, matched in any case; each call makes a new instance.
		return name.equalsIgnoreCase("REPLACE") ? new ReplaceFunction() : null;
	}
}
