/*
 * Serves the self-service enrollment API as Struts dispatch methods: viewing and submitting
 * enrollment, producing, exporting and emailing backup verification codes, and enrolling a mobile
 * app for push notifications. Every method except enrollApp first checks the user session with
 * ADSSPAPIUtil.isValidUserSession, and every method returns the "success" forward. The backup-code
 * methods take the login id from the session attribute ADMP_SESSION_LOGIN_ID and build a
 * user-credential Properties set for RestAPI before calling BackupVerificationCodeAPI. Results go
 * to the view as JSON, through the request attribute RESPONSE, ADSSPAPIUtil.setResponseObjet or
 * EnrollmentUtil.enrollmentResponse. Exceptions are logged and turned into a STATUS array instead
 * of being thrown.
 */
package com.adventnet.sym.adsm.common.webclient.api.selfservice.enrollment;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.tfa.MobileOneAuthHandler;
import com.adventnet.sym.adsm.common.server.util.TimeZoneUtil;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.adventnet.sym.adsm.common.webclient.api.authentication.AuthConstants;
import com.adventnet.sym.adsm.common.webclient.api.selfservice.changepassword.ChangePasswordUtil;
import com.adventnet.sym.adsm.common.webclient.selfservice.implementation.ChangePasswordImpl;
import com.adventnet.sym.adsm.common.webclient.selfservice.implementation.EnrollmentImpl;
import com.adventnet.sym.adsm.common.webclient.util.ImageUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.ads.fw.api.RestAPI;
import com.calvodex.ads.fw.logforward.LogForwarderAPI;
import com.calvodex.ads.fw.mobile.pushnotification.PNEnrollmentHandler;
import com.calvodex.adssp.server.exception.ADSSPException;
import com.calvodex.adssp.server.i18n.ADSSPResourceBundle;
import com.calvodex.adssp.server.i18n.ResourceBundleMgr;
import com.calvodex.adssp.server.license.LicenseManager;
import com.calvodex.adssp.server.security.SecurityHandler;
import com.calvodex.adssp.server.util.StringUtil;
import com.calvodex.idmf.fw.mfa.backupcode.BackupVerificationCodeAPI;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

/**
 * Extends Struts DispatchAction, so each public method with this action signature is reached by
 * the method name given in the request parameter that the mapping configures.
 */
public class EnrollmentAction extends DispatchAction implements EnrollmentConstants, AuthConstants{
    private static Logger logger = Logger.getLogger(EnrollmentAction.class.getName());

    /**
     * Shows the enrollment form. EnrollmentImpl.excute(request, false) builds the data, and
     * EnrollmentUtil.enrollmentResponse hands it to the view. If the implementation throws, the
     * exception is logged and the object gets a STATUS array, but enrollmentResponse still
     * receives it.
     */
    public static ActionForward enrollment(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        JSONObject responseObj = new JSONObject();
        logger.log(Level.INFO, "API:Enrollment calling View");
        try {
            if (!ADSSPAPIUtil.isValidUserSession(request)) {
                responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", "SEVERITY_HIGH", "TYPE", "ACTIVE DIRECOTRY")));
                return mapping.findForward("success");
            }
            EnrollmentImpl eImpl = new EnrollmentImpl();
            responseObj = eImpl.excute(request, false);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception occurred :: ", e);
            responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", "SEVERITY_HIGH", "TYPE", "ACTIVE DIRECOTRY")));
        }
        EnrollmentUtil.enrollmentResponse(request, responseObj);
        return mapping.findForward("success");
    }

    /**
     * Returns the user's backup verification codes with force-enroll state, user name, mobile
     * sign-in details, permitted fields, locale and profile photo. A failure anywhere in the outer
     * block leaves a STATUS array in the response instead of the codes.
     */
    public static ActionForward generateBackupCode(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject jObject = new JSONObject();
        // Stays the empty string unless the request comes from the native app, so web callers
        // receive an empty userName.
        String LOGIN_NAME="";
        try {
            if(!ADSSPAPIUtil.isValidUserSession(request))
            {
                jObject.put("STATUS",ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", "SEVERITY_HIGH", "TYPE", "ACTIVE DIRECOTRY")));
                request.setAttribute("RESPONSE", jObject);
                return mapping.findForward("success");
            }

            HttpSession session = request.getSession();
            Long loginID=(Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
            // Only native-app requests set RestAPI credentials here, built from the session login
            // id: login name, domain name, the service name derived from the login name, and
            // isProductUser "false".
            if (MobileUtil.isNativeApp(request)) {
                AuthUtil.getUserCredential();
                Properties properties = new Properties();
                Properties domainDetails = ADAuthHandler.getLoginUserDetails((Long) session.getAttribute("ADMP_SESSION_LOGIN_ID"));
                properties.put("userName", domainDetails.getProperty("LOGIN_NAME"));
                LOGIN_NAME = domainDetails.getProperty("LOGIN_NAME");
                properties.put("domainName", DomainHandler.getDomainName((Long) session.getAttribute("ADMP_SESSION_LOGIN_ID")));
                properties.put("serviceName", ADSMPersUtil.getServiceName(domainDetails.getProperty("LOGIN_NAME")));
                properties.put("isProductUser", "false");
                RestAPI.setUserCredentials(properties);
            }
            
            // Concatenating with "" turns a missing attribute into "null", which Boolean.valueOf
            // reads as false, so force-enroll is checked unless the attribute is exactly "true"
            // (case-insensitive).
            Boolean ignoreEnrollForcement = Boolean.valueOf(request.getAttribute("dontForceEnrol")+"");
            if (loginID != null && (!ignoreEnrollForcement)) {
                jObject.put("FORCE_ENROLL", EnrollmentHandler.getForceEnrollStatus(loginID, request)); //FORCE ENROLL MSG THINGS
            }

            // Only the exact parameter value "true" asks the backup-code API for a new set. Any
            // other value, or none, sends an empty input object.
            JSONObject inputObject = new JSONObject();
            if ("true".equals(request.getParameter("generateNew"))) {
                inputObject.put("generateNew", true);          // Property Key for the new Generator API
            }
            JSONObject backupCodeObject = BackupVerificationCodeAPI.getInstance().getBackupVerificationCode(inputObject);
            // If the API result has a "data" member, jObject is replaced by its data.attributes
            // object, which drops the FORCE_ENROLL value put above. Otherwise the original object
            // is kept.
            jObject = (backupCodeObject != null && backupCodeObject.has("data")) ? backupCodeObject.getJSONObject("data").getJSONObject("attributes") : jObject ;

            // FORCE_ENROLL is computed again on the object now in use. While enrollment is forced,
            // VERIFICATION_CODE is removed, so no codes are returned until the user has enrolled.
            if (EnrollmentHandler.getForceEnrollStatus(loginID, request)) {
                jObject.remove("VERIFICATION_CODE");
                jObject.put("FORCE_ENROLL", "true");
            } else {
                jObject.put("FORCE_ENROLL", "false");
            }
            jObject.put("userName",LOGIN_NAME);
            // Validates and sets the mobile one-auth token details on the request first, so the
            // next call can copy them into the response.
            MobileOneAuthHandler.validateAndSetOneAuthTokenDetails(request);
            MobileOneAuthHandler.setMobileOneAuthDetails(request, jObject);
            jObject.put("PERMITED_FIELDS", EnrollmentUtil.getPermitedFields(request));
            jObject.put("LOCALE", EnrollmentUtil.getUserLocale(request));
            // A failure to load or encode the profile photo is only logged, so the rest of the
            // response is still returned without PROFILE_IMAGE.
            try {
                byte[] profileImageBytes = ImageUtil.getUserProfilePhoto(request);
                if (profileImageBytes != null) {
                    String base64String = org.apache.commons.codec.binary.Base64.encodeBase64String(profileImageBytes);
                    jObject.put("PROFILE_IMAGE", base64String);
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception occurred :: ", e);
            }
            jObject.put("PUSH_CONFIG_ALERT_DISABLE_PERIOD", MobileUtil.getPNConfigAlertDisablePeriod());
            // The same object is also stored in the RESPONSE attribute after the try block, so the
            // view can read it either way.
            ADSSPAPIUtil.setResponseObjet(request, jObject);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception occurred :: ", e);
            jObject.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", "SEVERITY_HIGH", "TYPE", "ACTIVE DIRECOTRY")));
        }
        request.setAttribute("RESPONSE", jObject);
        return mapping.findForward("success");
    }

    /**
     * Exports the backup verification codes for download. Unlike generateBackupCode, it sets the
     * RestAPI user credentials for every caller, not only the native app.
     */
    public ActionForward exportBackupCode(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject responseObj = new JSONObject();
        try {

            if (!ADSSPAPIUtil.isValidUserSession(request)) {
                responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", "SEVERITY_HIGH", "TYPE", "ACTIVE DIRECOTRY")));
                return mapping.findForward("success");
            }

            HttpSession session = request.getSession();
            Long loginID=(Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
            AuthUtil.getUserCredential();
            Properties properties = new Properties();
            Properties domainDetails = ADAuthHandler.getLoginUserDetails((Long) session.getAttribute("ADMP_SESSION_LOGIN_ID"));
            properties.put("userName", domainDetails.getProperty("LOGIN_NAME"));
            properties.put("domainName", DomainHandler.getDomainName((Long) session.getAttribute("ADMP_SESSION_LOGIN_ID")));
            properties.put("serviceName", ADSMPersUtil.getServiceName(domainDetails.getProperty("LOGIN_NAME")));
            properties.put("isProductUser", "false");
            RestAPI.setUserCredentials(properties);

            // The export API receives the servlet response and produces the output through it. The
            // local responseObj is used only for the error STATUS.
            BackupVerificationCodeAPI.getInstance().exportBackupVerificationCode(request, response);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception occurred :: ", e);
            responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", "SEVERITY_HIGH", "TYPE", "ACTIVE DIRECOTRY")));
        }
        return mapping.findForward("success");

    }

    /**
     * Emails the backup verification codes to the address in the TO_MAILID parameter, then turns
     * the API's message key into a localized status.
     */
    public ActionForward emailBackupCode(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject responseObj = new JSONObject();
        try {

            if (!ADSSPAPIUtil.isValidUserSession(request)) {
                responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", "SEVERITY_HIGH", "TYPE", "ACTIVE DIRECOTRY")));
                request.setAttribute("RESPONSE", responseObj);
                return mapping.findForward("success");
            }

            JSONObject requestObj = new JSONObject();

            HttpSession session = request.getSession();

            // The address is passed on as given, and a missing parameter is not checked here.
            requestObj.put("TO_MAILID", request.getParameter("TO_MAILID"));
            AuthUtil.getUserCredential();
            Properties properties = new Properties();
            Properties domainDetails = ADAuthHandler.getLoginUserDetails((Long) session.getAttribute("ADMP_SESSION_LOGIN_ID"));
            properties.put("userName", domainDetails.getProperty("LOGIN_NAME"));
            properties.put("domainName", DomainHandler.getDomainName((Long) session.getAttribute("ADMP_SESSION_LOGIN_ID")));
            properties.put("serviceName", ADSMPersUtil.getServiceName(domainDetails.getProperty("LOGIN_NAME")));
            properties.put("isProductUser", "false");
            RestAPI.setUserCredentials(properties);

            responseObj = BackupVerificationCodeAPI.getInstance().emailBackupVerificationCode(requestObj);
            ADSSPResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            // ERROR_MESSAGE and SUCCESS_MESSAGE hold resource-bundle keys that are resolved in the
            // request's language. STATUS_TYPE is 0 for failure and 1 for success. If neither key
            // is present, getString throws and the outer catch sets STATUS.
            if(responseObj.has("ERROR_MESSAGE")){
                responseObj.put("STATUS_MESSAGE", rb.getString(responseObj.getString("ERROR_MESSAGE")));
                responseObj.put("STATUS_TYPE", 0);
            }else{
                responseObj.put("STATUS_MESSAGE", rb.getString(responseObj.getString("SUCCESS_MESSAGE")));
                responseObj.put("STATUS_TYPE", 1);
            }
            ADSSPAPIUtil.setResponseObjet(request, responseObj);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception occurred :: ", e);
            responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", "SEVERITY_HIGH", "TYPE", "ACTIVE DIRECOTRY")));
        }
        request.setAttribute("RESPONSE", responseObj);
        return mapping.findForward("success");

    }


    /**
     * Saves the submitted enrollment data through EnrollmentImpl.register and returns the result,
     * adding a newly created one-auth token when there is one.
     */
    public static ActionForward register(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject responseObj = new JSONObject();
        logger.log(Level.INFO, "API:Enrollment calling Register");
        try {
            if (!ADSSPAPIUtil.isValidUserSession(request)) {
                responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", "SEVERITY_HIGH", "TYPE", "ACTIVE DIRECOTRY")));
                return mapping.findForward("success");
            }
            EnrollmentImpl eImpl = new EnrollmentImpl();
            responseObj = eImpl.register(request);
            // enrollmentResponse runs before the token is added. The token reaches the view only
            // through the setResponseObjet call at the end.
            EnrollmentUtil.enrollmentResponse(request, responseObj);

            String oneAuthUniqueToken = (String) request.getAttribute("ONE_AUTH_UNIQUE_TOKEN");
            // String.valueOf on a missing attribute gives "null", which parses to false, so the
            // token is sent only when the flag attribute reads "true".
            boolean isNewTokenGenerated = Boolean.parseBoolean(String.valueOf(request.getAttribute("IS_NEW_ONE_AUTH_UNIQUE_TOKEN_GENERATED")));
            if (oneAuthUniqueToken != null && isNewTokenGenerated) {
                responseObj.put("ONE_AUTH_UNIQUE_TOKEN", oneAuthUniqueToken);
            }
        } catch (ADSSPException e) {
            logger.log(Level.INFO, "Exception occurred :: ", e);
            // Only this message key, a failure while updating the Duo enrollment, invalidates the
            // session and returns LOAD "N/A" with the key as eSTATUS. Any other ADSSPException is
            // logged, and the partially built response is still returned.
            if(e.getMessage().equalsIgnoreCase("adssp.domain_user.enrollment.status_msg.failure_update_duov4")){
                request.getSession().invalidate();
                responseObj.put("LOAD", "N/A");
                responseObj.put("eSTATUS", "adssp.domain_user.enrollment.status_msg.failure_update_duov4");
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception occurred :: ", e);
            responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", "SEVERITY_HIGH", "TYPE", "ACTIVE DIRECOTRY")));
        }
        ADSSPAPIUtil.setResponseObjet(request, responseObj);
        return mapping.findForward("success");
    }

    /**
     * Enrolls a mobile device for push notifications for the logged-in user, then returns the data
     * for the screen the user's permissions point to. It needs a licensed DirectoryUpdate module
     * and a login id in the session.
     */
    public static ActionForward enrollApp(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        Long loginId = null;
        Boolean mAppEnrolled = false;
        String loginStatus = null;
        String moduleName = "DirectoryUpdate";
        // Without the module licence, the licence error is set on the request and nothing else
        // runs.
        if (!LicenseManager.getInstance().isModuleLicensed(moduleName)) {
            ADSSPAPIUtil.setLicenseError(request);
            return mapping.findForward("success");
        }

        JSONObject responseObj = new JSONObject();
        String domainName = request.getParameter("domainName");
        String loginName = request.getParameter("userName");
        if (loginName != null) {
            loginName = loginName.trim();
        }
        SecurityHandler.getDecryptedPassword(Boolean.parseBoolean(request.getParameter("IS_ENCRYPTED")), request.getParameter("password"), request);
        String oldAppToken = request.getParameter("oldAppToken");
        String newAppToken = request.getParameter("newAppToken");
        String appBundleId = request.getParameter("appBundleId");
        String deviceModel = request.getParameter("DEVICE_MODEL");
        String osVersion = request.getParameter("OS_VERSION");
        String platform = request.getHeader("User-Agent");
        // Only the exact User-Agent "NAPP_Android" counts as Android. Every other value is treated
        // as IOS.
        if (platform.equals("NAPP_Android")) {
            platform = "ANDROID";
        } else {
            platform = "IOS";
        }
        String deviceID = com.calvodex.adssp.server.mobile.MobileUtil.getDeviceUniqueID(request);
        HttpSession session = request.getSession();
        // Appending "" stores a missing token parameter as the text "null" instead of leaving the
        // attribute unset.
        session.setAttribute("appToken", request.getParameter("oldAppToken") + "");
        session.setAttribute("newAppToken", request.getParameter("newAppToken") + "");


        logger.log(Level.INFO, "Login Request for the user :: " + loginName);
        
        loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
        // Without a session login id, no enrollment is tried, loginStatus stays null and only the
        // locale is filled in below.
        if (loginId != null) {
            // Device enrollment runs only when a new app token is given. With an empty token,
            // mAppEnrolled stays false and the failure branch below runs.
            if (!StringUtil.isEmpty(newAppToken)) {
                mAppEnrolled = PNEnrollmentHandler.enrollDevice(loginId, oldAppToken, newAppToken, platform, deviceID, deviceModel, osVersion, appBundleId);
                
                
                // Sends an audit record of the push-notification enrollment through the log
                // forwarder, with localized action and status texts and the current date and time.
                JSONObject jsonLog = new JSONObject();
                AdventNetResourceBundle rb = com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr.getInstance().getBundle();
                jsonLog.put("ACTION_NAME", rb.getString("adssp.reports.push_notify_rep.push_notification_enrollment"));
                jsonLog.put("NAME", loginName);
                jsonLog.put("DOMAIN_NAME", domainName);
                jsonLog.put("DEVICE_MODEL", deviceModel);
                jsonLog.put("DEVICE_OS_VERSION", osVersion);
                jsonLog.put("DATE_TIME", TimeZoneUtil.getPresentDateTime((HttpServletRequest) null, null));
                jsonLog.put("STATUS", rb.getString("adssp.reports.push_notify_rep.push_notify_success"));
                LogForwarderAPI.getInstance().sendMessage(jsonLog);
            }
            if (mAppEnrolled) {
                JSONObject permissionObj = ADSSPAPIUtil.getPermitedFileds(request, loginId, (String) session.getAttribute("USER_DN"), (ArrayList<String>) session.getAttribute("userGroups"));
                // The FORWARD permission picks the content: "Enrollment" builds enrollment data,
                // "ChangePwd" builds change-password data with MOBILE_API_ACCESS set, and an empty
                // value forwards the request to the authentication error operation. Any other
                // value keeps the empty response object.
                String forward = permissionObj.optString("FORWARD");
                if (forward.equals("Enrollment")) {
                    EnrollmentImpl eImpl = new EnrollmentImpl();
                    responseObj = eImpl.excute(request);
                } else if (forward.equals("ChangePwd")) {
                    request.setAttribute("MOBILE_API_ACCESS", true);
                    ChangePasswordImpl cImpl = new ChangePasswordImpl();
                    responseObj = cImpl.excute(request, response);
                } else if (StringUtil.isEmpty(forward)) {
                    RequestDispatcher disp = request.getRequestDispatcher("AuthenticationAPI?operation=error");
                    disp.forward(request, response);
                }
                responseObj.put("PERMITED_FIELDS", permissionObj);
                JSONObject permit = (JSONObject) responseObj.get("PERMITED_FIELDS");
                // The top-level FORWARD is copied before the override below. For example, with
                // FORWARD "Enrollment" and both the login and change-password options turned off,
                // the top-level FORWARD stays "Enrollment" while PERMITED_FIELDS.FORWARD becomes
                // "UnAvailable".
                responseObj.put("FORWARD", permit.optString("FORWARD"));
                
                Boolean chPwdOptEnabled = MobileUtil.isChangePwdOptEnabled();
                if (!MobileUtil.isLoginOptEnabled() && !chPwdOptEnabled) {
                    // permit is the same JSONObject as permissionObj, because org.json's get
                    // returns the stored value, so this change shows up in PERMITED_FIELDS.
                    permit.put("FORWARD", "UnAvailable");
                }
                responseObj.put("PERMITED_FIELDS", permit);
                responseObj.put("PUSH_ENROLLMENT_SUCCESS", "true");
                responseObj.put("AUTO_LOGIN_STATUS", String.valueOf(MobileUtil.isAutoLoginEnabled()).toLowerCase());
                responseObj.put("LOCALE", ADSSPAPIUtil.getLocale(loginId, request));
                responseObj.put("AUTH_TOKEN", (String) session.getAttribute("AUTH_TOKEN"));
                // Clears the stored old app token once enrollment has succeeded.
                session.setAttribute("appToken", "");
                loginStatus = "true";
                // A failure to load the profile photo is only logged, so a successful enrollment
                // response is still returned.
                try {
                    byte[] profileImageBytes = ImageUtil.getUserProfilePhoto(request);
                    if (profileImageBytes != null) {
                        String base64String = org.apache.commons.codec.binary.Base64.encodeBase64String(profileImageBytes);
                        responseObj.put("PROFILE_IMAGE", base64String);
                    }
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception occurred :: ", e);
                }
            } else {
                // A failed enrollment is reported with LOAD "N/A" and the mismatched-version alert
                // key, which is also used as the login status.
                responseObj.put("PUSH_ENROLLMENT_SUCCESS", "false");
                responseObj.put("LOAD", "N/A");
                responseObj.put("eSTATUS", "adssp.mobile.push_common.alert.push_fail_mismatched_version");
                loginStatus = "adssp.mobile.push_common.alert.push_fail_mismatched_version";
            }
        }
        // The enrolled status is fetched only for a real session user. Otherwise loginId is set to
        // 1 so that the locale lookup below has an id.
        if (loginId != null) {
            ChangePasswordUtil.fetchEnrolledStatus(loginId, responseObj, request);
        } else {
            loginId = 1L;
        }
        // org.json removes a key whose value is null, so LOGIN_STATUS is left out when no
        // enrollment was attempted.
        responseObj.put("LOGIN_STATUS", loginStatus);
        // The locale is looked up here only when the success branch has not already set it.
        if (!responseObj.has("LOCALE")) {
            responseObj.put("LOCALE", ADSSPAPIUtil.getLocale(loginId, request));
        }
        request.setAttribute("RESPONSE", responseObj);
        return mapping.findForward("success");
    }

}
