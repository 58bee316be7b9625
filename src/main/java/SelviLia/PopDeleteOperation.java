/*
 * Deletes the message numbered by the input id through a Pop3Provider built on the request, then
 * outputs success.
 */
package SelviLia;

/**
 * Deletes a message from the POP mailbox.
 */
public class PopDeleteOperation extends BaseOperation {

	public void execute(OperationRequest request) throws RowException {
		new Pop3Provider(request).deleteMessage();
		// Reached only if deleteMessage returns normally; a failure propagates instead.
		request.setOutput("success", "true");
	}

	public String getDescription() {
		return "<rsb:info desc='Deletes a message from the POP mailbox.'>" + ConnectionSchema.POP_PARAMETERS + ConnectionSchema.IMAP_PARAMETERS
				+ "<input name=id desc='The number of the message to delete.' required=true/><output name=success/>"
				+ "</rsb:info>";
	}
}
