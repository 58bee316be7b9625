/*
 * Checks that ItemSubscriber passes items published on its topic through the registry's itemStore
 * to the callback and keeps them for fetchItems.
 */
package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class ItemSubscriberTest {

	@Test
	void subscribedTopicIsDeliveredAndFetched() {
		ServiceRegistry registry = new ServiceRegistry();
		ItemSubscriber subscriber = new ItemSubscriber(registry);
		SessionRequestParams params = new SessionRequestParams(new SessionInfo("s1"));
		List<RequestParams> got = new ArrayList<RequestParams>();
		subscriber.subscribe("news", params, items -> got.addAll(List.of(items)));

		RequestParams item = new RequestParams();
		item.set("subject", "hello");
		registry.itemStore.publish("news", new Vector(List.of(item)));
		// Nothing subscribed to "other", so this item reaches no callback and fetchItems returns
		// null for it.
		registry.itemStore.publish("other", new Vector(List.of(new RequestParams())));

		assertEquals(List.of(item), got);
		assertArrayEquals(new RequestParams[] {item}, subscriber.fetchItems("news", params));
		assertNull(subscriber.fetchItems("other", params));
	}
}
