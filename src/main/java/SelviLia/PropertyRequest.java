package SelviLia;

import java.io.File;

/**
 * A get or a set of a named connection property.
 */
public class PropertyRequest {
	private String name;
	private String value;
	private boolean get;

	/** A get of the property. */
	public PropertyRequest(String name) {
		this.name = name;
		// Only this constructor makes a get; the two-argument one leaves get false.
		get = true;
	}

	/** A set of the property to value. */
	public PropertyRequest(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public boolean matches(String name) {
		// The comparison ignores case.
		return this.name.equalsIgnoreCase(name);
	}

	public boolean isGet() {
		return get;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean getFlag() {
		// Only "true", in any case, gives true; "yes" or "1" give false, unlike
		// NumberParser.parseBoolean.
		return Boolean.parseBoolean(value);
	}

	public String getFilePath() {
		// A relative value resolves against the process's working directory.
		return new File(value).getAbsolutePath();
	}
}
