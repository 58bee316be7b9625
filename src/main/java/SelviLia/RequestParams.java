package SelviLia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * An item of named values. Names compare without regard to case, and a name can hold several
 * values: setting "name#" adds one more value, read back with count and getAt.
 */
public class RequestParams implements DataRow {

	private LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, List<String>> values = new LinkedHashMap<String, List<String>>();

	private List<String> list(String name, boolean create) {
		// Keys are lower-cased, while names keeps the spelling of the first set. set("To","a")
		// then set("TO","b") leaves one name, "To", with the value b.
		String key = name.toLowerCase();
		List<String> l = values.get(key);
		// Reading an unknown name creates nothing and returns null.
		if (l == null && create) {
			l = new ArrayList<String>();
			values.put(key, l);
			names.put(key, name);
		}
		return l;
	}

	/** The first value of the name, or null when it has none. */
	public String get(String name) {
		List<String> l = list(name, false);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	/** The first value of the name; a missing name is an error. */
	public String getString(String name) throws RowException {
		String value = get(name);
		if (value == null)
			throw new RowException("RequestParams", "The value " + name + " is not set.");
		return value;
	}

	/** Sets the only value of the name, or adds one more value when the name ends with '#'. */
	public void set(String name, String value) {
		// One trailing # is taken off: "to#" adds a value to "to".
		if (name.endsWith("#")) {
			list(name.substring(0, name.length() - 1), true).add(value);
		} else {
			List<String> l = list(name, true);
			// Earlier values, including ones added with "#", are dropped.
			l.clear();
			l.add(value);
		}
	}

	public int count(String name) {
		List<String> l = list(name, false);
		return l == null ? 0 : l.size();
	}

	public String getAt(String name, int index) {
		List<String> l = list(name, false);
		return l == null || index < 0 || index >= l.size() ? null : l.get(index);
	}

	/** Sets the value at index, filling any values before it with "". */
	public void setAt(String name, String value, int index) {
		List<String> l = list(name, true);
		// setAt("x", "v", 2) on an unset name gives "", "", "v". A negative index throws from
		// List.set after the name is created.
		while (l.size() <= index)
			l.add("");
		l.set(index, value);
	}

	public void remove(String name) {
		values.remove(name.toLowerCase());
		names.remove(name.toLowerCase());
	}

	/** The names that hold values, as they were first set. */
	public List<String> getNames() {
		// This is a copy, so changing it does not touch this item.
		return new ArrayList<String>(names.values());
	}

	/** The length of the first value of the name, 0 when it has none. */
	public int valueLength(String name) {
		String value = get(name);
		return value == null ? 0 : value.length();
	}
}
