/*
 * Replaces the flags of the chosen messages by sending the flags input to the provider's store
 * step under FLAGS, once its commas are turned into spaces.
 */
package SelviLia;

/** Sets the flags of messages, replacing those they had. */
public class ImapSetFlagsOperation extends BaseOperation {
	public void execute(OperationRequest request) throws RowException {
		// For example, \Seen,\Flagged becomes \Seen \Flagged, the space-separated list IMAP
		// expects.
		new ImapProvider(request).run(p -> p.store("FLAGS", request.get("flags").replace(',', ' ')));
	}

	public String getDescription() {
		return ImapProvider.info("Sets the flags of the messages.", ImapProvider.MAILBOX + ImapProvider.ID
				+ "<input name=flags desc='The flags, such as \\Seen \\Flagged.' required=true/>" + ImapProvider.SUCCESS);
	}
}
