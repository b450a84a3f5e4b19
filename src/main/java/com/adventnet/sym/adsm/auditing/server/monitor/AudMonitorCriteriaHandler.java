package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The directory objects a monitor is limited to (AUDMonitorCriteria: MONITOR_ID, OBJECT_CLASS,
 * OBJECT_GUID, OBJECT_NAME).
 */
public final class AudMonitorCriteriaHandler {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static final String TABLE = "AUDMonitorCriteria";

    private AudMonitorCriteriaHandler() {
    }

    /**
     * Adds a criteria row per selected object (object class to the list of selected objects, each
     * with OBJECT_GUID and NAME) to the data object; monitorId is the id or the new monitor's id
     * holder.
     */
    public static void addMonitorCriteriaObjects(String domainName, Object monitorId, DataObject dataObject, HashMap selectedObjectsMap,
                                                 Object categoryId) throws Exception {
        if (selectedObjectsMap == null) {
            return;
        }
        for (Object entryObj : selectedObjectsMap.entrySet()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entryObj;
            if (!(entry.getValue() instanceof ArrayList)) {
                continue;
            }
            for (Object object : (ArrayList<?>) entry.getValue()) {
                Map<?, ?> selected = (Map<?, ?>) object;
                Row row = new Row(TABLE);
                row.set("MONITOR_ID", monitorId);
                row.set("OBJECT_CLASS", entry.getKey());
                row.set("OBJECT_GUID", selected.get("OBJECT_GUID"));
                row.set("OBJECT_NAME", selected.get("NAME"));
                dataObject.addRow(row);
            }
        }
    }

    public static boolean deleteMonitorCriteriaObjects(Long monitorId) {
        try {
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(TABLE, "MONITOR_ID"), monitorId, 0));
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to delete the objects of monitor " + monitorId, e);
            return false;
        }
    }

    /** Reloads the monitor of the report so that it uses its objects as stored now. */
    public static void updateMonitorCriteriaObjects(String domainName, Integer reportId) {
        Long monitorId = AuditMonitorAPI.getInstance().getMonitorIdForReport(reportId.longValue());
        if (monitorId != null) {
            ArrayList<Long> ids = new ArrayList<>();
            ids.add(monitorId);
            MonitorManager.getInstance().getMonitors(ids);
        }
    }
}
