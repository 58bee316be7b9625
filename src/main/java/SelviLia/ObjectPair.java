/*
 * Pairs two objects by passing both to the MailCacheConnection constructor; it adds no members.
 */
package SelviLia;

public class ObjectPair extends MailCacheConnection {

	public ObjectPair(Object object1, Object object2) {
		super(object1, object2);
	}

}
