/*
 * Keeps column descriptions in the order added; getColumn copies one, by zero-based index, into a
 * ColumnInfo the caller supplies, so stored objects are not handed out.
 */
package SelviLia;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a statement's result.
 */
public class ResultColumns implements ColumnSource {

	private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

	public void add(ColumnInfo column) {
		columns.add(column);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public void getColumn(int i, ColumnInfo info) {
		ColumnInfo c = columns.get(i);
		info.name = c.name;
		info.type = c.type;
		info.length = c.length;
		info.precision = c.precision;
		info.scale = c.scale;
		info.nullable = c.nullable;
		info.readOnly = c.readOnly;
		info.identity = c.identity;
	}
}
