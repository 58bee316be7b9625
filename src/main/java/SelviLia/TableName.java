package SelviLia;

/**
 * The parts of a table name, catalog.schema.table; a part not given is "".
 */
public class TableName {

	/**
	 * Parts start as "" rather than null, so a missing catalog or schema compares as empty.
	 */
	public String catalog = "";
	public String schema = "";
	public String table = "";
}
