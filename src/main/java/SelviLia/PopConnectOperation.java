package SelviLia;

/**
 * Connects to the POP server and keeps the connection for the later operations with keepalive.
 */
public class PopConnectOperation extends BaseOperation {

	public void execute(OperationRequest request) throws RowException {
		// Set before the provider is built, so the provider sees keepalive.
		request.getInputs().set("keepalive", "TRUE");
		new Pop3Provider(request).connect();
		// Reached only if connect returned without throwing.
		request.setOutput("success", "true");
	}

	public String getDescription() {
		return "<rsb:info desc='Connects to the POP server and keeps the connection for the later operations with keepalive.'>" + ConnectionSchema.POP_PARAMETERS + ConnectionSchema.IMAP_PARAMETERS
				+ "<output name=success/>"
				+ "</rsb:info>";
	}
}
