/*
 * Supplies connection metadata from fixed data. getConnectionProperties builds a new table on
 * every call, with one row per property giving its name, description, type, allowed values,
 * default and category, and sorts the rows by category and then by name. isReservedWord checks a
 * word against a small fixed set, ignoring case. getOperators lists the comparison and logical
 * operators. The reserved-word set and the operator array are each built on the first call and
 * kept in static fields that later calls reuse.
 */
package SelviLia;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Metadata for a connection's properties.
 */
class ConnectionMetadata {

	/**
	 * An array of supported operators
	 */
	private static String[] operators;

	/**
	 * A hashtable containing reserved words
	 */
	private static Hashtable<String, Boolean> reservedWords;

	/**
	 * Lists all properties supported by the Email provider, with their default values, descriptions, and categories.
	 * @return A ResultTable of all supported properties.
	 * @see ResultTable
	 */
	public static ResultSet getConnectionProperties()
	{
		// The column definitions.
		ColumnMeta[] columns =  { new ColumnMeta("NAME", 255, Types.VARCHAR),
			new ColumnMeta("DESCRIPTION", 2000, Types.VARCHAR),
			new ColumnMeta("TYPE", 255, Types.VARCHAR),
			new ColumnMeta("VALUES", 2000, Types.VARCHAR),
			new ColumnMeta("DEFAULT", 2000, Types.VARCHAR),
			new ColumnMeta("Category", 255, Types.VARCHAR)
		};
		// The list is flat; every six consecutive entries make one row in the column order of
		// columns: name, description, type, values, default, category.
		List<String> list = new ArrayList<String>();
		// Passed to toArray only to fix the element type; because its length is zero, toArray
		// allocates a new String array sized to the list, 246 entries for the 41 rows below.
		String[] emptyArray = new String[0];

		// Position in this list does not decide the output order, because the sort below sets it,
		// so a new row can go anywhere. Its six values must stay together and in column order,
		// since one missing or extra value shifts every later row into the wrong columns.
		list.add("Auto Cache");
		list.add("The AutoCache property controls automatic caching of data.");
		list.add("Boolean");
		list.add("");
		list.add("false");
		list.add("Caching");

		list.add("Cache Connection");
		list.add("The connection string for the cache database.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Caching");

		list.add("Cache Driver");
		list.add("The database driver to be used to cache data.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Caching");

		list.add("Cache Location");
		list.add("Specifies the path to the cache when caching to a file.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Caching");

		list.add("Cache Metadata");
		list.add("Whether or not to cache the table metadata. The cache will be stored in memory unless CacheConnection or CacheLocation are set.");
		list.add("Boolean");
		list.add("");
		list.add("false");
		list.add("Caching");

		list.add("Email Service");
		list.add("Optimizes the IMAP connection for the service you are working with.");
		list.add("String");
		list.add("");
		list.add("Other");
		list.add("");

		list.add("Firewall Password");
		list.add("A password, if authentication is required to connect through a firewall.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Firewall");

		list.add("Firewall Port");
		list.add("The TCP port for the firewall FirewallServer -- see the description of the FirewallServer option for details.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Firewall");

		list.add("Firewall Server");
		list.add("Specify a firewall name or IP address to authenticate requested connections, if necessary.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Firewall");

		list.add("Firewall Type");
		list.add("The type of firewall to connect through.");
		list.add("String");
		// VALUES holds the allowed choices as one comma-separated string, and the DEFAULT of NONE
		// is one of them; rows with no fixed choices leave VALUES empty.
		list.add("NONE,TUNNEL,SOCKS4,SOCKS5");
		list.add("NONE");
		list.add("Firewall");

		list.add("Firewall User");
		list.add("The user name to authenticate with the firewall.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Firewall");

		list.add("Keep Alive");
		list.add("Determines whether to keep the connection alive across connections.");
		list.add("String");
		list.add("");
		list.add("TRUE");
		list.add("");

		list.add("List Mailboxes");
		list.add("Whether to list all mailboxes or just the subscribed IMAP mailboxes. IMAP Only.");
		list.add("String");
		list.add("All,Subscribed");
		list.add("All");
		list.add("Other");

		list.add("Location");
		list.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Schema");

		list.add("Logfile");
		list.add("A path to the log file.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Logging");

		list.add("Max Log File Size");
		list.add("A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Logging");

		list.add("Offline");
		list.add("Use offline mode to get the data from the cache instead of the live source.");
		list.add("Boolean");
		list.add("");
		list.add("false");
		list.add("Caching");

		list.add("Other");
		list.add("The other parameters necessary to connect to a data source, such as username and password, when applicable.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("");

		list.add("Password");
		list.add("The password of the email account used to authenticate.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Authentication");

		list.add("Port");
		list.add("The port of the mail server. The default value is 143 for IMAP and 110 for POP.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Authentication");

		list.add("Protocol");
		list.add("The type of email server to connect to.");
		list.add("String");
		list.add("IMAP,POP");
		list.add("IMAP");
		list.add("Authentication");

		list.add("Proxy Auth Scheme");
		list.add("The proxy server authorization scheme (default: BASIC).");
		list.add("String");
		list.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY");
		list.add("");
		list.add("Proxy");

		list.add("Proxy Auto Detect");
		list.add("This indicates whether to use the default system proxy settings or not. Set ProxyAutoDetect to FALSE to use custom proxy settings. This  takes precedence over other proxy settings.");
		list.add("Boolean");
		list.add("");
		list.add("True");
		list.add("Proxy");

		list.add("Proxy Password");
		list.add("A password, if authenticating with a proxy server.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Proxy");

		list.add("Proxy Port");
		list.add("The TCP port for the proxy ProxyServer (default: 80).");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Proxy");

		list.add("Proxy Server");
		list.add("If a proxy server is given, then the HTTP request is sent to the proxy instead of the specified server.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Proxy");

		list.add("Proxy SSL Type");
		list.add("The SSL type to use when connecting to the proxy server (default: AUTO).");
		list.add("String");
		list.add("AUTO,ALWAYS,NEVER,TUNNEL");
		list.add("");
		list.add("Proxy");

		list.add("Proxy User");
		list.add("A user name, if authentication is to be used for the proxy.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Proxy");

		list.add("Pseudo Columns");
		list.add("Indicates whether or not to include pseudo columns as columns to the table.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("");

		list.add("Query Cache");
		list.add("The time duration, in seconds, for which the in-memory cached data is reused.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Caching");

		list.add("Readonly");
		list.add("You can use this property to enforce read-only access to IMAP from the provider.");
		list.add("Boolean");
		list.add("");
		list.add("false");
		list.add("");

		list.add("RTK");
		list.add("The runtime key used for licensing.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("");

		list.add("Server");
		list.add("The name or address of the mail server.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Authentication");

		list.add("SMTP Port");
		list.add("The server port for SMTP (default 25).");
		list.add("String");
		list.add("");
		list.add("25");
		list.add("SMTP Configuration");

		list.add("SMTP Server");
		list.add("The name or address of the mail server (SMTP server).");
		list.add("String");
		list.add("");
		list.add("");
		list.add("SMTP Configuration");

		list.add("SSL Cert");
		list.add("The certificate to be accepted from the server when connecting using SSL.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("");

		list.add("Tables");
		list.add("Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Schema");

		list.add("Timeout");
		list.add("The value in seconds until the timeout error is thrown, canceling the operation.");
		list.add("String");
		list.add("");
		list.add("60");
		list.add("");

		list.add("UID Mode");
		list.add("If true, permanent message Ids are used instead of the default temporary Ids.");
		list.add("String");
		list.add("");
		list.add("false");
		list.add("");

		list.add("User");
		list.add("The user of the Email account used to authenticate.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Authentication");

		list.add("Verbosity");
		list.add("The verbosity level that determines the amount of detail included in the log file.");
		list.add("String");
		list.add("");
		list.add("1");
		list.add("Logging");

		ResultTable results = null;
		try
		{
			// The flat string array is cut into rows using the six column definitions, in the same
			// order as the columns array.
			results = TableBuilder.build(list.toArray(emptyArray), columns, null);
		}
		catch (Exception ex)
		{
			// results is still null here, because build threw before the assignment ran; the
			// exception is dropped and callers receive null instead of an exception.
			return results;
		}

		// Sorts the built rows in place. Collections.sort is stable, so rows that the comparator
		// reports as equal keep the order in which they were added.
		Collections.sort(results.rows, new Comparator<RequestParams>() 
		{
			public int compare(RequestParams a, RequestParams b)
			{
				int diff = 0;
				try
				{
					// String.compareTo is case-sensitive and compares character codes, so 'SMTP
					// Configuration' sorts before 'Schema' because 'M' (77) is below 'c' (99).
					// Rows with an empty Category come first, since an empty string compares lower
					// than any non-empty one.
					diff = a.getString("Category").compareTo(b.getString("Category"));
					// Ties on Category fall back to Name, so within Caching, 'Auto Cache' comes
					// before 'Cache Connection' and 'Cache Connection' comes before 'Offline'.
					if (diff == 0)
						diff = a.getString("Name").compareTo(b.getString("Name"));
				}
				catch (RowException ex)
				{
				}
				// diff is 0 whenever RowException is thrown, because a failing lookup throws
				// before its result is stored and the Name lookup runs only when diff is already
				// 0. Such pairs count as equal and keep their insertion order.
				return diff;
			}
		});
		return results;
	}

	/**
	 * Whether or not the given string is a reserved word.
	 */
	public static synchronized boolean isReservedWord(String s)
	{
		// The table is built lazily on first use, under the class's lock, so no thread sees it
		// before it is filled.
		if (reservedWords == null)
		{
			// Every key maps to true, but the lookup below checks only whether a key is present,
			// so the values themselves are not read.
			reservedWords = new Hashtable<String, Boolean>();
			reservedWords.put("transactions", true);
			reservedWords.put("assignedid", true);
			reservedWords.put("count", true);
			reservedWords.put("orderby", true);
			reservedWords.put("limit", true);
			reservedWords.put("like", true);
		}
		// The keys are stored in lowercase and the input is lowered before the lookup, so 'LIMIT'
		// and 'Limit' both match 'limit'. A null argument throws NullPointerException from
		// toLowerCase.
		return reservedWords.containsKey(s.toLowerCase());
	}

	/**
	 * Returns the supported operators.
	 */
	public static String[] getOperators()
	{
		// The array is built on the first call and cached in the static field. Later calls return
		// that same array object, so a caller that writes into it changes what every later caller
		// sees.
		if (operators == null)
		{
			List<String> ops = new ArrayList<String>();

			ops.add("=");
			ops.add(">");
			ops.add("<");
			ops.add(">=");
			ops.add("<=");
			// '<>' and '!=' are both listed as separate spellings of inequality.
			ops.add("<>");
			ops.add("!=");
			ops.add("LIKE");
			ops.add("AND");
			ops.add("OR");

			// A zero-length argument makes toArray allocate a new String array of exactly the
			// list's size, which is 10 here.
			operators = ops.toArray(new String[0]);
		}
		return operators;
	}
}
