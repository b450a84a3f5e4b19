// Stands in for the framework's data layer (com.adventnet.ds.query): a table of a query, by name and alias.
package com.adventnet.ds.query;

import java.io.Serializable;

public class Table implements Serializable, Cloneable {
    private String tableName;
    private String tableAlias;

    public Table(String tableName) {
        this(tableName, tableName);
    }

    public Table(String tableName, String tableAlias) {
        this.tableName = tableName;
        this.tableAlias = tableAlias == null ? tableName : tableAlias;
    }

    public static Table getTable(String tableName) {
        return new Table(tableName);
    }

    public static Table getTable(String tableName, String tableAlias) {
        return new Table(tableName, tableAlias);
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    /** The FROM item: the name, followed by the alias where it differs. */
    void appendTo(SqlWriter w) {
        w.sb.append(tableName);
        if (!tableAlias.equalsIgnoreCase(tableName)) {
            w.sb.append(' ').append(tableAlias);
        }
    }

    @Override
    public Object clone() {
        return new Table(tableName, tableAlias);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Table && ((Table) o).tableName.equalsIgnoreCase(tableName)
                && ((Table) o).tableAlias.equalsIgnoreCase(tableAlias);
    }

    @Override
    public int hashCode() {
        return tableAlias.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return tableName.equals(tableAlias) ? tableName : tableName + " " + tableAlias;
    }
}
