/*
 * Runs one step of a multi-request passcode login against an authagent AuthSession. The step is
 * chosen by a STATUS number kept in this provider's entry of authStatus. On the first request the
 * factory and session are created, locked to the login name and stored in the HTTP session, so
 * later requests (new PIN, next code) reuse them. Once a step sets closeSession, they are removed,
 * closed and shut down. Every outcome except a plain success leaves by exception; the catch block
 * marks AUTH_STATE 2, records any message with an audit entry, and rethrows
 * LoginException("TWO_FACTOR").
 */
package com.adventnet.sym.adsm.common.server.tfa;

import com.adventnet.sym.adsm.common.server.admin.AuditAPI;
import com.adventnet.sym.adsm.common.server.admin.authentication.Authenticator;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.rsa.authagent.authapi.AuthSession;
import com.rsa.authagent.authapi.AuthSessionFactory;
import com.rsa.authagent.authapi.PinData;

import javax.security.auth.login.LoginException;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class RSAAuthenticator extends Authenticator {

    /**
     * Returns true only when the passcode check yields 0 and no onDemandAccess parameter is sent.
     * Returns false when authStatus has no entry for authRule. Every other path throws.
     */
    public boolean authenticate() throws LoginException {
        AuthSessionFactory api = null;
        AuthSession authSession = null;
        // Set by steps that end the dialogue with the server; the finally block reads it to
        // release the objects stored in the session.
        Boolean closeSession = false;
        // Carried into the catch block so prompts such as "new PIN required" are shown and audited
        // as success (audit status 1) rather than as errors.
        String messageType = "error";
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        try {
            if (authStatus == null || authStatus != null && !authStatus.has(authRule)) {
                needAudit = false;
                return false;
            }
            // Default for a reused session with no stored STATUS, which routes the request to the
            // plain check branch.
            int status = 1;

            JSONObject tfaProviderProps = authStatus.getJSONObject(authRule);
            // Cleared on each request so a policy from an earlier step is not shown again unless a
            // branch below sets a new one.
            tfaProviderProps.put("PASS_CODE_POLICY", new JSONObject());
            authStatus.put(authRule, tfaProviderProps);
            String passCode = request.getParameter("passCode");
            String rsaUserName = loginName;
            // First request of the dialogue: lock's result becomes the status unless a stored
            // STATUS overrides it just below.
            if (session.getAttribute("RSA_API") == null) {
                api = AuthSessionFactory.getInstance();
                authSession = api.createUserSession();
                session.setAttribute("RSA_API", api);
                session.setAttribute("RSA_API_SESSION", authSession);
                status = authSession.lock(rsaUserName);
            } else {
                api = (AuthSessionFactory)session.getAttribute("RSA_API");
                authSession = (AuthSession)session.getAttribute("RSA_API_SESSION");
            }

            // A stored STATUS (5 or 2, saved by an earlier request) decides which call consumes
            // the passcode.
            if (tfaProviderProps.has("STATUS")) {
                status = tfaProviderProps.getInt("STATUS");
            }
            // The earlier request asked for a new PIN, so the passcode field carries that PIN.
            // Both outcomes throw, so this branch never reaches the evaluation below.
            if (status == 5) {
                status = authSession.pin(passCode);
                closeSession = true;
                tfaProviderProps.put("STATUS", status);
                if (status == 6) {
                    if (request.getParameter("onDemandAccess") != null) {
                        messageType = "success";
                        throw new LoginException("adssp.login.tfa.rsa_new_oda_pin_accepted");
                            }
                    messageType = "success";
                    throw new LoginException("adssp.login.tfa.rsa_new_pin_accepted");
                        }

                messageType = "error";
                throw new LoginException("adssp.login.tfa.rsa_new_pin_not_accepted");
            } else if (status == 2) {
                // The earlier request asked for the next token code; its result is evaluated the
                // same way as a fresh check.
                status = authSession.next(passCode);
                    tfaProviderProps.put("STATUS", status);
                    closeSession = true;
            } else {
                status = authSession.check(rsaUserName, passCode);
            }

            // TRUST flips between "checked" and "" on each pass; a TRUST request parameter then
            // forces "checked".
            if (!tfaProviderProps.has("TRUST")) {
                tfaProviderProps.put("TRUST", "checked");
            } else {
                tfaProviderProps.put("TRUST", "");
            }
            if (request.getParameter("TRUST") != null) {
                tfaProviderProps.put("TRUST", "checked");
            }

            // With onDemandAccess an accepted code is not final. STATUS becomes 2 while the local
            // status stays 0, so the request ends silently and the next request goes through
            // next().
            if (status == 0) {
                if (request.getParameter("onDemandAccess") == null) {
                    closeSession = true;
                    return true;
                }
                tfaProviderProps.put("STATUS", 2);
            } else if (status == 5) {
                // The user selectable flag picks the PIN path. With 0 the system PIN is applied at
                // once. With 1 or 2 the user is prompted with the length and character rules, and
                // 2 also offers the system PIN. Other values end silently.
                PinData pinData = authSession.getPinData();
                int pinGenerationType = pinData.getUserSelectable();
                if (pinGenerationType == 0) {
                    // A rejected system PIN is an error. An accepted one is placed in
                    // PASS_CODE_POLICY, and the request ends with the silent TWO_FACTOR.
                    status = authSession.pin(pinData.getSystemPin());
                    closeSession = true;
                        tfaProviderProps.put("STATUS", status);
                    if (status != 6) {
                        messageType = "error";
                        throw new LoginException("adssp.login.tfa.rsa_system_pin_not_accepted");
                           
                    }
                    JSONObject rsaPinData = new JSONObject();
                    rsaPinData.put("SYSTEM_PIN", pinData.getSystemPin());
                    tfaProviderProps.put("PASS_CODE_POLICY", rsaPinData);
                } else if (pinGenerationType == 1 || pinGenerationType == 2) {
                    JSONObject rsaPinData = new JSONObject();
                    rsaPinData.put("MIN_LEN", pinData.getMinPinLength());
                    rsaPinData.put("MAX_LEN", pinData.getMaxPinLength());
                    rsaPinData.put("IS_ALPHA_NUMERIC", pinData.isAlphanumeric());
                    if (pinGenerationType == 2) {
                        rsaPinData.put("SYSTEM_PIN", pinData.getSystemPin());
                    }
                    tfaProviderProps.put("PASS_CODE_POLICY", rsaPinData);
                    // Stored so the next request takes the pin() branch above with the PIN the
                    // user chose.
                    tfaProviderProps.put("STATUS", 5);
                    authStatus.put(authRule, tfaProviderProps);
                    messageType = "success";
                    throw new LoginException("adssp.login.tfa.rsa_new_pin_required");
                           
                        }
            } else if (status == 1 || status == 4) {
                closeSession = true;
                messageType = "error";
                throw new LoginException("adssp.login.tfa.rsa_invalid_passcode");
            }
            // Reached when next() or check() returns 2; the stored STATUS 2 routes the following
            // request to next().
            if (status == 2) {
                JSONObject rsaPinData = new JSONObject();
                tfaProviderProps.put("PASS_CODE_POLICY", rsaPinData);
                tfaProviderProps.put("STATUS", 2);
                authStatus.put(authRule, tfaProviderProps);
                messageType = "success";
                throw new LoginException("adssp.login.tfa.rsa_next_code_required");
            }
            // Any remaining status, such as an accepted system PIN, ends the request without a
            // message or audit entry.
            needAudit = false;
            throw new Exception("TWO_FACTOR");
        } catch (Exception le) {
            if (authStatus != null) {
                try {
                    authStatus.put("AUTH_STATE", 2);
                    if (authStatus.has(authRule)) {
                        authStatus.getJSONObject(authRule).put("AUTH_STATE", 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // TWO_FACTOR marks a silent continuation. Any other message is shown as a resource key
            // or as raw error text.
            if (!"TWO_FACTOR".equals(le.getMessage())) {
                errMsg = le.getMessage();
                // An error about the missing sdconf.rec configuration file is replaced with a
                // localized explanation.
                errMsg = errMsg.contains("sdconf.rec not found") ? rb.getString("adssp.configuration.rsa.sdconf_absent_error") : errMsg;
                request.setAttribute("message", errMsg);
                request.setAttribute("messageType", messageType);
                int status = 0;
                if ("success".equalsIgnoreCase(messageType)) {
                    status = 1;
                }
                if (session.getAttribute("isWinLogTFA") != null) {
                    auditType = "adssp.reports.audit_report.user_attempts.type_windows_login_text";
                    }
                AuditAPI.getInstance().addUserAttemptsAuditLog(request, loginName, domainName, auditType, errMsg, status, (Long)session.getAttribute("POLICY_ID"));
            }
            needAudit = false;
            throw new LoginException("TWO_FACTOR");
        } finally {
            // Runs after both the return and the throws. The stored references are removed, so the
            // next request creates a new factory and a new lock.
            if (closeSession) {
                try {
                    session.removeAttribute("RSA_API");
                    session.removeAttribute("RSA_API_SESSION");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (authSession != null) {
                        authSession.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (api != null) {
                        api.shutdown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
    }
            }
        }
    }

}
