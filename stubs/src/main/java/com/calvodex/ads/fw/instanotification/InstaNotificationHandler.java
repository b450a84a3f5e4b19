// Stands in for the directory products' instant notifications (com.calvodex.ads.fw.instanotification.InstaNotificationHandler):
// the notification types are rows of ADSInstaNotificationTypes (ID, NOTIFICATION_NAME, NOTIFICATION_PARENT_NAME, IS_ENABLED).
package com.calvodex.ads.fw.instanotification;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstaNotificationHandler {

    public static JSONArray getAllNotificationTypes() throws Exception {
        JSONArray types = new JSONArray();
        Iterator it = DataAccess.get("ADSInstaNotificationTypes", (Criteria) null).getRows("ADSInstaNotificationTypes");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            JSONObject type = new JSONObject();
            for (String column : row.getColumns()) {
                if (row.get(column) != null) {
                    type.put(column, row.get(column));
                }
            }
            type.put("IS_ENABLED", Boolean.TRUE.equals(row.get("IS_ENABLED")) || "true".equalsIgnoreCase(String.valueOf(row.get("IS_ENABLED"))));
            types.put(type);
        }
        return types;
    }

    /** Sets IS_ENABLED of each type: the object maps type ID to true/false. */
    public static void updateNotificationTypeDetails(JSONObject enabledById) throws Exception {
        for (String id : enabledById.keySet()) {
            DataObject dataObject = DataAccess.get("ADSInstaNotificationTypes", new Criteria(Column.getColumn("ADSInstaNotificationTypes", "ID"), Long.valueOf(id), 0));
            if (dataObject.isEmpty()) {
                continue;
            }
            Row row = dataObject.getFirstRow("ADSInstaNotificationTypes");
            row.set("IS_ENABLED", enabledById.getBoolean(id));
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
        }
    }
}
