package SelviLia;

/** Opens an IMAP connection that later operations with the same settings reuse. */
public class ImapConnectOperation extends BaseOperation {
	public void execute(OperationRequest request) throws RowException {
		new ImapProvider(request).run(p -> {
			// keep pools the connection, so release leaves it open for later operations with the
			// same settings.
			p.connect(true);
			request.setOutput("success", "true");
		});
	}

	public String getDescription() {
		return ImapProvider.info("Opens a kept IMAP connection.", ImapProvider.SUCCESS);
	}
}
