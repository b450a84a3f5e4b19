// Stands in for the framework's data layer (com.adventnet.ds.query): a sub-query used as a table.
package com.adventnet.ds.query;

public class DerivedTable extends Table {
    private final Query subQuery;

    public DerivedTable(String tableAlias, Query subQuery) {
        super(tableAlias, tableAlias);
        this.subQuery = subQuery;
    }

    public Query getSubQuery() {
        return subQuery;
    }

    @Override
    void appendTo(SqlWriter w) {
        w.sb.append('(');
        subQuery.appendTo(w);
        w.sb.append(") ").append(getTableAlias());
    }
}
