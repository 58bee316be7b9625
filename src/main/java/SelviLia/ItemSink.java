package SelviLia;

/** Where a subscriber hands the items it receives. */
public interface ItemSink {
	/**
	 * Called with the items a subscription receives, as they arrive.
	 */
	void deliver(RequestParams[] items);
}
