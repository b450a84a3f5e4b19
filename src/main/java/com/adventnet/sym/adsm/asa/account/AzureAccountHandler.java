/*
 * Manages Azure subscription accounts that are stored as rows of the AsaAccountConfiguration
 * table: it adds, edits, deletes, enables and disables them and answers each call with a JSON
 * object holding "status" plus either "message" or "error". Adding and editing first check the
 * client id and secret against Azure by listing the subscriptions the credentials can see, and
 * only persist when the requested subscription is among them. After a row is written, alert
 * profiles are created for its ACCOUNT_ID, and a new account also starts a background sync thread.
 * Enabling and disabling only flip IS_LICENSED, either for one account by id or for every row
 * sharing a tenant name.
 */
package com.adventnet.sym.adsm.asa.account;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.asa.alerts.ASAAlerts;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.core.AsaStatusManager;
import com.adventnet.sym.adsm.asa.core.StaleResourceCleaner;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureCloudLocation;
import com.adventnet.sym.adsm.asa.core.azure.AzureScopes;
import com.adventnet.sym.adsm.asa.core.azure.auth.AzureClientSecretPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.http.HttpRequest;
import com.adventnet.sym.adsm.asa.http.HttpResponse;
import com.adventnet.sym.adsm.asa.http.HttpSendException;
import com.adventnet.sym.adsm.asa.tasks.AccountSchedulerTask;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.ResourceBundle;

import org.apache.commons.httpclient.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureAccountHandler implements AccountHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AzureAccountHandler.class);

    /**
     * Keys read from the incoming request JSON; the IS_LICENSED and account_id keys are read as
     * literals in the methods instead.
     */
    private static final String CLOUD_TYPE = "cloud_type";
    private static final String TENANT_NAME = "tenant_name";
    private static final String DISPLAY_NAME = "display_name";
    private static final String CLIENT_ID = "client_id";
    private static final String CLIENT_SECRET = "client_secret";
    private static final String SUBSCRIPTION_ID = "subscription_id";
    /**
     * Compared, ignoring case, with the DataAccessException error string to tell a duplicate-key
     * insert or update apart from other persistence failures, so the user sees a duplicate-name
     * message instead of a generic one.
     */
    private static final String MICKEY_DUP_ENTRY = "ER_DUP_ENTRY";
    private static final String IS_FLOWLOG_ENABLED = "is_flowlog_enabled";
    private static final String IS_AUDITLOG_ENABLED = "is_auditlog_enabled";


    /**
     * Verify account credentials with the cloud, by fetching list of subscriptions and
     * checking if the input subscription's there in list.
     *
     * @param tenantName - tenant name
     * @param subscriptionId - subscription id
     * @param clientId - client id
     * @param clientSecret - client secret
     * @param location - cloud location
     * @return VerificationStatus.SUCCESS if verification succeeds
     */
    public static VerificationStatus verifyAccount(String tenantName,
                                            String subscriptionId,
                                            String clientId,
                                            String clientSecret,
                                            AzureCloudLocation location) {
        LOGGER.info("Verify credentials for tenant {} subscription {} client id {}", tenantName, subscriptionId, clientId);

        // The same client sends the subscription request and is handed to the secret policy, which
        // uses the OAuth endpoint and management scope to obtain a token for the request.
        HttpClient httpClient = HttpClient.createDefaultClient();
        AzureApiSource apiSource = new AzureApiSource(location);
        String endpoint = apiSource.getSubscriptionId();
        String oAuthEndpoint = apiSource.getOauthEndpoint(tenantName);
        String managementScope = AzureScopes.MANAGEMENT.url(location);

        HttpRequest request = new HttpRequest(endpoint, "GET");
        request.addAuthorizationPolicy(new AzureClientSecretPolicy(
                oAuthEndpoint, managementScope, clientId, clientSecret, httpClient));

        // try-with-resources closes the response on every return path below, including the early
        // SUCCESS return from inside the loop.
        try (HttpResponse response = httpClient.send(request)) {
            int responseCode = response.getResponseCode();
            String responseBody = response.getResponseBody();

            // Only a 200 whose content type contains the exact substring "application/json;" is
            // parsed; for example "application/json; charset=utf-8" passes, while a 200 without
            // that substring goes to the else branch and is reported as a network issue carrying
            // the status text.
            if (responseCode == 200
                    && response.getContentType().contains("application/json;")) {
                JSONObject responseObject = new JSONObject(responseBody);
                // The body's "value" array holds one object per subscription; an empty array ends
                // the loop at once and yields subscriptionUnavailable.
                JSONArray subscriptionIds = responseObject.getJSONArray("value");
                for (int i = 0; i < subscriptionIds.length(); i++) {
                    String subId = subscriptionIds.getJSONObject(i).getString("subscriptionId");
                    // Subscription ids are matched ignoring case, so "ABC-123" given by the user
                    // equals "abc-123" returned by Azure.
                    if (subscriptionId.equalsIgnoreCase(subId)) {
                        return VerificationStatus.SUCCESS;
                    }
                }
                return VerificationStatus.subscriptionUnavailable();
            } else {
                LOGGER.error("Unable to get subscriptionId " + responseCode + " - " + responseBody);
                // A 401 is the only status mapped to invalid credentials; any other status, such
                // as 403, is reported as a network issue.
                if (responseCode == 401) {
                    return VerificationStatus.invalidCredentials();
                } else {
                    // Commons HttpClient returns the reason phrase for known codes, for example
                    // "Forbidden" for 403, and null for unknown ones, in which case the bare
                    // numeric code is passed on instead.
                    String errorMsg = HttpStatus.getStatusText(responseCode);
                    if(errorMsg != null && !errorMsg.isEmpty()) {
                        return VerificationStatus.networkIssue(errorMsg);
                    } else {
                        return VerificationStatus.networkIssue(responseCode);
                    }
                }
            }
        } catch (UnknownHostException e) {
            LOGGER.error("Error fetching subscriptions for tenant {} subscription {}." , tenantName, subscriptionId, e);
            return VerificationStatus.networkIssue();
        } catch (IOException | HttpSendException e) {
            LOGGER.error("Error fetching subscriptions for tenant {} subscription {}." , tenantName, subscriptionId, e);
            // The send layer may wrap a DNS failure inside HttpSendException or IOException;
            // unwrapping one level lets that case get the same generic network message as a direct
            // UnknownHostException.
            if (e.getCause() instanceof UnknownHostException) {
                return VerificationStatus.networkIssue();
            } else {
                return VerificationStatus.networkIssue(e.getMessage());
            }
        }
    }

    /**
     * Updates IS_LICENSED on every AsaAccountConfiguration row whose ACCOUNT_NAME matches the
     * criteria, so all subscriptions stored under that tenant name are switched together;
     * persistence failures are rethrown unchecked, so callers get no status object.
     */
    public static void enableDisableTenant(String tenantName, boolean isEnable) {
        UpdateQuery updateQuery = new UpdateQueryImpl("AsaAccountConfiguration");
        updateQuery.setCriteria(new Criteria(Column.getColumn("AsaAccountConfiguration",
                "ACCOUNT_NAME"), tenantName, 0));
        updateQuery.setUpdateColumn("IS_LICENSED", isEnable);
        try {
            CommonUtil.getAsaPersistence().update(updateQuery);
        } catch (DataAccessException e) {
            LOGGER.error("Failed to disable tenant", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public JSONObject addAccount(AdventNetResourceBundle resourceBundle, JSONObject data) {
        JSONObject status = new JSONObject();
        String displayName = data.getString(DISPLAY_NAME);
        String cloudType = data.getString(CLOUD_TYPE).toUpperCase();
        String tenantName = data.getString(TENANT_NAME);
        String clientId = data.getString(CLIENT_ID);
        String clientSecret = data.getString(CLIENT_SECRET);
        String subscriptionId = data.getString(SUBSCRIPTION_ID);
        boolean isAuditLogEnabled = data.getBoolean(IS_AUDITLOG_ENABLED);
        AzureCloudLocation location = AzureCloudLocation.valueOf(cloudType);

        // The duplicate check runs before verification so a repeated tenant and subscription pair
        // fails fast without a network call to Azure.
        if (checkIfAccountExists(tenantName, AsaCloudProvider.AZURE.id(), "SUBSCRIPTION_ID", subscriptionId)) {
            LOGGER.error("Azure duplicate account exists for account {} {}", tenantName, subscriptionId);
            status.put("error", resourceBundle.getString("adap.asa.common.duplicate_account_name_exists"));
            status.put("status", false);
            return status;
        }

        // Nothing is written unless the credentials can list this exact subscription, so stored
        // accounts always passed one live check at creation time.
        VerificationStatus verifyStatus = verifyAccount(tenantName, subscriptionId, clientId, clientSecret, location);
        if (verifyStatus != VerificationStatus.SUCCESS) {
            status.put("error", verifyStatus.message(resourceBundle));
            status.put("status", false);
            LOGGER.error("Verifying azure account credentials failed for account {} {} {} {}",
                    tenantName, subscriptionId, clientId, verifyStatus);
            return status;
        }

        // The default flag is computed before the insert so the new row carries it from the start.
        boolean isDefault = checkIsDefault();
        DataObject dataObject = new WritableDataObject();
        Row row = new Row("AsaAccountConfiguration");
        row.set("CLIENT_ID", clientId);
        row.set("CLIENT_SECRET", clientSecret);
        row.set("ACCOUNT_NAME", tenantName);
        row.set("ACCOUNT_DISPLAY_NAME", displayName);
        row.set("SUBSCRIPTION_ID", subscriptionId);
        row.set("IS_AUDITLOG_ENABLED", isAuditLogEnabled);
        row.set("CLOUD_LOCATION_ID", location.id());
        row.set("CLOUD_PROVIDER_ID", AsaCloudProvider.AZURE.id());
        // IS_LICENSED comes from the request under the upper-case key "IS_LICENSED", unlike the
        // lower-case keys used for the other fields.
        row.set("IS_LICENSED", data.getBoolean("IS_LICENSED"));
        row.set("IS_DEFAULT", isDefault);
        // When audit logging is enabled, ACTIVITY_LOG_STATUS is not set here, so the new row keeps
        // whatever value the column gets on insert. The state is stored by enum ordinal, so
        // reordering AsaStatusManager.STATE would change what existing rows mean.
        if (!isAuditLogEnabled) {
            row.set("ACTIVITY_LOG_STATUS", AsaStatusManager.STATE.DISABLED.ordinal()); // No need to check activity log if not enabled
        }
        try {
            dataObject.addRow(row);
            CommonUtil.getAsaPersistence().add(dataObject);
            // ACCOUNT_ID is read from the row only after the add call; alert profiles are keyed by
            // that id and the lower-case provider name.
            ASAAlerts.getInstance().createAlertProfiles(row.getLong("ACCOUNT_ID"), AsaCloudProvider.AZURE.name().toLowerCase());
            LOGGER.info("Successfully added account id: {} tenant: {} subscription: {} display name: {} client id: {}",
                    row.getLong("ACCOUNT_ID"), tenantName, subscriptionId, displayName, clientId);
            // The sync runs on its own thread and is not awaited, so the success status is
            // returned regardless of how the sync ends.
            Thread asaToAuditingSyncThread = new Thread(() -> new AccountSchedulerTask().syncASAAccountWithAzureAD());
            asaToAuditingSyncThread.setName("asaToAuditingSyncThread");
            asaToAuditingSyncThread.start();

            status.put("message", resourceBundle.getString("adap.asa.azure.success_adding_account"));
            status.put("account_id", row.getLong("ACCOUNT_ID"));
            status.put("status", true);
        } catch (DataAccessException e) {
            LOGGER.error("Error while adding account {}.", displayName, e);
            // A duplicate-key error here covers an identical row inserted between the earlier
            // existence check and this insert.
            if (MICKEY_DUP_ENTRY.equalsIgnoreCase(e.getErrorString())) {
                status.put("error", resourceBundle.getString("adap.asa.azure.duplicate_account_name_exists"));
                status.put("status", false);
            } else {
                status.put("error", resourceBundle.getString("adap.asa.azure.error_adding_account"));
                status.put("status", false);
            }
        } catch (Exception e) {
            LOGGER.error("Error while adding account {}.", displayName, e);
            status.put("error", resourceBundle.getString("adap.asa.azure.error_adding_account"));
            status.put("status", false);
        }
        return status;
    }

    @Override
    public JSONObject editAccount(AdventNetResourceBundle resourceBundle, JSONObject data) {
        JSONObject status = new JSONObject();
        Long accountId = data.getLong("account_id");
        String tenantName = data.getString(TENANT_NAME);
        String displayName = data.getString(DISPLAY_NAME);
        String clientId = data.getString(CLIENT_ID);
        // optString with a null default lets the caller omit client_secret; the stored secret is
        // then kept and reused for verification below.
        String clientSecret = data.optString(CLIENT_SECRET, null);
        String subscriptionId = data.getString(SUBSCRIPTION_ID);
        String cloudType = data.getString(CLOUD_TYPE).toUpperCase();
        boolean isAuditLogEnabled = data.getBoolean(IS_AUDITLOG_ENABLED);
        AzureCloudLocation location = AzureCloudLocation.valueOf(cloudType);

        // The lookup is by ACCOUNT_ID; a null or empty result means the id no longer exists and
        // nothing is changed.
        DataObject dataObject = AsaDOUtil.getDataObject("AsaAccountConfiguration", "ACCOUNT_ID", accountId, 0);
        if (dataObject == null || dataObject.isEmpty()) {
            LOGGER.error("Azure account {} {} does not exists", tenantName, subscriptionId);
            status.put("error", resourceBundle.getString("adap.asa.azure.error_no_such_account_exists"));
            status.put("status", false);
            return status;
        }

        try {
            // The row is changed in memory before verification; if verification fails the method
            // returns before updateRow and update, so nothing is persisted.
            Row row = dataObject.getRow("AsaAccountConfiguration");
            row.set("ACCOUNT_NAME", tenantName);
            row.set("ACCOUNT_DISPLAY_NAME", displayName);
            row.set("CLIENT_ID", clientId);
            row.set("SUBSCRIPTION_ID", subscriptionId);
            row.set("IS_AUDITLOG_ENABLED", isAuditLogEnabled);
            row.set("CLOUD_LOCATION_ID", AzureCloudLocation.valueOf(cloudType).id());
            row.set("CLOUD_PROVIDER_ID", AsaCloudProvider.AZURE.id());

            // Update existing secret if present, else get existing one.
            if (clientSecret == null) {
                clientSecret = row.getString("CLIENT_SECRET");
            } else {
                row.set("CLIENT_SECRET", clientSecret);
            }
            // Unlike addAccount, editing always resets the activity log state, so enabling audit
            // logging marks the account as yet to fetch and any edit with it enabled restarts that
            // state.
            if (isAuditLogEnabled) {
                row.set("ACTIVITY_LOG_STATUS", AsaStatusManager.STATE.YET_TO_FETCH.ordinal());
            } else {
                row.set("ACTIVITY_LOG_STATUS", AsaStatusManager.STATE.DISABLED.ordinal());
            }

            // Edits are verified with the new tenant, subscription and client id together with the
            // new or retained secret, so a change that breaks access is rejected.
            VerificationStatus verifyStatus = verifyAccount(tenantName, subscriptionId, clientId, clientSecret, location);
            if (verifyStatus != VerificationStatus.SUCCESS) {
                status.put("error", verifyStatus.message(resourceBundle));
                status.put("status", false);
                LOGGER.error("Verifying azure account credentials failed for account {} {} {} {}",
                        tenantName, subscriptionId, clientId, verifyStatus);
                return status;
            }

            dataObject.updateRow(row);
            CommonUtil.getAsaPersistence().update(dataObject);
            // Alert profiles are requested again after every successful edit, using the same id
            // and provider name as when the account was added.
            ASAAlerts.getInstance().createAlertProfiles(row.getLong("ACCOUNT_ID"), AsaCloudProvider.AZURE.name().toLowerCase());

            status.put("message", resourceBundle.getString("adap.asa.azure.success_editing_account"));
            status.put("status", true);
            LOGGER.info("Successfully edited account with account id: {}", accountId);
        } catch (DataAccessException e) {
            LOGGER.error("Error while editing account {}.", displayName, e);
            // Renaming onto an existing account's unique values surfaces as the same duplicate-key
            // error string as on insert.
            if (MICKEY_DUP_ENTRY.equalsIgnoreCase(e.getErrorString())) {
                status.put("error", resourceBundle.getString("adap.asa.azure.duplicate_account_name_exists"));
                status.put("status", false);
            } else {
                status.put("error", resourceBundle.getString("adap.asa.azure.error_editing_account"));
                status.put("status", false);
            }
        } catch (Exception e) {
            LOGGER.error("Error while editing account {}.", displayName, e);
            status.put("error", resourceBundle.getString("adap.asa.azure.error_editing_account"));
            status.put("status", false);
        }
        return status;
    }

    @Override
    public JSONObject deleteAccount(ResourceBundle resourceBundle, JSONObject data) {
        JSONObject status = new JSONObject();
        Long accountId = data.getLong("account_id");

        DataObject dataObject = AsaDOUtil.getDataObject("AsaAccountConfiguration", "ACCOUNT_ID", accountId, 0);
        if (dataObject == null || dataObject.isEmpty()) {
            LOGGER.error("Azure account {} does not exists", accountId);
            status.put("error", resourceBundle.getString("adap.asa.azure.error_no_such_account_exists"));
            status.put("status", false);
            return status;
        }

        try {
            Row row = dataObject.getRow("AsaAccountConfiguration");
            // IS_DEFAULT must be read before the row is deleted, because afterwards there is no
            // row to ask.
            boolean isDefault = row.getBoolean("IS_DEFAULT");
            // Resources tied to the account are removed before its configuration row; if this
            // throws, the catch below reports failure and the row stays.
            new StaleResourceCleaner().removeOldResources(Collections.singletonList(accountId), AsaCloudProvider.AZURE);
            CommonUtil.getAsaPersistence().delete(row);

            status.put("message", resourceBundle.getString("adap.asa.azure.success_deleting_account"));
            status.put("status", true);
            //Default flag handling
            if(isDefault){
                updateIsDefault();
            }
        } catch (DataAccessException e) {
            LOGGER.error("Error while deleting account {}.", accountId, e);
            status.put("error", resourceBundle.getString("adap.asa.azure.error_deleting_account"));
            status.put("status", false);
        } catch (Exception e) {
            LOGGER.error("Error while adding account {}.", accountId, e);
            status.put("error", resourceBundle.getString("adap.asa.azure.error_deleting_account"));
            status.put("status", false);
        }
        return status;
    }

    @Override
    public JSONObject enableAccount(ResourceBundle resourceBundle, JSONObject data) {
        JSONObject status = new JSONObject();
        Long accountId = data.getLong("account_id");

        DataObject dataObject = AsaDOUtil.getDataObject("AsaAccountConfiguration", "ACCOUNT_ID", accountId, 0);
        if (dataObject == null || dataObject.isEmpty()) {
            LOGGER.error("Azure account {} does not exists", accountId);
            status.put("error", resourceBundle.getString("adap.asa.common.error_no_such_account_exists"));
            status.put("status", false);
            return status;
        }

        try {
            Row row = dataObject.getRow("AsaAccountConfiguration");
            // Enabling touches only IS_LICENSED on this one account id; the credentials are not
            // re-verified.
            row.set("IS_LICENSED", true);

            dataObject.updateRow(row);
            CommonUtil.getAsaPersistence().update(dataObject);

            status.put("message", resourceBundle.getString("adap.asa.common.success_enabling_account"));
            status.put("status", true);
            LOGGER.info("Successfully enabled account with account id: {}", accountId);
        } catch (DataAccessException e) {
            LOGGER.error("Error while enabling account {}.", accountId, e);
            status.put("error", resourceBundle.getString("adap.asa.common.error_enabling_account"));
            status.put("status", false);
        } catch (Exception e) {
            LOGGER.error("Error while enabling account {}.", accountId, e);
            status.put("error", resourceBundle.getString("adap.asa.common.error_enabling_account"));
            status.put("status", false);
        }
        return status;
    }

    @Override
    public JSONObject disableAccount(ResourceBundle resourceBundle, JSONObject data) {
        JSONObject status = new JSONObject();
        Long accountId = data.getLong("account_id");

        DataObject dataObject = AsaDOUtil.getDataObject("AsaAccountConfiguration", "ACCOUNT_ID", accountId, 0);
        if (dataObject == null || dataObject.isEmpty()) {
            LOGGER.error("Azure account {} does not exists", accountId);
            status.put("error", resourceBundle.getString("adap.asa.common.error_no_such_account_exists"));
            status.put("status", false);
            return status;
        }

        try {
            Row row = dataObject.getRow("AsaAccountConfiguration");
            // Disabling mirrors enableAccount and leaves the account and its resources in place;
            // only IS_LICENSED becomes false, and enableDisableTenant does the same for every row
            // sharing a tenant name.
            row.set("IS_LICENSED", false);

            dataObject.updateRow(row);
            CommonUtil.getAsaPersistence().update(dataObject);

            status.put("message", resourceBundle.getString("adap.asa.common.success_disabling_account"));
            status.put("status", true);
            LOGGER.info("Successfully disabled account with account id: {}", accountId);
        } catch (DataAccessException e) {
            LOGGER.error("Error while disabling account {}.", accountId, e);
            status.put("error", resourceBundle.getString("adap.asa.common.failure_disabling_account"));
            status.put("status", false);
        } catch (Exception e) {
            LOGGER.error("Error while disabling account {}.", accountId, e);
            status.put("error", resourceBundle.getString("adap.asa.common.failure_disabling_account"));
            status.put("status", false);
        }
        return status;
    }
}
