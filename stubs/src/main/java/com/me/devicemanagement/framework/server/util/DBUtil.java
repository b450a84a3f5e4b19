/* Stand-in for the framework class com.me.devicemanagement.framework.server.util.DBUtil: single values and rows read
   through the data layer. */
package com.me.devicemanagement.framework.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class DBUtil {

    /** The value of column in the first row of table whose keyColumn is keyValue; null when there is none. */
    public static Object getValueFromDB(String table, String keyColumn, Object keyValue, String column) throws Exception {
        Row row = getRowFromDB(table, keyColumn, keyValue);
        return row == null ? null : row.get(column);
    }

    public static Row getRowFromDB(String table, String keyColumn, Object keyValue) throws Exception {
        DataObject dobj = DataAccess.get(table, new Criteria(Column.getColumn(table, keyColumn), keyValue, 0));
        return dobj.isEmpty() ? null : dobj.getFirstRow(table);
    }
}
