/*
 * Mutable column metadata holder; CursorCommand passes one instance to getColumn and reuses it for
 * every column.
 */
package SelviLia;

public class ColumnInfo{
	public String name;
	public byte type;
	public int length;
	public int precision;
	public int scale;
	public boolean nullable;
	public boolean readOnly;
	public boolean identity;
}
