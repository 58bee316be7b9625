package SelviLia;

/** Adds flags to the messages of a message set, for AddFlagsOperation. */
public class AddFlagsExecutor {
	private OperationRequest request;

	public AddFlagsExecutor(OperationRequest request) {
		this.request = request;
	}

	public void run() throws RowException {
		// Flags arrive comma-separated and go to STORE +FLAGS space-separated: "\Seen,\Flagged"
		// becomes "\Seen \Flagged".
		new ImapProvider(request).run(p -> p.store("+FLAGS", request.get("flags").replace(',', ' ')));
	}
}
