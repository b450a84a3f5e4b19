package com.adventnet.sym.adsm.auditing.server.gpo;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The setting changes of one Group Policy change: per policy path (AUDGPOPolicyPathInfo), its
 * changed settings (AUDGPOSettingsInfo).
 */
public final class GPSettingsHandler {

    private GPSettingsHandler() {
    }

    /** Policy path to its settings (column name to value) for the GPO change rows where column = value. */
    public static HashMap<String, ArrayList<HashMap<String, Object>>> getSettingsChangeRow(String columnName, String value) throws Exception {
        LinkedHashMap<String, ArrayList<HashMap<String, Object>>> result = new LinkedHashMap<>();
        DataObject paths = CommonUtil.getPersistence().get("AUDGPOPolicyPathInfo",
                new Criteria(Column.getColumn("AUDGPOPolicyPathInfo", columnName), Long.valueOf(value), 0));
        for (Iterator<?> it = paths.getRows("AUDGPOPolicyPathInfo"); it.hasNext();) {
            Row path = (Row) it.next();
            ArrayList<HashMap<String, Object>> settings = result.computeIfAbsent((String) path.get("POLICY_PATH"), k -> new ArrayList<>());
            DataObject settingDO = CommonUtil.getPersistence().get("AUDGPOSettingsInfo",
                    new Criteria(Column.getColumn("AUDGPOSettingsInfo", "CHANGE_ID"), path.get("CHANGE_ID"), 0));
            for (Iterator<?> sit = settingDO.getRows("AUDGPOSettingsInfo"); sit.hasNext();) {
                Row setting = (Row) sit.next();
                HashMap<String, Object> map = new HashMap<>();
                for (String column : setting.getColumns()) {
                    map.put(column, setting.get(column));
                }
                settings.add(map);
            }
        }
        return result;
    }

    /**
     * SQL of the same data for the sub-report, one row per changed setting with its POLICY_PATH and
     * every AUDGPOSettingsInfo column under its own name; the single parameter is the value of
     * columnName in AUDGPOPolicyPathInfo.
     */
    public static String getSelectQuery(String columnName) {
        if (columnName == null || !columnName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Not a column name: " + columnName);
        }
        return "SELECT AUDGPOPolicyPathInfo.POLICY_PATH, AUDGPOSettingsInfo.*"
                + " FROM AUDGPOPolicyPathInfo INNER JOIN AUDGPOSettingsInfo"
                + " ON AUDGPOPolicyPathInfo.CHANGE_ID = AUDGPOSettingsInfo.CHANGE_ID"
                + " WHERE AUDGPOPolicyPathInfo." + columnName + " = ?"
                + " ORDER BY AUDGPOPolicyPathInfo.POLICY_PATH";
    }
}
