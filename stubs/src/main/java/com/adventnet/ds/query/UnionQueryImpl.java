// Stands in for the framework's data layer (com.adventnet.ds.query): the union of two queries.
package com.adventnet.ds.query;

public class UnionQueryImpl implements Query {
    private final Query left;
    private final Query right;
    private final boolean retainDuplicates;

    public UnionQueryImpl(Query left, Query right, boolean retainDuplicates) {
        this.left = left;
        this.right = right;
        this.retainDuplicates = retainDuplicates;
    }

    @Override
    public void appendTo(SqlWriter w) {
        w.sb.append('(');
        left.appendTo(w);
        w.sb.append(retainDuplicates ? ") UNION ALL (" : ") UNION (");
        right.appendTo(w);
        w.sb.append(')');
    }

    @Override
    public Object clone() {
        return new UnionQueryImpl(left, right, retainDuplicates);
    }
}
