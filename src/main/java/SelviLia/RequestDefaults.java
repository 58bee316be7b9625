package SelviLia;

/**
 * The connection's settings reach every operation as inputs.
 */
public class RequestDefaults {

	/** Copies each setting of the connection into rs where rs has no value for it. */
	public static void apply(OperationRequest context, RequestParams rs) {
		StringUtil.copyInputs(context.getServices().getSettings(), rs, false);
	}
}
