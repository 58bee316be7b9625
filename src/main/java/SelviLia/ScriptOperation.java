package SelviLia;

/**
 * An operation that configures a request, hands it on to another operation and processes each row
 * that one returns.
 */
public interface ScriptOperation extends OperationDescriptor {

	String describe();

	void configure(OperationRequest request) throws RowException;

	/**
	 * Called once for each row the other operation returns.
	 */
	void process(RequestParams row) throws RowException;
}
