package SelviLia;

/**
 * A result column: its name, size and java.sql.Types type.
 */
public class ColumnMeta {

	public String name;
	public int size;
	/**
	 * type holds a java.sql.Types constant such as Types.INTEGER, not a TDS code.
	 */
	public int type;

	public ColumnMeta(String name, int size, int type) {
		this.name = name;
		this.size = size;
		this.type = type;
	}
}
