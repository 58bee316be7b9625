package SelviLia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The java.sql.Connection of a TableHandle (given as proxy); members not here are not supported.
 */
public class MailConnection {

	TableHandle handle;
	Connection proxy;
	private boolean closed;

	public MailConnection(TableHandle handle) {
		this.handle = handle;
		// Members of Connection not defined here throw SQLFeatureNotSupportedException through the
		// proxy.
		proxy = JdbcProxy.create(Connection.class, this);
	}

	public Statement createStatement() throws SQLException {
		// A statement with no SQL yet, given at execute.
		return prepareStatement(null);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		if (closed)
			throw new SQLException("The connection is closed.");
		return new MailStatement(this, sql).proxy;
	}

	public DatabaseMetaData getMetaData() {
		return new MailDatabaseMetaData(this).proxy;
	}

	/**
	 * Ends the mail sessions the connection kept (popDisconnect or imapDisconnect), so a later
	 * connection over POP sees the mail that came meanwhile.
	 */
	public void close() throws SQLException {
		// The disconnect runs before closed is set, because createStatement refuses once closed.
		// If it throws, the connection stays open and close may be called again.
		if (!closed)
			createStatement().execute("POP".equalsIgnoreCase(handle.getProperty("Protocol")) ? "EXEC popDisconnect" : "EXEC imapDisconnect");
		closed = true;
	}
	public boolean isClosed() { return closed; }
	/**
	 * Answers from local state, without a server round trip; timeout is ignored.
	 */
	public boolean isValid(int timeout) { return !closed; }
	public boolean getAutoCommit() { return true; }

	/** Each statement stands alone: there are no transactions to begin. */
	public void setAutoCommit(boolean on) throws SQLException {
		// true is accepted as a no-op, since every statement already commits on its own.
		if (!on)
			throw new SQLFeatureNotSupportedException("Transactions are not supported.");
	}

	public boolean isReadOnly() { return StringUtil.toBoolean(handle.getProperty("Readonly"), false); }
	public int getTransactionIsolation() { return Connection.TRANSACTION_NONE; }
	public String getCatalog() { return TableHandle.CATALOG; }
	public String getSchema() { return TableHandle.SCHEMA; }
	/** The connection's TableHandle (the remoting daemon serves its tables). */
	public <T> T unwrap(Class<T> type) throws SQLException {
		// Only the TableHandle itself or its supertypes unwrap.
		if (!type.isInstance(handle))
			throw new SQLFeatureNotSupportedException("The connection is no " + type.getName() + ".");
		return type.cast(handle);
	}

	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }
}
