/*
 * Runs one step of a password reset or unlock flow and builds the JSON reply for that step. The
 * flow state lives in the session form bean "LoginBean", and each request depends on what the
 * previous one left there: FORWARD names the step just shown, FORWARDLIST holds the remaining
 * pages, and LOGIN_ID and POLICY_ID identify the user and policy. excute asks getForwardPage to
 * run the handler for the current step. That handler returns a new page list, and the list's first
 * element is the next page. construtFields then copies the bean into the reply and adds data for
 * that page, plus one flag per verification method saying whether to offer it. After an RSA,
 * RADIUS, Duo or SAML check passes, checkForAutoGenPwd may drop the reset page once a generated
 * password has been sent.
 */
package com.adventnet.sym.adsm.common.webclient.accounts.implementation;

import com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler;
import com.adventnet.sym.adsm.common.server.admin.SelfServiceHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.adventnet.sym.adsm.common.server.configuration.ADQuestionsHandler;
import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.tfa.DuoWebAuthenticator;
import com.adventnet.sym.adsm.common.server.tfa.TFAHandler;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.FormatUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.adventnet.sym.adsm.common.webclient.accounts.ChooseRecipient;
import com.adventnet.sym.adsm.common.webclient.accounts.MSAuthCode;
import com.adventnet.sym.adsm.common.webclient.accounts.MobileAuthCode;
import com.adventnet.sym.adsm.common.webclient.accounts.MobileOneAuth;
import com.adventnet.sym.adsm.common.webclient.accounts.RADIUSVerification;
import com.adventnet.sym.adsm.common.webclient.accounts.RSAVerification;
import com.adventnet.sym.adsm.common.webclient.accounts.Result;
import com.adventnet.sym.adsm.common.webclient.accounts.SAMLMFAVerification;
import com.adventnet.sym.adsm.common.webclient.accounts.SendSecureLink;
import com.adventnet.sym.adsm.common.webclient.accounts.ValidateAnswers;
import com.adventnet.sym.adsm.common.webclient.accounts.ValidateUser;
import com.adventnet.sym.adsm.common.webclient.accounts.ValidationUtil;
import com.adventnet.sym.adsm.common.webclient.accounts.VerificationCode;
import com.adventnet.sym.adsm.common.webclient.accounts.YubikeyAuthCode;
import com.adventnet.sym.adsm.common.webclient.accounts.interfaces.PasswordSelfService;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.adventnet.sym.adsm.common.webclient.api.authentication.AuthTokenHandler;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSUtil;
import com.adventnet.sym.adsm.common.webclient.api.selfservice.changepassword.ChangePasswordUtil;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.mfa.authenticators.SAMLAuthenticator;
import com.calvodex.adssp.server.security.SecurityHandler;
import com.calvodex.adssp.server.selfservice.securelink.SecureLinkHandler;
import com.calvodex.adssp.server.util.ADSSPPersUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only field is a static logger. All per-user state is kept in the session bean and in request
 * attributes, never in instance fields.
 */
public class PasswordSelfServiceImpl implements PasswordSelfService, PSSConstants {

    private static Logger logger = Logger.getLogger(PasswordSelfServiceImpl.class.getName());

    /**
     * Handles each step request and returns the reply built by construtFields. The session must
     * already hold a "LoginBean" form; the bean is read without a null check, so a missing bean
     * fails at the first bean.get.
     */
    @Override
    public JSONObject excute(HttpServletRequest request) throws Exception {

        // Placeholder only; both branches below assign the real page.
        String forward = "EnterUserRP";

        HttpSession session = request.getSession();
        DynaValidatorForm bean = (DynaValidatorForm) session.getAttribute("LoginBean");
        String userName = (String) bean.get("USERNAME");
        String domainName = (String) bean.get("DOMAIN_NAME");
        ResourceBundleMgr.getInstance().getBundle(request);
        ArrayList forwardList = (ArrayList) bean.get("FORWARDLIST");
        Long loginId = (Long) bean.get("LOGIN_ID");

        // Drops the Disclaimer page when the user has already accepted it, or when a
        // MOBILE_API_ACCESS request attribute is Boolean true. The list is stored back, so a later
        // Disclaimer step reads it without that entry.
        if ((forwardList != null) && forwardList.contains("Disclaimer")) {
            if (UserUtil.isUserDisclaimerAccepted(loginId) || (request.getAttribute("MOBILE_API_ACCESS") != null && ((Boolean) request.getAttribute("MOBILE_API_ACCESS")).equals(true))) {
                forwardList.remove("Disclaimer");
                bean.set("FORWARDLIST", forwardList);
            }
        }
        Long policyId = (Long) bean.get("POLICY_ID");
        String operation = (String) bean.get("OPERATION");//No I18N
        // Boolean.valueOf treats a missing or non-"true" parameter as false, so a normal request
        // takes the else branch.
        boolean isResendOtpTrigger = Boolean.valueOf(request.getParameter("RESEND_OTP"));

        // A resend sends the code again and keeps the VerifyCode page. No step handler runs and
        // FORWARDLIST is not touched.
        if (isResendOtpTrigger) {
            ChooseRecipient.sendVerifyCode(request, bean);
            forward = "VerifyCode";
        } else {
            forward = getForwardPage(request, bean);
        }

        logger.log(Level.INFO, "PasswordSelfService :: " + forward);//No I18N
        // Re-read after getForwardPage, which hands the bean to the step handlers. A non-null
        // value now replaces the one read at the start; a null keeps the earlier value.
        if (bean.get("USERNAME") != null) {
            userName = (String) bean.get("USERNAME");
        }
        if (bean.get("DOMAIN_NAME") != null) {
            domainName = (String) bean.get("DOMAIN_NAME");
        }
        JSONObject fields = construtFields(bean, forward, request, userName, domainName);
        // Native-app requests for RSA, RADIUS or Duo get provider properties added to the reply.
        // The provider name is the page plus "Authenticator" and the mode is the page upper-cased:
        // "DuoWeb" gives "DuoWebAuthenticator" and "DUOWEB".
        if (MobileUtil.isNativeApp(request) && (forward.equalsIgnoreCase("RSA") || forward.equalsIgnoreCase("RADIUS") || forward.equalsIgnoreCase("DuoWeb"))) { //No I18N
            String providerName = forward + "Authenticator";
            String modeName = forward.toUpperCase();
            TFAHandler.setPropsinRequest(request, policyId, providerName, modeName, fields);
        }
        // LOGIN_ID and POLICY_ID here are the bean copies that construtFields put into the reply;
        // optLong yields 0 when either is absent.
        if (MobileUtil.isNativeApp(request) && forward.equalsIgnoreCase("SAML_IDP_AUTH")) { //No I18N
            SAMLAuthenticator.setSAMLIDPPropsForNapps(request, fields, fields.optLong("LOGIN_ID"), fields.optLong("POLICY_ID"));
        }
        // Encryption key details are added only for the reset page and only when the app passes
        // the feature-support check with these two arguments.
        if (forward.equalsIgnoreCase("ResetPassword") && MobileUtil.isThisFeatureSupported(request, 145L, 141L)) {
            SecurityHandler.setEncryptionKeyDetails(request.getSession(), fields);
        }
        return fields;
    }

    /**
     * Builds the reply for the page chosen in forward. FORWARD is set in the bean as well as the
     * reply, because the next request's getForwardPage dispatches on the bean value. Every bean
     * property is copied under its upper-cased key first, so the later puts with the same key
     * override those copies.
     */
    private JSONObject construtFields(DynaValidatorForm bean, String forward, HttpServletRequest request, String loginName, String domainName) throws Exception {
        JSONObject responseObj = new JSONObject();
        String type = "ERROR";
        responseObj.put("FORWARD", forward);
        bean.set("FORWARD", forward);
        // Unboxed into a primitive, so the bean must hold a non-null LOGIN_ID here.
        long loginId = (Long) bean.get("LOGIN_ID");
        Set<String> keys = bean.getMap().keySet();
        Iterator<String> i = keys.iterator();
        while (i.hasNext()) {
            String key = i.next();
            responseObj.put(key.toUpperCase(), bean.get(key));
        }

        // Runs only with a real policy; with no policy, hideLinkedAccounts stays "0" and the
        // linked-account list is still built.
        Long policyId = (Long) bean.get("POLICY_ID");
        String hideLinkedAccounts = "0";
        if (policyId != null && policyId != 0l) {
            ArrayList cols = new ArrayList();
            cols.add("HIDE_LINK_ACCOUNTS");
            cols.add("MAKE_AD_OPTIONAL"); //No I18N
            Hashtable vals = APCUtil.getRequiredPCValues(policyId, cols, "SSPPolicyGeneral");
            String isADOptional = (String) vals.get("MAKE_AD_OPTIONAL");//No I18N
            // The stored flag is inverted before it is sent: a stored "1" becomes "0", and any
            // other value becomes "1".
            isADOptional = isADOptional.equals("1") ? "0" : "1";
            hideLinkedAccounts = (String) vals.get("HIDE_LINK_ACCOUNTS");//No I18N
            responseObj.put("HIDE_LINK_ACCOUNTS", hideLinkedAccounts);//No I18N
            responseObj.put("MAKE_AD_OPTIONAL", isADOptional);
        }

        // A user-agent containing "NAPP" is what selects the native-app-only fields below.
        String agent = request.getHeader("user-agent");
        if (forward.equals("ResetPassword") || forward.equals("UnlockAccount")) {//No I18N
            // "0" means the policy does not hide linked accounts. Any other value sends an empty
            // host list.
            responseObj.put("HOST_LIST", hideLinkedAccounts.equals("0") ? linkedAccountsList(bean) : new JSONArray());//No I18N
        } else if (forward.equals("VerifyCode")) {//No I18N
            // Applies only to native apps with a policy. It reads notification setting 5 of the
            // policy, which the code treats as the SMS template and its enabled flag.
            if (agent.contains("NAPP") && policyId != null && policyId != 0) {
                String[] notIds = {Long.toString(5)};
                Hashtable notify = APCUtil.getPolNotVals(policyId, notIds);

                Hashtable sms = (Hashtable) notify.get(5L);
                Long isSmsEn = (Long) sms.get("ENABLED");//No I18N
                // A missing MAX_VC_RETRY_COUNT defaults to 5. A non-numeric value makes
                // Long.parseLong throw.
                Long resendLimit = ADSSPPersUtil.getSyMParameter("MAX_VC_RETRY_COUNT") != null ? Long.parseLong(ADSSPPersUtil.getSyMParameter("MAX_VC_RETRY_COUNT")) : 5;//No I18N
                // Resend is offered unless the retry limit is exactly 0.
                if(resendLimit!=0l){
                    responseObj.put("ENABLE_RESEND", true);
                }else {
                    responseObj.put("ENABLE_RESEND", false);
                }
                // When the SMS notification is enabled, the template's name placeholders are
                // filled for this user. OTP_POS is then the index of "%confirmCode%" in the filled
                // text; for "Code: %confirmCode%" it is 6. The position is sent only when the
                // placeholder is present, and filling happens only when both domain and GUID are
                // known.
                if (isSmsEn == 1l) {
                    String smsText = (String) sms.get("MAIL_CONTENT");//No I18N
                    if (smsText != null) {
                        smsText = smsText.replaceAll("\r", "");//No I18N
                        Hashtable keyPairValue = new Hashtable();
                        if (bean.get("USERNAME") != null) {
                            keyPairValue.put("userName", (String) bean.get("USERNAME"));//No I18N
                        }
                        String guid = null;
                        if (bean.get("OBJECT_GUID") != null) {
                            guid = (String) bean.get("OBJECT_GUID");//No I18N
                        }
                        int pos = -1;
                        if ((domainName != null) && (guid != null) && (smsText != null)) {
                            smsText = FormatUtil.getNameFormats(domainName, smsText, guid, "objectGUID", keyPairValue);
                            pos = smsText.indexOf("%confirmCode%");//No I18N
                            if (pos != -1) {
                                responseObj.put("OTP_POS", pos);//No I18N
                            }
                        }
                    }
                }
            }

            // Every VerifyCode reply, native or not, carries the code length for this policy.
            responseObj.put("VerificationCodeLength", IdentityVerifyHandler.getVerificationCodeLength(policyId));//No I18N
        }
        if (forward.equalsIgnoreCase("PUSH_NOTIFICATION_AUTH") || forward.equalsIgnoreCase("FINGER_PRINT_AUTH")) {//No I18N
            MobileOneAuth.handleMobileAppAuthRequest(responseObj, request, bean);
        }
        // Only native apps receive the per-method verification details on the mode-selection page.
        if (agent.contains("NAPP") && forward.equals("ChooseVerifyMode")) {//No I18N
            responseObj.put("VERIFICATION_DETAILS", IdentityVerifyHandler.getMFAIdentityDetails(policyId, request, true));//No I18N
        }
        // The reset page gets the password properties. The policy text is added only when
        // SHOW_POLICY_REQUIREMENTS_Custom is not 1; optInt yields 0 when the key is absent, so the
        // policy is included then.
        if (forward.equals("ResetPassword") && bean.get("POLICY_ID") != null) {//No I18N
            JSONObject passwordProperties = getPasswordProperties(bean, request);
            responseObj.put("PASSWORD_PROPERTIES", passwordProperties);//No I18N
            if (passwordProperties.getJSONObject("PASSWORD_STRENGTHENER").optInt("SHOW_POLICY_REQUIREMENTS_Custom") != 1) {//No I18N
                responseObj.put("PASSWORD_POLICY", PSSUtil.getPasswordPolicy(domainName, loginId, loginName, request));//No I18N
            }
        }
        // After a failed reset with retry enabled, the Result page gets the same password data as
        // the reset page so the user can try again. This needs IS_RETRY_ENABLED in the bean and a
        // status request attribute to be set.
        if ((forward.equals("Result")) && ((bean.get("IS_RETRY_ENABLED")).equals("1")) && (((String) request.getAttribute("status")).equalsIgnoreCase("error")) && (bean.get("OPERATION").equals("reset"))) {//No I18N
            JSONObject passwordProperties = getPasswordProperties(bean, request);
            responseObj.put("PASSWORD_PROPERTIES", passwordProperties);//No I18N
            if (passwordProperties.getJSONObject("PASSWORD_STRENGTHENER").optInt("SHOW_POLICY_REQUIREMENTS_Custom") != 1) {//No I18N
                responseObj.put("PASSWORD_POLICY", PSSUtil.getPasswordPolicy(domainName, loginId, loginName, request));//No I18N
            }
        }

        if (forward.equals("WFResetUnlock")) {//No I18N
            responseObj.put("WF_RESET_UNLOCK_DETAILS", ADQuestionsHandler.getWorkFlowADQuestions());
        }
        // Result pages send the handler's STATUS object. Every other page wraps the statusMessage
        // attribute as a high-severity ERROR status. A native app on the Result page also receives
        // the auth token the handler left in the request.
        if (forward.equals("Result")) {//No I18N
            responseObj.put("STATUS", getCustomizedStatus((JSONObject) request.getAttribute("STATUS"), request));//No I18N
            if (agent.contains("NAPP")) {//No I18N
                responseObj.put("AUTH_TOKEN", request.getAttribute("AUTH_TOKEN")); //No I18N
            }
        } else {
            responseObj.put("STATUS", getCustomizedStatus(ADSSPAPIUtil.getStatusObject((String) request.getAttribute("statusMessage"), "SEVERITY_HIGH", "ERROR", "ACTIVE DIRECTORY"), request));//No I18N
        }
        if (request.getAttribute("StatusMessage_TOAST") != null) { //No I18N
            responseObj.put("TOAST_MESSAGE", request.getAttribute("StatusMessage_TOAST").toString());
        }

        // Each MFA module flag is read from the policy as a numeric string and parsed to a Long; a
        // flag that is absent stays 0. A non-numeric string makes new Long throw, and a non-String
        // value fails the cast.
        JSONObject json = IdentityVerifyHandler.getMFAModuleFlagValues(policyId);
        Long isVerCodeExist = 0l;
        Long isSecQAExist = 0l;
        Long isAuthEnabled = 0l;
        Long isDuoEnabled = 0l;
        Long isRSAEnabled = 0l;
        Long isYubikeyEnabled = 0l;
        Long isMSEnabled = 0l;
        Long isRadiusEnabled = 0l;
        Long isPushEnabled = 0l;
        Long isFPEnabled = 0l;
        Long isQREnabled = 0l;
        Long isTotpEnabled = 0l;
        Long isSAMLIDPEnabled = 0l;
        Long isADSecQAExist = 0l;

        if (json.has("VERIFICATION_CODE")) {//No I18N
            isVerCodeExist = new Long((String) json.get("VERIFICATION_CODE"));
        }
        if (json.has("SECURITY_QA_AUTH")) {//No I18N
            isSecQAExist = new Long((String) json.get("SECURITY_QA_AUTH"));
        }
        if (json.has("ENABLE_MOBILE_AUTH")) {//No I18N
            isAuthEnabled = new Long((String) json.get("ENABLE_MOBILE_AUTH"));
        }
        if (json.has("DUO_WEB")) {
            isDuoEnabled = new Long((String) json.get("DUO_WEB"));//No I18N
        }
        if (json.has("RSA")) {//No I18N
            isRSAEnabled = new Long((String) json.get("RSA"));
        }
        if (json.has("RADIUS")) {
            isRadiusEnabled = new Long((String) json.get("RADIUS"));//No I18N
        }
        if (json.has("YK_AUTH")) {//No I18N
            isYubikeyEnabled = new Long((String) json.get("YK_AUTH"));
        }
        if (json.has("MS_AUTH")) {//No I18N
            isMSEnabled = new Long((String) json.get("MS_AUTH"));//No I18N
        }
        if (json.has("PUSH_NOTIFICATION_AUTH")) {//No I18N
            isPushEnabled = new Long((String) json.get("PUSH_NOTIFICATION_AUTH"));//No I18N
        }
        if (json.has("FINGER_PRINT_AUTH")) {//No I18N
            isFPEnabled = new Long((String) json.get("FINGER_PRINT_AUTH"));//No I18N
        }
        if (json.has("QR_CODE_AUTH")) {//No I18N
            isQREnabled = new Long((String) json.get("QR_CODE_AUTH"));//No I18N
        }
        if (json.has("TOTP_AUTH")) {//No I18N
            isTotpEnabled = new Long((String) json.get("TOTP_AUTH"));//No I18N
        }
        if (json.has("SAML_IDP_AUTH")) {//No I18N
            isSAMLIDPEnabled = new Long((String) json.get("SAML_IDP_AUTH"));//No I18N
        }
        if (json.has("AD_SECURITY_QUESTION")) {//No I18N
            isADSecQAExist = new Long((String) json.get("AD_SECURITY_QUESTION"));//No I18N
        }

        // These come from the bean copy above. The bean must hold JSONObject values under
        // OTHER_MOBILE and OTHER_EMAIL, or get throws.
        JSONObject jsonMobList = (JSONObject) responseObj.get("OTHER_MOBILE");//No I18N
        JSONObject jsonMailList = (JSONObject) responseObj.get("OTHER_EMAIL");//No I18N

        JSONObject mobileAppAuthReg = MobileOneAuth.getMobileAppAuthRegValues(request, loginId);

        Boolean showVer = false;
        Boolean showQA = false;
        Boolean showAuth = false;
        Boolean showYK = false;
        Boolean showMS = false;
        Boolean showDuo = false;
        Boolean showRSA = false;
        Boolean showRadius = false;
        Boolean showPush = false;
        Boolean showFP = false;
        Boolean showQR = false;
        Boolean showTOTP = false;
        Boolean showSamlIdp = false;
        Boolean showADSecQA = false;

        // A method is offered only when its policy flag is 1 and the user can use it. The
        // verification code needs at least one mobile or email on record. Security questions,
        // authenticator, Duo, YubiKey, Microsoft and AD questions need an enrollment. Push,
        // fingerprint, QR and TOTP need the mobile-app registration. RSA, RADIUS and SAML need
        // only the policy flag.
        if (isVerCodeExist.equals(1l) && (jsonMobList.length() != 0 || jsonMailList.length() != 0)) {
            showVer = true;
        } //No I18N
        if (isSecQAExist.equals(1l) && EnrollmentHandler.isUserQExist(loginId)) {
            showQA = true;
        }
        if (isAuthEnabled.equals(1l) && EnrollmentHandler.isMobAuthRegistered(loginId)) {
            showAuth = true;
        }
        if (isDuoEnabled.equals(1l) && EnrollmentHandler.isDuoEnrollmentRegistered(loginId)) {
            showDuo = true;
        }
        if (isYubikeyEnabled.equals(1l) && EnrollmentHandler.isYKAuthRegistered(loginId)) {
            showYK = true;
        }
        if (isRSAEnabled.equals(1l)) {
            showRSA = true;
        }
        if (isRadiusEnabled.equals(1l)) {
            showRadius = true;
        }
        if (isMSEnabled.equals(1l) && EnrollmentHandler.isMSAuthRegistered(loginId)) {
            showMS = true;
        }

        // Registration values are compared as the string "true". The registration object is
        // expected to carry each of these keys.
        if (isPushEnabled.equals(1l) && mobileAppAuthReg.optString("PUSH_NOTIFICATION_AUTH", null).equals("true")) {//No I18N
            showPush = true;
        }
        if (isFPEnabled.equals(1l) && mobileAppAuthReg.optString("FINGER_PRINT_AUTH", null).equals("true")) {//No I18N
            showFP = true;
        }
        if (isQREnabled.equals(1l) && mobileAppAuthReg.optString("QR_CODE_AUTH", null).equals("true")) {//No I18N
            showQR = true;
        }
        if (isTotpEnabled.equals(1l) && mobileAppAuthReg.optString("TOTP_AUTH", null).equals("true")) {//No I18N
            showTOTP = true;
        }
        if (isSAMLIDPEnabled.equals(1l)) {
            showSamlIdp = true;
        }
        if (isADSecQAExist.equals(1l) && EnrollmentHandler.isADMFAAnswersExist(domainName, loginName, policyId)) {
            showADSecQA = true;
        }
        responseObj.put("SHOW_VC", showVer);//No I18N
        responseObj.put("SHOW_SQA", showQA);//No I18N
        responseObj.put("SHOW_GA", showAuth);//No I18N
        responseObj.put("SHOW_DUO", showDuo);//No I18N
        responseObj.put("SHOW_RSA", showRSA);//No I18N
        responseObj.put("SHOW_RADIUS", showRadius);//No I18N
        responseObj.put("SHOW_PUSH", showPush);//No I18N
        responseObj.put("SHOW_FP", showFP);//No I18N
        responseObj.put("SHOW_YK", showYK);//No I18N
        responseObj.put("SHOW_MS", showMS);//No I18N
        responseObj.put("SHOW_QR", showQR);//No I18N
        responseObj.put("SHOW_TOTP", showTOTP);//No I18N
        responseObj.put("SHOW_SAML_IDP", showSamlIdp);
        responseObj.put("SHOW_AD_SEC_QA", showADSecQA);
        // Tells the client whether this user has hit the policy's reset limit, plus the locale to
        // display in.
        responseObj.put("IS_RESET_LIMIT_EXCEEDED", SelfServiceHandler.isPSSLimitExceeded(loginName, domainName, "reset", policyId)); //No I18N
        responseObj.put("LOCALE", ADSSPAPIUtil.getLocale(loginId, request));//No I18N
        return responseObj;
    }

    /**
     * Same as the two-argument form, but with no request, so no message keys are translated for
     * native apps.
     */
    public static JSONArray getCustomizedStatus(JSONObject status) throws JSONException {
        return getCustomizedStatus(status, null);
    }

    /**
     * Flattens a nested status into a list of status objects. A status with a STATUS array is
     * walked entry by entry; each key of each element becomes one status with that key as the
     * default host, marked ERROR when the message carries eSTATUS and SUCCESS otherwise. Any other
     * non-null object is returned as the only element, and null gives an empty array.
     */
    public static JSONArray getCustomizedStatus(JSONObject status, HttpServletRequest request) throws JSONException {
        String type = "";
        String msg = "";
        ResourceBundleMgr rbm = ResourceBundleMgr.getInstance();
        JSONArray statusGroup = new JSONArray();
        if (status != null) {
            if (status.has("STATUS")) {//No I18N
                JSONArray statusArray = (JSONArray) status.get("STATUS");//No I18N
                for (int i = 0; i < statusArray.length(); i++) {
                    type = "SUCCESS";//No I18N
                    JSONObject Status = statusArray.getJSONObject(i);
                    if (Status != null && Status.length() > 0) {
                        for (Iterator it = Status.keys(); it.hasNext();) {
                            type = "SUCCESS";//No I18N
                            String cId = it.next().toString();
                            JSONObject message = Status.getJSONObject(cId);
                            if (message.has("DISPLAY_MESSAGE")) {//No I18N
                                msg = (String) message.get("DISPLAY_MESSAGE");//No I18N
                            }
                            if (message.has("eSTATUS")) {//No I18N
                                type = "ERROR";//No I18N
                            }
                            String hostName = message.optString("HOST_NAME", cId);//No I18N
                            // Older native apps that fail the feature check get ".dir389" message
                            // keys resolved to en_US text. getString throws when the key is not in
                            // the bundle.
                            if (msg.contains(".dir389") && request != null && (MobileUtil.isNativeApp(request) && !MobileUtil.isThisFeatureSupported(request, 140l, 137l))) {
                                msg = rbm.getBundle(rbm.getLocale(rbm.getLocaleId("en_US"))).getString(msg);
                            }
                            // For "idm." keys on apps that fail the feature check, the key is
                            // resolved in the request's locale. Android gets a newline and the
                            // host in front, so host "dc1" gives "\ndc1-" plus the text.
                            if (msg.contains("idm.") && request != null && (MobileUtil.isNativeApp(request) && !MobileUtil.isThisFeatureSupported(request, 146l, 143l))) {
                                if (MobileUtil.isProviderAndroid(request)) {
                                    msg = "\n" + hostName + "-" + rbm.getBundle(request).getString(msg);
                                } else {
                                    msg = rbm.getBundle(request).getString(msg);
                                }
                            }
                            statusGroup.put(ADSSPAPIUtil.getStatusObject(msg, "SEVERITY_HIGH", type, hostName));//No I18N
                        }
                    }
                }
            } else {
                statusGroup.put(status);
            }
        }
        return statusGroup;
    }

    /**
     * Fetches linked accounts for this login, policy and operation. POLICY_ID is unboxed, so it
     * must be non-null.
     */
    private JSONArray linkedAccountsList(DynaValidatorForm bean) throws JSONException {
        long loginId = (Long) bean.get("LOGIN_ID");
        String userName = (String) bean.get("USERNAME");
        long policyId = (Long) bean.get("POLICY_ID");
        String operation = (String) bean.get("OPERATION");
        org.json.JSONArray linkedAccounts = ChangePasswordUtil.getLinkedAccounts(loginId, policyId, operation);
        return linkedAccounts;
    }

    /**
     * Looks up the password properties for the bean's user, domain and policy; POLICY_ID must be
     * non-null for the unboxing.
     */
    private JSONObject getPasswordProperties(DynaValidatorForm bean, HttpServletRequest request) throws Exception {
        String loginName = (String) bean.get("USERNAME");//No I18N
        String domainName = (String) bean.get("DOMAIN_NAME");//No I18N
        long policyId = (Long) bean.get("POLICY_ID");

        JSONObject passwordProperties = ADSSPAPIUtil.getPasswordProperties(loginName, domainName, policyId, request);
        return passwordProperties;
    }

    /**
     * Picks the next page by running the handler for the step named in the bean's FORWARD,
     * compared case-insensitively. The handler returns the page list, which is stored back in the
     * bean, and its first element is returned. Exceptions are printed and swallowed, and the first
     * element of whatever list was last assigned is returned.
     */
    private String getForwardPage(HttpServletRequest request, DynaValidatorForm bean) throws Exception {
        String forward = "";
        ArrayList forwardList = new ArrayList();
        Long policyId = (Long) bean.get("POLICY_ID");
        long loginId = (Long) bean.get("LOGIN_ID");
        String operation = (String) bean.get("OPERATION");
        String isGina = (String) bean.get("isGina");//No I18N
        try {
            String userName = (String) bean.get("USERNAME");
            String domainName = (String) bean.get("DOMAIN_NAME");
            // A null FORWARD is treated as an empty step name, which the final branch handles as
            // the closing action.
            forward = (bean.get("FORWARD") == null) ? "" : (String) bean.get("FORWARD");

            if ((userName != null) && (domainName != null)) {
                // The stored list is reused unchanged. excute may already have removed Disclaimer
                // from it, in which case its first element is the next page.
                if (forward.equalsIgnoreCase("Disclaimer")) { //No Need to translate
                    forwardList = (ArrayList) bean.get("FORWARDLIST");
                } else if (forward.equalsIgnoreCase("ChooseRecipient") || forward.equalsIgnoreCase("ChooseVerifyMode")) {
                    forwardList = ChooseRecipient.choose(request, bean);
                } else if (forward.equalsIgnoreCase("DuoWeb")) {
                    forwardList = validateDuoResponse(bean, request, forwardList);
                } else if (forward.equalsIgnoreCase("RSA")) {
                    // A zero LOGIN_ID is looked up from user and domain and saved to the bean, so
                    // checkForAutoGenPwd and later steps see the real id.
                    if (loginId == 0) {
                        loginId = ADMPUserHandler.getLoginId(userName, domainName);
                        bean.set("LOGIN_ID", loginId);
                    }
                    forwardList = (ArrayList) bean.get("FORWARDLIST");
                    Boolean isRSAAuthenticated = false;
                    // Authentication is tried only when a passCode is posted. Without one, the
                    // list is left as it is and RSA stays the first page.
                    if (request.getParameter("passCode") != null) {
                        isRSAAuthenticated = RSAVerification.authenticate(request, bean);
                    }if (isRSAAuthenticated) {
                        // checkForAutoGenPwd runs before RSA is removed because it inspects
                        // element 1, the page after RSA. For [RSA, ResetPassword, Result] with a
                        // generated password sent, it becomes [RSA, Result] and then [Result].
                        forwardList = checkForAutoGenPwd(bean, request, forwardList);
                        forwardList.remove("RSA");
                    } else if ("adssp.security.que.rp.ua.page.account.blocked".equals(request.getAttribute("statusMessage"))){
                        HttpSession session = request.getSession();
                        AuthTokenHandler.invalidateAuthToken(session);
                        session.invalidate();
                        forwardList = ValidationUtil.getForwardPage(isGina, operation);
                    }
                } else if (forward.equalsIgnoreCase("RADIUS")) { //No I18N
                    if (loginId == 0) {
                        loginId = ADMPUserHandler.getLoginId(userName, domainName); //No I18N
                        bean.set("LOGIN_ID", loginId);
                    }
                    forwardList = (ArrayList) bean.get("FORWARDLIST"); //No I18N
                    Boolean isRADIUSAuthenticated = false;
                    String radiusPassword = request.getParameter("radiusPassword");//No I18N
                    // Same pattern as RSA: the check runs only when radiusPassword is posted, and
                    // RADIUS is removed after the generated-password check.
                    if (radiusPassword != null) {
                        isRADIUSAuthenticated = RADIUSVerification.radiusAuthenticate(request, bean); //No I18N
                    } if (isRADIUSAuthenticated) {
                        forwardList = checkForAutoGenPwd(bean, request, forwardList); //No I18N
                        forwardList.remove("RADIUS"); //No I18N
                    } else if ("adssp.security.que.rp.ua.page.account.blocked".equals(request.getAttribute("statusMessage"))){ //No I18N
                        HttpSession session = request.getSession();
                        AuthTokenHandler.invalidateAuthToken(session);
                        session.invalidate();
                        forwardList = ValidationUtil.getForwardPage(isGina, operation);//No I18N
                    }
                } else if (forward.equalsIgnoreCase("VerifyCode")) {//No I18N
                    forwardList = VerificationCode.verify(request, bean);
                } else if (forward.equalsIgnoreCase("SecurityQA") || forward.equalsIgnoreCase("ADSecurityQA")) {//No I18N
                    forwardList = ValidateAnswers.validate(request, bean);
                } else if (forward.equalsIgnoreCase("MobileAuthCode")) {//No I18N
                    forwardList = MobileAuthCode.validateCode(request, bean);
                } else if (forward.equalsIgnoreCase("YK_AUTH")) {//No I18N
                    forwardList = YubikeyAuthCode.validateOTP(request, bean);
                } else if (forward.equalsIgnoreCase("MS_AUTH")) {//No I18N
                    forwardList = MSAuthCode.validateCode(request, bean);
                } else if (forward.equalsIgnoreCase("PUSH_NOTIFICATION_AUTH")) {//No I18N
                    forwardList = MobileOneAuth.validatePushNotification(request, bean);
                } else if (forward.equalsIgnoreCase("FINGER_PRINT_AUTH")) {//No I18N
                    forwardList = MobileOneAuth.validateFingerprint(request, bean);
                } else if (forward.equalsIgnoreCase("QR_CODE_AUTH")) {//No I18N
                    forwardList = MobileOneAuth.validateQRCode(request, bean);
                } else if (forward.equalsIgnoreCase("TOTP_AUTH")) {//No I18N
                    forwardList = MobileOneAuth.validateTotp(request, bean);
                } else if (forward.equalsIgnoreCase("SAML_IDP_AUTH")) {//No I18N
                    // For native apps, the SAML response parameter is a token that resolves a
                    // stored "NAPP_SAML" secure-link record. Its PARAMS string is parsed as JSON.
                    // The SAML user name and config id are saved in the session. A stored status
                    // message becomes the error; otherwise the host that received this request
                    // must match the recorded SERVER_DOMAIN, ignoring case. A record without
                    // PARAMS counts as a failed SAML login.
                    if (MobileUtil.isNativeApp(request)) {
                        String token = request.getParameter("SAML_RESPONSE");//No I18N
                        JSONObject secureLinkParams = SecureLinkHandler.getSecureLinkParams(token, "NAPP_SAML");//No I18N
                        if (secureLinkParams.has("PARAMS")) {
                            JSONObject secureLinkExtras = new JSONObject(secureLinkParams.optString("PARAMS", null));
                            if (secureLinkExtras.has("SAML_USER_NAME")) {
                                request.getSession().setAttribute("SAML_USER_NAME", secureLinkExtras.optString("SAML_USER_NAME", null));//No I18N
                            }
                            if (secureLinkExtras.has("SAML_URL_CONFIG_ID")) {
                                request.getSession().setAttribute("SAML_URL_CONFIG_ID", secureLinkExtras.optString("SAML_URL_CONFIG_ID", null));//No I18N
                            }
                            if (secureLinkExtras.has("STATUS_MESSAGE")) {
                                request.setAttribute("statusMessage", secureLinkExtras.optString("STATUS_MESSAGE", null));//No I18N
                            } else if (secureLinkExtras.has("SERVER_DOMAIN")) {
                                String audienceServerDomain = secureLinkExtras.optString("SERVER_DOMAIN", null);
                                String nappServerDomain = request.getServerName();
                                if (!audienceServerDomain.equalsIgnoreCase(nappServerDomain)) {
                                    logger.log(Level.SEVERE, "Self service action initiated using domain:" + nappServerDomain + "; but saml response received at domain:" + audienceServerDomain);
                                    request.setAttribute("statusMessage", "adssp.security.saml.rp.ua.account.domain_mismatch");
                                }
                            }
                        } else {
                            request.setAttribute("statusMessage", "adssp.login.common.error.saml_auth_failed");
                        }
                    }

                    if (loginId == 0) {
                        loginId = ADMPUserHandler.getLoginId(userName, domainName); //No I18N
                        bean.set("LOGIN_ID", loginId);
                    }
                    // A null statusMessage after subject verification means success: the same
                    // generated-password check runs and SAML_IDP_AUTH is removed. Any message,
                    // including those set above, ends the session and restarts the flow.
                    forwardList = SAMLMFAVerification.verifySamlSubject(request, bean);
                    if (request.getAttribute("statusMessage") == null) {
                        forwardList = checkForAutoGenPwd(bean, request, forwardList); //No I18N
                        forwardList.remove("SAML_IDP_AUTH"); //No I18N
                    } else {
                        HttpSession session = request.getSession();
                        AuthTokenHandler.invalidateAuthToken(session);
                        session.invalidate();
                        forwardList = ValidationUtil.getForwardPage(isGina, operation); //No I18N
                    }
                } else if (forward.equalsIgnoreCase("SecureLink")) {
                    forwardList = SendSecureLink.validateLink(request, bean);
                } else {
                    // Any other step name, including an empty one, is treated as the final action.
                    // The MFA block count is reset before Result.doAction runs.
                    if (userName != null || domainName != null) {
                        MFAUtil.resetBlockCount(policyId, loginId);
                        forwardList = Result.doAction(request, bean);
                    }
                }
            } else {
                // Without both user and domain, the request is treated as the first step and the
                // user is validated.
                forwardList = ValidateUser.validate(request, bean);
            }
            // Stored so the Disclaimer, RSA, RADIUS and Duo branches can reuse the list on the
            // next request.
            bean.set("FORWARDLIST", forwardList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (String) forwardList.get(0);

    }

    /**
     * Verifies the Duo response using the key parameters in the request. The passed-in list is
     * replaced by the bean's stored list before it is used. A non-empty user name means success:
     * the generated-password check runs and DuoWeb is removed. A null or empty name leaves the
     * list as it is, so the Duo page repeats. An exception sets its message as statusMessage and
     * status to "error", and the stored list is returned.
     */
    private ArrayList validateDuoResponse(DynaValidatorForm bean, HttpServletRequest request, ArrayList forwardList) {
        Long loginId = (Long) bean.get("LOGIN_ID");
        String auditActionKey = "audit.action.duo_authentication";//No I18N

        try {
            String authUser = "";
            forwardList = (ArrayList) bean.get("FORWARDLIST");
            String ikey = request.getParameter("I_KEY");
            String skey = request.getParameter("S_KEY");
            String akey = request.getParameter("A_KEY");
            authUser = DuoWebAuthenticator.verifyDuoResponse(request, ikey, skey, akey);
            if ((authUser != null) && !(authUser.equals(""))) {

                forwardList = checkForAutoGenPwd(bean, request, forwardList);
                forwardList.remove("DuoWeb");
            }
        }

        catch (Exception ex) {
            String duoError = ex.getMessage();
            request.setAttribute("statusMessage", duoError);
            request.setAttribute("status", "error");
            ex.printStackTrace();
        }

        return forwardList;

    }

    /**
     * Skips the reset page when the policy sends a generated password instead. The check applies
     * only to the "reset" operation, with the policy's SEND_AUTO_GEN_PWD set to "1" and
     * ResetPassword at element 1, directly after the current step. The given list is changed in
     * place and returned. A list with fewer than two elements throws inside the try and comes back
     * unchanged.
     */
    public ArrayList checkForAutoGenPwd(DynaValidatorForm bean, HttpServletRequest request, ArrayList forwardList) {
        try {
            ArrayList colNames = new ArrayList();
            String operation = (String) bean.get("OPERATION");
            Long policyId = (Long) bean.get("POLICY_ID");
            long loginId = (Long) bean.get("LOGIN_ID");
            colNames.add("SEND_AUTO_GEN_PWD");//No I18N
            Hashtable colValues = APCUtil.getRequiredPCValues(policyId, colNames, "SSPSecurity");//No I18N
            String sendAutoGenPwd = (String) colValues.get("SEND_AUTO_GEN_PWD");//No I18N

            if (operation.equals("reset") && sendAutoGenPwd.equals("1") && forwardList.get(1).equals("ResetPassword")) {
                // The block count is reset whatever the send returns. ResetPassword is removed,
                // and the bean reset for the operation, only when the send reports "success".
                String status = ValidationUtil.sendAutoGenPwd(request, bean);
                MFAUtil.resetBlockCount(policyId, loginId);
                if (status.equalsIgnoreCase("success")) {
                    forwardList.remove("ResetPassword");
                    ValidationUtil.resetBean(bean, operation);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return forwardList;
    }

}
