package SelviLia;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Holds a JSON answer in a file (in the CacheFolder option, else the temporary folder); the
 * table's name, type, title, timestamp and end flag are kept in memory, the records are read back
 * from the file. Values are read from the first record.
 * <pre>
 * {"name": "inbox", "type": "mailbox", "title": "Inbox", "timestamp": "...", "end": true,
 *  "columns": ["Id", "Subject"], "records": [{"name": "1", "values": ["1", "Hello"]}]}</pre>
 */
public class FileCache {
	private EventSink sink;
	private Properties options;
	private File file;
	private String name, type, title, timestamp;
	private boolean end, allowEdit = true;
	/** The JSON text being parsed and the parser's position in it. */
	private String text;
	private int pos;

	public FileCache(EventSink sink, Properties options) {
		this.sink = sink;
		this.options = options;
		// Every table field starts as an empty string rather than null.
		clear();
	}

	/** Writes the answer to the cache file, describing each value to the sink. */
	public void load(String json) throws ProviderException {
		// The answer is parsed once here for the table fields and the events; later reads parse
		// the file again.
		Map table = parse(json);
		name = (String)table.getOrDefault("name", "");
		type = (String)table.getOrDefault("type", "");
		title = (String)table.getOrDefault("title", "");
		timestamp = (String)table.getOrDefault("timestamp", "");
		// Matches both the literal true and the string "true", since literals come back as text.
		end = "true".equals(table.get("end"));
		try {
			String folder = options.getProperty("CacheFolder");
			// Each load makes a new file; a null folder means the system temporary folder.
			file = File.createTempFile("cache", ".json", folder == null ? null : new File(folder));
			// The file is assigned and written before the events fire, so a sink that reads the
			// cache sees this answer.
			Files.writeString(file.toPath(), json);
		} catch(IOException e) {
			throw new ProviderException(e);
		}
		Vector columns = (Vector)table.getOrDefault("columns", new Vector());
		Vector records = records(table);
		for(int i = 0; i < records.size(); i++) {
			Vector values = ((CachedRecord)records.get(i)).getValues();
			// Values past the last column, and columns past the last value, fire nothing.
			for(int k = 0; k < values.size() && k < columns.size(); k++)
				sink.onFieldValue((String)columns.get(k), (String)values.get(k));
		}
	}

	/** Deletes the cache file and forgets the table. */
	public void clear() {
		// A second call finds no file and only resets the fields.
		if(file != null)
			file.delete();
		file = null;
		name = type = title = timestamp = "";
		end = false;
	}

	public void close() {
		clear();
	}

	/** The records read back from the cache file. */
	public Vector getRecords() throws ProviderException {
		return records(read());
	}

	/** The records of a parsed answer. */
	private Vector records(Map table) {
		Vector records = new Vector();
		Vector list = (Vector)table.getOrDefault("records", new Vector());
		for(int i = 0; i < list.size(); i++) {
			Map r = (Map)list.get(i);
			records.add(new CachedRecord((String)r.getOrDefault("name", ""), (Vector)r.getOrDefault("values", new Vector())));
		}
		return records;
	}

	/** The value of the first record in the column, or "" when it has none. */
	public String getValue(String column) throws ProviderException {
		Map table = read();
		// The file is read and parsed on every call. A missing file gives an empty table, and so
		// "".
		int i = ((Vector)table.getOrDefault("columns", new Vector())).indexOf(column);
		Vector records = records(table);
		if(i < 0 || records.isEmpty())
			return "";
		Vector values = ((CachedRecord)records.get(0)).getValues();
		return i < values.size() ? (String)values.get(i) : "";
	}

	/** Whether the first record has a value in the column. */
	public boolean hasValue(String column) throws ProviderException {
		return getValue(column).length() > 0;
	}

	/** Whether no record is kept. */
	public boolean isEof() throws ProviderException {
		// The whole file is parsed just to count the records.
		return getRecords().isEmpty();
	}

	/** Whether the answer said it is the last one. */
	public boolean isEnd() {
		return end;
	}

	public void setTableName(String name) throws ProviderException {
		// Only the in-memory name changes; the file keeps the name it was written with.
		if(!allowEdit)
			throw new ProviderException(203, "The cache is read-only");
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The cache file; "" when nothing is cached. */
	public String getPath() {
		return file == null ? "" : file.getPath();
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}

	private Map read() throws ProviderException {
		try {
			// With no file, every reader sees an empty table, with no records and no columns.
			return file == null ? new HashMap() : parse(Files.readString(file.toPath()));
		} catch(IOException e) {
			throw new ProviderException(e);
		}
	}

	private Map parse(String json) throws ProviderException {
		// The parser state lives in text and pos, so parses on one cache must not overlap.
		text = json;
		pos = 0;
		try {
			return (Map)value();
		} catch(RuntimeException e) {
			throw new ProviderException(204, "Invalid JSON answer");
		}
	}

	/** One JSON value at pos: an object gives a Map, an array a Vector, anything else its text. */
	private Object value() {
		// pos moves past the first character here; literals step back to include it.
		char c = skip();
		pos++;
		if(c == '{' || c == '[') {
			Map map = new LinkedHashMap();
			Vector list = new Vector();
			while(skip() != (c == '{' ? '}' : ']')) {
				Object v = value();
				if(c == '{') {
					// For an object member, skip() and pos++ step over the colon between the key
					// and the value.
					skip();
					pos++;
					map.put(v, value());
				} else
					list.add(v);
				// A comma between items is optional to this parser.
				if(skip() == ',')
					pos++;
			}
			// Steps over the closing bracket.
			pos++;
			return c == '{' ? map : list;
		}
		if(c == '"') {
			StringBuilder s = new StringBuilder();
			for(char d; (d = text.charAt(pos++)) != '"'; ) {
				// Escaped characters other than u and bfnrt, such as \" \\ and \/, stand for
				// themselves.
				if(d == '\\') {
					d = text.charAt(pos++);
					if(d == 'u') {
						d = (char)Integer.parseInt(text.substring(pos, pos + 4), 16);
						pos += 4;
					} else if("bfnrt".indexOf(d) >= 0)
						d = "\b\f\n\r\t".charAt("bfnrt".indexOf(d));
				}
				s.append(d);
			}
			return s.toString();
		}
		int start = pos - 1;
		// A literal ends at a comma, a closing bracket, whitespace or the end of the text.
		// Numbers, true and false stay as text.
		while(pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0)
			pos++;
		String literal = text.substring(start, pos);
		// null reads as the empty string, the same as a missing member.
		return literal.equals("null") ? "" : literal;
	}

	private char skip() {
		// Throws at the end of the text, which parse turns into error 204.
		while(Character.isWhitespace(text.charAt(pos)))
			pos++;
		return text.charAt(pos);
	}
}
