package SelviLia;

import java.text.MessageFormat;

/**
 * Builds the errors of the providers.
 */
public class ProviderErrors {

	/** An error whose message is the pattern with its {n} places filled from args; scope names the provider and is not shown. */
	public static ProviderException create(String scope, String pattern, Object[] args) {
		// A single quote in pattern starts quoted text; write '' for a literal quote. The code is
		// always 0.
		return new ProviderException(0, MessageFormat.format(pattern, args));
	}
}
