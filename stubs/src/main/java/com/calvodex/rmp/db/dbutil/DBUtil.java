// Stands in for the backup product's database helper (com.calvodex.rmp.db.dbutil.DBUtil).
package com.calvodex.rmp.db.dbutil;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.model.table.CVTableModel;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class DBUtil {

    /** Runs the query; the model's columns are its select columns, in order. */
    public static CVTableModel getCVTableModel(SelectQuery query) throws Exception {
        List<String> names = new ArrayList<>();
        for (Object o : query.getSelectColumns()) {
            Column c = (Column) o;
            names.add(c.getColumnAlias() != null ? c.getColumnAlias() : c.getColumnName());
        }
        List<Object[]> rows = new ArrayList<>();
        try (Connection con = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(query, con)) {
            while (ds.next()) {
                Object[] row = new Object[names.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = ds.getValue(i + 1);
                }
                rows.add(row);
            }
        }
        return new CVTableModel(names, rows);
    }
}
