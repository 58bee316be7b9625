package SelviLia;

/** Closes the kept IMAP connection of the settings. */
public class ImapDisconnectOperation extends BaseOperation {
	public void execute(OperationRequest request) throws RowException {
		// success is false when no pooled connection has these settings.
		new ImapProvider(request).run(p -> p.disconnect());
	}

	public String getDescription() {
		return ImapProvider.info("Closes the kept IMAP connection.", ImapProvider.SUCCESS);
	}
}
