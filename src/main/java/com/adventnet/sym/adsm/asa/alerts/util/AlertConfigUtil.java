/*
 * Saves alert profiles built from a JSON request, either as new profiles or as a rewrite of one
 * existing profile. addAlertProfile loads or creates a DataObject, then for each target account
 * adds a profile row and hangs its policy links, notification rows and filter rows off that
 * profile's key inside the same DataObject. The whole DataObject is then stored in one add or
 * update call, and the in-memory profile map is refreshed from it. updateAlertProfile first
 * deletes the profile's child rows from the database and only then calls addAlertProfile, so the
 * reload holds just the profile row and the new children.
 */
package com.adventnet.sym.adsm.asa.alerts.util;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.adsm.asa.alerts.ASAAlertProcessManager;
import com.adventnet.sym.adsm.asa.alerts.ASAAlertProfileManager;
import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertConfigUtil {

    public static final String EMAIL_ALERT = "EMAIL";
    public static final String SMS_ALERT = "SMS";

    /**
     * Returns false instead of throwing when any step fails, with the trace printed. With
     * "cloudType" present, one profile per account of that cloud type is added, all in one
     * DataObject; otherwise only "accountId" is used. A non-null alertProfileId switches every
     * step to update mode.
     */
    public static boolean addAlertProfile(JSONObject requestData, Long alertProfileId) {
        boolean status = true;
        boolean isUpdate = alertProfileId != null ? true : false;
        try {
            JSONArray policyList = requestData.getJSONArray("policyList");
            ArrayList<Long> listOfAccounts = null;
            // For an update this is the stored profile with its joined child rows; for a new
            // profile it is empty.
            DataObject dataObject = getDataObject(alertProfileId);
            if(requestData.has("cloudType")){
                listOfAccounts = ASAAccounts.getAllAccounts(requestData.optLong("cloudType"));
            }
            else{
                listOfAccounts = new ArrayList<Long>();
                listOfAccounts.add(requestData.getLong("accountId"));
            }

            for(Long accountId : listOfAccounts) {
                Object uniqueValueHolder = createAlertProfiles(requestData,accountId,alertProfileId,dataObject,isUpdate);
                addAlertPolicyMap(dataObject, policyList, uniqueValueHolder);
                addNotification(dataObject, requestData, uniqueValueHolder);
                addAlertFilters(dataObject, requestData, uniqueValueHolder);
                // An update has only the one loaded profile row, so it is written once.
                if (isUpdate) {
                    break;
                }
            }
            // Storing once after the loop means all accounts' profiles and children are written
            // together by a single add or update.
            if (alertProfileId == null) {
                CommonUtil.getAsaPersistence().add(dataObject);
            } else {
                CommonUtil.getAsaPersistence().update(dataObject);
            }
            // Runs only after the write succeeds, so the cached map is not changed when
            // persistence throws.
            ASAAlertProfileManager.getInstance().setAlertProfilesMap(dataObject);
        }catch (Exception e){
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Fills one profile row from the request and returns the key that child rows must reference.
     * On update it edits the single loaded row; on insert it builds a fresh row.
     */
    private static Object createAlertProfiles(JSONObject requestData,Long accountId, Long alertProfileId, DataObject dataObject, boolean isUpdate) throws DataAccessException {
        Row row = isUpdate ? dataObject.getRow("ASAAlertProfiles") : new Row("ASAAlertProfiles");
        if(alertProfileId != null){
            row.set("ALERT_PROFILE_ID", alertProfileId);
        }
        row.set("ACCOUNT_ID", accountId);
        row.set("ALERT_NAME", requestData.getString("alertName"));
        row.set("DESCRIPTION",requestData.getString("alertDescription"));
        // Without "alertMsg" the message falls back to the %FORMAT_MESSAGE% placeholder text.
        row.set("ALERT_MESSAGE",requestData.optString("alertMsg", "%FORMAT_MESSAGE%"));
        row.set("IS_ENABLED", true);
        // An update keeps the stored creation time and refreshes only the modification time.
        row.set("CREATION_TIME",isUpdate ? row.getLong("CREATION_TIME") : System.currentTimeMillis());
        row.set("MODIFICATION_TIME", System.currentTimeMillis());
        row.set("CRITERIA_PATTERN", requestData.get("criteriaValue"));
        row.set("POLICY_SEVERITY", requestData.getLong("alertSeverity"));
        row.set("LOGIN_ID", AuthUtil.getUserCredential().getLoginId());
        // The custom-alert flag is written only on insert, so an update leaves the stored value as
        // it was.
        if(!isUpdate){
            row.set("IS_CUSTOM_ALERT", true);
        }
        Object uniqueValueHolder = null;
        if(isUpdate){
            uniqueValueHolder =  alertProfileId;
            dataObject.updateRow(row);
        }else{
            // Before the row is stored, this column holds a generated-key object rather than a
            // number. Child rows get this same object, so they follow the profile's key once it is
            // assigned.
            uniqueValueHolder = (UniqueValueHolder) row.get("ALERT_PROFILE_ID");
            dataObject.addRow(row);
        }
        return uniqueValueHolder;
    }

    /**
     * Adds one link row per entry of policyList, in array order; an empty array adds none.
     * Duplicate ids in the array give duplicate link rows.
     */
    public static void addAlertPolicyMap(DataObject dataObject, JSONArray policyList, Object alertProfileId) throws DataAccessException {
        for(int index = 0; index < policyList.length(); index++){
            Long policyId = policyList.getLong(index);
            Row row = new Row("ASAAlertPolicyMap");
            row.set("ALERT_PROFILE_ID", alertProfileId);
            row.set("POLICY_ID", policyId);
            dataObject.addRow(row);
        }
    }

    /**
     * Adds at most two notification rows, one for email and one for SMS, each only when its flag
     * is true. The email row also takes the content type and subject; the SMS row takes only the
     * phone number as its address.
     */
    public static void addNotification(DataObject dataObject, JSONObject requestData, Object alertProfileId) throws DataAccessException {
        if(requestData.get("alertIsMailNotify") != null && requestData.getBoolean("alertIsMailNotify")) {
            Row row = new Row("ASAAlertNotification");
            row.set("ALERT_PROFILE_ID", alertProfileId);
            row.set("BODY_CONTENT_TYPE", requestData.getString("contentType"));
            row.set("TO_ADDRESS", requestData.getString("alertMailAddress"));
            row.set("MAIL_SUBJECT", requestData.get("alertMailSubject"));
            row.set("NOTIFICATION_TYPE",EMAIL_ALERT);
            row.set("ATTACHMENT_NEEDED", true);
            dataObject.addRow(row);
        }
        if(requestData.get("alertIsSMSNotify") != null && requestData.getBoolean("alertIsSMSNotify")) {
            Row row = new Row("ASAAlertNotification");
            row.set("ALERT_PROFILE_ID", alertProfileId);
            row.set("NOTIFICATION_TYPE",SMS_ALERT);
            row.set("ATTACHMENT_NEEDED", true);
            row.set("TO_ADDRESS",requestData.get("alertPhoneNumber"));
            dataObject.addRow(row);
        }
    }

    /**
     * Each filter's PRIORITY_ID is its index in filterList, so the request's order is kept: the
     * first filter gets 0, the third gets 2.
     */
    public static void addAlertFilters(DataObject dataObject, JSONObject requestData, Object alertProfileId) throws DataAccessException {
        if(requestData.has("filterList") && requestData.get("filterList") != null){
            JSONArray filterList = requestData.getJSONArray("filterList");
            for(int i = 0; i < filterList.length(); i++){
                JSONObject filterData = filterList.getJSONObject(i);
                Row row = new Row("ASAAlertProfileFilterMapping");
                row.set("ALERT_PROFILE_ID", alertProfileId);
                row.set("PRIORITY_ID", Integer.valueOf(i));
                row.set("COLUMN_ID", filterData.getLong("columnId"));
                // toString lets the logical operator arrive as any JSON value, not only a string.
                row.set("LOGICAL_OPERATOR", filterData.get("logOperator").toString());
                row.set("RELATIONAL_OPERATOR", filterData.getLong("relOperator"));
                row.set("VALUE", filterData.getString("value"));
                dataObject.addRow(row);
            }
        }
    }

    /**
     * Deletes the profile's filters, policy links and notifications before re-adding them. This
     * must come first, because addAlertProfile reloads the profile with its joined children and
     * would otherwise keep the old children next to the new ones.
     */
    public static boolean updateAlertProfile(JSONObject requestData) {
        boolean status = true;
        try{
            Long alertProfileId = requestData.getLong("alertProfileId");
            // delete alert filters
            Criteria filterCriteria = new Criteria(Column.getColumn("ASAAlertProfileFilterMapping", "ALERT_PROFILE_ID"), alertProfileId, 0);
            CommonUtil.getAsaPersistence().delete(filterCriteria);
            // delete alert policy map
            Criteria policyMapCriteria =new Criteria(Column.getColumn("ASAAlertPolicyMap", "ALERT_PROFILE_ID"), alertProfileId, 0);
            CommonUtil.getAsaPersistence().delete(policyMapCriteria);
            // delete notification
            Criteria notifyCriteria =new Criteria(Column.getColumn("ASAAlertNotification", "ALERT_PROFILE_ID"), alertProfileId, 0);
            CommonUtil.getAsaPersistence().delete(notifyCriteria);
            // update Alert Policy Map
            ASAAlertProcessManager.getInstance().updateAlertPolicyMap(requestData);
            // add alert profile
            status = addAlertProfile(requestData,alertProfileId);
        }catch (Exception e){
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    public static boolean isMailEnabled(Long alertProfileId, String notificationType) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("ASAAlertNotification", "ALERT_PROFILE_ID"), alertProfileId, 0);
        criteria = criteria.and(new Criteria(Column.getColumn("ASAAlertNotification", "NOTIFICATION_TYPE"), notificationType, 0));
        DataObject dataObject = CommonUtil.getAsaPersistence().get("ASAAlertNotification", criteria);
        return dataObject.isEmpty() ? true : false;
    }

    /**
     * Base query over all profile columns with no criteria; callers add their own conditions.
     */
    public static SelectQuery getSelectQuery() {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ASAAlertProfiles"));
        query.addSelectColumn(Column.getColumn("ASAAlertProfiles", "*"));
        return query;
    }

    /**
     * Loads the profile with its policy links, notifications and filters through three joins on
     * ALERT_PROFILE_ID. A null id yields an empty DataObject, used when a new profile is added.
     */
    private static DataObject getDataObject(Long alertProfileId) throws DataAccessException {
        if(alertProfileId != null) {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ASAAlertProfiles"));
            final Join policyMapJoin = new Join(Table.getTable("ASAAlertProfiles"), Table.getTable("ASAAlertPolicyMap"), new String[]{"ALERT_PROFILE_ID"}, new String[]{"ALERT_PROFILE_ID"}, 1);
            final Join notificationJoin = new Join(Table.getTable("ASAAlertProfiles"), Table.getTable("ASAAlertNotification"), new String[]{"ALERT_PROFILE_ID"}, new String[]{"ALERT_PROFILE_ID"}, 1);
            final Join filterJoin = new Join(Table.getTable("ASAAlertProfiles"), Table.getTable("ASAAlertProfileFilterMapping"), new String[]{"ALERT_PROFILE_ID"}, new String[]{"ALERT_PROFILE_ID"}, 1);
            query.addSelectColumn(Column.getColumn("ASAAlertProfiles", "*"));
            query.addSelectColumn(Column.getColumn("ASAAlertNotification", "*"));
            query.addSelectColumn(Column.getColumn("ASAAlertProfileFilterMapping", "*"));
            query.addSelectColumn(Column.getColumn("ASAAlertPolicyMap", "*"));
            query.addJoin(policyMapJoin);
            query.addJoin(notificationJoin);
            query.addJoin(filterJoin);
            Criteria criteria = new Criteria(Column.getColumn("ASAAlertProfiles", "ALERT_PROFILE_ID"), alertProfileId, 0);
            query.setCriteria(criteria);
            return CommonUtil.getAsaPersistence().get(query);
        }
        return CommonUtil.getAsaPersistence().constructDataObject();
    }
}
