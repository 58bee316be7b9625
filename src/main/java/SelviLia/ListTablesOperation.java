package SelviLia;

/** Lists the mailboxes as tables (over POP the one mailbox, INBOX). */
public class ListTablesOperation extends BaseOperation {
	public void execute(OperationRequest request) throws RowException {
		// POP has one mailbox.
		if ("POP".equalsIgnoreCase(request.get("protocol"))) {
			request.setOutput("TableName", "INBOX");
			request.setOutput("other:FullTableName", "INBOX");
		} else {
			// listmailboxes chooses between all and subscribed mailboxes.
			new ImapProvider(request).run(p -> p.tables());
		}
	}

	public String getDescription() {
		return ImapProvider.info("Lists the mailboxes.", "<input name=listmailboxes desc='Which mailboxes to list.' values='All,Subscribed' default='All'/>"
				+ "<output name=TableName/><output name=other:FullTableName/>");
	}
}
