package SelviLia;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A connection of the driver: its properties, its table and column metadata, and the running of
 * statements on its tables.
 */
public class TableHandle {

	/**
	 * Catalog and schema of every table are both "Email".
	 */
	public static final String CATALOG = "Email", SCHEMA = "Email";
	public static final String[] SYSTEM_TABLES = {"sys_connection_props"};
	/** The columns of a message that a SELECT's operations do not read as inputs. */
	private static final List<String> FILTERS = Arrays.asList("subject", "from", "to", "cc", "bcc", "date", "size",
			"flags", "labels", "threadid", "msgid", "messagebody", "headers");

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
		// Without the property no metadata is cached; calling again starts an empty cache.
		cache = StringUtil.toBoolean(getProperty("CacheMetadata"), false) ? new TableCache() : null;
	}

	public boolean isSystemTable(String table) {
		// Any name starting with sys_, in any case, counts as a system table, while getSystemTable
		// answers only sys_connection_props.
		return table.toLowerCase().startsWith("sys_");
	}

	/** A system table, answered by ConnectionMetadata. */
	public ResultTable getSystemTable(String table) throws RowException {
		if (table.equalsIgnoreCase("sys_connection_props"))
			return (ResultTable) ConnectionMetadata.getConnectionProperties();
		throw new RowException("TableHandle", "The table " + table + " does not exist.");
	}

	/**
	 * Runs a statement on a table that is not a system table (a mailbox, through MailMessagesTable on
	 * the engine) or an EXEC (EmailAdoOperation with that Operation), and returns its rows. SELECT is
	 * the action Get, INSERT Post, UPDATE Merge, DELETE Delete; the table is the input "table", the
	 * WHERE equalities (but a SELECT's on FILTERS, which filter the rows), the INSERT and SET values and
	 * the EXEC's arguments are inputs, the connection's properties reach the operation as settings (RequestDefaults). COUNT, LIMIT (maxitems),
	 * SearchCriteria and ORDER BY reach it in "_query" of the "language.service" (ConfigDefaults), the
	 * SET values in "_update". COUNT(*) or COUNT(Id) counts all messages, or the unread ones when named
	 * Unread (SELECT COUNT(*) AS Unread); it gives one row with the count in "count". The pages that
	 * rows@next leads to are fetched too, up to the LIMIT. For an INSERT, UPDATE or DELETE, the rows of
	 * the operation run.
	 */
	public List<RequestParams> executeMailbox(SqlStatement st, StatementBinder binder) throws RowException {
		// EXEC names an operation in tableName; SELECT values are select-list expressions, of
		// which only COUNT is read.
		boolean exec = st.type.equals("EXEC"), select = st.type.equals("SELECT");
		RequestParams inputs = new RequestParams(), query = new RequestParams(), update = new RequestParams();
		LanguageService language = new LanguageService();
		// query and update are filled below, after they are stored.
		language.storeResult("_query", query);
		language.storeResult("_update", update);
		if (exec) {
			inputs.set("Operation", st.tableName);
		} else {
			inputs.set("table", QueryParser.parseTableName(st.tableName).table);
			// Any type but SELECT, INSERT or UPDATE becomes Delete.
			inputs.set("Action", select ? "Get" : st.type.equals("INSERT") ? "Post" : st.type.equals("UPDATE") ? "Merge" : "Delete");
			query.set("Table", inputs.get("table"));
		}
		for (int i = 0; i < st.values.size(); i++) {
			SqlStatement.Expr e = st.values.get(i);
			// Outside SELECT, names and values pair up as inputs; an UPDATE's also go to _update.
			if (!select) {
				inputs.set(st.names.get(i), binder.eval(e, null));
				if (st.type.equals("UPDATE"))
					update.set(st.names.get(i), inputs.get(st.names.get(i)));
			} else if (e.kind == 'f' && e.text.equals("COUNT")) {
				SqlStatement.Expr a = e.args.isEmpty() ? null : e.args.get(0);
				// COUNT is refused with a WHERE, without an argument, or with one other than * or
				// Id.
				if (st.where != null || a == null || !(a.kind == '*' || a.kind == 'c' && a.text.equalsIgnoreCase("Id")))
					throw MailErrorMessages.newException("MailMessages", MailErrorMessages.countOnlyAllowed);
				// Only the alias Unread counts unread messages; any other name counts all.
				query.set("count", st.names.get(i).equalsIgnoreCase("Unread") ? "unread" : "allmail");
			}
		}
		List<SqlStatement.Expr> filters = new ArrayList<SqlStatement.Expr>();
		if (st.where != null)
			where(st.where, binder, inputs, select ? filters : null);
		if (inputs.get("SearchCriteria") != null)
			query.set("searchcriteria", inputs.get("SearchCriteria"));
		// No LIMIT, or 0, means no limit; a LIMIT that is no number throws NumberFormatException.
		int limit = st.limit == null ? 0 : StringUtil.toInt(binder.eval(st.limit, null));
		if (limit > 0)
			query.set("maxitems", "" + limit);
		String orderBy = "";
		for (int i = 0; i < st.orderBy.size(); i++)
			orderBy += (i > 0 ? ", " : "") + st.orderBy.get(i) + (st.descending.get(i) ? " DESC" : "");
		if (!orderBy.isEmpty())
			query.set("orderby", orderBy);

		// Built per call, so the settings follow the current properties.
		ServiceRegistry registry = registry();
		registry.registerService("language.service", language);
		List<RequestParams> rows = new ArrayList<RequestParams>();
		String next = null;
		do {
			RequestParams in = new RequestParams();
			// A fresh copy per page, so rows@next is set only from the second page on.
			StringUtil.copyInputs(inputs, in, true);
			if (next != null)
				in.set("rows@next", next);
			List<RequestParams> page = run(registry, in, exec ? new EmailAdoOperation() : new MailMessagesTable());
			for (RequestParams r : page) {
				boolean keep = true;
				// Filters apply after the fetch, so a page can keep fewer rows than it brought and
				// more pages may be needed.
				for (SqlStatement.Expr f : filters)
					keep &= binder.test(f, r);
				if (keep)
					rows.add(r);
			}
			// The next page's token is read from the last row; an empty page ends the loop.
			next = page.isEmpty() ? null : page.get(page.size() - 1).get("rows@next");
		} while (!StringUtil.isEmpty(next) && (limit == 0 || rows.size() < limit));
		// The last page can pass the limit; e.g. limit 10 and pages of 8 give 16 rows, cut to 10.
		return limit > 0 && rows.size() > limit ? rows.subList(0, limit) : rows;
	}

	/**
	 * The equalities of a WHERE (joined by AND) as inputs; of a SELECT, one on a message column that no
	 * operation reads (FILTERS) goes to filters instead, to filter the rows. Another condition is refused.
	 */
	private void where(SqlStatement.Expr e, StatementBinder binder, RequestParams inputs, List<SqlStatement.Expr> filters) throws RowException {
		// Only AND is walked; OR and every other operator fall to the error below.
		if (e.text.equals("AND")) {
			where(e.args.get(0), binder, inputs, filters);
			where(e.args.get(1), binder, inputs, filters);
		} else if (e.text.equals("=") && e.args.get(0).kind == 'c' && filters != null && FILTERS.contains(e.args.get(0).text.toLowerCase())) {
			filters.add(e);
		} else if (e.text.equals("=") && e.args.get(0).kind == 'c') {
			// A later equality on the same name replaces an earlier one.
			inputs.set(e.args.get(0).text, binder.eval(e.args.get(1), null));
		} else {
			throw MailErrorMessages.newException("MailMessages", MailErrorMessages.operatorNotSupported, e.text,
					e.args.isEmpty() ? "" : e.args.get(0).text);
		}
	}

	/**
	 * A registry whose settings are the connection's properties that have a value (the firewall ones
	 * as firewall_type, firewall_server, ...; User also as email, which POP reads).
	 */
	private ServiceRegistry registry() {
		ServiceRegistry registry = new ServiceRegistry();
		RequestParams settings = registry.getSettings();
		// Empty values are left out; "FirewallServer" becomes "firewall_server", as substring(8)
		// drops the 8 letters of "firewall".
		for (String n : properties.getNames())
			if (!StringUtil.isEmpty(getProperty(n)))
				settings.set(n.toLowerCase().startsWith("firewall") ? "firewall_" + n.substring(8).toLowerCase() : n, getProperty(n));
		// An email property given explicitly is kept.
		if (settings.get("email") == null && settings.get("User") != null)
			settings.set("email", settings.get("User"));
		return registry;
	}

	/**
	 * The tables of the connection, as DatabaseMetaData.getTables gives them: the system tables, and
	 * with mailboxes each mailbox that ListTablesOperation lists (ListMailboxes All or Subscribed).
	 */
	public List<RequestParams> getTables(boolean mailboxes) throws RowException {
		List<RequestParams> tables = new ArrayList<RequestParams>();
		// System tables always come first, with or without mailboxes.
		for (String t : SYSTEM_TABLES)
			tables.add(table(t, "SYSTEM TABLE"));
		if (mailboxes)
			for (RequestParams r : run(registry(), new RequestParams(), new ListTablesOperation()))
				tables.add(table(r.get("TableName"), "TABLE"));
		return tables;
	}

	/** The rows of the operation; a failure it does not declare (such as a ProviderException) becomes a RowException. */
	private static List<RequestParams> run(ServiceRegistry registry, RequestParams inputs, OperationDescriptor op) throws RowException {
		OperationRequest request = new OperationRequest(registry, inputs);
		try {
			request.run(op);
		} catch (RuntimeException e) {
			throw new RowException(StringUtil.className(op), StringUtil.formatException(e), e);
		}
		return request.getRows();
	}

	private static RequestParams table(String name, String type) {
		// Four values over four VARCHAR columns make exactly one row.
		return TableBuilder.build(new String[]{CATALOG, SCHEMA, name, type}, TableBuilder.columns("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE", ""), null).rows.get(0);
	}

	/** The columns of a table, as DatabaseMetaData.getColumns gives them. */
	public List<RequestParams> getColumns(String table) throws RowException {
		List<RequestParams> columns = cache == null ? null : cache.getColumns(table, 0);
		// A cached list is returned as it is, not copied.
		if (columns != null)
			return columns;
		columns = new ArrayList<RequestParams>();
		if (isSystemTable(table)) {
			for (ColumnMeta c : getSystemTable(table).columns)
				columns.add(column(table, columns.size() + 1, c.name, c.type, c.size));
		} else {
			for (Object o : describeMailbox(table).columns) {
				ColumnDefinition d = (ColumnDefinition) o;
				// Any datatype but int, datetime or bool becomes VARCHAR, of size 2000; the others
				// get 10.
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
		// Name and value alternate, so the loop below steps by 2.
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
		// Pairs of column name and datatype, in the order the columns are listed.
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
