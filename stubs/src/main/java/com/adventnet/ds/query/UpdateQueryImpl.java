// Stands in for the framework's data layer (com.adventnet.ds.query): UPDATE table SET ... WHERE ...; a join
// becomes a condition on the rows of the joined tables (UPDATE ... FROM).
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery {
    private final Table table;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private List<Join> joins = new ArrayList<>();
    private Criteria criteria;

    public UpdateQueryImpl(String tableName) {
        this(Table.getTable(tableName));
    }

    public UpdateQueryImpl(Table table) {
        this.table = table;
    }

    /** The value may be a Column (or a function of columns) to set a column from others. */
    @Override
    public void setUpdateColumn(String columnName, Object value) {
        values.put(columnName, value);
    }

    public Map<String, Object> getUpdateColumnsList() {
        return values;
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
        w.sb.append("UPDATE ");
        table.appendTo(w);
        w.sb.append(" SET ");
        int i = 0;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            w.sb.append(i++ > 0 ? ", " : "").append(e.getKey()).append(" = ");
            w.value(ColumnValues.coerce(table.getTableName(), e.getKey(), e.getValue()));
        }
        Criteria where = JoinedRows.appendFrom(w, table, joins, criteria);
        if (where != null) {
            w.sb.append(" WHERE ");
            where.appendTo(w);
        }
    }

    @Override
    public Object clone() {
        UpdateQueryImpl q = new UpdateQueryImpl(table);
        q.values.putAll(values);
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
