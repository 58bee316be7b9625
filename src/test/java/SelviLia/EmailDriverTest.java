/*
 * Drives the driver through DriverManager and checks its URL prefixes, property info, runtime key
 * answers, connection string parsing, the system table of connection properties, the statement
 * parser and the errors it raises. Most tests open a connection on URL and query
 * sys_connection_props, which is answered from ConnectionMetadata, so no mail server needs to be
 * reached; the parser tests call SqlStatement and ConnectionStringParser directly.
 */
package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.email.EmailDriver;
import java.sql.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class EmailDriverTest {

	static final String URL = "jdbc:email:Server=127.0.0.1;";

	/**
	 * Reads column i of every remaining row, so the result set is used up afterwards.
	 */
	static List<String> column(ResultSet rs, int i) throws SQLException {
		List<String> out = new ArrayList<String>();
		while (rs.next())
			out.add(rs.getString(i));
		return out;
	}

	@Test
	void prefixesFindTheDriver() throws Exception {
		Class.forName("cdata.jdbc.email.EmailDriver");
		// the three prefixes, as the driver's own fields name them
		for (java.lang.reflect.Field f : EmailDriver.class.getDeclaredFields()) {
			if (!f.getName().endsWith("UrlPrefix"))
				continue;
			f.setAccessible(true);
			String url = f.get(null) + ":";
			assertTrue(DriverManager.getDriver(url) instanceof EmailDriver, url);
		}
		assertNull(new EmailDriver().connect("jdbc:other:x", new Properties()));
		// The test expects connect to return null rather than throw for a foreign prefix and for
		// this "//" form alike.
		assertNull(new EmailDriver().connect("jdbc:email://host", new Properties()));
	}

	@Test
	void propertyInfo() throws Exception {
		Map<String, String> info = new HashMap<String, String>();
		for (DriverPropertyInfo p : DriverManager.getDriver(URL).getPropertyInfo(URL, null))
			info.put(p.name, p.value);
		assertEquals("127.0.0.1", info.get("server"));
		assertEquals("IMAP", info.get("protocol"));
		assertEquals("", info.get("user "));
		// Properties keyed as connect accepts them; the URL still wins
		Properties props = new Properties();
		props.putAll(Map.of("User", "capUser", "SMTPPort", "2526", "Read Only", "true"));
		// The same map is reused, so these entries overwrite the ones just read. User and Read
		// Only come from props, but SMTP Port=1 in the URL beats SMTPPort=2526, giving
		// "capUser|1|true".
		for (DriverPropertyInfo p : DriverManager.getDriver(URL).getPropertyInfo(URL + "SMTP Port=1", props))
			info.put(p.name, p.value);
		assertEquals("capUser|1|true", info.get("user ") + "|" + info.get("smtpport") + "|" + info.get("readonly"));
	}

	@Test
	void noLicenceNoKey() {
		assertEquals("", EmailDriver.getRTK());
		int[] err = new int[1];
		assertNull(LicenseManager.checkRuntimeKey(13, EmailDriver.class, "ANY-KEY", err));
		assertEquals(LicenseManager.REFUSED, err[0]);
		assertEquals("", LicenseInfo.LIC_TYPE_OF_LICENSE("ANY-KEY"));
		// The node id must be the same on every call, because licence installation sends it to the
		// licence server.
		assertEquals(LicenseManager.LIC_GETNODEID(), LicenseManager.LIC_GETNODEID());
	}

	@Test
	void connectUrlOverProperties() throws Exception {
		Properties props = new Properties();
		props.setProperty("User", "props");
		props.setProperty("Read only", "true");
		props.setProperty("CacheMetadata", "true");
		// The prefix is upper case, the name and value carry spaces, and the quoted Server value
		// holds a semicolon; the User from the URL still wins over "props".
		try (Connection c = DriverManager.getConnection("JDBC:EMAIL:user = url ;Server='a;b'", props)) {
			DatabaseMetaData md = c.getMetaData();
			assertEquals("url", md.getUserName());
			assertTrue(md.isReadOnly());
			// The backslash escapes the underscore, so the pattern matches "sys_" literally;
			// column 3 is TABLE_NAME.
			assertEquals(List.of("sys_connection_props"), column(md.getTables(null, null, "sys\\_%", new String[] {"SYSTEM TABLE"}), 3));
			assertEquals(List.of("NAME", "DESCRIPTION", "TYPE", "VALUES", "DEFAULT", "Category"),
					column(md.getColumns(null, null, "sys_connection_props", null), 4));
		}
		SQLException e = assertThrows(DriverSQLException.class, () -> DriverManager.getConnection("jdbc:email:User='x"));
		assertTrue(e.getMessage().contains("closing quote"));
	}

	@Test
	void connectionProps() throws Exception {
		try (Connection c = DriverManager.getConnection(URL)) {
			ResultSet rs = c.createStatement().executeQuery("SELECT * FROM sys_connection_props");
			assertEquals(6, rs.getMetaData().getColumnCount());
			List<String> names = column(rs, 1);
			// The rows must come out in the same order as ConnectionMetadata's own table.
			assertEquals(column(ConnectionMetadata.getConnectionProperties(), 1), names);
			assertTrue(names.contains("SMTP Port"));
		}
	}

	@Test
	void replaceInSelectList() throws Exception {
		try (Connection c = DriverManager.getConnection(URL)) {
			ResultSet rs = c.createStatement().executeQuery(
					"SELECT REPLACE(Name, ' ', '_') AS Under, [Default], REPLACE(Name, 'P', '-'), REPLACE(Name, 'S', '$') FROM sys_connection_props WHERE Name = 'SMTP Port'");
			assertTrue(rs.next());
			assertEquals("SMTP_Port", rs.getString("Under"));
			// The default value reads as 25 through getInt.
			assertEquals(25, rs.getInt(2));
			assertEquals("SMT- -ort|$MTP Port", rs.getString(3) + "|" + rs.getString(4));
			assertFalse(rs.next());
		}
	}

	@Test
	void preparedStatementWithParameter() throws Exception {
		try (Connection c = DriverManager.getConnection(URL)) {
			PreparedStatement ps = c.prepareStatement(
					"SELECT Name FROM sys_connection_props WHERE Name LIKE ? AND Category = @cat ORDER BY Name DESC LIMIT 2");
			ps.setString(1, "proxy%");
			ps.setString(2, "Proxy");
			// LIKE 'proxy%' matches names that begin with "Proxy", and DESC with LIMIT 2 keeps the
			// last two names in sort order.
			assertEquals(List.of("Proxy User", "Proxy SSL Type"), column(ps.executeQuery(), 1));
			ps = c.prepareStatement("SELECT COUNT(*) FROM sys_connection_props WHERE Type = ? OR Name = 'Port'");
			ps.setString(1, "Boolean");
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			// assertEquals boxes 6 as an Integer, so getObject must return an Integer, not a Long
			// or a String.
			assertEquals(6, rs.getObject(1));
		}
	}

	@Test
	void unsupportedOperatorRefused() throws Exception {
		try (Connection c = DriverManager.getConnection(URL)) {
			SQLException e = assertThrows(SQLException.class,
					() -> c.createStatement().executeQuery("SELECT * FROM sys_connection_props WHERE Name IN ('Port')"));
			assertTrue(e.getMessage().contains("IN") && e.getMessage().contains("Name"), e.getMessage());
		}
	}

	@Test
	void statementsRunWhereTheyBelong() throws Exception {
		try (Connection c = DriverManager.getConnection(URL)) {
			Statement st = c.createStatement();
			// executeUpdate refuses a SELECT, and a DELETE on a system table is refused as
			// read-only.
			assertTrue(assertThrows(SQLException.class, () -> st.executeUpdate("SELECT * FROM sys_connection_props")).getMessage().contains("query"));
			assertTrue(assertThrows(SQLException.class, () -> st.executeUpdate("DELETE FROM sys_connection_props")).getMessage().contains("read-only"));
			assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT Nope FROM sys_connection_props")).getMessage().contains("no column Nope"));
			assertThrows(SQLFeatureNotSupportedException.class, () -> c.setSavepoint());
		}
	}

	@Test
	void parserRulesAndErrors() throws Exception {
		SqlStatement s = SqlStatement.parse("INSERT INTO [Email].[INBOX] (To, Subject) VALUES (@To, 'it''s')");
		assertEquals("INSERT", s.type);
		assertEquals(List.of("To", "Subject"), s.names);
		// The doubled quote in 'it''s' reads back as a single quote.
		assertEquals("it's", s.values.get(1).text);
		assertEquals(List.of("@To"), s.parameters);
		TableName t = QueryParser.parseTableName(QueryParser.parse("SELECT * FROM Email.\"Sent Items\"").getStatement().tableName);
		assertEquals("Email|Sent Items", t.schema + "|" + t.table);
		s = SqlStatement.parse("UPDATE INBOX SET Flags = ? WHERE Id = '5' OR (Id > 7 AND Id <= ?);");
		// The parenthesized AND group sits under the top-level OR, and the trailing semicolon is
		// accepted.
		assertEquals("OR", s.where.text);
		assertEquals(List.of("?", "?"), s.parameters);
		s = SqlStatement.parse("EXECUTE imapGetPart Id = '1', PartId = @p");
		// EXECUTE is stored as EXEC, with the procedure as tableName and its argument names in
		// order.
		assertEquals("EXEC|imapGetPart|[Id, PartId]", s.type + "|" + s.tableName + "|" + s.names);
		assertEquals("DELETE", SqlStatement.parse("delete from INBOX where Id = -3").type);
		String[][] bad = {{"SELECT * FROM t WHERE a = 'x", "not closed"}, {"SELECT a", "ends too soon"},
				{"DROP TABLE t", "not supported"}, {"INSERT INTO t (a, b) VALUES (1)", "2 columns"},
				{"SELECT * FROM t WHERE a NOT LIKE 'x'", "NOT"}, {"SELECT * FROM t LIMIT 5 5", "near '5'"}};
		for (String[] b : bad)
			assertTrue(assertThrows(RowException.class, () -> SqlStatement.parse(b[0])).getMessage().contains(b[1]), b[0]);
	}

	@Test
	void connectionStringRulesAndErrors() throws Exception {
		Hashtable<String, String> p = ConnectionStringParser.parse(" User = me ; ;Password=\"a;b\"\"c\";Other='x=1' ; Empty=");
		// Names and values are trimmed and the empty segment is skipped. Inside double quotes a
		// semicolon is kept and a doubled quote gives one quote, and "Empty=" gives an empty
		// value.
		assertEquals(Map.of("User", "me", "Password", "a;b\"c", "Other", "x=1", "Empty", ""), p);
		String[][] bad = {{"User", "no value"}, {"=x", "no name"}, {"A='x", "closing quote"}, {"A='x' y;", "after the quoted"}};
		for (String[] b : bad)
			assertTrue(assertThrows(DriverSQLException.class, () -> ConnectionStringParser.parse(b[0])).getMessage().contains(b[1]), b[0]);
	}
}
