package SelviLia;

/**
 * A column of a table: its name and datatype.
 */
public class ColumnDefinition {

    public String name;

    public String datatype;

    /**
     * Note the order: datatype comes first, then name.
     */
    public ColumnDefinition(String datatype, String name) {
        this.datatype = datatype;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
