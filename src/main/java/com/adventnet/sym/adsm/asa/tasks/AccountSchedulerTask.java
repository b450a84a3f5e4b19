/*
 * Reconciles Azure tenants between the AsaAccountConfiguration and AUDCDSConfiguration tables, in
 * both directions, on each scheduled run once CloudDiscoveryTask.isAsaStartupProcedureOver is set.
 * First, Azure accounts with no AUDCDSConfiguration row of the same tenant name are registered for
 * Azure AD auditing through addCds. Then AUDCDSConfiguration entries with no
 * AsaAccountConfiguration row get one row per Azure subscription, listed by getSubscriptions using
 * the stored client credentials. getLocation and getPlanId translate between plan IDs and Azure
 * cloud location IDs for the two directions. Matching is by tenant name only, so a tenant whose
 * sync adds nothing is tried again on the next run.
 */
package com.adventnet.sym.adsm.asa.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.alerts.ASAAlerts;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureCloudLocation;
import com.adventnet.sym.adsm.asa.core.azure.AzureScopes;
import com.adventnet.sym.adsm.asa.core.azure.auth.AzureClientSecretPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.http.HttpRequest;
import com.adventnet.sym.adsm.asa.http.HttpResponse;
import com.adventnet.sym.adsm.asa.http.HttpSendException;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.AzureAPI;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSConstants;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSEventFetch;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.adventnet.taskengine.internal.SchedulerBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountSchedulerTask implements Task {
    private static final Logger LOGGER = LoggerFactory.getLogger(AccountSchedulerTask.class);

    public void stopTask() throws TaskExecutionException {}

    /**
     * syncASAAccountWithAzureAD catches every Exception itself, so syncAzureADWithASA always runs
     * after it; the catch here mainly receives runtime exceptions from the second pass, such as an
     * unknown plan ID from getLocation.
     */
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        if (!CloudDiscoveryTask.isAsaStartupProcedureOver) {
            LOGGER.info("ADAPService has not yet started. Exiting from task.");
            return;
        }

        LOGGER.info("Scheduling AsaAccountSchedulingTask: ScheduleId: {}, TaskId: {}, InstanceId: {}",
            taskContext.getScheduleID(), taskContext.getTaskID(), taskContext.getID());

        try {
            syncASAAccountWithAzureAD();
            syncAzureADWithASA();
        } catch (Exception e) {
            LOGGER.error("Adding Tenant Failed.", e);
        }
    }

    /**
     * Walks every AUDCDSConfiguration row and, for each whose CDS_NAME has no
     * AsaAccountConfiguration row with that ACCOUNT_NAME, stores one account per subscription,
     * reusing USERNAME and PASSWORD as client ID and secret.
     */
    public void syncAzureADWithASA() {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDCDSConfiguration"));
        query.addSelectColumn(Column.getColumn("AUDCDSConfiguration", "*"));
        DataObject dataObject;
        try {
            dataObject = CommonUtil.getAsaPersistence().get(query);
            Iterator<?> iterator = dataObject.getRows("AUDCDSConfiguration");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Criteria criteria = new Criteria(new Column("AsaAccountConfiguration", "ACCOUNT_NAME"), row.getString("CDS_NAME"), 0);
                // dataObject is reassigned, but the iterator was taken from the earlier result, so
                // the walk over AUDCDSConfiguration rows is unaffected; the empty result found
                // here is the DataObject the new rows are added to.
                dataObject = CommonUtil.getAsaPersistence().get("AsaAccountConfiguration", criteria);
                if (dataObject.isEmpty()) {
                    String tenantName = row.getString("CDS_NAME");
                    String clientId = row.getString("USERNAME");
                    String clientSecret = row.getString("PASSWORD");
                    // getLocation throws a RuntimeException for an unmapped plan; the catch below
                    // takes only DataAccessException, so this ends the loop over the remaining
                    // rows and reaches the catch in executeTask.
                    long location = getLocation(row.getLong("PLAN_ID"));

                    AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
                    LOGGER.info("Started Adding {} account to AsaAccountConfiguration.", tenantName);
                    // Starting from an empty list means a failed subscription fetch adds nothing,
                    // leaving the tenant unmatched so it is picked up again on the next run.
                    List<Pair<String, String>> subscriptions = new ArrayList<>();
                    try {
                        subscriptions = getSubscriptions(tenantName, clientId, clientSecret, location);
                    } catch (Exception e) {
                        LOGGER.error("Error getting subscriptions for {}.", tenantName, e);
                    }
                    for (Pair<String, String> subscription : subscriptions) {
                        // getSubscriptions builds each pair as (displayName, subscriptionId), so
                        // the value is the ID and the key is the name.
                        String subscriptionId = subscription.getValue();
                        String subscriptionName = subscription.getKey();
                        // Each subscription has its own try, so a failure on one is logged and the
                        // remaining subscriptions of the tenant are still processed.
                        try {
                            Row row1 = getAsaAccountConfigRow(tenantName, clientId, clientSecret, subscriptionId, location, subscriptionName);
                            dataObject.addRow(row1);
                            CommonUtil.getAsaPersistence().add(dataObject);
                            LOGGER.info("Added account tenant_id: {} sub_id: {} client_id: {} to ASA through sync.", tenantName, subscriptionId, clientId);
                            // ACCOUNT_ID is read from row1 only after the add, so the alert
                            // profiles are created for the persisted account.
                            ASAAlerts.getInstance().createAlertProfiles(row1.getLong("ACCOUNT_ID"), AsaCloudProvider.AZURE.name().toLowerCase());

                            // Runs once per added subscription, before the audit entry is written.
                            CMTaskUtil.updateScheduleState();

                            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
                                new Object[]{null, TDConstants.AZURE_ACTION_ID, "Attack Surface Analyzer",
                                    rb.getString("adap.AuditEntries.asa.AddAccount"), 4, 8,
                                    "adap.ADAPUserAuditSeverities.audit_name.cm.AddAccount", "-"}));
                        } catch (Exception e) {
                            LOGGER.error("persisting row into AsaAccountConfiguration table failed.", e);
                        }

                    }
                }
            }
        } catch (DataAccessException e) {
            LOGGER.error("Failure while Syncing Azure Ad with ASA Account.", e);
        }

    }

    /**
     * Builds an unsaved Azure account row with audit logging off and a display name of tenant and
     * subscription name joined by a hyphen, e.g. tenant "tenantA" and subscription "Dev" give
     * "tenantA-Dev".
     */
    private Row getAsaAccountConfigRow(String tenantName, String clientId, String clientSecret, String subscriptionId, long location, String subscriptionName) {
        Row row = new Row("AsaAccountConfiguration");
        try {
            row.set("ACCOUNT_NAME", tenantName);
            row.set("CLIENT_ID", clientId);
            row.set("CLIENT_SECRET", clientSecret);
            row.set("CLOUD_PROVIDER_ID", AsaCloudProvider.AZURE.id());
            row.set("SUBSCRIPTION_ID", subscriptionId);
            row.set("CLOUD_LOCATION_ID", location);
            row.set("IS_AUDITLOG_ENABLED", false);
            row.set("ACCOUNT_DISPLAY_NAME", tenantName + "-" + subscriptionName);
            // A failed license lookup yields false here rather than an exception.
            row.set("IS_LICENSED", checkIsLicensed(tenantName));
            // checkIsDefault queries the table at build time, so only the first account persisted
            // while no default exists gets true; later subscriptions in the same run see that
            // saved default and get false.
            row.set("IS_DEFAULT", checkIsDefault());
            return row;
        } catch (Exception e) {
            LOGGER.error("Failure in get rows", e);
            // Rethrown so the per-subscription catch in syncAzureADWithASA logs it and skips only
            // this subscription.
            throw e;
        }
    }

    /**
     * Any exception from the license check is logged and treated as unlicensed.
     */
    private boolean checkIsLicensed(String tenantName) {
        boolean isLicensed = false;
        try {
            isLicensed = LicenseUtil.isCloudLicenseAvailable(tenantName);
        } catch (Exception e){
            LOGGER.error("Failed to check license status" , e);
        }
        return isLicensed;
    }

    /**
     * Returns true only when no AsaAccountConfiguration row has IS_DEFAULT true; a
     * DataAccessException is wrapped in a RuntimeException, which propagates through
     * getAsaAccountConfigRow.
     */
    private boolean checkIsDefault() {
        boolean isDefault = true;
        SelectQuery query = new SelectQueryImpl(Table.getTable("AsaAccountConfiguration"));
        query.addSelectColumn(Column.getColumn("AsaAccountConfiguration", "*"));
        Criteria criteria = new Criteria(new Column("AsaAccountConfiguration", "IS_DEFAULT"), true, 0);
        query.setCriteria(criteria);
        DataObject dataObject;
        try {
            dataObject = CommonUtil.getAsaPersistence().get(query);
            if (!dataObject.isEmpty()) {
                isDefault = false;
            }
            return isDefault;
        } catch (DataAccessException e) {
            throw new RuntimeException(e);
        }
    }



    /**
     * Sends a GET to the subscription endpoint of the tenant's Azure cloud, with a policy that
     * authorizes using the client ID and secret for the management scope of that cloud, and
     * returns (displayName, subscriptionId) pairs from the response's "value" array; an empty
     * array gives an empty list.
     */
    private List<Pair<String, String>> getSubscriptions(String tenantName, String clientId, String clientSecret, long location) throws HttpSendException, IOException, DataAccessException {
        AzureCloudLocation cloudLocation = AzureCloudLocation.from(location);
        HttpClient httpClient = HttpClient.createDefaultClient();
        AzureApiSource apiSource = new AzureApiSource(cloudLocation);
        String endpoint = apiSource.getSubscriptionId();
        String oAuthEndpoint = apiSource.getOauthEndpoint(tenantName);
        String managementScope = AzureScopes.MANAGEMENT.url(cloudLocation);
        HttpRequest request = new HttpRequest(endpoint, "GET");
        request.addAuthorizationPolicy(new AzureClientSecretPolicy(oAuthEndpoint, managementScope, clientId, clientSecret, httpClient));

        // try-with-resources closes the response on every path, including the thrown IOException.
        try (HttpResponse response = httpClient.send(request)) {
            int responseCode = response.getResponseCode();
            String responseBody = response.getResponseBody();

            // The content type must contain "application/json;" including the semicolon, so
            // "application/json; charset=utf-8" passes while a bare "application/json" falls
            // through to the IOException.
            if (responseCode == 200 && response.getContentType().contains("application/json;")) {
                JSONObject responseObject = new JSONObject(responseBody);
                JSONArray subscriptionIds = responseObject.getJSONArray("value");
                List<Pair<String, String>> subIds = new ArrayList<>();
                for (int i = 0; i < subscriptionIds.length(); i++) {
                    JSONObject obj = subscriptionIds.getJSONObject(i);
                    subIds.add(new ImmutablePair<>(obj.getString("displayName"), obj.getString("subscriptionId")));
                }
                return subIds;
            }
            // Any other status or content type becomes an IOException carrying the status code and
            // body, e.g. "Unable to get subscriptionId 401 - ...".
            throw new IOException("Unable to get subscriptionId " + responseCode + " - " + responseBody);
        } catch (IOException | HttpSendException e) {
            LOGGER.error("Failure while fetching subscriptions.", e);
            // Logged here and rethrown so the caller can log it against the tenant name.
            throw e;
        }
    }

    /**
     * Maps a plan ID to a cloud location ID: GCC_PLAN and DOD_PLAN both go to US, CHINA_PLAN,
     * GERMANY_PLAN and DEFAULT_PLAN to their own clouds, and anything else throws.
     */
    public long getLocation(long planId) {
        if (planId == CDSConstants.GCC_PLAN || planId == CDSConstants.DOD_PLAN) {
            return AzureCloudLocation.US.id();
        } else if (planId == CDSConstants.CHINA_PLAN) {
            return AzureCloudLocation.CHINA.id();
        } else if (planId == CDSConstants.GERMANY_PLAN) {
            return AzureCloudLocation.GERMANY.id();
        } else if (planId == CDSConstants.DEFAULT_PLAN) {
            return AzureCloudLocation.PUBLIC.id();
        } else {
            throw new RuntimeException("getLocation: unknown plain id = " + planId);
        }
    }

    /**
     * Looks up every Azure row in AsaAccountConfiguration and registers for auditing each tenant
     * with no AUDCDSConfiguration row whose CDS_NAME equals its ACCOUNT_NAME; addCds rethrows, and
     * the single catch sits outside the loop, so one failed tenant ends the pass over the rest.
     */
    public void syncASAAccountWithAzureAD() {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AsaAccountConfiguration"));
        query.addSelectColumn(Column.getColumn("AsaAccountConfiguration", "*"));
        Criteria criteria = new Criteria(new Column("AsaAccountConfiguration", "CLOUD_PROVIDER_ID"), AsaCloudProvider.AZURE.id(), 0);
        query.setCriteria(criteria);
        DataObject dataObject;
        try {
            dataObject = CommonUtil.getAsaPersistence().get(query);
            Iterator<?> iterator = dataObject.getRows("AsaAccountConfiguration");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Criteria criteria1 = new Criteria(new Column("AUDCDSConfiguration", "CDS_NAME"), row.getString("ACCOUNT_NAME"), 0);
                dataObject = CommonUtil.getAsaPersistence().get("AUDCDSConfiguration", criteria1);
                if (dataObject.isEmpty()) {
                    String tenantName = row.getString("ACCOUNT_NAME");
                    String clientId = row.getString("CLIENT_ID");
                    String clientSecret = row.getString("CLIENT_SECRET");
                    // The variable named location holds a plan ID here; since US maps back only to
                    // DOD_PLAN, a GCC_PLAN tenant is stored through getLocation as US and returns
                    // here as DOD_PLAN.
                    long location = getPlanId(row.getLong("CLOUD_LOCATION_ID"));
                    LOGGER.info("Started adding {} account to Azure AD Auditing", tenantName);
                    addCds(tenantName, clientId, clientSecret, location);
                    LOGGER.info("Successfully added {} Account to Azure AD Auditing", tenantName);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failure while Syncing ASA Account with Azure Ad.", e);
        }
    }

    /**
     * Registers the tenant for Azure AD auditing: one access token is fetched first and reused for
     * the domain lookup and the user sync, the account is then added, and the returned instance ID
     * is used to prepone its task when the tenant is licensed; otherwise the tenant's schedule is
     * disabled.
     */
    private void addCds(String tenantName, String clientId, String clientSecret, long location) throws Exception {
        try {
            String access_token = AzureAPI.getInstance().getAccessToken(tenantName, clientId, clientSecret, CDSConstants.microsoftAPICDSTypeId, location);
            String domainNames = AzureAPI.getInstance().getDomainNamesViaAzure(access_token, true, location);

            Long instanceId = CDSAccountsAPI.getInstance().addCDSAccount(tenantName, clientId, clientSecret, CDSConstants.microsoftAPICDSTypeId, location,
                domainNames, null);

            boolean syncFlag = CDSAccountsAPI.getInstance().updateSyncUserDetails(tenantName, access_token, CDSConstants.microsoftAPICDSTypeId, location);
            // A false result is only logged; registration continues.
            if (!syncFlag) {
                LOGGER.info("Directory Not Synced From On Premises");
            }
            // The tenant gets an entry of 0L in CDSEventFetch.cdsDetailsMap before its schedule is
            // preponed or disabled.
            CDSEventFetch.cdsDetailsMap.put(tenantName, 0L);

            if (LicenseUtil.isCloudLicenseAvailable(tenantName)) {
                SchedulerBean test = new SchedulerBean();
                test.preponeTask(instanceId);
            } else {
                //disabling scheduler
                Long scheduleId = CDSUtil.getInstance().getScheduleIdFromCdsName(tenantName);
                CDSAccountsAPI.enableDisableScheduler(scheduleId, "Disable");
            }

            //adding tenant to cloud tenant cache
            CDSAccountsAPI.getInstance().addTenantToCache(tenantName);
        } catch (Exception e) {
            LOGGER.error("Failure while adding ASA Account with Azure Ad.", e);
            // Rethrown so syncASAAccountWithAzureAD logs the failure at the sync level as well.
            throw e;
        }
    }

    /**
     * Inverse of getLocation with US fixed to DOD_PLAN; an unmapped location ID throws a
     * RuntimeException, which the caller's catch logs.
     */
    public long getPlanId(long locationId) {
        if (locationId == AzureCloudLocation.US.id()) {
            return CDSConstants.DOD_PLAN;
        } else if (locationId == AzureCloudLocation.CHINA.id()) {
            return CDSConstants.CHINA_PLAN;
        } else if (locationId == AzureCloudLocation.GERMANY.id()) {
            return CDSConstants.GERMANY_PLAN;
        } else if (locationId == AzureCloudLocation.PUBLIC.id()) {
            return CDSConstants.DEFAULT_PLAN;
        } else {
            throw new RuntimeException("getPlanId: unknown location id = " + locationId);
        }
    }

}
