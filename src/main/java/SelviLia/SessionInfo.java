package SelviLia;

/** The session a request belongs to; the item store keeps one subscription per topic and session id. */
public class SessionInfo {

	/**
	 * Set once; the store tells subscriptions apart by it.
	 */
	final String id;

	public SessionInfo(String id) {
		this.id = id;
	}
}
