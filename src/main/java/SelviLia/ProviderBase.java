package SelviLia;

/**
 * Base of the providers: the request they read their inputs from and write their rows to.
 */
public abstract class ProviderBase {

	/**
	 * The base never sets this; it stays null until a subclass sets it.
	 */
	protected ProviderContext context;
}
