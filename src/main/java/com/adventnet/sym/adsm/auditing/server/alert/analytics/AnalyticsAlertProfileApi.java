package com.adventnet.sym.adsm.auditing.server.alert.analytics;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Alert profiles on analytics anomalies: their criteria (AUDAnalyticsAlertCriteria, one row per
 * profile with its DOMAIN_NAME and REPORT_TABLE) beside the AUDAlertProfile rows.
 */
public final class AnalyticsAlertProfileApi {

    private static final String CRITERIA = "AUDAnalyticsAlertCriteria";

    private AnalyticsAlertProfileApi() {
    }

    /** The criteria rows of the given profiles (all of them for null). */
    public static DataObject getAlertCriteriaDO(Long[] alertProfileIds) throws Exception {
        Criteria criteria = alertProfileIds == null ? null : new Criteria(Column.getColumn(CRITERIA, "ALERT_PROFILE_ID"), alertProfileIds, 8);
        return CommonUtil.getPersistence().get(CRITERIA, criteria);
    }

    /** The AUDAlertProfile rows of the analytics profiles (of the given ones, or all for null). */
    public static DataObject getAnalyticAlertProfileDO(Long[] alertProfileIds) throws Exception {
        ArrayList<Object> ids = new ArrayList<>();
        for (Iterator<?> it = getAlertCriteriaDO(alertProfileIds).getRows(CRITERIA); it.hasNext();) {
            ids.add(((Row) it.next()).get("ALERT_PROFILE_ID"));
        }
        if (ids.isEmpty()) {
            return CommonUtil.getPersistence().constructDataObject();
        }
        return CommonUtil.getPersistence().get("AUDAlertProfile", new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"), ids.toArray(), 8));
    }

    /** Whether the profile is an analytics alert profile (has a criteria row); false on any error. */
    public static boolean isAnalyticsAlertProfile(Long alertProfileId) {
        if (alertProfileId == null) {
            return false;
        }
        try {
            return !getAlertCriteriaDO(new Long[] {alertProfileId}).isEmpty();
        } catch (Exception ex) {
            return false;
        }
    }

    /** The profile's criteria row as JSON (column name to value); empty when it has none. */
    public static JSONObject getAnalyticsCriteriaMap(long alertProfileId) throws Exception {
        JSONObject criteria = new JSONObject();
        DataObject dataObject = getAlertCriteriaDO(new Long[] {alertProfileId});
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getFirstRow(CRITERIA);
            for (String column : row.getColumns()) {
                Object value = row.get(column);
                if (value != null) {
                    criteria.put(column, value);
                }
            }
        }
        return criteria;
    }

    /** Replaces the profile's criteria with the given column values; returns the stored rows. */
    public static DataObject updateAnalyticsAlertProfile(Object alertProfileId, HashMap<String, Object> criteriaMap, String domainName) throws Exception {
        return replaceCriteria(CRITERIA, alertProfileId, criteriaMap, domainName);
    }

    static DataObject replaceCriteria(String table, Object alertProfileId, HashMap<String, Object> criteriaMap, String domainName) throws Exception {
        CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(table, "ALERT_PROFILE_ID"), alertProfileId, 0));
        DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
        Row row = new Row(table);
        for (Map.Entry<String, Object> entry : criteriaMap.entrySet()) {
            row.set(entry.getKey(), entry.getValue());
        }
        row.set("ALERT_PROFILE_ID", alertProfileId);
        if (row.get("DOMAIN_NAME") == null) {
            row.set("DOMAIN_NAME", domainName);
        }
        dataObject.addRow(row);
        return CommonUtil.getPersistence().add(dataObject);
    }
}
