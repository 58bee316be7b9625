/*
 * Serves rows already held in memory through the JDBC ResultSet interface, read-only and
 * forward-only. Each row is a RequestParams keyed by column name, and columns gives the 1-based
 * order, names and types. next moves the cursor; every getter goes through value, which checks the
 * set is open and on a row, finds the column's value and records wasNull. Typed getters parse that
 * text: numbers through BigDecimal, booleans through StringUtil, timestamps as mail dates. The
 * ResultSetMetaData-shaped methods read columns, and every other ResultSet member throws
 * SQLFeatureNotSupportedException.
 */
package SelviLia;

import jakarta.mail.internet.MailDateFormat;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.text.ParseException;
import java.sql.*;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The rows of a result, a forward-only ResultSet over its rows. It describes its columns too:
 * getMetaData gives its members of ResultSetMetaData (others are not supported).
 */
public class ResultTable implements ResultSet {

	/**
	 * Public and stored without copying, so the caller's list is the one the cursor walks.
	 */
	public List<RequestParams> rows;
	/**
	 * Entry k is JDBC column k + 1; several entries may share a name and are then told apart by
	 * position, as value shows.
	 */
	public ColumnMeta[] columns;
	private Statement statement;
	/**
	 * -1 means before the first row; next stops it at rows.size(), meaning after the last.
	 */
	private int row = -1;
	/**
	 * wasNull is rewritten by each value read and describes only the latest one.
	 */
	private boolean closed, wasNull;

	public ResultTable(ColumnMeta[] columns, List<RequestParams> rows, Statement statement) {
		this.columns = columns;
		this.rows = rows;
		this.statement = statement;
	}

	/**
	 * Replaces the Statement that getStatement reports.
	 */
	void setStatement(Statement statement) {
		this.statement = statement;
	}

	/**
	 * Shared by every unsupported member and by unwrap for a class this object is not.
	 */
	private static SQLException no() {
		return new SQLFeatureNotSupportedException();
	}

	/**
	 * Maps a 1-based JDBC index into the array, rejecting 0, negatives and indexes past the last
	 * column.
	 */
	private ColumnMeta column(int i) throws SQLException {
		if (i < 1 || i > columns.length)
			throw new SQLException("There is no column " + i + ".");
		return columns[i - 1];
	}

	/**
	 * The closed and row checks come first, so reading before the first next or after the end
	 * fails even for a valid column.
	 */
	private String value(int i) throws SQLException {
		if (closed || row < 0 || row >= rows.size())
			throw new SQLException(closed ? "The result set is closed." : "There is no current row.");
		// Same-named columns share one RequestParams name holding several values; same counts
		// earlier columns with that name, case ignored, to pick one. With columns To, Cc, To,
		// column 3 reads getAt("To", 1).
		int same = 0;
		for (int j = 1; j < i; j++)
			same += columns[j - 1].name.equalsIgnoreCase(column(i).name) ? 1 : 0;
		String v = rows.get(row).getAt(column(i).name, same);
		wasNull = v == null;
		return v;
	}

	/**
	 * A null value gives 0 with wasNull true; the text is trimmed, so " 42 " reads as 42.
	 */
	private Number number(int i) throws SQLException {
		String v = value(i);
		try {
			return v == null ? 0 : new BigDecimal(v.trim());
		} catch (NumberFormatException e) {
			throw new SQLException("The value '" + v + "' is not a number.");
		}
	}

	/**
	 * Because row stops growing at rows.size(), calls past the end keep returning false; on an
	 * empty list the first call already returns false.
	 */
	public boolean next() throws SQLException {
		if (closed)
			throw new SQLException("The result set is closed.");
		if (row < rows.size())
			row++;
		return row < rows.size();
	}

	/**
	 * Matching ignores case and the first match wins, so a label reaches only the first of several
	 * same-named columns; index getters reach the rest.
	 */
	public int findColumn(String label) throws SQLException {
		for (int i = 0; i < columns.length; i++)
			if (columns[i].name.equalsIgnoreCase(label))
				return i + 1;
		throw new SQLException("There is no column " + label + ".");
	}

	public String getString(int i) throws SQLException { return value(i); }
	public String getString(String l) throws SQLException { return value(findColumn(l)); }
	/**
	 * intValue and longValue drop any fraction, so 12.9 gives 12, and values out of range keep
	 * only their low-order bits, as BigDecimal does.
	 */
	public int getInt(int i) throws SQLException { return number(i).intValue(); }
	public int getInt(String l) throws SQLException { return getInt(findColumn(l)); }
	public long getLong(int i) throws SQLException { return number(i).longValue(); }
	public long getLong(String l) throws SQLException { return getLong(findColumn(l)); }
	public boolean getBoolean(int i) throws SQLException { return StringUtil.toBoolean(value(i), false); }
	public boolean getBoolean(String l) throws SQLException { return getBoolean(findColumn(l)); }
	public Timestamp getTimestamp(String l) throws SQLException { return getTimestamp(findColumn(l)); }

	/** The value as a Timestamp: the text read as an RFC 822 date, as a message's Date is written. */
	public Timestamp getTimestamp(int i) throws SQLException {
		String v = value(i);
		try {
			// Empty text is treated like a missing value and gives null; text MailDateFormat
			// cannot parse throws a SQLException quoting it.
			return v == null || v.isEmpty() ? null : new Timestamp(new MailDateFormat().parse(v).getTime());
		} catch (ParseException e) {
			throw new SQLException("The value '" + v + "' is not a date.");
		}
	}

	public Object getObject(String l) throws SQLException { return getObject(findColumn(l)); }

	/** The value as its column's type: Integer, Boolean or String. */
	public Object getObject(int i) throws SQLException {
		// Only INTEGER and BOOLEAN columns are converted; every other type, dates included, comes
		// back as the stored String, and non-numeric text in an INTEGER column throws.
		int type = column(i).type;
		Object v = value(i);
		// The value is read once for the null test and again by getInt or getBoolean; both reads
		// hit the same row, so the result and wasNull agree.
		return v == null ? null : type == Types.INTEGER ? (Object) getInt(i) : type == Types.BOOLEAN ? (Object) getBoolean(i) : v;
	}

	public boolean wasNull() { return wasNull; }
	/**
	 * Closing only sets the flag; the rows stay in memory, but next and every getter then throw.
	 */
	public void close() { closed = true; }
	public boolean isClosed() { return closed; }
	/**
	 * JdbcProxy.create gets this table as the target for a ResultSetMetaData; the column methods
	 * further down carry that interface's signatures.
	 */
	public ResultSetMetaData getMetaData() { return JdbcProxy.create(ResultSetMetaData.class, this); }
	public Statement getStatement() { return statement; }
	public int getType() { return TYPE_FORWARD_ONLY; }
	public int getConcurrency() { return CONCUR_READ_ONLY; }
	public int getHoldability() { return CLOSE_CURSORS_AT_COMMIT; }
	public int getFetchDirection() { return FETCH_FORWARD; }
	public int getFetchSize() { return 0; }
	/** A hint; all rows are held already. */
	public void setFetchSize(int n) { }
	public SQLWarning getWarnings() { return null; }
	public void clearWarnings() { }
	/**
	 * Returns this table for any type it is an instance of, such as ResultSet; any other type
	 * throws SQLFeatureNotSupportedException.
	 */
	public <T> T unwrap(Class<T> c) throws SQLException { if (c.isInstance(this)) return c.cast(this); throw no(); }
	public boolean isWrapperFor(Class<?> c) { return c.isInstance(this); }

	/**
	 * From here to isNullable the methods are not ResultSet members; they have ResultSetMetaData's
	 * signatures and read columns with 1-based indexes.
	 */
	public int getColumnCount() { return columns.length; }
	public String getColumnName(int i) throws SQLException { return column(i).name; }
	/**
	 * Label and name are the same, since a column has a single name here.
	 */
	public String getColumnLabel(int i) throws SQLException { return column(i).name; }
	public int getColumnType(int i) throws SQLException { return column(i).type; }
	/**
	 * JDBCType.valueOf throws IllegalArgumentException for a code that is not a java.sql.Types
	 * constant, so column types must be standard codes.
	 */
	public String getColumnTypeName(int i) throws SQLException { return JDBCType.valueOf(column(i).type).getName(); }
	/**
	 * Kept in step with getObject: Integer, Boolean, otherwise String.
	 */
	public String getColumnClassName(int i) throws SQLException { int t = column(i).type; return (t == Types.INTEGER ? Integer.class : t == Types.BOOLEAN ? Boolean.class : String.class).getName(); }
	/**
	 * Display size and precision both report the column's size.
	 */
	public int getColumnDisplaySize(int i) throws SQLException { return column(i).size; }
	public int getPrecision(int i) throws SQLException { return column(i).size; }
	/**
	 * column(i) is called only to reject a bad index; scale is always 0, and every column reports
	 * itself nullable.
	 */
	public int getScale(int i) throws SQLException { column(i); return 0; }
	public int isNullable(int i) throws SQLException { column(i); return ResultSetMetaData.columnNullable; }

	// The members below are not supported.
	public boolean absolute(int a) throws SQLException { throw no(); }
	public void afterLast() throws SQLException { throw no(); }
	public void beforeFirst() throws SQLException { throw no(); }
	public void cancelRowUpdates() throws SQLException { throw no(); }
	public void deleteRow() throws SQLException { throw no(); }
	/**
	 * The cursor moves only forward through next; first, last, absolute, relative, previous and
	 * the before and after moves all throw.
	 */
	public boolean first() throws SQLException { throw no(); }
	public Array getArray(int a) throws SQLException { throw no(); }
	public Array getArray(String a) throws SQLException { throw no(); }
	public InputStream getAsciiStream(String a) throws SQLException { throw no(); }
	public InputStream getAsciiStream(int a) throws SQLException { throw no(); }
	public BigDecimal getBigDecimal(int a, int b) throws SQLException { throw no(); }
	/**
	 * Although number() parses through BigDecimal, getBigDecimal is not offered; numbers are read
	 * with getInt, getLong or getObject.
	 */
	public BigDecimal getBigDecimal(int a) throws SQLException { throw no(); }
	public BigDecimal getBigDecimal(String a) throws SQLException { throw no(); }
	public BigDecimal getBigDecimal(String a, int b) throws SQLException { throw no(); }
	public InputStream getBinaryStream(String a) throws SQLException { throw no(); }
	public InputStream getBinaryStream(int a) throws SQLException { throw no(); }
	public Blob getBlob(String a) throws SQLException { throw no(); }
	public Blob getBlob(int a) throws SQLException { throw no(); }
	public byte getByte(String a) throws SQLException { throw no(); }
	public byte getByte(int a) throws SQLException { throw no(); }
	public byte[] getBytes(String a) throws SQLException { throw no(); }
	public byte[] getBytes(int a) throws SQLException { throw no(); }
	public Reader getCharacterStream(int a) throws SQLException { throw no(); }
	public Reader getCharacterStream(String a) throws SQLException { throw no(); }
	public Clob getClob(int a) throws SQLException { throw no(); }
	public Clob getClob(String a) throws SQLException { throw no(); }
	public String getCursorName() throws SQLException { throw no(); }
	/**
	 * Dates come only through getTimestamp; every getDate and getTime form throws.
	 */
	public Date getDate(int a) throws SQLException { throw no(); }
	public Date getDate(String a) throws SQLException { throw no(); }
	public Date getDate(String a, Calendar b) throws SQLException { throw no(); }
	public Date getDate(int a, Calendar b) throws SQLException { throw no(); }
	/**
	 * getDouble and getFloat throw as well; a fractional value can still be read as text with
	 * getString.
	 */
	public double getDouble(int a) throws SQLException { throw no(); }
	public double getDouble(String a) throws SQLException { throw no(); }
	public float getFloat(String a) throws SQLException { throw no(); }
	public float getFloat(int a) throws SQLException { throw no(); }
	public Reader getNCharacterStream(int a) throws SQLException { throw no(); }
	public Reader getNCharacterStream(String a) throws SQLException { throw no(); }
	public NClob getNClob(int a) throws SQLException { throw no(); }
	public NClob getNClob(String a) throws SQLException { throw no(); }
	public String getNString(String a) throws SQLException { throw no(); }
	public String getNString(int a) throws SQLException { throw no(); }
	public Object getObject(String a, Map<String, Class<?>> b) throws SQLException { throw no(); }
	public <T> T getObject(String a, Class<T> b) throws SQLException { throw no(); }
	public Object getObject(int a, Map<String, Class<?>> b) throws SQLException { throw no(); }
	/**
	 * The typed and map forms of getObject throw; getObject(int) with a cast gives the converted
	 * value.
	 */
	public <T> T getObject(int a, Class<T> b) throws SQLException { throw no(); }
	public Ref getRef(String a) throws SQLException { throw no(); }
	public Ref getRef(int a) throws SQLException { throw no(); }
	/**
	 * getRow throws, so a caller needing a row number counts its own next calls.
	 */
	public int getRow() throws SQLException { throw no(); }
	public RowId getRowId(String a) throws SQLException { throw no(); }
	public RowId getRowId(int a) throws SQLException { throw no(); }
	public SQLXML getSQLXML(String a) throws SQLException { throw no(); }
	public SQLXML getSQLXML(int a) throws SQLException { throw no(); }
	public short getShort(String a) throws SQLException { throw no(); }
	public short getShort(int a) throws SQLException { throw no(); }
	public Time getTime(String a, Calendar b) throws SQLException { throw no(); }
	public Time getTime(int a, Calendar b) throws SQLException { throw no(); }
	public Time getTime(String a) throws SQLException { throw no(); }
	public Time getTime(int a) throws SQLException { throw no(); }
	/**
	 * Only the one-argument getTimestamp forms parse; the Calendar forms throw.
	 */
	public Timestamp getTimestamp(String a, Calendar b) throws SQLException { throw no(); }
	public Timestamp getTimestamp(int a, Calendar b) throws SQLException { throw no(); }
	public URL getURL(int a) throws SQLException { throw no(); }
	public URL getURL(String a) throws SQLException { throw no(); }
	public InputStream getUnicodeStream(int a) throws SQLException { throw no(); }
	public InputStream getUnicodeStream(String a) throws SQLException { throw no(); }
	public void insertRow() throws SQLException { throw no(); }
	public boolean isAfterLast() throws SQLException { throw no(); }
	public boolean isBeforeFirst() throws SQLException { throw no(); }
	public boolean isFirst() throws SQLException { throw no(); }
	public boolean isLast() throws SQLException { throw no(); }
	public boolean last() throws SQLException { throw no(); }
	public void moveToCurrentRow() throws SQLException { throw no(); }
	public void moveToInsertRow() throws SQLException { throw no(); }
	public boolean previous() throws SQLException { throw no(); }
	public void refreshRow() throws SQLException { throw no(); }
	public boolean relative(int a) throws SQLException { throw no(); }
	public boolean rowDeleted() throws SQLException { throw no(); }
	public boolean rowInserted() throws SQLException { throw no(); }
	public boolean rowUpdated() throws SQLException { throw no(); }
	/**
	 * Throws for every direction, FETCH_FORWARD included, while getFetchDirection reports
	 * FETCH_FORWARD.
	 */
	public void setFetchDirection(int a) throws SQLException { throw no(); }
	public void updateArray(int a, Array b) throws SQLException { throw no(); }
	public void updateArray(String a, Array b) throws SQLException { throw no(); }
	public void updateAsciiStream(String a, InputStream b, long c) throws SQLException { throw no(); }
	public void updateAsciiStream(int a, InputStream b, int c) throws SQLException { throw no(); }
	public void updateAsciiStream(int a, InputStream b, long c) throws SQLException { throw no(); }
	public void updateAsciiStream(int a, InputStream b) throws SQLException { throw no(); }
	public void updateAsciiStream(String a, InputStream b) throws SQLException { throw no(); }
	public void updateAsciiStream(String a, InputStream b, int c) throws SQLException { throw no(); }
	public void updateBigDecimal(String a, BigDecimal b) throws SQLException { throw no(); }
	public void updateBigDecimal(int a, BigDecimal b) throws SQLException { throw no(); }
	public void updateBinaryStream(int a, InputStream b, long c) throws SQLException { throw no(); }
	public void updateBinaryStream(String a, InputStream b, int c) throws SQLException { throw no(); }
	public void updateBinaryStream(int a, InputStream b, int c) throws SQLException { throw no(); }
	public void updateBinaryStream(String a, InputStream b) throws SQLException { throw no(); }
	public void updateBinaryStream(String a, InputStream b, long c) throws SQLException { throw no(); }
	public void updateBinaryStream(int a, InputStream b) throws SQLException { throw no(); }
	public void updateBlob(String a, InputStream b, long c) throws SQLException { throw no(); }
	public void updateBlob(String a, InputStream b) throws SQLException { throw no(); }
	public void updateBlob(int a, InputStream b) throws SQLException { throw no(); }
	public void updateBlob(int a, InputStream b, long c) throws SQLException { throw no(); }
	public void updateBlob(String a, Blob b) throws SQLException { throw no(); }
	public void updateBlob(int a, Blob b) throws SQLException { throw no(); }
	/**
	 * Matching CONCUR_READ_ONLY, every update method throws before touching rows, so values change
	 * only by editing the RequestParams in rows.
	 */
	public void updateBoolean(int a, boolean b) throws SQLException { throw no(); }
	public void updateBoolean(String a, boolean b) throws SQLException { throw no(); }
	public void updateByte(int a, byte b) throws SQLException { throw no(); }
	public void updateByte(String a, byte b) throws SQLException { throw no(); }
	public void updateBytes(int a, byte[] b) throws SQLException { throw no(); }
	public void updateBytes(String a, byte[] b) throws SQLException { throw no(); }
	public void updateCharacterStream(int a, Reader b, long c) throws SQLException { throw no(); }
	public void updateCharacterStream(String a, Reader b, long c) throws SQLException { throw no(); }
	public void updateCharacterStream(String a, Reader b) throws SQLException { throw no(); }
	public void updateCharacterStream(int a, Reader b) throws SQLException { throw no(); }
	public void updateCharacterStream(String a, Reader b, int c) throws SQLException { throw no(); }
	public void updateCharacterStream(int a, Reader b, int c) throws SQLException { throw no(); }
	public void updateClob(String a, Clob b) throws SQLException { throw no(); }
	public void updateClob(int a, Clob b) throws SQLException { throw no(); }
	public void updateClob(int a, Reader b, long c) throws SQLException { throw no(); }
	public void updateClob(int a, Reader b) throws SQLException { throw no(); }
	public void updateClob(String a, Reader b) throws SQLException { throw no(); }
	public void updateClob(String a, Reader b, long c) throws SQLException { throw no(); }
	public void updateDate(String a, Date b) throws SQLException { throw no(); }
	public void updateDate(int a, Date b) throws SQLException { throw no(); }
	public void updateDouble(int a, double b) throws SQLException { throw no(); }
	public void updateDouble(String a, double b) throws SQLException { throw no(); }
	public void updateFloat(int a, float b) throws SQLException { throw no(); }
	public void updateFloat(String a, float b) throws SQLException { throw no(); }
	public void updateInt(int a, int b) throws SQLException { throw no(); }
	public void updateInt(String a, int b) throws SQLException { throw no(); }
	public void updateLong(String a, long b) throws SQLException { throw no(); }
	public void updateLong(int a, long b) throws SQLException { throw no(); }
	public void updateNCharacterStream(int a, Reader b) throws SQLException { throw no(); }
	public void updateNCharacterStream(String a, Reader b) throws SQLException { throw no(); }
	public void updateNCharacterStream(String a, Reader b, long c) throws SQLException { throw no(); }
	public void updateNCharacterStream(int a, Reader b, long c) throws SQLException { throw no(); }
	public void updateNClob(String a, Reader b) throws SQLException { throw no(); }
	public void updateNClob(int a, Reader b) throws SQLException { throw no(); }
	public void updateNClob(int a, NClob b) throws SQLException { throw no(); }
	public void updateNClob(String a, Reader b, long c) throws SQLException { throw no(); }
	public void updateNClob(String a, NClob b) throws SQLException { throw no(); }
	public void updateNClob(int a, Reader b, long c) throws SQLException { throw no(); }
	public void updateNString(String a, String b) throws SQLException { throw no(); }
	public void updateNString(int a, String b) throws SQLException { throw no(); }
	public void updateNull(int a) throws SQLException { throw no(); }
	public void updateNull(String a) throws SQLException { throw no(); }
	public void updateObject(String a, Object b, int c) throws SQLException { throw no(); }
	public void updateObject(int a, Object b) throws SQLException { throw no(); }
	public void updateObject(int a, Object b, int c) throws SQLException { throw no(); }
	public void updateObject(String a, Object b) throws SQLException { throw no(); }
	public void updateRef(int a, Ref b) throws SQLException { throw no(); }
	public void updateRef(String a, Ref b) throws SQLException { throw no(); }
	public void updateRow() throws SQLException { throw no(); }
	public void updateRowId(int a, RowId b) throws SQLException { throw no(); }
	public void updateRowId(String a, RowId b) throws SQLException { throw no(); }
	public void updateSQLXML(String a, SQLXML b) throws SQLException { throw no(); }
	public void updateSQLXML(int a, SQLXML b) throws SQLException { throw no(); }
	public void updateShort(int a, short b) throws SQLException { throw no(); }
	public void updateShort(String a, short b) throws SQLException { throw no(); }
	/**
	 * updateString throws too, even though every value is stored as text.
	 */
	public void updateString(String a, String b) throws SQLException { throw no(); }
	public void updateString(int a, String b) throws SQLException { throw no(); }
	public void updateTime(int a, Time b) throws SQLException { throw no(); }
	public void updateTime(String a, Time b) throws SQLException { throw no(); }
	public void updateTimestamp(String a, Timestamp b) throws SQLException { throw no(); }
	public void updateTimestamp(int a, Timestamp b) throws SQLException { throw no(); }
}
