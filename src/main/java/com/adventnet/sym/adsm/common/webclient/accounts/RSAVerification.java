/*
 * Verifies a user's RSA passcode as one multi-factor login step, using the RSA authentication
 * agent API. The RSA API factory and user session are kept in the HTTP session between requests,
 * so multi-step exchanges such as setting a new PIN or entering a next token code can continue on
 * a later request. Progress is kept in the session's MFA_AUTH_STATUS JSON under the
 * "RSAAuthenticator" key: STATUS records which RSA reply the next request must answer, and
 * PASS_CODE_POLICY carries PIN rules to the page. The method returns true only when RSA answers 0
 * and onDemandAccess is absent; every other path returns false and reports through the
 * statusMessage and status request attributes. Whenever closeSession is set, the finally block
 * removes the stored RSA objects and closes them, so the next request starts a new RSA session.
 */
package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.rsa.authagent.authapi.AuthSession;
import com.rsa.authagent.authapi.AuthSessionFactory;
import com.rsa.authagent.authapi.PinData;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONObject;

public class RSAVerification {
    
    /**
     * Needs MFA_AUTH_STATUS with a RSAAuthenticator entry already in the session, and
     * HIDE_CAPTCHA_RSA as a numeric string in the bean; a non-numeric value throws inside the try
     * and ends in the catch block.
     */
    public static boolean authenticate(HttpServletRequest request, DynaValidatorForm bean) {
    	
    	AuthSessionFactory api = null;
        AuthSession authSession = null;
        // Set to true once the RSA exchange has ended (final PIN reply, next-code reply, success
        // or invalid passcode); only then does the finally block tear the RSA session down.
        Boolean closeSession = false;
        String messageType = "error";
        HttpSession session = request.getSession();
        JSONObject authStatus = null;
        String errMsg = "";
        // Stays null until a branch picks a message key; the catch block uses it in preference to
        // the exception text.
        String errorMessage = null;
        String authRule = null;
        Long loginId = -1L;
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            //Getting the parameters from Bean
            Long captcha = new Long((String) bean.get("HIDE_CAPTCHA_RSA"));
            String loginName = (String) bean.get("USERNAME");
            String domainName = (String) bean.get("DOMAIN_NAME");
            loginId = ADMPUserHandler.getLoginId(loginName, domainName);
            Long policyId = (Long) bean.get("POLICY_ID");
            String operation = (String) bean.get("OPERATION");
            String isGina = (String) bean.get("isGina");

            //Check captcha
            if((captcha != 1L) && !ValidationUtil.validateCaptcha(request, session, rb)) {
                request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.captcha.enter_img_text");
                request.setAttribute("status", "error");
                return false;
            }

            // authenticate:RSAAuthenticator
            authRule = "RSAAuthenticator";
            authStatus = (JSONObject) session.getAttribute("MFA_AUTH_STATUS");
            // With no RSA entry, false is returned without any status message being set.
            if ((authStatus == null) || ((authStatus != null) && !authStatus.has(authRule))) {
                return false;
            }
            
            //default status
            int status = 1;
            JSONObject tfaProviderProps = authStatus.getJSONObject(authRule);
            // Cleared on every call so that PIN rules from an earlier step reach the page only
            // when this step sets them again.
            tfaProviderProps.put("PASS_CODE_POLICY", new JSONObject());
            authStatus.put(authRule, tfaProviderProps);

            //Receiving parameters from RSA View.
            String passCode = request.getParameter("passCode");
            String rsaUserName = loginName;
            
            //Checks session creatred or not
            if (session.getAttribute("RSA_API") == null) {
                api = AuthSessionFactory.getInstance();
                authSession = api.createUserSession();
                session.setAttribute("RSA_API", api);
                session.setAttribute("RSA_API_SESSION", authSession);
                status = authSession.lock(rsaUserName);
            }else {
                api = (AuthSessionFactory) session.getAttribute("RSA_API");
                authSession = (AuthSession) session.getAttribute("RSA_API_SESSION");
                //For already created session, status is added if present else default remains saved or initial status
            }
            // A saved STATUS overrides the lock result, so a pending new-PIN (5) or next-code (2)
            // step is resumed with this request's passCode.
            if (tfaProviderProps.has("STATUS")) {
                status = tfaProviderProps.getInt("STATUS");
            } 

            // The passCode is now the new PIN the user chose; the reply to pin() ends the exchange
            // either way, so the RSA session is closed.
            if (status == 5) {
                status = authSession.pin(passCode);
                closeSession = true;
                tfaProviderProps.put("STATUS", status);
                authStatus.put(authRule, tfaProviderProps);
                if (status == 6) { //successfully changed the pin
                    // Both outcomes differ only in message key; false is returned, so this request
                    // does not complete the login.
                    if (request.getParameter("onDemandAccess") != null) {
                        messageType = "success";
                        errorMessage = "adssp.login.tfa.rsa_new_oda_pin_accepted";
                        request.setAttribute("statusMessage", errorMessage);
                        request.setAttribute("status", messageType);
                        return false;
                    } else {
                        messageType = "success";
                        errorMessage = "adssp.login.tfa.rsa_new_pin_accepted";
                        request.setAttribute("statusMessage", errorMessage);
                        request.setAttribute("status", messageType);
                        return false;
                    }
                } else {
                    messageType = "error";
                        errorMessage = "adssp.login.tfa.rsa_new_pin_not_accepted";
                        request.setAttribute("statusMessage", errorMessage);
                        request.setAttribute("status", messageType);
                    return false;
                }
            } else if (status == 2) { //Next code required for the first check pass code if wrong
                // The reply from next() falls through to the checks below; for example, a reply of
                // 0 is handled as success at the status == 0 block.
                status = authSession.next(passCode);
                tfaProviderProps.put("STATUS", status);
                authStatus.put(authRule, tfaProviderProps);
                closeSession = true;
            } else { // if status available is system pin / user define pin, authenticate not required or status for next chances
                status = authSession.check(rsaUserName, passCode); //If status is 5 then system pin will return or 0 for success
            }
            if (status == 0) { //validation success message returns status 0
                // For on-demand access, success is not returned. STATUS 2 is saved, but the local
                // status stays 0, so control reaches the final else and false is returned with the
                // RSA session left open. The next request then calls next().
                if (request.getParameter("onDemandAccess") == null) {
                    closeSession = true;
                    return true;
                } else {
                    tfaProviderProps.put("STATUS", 2);
                    authStatus.put(authRule, tfaProviderProps);
                }
            } else if (status == 5) {//Generate your own pin message returns status 5
                // getUserSelectable decides who picks the PIN: 0 applies the system PIN at once,
                // and 1 or 2 ask the user (2 also offers the system PIN). Any other value matches
                // neither branch and ends at the final else.
                PinData pinData = authSession.getPinData();
                int pinGenerationType = pinData.getUserSelectable();
                if (pinGenerationType == 0) { //System generated pin type
                    // On reply 6, the system PIN is put into PASS_CODE_POLICY.SYSTEM_PIN so the
                    // page can show it; the local status 6 then reaches the final else, which
                    // returns false.
                    status = authSession.pin(pinData.getSystemPin());
                    closeSession = true;
                    tfaProviderProps.put("STATUS", status);
                    if (status == 6) { // System generated pin successfully validated and stored
                        JSONObject rsaPinData = new JSONObject();
                        rsaPinData.put("SYSTEM_PIN",pinData.getSystemPin());
                        tfaProviderProps.put("PASS_CODE_POLICY", rsaPinData);
                        authStatus.put(authRule, tfaProviderProps);
                    } else {
                        messageType = "error";
                        errorMessage = "adssp.login.tfa.rsa_system_pin_not_accepted";
                        request.setAttribute("statusMessage", errorMessage);
                        request.setAttribute("status", messageType);
                        return false;
                    }
                } else if (pinGenerationType == 1 || pinGenerationType == 2) {
                    JSONObject rsaPinData = new JSONObject();
                    rsaPinData.put("MIN_LEN", pinData.getMinPinLength());
                    rsaPinData.put("MAX_LEN", pinData.getMaxPinLength());
                    rsaPinData.put("IS_ALPHA_NUMERIC", pinData.isAlphanumeric());
                    if(pinGenerationType == 2) {
                        rsaPinData.put("SYSTEM_PIN",pinData.getSystemPin());
                    }
                    tfaProviderProps.put("PASS_CODE_POLICY", rsaPinData);
                    // Saving STATUS 5 sends the next request's passCode to pin(); closeSession
                    // stays false, so the RSA session survives until then.
                    tfaProviderProps.put("STATUS", 5);
                    authStatus.put(authRule, tfaProviderProps);
                    messageType = "success";
                    errorMessage = "adssp.login.tfa.rsa_new_pin_required";
                    request.setAttribute("statusMessage", errorMessage);
                    request.setAttribute("status", messageType);
                    return false;
                }
            } else if(status == 1 || status == 4) { //invalid username or pass code returns status 1 or 4
                closeSession = true;
                messageType = "error";
                errorMessage = "adssp.login.tfa.rsa_invalid_passcode";
                String action = "audit.action.rsa_authentication";
                boolean isAPC = false;
                // Counts the failure toward account blocking; when the returned message says the
                // account is blocked, MFA_AUTH_STATUS is removed, so the whole MFA flow has to
                // start again.
                Properties prop = APCUtil.enrollBlocking(loginId, policyId, isAPC, action, request); //No I18N
                String statusMsg = (String) prop.get("statusMsg");
                if (statusMsg.equals("adssp.security.que.rp.ua.page.account.blocked")) { //No I18N
                    request.setAttribute("statusMessage", statusMsg);
                    request.setAttribute("status", messageType);
                    session.removeAttribute("MFA_AUTH_STATUS");
                    return false;
                }else {
                    request.setAttribute("statusMessage", errorMessage);
                    request.setAttribute("status", messageType);
                    return false;
                }
            } 

            // Reached when next() or check() returns 2: STATUS 2 is saved so that the next request
            // calls next(), and no PIN rules are sent.
            if (status == 2) { //The next code required message returns status 2
                JSONObject rsaPinData = new JSONObject();
                tfaProviderProps.put("PASS_CODE_POLICY", rsaPinData);
                tfaProviderProps.put("STATUS", 2);
                authStatus.put(authRule, tfaProviderProps);
                messageType = "success";
                errorMessage = "adssp.login.tfa.rsa_next_code_required";
                request.setAttribute("statusMessage", errorMessage);
                request.setAttribute("status", messageType);
                return false;
            }else {
                request.setAttribute("statusMessage", errorMessage);
                request.setAttribute("status", messageType);
                return false;
            }
        } catch (Exception ex) {
             // Marks AUTH_STATE 2 on both the overall status and the RSA entry; the inner try
             // stops a JSON error from replacing the original failure.
             if (authStatus != null) {
                try {
                    authStatus.put("AUTH_STATE", 2); // No I18N
                    if (authStatus.has(authRule)) {
                        authStatus.getJSONObject(authRule).put("AUTH_STATE", 2); // No I18N
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An exception whose message is "TWO_FACTOR" shows no text of its own; a missing
            // sdconf.rec is reported with a localized configuration error instead of the raw
            // message.
            if (!"TWO_FACTOR".equals(ex.getMessage())) {
                errMsg = ex.getMessage();
                errMsg = errMsg.contains("sdconf.rec not found") ? rb.getString("adssp.configuration.rsa.sdconf_absent_error") : errMsg;
                request.setAttribute("statusMessage", errMsg); //No I18N
                request.setAttribute("status", messageType); //No I18N
                int status = 0;
                if ("success".equalsIgnoreCase(messageType)) {
                    status = 1;
                } 
            }
            //A message already chosen before the failure takes precedence
            if(errorMessage != null){
                request.setAttribute("statusMessage", errorMessage);
                request.setAttribute("status", messageType);
            }
            return false;
        } finally {
            // Runs after every return above, including return true. Session removal, close and
            // shutdown each sit in their own try, so a failure in one step does not skip the steps
            // after it.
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
