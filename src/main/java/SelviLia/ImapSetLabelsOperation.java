/*
 * Replaces the Gmail labels of the chosen messages by sending the labels input, passed through
 * ImapProvider.quote, to the provider's store step under X-GM-LABELS.
 */
package SelviLia;

/** Sets the Gmail labels of messages. */
public class ImapSetLabelsOperation extends BaseOperation {
	public void execute(OperationRequest request) throws RowException {
		// Unlike the flags operation, commas are not replaced here; the raw comma-separated text
		// goes to quote.
		new ImapProvider(request).run(p -> p.store("X-GM-LABELS", ImapProvider.quote(request.get("labels"))));
	}

	public String getDescription() {
		return ImapProvider.info("Sets the Gmail labels of the messages.", ImapProvider.MAILBOX + ImapProvider.ID
				+ "<input name=labels desc='Comma separated labels.' required=true/>" + ImapProvider.SUCCESS);
	}
}
