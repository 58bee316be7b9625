/*
 * Appends a message to a mailbox by handing the request to an ImapProvider whose put step does the
 * work. getDescription lists the inputs that step reads.
 */
package SelviLia;

/** Appends a message built from its inputs to a mailbox. */
public class ImapPutOperation extends BaseOperation {
	public void execute(OperationRequest request) throws RowException {
		new ImapProvider(request).run(p -> p.put());
	}

	public String getDescription() {
		// The numbered attachment# inputs carry file names, and each matching attachmentData#
		// carries that file's Base64 content.
		return ImapProvider.info("Appends a message to a mailbox.", ImapProvider.MAILBOX + "<input name=from/><input name=to/><input name=cc/><input name=subject/>"
				+ "<input name=text desc='The text body.' default=''/><input name=html desc='The HTML body, used instead of text.'/>"
				+ "<input name=attachment# desc='File names to attach.'/>"
				+ "<input name=attachmentData# desc='Base64 data of each attachment; the attachment input names it.'/>" + ImapProvider.SUCCESS);
	}
}
