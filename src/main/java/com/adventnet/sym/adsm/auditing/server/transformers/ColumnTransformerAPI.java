/*
 * Keeps a process-wide map from column configuration id (COLUMN_CONF_ID) to the ColumnTransformer
 * instance that renders that column. The lazily created singleton fills the map from
 * AUDColumnConfiguration rows whose TRANSFORMER matches one of the listed class names. It creates
 * an instance by reflection and shares it across the matching columns. updateColumnTransformers
 * later adds entries for the custom views of a single report, and getColumnTransformer answers
 * lookups, falling back to the default transformer.
 */
package com.adventnet.sym.adsm.auditing.server.transformers;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ColumnTransformerAPI {

    private static final ColumnTransformer DEFAULT_TRANSFORMER = new DefaultColumnTransformer();
    /**
     * Static, so entries from construction and from every later update accumulate in one map; a
     * later put for the same id replaces the earlier transformer.
     */
    private static final HashMap<Long, ColumnTransformer> COLUMN_TRANSFORMER_MAP = new HashMap<>();

    /**
     * Each name is used as the comparison value against the TRANSFORMER column. During the initial
     * load, only rows matched by one of these names get a map entry.
     */
    private final String[] columnTransformerClasses = {
            "GPOSettingsTransformer",
            "PermissionTransformer",
            "FimPermissionTransformer",
            "AccountLockoutTransformer",
            "CumulativeTransformer",
            "NavigateTransformer",
            "MultiRowTransformer",
            "UserLogonActivityTransformer",
            "AdfsClaimTransformer",
            "StartShutdownTransformer",
            "SystemShutdownTransformer",
            "TotalHoursTransformer",
            "PowershellTransformer",
            "SessionMonitorTrasnsformer",
            "FileAnalysisSizeColumnTransformer",
            "CertificateServiceTransformer",
            "ThreatDetailsTransformer",
            "VirusTotalTransformer",
    };


    public static ColumnTransformerAPI getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the database load in the
     * constructor runs once and only when first needed.
     */
    private static final class SingletonHolder {
        private static final ColumnTransformerAPI INSTANCE = new ColumnTransformerAPI();
    }

    private ColumnTransformerAPI(){
        getColumnTransformers();
    }

    /**
     * Repeats the construction-time load once per custom view of the report, adding CV_ID to the
     * row filter so only that view's columns are mapped.
     */
    public void updateColumnTransformers(Long reportId){
        try {
            ArrayList<HashMap<String, Object>> cvIdList=AUDCustomViewAPI.getInstance().getReportCVIdArray(reportId);
            String tableName = "AUDColumnConfiguration";
            Table table = Table.getTable(tableName);
            SelectQuery query = new SelectQueryImpl(table);
            Criteria criteria = new Criteria(Column.getColumn(tableName, "TRANSFORMER"),null,1);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(tableName, "COLUMN_CONF_ID"));
            query.addSelectColumn(Column.getColumn(tableName, "COLUMNALIAS"));
            query.addSelectColumn(Column.getColumn(tableName, "TRANSFORMER"));
            query.addSelectColumn(Column.getColumn(tableName, "CV_ID"));
            // All candidate rows come back in this one DataObject; the per-view, per-class
            // selection below picks rows out of it with getRows.
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            for (int i = 0; i < cvIdList.size(); i++) {
                HashMap<String,  Object> map=cvIdList.get(i);
                // cvID may be any object whose text is a number, so "42" or 42 both become 42L.
                // Text that doesn't parse throws, and the catch below then ends the whole update.
                Long cvId=Long.parseLong(map.get("cvID").toString());
                for(String className : columnTransformerClasses) {
                    Criteria classCriteria = new Criteria(Column.getColumn("AUDColumnConfiguration", "TRANSFORMER"), className, 11);
                    classCriteria = classCriteria.and(new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvId, 0));
                    // One instance per class name and view: the first matching row naming a class
                    // other than the client DefaultTransformer creates it, and later rows reuse
                    // it.
                    ColumnTransformer transformer = null;
                    Iterator rowIterator = dataObject.getRows(tableName, classCriteria);
                    while (rowIterator.hasNext()) {
                        Row row = (Row) rowIterator.next();
                        String columnTransformer = (String) row.get("TRANSFORMER");
                        if (!columnTransformer.equalsIgnoreCase("com.adventnet.client.components.table.web.DefaultTransformer") && transformer == null) {
                            // The stored name is trimmed before loading, and newInstance needs an
                            // accessible no-argument constructor on that class.
                            Class classToInvoke = Class.forName(columnTransformer.trim());
                            transformer = (ColumnTransformer) classToInvoke.newInstance();
                        }
                        COLUMN_TRANSFORMER_MAP.put((Long) row.get("COLUMN_CONF_ID"), transformer);
                    }
                }
            }
        }
        catch(Exception e){
            // Failures are only printed; entries already put stay in the map.
            e.printStackTrace();
        }
    }

    private void getColumnTransformers(){
        try {
            String tableName = "AUDColumnConfiguration";
            Table table = Table.getTable(tableName);
            SelectQuery query = new SelectQueryImpl(table);
            Criteria criteria = new Criteria(Column.getColumn(tableName, "TRANSFORMER"),null,1);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(tableName, "COLUMN_CONF_ID"));
            query.addSelectColumn(Column.getColumn(tableName, "COLUMNALIAS"));
            query.addSelectColumn(Column.getColumn(tableName, "TRANSFORMER"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            for(String className : columnTransformerClasses) {
                Criteria classCriteria = new Criteria(Column.getColumn("AUDColumnConfiguration", "TRANSFORMER"),className,11);
                ColumnTransformer transformer = null;
                Iterator rowIterator = dataObject.getRows(tableName,classCriteria);
                while (rowIterator.hasNext()) {
                    Row row = (Row) rowIterator.next();
                    String columnTransformer = (String) row.get("TRANSFORMER");
                    if (!columnTransformer.equalsIgnoreCase("com.adventnet.client.components.table.web.DefaultTransformer") && transformer == null) {
                        Class classToInvoke = Class.forName(columnTransformer.trim());
                        transformer = (ColumnTransformer) classToInvoke.newInstance();
                    }
                    COLUMN_TRANSFORMER_MAP.put((Long) row.get("COLUMN_CONF_ID"), transformer);
                }
            }
            // Id 0 is pinned to the default transformer after the scan, overriding any entry a row
            // put there.
            COLUMN_TRANSFORMER_MAP.put(0L,DEFAULT_TRANSFORMER);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unknown ids, including null, return the default transformer.
     */
    public ColumnTransformer getColumnTransformer(Long columnIndex){
        return COLUMN_TRANSFORMER_MAP.getOrDefault(columnIndex, DEFAULT_TRANSFORMER);
    }

}
