/*
 * Handles adding, editing, deleting, enabling and disabling AWS account configurations stored as
 * rows of the AsaAccountConfiguration table, answering each request with a JSON object that holds
 * a boolean status plus a localized message or error. Adding an account, and any edit that
 * supplies new keys, first calls verify. It signs an STS GetCallerIdentity request with those keys
 * and compares the returned account number with the expected one, and nothing is written unless it
 * returns SUCCESS. The other operations load the row by account_id, report a no-such-account error
 * when it is absent, and otherwise change the row and write it back through the shared ASA
 * persistence. Persistence failures are logged and turned into error entries rather than thrown.
 */
package com.adventnet.sym.adsm.asa.account;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.asa.alerts.ASAAlerts;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.core.AsaStatusManager;
import com.adventnet.sym.adsm.asa.core.StaleResourceCleaner;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpClient;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsServiceException;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.amazonaws.auth.BasicAWSCredentials;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Objects;
import java.util.ResourceBundle;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AwsAccountHandler implements AccountHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(AwsAccountHandler.class);

    /**
     * Keys read from the request JSON; IS_LICENSED is read separately with its own upper-case key.
     */
    private static final String ACCOUNT_NUMBER = "account_number";
    private static final String DISPLAY_NAME = "display_name";
    private static final String ACCESS_KEY_ID = "access_key_id";
    private static final String SECRET_ACCESS_KEY = "secret_access_key";
    /**
     * Compared, ignoring case, with DataAccessException.getErrorString() to tell a duplicate-entry
     * failure from other persistence errors.
     */
    private static final String MICKEY_DUP_ENTRY = "ER_DUP_ENTRY";
    private static final String IS_AUDITLOG_ENABLED = "is_auditlog_enabled";
    /**
     * Action, endpoint, signing service name and Version query value of the STS request built in
     * verify.
     */
    private static final String GET_CALLER_IDENTITY = "GetCallerIdentity";
    private static final String STS_ENDPOINT = "https://sts.amazonaws.com";
    private static final String STS = "sts";
    private static final String API_VERSION = "2011-06-15";

    @Override
    public JSONObject addAccount(final AdventNetResourceBundle bundle, final JSONObject data) {
        // Ends with status true plus a message (and account_id), or with status false plus an
        // error.
        final JSONObject status = new JSONObject();

        // getString and getBoolean throw JSONException for a missing or mistyped key; this happens
        // before the try block, so that exception reaches the caller instead of becoming an error
        // status.
        final String accountNumber = data.getString(ACCOUNT_NUMBER);
        final String accessKeyId = data.getString(ACCESS_KEY_ID);
        final String secretAccessKey = data.getString(SECRET_ACCESS_KEY);
        final boolean isAuditLogEnabled = data.getBoolean(IS_AUDITLOG_ENABLED);

        // Rejects an account number already configured for the AWS provider before any network
        // call is made.
        if (checkIfAccountExists(accountNumber, AsaCloudProvider.AWS.id())) {
            LOGGER.error("AWS Duplicate account exists for account {} {}.", accountNumber, accessKeyId);
            status.put("error", bundle.getString("adap.asa.common.duplicate_account_name_exists"));
            status.put("status", false);
            return status;

        }

        // Credentials are checked against AWS before anything is written; any result other than
        // SUCCESS returns its localized message and stores nothing.
        final VerificationStatus verifyStatus = this.verify(accountNumber, accessKeyId, secretAccessKey);

        if (verifyStatus != VerificationStatus.SUCCESS) {
            LOGGER.error("AWS account verification failed for account {}. {}", accountNumber, verifyStatus);
            status.put("status", false);
            status.put("error", verifyStatus.message(bundle));
            return status;
        }

        final boolean isDefault = checkIsDefault();
        final String displayName = data.getString(DISPLAY_NAME);

        final DataObject dataObject = new WritableDataObject();
        final Row row = new Row("AsaAccountConfiguration");
        row.set("CLIENT_ID", accessKeyId);
        row.set("CLIENT_SECRET", secretAccessKey);
        row.set("ACCOUNT_NAME", accountNumber);
        row.set("ACCOUNT_DISPLAY_NAME", displayName);
        row.set("IS_AUDITLOG_ENABLED", isAuditLogEnabled);
        row.set("CLOUD_PROVIDER_ID", AsaCloudProvider.AWS.id());
        row.set("IS_DEFAULT", isDefault);
        // Unlike the other inputs, the licensing flag comes from the upper-case key IS_LICENSED,
        // which must be present.
        row.set("IS_LICENSED", data.getBoolean("IS_LICENSED"));
        // ACTIVITY_LOG_STATUS is set only when audit logging is off; with logging on, the column
        // is left unset here.
        if (!isAuditLogEnabled) {
            row.set("ACTIVITY_LOG_STATUS", AsaStatusManager.STATE.DISABLED.ordinal());
        }

        try {
            dataObject.addRow(row);
            CommonUtil.getAsaPersistence().add(dataObject);
            // ACCOUNT_ID is read only after the add call, so the alert profiles, the response and
            // the log all use the id the row holds once persisted; the provider name is
            // lower-cased, so AWS becomes aws.
            ASAAlerts.getInstance().createAlertProfiles(row.getLong("ACCOUNT_ID"), AsaCloudProvider.AWS.name().toLowerCase());
            status.put("message", bundle.getString("adap.asa.common.success_adding_account"));
            status.put("status", true);
            status.put("account_id", row.getLong("ACCOUNT_ID"));
            LOGGER.info("Successfully added account with account id: {} account name: {} display name: {} client_id: {}",
                    row.getLong("ACCOUNT_ID"), accountNumber, displayName, accessKeyId);
        } catch (DataAccessException e) {
            LOGGER.error("Error while adding account {}.", displayName, e);
            // A duplicate-key failure reported by the store gets the same message as the earlier
            // existence check, covering a row that clashed with a unique key despite passing that
            // check.
            if (MICKEY_DUP_ENTRY.equalsIgnoreCase(e.getErrorString())) {
                status.put("error", bundle.getString("adap.asa.common.duplicate_account_name_exists"));
                status.put("status", false);
            } else {
                status.put("error", bundle.getString("adap.asa.common.error_adding_account"));
                status.put("status", false);
            }
        } catch (Exception e) {
            LOGGER.error("Error while adding account {}.", displayName, e);
            status.put("error", bundle.getString("adap.asa.common.error_adding_account"));
            status.put("status", false);
        }
        return status;
    }

    @Override
    public JSONObject editAccount(final AdventNetResourceBundle bundle, final JSONObject data) {
        final JSONObject status = new JSONObject();

        final Long accountId = data.getLong("account_id");
        final String displayName = data.getString(DISPLAY_NAME);
        // optString with a null default yields null for an absent key, which leaves the stored
        // credentials untouched.
        final String accessKeyId = data.optString(ACCESS_KEY_ID, null);
        final String secretKey = data.optString(SECRET_ACCESS_KEY, null);

        final DataObject dataObject = AsaDOUtil.getDataObject("AsaAccountConfiguration",
                "ACCOUNT_ID", accountId, 0);

        if (dataObject != null && !dataObject.isEmpty()) {

            // New keys are verified, and later stored, only when both the key id and the secret
            // are supplied; if only one is given, it is ignored.
            if (accessKeyId != null && secretKey != null) {
                try {
                    final Row accRow = dataObject.getFirstRow("AsaAccountConfiguration");
                    // Verification uses the account number already stored as ACCOUNT_NAME, so the
                    // new keys must belong to that same AWS account.
                    final VerificationStatus verifyStatus = this.verify(accRow.getString("ACCOUNT_NAME"),
                            accessKeyId, secretKey);

                    if (verifyStatus != VerificationStatus.SUCCESS) {
                        LOGGER.error("AWS account verification failed for account {}. {}", accountId, verifyStatus);
                        status.put("status", false);
                        status.put("error", verifyStatus.message(bundle));
                        return status;
                    }
                }catch(final RuntimeException | DataAccessException e) {
                    status.put("status", false);
                    status.put("error", bundle.getString("adap.asa.common.error_adding_account"));
                    LOGGER.error("Error while verifying AWS account {} credentials.", accountId, e);
                    return status;
                }
            }


            try {
                final Row row = dataObject.getRow("AsaAccountConfiguration");
                row.set("ACCOUNT_DISPLAY_NAME", displayName);
                row.set("IS_AUDITLOG_ENABLED", data.getBoolean(IS_AUDITLOG_ENABLED));
                if(accessKeyId != null && secretKey != null) {
                    row.set("CLIENT_ID", accessKeyId);
                    row.set("CLIENT_SECRET", secretKey);
                }
                // Every edit resets ACTIVITY_LOG_STATUS: to YET_TO_FETCH when audit logging is on,
                // even if it was already on, and to DISABLED otherwise.
                if (data.getBoolean(IS_AUDITLOG_ENABLED)) {
                    row.set("ACTIVITY_LOG_STATUS", AsaStatusManager.STATE.YET_TO_FETCH.ordinal());
                } else {
                    row.set("ACTIVITY_LOG_STATUS", AsaStatusManager.STATE.DISABLED.ordinal());
                }
                dataObject.updateRow(row);
                CommonUtil.getAsaPersistence().update(dataObject);
                status.put("message", bundle.getString("adap.asa.common.success_editing_account"));
                status.put("status", true);
                LOGGER.info("Successfully edited account with account id: {}", accountId);
            } catch (DataAccessException e) {
                LOGGER.error("Error while editing account {}.", displayName, e);
                // A duplicate-key failure on update maps to the duplicate-account message; any
                // other persistence error maps to the generic editing error.
                if (MICKEY_DUP_ENTRY.equalsIgnoreCase(e.getErrorString())) {
                    status.put("error", bundle.getString("adap.asa.common.duplicate_account_name_exists"));
                    status.put("status", false);
                } else {
                    status.put("error", bundle.getString("adap.asa.common.error_editing_account"));
                    status.put("status", false);
                }
            } catch (Exception e) {
                LOGGER.error("Error while editing account {}.", displayName, e);
                status.put("error", bundle.getString("adap.asa.common.error_editing_account"));
                status.put("status", false);
            }
        } else {
            LOGGER.error("No AWS account exists with account id {}", accountId);
            status.put("error", bundle.getString("adap.asa.common.error_no_such_account_exists"));
            status.put("status", false);
        }
        return status;
    }

    @Override
    public JSONObject deleteAccount(final ResourceBundle bundle, final JSONObject data) {
        final JSONObject status = new JSONObject();

        Long accountId = data.getLong("account_id");
        DataObject dataObject = AsaDOUtil.getDataObject("AsaAccountConfiguration",
                "ACCOUNT_ID", accountId, 0);
        if (dataObject != null && !dataObject.isEmpty()) {
            try {
                // The account's resources are removed before its configuration row, so a failure
                // here leaves the row in place and reports a delete error.
                new StaleResourceCleaner().removeOldResources(Collections.singletonList(accountId),
                        AsaCloudProvider.AWS);

                Row row = dataObject.getRow("AsaAccountConfiguration");
                // IS_DEFAULT is taken from the row before it is deleted; deleting the default
                // account then calls updateIsDefault.
                boolean is_default = row.getBoolean("IS_DEFAULT");
                CommonUtil.getAsaPersistence().delete(row);
                if (is_default) {
                    updateIsDefault();
                }
                status.put("message", bundle.getString("adap.asa.common.success_deleting_account"));
                status.put("status", true);
            } catch (DataAccessException e) {
                LOGGER.error("Error while deleting account {}.", accountId, e);
                status.put("error", bundle.getString("adap.asa.common.error_deleting_account"));
                status.put("status", false);
            } catch (Exception e) {
                LOGGER.error("Error while adding account {}.", accountId, e);
                status.put("error", bundle.getString("adap.asa.common.error_deleting_account"));
                status.put("status", false);
            }
        } else {
            LOGGER.error("No AWS account exists with account id {}", accountId);
            status.put("error", bundle.getString("adap.asa.common.error_no_such_account_exists"));
            status.put("status", false);
        }
        return status;
    }

    @Override
    public JSONObject enableAccount(final ResourceBundle bundle, final JSONObject data) {
        final JSONObject status = new JSONObject();

        Long accountId = data.getLong("account_id");
        DataObject dataObject = AsaDOUtil.getDataObject("AsaAccountConfiguration", "ACCOUNT_ID",
                accountId, 0);
        if (dataObject != null && !dataObject.isEmpty()) {
            try {
                // Marks the account licensed by setting IS_LICENSED to true; the row must already
                // exist, or the no-such-account error is returned.
                Row row = dataObject.getRow("AsaAccountConfiguration");
                row.set("IS_LICENSED", true);
                dataObject.updateRow(row);
                CommonUtil.getAsaPersistence().update(dataObject);
                status.put("message", bundle.getString("adap.asa.common.success_enabling_account"));
                status.put("status", true);
                LOGGER.info("Successfully enabled account with account id: {}", accountId);
            } catch (DataAccessException e) {
                LOGGER.error("Error while enabling account {}.", accountId, e);
                status.put("error", bundle.getString("adap.asa.common.error_enabling_account"));
                status.put("status", false);
            } catch (Exception e) {
                LOGGER.error("Error while enabling account {}.", accountId, e);
                status.put("error", bundle.getString("adap.asa.common.error_enabling_account"));
                status.put("status", false);
            }
        } else {
            LOGGER.error("No AWS account exists with account id {}", accountId);
            status.put("error", bundle.getString("adap.asa.common.error_no_such_account_exists"));
            status.put("status", false);
        }
        return status;
    }

    @Override
    public JSONObject disableAccount(final ResourceBundle bundle, final JSONObject data) {
        final JSONObject status = new JSONObject();

        Long accountId = data.getLong("account_id");
        DataObject dataObject = AsaDOUtil.getDataObject("AsaAccountConfiguration", "ACCOUNT_ID",
                accountId, 0);
        if (dataObject != null && !dataObject.isEmpty()) {
            try {
                Row row = dataObject.getRow("AsaAccountConfiguration");
                // Clears IS_LICENSED; apart from the flag and the message keys, this mirrors
                // enableAccount.
                row.set("IS_LICENSED", false);
                dataObject.updateRow(row);
                CommonUtil.getAsaPersistence().update(dataObject);
                status.put("message", bundle.getString("adap.asa.common.success_disabling_account"));
                status.put("status", true);
                LOGGER.info("Successfully disabled account with account id: {}", accountId);
            } catch (DataAccessException e) {
                LOGGER.error("Error while disabling account {}.", accountId, e);
                status.put("error", bundle.getString("adap.asa.common.failure_disabling_account"));
                status.put("status", false);
            } catch (Exception e) {
                LOGGER.error("Error while disabling account {}.", accountId, e);
                status.put("error", bundle.getString("adap.asa.common.failure_disabling_account"));
                status.put("status", false);
            }
        } else {
            LOGGER.error("No AWS account exists with account id {}", accountId);
            status.put("error", bundle.getString("adap.asa.common.error_no_such_account_exists"));
            status.put("status", false);
        }
        return status;
    }

    /**
     * Verifies provided account credentials using GetCallerIdentity api
     * 
     * @param expectedAccountId account id
     * @param accessKeyId access key id
     * @param secretKey secret key
     * @return verification status object
     */
    private VerificationStatus verify(final String expectedAccountId, final String accessKeyId,
            final String secretKey) {
        AwsHttpClient client = new AwsHttpClient();
        try {
            // Builds a GET request to the global STS endpoint with Action and Version as query
            // parameters, signed with the caller's key pair for the sts service in us-east-1.
            AwsHttpRequest request = new AwsHttpRequest(STS_ENDPOINT, "GET");
            request.setQueryParameter("Action", GET_CALLER_IDENTITY);
            request.setQueryParameter("Version", API_VERSION);
            request.setAuthorizationPolicy(
                    new AwsAuthorizationPolicy(STS, "us-east-1", new BasicAWSCredentials(accessKeyId, secretKey)));

            JSONObject result;
            try {
                // requireNonNull turns a null response into a NullPointerException, which the
                // catch below reports through networkIssue with its message.
                result = Objects.requireNonNull(client.execute(request));
            } catch (InterruptedException | RuntimeException e) {
                LOGGER.error("Unable to verify credentials.", e);

                // The AWS error codes InvalidClientTokenId and SignatureDoesNotMatch, compared
                // ignoring case, mean the keys were rejected; any other code is passed to
                // networkIssue as text.
                if (e instanceof AwsServiceException) {
                    final AwsServiceException exp = (AwsServiceException)e;
                    if (exp.getErrorCode().equalsIgnoreCase("InvalidClientTokenId")) {
                        return VerificationStatus.invalidCredentials();
                    } else if (exp.getErrorCode().equalsIgnoreCase("SignatureDoesNotMatch")) {
                        return VerificationStatus.invalidCredentials();
                    } else {
                        return VerificationStatus.networkIssue(exp.getErrorCode());
                    }
                } else if (e.getCause() != null) {
                    if (e.getCause() instanceof UnknownHostException) {
                        return VerificationStatus.networkIssue();
                    } else {
                        return VerificationStatus.networkIssue(e.getCause().getMessage());
                    }
                } else {
                    return VerificationStatus.networkIssue(e.getMessage());
                }
            }

            // A missing response element or a non-numeric Account value throws JSONException,
            // which the outer catch turns into unableToVerifyContactSupport.
            long actualAccountId = result.getJSONObject("GetCallerIdentityResponse")
                    .getJSONObject("GetCallerIdentityResult").getLong("Account");

            // Parsing the account as a long drops leading zeros, so both forms are accepted: for
            // an expected 012345678901 the parsed 12345678901 fails the first test, but %012d
            // restores 012345678901 and matches.
            if (expectedAccountId.equals(Long.toString(actualAccountId))
                    || expectedAccountId.equals(String.format("%012d", actualAccountId))) {
                return VerificationStatus.SUCCESS;
            } else {
                // Valid keys that belong to a different account yield cantAccessAccount with the
                // expected number.
                return VerificationStatus.cantAccessAccount(expectedAccountId);
            }
        } catch (final Exception e) {
            LOGGER.error("Unable to verify AWS account credentials.", e);
            return VerificationStatus.unableToVerifyContactSupport();
        } finally {
            // Runs on every path, including the early returns in the inner catch, so the per-call
            // client is always shut down.
            client.shutdown();
        }
    }
}
