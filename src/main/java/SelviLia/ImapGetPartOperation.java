package SelviLia;

/** Gets one part of a message, by part id or file name, to a local file or as content. */
public class ImapGetPartOperation extends BaseOperation {
	public void execute(OperationRequest request) throws RowException {
		// partid takes precedence over partfilename; the first matching part of the given messages
		// is returned.
		new ImapProvider(request).run(p -> p.getPart());
	}

	public String getDescription() {
		return ImapProvider.info("Gets a part of a message.", ImapProvider.MAILBOX + ImapProvider.ID
				+ "<input name=partid desc='The part id, such as 2 or 1.2.'/><input name=partfilename desc='The file name of the part.'/>"
				+ "<input name=localfile desc='The file to write the part to.'/>"
				+ "<output name=content desc='The local file, or the content (base64 unless text).'/>");
	}
}
