package SelviLia;

/** Lists the messages of a mailbox, newest first, a page at a time. */
public class ImapListOperation extends BaseOperation {
	public void execute(OperationRequest request) throws RowException {
		// false lists every message, newest first; searchcriteria and messagestolist are not read.
		new ImapProvider(request).run(p -> p.list(false));
	}

	public String getDescription() {
		return ImapProvider.info("Lists the messages of a mailbox, newest first.", ImapProvider.MAILBOX + ImapProvider.LIST);
	}
}
