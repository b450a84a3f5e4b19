/*
 * Read helpers for alert screens: they turn policy, column and alert lookups into plain lists,
 * maps or JSON built from persistence queries. getPolicyListDO builds the policy-and-account query
 * that getPoliciyList flattens into column-keyed maps. getAlertFilterColumnDO follows policies to
 * their API listing and then to visible property columns; getFiilterColumns turns those into JSON
 * filter choices, using getType for the data-type code. Most methods catch failures and return an
 * empty, default or null value instead of throwing.
 */
package com.adventnet.sym.adsm.asa.alerts.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.alerts.ASAAlertProfileManager;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicySeverity;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertUtil {
    /**
     * Bundle loaded once when the class is first used; getColumnName reads from it, while the
     * other methods take a bundle argument.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Returns the severity's localized text, or null when the id cannot be resolved.
     */
    public static String getSeverity(Long severityId, AdventNetResourceBundle rb) {
        try {
            return PolicySeverity.get(severityId).getI18NString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * When visible is true, only visible columns of the view are returned; when it is false, the
     * VISIBLE column is not checked and every column of the view is listed. Reads through the
     * cached persistence and returns an empty list on a data-access failure.
     */
    public static ArrayList<String> getColumns(Long cvId, boolean visible) {
        ArrayList columnList = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDColumnConfiguration"));
            Criteria criteria = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvId, 0);
            if (visible) {
                criteria = criteria.and(new Criteria(Column.getColumn("AUDColumnConfiguration", "VISIBLE"),
                        visible, 0));
            }
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDColumnConfiguration", "*"));
            DataObject dataObject = CommonUtil.getCachedPersistence().get(query);
            if (!dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("AUDColumnConfiguration");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    columnList.add(row.getString("COLUMNALIAS"));
                }
            }
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        return columnList;
    }

    public static DataObject getPolicyListDO(JSONObject searchData, Long accountId,
            ArrayList<Long> policyList) {
        return getPolicyListDO(searchData, accountId, null, policyList);
    }

    /**
     * An account id takes precedence over the cloud type as the base filter. Search terms are
     * wrapped in stars with spaces turned into stars, so "root access" becomes "*root*access*". A
     * null policyList applies no id restriction. Returns null when the query fails.
     */
    public static DataObject getPolicyListDO(JSONObject searchData, Long accountId, Long cloudType, ArrayList<Long> policyList) {
        Table policyTable = Table.getTable("AsaPolicy");
        Table accountTable = Table.getTable("AsaAccountConfiguration");
        SelectQuery query = new SelectQueryImpl(Table.getTable("AsaPolicy"));
        Criteria criteria = null;
        if(accountId != null) {
            criteria = new Criteria(Column.getColumn("AsaAccountConfiguration", "ACCOUNT_ID"), accountId, 0);
        }else if(cloudType != null) {
            criteria = new Criteria(Column.getColumn("AsaPolicy", "CLOUD_PROVIDER_ID"), cloudType, 0);
        }
        if(searchData != null) {
            String nameSearch = "*" + searchData.optString("POLICY_NAME", "").replace(" ", "*") + "*";
            String descriptionSearch = "*" + searchData.optString("POLICY_DESCRIPTION", "").replace(" ", "*") + "*";
            criteria = criteria.and(new Criteria(Column.getColumn("AsaPolicy", "POLICY_NAME"), nameSearch, 2));
            criteria = criteria.and(new Criteria(Column.getColumn("AsaPolicy", "POLICY_DESCRIPTION"), descriptionSearch, 2));
        }
        if(policyList != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("AsaPolicy", "POLICY_ID"), policyList.toArray(), 8));
        }
        // Pairs each policy with the account configurations that share its cloud provider.
        Join join = new Join(policyTable, accountTable, new String[] {"CLOUD_PROVIDER_ID"}, new String[] {"CLOUD_PROVIDER_ID"}, 2);
        query.addSelectColumn(Column.getColumn("AsaPolicy", "*"));
        query.addSelectColumn(Column.getColumn("AsaAccountConfiguration", "*"));
        query.addJoin(join);
        query.setCriteria(criteria);
        DataObject dataObject = null;
        try {
            dataObject = CommonUtil.getAsaPersistence().get(query);
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    /**
     * Copies every column of each policy row into a map keyed by column name. An empty list is
     * returned when the query result is null or reading fails.
     */
    public static ArrayList<HashMap<String, Object>> getPoliciyList(JSONObject searchData, Long cloudType) {
        ArrayList<HashMap<String, Object>> policyList = new ArrayList<>();
        try {
            DataObject dataObject = getPolicyListDO(searchData, null, cloudType, null);
            if (dataObject == null) {
                return policyList;
            }
            Iterator iterator = dataObject.getRows("AsaPolicy");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                HashMap<String, Object> policyMap = new HashMap<>();
                List columns = row.getColumns();
                for (Object object : columns) {
                    String columnName = (String) object;
                    policyMap.put(columnName, row.get(columnName.toString()));
                }
                policyList.add(policyMap);
            }
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        return policyList;
    }

    /**
     * Follows each policy to its API listing through RESOURCE_API_ID and UNIQUE_ID, then to that
     * API's property columns through API_NAME, keeping only visible columns. Only the property
     * column fields are selected.
     */
    public static DataObject getAlertFilterColumnDO(Object[] policyId) throws DataAccessException {
        Table policyTable = Table.getTable("AsaPolicy");
        Table apiListingTable = Table.getTable("AsaApiListing");
        Table columnTable = Table.getTable("AsaPropertyColumnMapping");
        SelectQuery query = new SelectQueryImpl(policyTable);

        Join apiListingJoin = new Join(policyTable, apiListingTable, new String[] {"RESOURCE_API_ID"}, new String[] {"UNIQUE_ID"}, 2);
        Join propertyColumn = new Join(apiListingTable, columnTable, new String[] {"API_NAME"}, new String[] {"API_NAME"}, 2);
        Criteria criteria = new Criteria(Column.getColumn("AsaPropertyColumnMapping", "VISIBLE"), true, 0);
        criteria = criteria.and(new Criteria(Column.getColumn("AsaPolicy", "POLICY_ID"), policyId, 8));
        query.setCriteria(criteria);
        query.addJoin(apiListingJoin);
        query.addJoin(propertyColumn);
        query.addSelectColumn(Column.getColumn("AsaPropertyColumnMapping", "*"));
        DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
        return dataObject;
    }

    /**
     * Builds "variableList", holding one entry per column with a display name, and "values",
     * holding the same column ids in the same order. A set DISPLAY_NAME is used as a bundle key;
     * without one, the raw COLUMN_NAME is used, and an empty result skips the column. On a
     * data-access failure the returned object may lack both keys.
     */
    public static JSONObject getFiilterColumns(Object[] policyId, AdventNetResourceBundle rb) {
        JSONObject variableList = new JSONObject();
        Long cvId = DBObjectUtil.getUVHValues("AudElement", "AudElement:element_id:511");
        try {
            JSONArray filterColumns = new JSONArray();
            JSONArray values = new JSONArray();
            DataObject dataObject = AlertUtil.getAlertFilterColumnDO(policyId);
            Iterator iterator = dataObject.getRows("AsaPropertyColumnMapping");
            while (iterator.hasNext()) {
                JSONObject columnMap = new JSONObject();
                Row row = (Row) iterator.next();
                String displayName = (String) row.get("DISPLAY_NAME");
                displayName = (displayName == null) ? row.getString("COLUMN_NAME"): rb.getString(displayName);
                if(displayName != null && !displayName.isEmpty()) {
                    columnMap.put("name", displayName);
                    Long columnId = row.getLong("UNIQUE_ID");
                    columnMap.put("COLUMN_ID", columnId);
                    columnMap.put("ELEMENT_ID", cvId);
                    // The column's UNIQUE_ID serves as both its COLUMN_ID and its selectable
                    // value.
                    columnMap.put("value", columnId);
                    columnMap.put("COLUMN_DATA_TYPE", getType(row.getString("PROPERTY_TYPE")));
                    filterColumns.put(columnMap);
                    values.put(columnId);
                }
            }
            variableList.put("variableList", filterColumns);
            variableList.put("values", values);
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        return variableList;
    }

    /**
     * Matches the type name case-insensitively, so "string" gives 1001; any unlisted type gives 0.
     * A null name throws.
     */
    public static int getType(String dataType) {
        switch (dataType.toUpperCase()){
        case "STRING" :
            return 1001;
        case "INTEGER":
            return 1002;
        case "LONG" :
            return 1005;
        case "BOOLEAN" :
            return 1005;
        default:
            return 0;
        }
    }

    /**
     * Takes the column's cached map from the profile manager and uses its COLUMN_NAME as a key
     * into the class bundle.
     */
    public static String getColumnName(Long columnId) {
        HashMap map = ASAAlertProfileManager.getInstance().getColumnMap(columnId);
        return rb.getString(map.get("COLUMN_NAME").toString());
    }

    /**
     * Finds profiles linked to the policy and returns the account of the first one. Gives 1 when
     * no link exists or the lookup fails.
     */
    public static Long getAccountIdFromPolicyId(Long policyId) {
        try {
            ArrayList<String> tableList = new ArrayList<>();
            tableList.add("ASAAlertProfiles");
            tableList.add("ASAAlertPolicyMap");
            Criteria criteria = new Criteria(Column.getColumn("ASAAlertPolicyMap", "POLICY_ID"), policyId, 0);
            DataObject dataObject = CommonUtil.getAsaPersistence().get(tableList, criteria);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("ASAAlertProfiles");
                return row.getLong("ACCOUNT_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1L;
    }

    /**
     * Returns the alert's ACCOUNT_ID, or 0 when no alert has that id or the lookup fails.
     */
    public static Long getAccountIdFromAlertId(Long alertId) {
        Long accountId = 0L;
        try {
            Criteria criteria = new Criteria(Column.getColumn("ASAAlerts", "UNIQUE_ID"), alertId, 0);
            DataObject dataObject = CommonUtil.getAsaPersistence().get("ASAAlerts", criteria);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("ASAAlerts");
                accountId = row.getLong("ACCOUNT_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountId;
    }

    /**
     * Collects every resource type id under the service; the list is empty when none match or the
     * lookup fails.
     */
    public static List<Long> getResourceTypeIdFromServiceId(Long serviceId) {
        List<Long> resourceTypeId = new ArrayList<>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("AsaResourceType", "SERVICE_ID"), serviceId, 0);
            DataObject dataObject = CommonUtil.getAsaPersistence().get("AsaResourceType", criteria);
            if (!dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("AsaResourceType");
                while(iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    resourceTypeId.add(row.getLong("RESOURCE_TYPE_ID"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceTypeId;
    }
}
