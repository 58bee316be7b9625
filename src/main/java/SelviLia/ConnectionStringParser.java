/*
 * Walks the string once with an index. Each pass skips a stray ';' or whitespace and takes the
 * name up to the next '='. It then reads either a quoted value up to its lone closing quote or a
 * plain value up to the next ';'. A later pair with the same name replaces the earlier one in the
 * Hashtable.
 */
package SelviLia;

import java.util.Hashtable;

/**
 * Reads a connection string: name=value pairs separated by ';'. A value in single or double quotes
 * may hold ';' and '=' (the quote doubled stands for itself). Names and values are trimmed.
 */
public class ConnectionStringParser {

	public static Hashtable<String, String> parse(String s) throws DriverSQLException {
		Hashtable<String, String> props = new Hashtable<String, String>();
		int i = 0, n = s.length();
		while (i < n) {
			int eq = s.indexOf('=', i), semi = s.indexOf(';', i);
			if (semi == i || Character.isWhitespace(s.charAt(i))) {
				i++;
				continue;
			}
			if (eq < 0 || (semi >= 0 && semi < eq))
				throw new DriverSQLException("Invalid connection string: no value for '" + s.substring(i, semi < 0 ? n : semi).trim() + "'.");
			String name = s.substring(i, eq).trim();
			if (name.isEmpty())
				throw new DriverSQLException("Invalid connection string: a value has no name at position " + eq + ".");
			i = eq + 1;
			while (i < n && s.charAt(i) == ' ')
				i++;
			StringBuilder value = new StringBuilder();
			if (i < n && (s.charAt(i) == '\'' || s.charAt(i) == '"')) {
				char q = s.charAt(i++);
				while (true) {
					if (i >= n)
						throw new DriverSQLException("Invalid connection string: the value of '" + name + "' has no closing quote.");
					// For 'It''s', the doubled quote appends one quote and skips both; the single
					// quote after s ends the loop, giving It's.
					if (s.charAt(i) == q && (i + 1 >= n || s.charAt(i + 1) != q))
						break;
					if (s.charAt(i) == q)
						i++;
					value.append(s.charAt(i++));
				}
				int end = s.indexOf(';', ++i);
				// Only whitespace may sit between the closing quote and the next ';'.
				if (!s.substring(i, end < 0 ? n : end).trim().isEmpty())
					throw new DriverSQLException("Invalid connection string: text after the quoted value of '" + name + "'.");
				i = end < 0 ? n : end + 1;
			} else {
				int end = semi < 0 ? n : semi;
				value.append(s, i, end);
				i = end + 1;
			}
			props.put(name, value.toString().trim());
		}
		return props;
	}
}
