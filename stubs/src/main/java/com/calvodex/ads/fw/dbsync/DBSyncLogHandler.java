// Stands in for the directory products' data sync event log (com.calvodex.ads.fw.dbsync.DBSyncLogHandler): keeps an
// event until DBSynchronizer has delivered it (rows of ADSDBSyncEvents, see DBSyncModulesContainer).
package com.calvodex.ads.fw.dbsync;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBSyncLogHandler {

    /** Keeps the event for every integrated product; an empty or null event is ignored. */
    public static void addEvent(JSONObject event) throws Exception {
        addEvent(event, null);
    }

    static void addEvent(JSONObject event, Long targetProductId) throws Exception {
        JSONArray rows = event == null ? null : event.optJSONArray("ROWS");
        if (rows == null || rows.length() == 0) {
            return;
        }
        Row row = new Row("ADSDBSyncEvents");
        row.set("EVENT_DATA", event.toString());
        row.set("CREATED_TIME", System.currentTimeMillis());
        row.set("TARGET_PRODUCT_ID", targetProductId);
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }
}
