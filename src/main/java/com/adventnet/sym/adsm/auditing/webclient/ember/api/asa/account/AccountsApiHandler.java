/*
 * Serves servlet requests that configure and list cloud accounts for AWS, Azure and GCP.
 * setASAConfiguration parses the JSON "data" parameter and picks a provider-specific
 * AccountHandler. It then dispatches on the one-based required_action code to add, edit, delete,
 * enable, disable or start discovery, writes an audit entry and returns the status JSON.
 * getASAConfiguration normalises paging input, builds license and fetch-interval notices, and
 * returns either the account table or one account's details, followed by a view audit entry.
 * Discovery runs on new threads through AccountRunner, which also decides whether a delete may
 * start.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.account;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.account.AccountHandler;
import com.adventnet.sym.adsm.asa.account.AwsAccountHandler;
import com.adventnet.sym.adsm.asa.account.AzureAccountHandler;
import com.adventnet.sym.adsm.asa.account.GCPAccountHandler;
import com.adventnet.sym.adsm.asa.alerts.ASAAlertProfileManager;
import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.AccountRunner;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.tasks.CMTaskUtil;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.utils.ASAReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountsApiHandler {

    /**
     * JSON keys shared by both entry points; REQUEST_DATA also names the servlet parameter that
     * carries the JSON payload.
     */
    public static final String REQUEST_DATA = "data";
    public static final String ERROR = "error";
    public static final String MESSAGE = "message";
    public static final String CURRENT_STATUS = "status";
    public static final String ACTION_TYPE = "action_type";
    public static final String ACCOUNT_ID = "account_id";
    public static final String DISPLAY_NAME = "display_name";
    public static final String CLOUD_PROVIDER = "cloud_provider";
    public static final String REQUIRED_ACTION = "required_action";
    /**
     * Value of required_action in getASAConfiguration that selects the paged account table.
     */
    public static final String ALL_ACCOUNT_INFO = "get_all_account_info";

    private static final Logger LOGGER = LoggerFactory.getLogger(AccountsApiHandler.class);
    /**
     * Eager singleton; every method here is static, so the instance holds no state.
     */
    private static final AccountsApiHandler INSTANCE = new AccountsApiHandler();


    private AccountsApiHandler(){

    }

    public static AccountsApiHandler getInstance(){
        return INSTANCE;
    }

    /**
     * Sends exactly one JSON response: early when the data parameter is missing, otherwise after
     * the switch or after an exception. In the exception case the status carries a generic error,
     * and an exception raised before addTDEntry means no audit entry is written.
     */
    public static void setASAConfiguration(HttpServletRequest request, HttpServletResponse response) {
        JSONObject status = new JSONObject();
        AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle(request);

        String dataString = request.getParameter(REQUEST_DATA);
        if (dataString == null) {
            status.put(ERROR, RB.getString("adap.asa.missing_data_param"));
            JsonResponse.getInstance().sendResponse(response, status.toString());
            return;
        }

        try {
            JSONObject data = new JSONObject(dataString);

            // -1 marks an absent id. It is only used for the name lookup and the DELETE path; RUN
            // and ENABLE read account_id with getLong and throw if it is missing.
            long accountId = data.optLong(ACCOUNT_ID, -1);
            String accountName = data.optString(DISPLAY_NAME, null);
            // Falls back to the stored name so audit messages and the runner thread name can
            // include it.
            if (accountName == null) {
                accountName = ASAAccounts.getAccountName(accountId);
            }

            // A missing or unknown provider name throws here, and the outer catch turns that into
            // the generic error response.
            AsaCloudProvider cloudProvider = AsaCloudProvider.valueOf(data.getString(CLOUD_PROVIDER));
            AccountHandler accountHandler = getAccountHandler(cloudProvider);

            // The client sends one-based codes, so 1 maps to ADD and 6 to RUN. A code of 0 gives
            // index -1 and 7 or more exceeds the array; both end in the outer catch.
            final AccountActionType actionType = AccountActionType.from(data.getInt(REQUIRED_ACTION) - 1);
            switch (actionType) {
                case RUN:
                    // RUN does not use the provider handler, but the handler was already created
                    // above, so cloud_provider must still be present and valid.
                    status = runAccount(RB, data);
                    break;

                case ADD: {
                    // A failed license check is logged and treated as unlicensed, so the account
                    // is still added but no discovery starts.
                    boolean isLicensed = false;
                    try {
                        // Azure license checks are keyed by the tenant name from the request,
                        // while other providers pass null. A missing tenant_name throws inside
                        // this try and so counts as unlicensed.
                        final String tenantName = cloudProvider.equals(AsaCloudProvider.AZURE) ? data.getString("tenant_name") : null;
                        isLicensed = LicenseUtil.isCloudLicenseAvailable(tenantName);
                    } catch (Exception e) {
                        LOGGER.error("Failed to check license status", e);
                    }
                    // The license result travels to addAccount inside the request payload.
                    data.put("IS_LICENSED",isLicensed);
                    status = accountHandler.addAccount(RB, data);
                    // Only a successful add refreshes schedules and may start discovery; in that
                    // case addAccount must return the new id under account_id.
                    if (status.has(CURRENT_STATUS) && Boolean.TRUE.equals(status.getBoolean(CURRENT_STATUS))) {
                        CMTaskUtil.updateScheduleState();

                        if (isLicensed) {
                            long newAccountId = status.getLong(ACCOUNT_ID);
                            LOGGER.info("Starting discovery for account {}", accountName);
                            // Discovery runs on its own thread so the response is sent without
                            // waiting for it. The thread name uses the resolved account name, not
                            // the new id.
                            new Thread(() -> new AccountRunner().runAccount(newAccountId), "cm-account-runner-" + accountName).start();
                        }
                    }
                    break;
                }

                case EDIT:
                    status = accountHandler.editAccount(RB, data);
                    break;

                case DELETE: {
                    // When this returns false no delete is attempted, and the user is told to wait
                    // for discovery to complete.
                    if (AccountRunner.startDeletingAccount(accountId)) {
                        status = accountHandler.deleteAccount(RB, data);
                        if (status.has(ERROR)) {
                            LOGGER.error("Error deleting account id: {} name: {}.", accountId, accountName);
                        } else {
                            LOGGER.info("Successfully deleted account :: AccountId {} :: Account Name  :: {}", accountId, ASAAccounts.getAccountName(accountId));
                            // The alert profile map is refreshed only after a delete that returned
                            // no error.
                            ASAAlertProfileManager.getInstance().refreshAlertProfilesMap();
                        }
                    } else {
                        status.put(CURRENT_STATUS, false);
                        status.put(ERROR, RB.getString("adap.asa.status.wait_for_discovery_completion"));
                    }
                    break;
                }

                case ENABLE: {
                        // Unlike ADD, the Azure tenant name comes from the stored name for
                        // account_id, not from the request. A license check that throws here is
                        // not caught locally, so it ends in the outer catch.
                        final String tenantName = cloudProvider.equals(AsaCloudProvider.AZURE) ? ASAAccounts.getAccountName(data.getLong(ACCOUNT_ID)) : null;
                        if (LicenseUtil.isCloudLicenseAvailable(tenantName)) {
                           status = accountHandler.enableAccount(RB,data);
                        } else {
                           // The refusal has the same shape as handler results, status false plus
                           // an error text, so addTDEntry audits it as a failure.
                           status.put(CURRENT_STATUS, false);
                           status.put(ERROR, RB.getString("adap.DomainAction.License_Level_Exceed"));
                        }
                    break;
                }

                case DISABLE:
                    status = accountHandler.disableAccount(RB, data);
                    break;

                // Unreachable as written, since each of the six constants has its own case.
                default:
                    break;
            }

            // Audits every action that reaches this point, success or failure. The status must
            // hold CURRENT_STATUS, or getBoolean throws and the response gains the generic error.
            addTDEntry(request, RB, actionType, status, accountName);
        } catch (Exception e) {
            LOGGER.error("Configuring account failed.", e);
            status.put(ERROR, RB.getString("adap.asa.error_configuring_account"));
        }
        JsonResponse.getInstance().sendResponse(response, status.toString());
    }

    /**
     * Requires account_id and account_name in the payload. Returns status false if AccountRunner
     * reports the account as already running; otherwise it starts discovery on a new thread and
     * returns status true at once.
     */
    private static JSONObject runAccount(AdventNetResourceBundle rb, JSONObject data) {
        long accountId = data.getLong(ACCOUNT_ID);
        String accountName = data.getString("account_name");

        JSONObject status = new JSONObject();
        if (AccountRunner.isAccountRunning(accountId)) {
            status.put(ERROR, rb.getString("adap.asa.common.discovery_already_running_for_account"));
            status.put(CURRENT_STATUS, false);
            return status;
        }

        LOGGER.info("Starting discovery for account {}", accountName);
        new Thread(() -> new AccountRunner().runAccount(accountId), "cm-account-runner-" + accountName).start();
        status.put(MESSAGE, rb.getString("adap.asa.common.success_started_discovery_for_account"));
        status.put(CURRENT_STATUS, true);
        return status;
    }

    /**
     * Maps the action to a message key, a severity key and an access type code, then records one
     * audit entry with result 8 when status is true and 16 otherwise. ADD uses access type 512,
     * DELETE uses 16 and the rest use 8. The message is formatted with the account name when one
     * is known.
     */
    private static void addTDEntry(HttpServletRequest request, AdventNetResourceBundle rb, AccountActionType actionType, JSONObject status, String accountName) {
        String message, severity;
        int accessType;
        switch (actionType) {
            case RUN:
                message = "adap.AuditEntries.asa.RunAccount";
                severity = "adap.ADAPUserAuditSeverities.audit_name.cm.RunAccount";
                accessType = 8;
                break;
            case ADD:
                message = "adap.AuditEntries.asa.AddAccount";
                severity = "adap.ADAPUserAuditSeverities.audit_name.cm.AddAccount";
                accessType = 512;
                break;
            case EDIT:
                message = "adap.AuditEntries.asa.EditAccount";
                severity = "adap.ADAPUserAuditSeverities.audit_name.cm.EditAccount";
                accessType = 8;
                break;
            case DELETE:
                message = "adap.AuditEntries.asa.DeleteAccount";
                severity = "adap.ADAPUserAuditSeverities.audit_name.cm.DeleteAccount";
                accessType = 16;
                break;
            case ENABLE:
                message = "adap.AuditEntries.asa.EnableAccount";
                severity = "adap.ADAPUserAuditSeverities.audit_name.cm.EnableAccount";
                accessType = 8;
                break;
            case DISABLE:
                message = "adap.AuditEntries.asa.DisableAccount";
                severity = "adap.ADAPUserAuditSeverities.audit_name.cm.DisableAccount";
                accessType = 8;
                break;
            // Reached only if a constant is added to the enum without a case here.
            default:
                throw new IllegalArgumentException("Invalid value for actionType");
        }

        // 8 = success, 16 = failure
        ASAReportUtil.addAuditEntry(
                request,
                accessType,
                status.getBoolean(CURRENT_STATUS) ? 8 : 16,
                accountName == null ?
                        rb.getString(message) :
                        rb.handleGetObject(message, new String[]{accountName}),
                severity,
                "-");
    }

    /**
     * Creates a fresh handler for each request. A provider constant without a case here throws
     * IllegalStateException, which setASAConfiguration turns into its generic error.
     */
    private static AccountHandler getAccountHandler(AsaCloudProvider cloudProvider) {
        switch (cloudProvider) {
            case AWS:
                return new AwsAccountHandler();

            case AZURE:
                return new AzureAccountHandler();

            case GCP:
                return new GCPAccountHandler();

            default:
                throw new IllegalStateException("Unexpected value: " + cloudProvider);
        }
    }

    /**
     * Unlike setASAConfiguration, this method has no catch around the request parsing or the
     * schedule query. A missing or malformed data parameter, or a DataAccessException, therefore
     * propagates to the caller without a response being sent here.
     */
    public static void getASAConfiguration(HttpServletRequest request,HttpServletResponse response) throws DataAccessException {
        JSONObject requestData = new JSONObject(request.getParameter(REQUEST_DATA));
        AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle(request);
        JSONObject tableInputParams = null;
        tableInputParams = requestData.getJSONObject("tableInputParams");

        if(tableInputParams == null){
            tableInputParams = new JSONObject();
        }
        JSONObject responseObj = new JSONObject();
        JSONObject alertInputParams = new JSONObject();
        try {
            // Paging values arrive as strings, default to a page size of 25 starting at 1, and are
            // rewritten as integers. A non-numeric value is printed by the catch, and the
            // remaining puts are skipped, which leaves rangeList unset.
            String perPage = tableInputParams.optString("rangeValue", "25");
            String startValue = tableInputParams.optString("startValue", "1");
            tableInputParams.put("startValue", Integer.parseInt(startValue));
            tableInputParams.put("rangeValue", Integer.parseInt(perPage));
            JSONArray perPageItems = new JSONArray();
            // Offers page sizes 25, 50, 75 and 100: each value is 25 times (i + 1) for i from 0 to
            // 3.
            for (int i = 0; i < 4; i++) {
                JSONObject job = new JSONObject();
                job.put("value", 25 * (i + 1));
                perPageItems.put(job);
            }
            tableInputParams.put("rangeList", perPageItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fills alertInputParams with a license notice, or leaves it empty when no notice applies
        // or the lookup fails.
        setLicenseInfoMessage(rb, alertInputParams);
        JSONObject scheduleInfo = new JSONObject();
        // The fetch-interval notice is shown only when at least one account is enabled; otherwise
        // scheduleInfo stays empty.
        if(ASAAccounts.getEnabledAccountCount()!=0) {
            String scheduleIdUVH = "Schedule:schedule_id:UVH@7100";
            // Resolves the schedule id through getUVHValues with this key, then reads that
            // schedule's Periodic row.
            Long scheduleId = DBObjectUtil.getUVHValues("Schedule", scheduleIdUVH);
            SelectQuery fetchHourQuery = new SelectQueryImpl(Table.getTable("Periodic"));
            Column col1 = Column.getColumn("Periodic", "TIME_PERIOD");
            Column col2 = Column.getColumn("Periodic", "SCHEDULE_ID");
            fetchHourQuery.addSelectColumn(col1);
            fetchHourQuery.addSelectColumn(col2);
            // 0 = equal comparison
            Criteria crit1 = new Criteria(Column.getColumn("Periodic", "SCHEDULE_ID"), scheduleId, 0);
            fetchHourQuery.setCriteria(crit1);
            DataObject dataObj = CommonUtil.getAsaPersistence().get(fetchHourQuery);
            Row r = dataObj.getRow("Periodic");
            String fetchHours = String.valueOf(r.getLong("TIME_PERIOD"));
            // The interval replaces the literal {0} by plain string replacement, so a TIME_PERIOD
            // of 6 puts "6" where {0} stood.
            scheduleInfo.put("message",rb.getString("adap.asa.fetching.interval").replace("{0}",fetchHours));
            scheduleInfo.put("type","info");
        }
        // getString throws when required_action is absent. Only two values are recognised, and
        // anything else gets status false with a reason. Every branch is followed by the view
        // audit entry below.
        if (requestData.getString(REQUIRED_ACTION).equals(ALL_ACCOUNT_INFO)) {
            String cvid = "16010";
            // The account list is built from the normalised paging params and then shaped by
            // EmberTableConfig using the fixed cvid.
            ArrayList<Hashtable<String,Object>> cloudAccountList = AccountHandler.getAllAccountInfo(rb,tableInputParams);
            responseObj = EmberTableConfig.getInstance().getEmberTableData(cvid, cloudAccountList, tableInputParams,rb);
            responseObj.put(CURRENT_STATUS, true);
            responseObj.put("alertInputParams", alertInputParams);
            responseObj.put("scheduleInfo", scheduleInfo);
            // Expects getEmberTableData's result to contain tableInputParams; the divider flag is
            // set on that nested object.
            responseObj.getJSONObject("tableInputParams").put("hideTopDivider", true);
            JsonResponse.getInstance().sendResponse(response, responseObj.toString());
        }else if (requestData.getString(REQUIRED_ACTION).equals("get_account_all_by_id")) {
            // Only this branch reads account_id, with getLong. The license and schedule notices
            // built above are not included in this response.
            responseObj = AccountHandler.getAccountInfoWithAccountId(requestData.getLong(ACCOUNT_ID), rb);
            responseObj.put(CURRENT_STATUS, true);
            JsonResponse.getInstance().sendResponse(response, responseObj.toString());
        } else{
            responseObj.put(CURRENT_STATUS, false);
            responseObj.put("reason", rb.getString("adap.asa.cloudconfig.unknown_request"));
            JsonResponse.getInstance().sendResponse(response, responseObj.toString());
        }
        // 4 = view audit, 8 = success
        ASAReportUtil.addAuditEntry(request, 4, 8, rb.getString("adap.AuditEntries.asa.CloudDirectory_Viewed"), "adap.ADAPUserAuditSeverities.audit_name.cm.InventoryViewed", "-");
    }

    /**
     * Sets an info notice when the counted cloud directory licenses are zero. It also sets one
     * when the license type is F or T, or is R with a count that differs from the license
     * property. Any exception other than the handled null is logged and leaves alertInputParams
     * untouched.
     */
    private static void setLicenseInfoMessage(AdventNetResourceBundle rb, JSONObject alertInputParams) {
        try {
            int countFromLicense;
            String c;
            try {
                c = LicenseUtil.getLicenseProperty("CloudDirectory", "NumberOfCloudDirectory");
                // A missing property becomes a NullPointerException here, so it is caught below
                // and read as zero. A non-numeric value is not caught locally and reaches the
                // outer catch.
                Objects.requireNonNull(c);
                countFromLicense = Integer.parseInt(c);
            } catch (NullPointerException ex) {
                countFromLicense = 0;
            }
            // licenseCount comes from CDSAccountsAPI and countFromLicense from the license
            // property; only the R case compares the two.
            final String cloudAccounts = CDSAccountsAPI.getInstance().getLicenseCount("CloudDirectory", "NumberOfCloudDirectory");
            int licenseCount = Integer.parseInt(cloudAccounts);
            String licenseType = LicenseUtil.getLicenseType();
            String learnMore = rb.getString("adap.configuratoin.view_servers.view_member_servers.learn_more.button_text");
            String message = null;
            // A zero count is checked first and wins over the type check. For example, type R with
            // a property of 5 and a count of 3 gets the purchase notice, while 5 and 5 gets none.
            if (licenseCount == 0) {
                message = rb.getString("adap.configuration.view_cloud_directory.need_to_purchase.text.zero_count") + learnMore;
            } else if (licenseType != null && (licenseType.equals("F") || licenseType.equals("T") || (licenseType.equals("R") && countFromLicense != licenseCount))) {
                message = rb.getString("adap.configuration.view_cloud_directory.need_to_purchase.text") + learnMore;
            }
            if (message != null) {
                alertInputParams.put(MESSAGE, message);
                alertInputParams.put("type", "info");
            }
        } catch (Exception e) {
            LOGGER.error("Error getting license details", e);
        }
    }
}
