/*
 * Records a user's login or self-service attempt in two places without holding up the caller: a
 * row in the SSPUserAttemptsAudit table and a JSON event passed to the log forwarder.
 * addUserAttemptsAuditLog copies its arguments into a thread that does all the work. That thread
 * creates the audit table through CreateAuditTable on first use, normalizes the status and message
 * key, and resolves host and IP through CommonUtil. getErrMsg translates login and reset error
 * keys into the keys the attempts report uses. Nothing is returned to the caller, and failures
 * inside the thread are only printed.
 */
package com.adventnet.sym.adsm.common.server.reports;

import com.adventnet.sym.adsm.common.server.admin.AuditAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.ads.fw.logforward.LogForwarderAPI;
import com.calvodex.adssp.server.audit.AuditOperation;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AuditLog {

    private static Logger logger = Logger.getLogger(AuditLog.class.getName());

    /**
     * Starts a new thread for every call and returns at once, so a row may be written after the
     * caller has moved on, and rows from concurrent calls have no fixed order. A status of -1 asks
     * run to derive it from errMsg; any other value is stored as given. Thread.start raises
     * OutOfMemoryError when no new thread can be created, which the throws clause passes on.
     */
    public static void addUserAttemptsAuditLog(String loginName, String domainName, String auditType, String errMsg,
            int status, String ip, String accessMode, String policyName, String conditionalAccessRuleName)
            throws OutOfMemoryError {

        // Holds its own copies of every argument; run reassigns status, errMsg, domainName and
        // auditType on these copies, never on the caller's variables.
        class Action extends Thread {
            String loginName;
            String domainName;
            String auditType;
            String errMsg;
            int status;
            String ip;
            String accessMode;
            String policyName;
            String conditionalAccessRuleName;

            Action(String loginName, String domainName, String auditType, String errMsg, int status, String ip,
                    String accessMode, String policyName, String conditionalAccessRuleName) {
                this.loginName = loginName;
                this.domainName = domainName;
                this.auditType = auditType;
                this.errMsg = errMsg;
                this.status = status;
                this.ip = ip;
                this.accessMode = accessMode;
                this.policyName = policyName;
                this.conditionalAccessRuleName = conditionalAccessRuleName;
            }

            public void run() {

                try {
                    String tableName = "SSPUserAttemptsAudit";
                    // The table is created lazily. If creation fails, the return skips both the
                    // row and the forwarded event.
                    if (AuditReportHandler.isAuditTableExist(tableName) == false) {
                        boolean tableCreated = CreateAuditTable.create(tableName);
                        if (tableCreated == false) {
                            return;
                        }
                    }

                    // A null or empty message counts as success: status -1 becomes 1, and the
                    // message becomes the generic success key that constructCondition in
                    // AuditReportHandler matches when filtering successes.
                    if (errMsg == null || errMsg.equals("")) {
                        if (status == -1) {
                            status = 1;
                        }
                        errMsg = "adssp.common.text.success";
                    }
                    else {
                        // Any other message counts as a failure: status -1 becomes 0, and the key
                        // is rewritten through getErrMsg, so acc_has_locked becomes
                        // user_attempts.error.acc_locked.
                        if (status == -1) {
                            status = 0;
                        }
                        errMsg = getErrMsg(errMsg);
                    }

                    // Attempts with no login name stop here after the table check, so neither a
                    // row nor an event is produced.
                    if (loginName != null) {
                        // A null or empty domain is stored as "-".
                        domainName = (domainName == null || (domainName == null || domainName.equals(""))) ? "-"
                                : domainName;
                        // Host and IP come from the resolved details rather than the raw ip
                        // argument, and the same map feeds both the audit row and the forwarded
                        // event.
                        Map<String, String> result = (HashMap) CommonUtil.getHostDetails(ip);

                        HashMap<String, Object> attemptAuditProps = new HashMap<String, Object>();
                        attemptAuditProps.put("LOGIN_NAME", loginName);
                        attemptAuditProps.put("DOMAIN_NAME", domainName);
                        attemptAuditProps.put("HOST", result.get("host"));
                        attemptAuditProps.put("IP", result.get("ip"));
                        // TIME and the timestamp given to setAuditProps come from two separate
                        // clock reads, so they can differ by a few milliseconds.
                        attemptAuditProps.put("TIME", System.currentTimeMillis());
                        attemptAuditProps.put("TYPE", auditType);
                        attemptAuditProps.put("STATUS", status);
                        attemptAuditProps.put("ERROR_MESSAGE", errMsg);
                        attemptAuditProps.put("ACCESS_MODE", accessMode);
                        attemptAuditProps.put("POLICY_NAME", policyName);
                        attemptAuditProps.put("CA_RULE_NAME", conditionalAccessRuleName);
                        AuditOperation.getInstance(tableName).addAudit(attemptAuditProps);

                        AdventNetResourceBundle adminRb = ResourceBundleMgr.getInstance().getBundle();
                        // The _attempt suffix is added only when the bundle's string for auditType
                        // + "_attempt" differs, ignoring case, from that key text itself;
                        // otherwise the plain auditType is forwarded. The table row above always
                        // keeps the plain auditType.
                        if (!((auditType + "_attempt").equalsIgnoreCase(adminRb.getString(auditType + "_attempt")))) {
                            auditType = auditType + "_attempt";
                        }

                        JSONObject jsonLog = AuditAPI
                                .getInstance().setAuditProps(loginName, domainName, System.currentTimeMillis(),
                                        auditType, result.get("ip"), result.get("host"), accessMode, errMsg);
                        // Policy and conditional access rule names are not among the values passed
                        // to setAuditProps, so they are put on the returned object here.
                        jsonLog.put("POLICY_NAME", policyName);
                        jsonLog.put("CA_RULE_NAME", conditionalAccessRuleName);
                        logger.log(Level.INFO, "calling LogForwarderAPI : " + jsonLog.toString());

                        LogForwarderAPI.getInstance().sendMessage(jsonLog);
                    }
                }
                catch (Exception e) {
                    // Any exception from host lookup, storage, bundle lookup or forwarding ends
                    // the thread after printing the trace, and the caller is never told.
                    e.printStackTrace();
                }
            }
        }

        Action acn = new Action(loginName, domainName, auditType, errMsg, status, ip, accessMode, policyName,
            conditionalAccessRuleName);
        // Because start is called rather than run, the work happens on the new thread, and this
        // method returns before the audit is written.
        acn.start();
    }

    /**
     * Maps an error key from the login or reset flows to its audit-report key by exact,
     * case-sensitive comparison. Any key not listed is returned unchanged. errMsg must be
     * non-null, which run guarantees by handling null before the call.
     */
    private static String getErrMsg(String errMsg) {
        if (errMsg.equals("adssp.login.common.error.invalid_login")) {
            return "adssp.reports.audit_report.user_attempts.error.invalid_login";
        }
        else if (errMsg.equals("adssp.login.common.error.acc_has_locked")) {
            return "adssp.reports.audit_report.user_attempts.error.acc_locked";
        }
        else if (errMsg.equals("adssp.login.common.error.acc_has_expired")) {
            return "adssp.reports.audit_report.user_attempts.error.acc_expired";
        }
        else if (errMsg.equals("adssp.login.common.error.acc_has_disabled")) {
            return "adssp.reports.audit_report.user_attempts.error.acc_disabled";
        }
        else if (errMsg.equals("adssp.login.common.error.acc_has_restricted")) {
            return "adssp.reports.audit_report.user_attempts.error.user_restricted";
        }
        else if (errMsg.equals("adssp.login.common.error.pwd_expired")) {
            return "adssp.reports.audit_report.user_attempts.error.pwd_expired";
        }
        else if (errMsg.equals("adssp.security.que.rp.ua.page.account.blocked")) {
            return "adssp.reports.audit_report.user_attempts.error.user_blocked";
        }
        else if (errMsg.equals("adssp.reset_unlock.accounts.rp_ua.permission_denied_contact_admin")) {
            return "adssp.reports.audit_report.user_attempts.error.permission_denied";
        }
        else if (errMsg.equals("adssp.reset_unlock.accounts.username.error_invalid_not_enrolled")) {
            return "adssp.reports.audit_report.user_attempts.error.invalid_not_enrolled";
        }
        else if (errMsg.equals("adssp.reset_unlock.accounts.not_reg_verification_code")) {
            return "adssp.reports.audit_report.user_attempts.error.not_enrolled_ver_code";
        }
        else if (errMsg.equals("adssp.reset_unlock.accounts.not_reg_security_qa")) {
            return "adssp.reports.audit_report.user_attempts.error.not_enrolled_sec_qa";
        }
        else if (errMsg.equals("adssp.reset_unlock.accounts.not_reg_auth_app")) {
            return "adssp.reports.audit_report.user_attempts.error.not_enrolled_auth_app";
        }
        else if (errMsg.equals("adssp.reset_unlock.accounts.not_reg_duo_app")) {
            return "adssp.reports.audit_report.user_attempts.error.not_enrolled_duo_security";
        }
        else if (errMsg.equals("adssp.login.tfa.invalid_verification_code")) {
            return "adssp.login.tfa.audit_invalid_verification_code";
        }
        else if (errMsg.equals("adssp.login.tfa.rsa_new_pin_accepted")) {
            return "adssp.login.tfa.rsa_audit_new_pin_accepted";
        }
        else if (errMsg.equals("adssp.login.tfa.rsa_new_pin_not_accepted")) {
            return "adssp.login.tfa.rsa_audit_new_pin_not_accepted";
        }
        else if (errMsg.equals("adssp.login.tfa.rsa_system_pin_not_accepted")) {
            return "adssp.login.tfa.rsa_audit_system_pin_not_accepted";
        }
        else if (errMsg.equals("adssp.login.tfa.rsa_new_oda_pin_accepted")) {
            return "adssp.login.tfa.rsa_audit_new_oda_pin_accepted";
        }
        else if (errMsg.equals("adssp.reset_unlock.accounts.not_reg.mobile_app_auth.push")) {
            return "adssp.reports.audit_report.user_attempts.error.not_enrolled_push_notification";
        }
        else if (errMsg.equals("adssp.reset_unlock.accounts.not_reg.mobile_app_auth.finger_print")) {
            return "adssp.reports.audit_report.user_attempts.error.not_enrolled_finger_print";
        }
        else if (errMsg.equals("adssp.reset_unlock.accounts.not_reg.mobile_app_auth.qr_code")) {
            return "adssp.reports.audit_report.user_attempts.error.not_enrolled_qr_code";
        }
        else if (errMsg.equals("adssp.reset_unlock.accounts.not_reg.mobile_app_auth.totp")) {
            return "adssp.reports.audit_report.user_attempts.error.not_enrolled_totp";
        }
        return errMsg;
    }
}
