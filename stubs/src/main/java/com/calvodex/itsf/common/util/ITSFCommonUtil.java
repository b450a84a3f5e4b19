// Stands in for the IT-service framework's common helpers (com.calvodex.itsf.common.util.ITSFCommonUtil): a configuration table has
// CONF_NAME and CONF_VALUE columns.
package com.calvodex.itsf.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

public class ITSFCommonUtil {
    /** The CONF_VALUE of the row named confName; null when none. */
    public static Object getConfValueFromConfTable(String table, String confName) {
        try {
            DataObject d = DataAccess.get(table, new Criteria(Column.getColumn(table, "CONF_NAME"), confName, 0));
            return d.isEmpty() ? null : d.getFirstRow(table).get("CONF_VALUE");
        } catch (Exception e) {
            throw new IllegalStateException("The setting " + confName + " of " + table + " cannot be read", e);
        }
    }
}
