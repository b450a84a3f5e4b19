// Stands in for the framework's data layer (com.adventnet.ds.query): DELETE FROM table WHERE ...; a join
// becomes a condition on the rows of the joined tables (DELETE ... USING).
package com.adventnet.ds.query;

public class DeleteQueryImpl extends RowsQuery implements DeleteQuery {
    public DeleteQueryImpl(String tableName) {
        this(Table.getTable(tableName));
    }

    public DeleteQueryImpl(Table table) {
        super(table);
    }

    @Override
    public void appendTo(SqlWriter w) {
        w.sb.append("DELETE FROM ");
        table.appendTo(w);
        appendWhere(w);
    }

    @Override
    public Object clone() {
        return copyTo(new DeleteQueryImpl(table));
    }
}
