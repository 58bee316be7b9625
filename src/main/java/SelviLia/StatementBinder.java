package SelviLia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import SelviLia.SqlStatement.Expr;

/**
 * Binds a statement to its table and its parameter values, and works out the values of its parts.
 */
public class StatementBinder {

	/** Command types: any statement; one run as an update (no rows out); one run as a query. */
	public static final int ANY = 0, UPDATE = 1, QUERY = 2;

	private TableHandle table;
	private int commandType;
	private SqlStatement statement;
	private String[] values = new String[0];

	public void setTable(TableHandle table) {
		this.table = table;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	public int getCommandType() {
		return commandType;
	}

	public void setStatement(SqlStatement statement) {
		this.statement = statement;
	}

	/** The statement's parameters in order, "?" or "@name". */
	public String[] getParameterInfo() {
		return statement.parameters.toArray(new String[0]);
	}

	/**
	 * Gives each parameter its value: "@name" the value of that name, else (and "?" always) the
	 * value at its position, counted from start.
	 */
	public void bind(List<NamedValue> params, int start) throws RowException {
		// Replaces the values of any earlier bind.
		values = new String[statement.parameters.size()];
		for (int i = 0; i < values.length; i++) {
			String p = statement.parameters.get(i);
			NamedValue v = null;
			// With no break, the last value of that name wins.
			for (NamedValue n : params)
				if (p.startsWith("@") && p.substring(1).equalsIgnoreCase(n.name))
					v = n;
			// Falls back to position: with start 1, the first parameter takes params[1].
			if (v == null && start + i < params.size())
				v = params.get(start + i);
			if (v == null)
				throw new RowException("StatementBinder", "No value is given for the parameter " + (i + 1) + " (" + p + ").");
			// A null value stays null; any other is bound as its text.
			values[i] = v.value == null ? null : v.value.toString();
		}
	}

	/** The value of e for the row: a column's value, a literal, a parameter, a function's result, "true" or "false" of a condition. */
	public String eval(Expr e, RequestParams row) throws RowException {
		if (e.kind == 'c')
			return row == null ? null : row.get(e.text);
		if (e.kind == 'p')
			return values[e.index];
		if (e.kind == 'o')
			return StringUtil.fromBoolean(test(e, row));
		// A literal or '*' gives its text.
		if (e.kind != 'f')
			return e.text;
		SqlFunction f = BaseFunction.forName(e.text);
		if (f == null)
			throw new RowException("StatementBinder", "The function " + e.text + " is not supported.");
		String[] args = new String[e.args.size()];
		for (int i = 0; i < args.length; i++)
			args[i] = eval(e.args.get(i), row);
		return f.execute(args);
	}

	/** Whether the row meets the condition; a comparison with NULL is false. */
	public boolean test(Expr e, RequestParams row) throws RowException {
		if (e.text.equals("AND"))
			return test(e.args.get(0), row) && test(e.args.get(1), row);
		if (e.text.equals("OR"))
			return test(e.args.get(0), row) || test(e.args.get(1), row);
		String a = eval(e.args.get(0), row), b = eval(e.args.get(1), row);
		// NULL on either side makes every comparison false, "<>" included.
		if (a == null || b == null)
			return false;
		if (e.text.equals("LIKE"))
			return like(b).matcher(a).matches();
		int c = compare(a, b);
		String op = e.text;
		// Any operator not named here is taken as not equal.
		return op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals(">") ? c > 0
				: op.equals("<=") ? c <= 0 : op.equals(">=") ? c >= 0 : c != 0;
	}

	/** Numbers compare as numbers, other values as text without regard to case; null comes first. */
	public static int compare(String a, String b) {
		// Both values must parse as numbers to compare as numbers: "10" comes after "9", but "10"
		// comes before "abc" as text.
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	/** A LIKE pattern: % any text, _ one character, \ takes the next character as it is. */
	public static Pattern like(String pattern) {
		StringBuilder re = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			// A trailing backslash is matched as itself.
			if (ch == '\\' && i + 1 < pattern.length())
				re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			else
				re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
		}
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}

	/**
	 * The result columns of a SELECT from its table's columns (* gives them all; COUNT is an INTEGER,
	 * another function or value a VARCHAR); sources gets the expression of each.
	 */
	public List<ColumnMeta> resolveColumns(List<Expr> sources) throws RowException {
		String name = QueryParser.parseTableName(statement.tableName).table;
		List<RequestParams> columns = table.getColumns(name);
		List<ColumnMeta> out = new ArrayList<ColumnMeta>();
		for (int i = 0; i < statement.values.size(); i++) {
			Expr e = statement.values.get(i);
			String label = statement.names.get(i);
			if (e.kind == '*' || e.kind == 'c') {
				boolean found = false;
				for (RequestParams c : columns) {
					String column = c.get("COLUMN_NAME");
					if (e.kind == '*' || column.equalsIgnoreCase(e.text)) {
						// With '*' each column keeps its own name; a named column takes the output
						// label.
						out.add(new ColumnMeta(e.kind == '*' ? column : label, StringUtil.toInt(c.get("COLUMN_SIZE")), StringUtil.toInt(c.get("DATA_TYPE"))));
						// sources gets one entry for each column in out, in the same order.
						sources.add(new Expr('c', column));
						found = true;
					}
				}
				if (!found && e.kind == 'c')
					throw new RowException("StatementBinder", "The table " + name + " has no column " + e.text + ".");
			} else {
				boolean count = e.kind == 'f' && e.text.equals("COUNT");
				// COUNT is reported as an INTEGER of size 10; anything else as a VARCHAR of 2000.
				out.add(new ColumnMeta(label, count ? 10 : 2000, count ? Types.INTEGER : Types.VARCHAR));
				sources.add(e);
			}
		}
		return out;
	}
}
