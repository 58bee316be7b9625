package SelviLia;

/**
 * Listens to a mail client.
 */
public interface ClientEventListener {

	/**
	 * Takes one setting as a name and its value.
	 */
	void onSetting(String name, String value);
}
