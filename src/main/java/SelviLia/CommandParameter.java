package SelviLia;

/**
 * One parameter of an RPC request: its name ("@x", or "" when unnamed) and its value.
 */
public class CommandParameter {

	public String name;
	/**
	 * Any Java object; it is stored without conversion.
	 */
	public Object value;

	public CommandParameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
