package SelviLia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Topics of items. Each session subscribed to a topic keeps the items published to it since it
 * subscribed, and its listener is told of each publication.
 */
public class ItemStore {

	/**
	 * Items accumulate in arrival order. Publishing the same items twice stores them twice.
	 */
	private static class Subscription {
		ItemListener listener;
		Vector items = new Vector();
	}

	/** topic -> session id -> subscription */
	private Hashtable<String, Hashtable<String, Subscription>> topics = new Hashtable<String, Hashtable<String, Subscription>>();

	/** Subscribes the session to the topic; subscribing again replaces its listener. */
	public synchronized void subscribe(String topic, SessionInfo session, ItemListener listener) {
		Hashtable<String, Subscription> subs = topics.get(topic);
		if (subs == null)
			topics.put(topic, subs = new Hashtable<String, Subscription>());
		Subscription s = subs.get(session.id);
		if (s == null)
			subs.put(session.id, s = new Subscription());
		// The items already received are kept; only the listener changes.
		s.listener = listener;
	}

	/** The items the session received on the topic, or null when it is not subscribed to it. */
	public synchronized Vector fetch(String topic, SessionInfo session) {
		Hashtable<String, Subscription> subs = topics.get(topic);
		Subscription s = subs == null ? null : subs.get(session.id);
		// A copy, so callers cannot change what the subscription holds.
		return s == null ? null : new Vector(s.items);
	}

	/** Adds the items to every subscription of the topic and tells its listener. */
	public void publish(String topic, Vector items) {
		// Targets are gathered under the lock but told after it is released. A slow listener then
		// does not block other threads' subscribe, fetch or publish.
		Vector<Subscription> targets = new Vector<Subscription>();
		synchronized (this) {
			Hashtable<String, Subscription> subs = topics.get(topic);
			if (subs != null)
				targets.addAll(subs.values());
			// Appending under the lock means a fetch sees either none or all of this publication's
			// items.
			for (Subscription s : targets)
				s.items.addAll(items);
		}
		// Each listener gets its own copy and cannot disturb the stored items or other listeners.
		for (Subscription s : targets)
			s.listener.onItemsReceived(new Vector(items));
	}
}
