package SelviLia;

/**
 * The connection's settings reach every operation as inputs.
 */
public class RequestDefaults {

	/** Copies each setting of the connection into inputs where inputs has no value for it. */
	public static void apply(OperationRequest context, RequestParams inputs) {
		// Values already present in inputs stay as they are; settings only fill gaps.
		StringUtil.copyInputs(context.getServices().getSettings(), inputs, false);
	}
}
