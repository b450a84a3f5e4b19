// Stands in for the framework's data layer (com.adventnet.ds.query): what DELETE and UPDATE share, the rows of one
// table that a criteria selects; a join becomes a condition on the rows of the joined tables.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

abstract class RowsQuery {
    final Table table;
    private List<Join> joins = new ArrayList<>();
    private Criteria criteria;

    RowsQuery(Table table) {
        this.table = table;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public String getTableName() {
        return table.getTableName();
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public List getJoins() {
        return joins;
    }

    public abstract void appendTo(SqlWriter w);

    /** The joined tables (USING / FROM) and the WHERE clause. */
    void appendWhere(SqlWriter w) {
        Criteria where = JoinedRows.appendFrom(w, table, joins, criteria);
        if (where != null) {
            w.sb.append(" WHERE ");
            where.appendTo(w);
        }
    }

    /** The copy, given the joins and criteria of this query. */
    <Q extends RowsQuery> Q copyTo(Q q) {
        RowsQuery copy = q;
        copy.joins = new ArrayList<>(joins);
        copy.criteria = criteria;
        return q;
    }

    @Override
    public String toString() {
        SqlWriter w = new SqlWriter(true);
        appendTo(w);
        return w.sql();
    }
}
