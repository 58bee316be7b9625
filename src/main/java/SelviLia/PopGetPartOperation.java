/*
 * Retrieves one part of a POP message through a Pop3Provider given the request; its info text
 * declares the message id, a part id or file name, and a local file.
 */
package SelviLia;

/**
 * Gets one part of a POP message, by part id or file name.
 */
public class PopGetPartOperation extends BaseOperation {

	public void execute(OperationRequest request) throws RowException {
		new Pop3Provider(request).retrieveAttachment();
	}

	public String getDescription() {
		// OperationRequest.applyDefaults skips names ending in #, and none of these inputs
		// declares a default.
		return "<rsb:info desc='Gets one part of a POP message, by part id or file name.'>" + ConnectionSchema.POP_PARAMETERS + ConnectionSchema.IMAP_PARAMETERS
				+ "<input name=id desc='The number of the message.' required=true/>"
				+ "<input name=partid desc='The id of the part, e.g. 2 or 1.2.'/><input name=partfilename desc='The file name of the part.'/>"
				+ "<input name=localfile desc='File the part is written to; without it the part is returned as content.'/>"
				+ "<output name=content/><output name=part:id#/><output name=part:contenttype#/><output name=part:filename#/><output name=part:size#/>"
				+ "</rsb:info>";
	}
}
