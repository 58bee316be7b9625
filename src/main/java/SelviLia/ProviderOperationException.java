package SelviLia;

/**
 * A provider operation failed; keeps the code and message of what it wraps.
 */
public class ProviderOperationException extends ProviderException {

	/**
	 * It takes no code of its own; what it carries comes from inner.
	 */
	public ProviderOperationException(Throwable inner) {
		super(inner);
	}
}
