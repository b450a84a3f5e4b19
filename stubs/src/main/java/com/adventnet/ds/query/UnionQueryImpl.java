// Stands in for the framework's data layer (com.adventnet.ds.query): the union of two queries.
package com.adventnet.ds.query;

public class UnionQueryImpl implements Query {
    private final Query left;
    private final Query right;
    private final boolean retainDuplicates;
    private Range range;

    public UnionQueryImpl(Query left, Query right, boolean retainDuplicates) {
        this.left = left;
        this.right = right;
        this.retainDuplicates = retainDuplicates;
    }

    public Query getLeftQuery() {
        return left;
    }

    public Query getRightQuery() {
        return right;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    @Override
    public void appendTo(SqlWriter w) {
        w.sb.append('(');
        left.appendTo(w);
        w.sb.append(retainDuplicates ? ") UNION ALL (" : ") UNION (");
        right.appendTo(w);
        w.sb.append(')');
        if (range != null) {
            range.appendTo(w);
        }
    }

    @Override
    public Object clone() {
        return new UnionQueryImpl(left, right, retainDuplicates);
    }
}
