package SelviLia;

/**
 * An operation that runs on one request; getInfo describes its inputs and their defaults.
 */
public interface Operation extends OperationDescriptor {

	void execute(OperationRequest request) throws RowException;

	/**
	 * OperationRequest.run reads this text to fill the declared defaults of missing inputs.
	 */
	String getInfo();
}
