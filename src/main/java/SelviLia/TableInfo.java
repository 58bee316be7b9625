package SelviLia;

import java.util.Vector;

/**
 * A record as the caches hand it out: its name and its values in column order.
 * Only the name and values are kept; the other parts of a node are not read.
 */
public class TableInfo extends CachedRecord {

	/**
	 * Only name and values reach CachedRecord; the other arguments are ignored.
	 */
	public TableInfo(Object parent, String key, String name, String path, String type, Vector attributes, Vector values, int index, int count) {
		super(name, values);
	}

	public void setValues(Vector values) {
		this.values = values;
	}
}
