/*
 * Moves the id messages to destination through ImapProvider.run, which wraps failures in
 * RowException and then releases the connection.
 */
package SelviLia;

/** Moves messages to another mailbox. */
public class ImapMoveOperation extends BaseOperation {
	public void execute(OperationRequest request) throws RowException {
		new ImapProvider(request).run(p -> p.move());
	}

	public String getDescription() {
		// The destination mailbox must already exist, or the move fails.
		return ImapProvider.info("Moves the messages to the destination mailbox.", ImapProvider.MAILBOX + ImapProvider.ID
				+ "<input name=destination desc='The mailbox to move to.' required=true/>" + ImapProvider.SUCCESS);
	}
}
