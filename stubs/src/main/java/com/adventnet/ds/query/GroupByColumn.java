// Stands in for the framework's data layer (com.adventnet.ds.query): a column of GROUP BY.
package com.adventnet.ds.query;

import java.io.Serializable;

public class GroupByColumn implements Serializable {
    private final Column column;
    private final boolean caseSensitive;

    public GroupByColumn(Column column, boolean caseSensitive) {
        this.column = column;
        this.caseSensitive = caseSensitive;
    }

    public Column getGroupByColumn() {
        return column;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }
}
