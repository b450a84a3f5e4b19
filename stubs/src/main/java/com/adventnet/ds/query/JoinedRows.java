// Stands in for the framework's data layer (com.adventnet.ds.query): the joins of an UPDATE or DELETE.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

final class JoinedRows {
    private JoinedRows() {
    }

    /**
     * An UPDATE/DELETE with joins reaches only the rows of its table that have partners in the joined
     * tables: "UPDATE t SET .. FROM a, b" / "DELETE FROM t USING a, b", with the join conditions added
     * to the criteria. Gives the WHERE criteria.
     */
    static Criteria appendFrom(SqlWriter w, Table table, List<Join> joins, Criteria criteria) {
        if (joins.isEmpty()) {
            return criteria;
        }
        w.sb.append(w.sb.indexOf("UPDATE") == 0 ? " FROM " : " USING ");
        List<Table> tables = new ArrayList<>();
        tables.add(table);
        Criteria where = null;
        int n = 0;
        for (Join j : joins) {
            boolean refIsNew = !hasAlias(tables, j.getReferencedTable());
            Table t = refIsNew ? j.getReferencedTable() : j.getBaseTable();
            tables.add(t);
            w.sb.append(n++ > 0 ? ", " : "");
            t.appendTo(w);
            Criteria on = j.getCriterion();
            for (int i = 0; j.getCriterion() == null && i < j.getNumberOfColumns(); i++) {
                Criteria c = new Criteria(Column.getColumn(j.getBaseTableAlias(), j.getBaseTableColumn(i)),
                        Column.getColumn(j.getReferencedTableAlias(), j.getReferencedTableColumn(i)), QueryConstants.EQUAL);
                on = on == null ? c : on.and(c);
            }
            where = where == null ? on : on == null ? where : where.and(on);
        }
        return criteria == null ? where : where == null ? criteria : where.and(criteria);
    }

    private static boolean hasAlias(List<Table> tables, Table t) {
        for (Table x : tables) {
            if (x.getTableAlias().equalsIgnoreCase(t.getTableAlias())) {
                return true;
            }
        }
        return false;
    }
}
