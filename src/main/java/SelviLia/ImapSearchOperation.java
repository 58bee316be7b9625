package SelviLia;

/** Lists the messages that IMAP search criteria or a list of ids give, optionally sorted on the server. */
public class ImapSearchOperation extends BaseOperation {
	public void execute(OperationRequest request) throws RowException {
		// Search and list-by-ids share one provider call. Which one runs depends on whether
		// messagestolist is given.
		new ImapProvider(request).run(p -> p.list(true));
	}

	public String getDescription() {
		// searchcriteria defaults to ALL, so with no inputs every message is listed. The
		// messagestolist output feeds the next page.
		return ImapProvider.info("Lists the messages that match the search criteria or that messagestolist names.", ImapProvider.MAILBOX + ImapProvider.LIST
				+ "<input name=searchcriteria desc='IMAP search criteria, such as SUBJECT test UNSEEN.' default='ALL'/>"
				+ "<input name=messagestolist desc='The message set to list instead of searching.'/>"
				+ "<output name=messagestolist desc='The ids of all pages, for the next page.'/>");
	}
}
