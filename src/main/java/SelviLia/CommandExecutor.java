package SelviLia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import SelviLia.SqlStatement.Expr;

/**
 * Runs a bound statement on a connection (TableHandle).
 */
public class CommandExecutor {

	public StatementBinder binder;
	/** The position of the first parameter value this run uses. */
	public int startIndex;
	public String[] parameterInfo;
	/** The rows the last run changed or gave. */
	public int[] rowCounts = new int[0];

	private TableHandle table;
	private List<NamedValue> parameters = new ArrayList<NamedValue>();
	private ResultTable result;

	public CommandExecutor(TableHandle table) {
		this.table = table;
	}

	public List<NamedValue> getParameters() {
		return parameters;
	}

	/** The rows of the last SELECT or EXEC. */
	public ResultTable getResult() {
		return result;
	}

	/**
	 * Runs the statement. A system table (sys_*) is answered here from ConnectionMetadata (WHERE,
	 * ORDER BY and LIMIT applied); any other table, and an EXEC, goes to TableHandle.executeMailbox.
	 * Returns true when the statement gave rows (getResult).
	 */
	public boolean execute(final SqlStatement st) throws RowException {
		// Binding comes first; every branch below evaluates with the bound values.
		binder.bind(parameters, startIndex);
		boolean select = st.type.equals("SELECT"), exec = st.type.equals("EXEC");
		int type = binder.getCommandType();
		// A query run may be only SELECT or EXEC, and an update run anything but SELECT; EXEC
		// passes both, and other command types pass either.
		if (type == StatementBinder.QUERY && !select && !exec || type == StatementBinder.UPDATE && select)
			throw new RowException("CommandExecutor", select ? "A SELECT gives rows: run it as a query."
					: "A " + st.type + " gives no rows: run it as an update.");
		// Only the table part of a possibly qualified name decides whether it is a system table.
		String name = QueryParser.parseTableName(st.tableName).table;
		List<RequestParams> rows;
		// EXEC always goes to the mailbox, even when its name matches a system table.
		if (exec || !table.isSystemTable(name)) {
			rows = table.executeMailbox(st, binder);
		} else if (!select) {
			throw new RowException("CommandExecutor", "The table " + name + " is read-only.");
		} else {
			rows = new ArrayList<RequestParams>();
			for (RequestParams r : table.getSystemTable(name).rows)
				if (st.where == null || binder.test(st.where, r))
					rows.add(r);
			// ORDER BY columns are compared in turn, each descending one flipped; with no ORDER BY
			// all rows compare equal and the stable sort keeps their order.
			Collections.sort(rows, new Comparator<RequestParams>() {
				public int compare(RequestParams a, RequestParams b) {
					for (int i = 0; i < st.orderBy.size(); i++) {
						int c = StatementBinder.compare(a.get(st.orderBy.get(i)), b.get(st.orderBy.get(i)));
						if (c != 0)
							return st.descending.get(i) ? -c : c;
					}
					return 0;
				}
			});
			if (st.limit != null)
				rows = rows.subList(0, Math.min(rows.size(), StringUtil.toInt(binder.eval(st.limit, null))));
		}
		// A single count for the statement: the rows matched or returned by the mailbox.
		rowCounts = new int[]{rows.size()};
		// Only SELECT and EXEC produce a result table; any other statement leaves result null and
		// returns false.
		result = select ? select(st, rows, !table.isSystemTable(name)) : exec ? output(rows) : null;
		return result != null;
	}

	/**
	 * The SELECT's columns of the rows; with COUNT, one row (of a mailbox, the count its row holds).
	 * Each value is added under its column's label, so columns with the same label keep their own.
	 */
	private ResultTable select(SqlStatement st, List<RequestParams> rows, boolean mailbox) throws RowException {
		List<Expr> sources = new ArrayList<Expr>();
		List<ColumnMeta> columns = binder.resolveColumns(sources);
		boolean count = false;
		for (Expr e : sources)
			count |= e.kind == 'f' && e.text.equals("COUNT");
		List<RequestParams> out = new ArrayList<RequestParams>();
		// With COUNT exactly one row is made, from the first row or an empty one, so a count of no
		// rows still gives a row.
		for (RequestParams r : count ? Collections.singletonList(rows.isEmpty() ? new RequestParams() : rows.get(0)) : rows) {
			RequestParams o = new RequestParams();
			for (int i = 0; i < columns.size(); i++) {
				Expr e = sources.get(i);
				// For a system table COUNT is the number of rows left after WHERE and LIMIT; for a
				// mailbox it is the row's own count value.
				o.set(columns.get(i).name + "#", e.kind == 'f' && e.text.equals("COUNT") ? (mailbox ? r.get("count") : String.valueOf(rows.size())) : binder.eval(e, r));
			}
			out.add(o);
		}
		return new ResultTable(columns.toArray(new ColumnMeta[0]), out, null);
	}

	/** The rows of an EXEC, with a column for each name they hold. */
	private ResultTable output(List<RequestParams> rows) {
		// Insertion order puts the columns in the order names first appear, each once.
		Set<String> names = new LinkedHashSet<String>();
		for (RequestParams r : rows)
			names.addAll(r.getNames());
		List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
		for (String n : names)
			columns.add(new ColumnMeta(n, 2000, Types.VARCHAR));
		return new ResultTable(columns.toArray(new ColumnMeta[0]), rows, null);
	}
}
