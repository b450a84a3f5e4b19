// Stands in for the framework's data layer (com.adventnet.ds.query): the union of two queries, ordered and paged as a whole.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class UnionQueryImpl implements Query {
    private final Query left;
    private final Query right;
    private final boolean retainDuplicates;
    private List<SortColumn> sortColumns = new ArrayList<>();
    private Range range;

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
        for (int i = 0; i < sortColumns.size(); i++) {
            w.sb.append(i == 0 ? " ORDER BY " : ", ").append(outputName(sortColumns.get(i).getColumn()));
            w.sb.append(sortColumns.get(i).isAscending() ? " ASC" : " DESC");
        }
        if (range != null) {
            range.appendTo(w);
        }
    }

    /** A union is ordered by its output names: the alias under which the first select lists the column, else its name. */
    private String outputName(Column column) {
        Query q = left;
        while (q instanceof UnionQueryImpl) {
            q = ((UnionQueryImpl) q).left;
        }
        if (q instanceof SelectQuery) {
            for (Column c : ((SelectQuery) q).getSelectColumns()) {
                if (!c.isFunction() && c.getColumnName().equalsIgnoreCase(column.getColumnName())
                        && String.valueOf(c.getTableAlias()).equalsIgnoreCase(String.valueOf(column.getTableAlias()))) {
                    return c.getColumnAlias();
                }
            }
        }
        return column.getColumnAlias();
    }

    @Override
    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    @Override
    public void setRange(Range range) {
        this.range = range;
    }

    @Override
    public Object clone() {
        UnionQueryImpl q = new UnionQueryImpl(left, right, retainDuplicates);
        q.sortColumns = new ArrayList<>(sortColumns);
        q.range = range;
        return q;
    }
}
