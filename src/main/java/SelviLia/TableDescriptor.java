package SelviLia;

import java.util.Vector;

/**
 *  TableDescriptor contains metadata for a table.
 * <p>TableDescriptor contains metadata for a table.
 *
 */
public class TableDescriptor {
    /**
     * The table name.
     */
    public String name;

    /**
     * A description.
     */
    public String description;

    /**
     * A list of ColumnDefinition objects.
     */
    public Vector columns = new Vector();


    public String catalog;

    public boolean isView;

    /**
     * Creates a default TableDescriptor.
     */
    public TableDescriptor()  {
        // Empty strings keep getQualifiedName from meeting a null catalog; the three-argument
        // constructor needs a non-null catalog too.
        this("", "", "");
    }


    /**
     * Creates a new TableDescriptor.
     *
     * @param catalog String
     * @param name String
     * @param description String
     */
    public TableDescriptor(String catalog, String name, String description) {
        this.name = name;
        this.description = description;
        this.catalog = catalog;
    }


    /**
     * For example, catalog "Sales" and name "Orders" give "Sales:Orders", while an empty catalog
     * gives just the name.
     */
    public String getQualifiedName() {

        if(catalog.length()>0) {
            return catalog + ":" + name;
        }
        else {
            return name;
        }
    }

    /**
     * Adds a column to the table descriptor.
     *
     * @param name String
     * @param datatype String
     * @return ColumnDefinition
     */
    public ColumnDefinition addColumn(String name, String datatype) {
        // ColumnDefinition takes the datatype first. Duplicate names are not checked.
        ColumnDefinition def = new ColumnDefinition(datatype, name);
        columns.add(def);
        return def;
    }

    /**
     * Finds a column.
     *
     * @param name String
     * @return ColumnDefinition
     */
    public ColumnDefinition findColumn(String name) {
        // The search runs from the end, so among equal names the column added last wins. Matching
        // is case-sensitive.
        for(int i = columns.size() - 1; i >= 0; i--) {
            ColumnDefinition def = (ColumnDefinition) columns.get(i);
            if (def.getName().equals(name))
                return def;
        }

        return null;
    }
}
