package SelviLia;

/**
 * A parameter value; name is the "@name" it fills without the '@', or null for a "?" by position.
 */
public class NamedValue {

	/**
	 * MailStatement.set always leaves this null, so its values go by position.
	 */
	public String name;
	public Object value;

	public NamedValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
