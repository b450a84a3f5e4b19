// Stands in for the framework's data layer (com.adventnet.ds.query): a query that can be written as SQL.
package com.adventnet.ds.query;

public interface Query extends Cloneable, java.io.Serializable {
    void appendTo(SqlWriter w);

    /** Only a select or a union is ordered. */
    default void addSortColumn(SortColumn sortColumn) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not ordered");
    }

    /** Only a select or a union is paged. */
    default void setRange(Range range) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not paged");
    }

    Object clone();
}
