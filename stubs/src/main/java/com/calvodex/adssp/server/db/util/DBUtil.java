// Stands in for the self-service product's database helper (com.calvodex.adssp.server.db.util.DBUtil): reads
// through the data layer.
package com.calvodex.adssp.server.db.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.adssp.server.db.PersistenceFactory;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBUtil {

    public static DataObject getDataObject(String tableName, Criteria criteria) throws Exception {
        return DataAccess.get(tableName, criteria);
    }

    /** The column's value in the first row matching; null when none matches. */
    public static Object getColumnValue(String tableName, String columnName, Criteria criteria) throws Exception {
        DataObject dobj = DataAccess.get(tableName, criteria);
        if (dobj.isEmpty()) {
            return null;
        }
        return dobj.getFirstRow(tableName).get(columnName);
    }

    /** The matching rows, each as {column: value} over the given columns. */
    public static JSONArray getTableData(String tableName, Criteria criteria, List<String> columns) throws Exception {
        JSONArray out = new JSONArray();
        DataObject dobj = DataAccess.get(tableName, criteria);
        Iterator<?> it = dobj.getRows(tableName);
        while (it.hasNext()) {
            Row r = (Row) it.next();
            JSONObject o = new JSONObject();
            for (String c : columns) {
                o.put(c, r.get(c) == null ? JSONObject.NULL : r.get(c));
            }
            out.put(o);
        }
        return out;
    }

    /**
     * Whether a row of the table has the given column values; comparators are the data layer's (0: equal), one per
     * column; caseSensitive[0] applies to all.
     */
    public static boolean isRowExist(String[] columns, Object[] values, int[] comparators, boolean[] caseSensitive, String tableName,
                                     PersistenceFactory.SSPPersistenceBean... beans) throws Exception {
        Criteria c = null;
        for (int i = 0; i < columns.length; i++) {
            boolean cs = caseSensitive == null || caseSensitive.length == 0 || caseSensitive[Math.min(i, caseSensitive.length - 1)];
            Criteria one = new Criteria(Column.getColumn(tableName, columns[i]), values[i], comparators[i], cs);
            c = c == null ? one : c.and(one);
        }
        return !DataAccess.get(tableName, c).isEmpty();
    }

    public static long getRowsCount(String tableName, Criteria criteria, PersistenceFactory.SSPPersistenceBean... beans) throws Exception {
        DataObject dobj = DataAccess.get(tableName, criteria);
        long n = 0;
        Iterator<?> it = dobj.getRows(tableName);
        while (it.hasNext()) {
            it.next();
            n++;
        }
        return n;
    }

    public static void closeQuietly(Connection connection, DataSet dataSet) {
        try {
            if (dataSet != null) {
                dataSet.close();
            }
        } catch (Exception e) {
            // nothing to do on close
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            // nothing to do on close
        }
    }
}
