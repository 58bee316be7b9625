/*
 * Lists POP messages by handing the request to a Pop3Provider's retrieveMessages; the info text
 * names the connection, range, paging and content inputs and the per-message outputs.
 */
package SelviLia;

/**
 * Lists the messages of the POP mailbox, newest first.
 */
public class PopListOperation extends BaseOperation {

	public void execute(OperationRequest request) throws RowException {
		// No output is set here; a row left begun when this returns is sent out by
		// OperationRequest.run.
		new Pop3Provider(request).retrieveMessages();
	}

	public String getDescription() {
		// Where this text is the info OperationRequest.run reads, each quoted default='FALSE' is
		// set on a missing input, so uidmode, includemessage, downloadattachments and overwrite
		// arrive as FALSE unless given, while startid, maxitems and the paging inputs stay absent.
		return "<rsb:info desc='Lists the messages of the POP mailbox, newest first.'>" + ConnectionSchema.POP_PARAMETERS + ConnectionSchema.IMAP_PARAMETERS
				+ "<input name=startid desc='The number of the newest message to list.'/>"
				+ "<input name=maxitems desc='The most messages to list; 0 lists all.'/>"
				+ "<input name=itemsperpage desc='Messages per page.'/><input name=startpageindex desc='The page to list, from 0.'/>"
				+ "<input name=uidmode desc='Whether Id is the unique server id.' default='FALSE'/>"
				+ "<input name=includemessage desc='Whether to return body, headers and parts.' default='FALSE'/>"
				+ "<input name=downloadattachments desc='Whether to save or return the attachments.' default='FALSE'/>"
				+ "<input name=attachmentfolder desc='Folder the attachments are saved to; without it they are returned as base64.'/>"
				+ "<input name=emlfolder desc='Folder the .eml files are saved to.'/>"
				+ "<input name=overwrite desc='Whether saved files replace existing ones.' default='FALSE'/>"
				+ "<output name=id/><output name=size/><output name=subject/><output name=date/><output name=from/><output name=to/><output name=cc/>"
				+ "<output name=headers/><output name=body/><output name=attachmentdata#/><output name=part:id#/><output name=part:contenttype#/>"
				+ "<output name=part:filename#/><output name=part:size#/><output name=nextpageindex/>"
				+ "</rsb:info>";
	}
}
