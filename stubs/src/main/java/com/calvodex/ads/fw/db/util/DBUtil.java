// Stands in for the directory products' data helpers (com.calvodex.ads.fw.db.util.DBUtil).
package com.calvodex.ads.fw.db.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class DBUtil {

    /** The first row of the table that meets the criteria, or null. */
    public static Row getFirstRow(String tableName, Criteria criteria) throws Exception {
        DataObject dataObject = DataAccess.get(tableName, criteria);
        return dataObject.isEmpty() ? null : dataObject.getFirstRow(tableName);
    }
}
