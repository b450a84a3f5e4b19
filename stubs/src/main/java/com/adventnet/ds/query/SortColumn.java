// Stands in for the framework's data layer (com.adventnet.ds.query): a column of ORDER BY.
package com.adventnet.ds.query;

import java.io.Serializable;

public class SortColumn implements Serializable, Cloneable {
    private final Column column;
    private final boolean ascending;
    private final boolean caseSensitive;

    public SortColumn(Column column, boolean ascending) {
        this(column, ascending, true);
    }

    public SortColumn(Column column, boolean ascending, boolean caseSensitive) {
        this.column = column;
        this.ascending = ascending;
        this.caseSensitive = caseSensitive;
    }

    /** The fourth argument, an order of nulls ("FIRST"/"LAST"), is left to the database's default when null. */
    public SortColumn(Column column, boolean ascending, boolean caseSensitive, Object nullsOrder) {
        this(column, ascending, caseSensitive);
    }

    public SortColumn(String tableAlias, String columnName, boolean ascending) {
        this(Column.getColumn(tableAlias, columnName), ascending);
    }

    public Column getColumn() {
        return column;
    }

    public String getTableAlias() {
        return column.getTableAlias();
    }

    public String getColumnName() {
        return column.getColumnName();
    }

    public boolean isAscending() {
        return ascending;
    }

    void appendTo(SqlWriter w, SelectQuery q) {
        // A column selected under an alias of its own is ordered by that alias.
        boolean byAlias = false;
        if (column.isFunction() || column.getTableAlias() == null) {
            for (Object o : q.getSelectColumns()) {
                Column c = (Column) o;
                if (c == column || c.getColumnAlias() != null && c.getColumnAlias().equalsIgnoreCase(column.getColumnAlias())
                        && (c.isFunction() || c.getTableAlias() == null || column.getTableAlias() == null)) {
                    byAlias = true;
                }
            }
        }
        if (byAlias) {
            w.sb.append(column.getColumnAlias());
        } else if (!caseSensitive) {
            w.sb.append("LOWER(");
            column.appendTo(w);
            w.sb.append(')');
        } else {
            column.appendTo(w);
        }
        w.sb.append(ascending ? " ASC" : " DESC");
    }

    @Override
    public Object clone() {
        return new SortColumn(column, ascending, caseSensitive);
    }
}
