/*
 * Manages the lifecycle of GCP accounts stored as AsaAccountConfiguration rows. Add, edit, delete,
 * enable and disable each read a JSONObject and return a JSONObject holding a boolean "status"
 * plus either a localized "message" or an "error". Add and edit first call verify, which gets a
 * token with the service-account email and private key, lists the projects those credentials can
 * see, and accepts them only if the given project id is among them. After each successful database
 * write, the handler keeps ProjectDiscover's configured projects in step with the account's
 * project id. When audit logs are on, addLogConfiguration makes sure a GCPLOGSCONFIGURATION row
 * exists for that project.
 */
package com.adventnet.sym.adsm.asa.account;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.asa.alerts.ASAAlerts;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.core.AsaConstants;
import com.adventnet.sym.adsm.asa.core.AsaStatusManager;
import com.adventnet.sym.adsm.asa.core.StaleResourceCleaner;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.auth.GCPAuthPolicy;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.ProjectDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;
import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.ResourceBundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GCPAccountHandler implements AccountHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GCPAccountHandler.class);

    private static final String CLOUD_TYPE = "cloud_provider";
    private static final String DISPLAY_NAME = "display_name";
    private static final String PROJECT_ID = "project_id";
    private static final String CLIENT_EMAIL = "client_email";
    private static final String PRIVATE_KEY = "private_key";
    /**
     * Compared, ignoring case, with DataAccessException.getErrorString() to tell a unique-key
     * clash from other write failures.
     */
    private static final String MICKEY_DUP_ENTRY = "ER_DUP_ENTRY";
    private static final String IS_FLOWLOG_ENABLED = "is_flowlog_enabled";
    private static final String IS_AUDITLOG_ENABLED = "is_auditlog_enabled";

    @Override
    public JSONObject addAccount(AdventNetResourceBundle resourceBundle, JSONObject data) {
        JSONObject status = new JSONObject();

        String displayName = data.getString(DISPLAY_NAME);
        DataObject dataObject = new WritableDataObject();
        boolean isActivityLogEnabled = data.getBoolean(IS_AUDITLOG_ENABLED);
        String projectId = data.getString(PROJECT_ID);
        String clientEmail = data.getString(CLIENT_EMAIL);
        String privateKey = data.getString(PRIVATE_KEY);
        // Duplicates are detected by project id and provider id, not by display name, although the
        // message shown speaks of a duplicate account name.
        if (checkIfAccountExists(projectId, AsaCloudProvider.GCP.id())) {
            status.put("status", false);
            status.put("error", resourceBundle.getString("adap."+"asa."+"common.duplicate_account_name_exists"));
            // error adding account as there is already an account with <account_name>
            LOGGER.error("Duplicate GCP account {} {} already exists", projectId, clientEmail);

            return status;
        }

        VerificationStatus verificationStatus = verify(projectId, clientEmail, privateKey);
        if (verificationStatus != VerificationStatus.SUCCESS) {
            status.put("status", false);
            status.put("error", verificationStatus.message(resourceBundle));
            LOGGER.error("Verifying gcp account credentials failed for account {} {}", projectId, clientEmail);

            return status;
        }
        // The default flag is computed before the insert and stored as IS_DEFAULT on the new row.
        boolean isDefault = checkIsDefault();

        // ACCOUNT_NAME holds the project id. editAccount later reads it back as the old project
        // id, and delete, enable and disable pass it to ProjectDiscover.
        String accountName = data.getString(PROJECT_ID);
        Row row = new Row("AsaAccountConfiguration");
        row.set("CLIENT_ID", clientEmail);
        row.set("CLIENT_SECRET", privateKey);
        row.set("ACCOUNT_NAME", accountName);
        row.set("ACCOUNT_DISPLAY_NAME", displayName);
        row.set("IS_AUDITLOG_ENABLED", isActivityLogEnabled);
        row.set("CLOUD_PROVIDER_ID", AsaCloudProvider.GCP.id());
        row.set("IS_LICENSED", data.getBoolean("IS_LICENSED"));
        row.set("IS_DEFAULT", isDefault);
        // Only the disabled case sets ACTIVITY_LOG_STATUS here. An account with audit logs on
        // leaves the column unset in this row.
        if (!isActivityLogEnabled) {
            row.set("ACTIVITY_LOG_STATUS", AsaStatusManager.STATE.DISABLED.ordinal());
        }

        try {
            dataObject.addRow(row);
            CommonUtil.getAsaPersistence().add(dataObject);
            if (isActivityLogEnabled) {
                // ACCOUNT_ID is read from the row only after the add, so the stored id is the one
                // passed to the log configuration and the alert profiles.
                addLogConfiguration(row.getLong("ACCOUNT_ID"), data.getString(PROJECT_ID), AsaConstants.ACTIVITYLOG);
            }
            ASAAlerts.getInstance()
                     .createAlertProfiles(row.getLong("ACCOUNT_ID"),
                                          AsaCloudProvider.GCP.name().toLowerCase());
            status.put("message", resourceBundle.getString("adap."+"asa."+"common.success_adding_account"));
            // Account  <account_name> added successfully
            status.put("status", true);
            status.put("account_id", row.getLong("ACCOUNT_ID"));
            // The project is registered last. If the log configuration, alert or message step
            // throws first, the row may already be stored while the response reports failure and
            // the project stays unregistered.
            ProjectDiscover.addConfiguredProject(data.getString(PROJECT_ID));

            LOGGER.info("Successfully added account with account id: {} account name: {} display name: {} client_id: {}",
                        row.getLong("ACCOUNT_ID"), accountName, displayName, clientEmail);
        } catch (DataAccessException e) {
            LOGGER.error("Error while adding account {}.", displayName, e);
            // A unique-key clash raised by the database gets the same duplicate message as the
            // earlier existence check, covering a clash that check did not see.
            if (MICKEY_DUP_ENTRY.equalsIgnoreCase(e.getErrorString())) {
                status.put("error", resourceBundle.getString("adap."+"asa."+"common.duplicate_account_name_exists"));
                // error adding account as there is already an account
                status.put("status", false);
            } else {
                status.put("error", resourceBundle.getString("adap."+"asa."+"common.error_adding_account"));
                status.put("status", false);
                // error adding account
            }

        } catch (Exception e) {
            LOGGER.error("Error while adding account {}.", displayName, e);
            status.put("error", resourceBundle.getString("adap."+"asa."+"common.error_adding_account"));
            status.put("status", false);
            // error adding account
        }
        return status;
    }

    @Override
    public JSONObject editAccount(AdventNetResourceBundle resourceBundle, JSONObject data) {
        JSONObject status = new JSONObject();
        Long accountId = data.getLong("account_id");
        String projectId = data.getString(PROJECT_ID);
        String displayName = data.getString(DISPLAY_NAME);
        String clientEmail = data.getString(CLIENT_EMAIL);
        // optString returns null both when the key is absent and when it holds JSON null. In
        // either case the stored key is kept.
        String privateKey = data.optString(PRIVATE_KEY, null);

        DataObject dataObject = AsaDOUtil.getDataObject("AsaAccountConfiguration", "ACCOUNT_ID", accountId, 0);
        if (dataObject == null || dataObject.isEmpty()) {
            status.put("error", resourceBundle.getString("adap."+"asa."+"common.error_no_such_account_exists"));
            status.put("status", false);
            // Error editing account as there is no such account
            LOGGER.error("GCP account {} {} does not exists", projectId, clientEmail);
            return status;
        }

        try {
            boolean isActivityLogEnabled = data.getBoolean(IS_AUDITLOG_ENABLED);

            Row row = dataObject.getRow("AsaAccountConfiguration");
            String oldProjectId = row.getString("ACCOUNT_NAME");

            // Keep the stored key when no new one is supplied
            String tempPrivateKey = (privateKey == null) ? row.getString("CLIENT_SECRET") : privateKey;
            // Here the check runs inside the try, so a JSON error while reading the verify
            // response becomes the generic edit error rather than escaping the method.
            VerificationStatus verificationStatus = verify(projectId, clientEmail, tempPrivateKey);
            if (verificationStatus != VerificationStatus.SUCCESS) {
                status.put("status", false);
                status.put("error", verificationStatus.message(resourceBundle));
                LOGGER.error("Verifying gcp account credentials failed for account {} {}", projectId, clientEmail);

                return status;
            }

            row.set("ACCOUNT_NAME", projectId);
            row.set("ACCOUNT_DISPLAY_NAME", displayName);
            row.set("CLIENT_ID", clientEmail);
            row.set("IS_AUDITLOG_ENABLED", isActivityLogEnabled);
            row.set("CLOUD_PROVIDER_ID", AsaCloudProvider.GCP.id());
            if (privateKey != null) {
                row.set("CLIENT_SECRET", privateKey);
            }
            // Saving with audit logs on resets the status to YET_TO_FETCH on every edit, even if
            // it was already fetching.
            if (isActivityLogEnabled) {
                row.set("ACTIVITY_LOG_STATUS", AsaStatusManager.STATE.YET_TO_FETCH.ordinal());
            } else {
                row.set("ACTIVITY_LOG_STATUS", AsaStatusManager.STATE.DISABLED.ordinal());
            }

            dataObject.updateRow(row);
            CommonUtil.getAsaPersistence().update(dataObject);
            if (isActivityLogEnabled) {
                // addLogConfiguration inserts only when no row exists for the project and log
                // type, so repeated edits add nothing new.
                addLogConfiguration(row.getLong("ACCOUNT_ID"), data.getString(PROJECT_ID), AsaConstants.ACTIVITYLOG);
            }
            status.put("message", resourceBundle.getString("adap."+"asa."+"common.success_editing_account"));
            // Account <account_name> edited successfully
            status.put("status", true);
            // The swap runs only after the update has succeeded. For example, old "proj-a" and new
            // "proj-b" removes proj-a and adds proj-b, while an unchanged id leaves
            // ProjectDiscover alone.
            if (!oldProjectId.equals(projectId)) {
                ProjectDiscover.deleteConfiguredProject(oldProjectId);
                ProjectDiscover.addConfiguredProject(projectId);
            }
            LOGGER.info("Successfully edited account with account id: {}", accountId);
        } catch (DataAccessException e) {
            LOGGER.error("Error while editing account {}.", displayName, e);
            if (MICKEY_DUP_ENTRY.equalsIgnoreCase(e.getErrorString())) {
                status.put("error", resourceBundle.getString("adap."+"asa."+"common.duplicate_account_name_exists"));
                status.put("status", false);
                // error editing account as there is already an account
            } else {
                status.put("error", resourceBundle.getString("adap."+"asa."+"common.error_editing_account"));
                status.put("status", false);
                // error editing account
            }

        } catch (Exception e) {
            LOGGER.error("Error while editing account {}.", displayName, e);
            status.put("error", resourceBundle.getString("adap."+"asa."+"common.error_editing_account"));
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
            // Error deleting account as there is no such account
            status.put("error", resourceBundle.getString("adap."+"asa."+"common.error_no_such_account_exists"));
            status.put("status", false);
            LOGGER.error("GCP account {} does not exists", accountId);
            return status;
        }

        try {
            Row row = dataObject.getRow("AsaAccountConfiguration");
            // IS_DEFAULT is captured before the delete because the decision to call
            // updateIsDefault is made afterwards.
            boolean is_default = row.getBoolean("IS_DEFAULT");

            // Resources tied to this account id are cleared before the configuration row is
            // removed.
            new StaleResourceCleaner().removeOldResources(Collections.singletonList(accountId), AsaCloudProvider.GCP);
            // Delete the account
            CommonUtil.getAsaPersistence().delete(row);
            if (is_default) {
                // updateIsDefault is called only when the account being removed was the default
                // one.
                updateIsDefault();
            }
            status.put("message", resourceBundle.getString("adap."+"asa."+"common.success_deleting_account"));
            // Account <account_name> deleted successfully
            status.put("status", true);
            // ACCOUNT_NAME comes from the in-memory row, which still holds its values after the
            // database delete.
            ProjectDiscover.deleteConfiguredProject(row.getString("ACCOUNT_NAME"));

        } catch (DataAccessException e) {
            LOGGER.error("Error while deleting account {}.", accountId, e);
            status.put("error", resourceBundle.getString("adap."+"asa."+"common.error_deleting_account"));
            status.put("status", false);
        } catch (Exception e) {
            LOGGER.error("Error while adding account {}.", accountId, e);
            status.put("error", resourceBundle.getString("adap."+"asa."+"common.error_deleting_account"));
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
            status.put("error", resourceBundle.getString("adap."+"asa."+"common.error_no_such_account_exists"));
            status.put("status", false);
            LOGGER.error("GCP account {} does not exists", accountId);
            return status;
        }
        try {
            Row row = dataObject.getRow("AsaAccountConfiguration");
            row.set("IS_LICENSED", true);
            dataObject.updateRow(row);
            CommonUtil.getAsaPersistence().update(dataObject);
            // Account <account_name> enabled successfully
            status.put("message", resourceBundle.getString("adap."+"asa."+"common.success_enabling_account"));
            status.put("status", true);
            ProjectDiscover.addConfiguredProject(row.getString("ACCOUNT_NAME"));

            LOGGER.info("Successfully enabled account with account id: {}", accountId);
        } catch (DataAccessException e) {
            LOGGER.error("Error while enabling account {}.", accountId, e);
            status.put("error", resourceBundle.getString("adap."+"asa."+"common.error_enabling_account"));
            status.put("status", false);
        } catch (Exception e) {
            LOGGER.error("Error while enabling account {}.", accountId, e);
            status.put("error", resourceBundle.getString("adap."+"asa."+"common.error_enabling_account"));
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
            // Error disabling account as there is no such account
            status.put("error", resourceBundle.getString("adap."+"asa."+"common.error_no_such_account_exists"));
            status.put("status", false);
            LOGGER.error("GCP account {} does not exists", accountId);
            return status;
        }
        try {

            Row row = dataObject.getRow("AsaAccountConfiguration");
            row.set("IS_LICENSED", false);
            dataObject.updateRow(row);
            CommonUtil.getAsaPersistence().update(dataObject);
            // Account <account_name> disabled successfully
            status.put("message", resourceBundle.getString("adap."+"asa."+"common.success_disabling_account"));
            status.put("status", true);
            ProjectDiscover.deleteConfiguredProject(row.getString("ACCOUNT_NAME"));

            LOGGER.info("Successfully disabled account with account id: {}", accountId);
        } catch (DataAccessException e) {
            LOGGER.error("Error while disabling account {}.", accountId, e);

            status.put("error", resourceBundle.getString("adap."+"asa."+"common.failure_disabling_account"));
            status.put("status", false);
        } catch (Exception e) {
            LOGGER.error("Error while disabling account {}.", accountId, e);
            status.put("error", resourceBundle.getString("adap."+"asa."+"common.failure_disabling_account"));
            status.put("status", false);
        }
        return status;
    }

    /**
     * Looks up GCPLOGSCONFIGURATION for the project id and log type and adds a row only when none
     * is found. The lookup is keyed by project, not by account, so an existing row keeps whatever
     * ACCOUNT_ID it already has.
     */
    public void addLogConfiguration(Long accountId, String projectId, Integer logType) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("GCPLOGSCONFIGURATION", "PROJECT_ID"), projectId,
                                             0);
            criteria = criteria.and(new Criteria(Column.getColumn("GCPLOGSCONFIGURATION", "LOG_TYPE"), logType,
                                                 0));
            DataObject dataObject = CommonUtil.getAsaPersistence().get("GCPLOGSCONFIGURATION", criteria);
            if (dataObject.isEmpty()) {
                Row row = new Row("GCPLOGSCONFIGURATION");
                row.set("ACCOUNT_ID", accountId);
                row.set("PROJECT_ID", projectId);
                row.set("LOG_TYPE", logType);
                // A recent-event epoch time of 0 marks a project whose logs have not been read
                // yet.
                row.set("RECENT_EVENT_EPOCHTIME", 0L);

                dataObject.addRow(row);
                CommonUtil.getAsaPersistence().add(dataObject);
            }
        } catch (Exception e) {
            // Every failure is swallowed here, so the callers still report success for the account
            // itself.
            e.printStackTrace();
        }
    }


    /**
     * Builds a GCP auth policy from the service-account email and private key, requests the
     * project list with it, and maps the result to a VerificationStatus. The projectId argument is
     * used only for comparison and logging, not in the requests.
     */
    private VerificationStatus verify(String projectId, String clientEmail, String privateKey) {
        AuthorizationPolicy authPolicy = new GCPAuthPolicy(HttpClient.createDefaultClient(), clientEmail, privateKey,
                                                           "https://www.googleapis.com/oauth2/v4/token");
        // A GET on the Cloud Resource Manager projects list returns the projects the credentials
        // can see.
        GCPDiscoverResourceTask discoverTask = new GCPDiscoverResourceTask("https://cloudresourcemanager.googleapis.com/v1/projects", HttpClient.createDefaultClient(), authPolicy, "GET");
        GCPPagedResponse response = discoverTask.call();
        if (response.isFailure()) {
            LOGGER.info("Verification failed :: project id :: "+projectId);
            LOGGER.info("Error ::: " + response.getErrorBody());
            JSONObject responseBody = response.getValue();
            if (responseBody != null
                     && responseBody.has("code")) {
                // Only a 401 "code" in the body counts as bad credentials. Any other code falls
                // through to the network checks below.
                int code = responseBody.getInt("code");
                if (code == 401) {
                    return VerificationStatus.invalidCredentials();
                }
            }
            Throwable throwable = response.getThrowable();
            if (throwable != null) {
                // An unknown host gets the no-argument message. Any other cause passes its own
                // message through as the status argument.
                if (throwable.getCause() != null && throwable.getCause() instanceof UnknownHostException) {
                    return VerificationStatus.networkIssue();
                } else if (throwable.getCause() != null) {
                    return VerificationStatus.networkIssue(throwable.getCause().getMessage());
                } else {
                    return VerificationStatus.networkIssue(throwable.getMessage());
                }
            } else {
                // With no exception, the body's "message" text is used when present, otherwise the
                // literal "Unknown error".
                if (responseBody != null && responseBody.has("message")) {
                    return VerificationStatus.networkIssue(responseBody.getString("message"));
                } else {
                    return VerificationStatus.networkIssue("Unknown error");
                }
            }
        }
        // The credentials must be able to see the requested project
        JSONArray projectList = response.getValue().optJSONArray("projects");
        // A response without a "projects" array means no project is visible, so the given project
        // is treated as inaccessible.
        if (projectList == null) {
            return VerificationStatus.cantAccessProject(projectId);
        }
        // Scans for an exact, case-sensitive match. For projectId "demo-1" and projects ["other",
        // "demo-1"], the second entry returns SUCCESS; if no entry matches, the loop ends in
        // cantAccessProject.
        for (int itr = 0; itr < projectList.length(); ++itr) {
            JSONObject projectInfo = projectList.getJSONObject(itr);
            String project = projectInfo.getString("projectId");
            LOGGER.info("Going to compare projects  :: "+projectId+"  :: "+project);
            if (project.equals(projectId)) {
                return VerificationStatus.SUCCESS;
            }
        }
        return VerificationStatus.cantAccessProject(projectId);
    }

}
