package SelviLia;

/**
 * A handler that runs on one request.
 */
public interface ServiceHandler extends OperationDescriptor {

	/**
	 * Any failure reaches the caller as a RowException.
	 */
	void execute(OperationRequest request) throws RowException;
}
