package SelviLia;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement as QueryParser reads it.
 */
public class SqlStatement {

	/** SELECT, INSERT, UPDATE, DELETE or EXEC. */
	public String type;
	/** The table as written (catalog.schema.table, quoted parts kept), or the name of an EXEC. */
	public String tableName;
	/** The output names of a SELECT, the columns of an INSERT or UPDATE, the argument names of an EXEC. */
	public List<String> names = new ArrayList<String>();
	/** The expression of each name. */
	public List<Expr> values = new ArrayList<Expr>();
	/**
	 * orderBy and descending run in step, one entry each per ordering column.
	 */
	public Expr where;
	public List<String> orderBy = new ArrayList<String>();
	public List<Boolean> descending = new ArrayList<Boolean>();
	/** The LIMIT, or null. */
	public Expr limit;
	/** The parameters, "?" or "@name", in the order they appear. */
	public List<String> parameters = new ArrayList<String>();

	public static SqlStatement parse(String sql) throws RowException {
		return QueryParser.parse(sql).getStatement();
	}

	/**
	 * A part of a statement. kind: 'c' column (text is its name), 'l' literal (text, null for NULL),
	 * 'p' parameter (index into parameters), 'f' function (text is its name in capitals, args),
	 * 'o' operator (text is =, LIKE, AND, ..., args are its two sides), '*' all columns.
	 */
	public static class Expr {
		public char kind;
		public String text;
		/**
		 * Used only by a 'p' expression.
		 */
		public int index;
		public List<Expr> args = new ArrayList<Expr>();

		public Expr(char kind, String text) {
			this.kind = kind;
			this.text = text;
		}
	}
}
