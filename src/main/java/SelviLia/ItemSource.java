package SelviLia;

/**
 * Gives the items of a topic to a session: as they are published (subscribe) or on request (fetchItems).
 */
public interface ItemSource {
	/**
	 * Items published after this call go to sink.
	 */
	void subscribe(String topic, RequestParams requestParams, ItemSink sink);

	/**
	 * Returns the items of the topic for this session on demand.
	 */
	RequestParams[] fetchItems(String topic, RequestParams requestParams);
}
