package SelviLia;

/** Deletes messages: flags them deleted and expunges the mailbox. */
public class ImapDeleteOperation extends BaseOperation {
	public void execute(OperationRequest request) throws RowException {
		// The expunge also removes messages of the mailbox that were already flagged deleted.
		new ImapProvider(request).run(p -> p.delete());
	}

	public String getDescription() {
		return ImapProvider.info("Deletes the messages.", ImapProvider.MAILBOX + ImapProvider.ID + ImapProvider.SUCCESS);
	}
}
