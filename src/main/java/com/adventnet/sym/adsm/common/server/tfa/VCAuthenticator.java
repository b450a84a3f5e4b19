/*
 * Sends a generated verification code by mail or SMS on one request and checks the code the user
 * types on a later one. The code and progress are kept in this provider's entry of authStatus. The
 * first pass picks a delivery mode, resolves the destination from a request parameter, formats the
 * message with the code, sends it and audits the delivery. It then stores VERIFICATION_CODE,
 * IS_VERIFY_MODE and a PASS_CODE_POLICY sized to the code. Once IS_VERIFY_MODE is set, a non-empty
 * passCode is compared with the stored code. Paths that do not return end in the catch block,
 * which marks AUTH_STATE 2, records non-silent messages with an audit entry and throws
 * LoginException("TWO_FACTOR").
 */
package com.adventnet.sym.adsm.common.server.tfa;

import com.adventnet.sym.adsm.common.server.admin.AuditAPI;
import com.adventnet.sym.adsm.common.server.admin.authentication.Authenticator;
import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.sms.SMSAction;
import com.adventnet.sym.adsm.common.server.util.FormatUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.security.auth.login.LoginException;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class VCAuthenticator extends Authenticator
{
    /**
     * Returns true only for a matching code in verify mode and false when authRule has no entry;
     * every other path throws.
     */
    public boolean authenticate() throws LoginException
    {
        // Starts as success and is switched to error only by a send failure or a wrong code, which
        // decides the message type and audit status.
        String messageType = "success";
        try {
            if (authStatus == null || authStatus != null && !authStatus.has(authRule)) {
                needAudit = false;
                return false;
            }
            JSONObject tfaProviderProps = authStatus.getJSONObject(authRule);
            Boolean isVerifyMode = tfaProviderProps.has("IS_VERIFY_MODE") ? tfaProviderProps.getBoolean("IS_VERIFY_MODE") : false;
            // These values are read and discarded, but getLong still throws when PROVIDER_ID is
            // absent or not numeric, which sends the request to the catch block.
            tfaProviderProps.getLong("PROVIDER_ID");
            tfaProviderProps.optString("PROVIDER_NAME", null);
            String confirmationCode = request.getParameter("passCode");
            JSONObject tfaProviderModes = null;
            // An empty or missing passCode takes the send branch even in verify mode, so
            // submitting nothing sends a fresh code and overwrites the stored one.
            if (!isVerifyMode || confirmationCode == null || confirmationCode.equals("")) {
                tfaProviderModes = tfaProviderProps.getJSONObject("MODES");
                JSONArray modeNames = tfaProviderProps.getJSONArray("MODE_NAMES");
                // With one mode the first listed name is used. With several, the
                // "<PROVIDER_ID>_MODE" request parameter selects one by MODE_ID. If no listed mode
                // matches, the first mode's name and params are kept while modeId holds the parsed
                // value.
                String modeName = modeNames.getString(0);
                Long modeId = tfaProviderModes.getJSONObject(modeName).getLong("MODE_ID");
                JSONObject tfaProviderModeParams = tfaProviderModes.getJSONObject(modeName).getJSONObject("PARAMS");
                if (tfaProviderModes.length() > 1) {
                    modeId = Long.parseLong(request.getParameter(tfaProviderProps.optString("PROVIDER_ID", null) + "_MODE"));
                    for (int m = 0; m < modeNames.length(); m++) {
                        String mName = modeNames.getString(m);
                       if(tfaProviderModes.getJSONObject(mName).getLong("MODE_ID") == modeId.longValue()) {
                           modeName = mName;
                           tfaProviderModeParams = tfaProviderModes.getJSONObject(mName).getJSONObject("PARAMS");
                           break;
                       }
                    }
                }
                tfaProviderProps.put("SELECTED_MODE", modeId);
                String msg = tfaProviderModeParams.getJSONObject("MESSAGE").optString("PARAM_VALUE", null);
                // The "<modeId>_AD_ATTRIBUTES" request parameter names a key under
                // PARAM_DISPLAY_VALUE, and that entry's SERVER_VALUE is the address the code is
                // sent to.
                String address =  tfaProviderModeParams.getJSONObject("AD_ATTRIBUTES").getJSONObject("PARAM_DISPLAY_VALUE").getJSONObject(request.getParameter(modeId + "_AD_ATTRIBUTES")).optString("SERVER_VALUE", null);
                // Only the EMAIL_VERIFICATION_CODE mode goes by mail; every other mode name goes
                // by SMS.
                String sendVia = "EMAIL_VERIFICATION_CODE".equals(modeName) ? "MAIL" : "SMS";
                final int verificationCodeLength = IdentityVerifyHandler.getVerificationCodeLength((Long)session.getAttribute("POLICY_ID"));
                final String confirmCode = IdentityVerifyHandler.generateVerificationCode(request, (Long)session.getAttribute("POLICY_ID"));
                Hashtable keyPairValue = new Hashtable();
                keyPairValue.put("confirmCode", confirmCode);
                keyPairValue.put("sAMAccountName", loginName);
                keyPairValue.put("userName", loginName);
                // keyPairValue supplies confirmCode and the login name for placeholder
                // substitution in the message template; the mail subject uses the same map.
                msg = FormatUtil.getNameFormats(domainName, msg, loginName, "sAMAccountName", keyPairValue);
                Properties userProps = UserUtil.getUserObjectDetails(loginName, domainName, new String[] { "objectGUID" });
                // Falls back to an empty string when the lookup has no objectGUID; the value goes
                // into the mail record and keys the SMS audit entry.
                final String objGUID = userProps.getProperty("objectGUID", "");
                String status = "adssp.common.text.success";
                final Properties mailConfig = ADSMPersUtil.getMailServerSettings();
                if (sendVia.equals("MAIL")) {
                    String sub = tfaProviderModeParams.getJSONObject("SUBJECT").optString("PARAM_VALUE", null);
                    sub = FormatUtil.getNameFormats(domainName, sub, loginName, "sAMAccountName", keyPairValue);
                    Hashtable auditProps = new Hashtable();
                    HashMap map = new HashMap();
                    map.put("MAIL_IDS", new String[] { address });
                    map.put("MAIL_SERVER", (String) mailConfig.get("MAIL_SERVER"));
                    map.put("FROM_ADDRESS", (String) mailConfig.get("FROM_ADDRESS"));
                    map.put("MAIL_SUBJECT", sub);
                    map.put("MAIL_CONTENT", msg);
                    map.put("SMTP_PORT", (String) mailConfig.get("SMTP_PORT"));
                    map.put("MAIL_SERVER_USER", (String) mailConfig.get("MAIL_SERVER_USER"));
                    map.put("MAIL_SERVER_PWD", (String) mailConfig.get("MAIL_SERVER_PWD"));
                    map.put("DOMAIN_NAME", domainName);
                    map.put("OBJECT_GUID", objGUID);
                    map.put("NAME", loginName);
                    map.put("MAIL_SENT_TIME", System.currentTimeMillis());
                    map.put("NOTIFICATION_TYPE", "adssp.reports.audit_report.notification_delivery_report.mail");
                    map.put("ACTION_NAME", "adssp.reports.audit_report.notification_delivery_report.vc_login");
                    // auditProps is handed to sendMail and then written to the audit log whatever
                    // the send result.
                    status = SendMailAPI.getInstance().sendMail(map, auditProps, mailConfig);
                    // Both delivery paths fold their own success keys into one common key, so the
                    // single check after delivery covers mail and SMS.
                    if (status.equals("adssp.common.text.mail_sent_success")) {
                        status = "adssp.common.text.success";
                    }
                    else {
                        status = "adssp.reset_unlock.accounts.status.unable_send_code";
                    }
                    AuditAPI.getInstance();
                    AuditAPI.addAuditLogs(auditProps);
                }
                else if (sendVia.equals("SMS")) {
                    status = SMSAction.sendSMS(address, msg, true);
                    if (status.equals("adssp.common.text.smssent")) {
                        status = "adssp.common.text.success";
                    }
                    else {
                        status = "adssp.reset_unlock.accounts.status.unable_send_code";
                    }
                    // The SMS audit entry is built here, keyed by the user's GUID and carrying the
                    // normalised status.
                    Hashtable auditLogs = new Hashtable();
                    final Properties auditProps = new Properties();
                    auditProps.put("ACTION_NAME", "adssp.reports.audit_report.notification_delivery_report.vc_login");
                    auditProps.put("DOMAIN_NAME", domainName);
                    auditProps.put("NOTIFICATION_TYPE", "adssp.reports.audit_report.notification_delivery_report.sms");
                    auditProps.put("MAIL_SENT_TIME", System.currentTimeMillis());
                    auditProps.put("STATUS", status);
                    auditProps.put("NAME", loginName);
                    auditLogs.put(objGUID, auditProps);
                    AuditAPI.getInstance();
                    AuditAPI.addAuditLogs(auditLogs);
                }

                // A failed send throws the failure key as an error message. No code is stored, so
                // verify mode is not entered.
                if (!status.equalsIgnoreCase("adssp.common.text.success")) {
                    messageType = "error";
                    throw new LoginException(status);
                }
                tfaProviderProps.put("VERIFICATION_CODE", confirmCode);
                tfaProviderProps.put("IS_VERIFY_MODE", true);
                JSONObject passCodePolicy = new JSONObject();
                passCodePolicy.put("MIN_LEN", verificationCodeLength);
                passCodePolicy.put("MAX_LEN", verificationCodeLength);
                Boolean isAlphanumeric = false;
                // A code that parses as a long is marked numeric; anything parseLong rejects
                // counts as alphanumeric. For example, "483920" gives false and "A7K2Q9" gives
                // true. A numeric code too long for a long also gives true.
                try {
                    Long.valueOf(Long.parseLong(confirmCode));
                    isAlphanumeric = false;
                }
                catch (NumberFormatException nfe) {
                    isAlphanumeric = true;
                }
                passCodePolicy.put("IS_ALPHA_NUMERIC", isAlphanumeric);
                tfaProviderProps.put("PASS_CODE_POLICY", passCodePolicy);
                authStatus.put(authRule, tfaProviderProps);
                needAudit = false;
                // Ends the send step silently, because the catch block skips message and audit for
                // TWO_FACTOR.
                throw new Exception("TWO_FACTOR");
            } else {
                // Exact, case-sensitive match with the stored code. After a mismatch the stored
                // code and verify mode stay in place, so the user can retry with the same code.
                String verificationCode = tfaProviderProps.optString("VERIFICATION_CODE", null);
                Boolean isValidCode = verificationCode.equals(confirmationCode);
                if (!isValidCode) {
                    messageType = "error";
                    throw new LoginException("adssp.login.tfa.invalid_verification_code");
                }
                return isValidCode;
            }
        }
        catch (Exception le) {
            if (authStatus != null) {
                try {
                    authStatus.put("AUTH_STATE", 2);
                    if (authStatus.has(authRule)) {
                        authStatus.getJSONObject(authRule).put("AUTH_STATE", 2);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Send failures, wrong codes and exceptions from missing or malformed JSON and
            // parameters are shown and audited here. Audit status is 1 only while messageType is
            // still success.
            if (!"TWO_FACTOR".equals(le.getMessage())) {
                request.setAttribute("message", le.getMessage());
                request.setAttribute("messageType", messageType);
                int status = 0;
                if ("success".equalsIgnoreCase(messageType)) {
                    status = 1;
                }
                errMsg = le.getMessage();
                if (session.getAttribute("isWinLogTFA") != null) {
                    auditType = "adssp.reports.audit_report.user_attempts.type_windows_login_text";
                }
                AuditAPI.getInstance().addUserAttemptsAuditLog(request, loginName, domainName, auditType, errMsg, status, (Long)session.getAttribute("POLICY_ID"));
            }
            needAudit = false;
            throw new LoginException("TWO_FACTOR");
        }
    }
}
