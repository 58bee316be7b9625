/*
 * Adds flags to IMAP messages: execute hands the request to AddFlagsExecutor, and getDescription
 * returns markup describing the operation. That markup joins the inherited commonInfo and
 * commonInputs, the IMAP inputs from ProtocolNames, an ssl namespace, and this operation's
 * mailbox, id and flags inputs and its success output.
 */
package SelviLia;

public class AddFlagsOperation extends BaseOperation implements OperationDescriptor {
	private static String operationName = "addflags";

	public void execute(OperationRequest request) throws RowException {
		new AddFlagsExecutor(request).run();
	}

	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<rsb:info desc='Add the specified flags to the messages specified by message set.'>");
		sb.append(commonInfo);
		sb.append(commonInputs);

		sb.append(ProtocolNames.getInputs("imap"));
		sb.append("<ns prefix='ssl' name='http://www.schema.example/ns?ssl/' />");				
		
		// mailbox defaults to Inbox and flags defaults to \Seen, but all three inputs are still
		// marked required.
		sb.append("<input name=mailbox         desc='The IMAP mailbox where the message is located.' default='Inbox' required=true />");
		sb.append("<input name=id              desc='The message ID to operate on.' required=true />");
		sb.append("<input name=flags           desc='Add the specified flags to the message specified by message set. (e.g., \\Seen, \\Deleted, \\Draft)' required=true default='\\Seen' />");
		sb.append("<output name=success        desc='Boolean response indicating whether or not the operation was successful.'/>");
		
		sb.append("</rsb:info>");
		return sb.toString();
	}
}
