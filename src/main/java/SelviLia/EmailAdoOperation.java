/*
 * Routes an email request to a mapped operation object. configure copies the request inputs into
 * its params, applies defaults, chooses a handler from the Operation value, insists on a protocol,
 * runs the applyProtocol hook and then passes the params, together with this object, to
 * context.execute. process reads the operation and context that configure stored, so configure
 * must run first; it runs the prepareRequest hook, reshapes POP part fields and completes the
 * request.
 */
package SelviLia;

public class EmailAdoOperation implements ScriptOperation, OperationDescriptor {

	public OperationRequest context;
	public String operation;
	public String action;
	public String protocol;
	public OperationDescriptor handler;

	/**
	 * Returns fixed info markup: any inputs are accepted, and the outputs are an id plus the
	 * entity values.
	 */
	public String describe() {
		
		StringBuffer doc = new StringBuffer();
		
		doc.append("<rsb:info                     desc='Performs the desired Email ADO operation, after first setting up the connection.'>");
			doc.append("<input name='*'               desc='Inputs may vary for various operations.' />");
			doc.append("<output name='id'             desc='Id of the returned entity.' />");
			doc.append("<output name='*'              desc='Entities may be returned with many values.' />");
		doc.append("</rsb:info>");
		
		return doc.toString();
		
	}

	public void configure(OperationRequest request) throws RowException {

		context = request;

		RequestParams rs = context.getParams();
		
		StringUtil.copyInputs(context.getInputs(), rs, false);
		RequestDefaults.apply(context, rs);

		// A missing Operation becomes empty, which selects no handler and so skips the hand-off
		// below; any other unmatched name throws.
		operation = StringUtil.ifNull(rs.get("Operation"), "");

		// Names are compared without regard to case, here and in process.
		if (operation.equalsIgnoreCase("imapGetPart")) {
			handler = new ImapGetPartOperation();
		} else if (operation.equalsIgnoreCase("popGetPart")) {
			handler = new PopGetPartOperation();
		} else if (operation.equalsIgnoreCase("imapConnect")) {
			handler = new ImapConnectOperation();
		} else if (operation.equalsIgnoreCase("imapDisconnect")) {
			handler = new ImapDisconnectOperation();
		} else if (operation.equalsIgnoreCase("popConnect")) {
			handler = new PopConnectOperation();
		} else if (operation.equalsIgnoreCase("popDisconnect")) {
			handler = new PopDisconnectOperation();
		} else if (!operation.equals("")) {
			throw MailErrorMessages.newException("AdoCore", "The operation {0} has not been mapped.", new Object[]{operation});
		}

		action = StringUtil.ifNull(rs.get("Action"), "");

		// Get the protocol specified.
		if (StringUtil.isEmpty(rs.get("protocol"))) {
			throw MailErrorMessages.newException("AdoCore", "You must specify the protocol to be used, either IMAP or POP.", new Object[]{});
		}
		
		// Remember the protocol specified for later.
		protocol = rs.get("protocol");

		this.applyProtocol(rs);

		// Hand the request on to the mapped operation.
		if (handler != null) {
			context.execute(handler, rs, this);
		}

	}
	
	public void process(RequestParams rs) throws RowException{
		
		prepareRequest(rs);
		
		// If a part is being downloaded, we will need to get very specific.
		if (operation.equalsIgnoreCase("popGetPart")) {
			if (!StringUtil.isEmpty(rs.get("part:id"))){
				rs.remove("part:id");
			}
			if (!StringUtil.isEmpty(rs.get("part:contenttype"))){
				rs.remove("part:contenttype");
			}
			if (!StringUtil.isEmpty(rs.get("part:size"))){
				rs.set("size", rs.get("part:size"));
				rs.remove("part:size");
			}
			if (!StringUtil.isEmpty(rs.get("part:filename"))){
				rs.set("filename", rs.get("part:filename"));
				rs.remove("part:filename");
			}
			if (!StringUtil.isEmpty("body")){
				rs.remove("pop:body");
			}
		}
		
		context.complete();
		
	}
	
	/**
	 * Both hooks do nothing here; subclasses can fill them in.
	 */
	protected void prepareRequest(RequestParams rs) throws RowException{
	}
	protected void applyProtocol (RequestParams rs) throws RowException{
		
	}

}
