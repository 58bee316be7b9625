package SelviLia;

/**
 * A provider failure with a numeric code.
 */
public class ProviderException extends ServiceException {

	public ProviderException(int code, String message) {
		super(code, message);
	}

	/**
	 * PopClient.call uses this to wrap any failure that is not already a ProviderException.
	 */
	public ProviderException(Throwable inner) {
		super(inner);
	}
}
