/*
 * Declares nineteen void callbacks, one per kind of event; each receives its data as plain
 * arguments, such as a code with text, a name with a value, an id with an array or flags, or raw
 * bytes. As every method returns void, a listener can only react and sends nothing back.
 */
package SelviLia;

/**
 * Receives the events that a MailCacheConnection forwards.
 */
public interface ResultListener {
	public void fireErrorCode(int ec, String errorMessage);
	public void fireRowAdded(String status, int count, String id);
	public void fireCheckboxes(String id, boolean[] data);
	public void fireWarning(int ec, String errorMessage);
	public void fireFieldValue(String fieldName, String fieldValue);
	/**
	 * Nullability and maximum length arrive as strings, key membership as a boolean.
	 */
	public void fireTableDescribed(String fieldName, String fieldType, String text, String isNullable, String maxLength, boolean keyColumn);
	public void fireInfo(int ec, String message);
	public void fireNamedInt(String name, int data, String info);
	public void fireBinary(byte[] data);
	public void fireAlert(String header);
	public void fireMessage(String messageId, String from, String subject, boolean multipart);
	public void fireNotice(String data);
	public void fireArray(String id, String[] data);
	public void fireStatus(String header);
	public void fireDebug(String data);
	public void fireSubject(String header);
	public void firePair(String fieldName, String fieldValue);
	public void fireTaggedMessage(String messageId, String from, String subject, boolean multipart);
	public void fireAttribute(String name, String value);
}
