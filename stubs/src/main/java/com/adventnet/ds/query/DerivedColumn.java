// Stands in for the framework's data layer (com.adventnet.ds.query): a column whose values come from a sub-query.
package com.adventnet.ds.query;

public class DerivedColumn extends Column {
    private final Query subQuery;

    public DerivedColumn(String columnAlias, Query subQuery) {
        super(null, columnAlias, columnAlias);
        this.subQuery = subQuery;
    }

    public Query getSubQuery() {
        return subQuery;
    }

    @Override
    void appendTo(SqlWriter w) {
        w.sb.append('(');
        subQuery.appendTo(w);
        w.sb.append(')');
    }
}
