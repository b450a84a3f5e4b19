// Stands in for the framework's data layer (com.adventnet.ds.query): DELETE FROM table WHERE ...; a join
// becomes a condition on the rows of the joined tables (DELETE ... USING).
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class DeleteQueryImpl implements DeleteQuery {
    private final Table table;
    private List<Join> joins = new ArrayList<>();
    private Criteria criteria;

    public DeleteQueryImpl(String tableName) {
        this(Table.getTable(tableName));
    }

    public DeleteQueryImpl(Table table) {
        this.table = table;
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public Criteria getCriteria() {
        return criteria;
    }

    @Override
    public String getTableName() {
        return table.getTableName();
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }

    @Override
    public List getJoins() {
        return joins;
    }

    @Override
    public void appendTo(SqlWriter w) {
        w.sb.append("DELETE FROM ");
        table.appendTo(w);
        Criteria where = JoinedRows.appendFrom(w, table, joins, criteria);
        if (where != null) {
            w.sb.append(" WHERE ");
            where.appendTo(w);
        }
    }

    @Override
    public Object clone() {
        DeleteQueryImpl q = new DeleteQueryImpl(table);
        q.joins = new ArrayList<>(joins);
        q.criteria = criteria;
        return q;
    }

    @Override
    public String toString() {
        SqlWriter w = new SqlWriter(true);
        appendTo(w);
        return w.sql();
    }
}
