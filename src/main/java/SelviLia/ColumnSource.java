package SelviLia;

/**
 * Columns described to a client.
 */
public interface ColumnSource {

	/**
	 * The indexes given to getColumn run from 0 to this count minus one.
	 */
	int getColumnCount();

	/** Fills info with column i (from 0). */
	void getColumn(int i, ColumnInfo info);
}
