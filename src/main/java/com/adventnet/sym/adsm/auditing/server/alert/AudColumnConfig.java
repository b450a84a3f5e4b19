/*
 * Caches, per report view id, a map from column alias to display name in column order.
 * getColumnAliasDisplayName loads one view on first use, getColumnAliasDisplayNames reloads every
 * view at once, and deleteColDispNameInMap evicts one monitor's view so the next lookup reads it
 * afresh. All three share the concurrent map and the load helper, which hides invisible columns
 * and orders the rest by COLUMNINDEX.
 */
package com.adventnet.sym.adsm.auditing.server.alert;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Per report view (CV_ID), its visible columns' alias to display name (AUDColumnConfiguration, in
 * column order), which alert mails use to label the event details.
 */
public class AudColumnConfig {

    private static final Logger LOGGER = Logger.getLogger("AlertLogger");
    private static final String TABLE = "AUDColumnConfiguration";
    private static final AudColumnConfig INSTANCE = new AudColumnConfig();

    private final ConcurrentHashMap<Long, HashMap<String, String>> displayNames = new ConcurrentHashMap<>();

    private AudColumnConfig() {
    }

    public static AudColumnConfig getInstance() {
        return INSTANCE;
    }

    public HashMap<String, String> getColumnAliasDisplayName(Long cvId) {
        if (cvId == null) {
            return null;
        }
        // The view is read once and then cached, even when it has no visible rows or the read
        // failed, in which case an empty map is stored; it stays until a reload or an eviction.
        return displayNames.computeIfAbsent(cvId, id -> load(new Criteria(Column.getColumn(TABLE, "CV_ID"), id, 0)).getOrDefault(id, new LinkedHashMap<>()));
    }

    /** Reads the display names of all report views again. */
    public void getColumnAliasDisplayNames() {
        HashMap<Long, HashMap<String, String>> all = load(null);
        // Replaces the whole cache; a view missing from the reload is loaded lazily on its next
        // lookup.
        displayNames.clear();
        displayNames.putAll(all);
    }

    /** Drops the cached display names of the monitor's report view. */
    public void deleteColDispNameInMap(Long monitorId) {
        try {
            DataObject mapDO = CommonUtil.getPersistence().get("AUDMonitorReportMap",
                    new Criteria(Column.getColumn("AUDMonitorReportMap", "MONITOR_ID"), monitorId, 0));
            if (!mapDO.isEmpty()) {
                // The monitor's report id is turned into its view id; a monitor with no mapping
                // row, or a report with no view, leaves the cache untouched.
                Long cvId = AUDCustomViewAPI.getInstance().getReportCVId((Long) mapDO.getFirstValue("AUDMonitorReportMap", "AUDIT_REPORT_ID"));
                if (cvId != null) {
                    displayNames.remove(cvId);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to drop the column names of monitor " + monitorId, e);
        }
    }

    private static HashMap<Long, HashMap<String, String>> load(Criteria criteria) {
        HashMap<Long, HashMap<String, String>> result = new HashMap<>();
        try {
            DataObject dataObject = CommonUtil.getPersistence().get(TABLE, criteria);
            ArrayList<Row> rows = new ArrayList<>();
            dataObject.getRows(TABLE).forEachRemaining(r -> rows.add((Row) r));
            // Sorting before the LinkedHashMap inserts keeps column order. A missing index sorts
            // as 0, and a non-numeric one throws, which the catch below turns into an empty
            // result.
            rows.sort((a, b) -> Integer.compare(index(a), index(b)));
            for (Row row : rows) {
                // Only an explicit FALSE hides a column; a null VISIBLE counts as visible.
                if (Boolean.FALSE.equals(row.get("VISIBLE"))) {
                    continue;
                }
                // When an alias repeats in one view, the display name of its higher-indexed row is
                // kept, since put overwrites in sorted order.
                result.computeIfAbsent((Long) row.get("CV_ID"), k -> new LinkedHashMap<>())
                        .put((String) row.get("COLUMNALIAS"), (String) row.get("DISPLAYNAME"));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the report columns", e);
        }
        return result;
    }

    private static int index(Row row) {
        Object index = row.get("COLUMNINDEX");
        return index == null ? 0 : Integer.parseInt(index.toString());
    }
}
