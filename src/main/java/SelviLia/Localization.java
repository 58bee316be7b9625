package SelviLia;

/**
 * The language of the driver's messages.
 */
public class Localization {

	private static String language = "en";

	public static void setLanguage(String lang) {
		// Static, so it applies to every connection in this JVM.
		language = lang;
	}
}
