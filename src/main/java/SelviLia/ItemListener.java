package SelviLia;

import java.util.Vector;

/** Told by the item store of the items published to a topic it subscribed to. */
public interface ItemListener {
	/**
	 * Gets its own copy of the published items, on the publishing thread, outside the store's
	 * lock.
	 */
	void onItemsReceived(Vector items);
}
