package SelviLia;

/**
 * The request a provider works on: its inputs, its current output row and its services.
 * OperationRequest is one.
 */
public interface ProviderContext {

	/**
	 * OperationRequest answers this from its inputs, and getService from its ServiceRegistry.
	 */
	String getParameter(String name);

	/** The current output row. */
	DataRow getRow();

	/** The current row goes out, and a new one is begun. */
	void writeRow();

	Object getService(String name);
}
