package SelviLia;

import java.util.Vector;

/**
 * A record of the file cache: its name and its values in column order.
 */
public class CachedRecord {
	private String name;
	protected Vector values;

	public CachedRecord(String name, Vector values) {
		this.name = name;
		// The vector is kept as given, so later changes to it show through getValues.
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public Vector getValues() {
		return values;
	}
}
