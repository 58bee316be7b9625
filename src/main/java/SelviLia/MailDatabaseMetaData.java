/*
 * Answers the JDBC metadata queries of a MailConnection. Each getter builds its rows as
 * RequestParams, filters them by LIKE patterns through match, and wraps them in a ResultTable
 * whose columns come from TableBuilder.columns. Tables and columns come from the connection's
 * TableHandle, and a RowException from it is rethrown as a DriverSQLException. Catalog, schema and
 * table-type rows are fixed values built with one. Callers reach this class only through proxy, so
 * an interface method missing here throws SQLFeatureNotSupportedException.
 */
package SelviLia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The java.sql.DatabaseMetaData of a connection (given as proxy): its tables and columns and what
 * JDBC tools read on connect; members not here are not supported.
 */
public class MailDatabaseMetaData {

	/**
	 * The DatabaseMetaData handed out to callers; JdbcProxy routes its calls to the public methods
	 * of this object.
	 */
	DatabaseMetaData proxy;
	private MailConnection connection;

	MailDatabaseMetaData(MailConnection connection) {
		this.connection = connection;
		proxy = JdbcProxy.create(DatabaseMetaData.class, this);
	}

	/** The rows whose value of name matches the LIKE pattern (null matches all). */
	private static List<RequestParams> match(List<RequestParams> rows, String name, String pattern) {
		List<RequestParams> out = new ArrayList<RequestParams>();
		// A null pattern means no filtering, so every row passes and no regex is built.
		Pattern like = pattern == null ? null : StatementBinder.like(pattern);
		for (RequestParams r : rows)
			if (like == null || like.matcher(r.get(name)).matches())
				out.add(r);
		return out;
	}

	private static ResultSet table(String names, String ints, List<RequestParams> rows) {
		return new ResultTable(TableBuilder.columns(names, ints), rows, null);
	}

	public ResultSet getTables(String catalog, String schema, String table, String[] types) throws SQLException {
		List<RequestParams> rows = new ArrayList<RequestParams>();
		// A null types array means all table types are wanted.
		List<String> typeList = types == null ? null : Arrays.asList(types);
		try {
			// The flag is false only when types is given without TABLE. Names are filtered first,
			// and then each row is kept only if its TABLE_TYPE is listed. For example, types
			// {"SYSTEM TABLE"} keeps only system tables.
			for (RequestParams r : match(connection.handle.getTables(typeList == null || typeList.contains("TABLE")), "TABLE_NAME", table))
				if (typeList == null || typeList.contains(r.get("TABLE_TYPE")))
					rows.add(r);
		} catch (RowException e) {
			// The interface method can throw only SQLException, so the RowException's message is
			// carried over into one.
			throw new DriverSQLException(e.getMessage());
		}
		// The second list is empty, so all ten columns are plain text.
		return table("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION", "", rows);
	}

	public ResultSet getColumns(String catalog, String schema, String table, String column) throws SQLException {
		List<RequestParams> rows = new ArrayList<RequestParams>();
		// For each table whose name matches, that table's columns are filtered by the column
		// pattern and appended. The rows are therefore grouped by table, in the order getTables
		// returns them.
		try {
			// A sys_ name is a system table, never a mailbox.
			for (RequestParams t : match(connection.handle.getTables(table == null || !connection.handle.isSystemTable(table)), "TABLE_NAME", table))
				rows.addAll(match(connection.handle.getColumns(t.get("TABLE_NAME")), "COLUMN_NAME", column));
		} catch (RowException e) {
			throw new DriverSQLException(e.getMessage());
		}
		// The second list names the columns that JDBC defines as numeric.
		return table("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,REMARKS,COLUMN_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE",
				"DATA_TYPE,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION", rows);
	}

	public ResultSet getCatalogs() {
		// There is a single catalog, so the result has exactly one row.
		return table("TABLE_CAT", "", one("TABLE_CAT", TableHandle.CATALOG));
	}

	public ResultSet getSchemas() {
		List<RequestParams> rows = one("TABLE_SCHEM", TableHandle.SCHEMA);
		// The row from one is reused, and the catalog name is added as a second column.
		rows.get(0).set("TABLE_CATALOG", TableHandle.CATALOG);
		return table("TABLE_SCHEM,TABLE_CATALOG", "", rows);
	}

	public ResultSet getSchemas(String catalog, String schema) {
		// The arguments are ignored, and the one fixed schema is always returned.
		return getSchemas();
	}

	public ResultSet getTableTypes() {
		// SYSTEM TABLE comes before TABLE, which keeps the rows in the alphabetical order JDBC
		// asks of this result.
		List<RequestParams> rows = one("TABLE_TYPE", "SYSTEM TABLE");
		rows.addAll(one("TABLE_TYPE", "TABLE"));
		return table("TABLE_TYPE", "", rows);
	}

	/**
	 * The list returned is a mutable ArrayList, so callers can add rows to it or set more columns
	 * on its row.
	 */
	private static List<RequestParams> one(String name, String value) {
		List<RequestParams> rows = new ArrayList<RequestParams>();
		rows.add(new RequestParams());
		rows.get(0).set(name, value);
		return rows;
	}

	/**
	 * This returns the connection's proxy rather than the MailConnection itself, so callers get
	 * the java.sql.Connection view.
	 */
	public Connection getConnection() { return connection.proxy; }
	public String getURL() { return connection.handle.url; }
	public String getUserName() { return connection.handle.getProperty("User"); }
	public boolean isReadOnly() { return connection.isReadOnly(); }
	public String getDatabaseProductName() { return "Email"; }
	public String getDatabaseProductVersion() { return "1.0"; }
	public String getDriverName() { return "Email JDBC Driver"; }
	public String getDriverVersion() { return "0.0"; }
	public int getDriverMajorVersion() { return 0; }
	public int getDriverMinorVersion() { return 0; }
	public String getIdentifierQuoteString() { return "\""; }
	public String getCatalogTerm() { return "catalog"; }
	public String getSchemaTerm() { return "schema"; }
	public String getProcedureTerm() { return "operation"; }
	public String getSearchStringEscape() { return "\\"; }
	public String getExtraNameCharacters() { return ""; }
	/**
	 * These are the keywords this driver accepts beyond standard SQL.
	 */
	public String getSQLKeywords() { return "EXEC,LIMIT"; }
	public boolean supportsTransactions() { return false; }
	public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
	/**
	 * Only forward-only cursors are offered.
	 */
	public boolean supportsResultSetType(int type) { return type == ResultSet.TYPE_FORWARD_ONLY; }
	/**
	 * Only forward-only, read-only result sets are reported as supported.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency) { return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY; }
	public boolean supportsSchemasInDataManipulation() { return true; }
	public boolean supportsCatalogsInDataManipulation() { return true; }
}
