package SelviLia;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds an XML answer in memory: the table (the root element's name, key, path, type, schema,
 * title, timestamp and end attributes), its attributes (the columns, given before the records)
 * and its records, each a name and its values in column order. Values are read from the first
 * record.
 * <pre>
 * &lt;table name="inbox" key="Id" title="Inbox" timestamp="..." end="true"&gt;
 *   &lt;attribute name="Id" type="int" text="Id" nullable="false" length="10" key="true"/&gt;
 *   &lt;record name="1"&gt;&lt;Id&gt;1&lt;/Id&gt;&lt;/record&gt;
 * &lt;/table&gt;</pre>
 */
public class MemoryCache {
	private EventSink sink;
	private String name, key, path, type, schema, title, timestamp;
	private boolean end;
	/**
	 * Column names in the answer's order; each record's values are indexed the same way.
	 */
	private Vector attributes, records;
	/** Whether records are kept, whether their values are kept, whether the table may be renamed. */
	private boolean caching = true, cacheContent = true, allowEdit = true;

	public MemoryCache(EventSink sink, Object options) {
		this.sink = sink;
		clear();
	}

	/** Reads the answer, describing each attribute and each value to the sink. */
	public void load(String xml) throws ProviderException {
		Element table;
		try {
			// Any parser setup or parse failure becomes a ProviderException, and all fields keep
			// what they held.
			table = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch(Exception e) {
			throw new ProviderException(e);
		}
		// The DOM gives "" for a missing attribute, never null.
		name = table.getAttribute("name");
		key = table.getAttribute("key");
		path = table.getAttribute("path");
		type = table.getAttribute("type");
		schema = table.getAttribute("schema");
		title = table.getAttribute("title");
		timestamp = table.getAttribute("timestamp");
		// Only the exact text "true" counts; "True" or "1" is false.
		end = "true".equals(table.getAttribute("end"));
		// Nothing is cleared here: a second load adds to the attributes and records of the first
		// unless clear is called.
		NodeList items = table.getChildNodes();
		for(int i = 0; i < items.getLength(); i++) {
			// Skips the text and comment nodes between elements.
			if(!(items.item(i) instanceof Element))
				continue;
			Element e = (Element)items.item(i);
			if(e.getTagName().equals("attribute")) {
				attributes.add(e.getAttribute("name"));
				sink.onTableDescribed(e.getAttribute("name"), e.getAttribute("type"), e.getAttribute("text"), e.getAttribute("nullable"), e.getAttribute("length"), "true".equals(e.getAttribute("key")));
			} else if(e.getTagName().equals("record")) {
				Vector values = new Vector();
				// Only attributes given before this record become its columns.
				for(int k = 0; k < attributes.size(); k++) {
					// Searches all descendants and takes the first match; a missing column gives
					// "".
					NodeList v = e.getElementsByTagName((String)attributes.get(k));
					values.add(v.getLength() > 0 ? v.item(0).getTextContent() : "");
					// The sink hears every value, even when neither values nor records are kept.
					sink.onFieldValue((String)attributes.get(k), (String)values.lastElement());
				}
				TableInfo record = new TableInfo(null, "", e.getAttribute("name"), "", "", new Vector(), new Vector(), 0, 0);
				// Without cacheContent the values are dropped; the record's name still serves
				// containsKey.
				if(cacheContent)
					record.setValues(values);
				if(caching)
					records.add(record);
			}
		}
	}

	public void clear() {
		// The same values a load gives for missing attributes.
		name = key = path = type = schema = title = timestamp = "";
		end = false;
		attributes = new Vector();
		records = new Vector();
	}

	public void close() {
		clear();
	}

	/** The value of the column in the first record; "" when there is none. */
	public String getValue(String column) {
		int i = attributes.indexOf(column);
		// Only the first record is read, whatever the column.
		if(i < 0 || records.isEmpty())
			return "";
		Vector values = ((TableInfo)records.get(0)).getValues();
		// Guards against a record with fewer values than columns.
		return i < values.size() ? (String)values.get(i) : "";
	}

	public boolean hasValue(String column) {
		// A present but empty value counts as no value.
		return getValue(column).length() > 0;
	}

	/** Whether a record has the given name. */
	public boolean containsKey(String recordName) {
		for(int i = 0; i < records.size(); i++)
			if(((TableInfo)records.get(i)).getName().equals(recordName))
				return true;
		return false;
	}

	/** Whether no record is cached. */
	public boolean isEof() {
		// Also true whenever caching is off, because records are then never kept.
		return records.isEmpty();
	}

	/** Whether the answer said it is the last one. */
	public boolean isEnd() {
		return end;
	}

	/** The values of each record. */
	public Vector getRows() {
		Vector rows = new Vector();
		for(int i = 0; i < records.size(); i++)
			rows.add(((TableInfo)records.get(i)).getValues());
		return rows;
	}

	public Vector getRecords() {
		return records;
	}

	public Vector getAttributes() {
		return attributes;
	}

	public void setTableName(String name) throws ProviderException {
		if(!allowEdit)
			throw new ProviderException(203, "The cache is read-only");
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}

	public String getSchema() {
		return schema;
	}

	public String getTitle() {
		return title;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setCaching(boolean caching) {
		this.caching = caching;
	}

	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}

	public boolean getCacheContent() {
		return cacheContent;
	}

	public void setCacheContent(boolean cacheContent) {
		this.cacheContent = cacheContent;
	}
}
