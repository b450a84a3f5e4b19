// Stands in for the framework's data layer (com.adventnet.persistence.QueryConstructor): selects of all columns of
// tables joined along their foreign keys.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import java.util.ArrayList;
import java.util.List;

public class QueryConstructor {
    public static SelectQuery get(List tableNames, Criteria criteria) throws DataAccessException {
        return get(tableNames, new boolean[tableNames.size()], criteria);
    }

    /**
     * The first table, and each next one joined by a foreign key to a table before it: a LEFT join where
     * leftJoins holds true at its position, else an INNER join.
     */
    public static SelectQuery get(List tableNames, boolean[] leftJoins, Criteria criteria) throws DataAccessException {
        String base = (String) tableNames.get(0);
        SelectQuery q = new SelectQueryImpl(Table.getTable(base));
        q.addSelectColumn(Column.getColumn(base, "*"));
        List<String> done = new ArrayList<>();
        done.add(base);
        for (int i = 1; i < tableNames.size(); i++) {
            String t = (String) tableNames.get(i);
            int type = leftJoins != null && i < leftJoins.length && leftJoins[i] ? Join.LEFT_JOIN : Join.INNER_JOIN;
            Join join = null;
            for (int d = done.size() - 1; d >= 0 && join == null; d--) {
                join = RowStore.fkJoin(done.get(d), t, type);
            }
            if (join == null) {
                throw new DataAccessException("No foreign key joins " + t + " to " + done);
            }
            q.addJoin(join);
            q.addSelectColumn(Column.getColumn(t, "*"));
            done.add(t);
        }
        q.setCriteria(criteria);
        return q;
    }

    /** Rows as conditions (on the values the code set in them); any of the rows may match. */
    public static Criteria formCriteria(List rows) {
        Criteria any = null;
        for (Object o : rows) {
            Row row = (Row) o;
            Criteria all = null;
            for (String c : row.conditionColumns()) {
                Criteria one = new Criteria(Column.getColumn(row.getTableName(), c), row.get(c), QueryConstants.EQUAL);
                all = all == null ? one : all.and(one);
            }
            if (all != null) {
                any = any == null ? all : any.or(all);
            }
        }
        return any;
    }
}
