/*
 * Callbacks through which a connection reports errors, warnings, information, added rows, checkbox
 * states and named integer values.
 */
package SelviLia;

/**
 * The status events of a connection.
 */
public interface ConnectionListener {
	public void onErrorCode(int ec, String errorMessage);
	public void onRowAdded(String status, int count, String id, String info);
	public void onCheckboxes(String id, boolean[] data);
	public void onWarning(int ec, String errorMessage);
	public void onInfo(int ec, String message);
	public void onNamedInt(String name, int data, String info);
}
