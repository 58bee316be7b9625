package SelviLia;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes the driver's JDBC objects: the connection of a TableHandle, and result tables.
 */
public class TableBuilder {

	public static Connection createConnection(TableHandle handle) {
		return new MailConnection(handle).proxy;
	}

	/** A ResultTable from flat values: each columns.length of them make one row. */
	public static ResultTable build(String[] values, ColumnMeta[] columns, Statement statement) {
		List<RequestParams> rows = new ArrayList<RequestParams>();
		// Values short of a full row are dropped: 7 values over 3 columns give 2 rows.
		for (int i = 0; i + columns.length <= values.length; i += columns.length) {
			RequestParams row = new RequestParams();
			for (int j = 0; j < columns.length; j++)
				row.set(columns[j].name, values[i + j]);
			rows.add(row);
		}
		return new ResultTable(columns, rows, statement);
	}

	/** VARCHAR columns of the names (comma separated), INTEGER those among ints. */
	public static ColumnMeta[] columns(String names, String ints) {
		// Names are compared as they stand, without trimming; an empty ints makes every column
		// VARCHAR.
		List<String> integers = Arrays.asList(ints.split(","));
		String[] n = names.split(",");
		ColumnMeta[] columns = new ColumnMeta[n.length];
		for (int i = 0; i < n.length; i++)
			columns[i] = integers.contains(n[i]) ? new ColumnMeta(n[i], 10, Types.INTEGER) : new ColumnMeta(n[i], 255, Types.VARCHAR);
		return columns;
	}
}
