// Stands in for the framework's data layer (com.adventnet.ds.query): UPDATE table SET ... WHERE ...; a join
// becomes a condition on the rows of the joined tables (UPDATE ... FROM).
package com.adventnet.ds.query;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateQueryImpl extends RowsQuery implements UpdateQuery {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public UpdateQueryImpl(String tableName) {
        this(Table.getTable(tableName));
    }

    public UpdateQueryImpl(Table table) {
        super(table);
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
    public void appendTo(SqlWriter w) {
        w.sb.append("UPDATE ");
        table.appendTo(w);
        w.sb.append(" SET ");
        int i = 0;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            w.sb.append(i++ > 0 ? ", " : "").append(e.getKey()).append(" = ");
            w.value(ColumnValues.coerce(table.getTableName(), e.getKey(), e.getValue()));
        }
        appendWhere(w);
    }

    @Override
    public Object clone() {
        UpdateQueryImpl q = copyTo(new UpdateQueryImpl(table));
        q.values.putAll(values);
        return q;
    }
}
