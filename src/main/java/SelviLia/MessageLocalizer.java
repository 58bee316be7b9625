package SelviLia;

/**
 * Gives the text of a message key in a scope.
 */
public interface MessageLocalizer {

	/**
	 * MessageFormatter always passes its DEFAULT_SCOPE as scope.
	 */
	String localize(String scope, String key);
}
