package SelviLia;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A connection of the driver: its properties, its table and column metadata, and the running of
 * statements on its tables.
 */
public class TableHandle {

	public static final String CATALOG = "Email", SCHEMA = "Email";
	public static final String[] SYSTEM_TABLES = {"sys_connection_props"};

	public String name;
	/** The URL the connection was made with. */
	public String url;

	private RequestParams properties = new RequestParams();
	private TableCache cache;

	public TableHandle(String name) {
		this.name = name;
	}

	/** Sets a connection property; names compare without regard to case. */
	public void setProperty(String name, String value) {
		properties.set(name, value);
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	/** The connection's properties, the inputs the mail operations get. */
	public RequestParams getProperties() {
		return properties;
	}

	/** Runs once every property is set: with CacheMetadata the metadata is kept in a TableCache. */
	public void initialize() {
		cache = StringUtil.toBoolean(getProperty("CacheMetadata"), false) ? new TableCache() : null;
	}

	public boolean isSystemTable(String table) {
		return table.toLowerCase().startsWith("sys_");
	}

	/** A system table, answered by ConnectionMetadata. */
	public ResultTable getSystemTable(String table) throws RowException {
		if (table.equalsIgnoreCase("sys_connection_props"))
			return (ResultTable) ConnectionMetadata.getConnectionProperties();
		throw new RowException("TableHandle", "The table " + table + " does not exist.");
	}

	/**
	 * The hook of the mailbox tables: runs a statement on a table that is not a system table (a
	 * mailbox, through MailMessagesTable on the engine) or an EXEC, and returns its rows. For a SELECT
	 * they are the rows it asks for (WHERE, ORDER BY and LIMIT applied), under the column names of
	 * describeMailbox; the caller picks the selected columns from them. For an INSERT, UPDATE or
	 * DELETE, one row for each message changed. binder gives the values of the statement's parts.
	 */
	public List<RequestParams> executeMailbox(SqlStatement st, StatementBinder binder) throws RowException {
		throw new RowException("TableHandle", "The mailbox tables are not available: " + st.type + " " + st.tableName + ".");
	}

	/** The tables of the connection (the system tables), as DatabaseMetaData.getTables gives them. */
	public List<RequestParams> getTables() {
		List<RequestParams> tables = new ArrayList<RequestParams>();
		for (String t : SYSTEM_TABLES)
			tables.add(TableBuilder.build(new String[]{CATALOG, SCHEMA, t, "SYSTEM TABLE"}, TableBuilder.columns("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE", ""), null).rows.get(0));
		return tables;
	}

	/** The columns of a table, as DatabaseMetaData.getColumns gives them. */
	public List<RequestParams> getColumns(String table) throws RowException {
		List<RequestParams> columns = cache == null ? null : cache.getColumns(table, 0);
		if (columns != null)
			return columns;
		columns = new ArrayList<RequestParams>();
		if (isSystemTable(table)) {
			for (ColumnMeta c : getSystemTable(table).columns)
				columns.add(column(table, columns.size() + 1, c.name, c.type, c.size));
		} else {
			for (Object o : describeMailbox(table).columns) {
				ColumnDefinition d = (ColumnDefinition) o;
				int type = d.datatype.equals("int") ? Types.INTEGER : d.datatype.equals("datetime") ? Types.TIMESTAMP
						: d.datatype.equals("bool") ? Types.BOOLEAN : Types.VARCHAR;
				columns.add(column(table, columns.size() + 1, d.name, type, type == Types.VARCHAR ? 2000 : 10));
			}
		}
		if (cache != null)
			cache.putColumns(table, columns);
		return columns;
	}

	private RequestParams column(String table, int position, String name, int type, int size) {
		RequestParams c = new RequestParams();
		String[] v = {"TABLE_CAT", CATALOG, "TABLE_SCHEM", SCHEMA, "TABLE_NAME", table, "COLUMN_NAME", name, "DATA_TYPE", "" + type,
				"TYPE_NAME", JDBCType.valueOf(type).getName(), "COLUMN_SIZE", "" + size, "NULLABLE", "1", "ORDINAL_POSITION", "" + position, "IS_NULLABLE", "YES"};
		for (int i = 0; i < v.length; i += 2)
			c.set(v[i], v[i + 1]);
		return c;
	}

	/**
	 * The columns of a mailbox table, as MailMessagesTable, Pop3Provider and the IMAP operations
	 * name them; the last ones are inputs of the operations.
	 */
	public static TableDescriptor describeMailbox(String mailbox) {
		TableDescriptor t = new TableDescriptor("", mailbox, "The messages of the mailbox " + mailbox + ".");
		String[] columns = {"Id", "string", "Mailbox", "string", "Subject", "string", "From", "string", "To", "string",
				"CC", "string", "BCC", "string", "Date", "datetime", "Size", "int", "Flags", "string", "Labels", "string",
				"ThreadId", "string", "MsgId", "string", "MessageBody", "string", "IsHTML", "bool", "Headers", "string",
				"Attachments", "string", "AttachmentData", "string", "PartIds", "string", "PartFilenames", "string",
				"PartContentTypes", "string", "PartSizes", "string", "SearchCriteria", "string",
				"ItemsPerPage", "int", "IncludeMessage", "bool", "DownloadAttachments", "bool", "AttachmentFolder", "string",
				"EMLFolder", "string", "Overwrite", "bool", "Importance", "string", "Priority", "string", "Sensitivity", "string"};
		for (int i = 0; i < columns.length; i += 2)
			t.addColumn(columns[i], columns[i + 1]);
		return t;
	}
}
