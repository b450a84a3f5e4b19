/* Stand-in for the framework class com.adventnet.beans.xtable.SortColumn: a column of a table to sort by, ascending or not. */
package com.adventnet.beans.xtable;

public class SortColumn {

    private final int columnIndex;
    private final boolean ascending;

    public SortColumn(int columnIndex, boolean ascending) {
        this.columnIndex = columnIndex;
        this.ascending = ascending;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public boolean isAscending() {
        return ascending;
    }
}
