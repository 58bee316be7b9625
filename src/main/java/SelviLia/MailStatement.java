/*
 * Lets JDBC callers run SQL through a PreparedStatement proxy built over this object. SQL given at
 * construction is parsed once and run by the no-argument execute methods, while the String
 * variants parse their SQL on every call. Parameters set by index collect in one list that is
 * handed to every run, including runs of SQL passed as a string. Each run replaces the stored
 * result and update count, which getResultSet and getUpdateCount then read back.
 */
package SelviLia;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;

/**
 * The java.sql.Statement and PreparedStatement of a connection (given as proxy), with parameters
 * set by index; members not here are not supported.
 */
public class MailStatement {

	/**
	 * The object handed out to callers; results are linked back to it instead of to this class.
	 */
	PreparedStatement proxy;
	private MailConnection connection;
	/**
	 * Null when the statement was built without SQL.
	 */
	private SqlStatement prepared;
	private List<NamedValue> params = new ArrayList<NamedValue>();
	private ResultTable result;
	/**
	 * -1 means there is no count: nothing has run yet, the last run gave rows, or getMoreResults
	 * cleared it.
	 */
	private int updateCount = -1;
	private boolean closed;

	/**
	 * Parsing comes before the proxy is created, so bad SQL fails the constructor before anything
	 * is handed out.
	 */
	MailStatement(MailConnection connection, String sql) throws SQLException {
		this.connection = connection;
		if (sql != null)
			prepared = parse(sql);
		proxy = JdbcProxy.create(PreparedStatement.class, this);
	}

	/**
	 * Turns the parser's RowException into a DriverSQLException with the same message, so callers
	 * only ever see SQLExceptions.
	 */
	private static SqlStatement parse(String sql) throws SQLException {
		try {
			return SqlStatement.parse(sql);
		} catch (RowException e) {
			throw new DriverSQLException(e.getMessage());
		}
	}

	/** Runs the statement as the command type; true when it gave rows. */
	private boolean run(SqlStatement st, int type) throws SQLException {
		// Either this statement or its connection being closed stops a run before any binding work
		// begins.
		if (closed || connection.isClosed())
			throw new SQLException("The statement is closed.");
		try {
			// The binder is bound to the connection's handle, the command type and the parsed
			// statement; the executor then takes its parameter info from the binder.
			StatementBinder binder = new StatementBinder();
			binder.setTable(connection.handle);
			binder.setCommandType(type);
			binder.setStatement(st);
			CommandExecutor executor = new CommandExecutor(connection.handle);
			executor.binder = binder;
			executor.startIndex = 0;
			executor.parameterInfo = binder.getParameterInfo();
			// Every collected value has a null name, so the values fill placeholders in list
			// order.
			executor.getParameters().addAll(params);
			boolean rows = executor.execute(st);
			result = executor.getResult();
			// An update that touches 3 rows gives rows false and an update count of 3; a query
			// that gives rows leaves the count at -1.
			updateCount = rows ? -1 : executor.rowCounts[0];
			if (result != null)
				result.setStatement(proxy);
			return rows;
		} catch (RowException e) {
			throw new DriverSQLException(e.getMessage());
		}
	}

	/**
	 * The three String overloads parse their own SQL and ignore the prepared statement, but they
	 * still bind whatever parameters are set.
	 */
	public ResultSet executeQuery(String sql) throws SQLException { run(parse(sql), StatementBinder.QUERY); return result; }
	public int executeUpdate(String sql) throws SQLException { run(parse(sql), StatementBinder.UPDATE); return updateCount; }
	public boolean execute(String sql) throws SQLException { return run(parse(sql), StatementBinder.ANY); }
	public ResultSet executeQuery() throws SQLException { run(prepared, StatementBinder.QUERY); return result; }
	public int executeUpdate() throws SQLException { run(prepared, StatementBinder.UPDATE); return updateCount; }
	public boolean execute() throws SQLException { return run(prepared, StatementBinder.ANY); }
	public ResultSet getResultSet() { return result; }
	public int getUpdateCount() { return updateCount; }
	/**
	 * There is never a further result; both fields are cleared so later getters report none.
	 */
	public boolean getMoreResults() { result = null; updateCount = -1; return false; }

	/** Sets the parameter at index (from 1), the n-th "?" or "@name" of the statement. */
	private void set(int index, Object value) throws SQLException {
		// On an empty list, set(3, "x") adds two null-valued entries, then puts "x" at position 2;
		// setting the same index again replaces the value.
		if (index < 1)
			throw new SQLException("Parameter indexes start at 1.");
		while (params.size() < index)
			params.add(new NamedValue(null, null));
		params.set(index - 1, new NamedValue(null, value));
	}

	public void setString(int i, String v) throws SQLException { set(i, v); }
	public void setInt(int i, int v) throws SQLException { set(i, v); }
	public void setLong(int i, long v) throws SQLException { set(i, v); }
	public void setBoolean(int i, boolean v) throws SQLException { set(i, v); }
	public void setObject(int i, Object v) throws SQLException { set(i, v); }
	/**
	 * The SQL type is ignored; only a null value is stored.
	 */
	public void setNull(int i, int type) throws SQLException { set(i, null); }
	/**
	 * After this, runs get no parameter values until new ones are set.
	 */
	public void clearParameters() { params.clear(); }

	public Connection getConnection() { return connection.proxy; }
	/**
	 * Only marks the statement closed; run checks the flag, and nothing is released.
	 */
	public void close() { closed = true; }
	public boolean isClosed() { return closed; }
	public int getFetchSize() { return 0; }
	/** A hint; all rows come at once. */
	public void setFetchSize(int rows) { }
	public int getResultSetType() { return ResultSet.TYPE_FORWARD_ONLY; }
	public int getResultSetConcurrency() { return ResultSet.CONCUR_READ_ONLY; }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }
}
