package SelviLia;

/**
 * Closes the kept POP connections of the server and user.
 */
public class PopDisconnectOperation extends BaseOperation {

	public void execute(OperationRequest request) throws RowException {
		// The result text comes from disconnectUser unchanged.
		request.setOutput("result", new Pop3Provider(request).disconnectUser());
	}

	public String getDescription() {
		return "<rsb:info desc='Closes the kept POP connections of the server and user.'>" + ConnectionSchema.POP_PARAMETERS + ConnectionSchema.IMAP_PARAMETERS
				+ "<output name=result/>"
				+ "</rsb:info>";
	}
}
