package SelviLia;

/**
 * The data events a cache fires while it loads an answer.
 */
public interface EventSink {
	/**
	 * FileCache fires this once for each record value that has a column.
	 */
	public void onFieldValue(String fieldName, String fieldValue);
	public void onTableDescribed(String fieldName, String fieldType, String text, String isNullable, String maxLength, boolean keyColumn);
}
