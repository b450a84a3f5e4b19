// Stands in for the framework's data layer (com.adventnet.ds.query): GROUP BY columns and a HAVING criteria.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupByClause implements Serializable {
    private final List<Object> columns;
    private final Criteria having;

    /** columns holds Column or GroupByColumn objects. */
    public GroupByClause(List<?> columns) {
        this(columns, null);
    }

    public GroupByClause(List<?> columns, Criteria having) {
        this.columns = new ArrayList<>(columns);
        this.having = having;
    }

    /** The grouping columns (of GroupByColumns, their column). */
    public List<Column> getGroupByColumns() {
        List<Column> out = new ArrayList<>();
        for (Object o : columns) {
            out.add(o instanceof GroupByColumn ? ((GroupByColumn) o).getGroupByColumn() : (Column) o);
        }
        return out;
    }

    public Criteria getCriteriaForHavingClause() {
        return having;
    }

    void appendTo(SqlWriter w) {
        w.sb.append(" GROUP BY ");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                w.sb.append(", ");
            }
            Object o = columns.get(i);
            if (o instanceof GroupByColumn) {
                ((GroupByColumn) o).getGroupByColumn().appendTo(w);
            } else {
                ((Column) o).appendTo(w);
            }
        }
        if (having != null) {
            w.sb.append(" HAVING ");
            having.appendTo(w);
        }
    }
}
