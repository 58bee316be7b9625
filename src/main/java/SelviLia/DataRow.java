package SelviLia;

/**
 * A row of named values; setting "name#" adds one more value. RequestParams is one.
 */
public interface DataRow {

	/**
	 * Setting under "name#" adds beside earlier values, as CommandExecutor does for columns
	 * labelled alike.
	 */
	void set(String name, String value);

	String get(String name);

	/** The length of the first value of the name, 0 when it has none. */
	int valueLength(String name);
}
