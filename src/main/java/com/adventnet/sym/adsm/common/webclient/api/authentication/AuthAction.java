/*
 * Struts dispatch handlers for the mobile and native app authentication API. Most handlers read
 * request parameters and session attributes, call the server handlers, put a JSONObject under the
 * request attribute RESPONSE and return the "success" forward. Login runs in stages that share the
 * HttpSession. login picks loginAccount or the older loginAccountBC. loginAccount calls CheckTFA,
 * which may park the user in MFA_CLIENT_PROPS and remove ADMP_SESSION_LOGIN_ID. A later request
 * carrying AUTHRULE_NAME=RSAAuthenticator then completes the login, and a must-change-password
 * result forwards to ChangePasswordAPI with HANDLE_UMCP set, which lets the next login call pass
 * the already-logged-in check.
 */
package com.adventnet.sym.adsm.common.webclient.api.authentication;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADSSPException;
import com.adventnet.sym.adsm.common.server.DomainUtil;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPADAuthenticator;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.Authenticator;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.metracker.METrackHandler;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.tfa.MobileOneAuthHandler;
import com.adventnet.sym.adsm.common.webclient.LoginUtil;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.calvodex.ads.fw.mobile.pushnotification.PNEnrollmentHandler;
import com.calvodex.adssp.client.login.LoginServlet;
import com.calvodex.adssp.server.audit.AuditAPI;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.license.LicenseComponentUtil;
import com.calvodex.adssp.server.license.LicenseUtil;
import com.calvodex.adssp.server.login.validators.ADAccountValidator;
import com.calvodex.adssp.server.login.validators.AccountValidator;
import com.calvodex.adssp.server.security.SecurityHandler;
import com.calvodex.adssp.server.selfservice.SelfServiceUtil;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentToken;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import com.calvodex.adssp.server.util.CommonUtil;
import com.calvodex.adssp.server.util.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class holds no state of its own besides the logger, so everything one user's requests share
 * (login ID, accounting session ID, auth token, MFA properties, app tokens) lives in the
 * HttpSession.
 */
public class AuthAction extends DispatchAction implements AuthConstants
{
    private static Logger logger=Logger.getLogger(AuthAction.class.getName());

    /**
     * Sends a login request to one of two places. If an earlier must-change-password step set
     * HANDLE_UMCP in the session, it forwards to the REST AuthenticationAPI login operation.
     * Otherwise it hands the request to a new LoginServlet. Any exception is caught and turned
     * into a local status object, and the method always returns the "success" forward.
     */
    public static ActionForward doLogin(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
        throws Exception
    {
        JSONObject responseObj = new JSONObject();

        logger.log(Level.INFO,"API:doLogin calling View");

        try
        {
            // String.valueOf copes with the attribute being stored as either a Boolean or a
            // String. An absent attribute becomes the text "null", which Boolean.valueOf reads as
            // false, so that request goes to LoginServlet.
            if(Boolean.valueOf(String.valueOf(request.getSession().getAttribute("HANDLE_UMCP"))))
            {
                request.getRequestDispatcher("/RestAPI/AuthenticationAPI?operation=login").forward(request, response);
            }
            else
            {
                LoginServlet loginServlet = new LoginServlet();
                loginServlet.login(request, response);
            }
        }
        catch(Exception e)
        {
            responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(
                    ADSSPAPIUtil.getStatusObject("adssp_api_exception","SEVERITY_HIGH","TYPE","ACTIVE DIRECOTRY")));
        }
        return mapping.findForward("success");
    }

    /***
     * Mobile App Multi-factor local authentication
     */
    public static ActionForward mobileLoginCallBack(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        JSONObject responseObj = new JSONObject();

        try
        {
            HttpSession session = request.getSession();

            JSONObject mfaClientProps = (JSONObject) session.getAttribute("MFA_CLIENT_PROPS");
            JSONObject mfaProps = (JSONObject) session.getAttribute("MFA_PROPS");
            JSONObject mfaStatus = mfaClientProps.optJSONObject("MFA_STATUS");
            // STATUS is compared ignoring case, so "success" and "SUCCESS" both continue the
            // login. A missing MFA_STATUS object counts as a failure.
            if (mfaStatus != null && mfaStatus.optString("STATUS").equalsIgnoreCase("SUCCESS"))
            {
                // The stored REDIRECT_URI_PARAMS string is appended after an ampersand, so the
                // replayed login sees the same parameters the client first sent. An empty value
                // leaves a trailing '&'.
                request.getRequestDispatcher("/RestAPI/AuthenticationAPI?operation=login&"+mfaClientProps.optString("REDIRECT_URI_PARAMS")).forward(request, response);
            } else
            {
                // Both MFA attributes are cleared before going to the error page. loginAccount
                // only tries to finish an MFA login while MFA_CLIENT_PROPS is present, so the next
                // attempt starts from the first factor.
                session.removeAttribute("MFA_PROPS");
                session.removeAttribute("MFA_CLIENT_PROPS");
                request.getRequestDispatcher("/RestAPI/AuthenticationAPI?operation=error").forward(request, response);
            }
        }catch(Exception e)
        {
            logger.log(Level.INFO, "Exception occurred :: ", e);
            responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(
                    ADSSPAPIUtil.getStatusObject("adssp_api_exception","SEVERITY_HIGH","TYPE","ACTIVE DIRECOTRY")));
        }
        return mapping.findForward("success");
    }

    /**
     * Builds the login response for the app. It decrypts the domain name and password, trims the
     * user name and records the app token. It then chooses the login path from the client's
     * feature support, and reports LOGIN_STATUS, a FORWARD of LOGIN and the locale in RESPONSE.
     */
    public static ActionForward login(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
        throws Exception
    {
        // The text "null" is the sentinel. It stays that way when neither login path runs, for
        // example an outdated app with backward-compatible login switched off, and LOGIN_STATUS
        // then reports "null" next to the eSTATUS update message.
        String loginStatus="null";
        JSONObject responseObj = new JSONObject();


        // The domain name arrives AES-128 encrypted and is decrypted before any lookup. The user
        // name arrives in plain text and is only trimmed.
        String domainName = CommonUtil.decryptAES128(request.getParameter("domainName"));
        String loginName = request.getParameter("userName");

        if(loginName != null)
        {
            loginName = loginName.trim();
        }
        // IS_ENCRYPTED goes through parseBoolean, so anything other than a case-insensitive
        // "true", including a missing parameter, gives false. That flag and the raw password are
        // then passed to SecurityHandler.
        String password = SecurityHandler.getDecryptedPassword(Boolean.parseBoolean(request.getParameter("IS_ENCRYPTED")),request.getParameter("password"),request);

        HttpSession session = request.getSession();


        // Concatenating with "" means a missing oldAppToken parameter is stored as the text "null"
        // rather than as a null attribute.
        session.setAttribute("appToken",request.getParameter("oldAppToken")+"");

        // Clients that pass this feature-support check get loginAccount, which can start MFA.
        // Older clients get loginAccountBC only while the
        // ALLOW_APP_LOGIN_WITHOUT_MFA_IN_OLD_VERSION system parameter is on. All other clients get
        // the update-app message.
        if(MobileUtil.isThisFeatureSupported(request, Long.valueOf(161), Long.valueOf(157)))
        {
            loginStatus=loginAccount(loginName,password,domainName,request,response);
        }
        else if(ADSSPPersUtil.getSymParamInBool("ALLOW_APP_LOGIN_WITHOUT_MFA_IN_OLD_VERSION"))
        {
            loginStatus=loginAccountBC(loginName,password,domainName,request,response);
        }
        else
        {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
            responseObj.put("eSTATUS",rb.getString("adssp.login.mobile.update_app_exception"));
        }


        // On success the authorized API is dispatched first. JSONObject.put replaces existing
        // keys, so the LOGIN_STATUS written a few lines below holds the final value, "true".
        if(loginStatus.equals("true"))
        {
            responseObj.put("LOGIN_STATUS","success");
            ADSSPAPIUtil.goToAuthorizedAPI(request, response);
        }

        responseObj.put("FORWARD","LOGIN");
        responseObj.put("LOGIN_STATUS",loginStatus);
        responseObj.put("LOCALE",ADSSPAPIUtil.getLocale(1L,request));
        //set the JSONObject in request
        request.setAttribute("RESPONSE", responseObj);

        return mapping.findForward("success");
    }

    /**
     * Ends an app session. It invalidates the auto-login token if one was issued, deletes any
     * pending mobile MFA request, closes the accounting session and invalidates the HttpSession.
     * It reports LOGOUT_STATUS "success" regardless of which of those steps had anything to do.
     */
    public static ActionForward logout(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
        throws Exception
    {
        JSONObject responseObj = new JSONObject();

        HttpSession session = request.getSession();
        String authToken = (String) session.getAttribute("AUTH_TOKEN");
        Long loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
        if(authToken != null)
        {
            // Only a session that received an AUTH_TOKEN during login (auto-login enabled) has a
            // token to invalidate.
            AuthTokenHandler.invalidateAuthToken(session);
        }

        // MFAUtil finds the pending MFA request ID in the session. When one exists, it is deleted
        // so the push request cannot be answered after logout.
        String requestID = MFAUtil.getRequestIdFromSession(session);

        if(requestID!=null)
        {
            MobileOneAuthHandler.deleteRequest(requestID);
        }

        APIAuthenticator mADAuth = new APIAuthenticator();
        // This has to run before session.invalidate(). Under the Servlet API, reading attributes
        // from an invalidated session throws IllegalStateException, so the accounting session ID
        // would be out of reach afterwards.
        if(request.getSession().getAttribute("AAA_SESSION_ID")!=null )
        {
        	mADAuth.closeAccSession((Long)request.getSession().getAttribute("AAA_SESSION_ID"));
        }
        session.invalidate();
        responseObj.put("LOGOUT_STATUS","success");
        responseObj.put("LOCALE",ADSSPAPIUtil.getLocale(1L,request));
        //set the JSONObject in request
        request.setAttribute("RESPONSE", responseObj);

        logger.log(Level.INFO,"Logout successfull");
        return mapping.findForward("success");
    }

    /**
     * A health check that also does device housekeeping. With none of DEVICE_ID, DEVICE_DETAILS or
     * ONE_AUTH_UNIQUE_TOKEN present it only reports MOBILE_APP_AUTH_SUPPORTED. Otherwise it
     * records device details, clears enrollments for a fresh install or for devices whose token
     * fails validation, and returns server status, timeout, locale and the SSL and TLS enforcement
     * flags.
     */
    public static ActionForward isServerAlive(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
        throws Exception
    {
        JSONObject responseObj = new JSONObject();

        try
        {

            // Example: a request carrying only ANDROID_ID takes this short path and gets back the
            // single key MOBILE_APP_AUTH_SUPPORTED.
            if(!request.getParameterMap().containsKey("DEVICE_ID") && !request.getParameterMap().containsKey("DEVICE_DETAILS") && !request.getParameterMap().containsKey("ONE_AUTH_UNIQUE_TOKEN"))
            {
                responseObj.put("MOBILE_APP_AUTH_SUPPORTED", "true");

                request.setAttribute("RESPONSE", responseObj);
                return mapping.findForward("success");
            }
            String androidID = request.getParameter("ANDROID_ID");
            // deviceID stays empty when DEVICE_ID is absent. The cleanup and token checks below
            // then run with the empty value or skip it, depending on the branch.
            String deviceID = "";
            if(request.getParameterMap().containsKey("DEVICE_ID"))
            {
                deviceID=com.calvodex.adssp.server.mobile.MobileUtil.getDeviceID(request);
            }

            if(request.getParameter("DEVICE_DETAILS") != null && request.getParameter("DEVICE_DETAILS").equals("true"))
            {
                int providerId = 0;
                // A User-Agent of exactly "NAPP_Android" maps to provider 2, and any other value
                // to 1. A missing User-Agent makes getHeader return null, equals then throws, and
                // the request ends in the catch block with the exception status.
                String deviceOS = request.getHeader("User-Agent");
                if(deviceOS.equals("NAPP_Android")) providerId = 2;
                else providerId = 1;

                // Missing model or OS version parameters are sent as empty strings rather than
                // null.
                String deviceModel = (request.getParameter("DEVICE_MODEL")) != null ? request.getParameter("DEVICE_MODEL") : "";
                String osVersion = (request.getParameter("OS_VERSION")) != null ? request.getParameter("OS_VERSION") : "";

                if(METrackHandler.enrollDeviceDetails(providerId,deviceModel,deviceID,osVersion))
                {
                    logger.log(Level.INFO,"METrack Device details are updated");
                }
                else
                {
                    logger.log(Level.INFO,"Exception occured while updating METrack device details");
                }
            }
            // The presence of NEWLY_INSTALLED, whatever its value, wipes the device's previous
            // state for both the DEVICE_ID-derived ID and ANDROID_ID. For each ID the push token
            // is removed, the login ID and enrolled values are read, the device enrollment is
            // removed, and then the enrollment for that login and those values is removed.
            if(request.getParameterMap().containsKey("NEWLY_INSTALLED"))
            {
                logger.log(Level.INFO,"newly installed true");
                // Empty IDs are skipped, so a fresh install that sends only ANDROID_ID cleans up
                // just that ID.
                if(!StringUtil.isEmpty(deviceID))
                {
                    PNEnrollmentHandler.removeOldTokenEntry(deviceID);
                    Long loginID = MobileOneAuthHandler.getLoginIDForDeviceID(deviceID);
                    Long enrolledValues = MobileOneAuthHandler.getEnrolledValuesForDevice(deviceID);
                    MobileOneAuthHandler.removeOldEnrollment(deviceID);
                    MobileOneAuthHandler.removeOneAuthEnrollment(loginID,enrolledValues);
                }
                if(!StringUtil.isEmpty(androidID))
                {
                    PNEnrollmentHandler.removeOldTokenEntry(androidID);
                    Long loginID = MobileOneAuthHandler.getLoginIDForDeviceID(androidID);
                    Long enrolledValues = MobileOneAuthHandler.getEnrolledValuesForDevice(androidID);
                    MobileOneAuthHandler.removeOldEnrollment(androidID);
                    MobileOneAuthHandler.removeOneAuthEnrollment(loginID,enrolledValues);
                }
            }
            else {

                // This call fills the ONE_AUTH_UNIQUE_TOKEN request attribute that the next line
                // reads, so it must come first.
                MobileOneAuthHandler.validateAndSetOneAuthTokenDetails(request);
                String oneAuthUniqueToken = (String) request.getAttribute("ONE_AUTH_UNIQUE_TOKEN");
                // When the token does not validate for the device, that device's enrollment and
                // the login's enrollment are removed. The app then sees the device as not
                // enrolled.
                if (!MobileOneAuthHandler.isOneAuthTokenValid(oneAuthUniqueToken, deviceID))
                {
                    Long loginId = MobileOneAuthHandler.getLoginIDForDeviceID(deviceID);
                    Long enrolledValues = MobileOneAuthHandler.getEnrolledValuesForDevice(deviceID);
                    /* Remove old data and details*/
                    MobileOneAuthHandler.removeOldEnrollment(deviceID);
                    MobileOneAuthHandler.removeOneAuthEnrollment(loginId, enrolledValues);
                }
                // ANDROID_ID is checked against the same token only when the client sent one.
                if (!StringUtil.isEmpty(androidID) && !MobileOneAuthHandler.isOneAuthTokenValid(oneAuthUniqueToken, androidID) )
                {
                    Long loginId = MobileOneAuthHandler.getLoginIDForDeviceID(androidID);
                    Long enrolledValues = MobileOneAuthHandler.getEnrolledValuesForDevice(androidID);
                    MobileOneAuthHandler.removeOldEnrollment(androidID);
                    MobileOneAuthHandler.removeOneAuthEnrollment(loginId,enrolledValues);
                }
            }
            // USE_ANDROID_ID is true on every response that reaches this point.
            responseObj.put("USE_ANDROID_ID",true);

            responseObj.put("MOBILE_APP_AUTH_SUPPORTED", "true");
            responseObj.put("REQUEST_TIMEOUT", ADSSPPersUtil.getSyMParameter("REQUEST_TIMEOUT"));

            responseObj.put("SERVER_STATUS", "success");
            responseObj.put("LOCALE",ADSSPAPIUtil.getLocale(1L,request));
            // These flags are added only when the mobile app setting is enabled. When it is
            // disabled the key is absent rather than "false".
            if(com.calvodex.adssp.server.mobile.MobileUtil.isMobileAppSettingEnabled("FORCE_SSL_PINNING"))
            {
                responseObj.put("FORCE_SSL_PINNING","true");
            }
            if(com.calvodex.adssp.server.mobile.MobileUtil.isMobileAppSettingEnabled("FORCE_TLS_VALIDATION"))
            {
                responseObj.put("FORCE_TLS_VALIDATION","true");
            }
            //set the JSONObject in request
            request.setAttribute("RESPONSE", responseObj);
        }

        catch(Exception e)
        {
            logger.log(Level.INFO, "Exception occurred :: ", e);
            responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(
                    ADSSPAPIUtil.getStatusObject("adssp_api_exception","SEVERITY_HIGH","TYPE","ACTIVE DIRECOTRY")));
            request.setAttribute("RESPONSE", responseObj);
        }
        return mapping.findForward("success");
    }

    /**
     * Supplies the login page data: captcha setting, whether to show domains, the domain list,
     * locale, SSL and TLS flags, the passwordless flag and, for newer clients, encryption key
     * details. It throws away any existing session first, then carries the two app tokens over
     * into the new session.
     */
    public static ActionForward domainList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws JSONException
    {
        JSONObject responseObj = new JSONObject();

        try {


            HttpSession session = request.getSession();
            // The app tokens are read before the session is invalidated, because invalidation
            // drops them. They are written back at the end into the session that
            // request.getSession() creates afresh.
            String newAppToken= (String) session.getAttribute("newAppToken");
            String oldAppToken= (String) session.getAttribute("appToken");


            APIAuthenticator mADAuth = new APIAuthenticator();

            // The accounting session is closed while the old session can still be read.
            // invalidate() follows straight after.
            if(request.getSession().getAttribute("AAA_SESSION_ID")!=null )
            {
            	mADAuth.closeAccSession((Long)request.getSession().getAttribute("AAA_SESSION_ID"));
            }

            // After this call, every request.getSession() below returns a new empty session. That
            // is where the encryption key details and the restored tokens end up.
            session.invalidate();
            ArrayList logonList  =  DomainUtil.getDropDownDomains(true,request);
            String captcha =  ADSSPPersUtil.getSyMParameter("SHOW_CAPTCHA_LOGIN_PAGE");
            responseObj.put("CAPTCHA", captcha);
            responseObj.put("SHOW_DOMAIN", String.valueOf(MobileUtil.showDomainList()));
            responseObj.put("DOMAIN_LIST",logonList);
            // DEFAULT_DOMAIN is always sent as an empty string.
            responseObj.put("DEFAULT_DOMAIN", "");
            responseObj.put("LOCALE",ADSSPAPIUtil.getLocale(1L,request));

            String deviceID = com.calvodex.adssp.server.mobile.MobileUtil.getDeviceID(request);

            if(com.calvodex.adssp.server.mobile.MobileUtil.isMobileAppSettingEnabled("FORCE_SSL_PINNING"))
            {
                responseObj.put("FORCE_SSL_PINNING","true");
            }
            if(com.calvodex.adssp.server.mobile.MobileUtil.isMobileAppSettingEnabled("FORCE_TLS_VALIDATION"))
            {
                responseObj.put("FORCE_TLS_VALIDATION","true");
            }

            // Fresh-install cleanup applies only to native app requests that also carry
            // NEWLY_INSTALLED.
            if(MobileUtil.isNativeApp(request) && request.getParameterMap().containsKey("NEWLY_INSTALLED"))
            {
                cleanOlderAppDetails(deviceID, responseObj);
            }

            // The flag is true only when passwordless login is enabled for at least one policy and
            // the passwordless MFA feature is licensed. If either check fails it is false.
            responseObj.put("PRODUCT_MFA_PWDLESS_LOGIN",MFAUtil.isProductPwdlessLoginEnabledForAnyPolicy() && LicenseComponentUtil.isFeatureLicensed(LicenseComponentUtil.LICENSE_FEATURES.PASSWORDLESS_APPLICATION_MFA));
            // This nested try means that a failure setting up encryption details is only logged.
            // The rest of the domain list response is still returned.
            try
            {
                if(MobileUtil.isThisFeatureSupported(request, Long.valueOf(145), Long.valueOf(141)))
                {
                    // The new session and the response object are both passed in, so the key
                    // details are tied to the session that the following login request will use.
                    SecurityHandler.setEncryptionKeyDetails(request.getSession(), responseObj);
                }
            }
            catch(Exception e)
            {
                logger.log(Level.INFO,"Exception occurred :: ",e );
            }

            if(newAppToken!= null)
            {
                request.getSession().setAttribute("newAppToken",newAppToken);
            }
            if(oldAppToken!= null)
            {
                request.getSession().setAttribute("appToken",oldAppToken);
            }
            //set the JSONObject in request
            request.setAttribute("RESPONSE", responseObj);

        }
        catch(Exception e)
        {
            logger.log(Level.INFO, "Exception occurred :: ", e);
            responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(
                    ADSSPAPIUtil.getStatusObject("adssp_api_exception","SEVERITY_HIGH","TYPE","ACTIVE DIRECOTRY")));
            request.setAttribute("RESPONSE", responseObj);
        }
        return mapping.findForward("success");
    }

    /**
     * Removes a device's push token and its enrollments in the same order isServerAlive uses for a
     * fresh install: read the login ID and enrolled values, remove the device enrollment, then
     * remove the enrollment for that login. NEW_INSTALLATION_SUCCESS is set only when a non-empty
     * ID was processed, so a null or empty ID leaves the response unchanged.
     */
    public static void cleanOlderAppDetails(String deviceUniqueId, JSONObject responseObj) throws Exception
    {
        logger.log(Level.INFO,"newly installed true");
        if(deviceUniqueId != null && !deviceUniqueId.equals(""))
        {
            PNEnrollmentHandler.removeOldTokenEntry(deviceUniqueId);
            Long loginID = MobileOneAuthHandler.getLoginIDForDeviceID(deviceUniqueId);
            Long enrolledValues = MobileOneAuthHandler.getEnrolledValuesForDevice(deviceUniqueId);
            MobileOneAuthHandler.removeOldEnrollment(deviceUniqueId);
            MobileOneAuthHandler.removeOneAuthEnrollment(loginID,enrolledValues);
            responseObj.put("NEW_INSTALLATION_SUCCESS", "true");
        }
    }

    /**
     * Builds the not-authorized response. If homeProps marked this request, it first adds the home
     * properties. It resolves the locale with the session's login ID, defaulting to 1, and
     * invalidates the session before returning.
     */
    public static ActionForward error(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)  throws JSONException
    {
        JSONObject responseObj = new JSONObject();
        try
        {
            logger.log(Level.INFO,"API: Error -Not authorized to view the content ");
            JSONObject status = ADSSPAPIUtil.getStatusObject("adssp.common.error.not_authorized", "SEVERITY_HIGH", "ERROR", "ACTIVE DIRECTORY");
            JSONArray statusArray = new JSONArray();
            statusArray.put(status);
            // String.valueOf turns a missing attribute into "null", so only the literal "true" set
            // by homeProps on the same request passes.
            String requireHomeProps = String.valueOf(request.getAttribute("homePropsAPICall"));
            if(requireHomeProps!=null && requireHomeProps.equalsIgnoreCase("true"))
            {
                AuthHandler.getHomeProps(request, responseObj);
            }
            responseObj.put("STATUS", statusArray);
            Long loginID=1L;
            // The login ID is copied out before invalidate(), because the session cannot be read
            // afterwards and the locale lookup needs it.
            if(request.getSession().getAttribute("ADMP_SESSION_LOGIN_ID")!=null)
            {
                loginID = (Long)request.getSession().getAttribute("ADMP_SESSION_LOGIN_ID");
            }
            request.getSession().invalidate();
            responseObj.put("LOCALE",ADSSPAPIUtil.getLocale(loginID,request));
            request.setAttribute("RESPONSE", responseObj);
        } catch (Exception e)
        {
            logger.log(Level.INFO, "Exception occurred :: ", e);
            responseObj.put("STATUS", ADSSPAPIUtil.getStatusArray(
                    ADSSPAPIUtil.getStatusObject("adssp_api_exception","SEVERITY_HIGH","TYPE","ACTIVE DIRECOTRY")));
            request.setAttribute("RESPONSE", responseObj);
        }
        return mapping.findForward("success");
    }

    /**
     * Supplies the app home screen data. It stores the app tokens in the session and migrates a
     * changed device ID. It then fills the home properties, auto-login and mobile MFA details, the
     * SSL and TLS flags, build number and rooted-device policy. On an exception it only logs, so
     * no RESPONSE attribute is set.
     */
    public static ActionForward homeProps(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)  throws JSONException
    {
        JSONObject responseObj = new JSONObject();

        try
        {
            String newAppToken= request.getParameter("newAppToken");
            String oldAppToken= request.getParameter("oldAppToken");

            String currentDeviceId = request.getParameter("CURRENT_DEVICE_ID");
            String oldDeviceId = request.getParameter("OLD_DEVICE_ID");

            String deviceID = com.calvodex.adssp.server.mobile.MobileUtil.getDeviceID(request);

            // These tokens are copied into the session so that domainList can carry them across
            // its session reset.
            if(newAppToken!= null)
            {
                HttpSession session = request.getSession();
                session.setAttribute("newAppToken",newAppToken);
            }

            if(oldAppToken!= null)
            {
                HttpSession session = request.getSession();
                session.setAttribute("appToken",oldAppToken);
            }

            // Example: OLD_DEVICE_ID "a" and CURRENT_DEVICE_ID "b" update the stored ID and return
            // USE_DEVICE_ID "b". If the two are equal, or either one is missing or empty, the
            // update is skipped.
            if(currentDeviceId!= null && oldDeviceId!= null && !currentDeviceId.equals("") && !oldDeviceId.equals("") && !currentDeviceId.equals(oldDeviceId))
            {
                logger.log(Level.INFO,"Updating Device Id......");
                MobileUtil.updateDeviceId(oldDeviceId, currentDeviceId);
                responseObj.put("USE_DEVICE_ID", currentDeviceId);
            }

            AuthHandler.getHomeProps(request, responseObj);
            // The marker is set after the home properties are built. If error is reached later
            // within this same request, it adds the home properties to its response too.
            request.setAttribute("homePropsAPICall", "true");

            if(MobileUtil.isNativeApp(request) && request.getParameterMap().containsKey("NEWLY_INSTALLED"))
            {
                cleanOlderAppDetails(deviceID, responseObj);
            }

            AuthHandler.setAutoLoginResponse(request, response, responseObj);
            // isServerAlive uses the same call to fill the ONE_AUTH_UNIQUE_TOKEN request
            // attribute. Here it runs just before the mobile MFA details are added to the
            // response.
            MobileOneAuthHandler.validateAndSetOneAuthTokenDetails(request);
            MobileOneAuthHandler.setMobileOneAuthDetails(request, responseObj);

            if(com.calvodex.adssp.server.mobile.MobileUtil.isMobileAppSettingEnabled("FORCE_SSL_PINNING"))
            {
                responseObj.put("FORCE_SSL_PINNING","true");
            }
            if(com.calvodex.adssp.server.mobile.MobileUtil.isMobileAppSettingEnabled("FORCE_TLS_VALIDATION"))
            {
                responseObj.put("FORCE_TLS_VALIDATION","true");
            }

            responseObj.put("BUILD_NO", com.calvodex.ads.fw.util.CommonUtil.getBuildNumber());
            responseObj.put("ALLOW_ROOTED_DEVICES", MobileUtil.isRootedDeviceAllowed());

            //set the JSONObject in request
            request.setAttribute("RESPONSE", responseObj);
        }
        catch(Exception e)
        {
            logger.log(Level.INFO, "Exception occurred :: ", e);
        }
        return mapping.findForward("success");
    }

    /**
     * Single-factor login for older app versions; no MFA check is made. It rejects users already
     * logged on, authenticates, then creates the principal and accounting session, issues an
     * auto-login token and checks the device enrollment. It returns "true", "null" when
     * authenticate() returns false, or an error key.
     */
    public static String loginAccountBC(String loginName,String password,String domainName,HttpServletRequest request,HttpServletResponse response) throws Exception
    {
        String loginStatus="null";
        JSONObject responseObj = new JSONObject();

    	try
        {

    		APIAuthenticator mADAuth = new APIAuthenticator();
    		mADAuth.init(loginName, password, domainName, request);
    		 //Same user can be logged in or not decision
            if(mADAuth.userLoggedOnCount(loginName, domainName)>0)
            {
                throw new LoginException("adssp.login.common.error.user_already_loggedin");
            }

    	    if(mADAuth.authenticate())
            {   
                mADAuth.createUserPrincipal();
                
                // The accounting session ID stored here is the one that logout and domainList
                // later close.
                request.getSession().setAttribute("AAA_SESSION_ID",mADAuth.createAccSession(request));
                loginStatus="true";

                HttpSession session = request.getSession();
                Long loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");

                // A token is generated only when auto-login is enabled and the session holds a
                // login ID. An AUTH_TOKEN parameter sent by the client is passed in, and without
                // one an empty string is passed.
                if(MobileUtil.isAutoLoginEnabled() && loginId!=null)
                {
                    String authToken ="";
                    if(request.getParameterMap().containsKey("AUTH_TOKEN"))
                    {
                        authToken = request.getParameter("AUTH_TOKEN");
                    }
                    // A null result leaves any existing AUTH_TOKEN attribute untouched.
                    authToken=AuthTokenHandler.generateAuthToken(loginId,session,authToken);
                    if(authToken!=null)
                    {
                        session.setAttribute("AUTH_TOKEN",authToken);
                    }
                }

                String deviceUniqueId = request.getParameter("DEVICE_UNIQUE_ID");
                if(deviceUniqueId!=null)
                {
                    MobileOneAuthHandler.checkOneAuthEnrollment(loginId,deviceUniqueId);
                }
            }

            // This runs whether or not authentication succeeded. A pending must-change-password
            // audit is written when the session flag holds the text "true".
            if(Boolean.valueOf((String) request.getSession().getAttribute("isUMCPYetToBeAudited")))
            {
                Authenticator auth = new Authenticator();
                auth.umcpAudit(request.getSession());
            }
        }
        catch(LoginException le)
        {
            // For a must-change-password result that the user is allowed to act on, it sets the
            // UMCP flags. It then forwards to ChangePasswordAPI with the URL-encoded names taken
            // from the LOGIN_NAME and DOMAIN_NAME request attributes.
            if(le.getMessage().equals("adssp.login.common.error.must_change_pwd") && LoginUtil.isUserAllowedToChangePwd(request))
            {
                logger.log(Level.INFO,"User must change password ");

                request.getSession().setAttribute("HANDLE_UMCP", true);
                request.getSession().setAttribute("IS_UMCP_REQUEST", true);
                loginName = (String) request.getAttribute("LOGIN_NAME");
                domainName =(String) request.getAttribute("DOMAIN_NAME");

                String apiToCall="ChangePasswordAPI?operation=UMCP&"+"loginName="+URLEncoder.encode(loginName) +"&"+"domainName="+URLEncoder.encode(domainName);

                String deviceId =request.getParameter("DEVICE_UNIQUE_ID");
                if(deviceId != null)
                {
                    Long loginId = ADMPUserHandler.getLoginId(loginName,domainName);
                    MobileOneAuthHandler.checkOneAuthEnrollment(loginId, deviceId);
                }
                RequestDispatcher disp = request.getRequestDispatcher(apiToCall);
                disp.forward(request, response);
            }
            // Execution continues after the forward above, so the returned status is still the
            // exception key, or invalid_login after masking.
            logger.log(Level.INFO,"API: login - Exception occured :: "+le.getMessage());
            responseObj.put("FORWARD","LOGIN");
            // The real key is replaced only when all four conditions hold. Example: a key in the
            // restricted list but not the allowed list, with enumeration protection both enabled
            // and forced, returns "adssp.login.common.error.invalid_login". If any one condition
            // is false, the raw key is returned.
            if(!com.calvodex.adssp.server.login.util.LoginUtil.ALLOWED_ALERT_MSGS.has(le.getMessage())
                    && com.calvodex.adssp.server.login.util.LoginUtil.RESTRICTED_ALERT_MSGS.has(le.getMessage())
                    && ADSSPPersUtil.isUserEnumerationEnabled() && ADSSPPersUtil.isUserEnumerationForced()) // To prevent enumeration
            {
                responseObj.put("LOGIN_STATUS","adssp.login.common.error.invalid_login");
                loginStatus= "adssp.login.common.error.invalid_login";
            }
            else 
            {
                responseObj.put("LOGIN_STATUS",le.getMessage());
                loginStatus=le.getMessage();
            }
        }
        catch(Exception e)
        {
            loginStatus=e.getMessage();
            logger.log(Level.INFO,"API: login - Exception occurred :: "+e.getMessage(),e);
        }

    	return loginStatus;
    }

    /**
     * The main app login, which returns "true", "null" or an error key. It either finishes a login
     * whose MFA step has completed, or authenticates the first factor and lets CheckTFA decide
     * whether MFA is still needed. Only once it is authenticated does it issue the auto-login
     * token, check the device enrollment and create the principal and accounting session. Failures
     * are mapped to masked keys and leave no login ID in the session.
     */
    public static String loginAccount(String loginName,String password,String domainName,HttpServletRequest request,HttpServletResponse response) throws Exception
    {
        String loginStatus="null";
        JSONObject responseObj = new JSONObject();
        HttpSession session = request.getSession();
        APIAuthenticator mADAuth = new APIAuthenticator();

        try
        {
            // Mobile App Authentication Entry
            // Client need to login before calling the actions -- api/mobile or api/client
            if(ADSSPAPIUtil.isMobileAppURIAuthenticated(request))
            {
                if(Boolean.valueOf(String.valueOf(session.getAttribute("HANDLE_UMCP"))))
                {
                    loginName = (String) session.getAttribute("LOGIN_NAME");
                    domainName = (String) session.getAttribute("DOMAIN_NAME");
                }
                else
                {
                    throw new LoginException("adssp.login.common.error.user_already_loggedin");
                }
            }

            mADAuth.init(loginName, password, domainName, request);

            boolean isAuthenticated = false;
            //Check TFA
            if (request.getParameter("AUTHRULE_NAME")!=null && request.getParameter("AUTHRULE_NAME").equalsIgnoreCase("RSAAuthenticator"))
            {
                String operation = (String) session.getAttribute("PSS_OPERATION");
                // The comparison ignores case, so the "twoFactor" value that CheckTFA stores
                // matches "twofactor" here.
                if (operation!=null && operation.equalsIgnoreCase("twofactor") && session.getAttribute("MFA_CLIENT_PROPS") != null)
                {
                    JSONObject mfaClientProps = (JSONObject) session.getAttribute("MFA_CLIENT_PROPS");
                    JSONObject mfaProps = (JSONObject) session.getAttribute("MFA_PROPS");
                    // The MFA result is accepted only for the same user. The request's login and
                    // domain names must equal, ignoring case, the DOMAIN_USER_NAME and DOMAIN_NAME
                    // held in MFA_PROPS.
                    if(!loginName.equalsIgnoreCase(mfaProps.optString("DOMAIN_USER_NAME", null)) || !domainName.equalsIgnoreCase(mfaProps.optString("DOMAIN_NAME",null)))
                    {
                        throw new LoginException("adssp.login.common.error.tfa.session_attrib_differs");
                    }

                    if (mfaClientProps != null && mfaClientProps.has("MFA_STATUS")) {
                        JSONObject mfaStatus = mfaClientProps.optJSONObject("MFA_STATUS");
                        // Both MFA attributes are removed before the status is checked, so each
                        // MFA result can be used for one login call only, whether it passed or
                        // failed.
                        session.removeAttribute("MFA_PROPS");
                        session.removeAttribute("MFA_CLIENT_PROPS");
                        if (!mfaStatus.optString("STATUS").equalsIgnoreCase("SUCCESS"))
                        {
                            // The STATUS_MESSAGE becomes the LoginException key and goes through
                            // the same masking as other login errors.
                            throw new LoginException(mfaStatus.optString("STATUS_MESSAGE"));
                        }
                        isAuthenticated = true;

                        if (mfaClientProps.has("AUDIT_TYPE"))
                        {
                            // When the MFA result asks for an audit, this writes a manual-login
                            // user-attempt record with an empty error message and status 1 for the
                            // session's POLICY_ID.
                            String errMsg = "";
                            String auditType = "adssp.reports.audit_report.user_attempts.type_manual_login_text";
                            int status = 1;
                            JSONObject requestObject = new JSONObject();
                            CommonUtil.parseRequest(request, requestObject);
                            AuditAPI.getInstance().addUserAttemptsAuditLog(
                                    com.adventnet.sym.adsm.common.server.util.CommonUtil.getIPAddress(request),
                                    SelfServiceUtil.getSSPAccessMode(requestObject),
                                    loginName,
                                    domainName,
                                    auditType,
                                    errMsg,
                                    status,
                                    (Long) session.getAttribute("POLICY_ID")
                            );
                        }

                        Long loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
                        // CheckTFA removed ADMP_SESSION_LOGIN_ID when it started MFA, so the
                        // session login is rebuilt here. The steps are: the logged-on check,
                        // domain-user validation for the policy, DN and groups, a license for an
                        // existing account or creation of a new one, then the session attributes
                        // and the user principal.
                        if (loginId == null) {
                            //Same user can be logged in or not decision
                            if(mADAuth.userLoggedOnCount(loginName, domainName)>0)
                            {
                                throw new LoginException("adssp.login.common.error.user_already_loggedin");
                            }

                            String serviceName = null;
                            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
                            Hashtable sessionHash = new Hashtable();
                            try
                            {
                                // The returned table supplies the policy ID, distinguished name
                                // and groups that setSessionAttributes copies into the session.
                                Hashtable polPermission = ADMPADAuthenticator.isValidDomainUser(loginName,domainName);
                                Long policyId = (Long)polPermission.get("policyId");
                                sessionHash.put("USER_DN",(String)polPermission.get("distinguishedName"));
                                sessionHash.put("userGroups",polPermission.get("userGroups"));
                                DataObject accountDO = ADAuthHandler.getAccountDO(loginName, domainName, serviceName);
                                if(accountDO != null && !accountDO.isEmpty())
                                {
                                    Row row = accountDO.getRow("AaaLogin");
                                    Long userId = (Long)row.get("LOGIN_ID");
                                    try
                                    {
                                        // An existing account consumes a default user license if
                                        // it does not already hold one. Any failure there is
                                        // raised as license_exceeded.
                                        LicenseUtil.consumeDefaultUserLicenseIfNot(userId);
                                    }
                                    catch(Exception ex)
                                    {
                                        throw new LoginException("adssp.exception.java.license.license_exceeded_contact_admin");
                                    }

                                }
                                else
                                {
                                    try
                                    {
                                        // A domain user with no account yet is added, and the
                                        // account is read again so that setSessionAttributes gets
                                        // a populated object.
                                        ADMPUserHandler.addDomainUser(loginName, domainName);
                                        accountDO = ADAuthHandler.getAccountDO(loginName, domainName, serviceName);
                                    }
                                    catch(ADSSPException sspEx)
                                    {
                                        throw new LoginException(sspEx.getMessage(request));
                                    }
                                    catch(Exception e)
                                    {
                                        throw new LoginException(e.getMessage());
                                    }
                                }

                                mADAuth.setSessionAttributes(accountDO, session, rb, sessionHash,policyId,domainName);
                                mADAuth.createUserPrincipal();
                            }catch(Exception e)
                            {
                                // This catch wraps the whole rebuild. Any failure inside it,
                                // including the license_exceeded and add-user messages raised
                                // above, reaches the client as invalid_login.
                                throw new LoginException("adssp.login.common.error.invalid_login");
                            }

                        }


                        // PWD_EXPIRED is set by the must-change-password handling in the catch
                        // block below. It turns a completed MFA into a must_change_pwd result,
                        // with the names placed on the request so that the catch block can forward
                        // to ChangePasswordAPI.
                        if(session.getAttribute("PWD_EXPIRED")!=null)
                        {
                            request.setAttribute("DOMAIN_NAME", domainName);
                            request.setAttribute("LOGIN_NAME", loginName);
                            throw new LoginException("adssp.login.common.error.must_change_pwd");
                        }
                    }
                }
            }
            else
            {
                //Same user can be logged in or not decision
                if(mADAuth.userLoggedOnCount(loginName, domainName)>0)
                {
                    throw new LoginException("adssp.login.common.error.user_already_loggedin");
                }
                //Check Auth
                if(mADAuth.authenticate())
                {
                    Long loginId= (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
                    // POLICY_ID defaults to -1 when the session has none, and that value is what
                    // CheckTFA receives.
                    Long policyId = (Long)(session.getAttribute("POLICY_ID") != null ? session.getAttribute("POLICY_ID") : -1L);


                    // MFA is not checked again while a must-change-password flow is in progress.
                    if(!Boolean.valueOf(String.valueOf(session.getAttribute("HANDLE_UMCP"))))
                    {
                        CheckTFA(request,loginId,policyId,response,loginName,domainName);
                    }

                    // CheckTFA leaves MFA_CLIENT_PROPS in the session only when a second factor is
                    // still due. Example: a policy with no identity details leaves it absent, so
                    // the login completes here. A partially enrolled user keeps it set, and the
                    // method returns "null" until the MFA completion call.
                    isAuthenticated = session.getAttribute("MFA_CLIENT_PROPS") == null;
                }
            }

            if (isAuthenticated)
            {
                loginStatus="true";

                Long loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
                if(MobileUtil.isAutoLoginEnabled() && loginId!=null)
                {
                    String authToken ="";
                    if(request.getParameterMap().containsKey("AUTH_TOKEN"))
                    {
                        authToken=request.getParameter("AUTH_TOKEN");
                    }
                    authToken=AuthTokenHandler.generateAuthToken(loginId,session,authToken);
                    if(authToken!=null)
                    {
                        session.setAttribute("AUTH_TOKEN",authToken);
                    }
                }

                // The device ID here comes from MobileUtil.getDeviceUniqueID, whereas
                // loginAccountBC reads the DEVICE_UNIQUE_ID parameter directly.
                String deviceID= com.calvodex.adssp.server.mobile.MobileUtil.getDeviceUniqueID(request);

                if(deviceID!=null)
                {
                    MobileOneAuthHandler.checkOneAuthEnrollment(loginId,deviceID);
                }

                // The principal and accounting session are created only after MFA is settled, so a
                // user parked in MFA has neither.
                mADAuth.createUserPrincipal();
                session.setAttribute("AAA_SESSION_ID",mADAuth.createAccSession(request));
            }

            if(Boolean.valueOf((String) session.getAttribute("isUMCPYetToBeAudited")))
            {
                Authenticator auth = new Authenticator();
                auth.umcpAudit(session);
            }
        }
        catch(LoginException le)
        {
            // For must_change_pwd it sets the UMCP flags and PWD_EXPIRED. A valid account whose
            // request names a non-RSAAuthenticator AUTHRULE_NAME first goes through CheckTFA.
            // Without AUTHRULE_NAME, MFA is not checked here.
            if(le.getMessage().equals("adssp.login.common.error.must_change_pwd") && LoginUtil.isUserAllowedToChangePwd(request))
            {
                logger.log(Level.INFO,"User must change password ");
                session.setAttribute("HANDLE_UMCP",true);
                session.setAttribute("IS_UMCP_REQUEST",true);
                session.setAttribute("PWD_EXPIRED",true);

                AccountValidator validator = new ADAccountValidator(loginName, domainName);
                validator.validate();

                if (validator.isAccountValid() && validator.isLoginAllowed())
                {
                    Long loginId = validator.getLoginId();
                    Long policyId = ((ADAccountValidator) validator).getPolicyId();
                    if (request != null && request.getParameter("AUTHRULE_NAME") != null && !request.getParameter("AUTHRULE_NAME").equals("RSAAuthenticator")) {
                        CheckTFA(request, loginId, policyId, response, loginName, domainName);
                    }
                }
                // The password change is forwarded only when CheckTFA did not start MFA. Otherwise
                // the user finishes MFA first, and the completion branch raises must_change_pwd
                // again because PWD_EXPIRED is set.
                if(session.getAttribute("MFA_CLIENT_PROPS") == null)
                {
                    // The names come from the LOGIN_NAME and DOMAIN_NAME request attributes, not
                    // the method arguments. They are stored in the session, which lets the repeat
                    // call pass the already-authenticated check above.
                    loginName = (String) request.getAttribute("LOGIN_NAME");
                    domainName =(String) request.getAttribute("DOMAIN_NAME");
                    Long loginId= ADMPUserHandler.getLoginId(loginName,domainName);
                    session.setAttribute("DOMAIN_NAME",domainName);
                    session.setAttribute("LOGIN_NAME",loginName);
                    session.setAttribute("ADMP_SESSION_LOGIN_ID",loginId);

                    String apiToCall="ChangePasswordAPI?operation=UMCP&loginName="+URLEncoder.encode(loginName) +"&domainName="+URLEncoder.encode(domainName);
                    String deviceID= com.calvodex.adssp.server.mobile.MobileUtil.getDeviceUniqueID(request);
                    if(deviceID != null)
                    {
                        MobileOneAuthHandler.checkOneAuthEnrollment(loginId,deviceID);
                    }

                    RequestDispatcher disp = request.getRequestDispatcher(apiToCall);
                    disp.forward(request, response);
                }
            }
            else
            {
                logger.log(Level.SEVERE,"API: login - Exception occured :: "+le.getMessage());
                responseObj.put("FORWARD","LOGIN");
                // The raw key is shown unless it is USER_NOT_FOUND, or it is restricted, not
                // allowed and enumeration protection is both enabled and forced. Example:
                // USER_NOT_FOUND always becomes invalid_login, which loginAccountBC does not do.
                if(!le.getMessage().equalsIgnoreCase("USER_NOT_FOUND")
                        && (com.calvodex.adssp.server.login.util.LoginUtil.ALLOWED_ALERT_MSGS.has(le.getMessage())
                        || !com.calvodex.adssp.server.login.util.LoginUtil.RESTRICTED_ALERT_MSGS.has(le.getMessage())
                        || !ADSSPPersUtil.isUserEnumerationEnabled() || !ADSSPPersUtil.isUserEnumerationForced())) // To prevent enumeration
                {
                    responseObj.put("LOGIN_STATUS",le.getMessage());
                    loginStatus=le.getMessage();
                }
                else
                {
                    responseObj.put("LOGIN_STATUS","adssp.login.common.error.invalid_login");
                        loginStatus="adssp.login.common.error.invalid_login";
                }
                // On failure, any accounting session already recorded is closed and the login ID
                // is removed, so a failed attempt does not leave a usable session login.
                if(session.getAttribute("AAA_SESSION_ID") != null)
                {
                    mADAuth.closeAccSession((Long)session.getAttribute("AAA_SESSION_ID"));
                }
                session.removeAttribute("ADMP_SESSION_LOGIN_ID");
            }
        }
        catch(Exception e)
        {
            // Any other exception returns its message as the status and also removes the session
            // login ID.
            loginStatus=e.getMessage();
            session.removeAttribute("ADMP_SESSION_LOGIN_ID");
            logger.log(Level.SEVERE,"API: login - Exception occured :: "+e.getMessage());
        }

        return loginStatus;
    }

    /**
     * Decides whether the user still needs a second factor. With no identity details for the
     * policy it does nothing. Otherwise it reads the policy's MFA settings and stores an
     * enrollment token. A user who is not enrolled is either allowed to skip and enroll, or is
     * audited and rejected. A partially enrolled user is parked in MFA by setting MFA_CLIENT_PROPS
     * and removing the session login ID.
     */
    private static void CheckTFA(HttpServletRequest request, Long loginId, Long policyId, HttpServletResponse response, String loginName, String domainName) throws Exception
    {
        HttpSession session = request.getSession();
        JSONObject requestObject = new JSONObject();
        CommonUtil.parseRequest(request, requestObject);
        MFAUtil.parseRequest(request, requestObject);
        JSONArray authDetails = MFAConfigurationHandler.getIdentityDetails(policyId, requestObject, true, "SSPTFAVerificationsSettings", true);
        if(authDetails.length() > 0)
        {
            JSONArray colNames = new JSONArray()
                    .put("PRODUCT_MFA_NO_OF_FACTORS")
                    .put("SSO_APPS_MFA_NO_OF_FACTORS")
                    .put("PRODUCT_MFA_SESSION_EXPIRY_TIME")
                    .put("SSO_APPS_MFA_SESSION_EXPIRY_TIME")
                    .put("HIDE_CAPTCHA")
                    .put("PRODUCT_MFA_SESSION_EXPIRY")
                    .put("ENABLE_SSO_APPS_MFA_SESSION_EXPIRY")
                    .put("SSO_APPS_MFA_SKIP_AND_ENROLL")
                    .put("TFA_COOKIE_VALIDITY")
                    .put("SSO_APPS_MFA_TRUST_VALIDITY")
                    .put("SKIP_CHOOSE_RECIPIENT")
                    .put("PRODUCT_MFA_SKIP_AND_ENROLL");

            // This fetches the listed MFA columns of the policy from the SSPSecurity settings in
            // one call.
            JSONObject colValues= MFAUtil.getRequiredPCValues(policyId, colNames, "SSPSecurity");

            // A missing factor count defaults to 1.
            int noOfFactors = colValues.optInt("PRODUCT_MFA_NO_OF_FACTORS", 1);
            // Example: PRODUCT_MFA_SESSION_EXPIRY "1" with PRODUCT_MFA_SESSION_EXPIRY_TIME "30"
            // gives "30", and any other expiry flag gives "-1". get throws JSONException if the
            // expiry key is missing.
            String sessionExpiryTime = colValues.get("PRODUCT_MFA_SESSION_EXPIRY").equals("1") ? (String)colValues.get("PRODUCT_MFA_SESSION_EXPIRY_TIME") : "-1";

            EnrollmentToken enrollmentToken = com.calvodex.adssp.server.login.util.LoginUtil.getLoginEnrollmentToken(loginId, policyId, authDetails, "SSPTFAVerificationsSettings", noOfFactors, requestObject);
            session.setAttribute("ENROLLMENT_TOKEN", enrollmentToken);
            // MFA_PROPS is reset for every user who has identity details, so values from an
            // earlier attempt are not carried forward.
            session.setAttribute("MFA_PROPS", null);
            if (!enrollmentToken.isEnrolled())
            {
                // optBoolean returns false when the setting is missing, which takes the rejection
                // path.
                Boolean skipTFAAndEnroll = colValues.optBoolean("PRODUCT_MFA_SKIP_AND_ENROLL");

                // Skipping is allowed only when the policy permits it and the token says the user
                // can enroll. The user is marked as having skipped and still falls through to the
                // partial-enrollment check.
                if(skipTFAAndEnroll && enrollmentToken.isAbleToEnroll())
                {
                    session.setAttribute("IS_TFA_SKIPPED_USER", true);
                    session.setAttribute("SESSION_EXPIRY_TIME", sessionExpiryTime);
                }
                else
                {
                    EnrollmentHandler.getProductEnrollmentToken(loginId, policyId, new JSONObject());
                    String errMsg = "adssp.login.tfa.tfa_not_configured";
                    String auditType = "adssp.reports.audit_report.user_attempts.type_manual_login_text";
                    // A null policy ID is audited as -1.
                    Long auditPolicyId = policyId != null ? policyId : -1L;
                    AuditAPI.getInstance().addUserAttemptsAuditLog(
                            requestObject.optString("IP_ADDRESS"),
                            SelfServiceUtil.getSSPAccessMode(requestObject),
                            loginName,
                            domainName,
                            auditType,
                            errMsg,
                            0,
                            auditPolicyId
                    );
                    // The login ID is removed before the throw, so loginAccount's error handling
                    // finds no session login to keep.
                    session.removeAttribute("ADMP_SESSION_LOGIN_ID");
                    throw new LoginException(errMsg);
                }
            }

            // This branch starts MFA: it builds the client properties with trust hidden and the
            // error API as the failure target, then stores them for the completion request.
            if (enrollmentToken.isPartiallyEnrolled())
            {
                requestObject.put("SHOW_TRUST", false);
                requestObject.put("ERROR_API","AuthenticationAPI?operation=error");
                requestObject.put("MFA_NO_OF_FACTORS",noOfFactors);
                JSONObject mfaProps = com.calvodex.adssp.server.login.util.LoginUtil.constructLoginMFAProps(enrollmentToken, requestObject,colValues);

                session.setAttribute("SESSION_EXPIRY_TIME", sessionExpiryTime);
                session.setAttribute("MFA_CLIENT_PROPS", mfaProps);
                // Removing the login ID here is what makes the completion branch in loginAccount
                // rebuild the session login after MFA succeeds.
                session.removeAttribute("ADMP_SESSION_LOGIN_ID");
                session.setAttribute("PSS_OPERATION", "twoFactor");

                // Native apps are forwarded straight to the MFA servlet with init set, inside the
                // same request.
                if (MobileUtil.isNativeApp(request))
                {
                    request.setAttribute("init",true);
                    request.getRequestDispatcher("/ServletAPI/accounts/mfa").forward(request, response);
                }
            }

        }
    }

    /**
     * Prepares the two-factor page. It requires AUTH_STATUS in the session plus LOGIN_NAME and
     * DOMAIN_NAME parameters; without them it dispatches to an empty path and returns
     * findForward(null). Otherwise it copies the names, and any message and messageType, into
     * request attributes. Exceptions are logged, and the "twofactor" forward is still returned.
     */
    public static ActionForward twofactor(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response)
            throws JSONException
    {
        final String forward="twofactor";
        try
        {
            if(request.getSession().getAttribute("AUTH_STATUS")==null || request.getParameter("LOGIN_NAME")==null || request.getParameter("DOMAIN_NAME")==null )
            {
                RequestDispatcher disp = request.getRequestDispatcher("");
                disp.forward(request, response);
                return mapping.findForward(null);
            }

            request.setAttribute("LOGIN_NAME", request.getParameter("LOGIN_NAME"));
            request.setAttribute("DOMAIN_NAME", request.getParameter("DOMAIN_NAME"));
            if(request.getParameter("message")!=null)
            {
                request.setAttribute("message", request.getParameter("message"));
                request.setAttribute("messageType", request.getParameter("messageType"));
            }

        }
        catch(Exception e)
        {
            logger.log(Level.INFO,"Exception occurred :: ",e );
        }

        return mapping.findForward(forward);
    }

    /**
     * Checks that AUTH_STATUS is in the session and that j_username and j_password were sent. If
     * not, it dispatches to an empty path. Both paths, and the exception path, return
     * findForward(null).
     */
    public static ActionForward twofactorLogin(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response)
    throws JSONException
    {
        try
        {
            if(request.getSession().getAttribute("AUTH_STATUS")==null || request.getParameter("j_username")==null || request.getParameter("j_password")==null )
            {
                RequestDispatcher disp = request.getRequestDispatcher("");
                disp.forward(request, response);
                return mapping.findForward(null);
            }
        }
        catch(Exception e)
        {
            logger.log(Level.INFO,"Exception occurred :: ",e );
        }

        return mapping.findForward(null);
    }
}
