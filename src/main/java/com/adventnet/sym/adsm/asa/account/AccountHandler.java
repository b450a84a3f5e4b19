/*
 * Reads cloud-account rows from the AsaAccountConfiguration table and turns them into paged lists
 * or per-account JSON views, with helper lookups for the cloud provider name and a status label.
 * getAllAccountInfo and getAccountInfoWithAccountId both call getCloudType and getStatusString for
 * each row, so those two helpers shape every account view. getCount issues a raw COUNT(*) over its
 * own connection, which getAllAccountInfo uses to fill the total before paging. Implementations
 * supply the add, edit, delete, enable and disable operations. They inherit default methods for
 * duplicate checks and for the IS_DEFAULT flag, which all read or write that same table.
 */
package com.adventnet.sym.adsm.asa.account;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.AsaStatusManager;
import com.adventnet.sym.adsm.asa.core.azure.AzureCloudLocation;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtilImpl;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.ResourceBundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface AccountHandler {
    /**
     * The logger and bundle are created once, when the interface is initialised, and are shared by
     * every static and default method here.
     */
    Logger LOGGER = LoggerFactory.getLogger(AccountHandler.class);
    /**
     * This shared bundle is the one passed to ReportUtil.formatDate in
     * getAccountInfoWithAccountId. Labels and status text there come from the caller's rb argument
     * instead.
     */
    AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    String ERROR = "error";
    String MESSAGE = "message";
    String ACCOUNT_ID = "account_id";
    String CURRENT_STATUS = "status";

    /**
     * Builds one page of accounts sorted by display name, each as a Hashtable of display-ready
     * values. As a side effect it writes "totalCount" back into tableInputParams, so the caller
     * reads the unpaged total from the same object it passed in.
     */
    static ArrayList<Hashtable<String, Object>> getAllAccountInfo(AdventNetResourceBundle rb, JSONObject tableInputParams) throws DataAccessException {
        ArrayList<Hashtable<String, Object>> cloudAccountList = new ArrayList<>();
        DataObject listObj = null;

        String sortOrder = tableInputParams.optString("sortOrder");
        // A missing or empty sortOrder falls back to ascending.
        if (sortOrder.isEmpty()) {
            sortOrder = "ASC";
        }

        tableInputParams.put("totalCount", getCount());

        SelectQuery query = new SelectQueryImpl(Table.getTable("AsaAccountConfiguration"));
        // The ascending flag is an exact, case-sensitive match on "ASC", so "asc" or "DESC" both
        // sort descending.
        SortColumn sortColumn = new SortColumn(Column.getColumn("AsaAccountConfiguration", "ACCOUNT_DISPLAY_NAME"), Objects.equals(sortOrder, "ASC"));
        query.addSelectColumn(Column.getColumn("AsaAccountConfiguration", "*"));
        query.addSortColumn(sortColumn);
        // startValue and rangeValue come from optInt, so an absent key becomes 0.
        Range range = new Range(tableInputParams.optInt("startValue"), tableInputParams.optInt("rangeValue"));
        query.setRange(range);

        listObj = Objects.requireNonNull(CommonUtil.getAsaPersistence()).get(query);

        // Any exception while reading rows, such as a null status column failing the Integer
        // unboxing, is logged and ends the loop. The rows built so far are still returned.
        try {
            Iterator<?> it = listObj.getRows("AsaAccountConfiguration");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                Hashtable<String, Object> asaDetails = new Hashtable<String, Object>();

                asaDetails.put("ACCOUNT_ID", rw.get("ACCOUNT_ID"));
                asaDetails.put("ACCOUNT_DISPLAY_NAME", rw.get("ACCOUNT_DISPLAY_NAME"));
                asaDetails.put("ACCOUNT_NAME", rw.get("ACCOUNT_NAME"));
                // The provider id is unboxed and boxed again to match getCloudType(Long). A null
                // id throws here and falls into the catch below.
                asaDetails.put("CLOUD_TYPE", getCloudType(((Long) rw.get("CLOUD_PROVIDER_ID")).longValue()));
                asaDetails.put("LAST_SCHEDULE_RUN_TIME", rw.get("LAST_SCHEDULE_RUN_TIME"));
                asaDetails.put("RESOURCE_CONFIG_STATUS", getStatusString((Integer) rw.get("RESOURCE_CONFIG_STATUS"), rb));
                asaDetails.put("ACTIVITY_LOG_STATUS", getStatusString((Integer) rw.get("ACTIVITY_LOG_STATUS"), rb));
                // The enabled flag exposed to callers is taken from the IS_LICENSED column.
                asaDetails.put("IS_ENABLED", rw.get("IS_LICENSED"));

                cloudAccountList.add(asaDetails);
            }
        } catch (Exception e) {
            LOGGER.error("Error while fetching the account data.", e);
        }

        return cloudAccountList;
    }

    /**
     * Looks up the provider row by id and returns its name upper-cased, so "azure" becomes
     * "AZURE". It returns "unknown" when no row matches, when the name is null, or when the lookup
     * throws DataAccessException or NullPointerException.
     */
    static String getCloudType(Long cloudID) {
        try {
            Criteria crit = DataObjectUtilImpl.generateCriteria("AsaCloudProvider", "CLOUD_PROVIDER_ID", cloudID, 0);
            DataObject dob = DataObjectUtilImpl.getDataObjectFromCriteria(CommonUtil.getAsaPersistence(), "AsaCloudProvider", crit);
            Row rw = dob.getRow("AsaCloudProvider");
            if (rw == null) {
                return "unknown";
            }
            Object cloudProviderName = rw.get("CLOUD_PROVIDER_NAME");
            if (cloudProviderName == null) {
                return "unknown";
            }
            return String.valueOf(cloudProviderName).toUpperCase();
        } catch (DataAccessException | NullPointerException e) {
            LOGGER.error("exception occurred while getting cloud type", e);
            return "unknown";
        }
    }

    /**
     * Maps a stored status ordinal to text by comparing it against AsaStatusManager.STATE
     * ordinals, so the stored integers depend on that enum's declaration order. SUCCESS, FAILURE,
     * FETCHING and POLICY_RUNNING return the resource key itself. SCHEDULED, YET_TO_FETCH and
     * PROCESSING are resolved through rb. Any other value, including an ordinal outside the enum,
     * yields the disabled text.
     */
    static String getStatusString(int status, AdventNetResourceBundle rb) {
        if (status == AsaStatusManager.STATE.SUCCESS.ordinal()) {
            return "adap.cloud.asa.common.success";
        } else if (status == AsaStatusManager.STATE.FAILURE.ordinal()) {
            return "adap.cloud.asa.common.failure";
        } else if (status == AsaStatusManager.STATE.FETCHING.ordinal()) {
            return "adap.asa.cloudconfig.status_fetching";
        } else if (status == AsaStatusManager.STATE.POLICY_RUNNING.ordinal()) {
            return "adap.asa.cloudconfig.policy_running";
        } else if (status == AsaStatusManager.STATE.SCHEDULED.ordinal()) {
            return rb.getString("adap.asa.cloudconfig.scheduled");
        } else if (status == AsaStatusManager.STATE.YET_TO_FETCH.ordinal()) {
            return rb.getString("adap.common.text.status_msg.yet_to_fetch_event_data");
        } else if (status == AsaStatusManager.STATE.PROCESSING.ordinal()) {
            return rb.getString("adap.asa.cloudconfig.processing");
        } else {
            return rb.getString("adap.asa.cloudconfig.disabled");
        }
    }

    /**
     * Builds the detail view for one account. It has four parts: raw fields under "account_data",
     * two label/value groups under "account_info", the two status entries under
     * "account_statuses", and fixed action names. "status" is true on success. On failure "status"
     * is false and a localized "message" explains why.
     */
    static JSONObject getAccountInfoWithAccountId(long accountID, AdventNetResourceBundle rb) {
        DataObject accountObject;
        JSONObject responseObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONArray account_info = new JSONArray();

        Criteria criteria = DataObjectUtilImpl.generateCriteria("AsaAccountConfiguration", "ACCOUNT_ID", accountID, 0);
        accountObject = DataObjectUtilImpl.getDataObjectFromCriteria(CommonUtil.getAsaPersistence(), "AsaAccountConfiguration", criteria);

        try {
            // When no row matches, getRow's result is dereferenced below and the
            // NullPointerException branch reports that the account id does not exist.
            Row row = accountObject.getRow("AsaAccountConfiguration");

            JSONObject accountDataObj = new JSONObject();
            accountDataObj.put("account_id", row.get("ACCOUNT_ID"));
            accountDataObj.put("account_name", row.get("ACCOUNT_NAME"));
            accountDataObj.put("display_name", row.get("ACCOUNT_DISPLAY_NAME"));
            accountDataObj.put("subscription_id", row.get("SUBSCRIPTION_ID"));
            accountDataObj.put("client_id", row.get("CLIENT_ID"));
            // Each timestamp column is converted with toString before formatting, so a null value
            // in any of these columns also ends in the NullPointerException branch.
            accountDataObj.put("discovery_start_time", ReportUtil.formatDate("discovery_start_time", row.get("DISCOVERY_START_TIME").toString(), RB, null));
            accountDataObj.put("discovery_end_time", ReportUtil.formatDate("discovery_end_time", row.get("DISCOVERY_END_TIME").toString(), RB, null));
            accountDataObj.put("policy_runner_start_time", ReportUtil.formatDate("policy_runner_start_time", row.get("POLICY_RUNNER_START_TIME").toString(), RB, null));
            accountDataObj.put("policy_runner_end_time", ReportUtil.formatDate("policy_runner_end_time", row.get("POLICY_RUNNER_END_TIME").toString(), RB, null));
            accountDataObj.put("auditlog_fetch_time", ReportUtil.formatDate("auditlog_fetch_time", row.get("AUDITLOG_FETCH_TIME").toString(), RB, null));
            accountDataObj.put("is_licensed", row.get("IS_LICENSED"));
            accountDataObj.put("is_auditlog_enabled", row.get("IS_AUDITLOG_ENABLED"));
            accountDataObj.put("cloud_service_type", getCloudType((Long) row.get("CLOUD_PROVIDER_ID")));
            accountDataObj.put("last_schedule_run_time", ReportUtil.formatDate("last_schedule_run_time", row.get("LAST_SCHEDULE_RUN_TIME").toString(), RB, null));
            // The cast from Object to int unboxes an Integer. A value of another type throws
            // ClassCastException, which neither catch handles.
            accountDataObj.put("resource_config_status", getStatusString(((int) row.get("RESOURCE_CONFIG_STATUS")), rb));
            accountDataObj.put("activity_log_status", getStatusString(((int) row.get("ACTIVITY_LOG_STATUS")), rb));
            // The cloud location is optional and only added when the column is set. Its name comes
            // from AzureCloudLocation.from, for example id → enum constant name.
            if (row.get("CLOUD_LOCATION_ID") != null) {
                accountDataObj.put("cloud_location", AzureCloudLocation.from(row.getLong("CLOUD_LOCATION_ID")).name());
            }
            responseObj.put("account_data", accountDataObj);

            jsonArray.put(new JSONObject().put("name", rb.getString("adap.cloud.asa.common.account_name")).put("value", row.get("ACCOUNT_NAME")));
            jsonArray.put(new JSONObject().put("name", rb.getString("adap.asa.cloudconfig.display_name")).put("value", row.get("ACCOUNT_DISPLAY_NAME")));
            jsonArray.put(new JSONObject().put("name", rb.getString("adap.asa.alert.cloud_type")).put("value", getCloudType((Long) row.get("CLOUD_PROVIDER_ID"))));
            // The first group, holding name, display name and cloud type, is added as one nested
            // array. jsonArray is then replaced so the next group starts empty.
            account_info.put(jsonArray);

            jsonArray = new JSONArray();

            jsonArray.put(new JSONObject().put("name", rb.getString("adap.asa.cloudconfig.last_discovery_time")).put("value", ReportUtil.formatDate("discovery_end_time", row.get("DISCOVERY_END_TIME").toString(), RB, null)));
            jsonArray.put(new JSONObject().put("name", rb.getString("adap.asa.cloudconfig.last_policy_last_runtime")).put("value", ReportUtil.formatDate("policy_runner_end_time", row.get("POLICY_RUNNER_END_TIME").toString(), RB, null)));
            jsonArray.put(new JSONObject().put("name", rb.getString("adap.asa.cloudconfig.last_auditlog_fetch_time")).put("value", ReportUtil.formatDate("auditlog_fetch_time", row.get("AUDITLOG_FETCH_TIME").toString(), RB, null)));
            account_info.put(jsonArray);

            jsonArray = new JSONArray();

            // Status entries carry both the raw ordinal under "status" and its text under
            // "message", so callers can branch on the number while showing the label.
            jsonArray.put(new JSONObject().put("name", rb.getString("adap.asa.cloudconfig.resource_status")).put("status", ((int) row.get("RESOURCE_CONFIG_STATUS"))).put("message", getStatusString(((int) row.get("RESOURCE_CONFIG_STATUS")), rb)));
            jsonArray.put(new JSONObject().put("name", rb.getString("adap.asa.cloudconfig.activitylog_status")).put("status", ((int) row.get("ACTIVITY_LOG_STATUS"))).put("message", getStatusString(((int) row.get("ACTIVITY_LOG_STATUS")), rb)));

            responseObj.put("account_info", account_info);
            responseObj.put("account_statuses", jsonArray);
            responseObj.put("isToggleActionNeeded", true);
            // The toggle state mirrors IS_LICENSED, the same column shown as IS_ENABLED in the
            // list view.
            responseObj.put("isToggleActionEnabled", row.get("IS_LICENSED"));
            responseObj.put("enableDisableActionName", "enabledisableAction");
            responseObj.put("closeActionName", "closeShowCloudConfig");
            responseObj.put("editActionName", "editCloud");
            responseObj.put("isDeletedActionNeeded", true);
            responseObj.put("deleteActionName", "deleteAction");
            responseObj.put("showConfiguration", true);
            responseObj.put("modifyActionName", "modifyAction");
            responseObj.put("status", true);
        } catch (DataAccessException e) {
            responseObj.put("status", false);
            responseObj.put("message", rb.getString("adap.asa.cloudconfig.error_fetch_account"));
        } catch (NullPointerException e) {
            responseObj.put("status", false);
            responseObj.put("message", rb.getString("adap.asa.cloudconfig.account_id_does_not_exists"));
        }
        return responseObj;
    }

    /**
     * Counts every account row with a COUNT(*) aliased as count_alias, run on a connection from
     * the "asasource" pool. It returns 0 when the query fails or yields no row. The finally block
     * closes the dataset before the connection, each in its own try, so a failure closing one
     * still lets the other close.
     */
    static int getCount() {
        int count_mickey = 0;

        DataSet dataset = null;
        Connection conn = null;

        Table table = Table.getTable("AsaAccountConfiguration");
        SelectQuery sq = new SelectQueryImpl(table);

        try {
            Column function = Column.createFunction("COUNT", new Object[]{"*"});
            function.setDataType("INTEGER");
            function.setColumnAlias("count_alias");
            sq.addSelectColumn(function);

            conn = RelationalAPI.getInstance().getConnection("asasource");
            dataset = RelationalAPI.getInstance().executeQuery(sq, conn);

            // COUNT returns a single row, and the value is read through Number so any numeric type
            // the driver returns converts to int.
            while (dataset.next()) {
                count_mickey = ((Number) dataset.getValue("count_alias")).intValue();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (dataset != null) {
                    dataset.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
        }

        return count_mickey;
    }

    /**
     * The mutating operations are left to implementations, and each reports its outcome as a
     * JSONObject.
     */
    JSONObject addAccount(AdventNetResourceBundle rb, JSONObject params);

    JSONObject editAccount(AdventNetResourceBundle rb, JSONObject params);

    JSONObject deleteAccount(ResourceBundle rb, JSONObject params);

    JSONObject enableAccount(ResourceBundle rb, JSONObject params);

    JSONObject disableAccount(ResourceBundle rb, JSONObject params);

    /**
     * Returns true only when at least one row matches the account name, the provider id and every
     * extra column/value pair given.
     */
    default boolean checkIfAccountExists(String accountName, Long cloudProviderId, String... additionalColumnValuePairs) {
        Criteria criteria = new Criteria(Column.getColumn("AsaAccountConfiguration", "ACCOUNT_NAME"), accountName, 0);
        criteria = criteria.and(new Criteria(Column.getColumn("AsaAccountConfiguration", "CLOUD_PROVIDER_ID"), cloudProviderId, 0));
        // Extra arguments are column/value pairs; an unpaired trailing entry is ignored
        for (int i = 0, n = additionalColumnValuePairs.length; i < n - n % 2; i += 2) {
            // With five extra strings, n is 5 and the bound is 4, so pairs (0,1) and (2,3) are
            // applied and index 4 is skipped. Values are compared as strings whatever the column's
            // type.
            String column = additionalColumnValuePairs[i];
            String value = additionalColumnValuePairs[i + 1];
            criteria = criteria.and(new Criteria(Column.getColumn("AsaAccountConfiguration", column), value, 0));
        }
        DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaAccountConfiguration", criteria);
        // A null result from the lookup is treated the same as an empty one, as "not found".
        return dataObject != null && !dataObject.isEmpty();
    }


    /**
     * Loads all account rows and sets IS_DEFAULT to true on the first one returned. The query has
     * no sort, so which row that is depends on the database. Flags on other rows are left
     * unchanged, and an empty table is a no-op.
     */
    default void updateIsDefault() throws DataAccessException {

        SelectQuery query = new SelectQueryImpl(Table.getTable("AsaAccountConfiguration"));
        query.addSelectColumn(Column.getColumn("AsaAccountConfiguration", "*"));
        DataObject dataObject = CommonUtil.getAsaPersistence().get(query);

        if (!dataObject.isEmpty()) {
            Row row1 = dataObject.getFirstRow("AsaAccountConfiguration");
            row1.set("IS_DEFAULT", true);
            dataObject.updateRow(row1);

            // The row change only reaches the database through this update of the whole
            // DataObject. updateRow alone only marks it inside the in-memory object.
            CommonUtil.getAsaPersistence().update(dataObject);
        }
    }
    /**
     * Returns true when no row has IS_DEFAULT set to true, and false once any row does. A
     * DataAccessException is rethrown as an unchecked RuntimeException, so callers do not need to
     * declare it.
     */
    default boolean checkIsDefault(){
        boolean isDefault = true;
        SelectQuery query = new SelectQueryImpl(Table.getTable("AsaAccountConfiguration"));
        query.addSelectColumn(Column.getColumn("AsaAccountConfiguration", "*"));
        Criteria criteria = new Criteria(new Column("AsaAccountConfiguration", "IS_DEFAULT"), true, 0);
        query.setCriteria(criteria);
        try {
            DataObject dataObject = CommonUtil.getAsaPersistence().get(query);
            if (!dataObject.isEmpty()) {
                isDefault = false;
            }
            return isDefault;
        } catch (DataAccessException e) {
            throw new RuntimeException(e);
        }

    }

}
