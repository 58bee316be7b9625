package SelviLia;

/** Gives the message count and unread message count of a mailbox. */
public class MailboxesOperation extends BaseOperation {
	public void execute(OperationRequest request) throws RowException {
		new ImapProvider(request).run(p -> p.counts());
	}

	public String getDescription() {
		// Appends the two count outputs to the shared mailbox input description.
		return ImapProvider.info("Counts the messages of a mailbox.", ImapProvider.MAILBOX + "<output name=messagecount/><output name=unreadmessagecount/>");
	}
}
