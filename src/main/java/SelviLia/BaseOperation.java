package SelviLia;

/**
 * Base of the handlers that describe themselves with the common parts of an operation's info.
 */
public abstract class BaseOperation implements OperationHandler {

	/** The outputs every operation can give. */
	protected String commonInfo = "<output name=log# desc='The log of the operation. Only returned if &apos;showlog&apos; is TRUE.'/>";

	/** The inputs every operation takes. */
	protected String commonInputs = "<input name=showlog desc='Whether to return the list of log messages generated during the operation.' values='FALSE,TRUE' default='FALSE'/>";
}
