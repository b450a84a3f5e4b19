/*
 * Finishes the mobile change-password responses that ChangePasswordAction builds. It adds
 * push-notification enrollment results, the session auth token, the locale, permitted fields and
 * MFA or reset flags, then stores the object on the request via ADSSPAPIUtil. It reads its inputs
 * from session attributes (login id, appToken, AUTH_TOKEN, POLICY_ID) and from request attributes.
 * It also fetches the linked application accounts for a user and copies each account's application
 * name into a second key.
 */
package com.adventnet.sym.adsm.common.webclient.api.selfservice.changepassword;

import com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.adventnet.sym.adsm.common.webclient.util.ImageUtil;
import com.calvodex.ads.fw.mobile.pushnotification.PNEnrollmentHandler;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.server.authentication.ADSSPUserHandler;
import com.calvodex.adssp.server.configuration.policy.PolicyHandler;
import com.calvodex.idmf.fw.iamapps.server.handler.IDMEntityMappedAppsHandler;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordUtil implements ChangePasswordConstants{
    /**
     * Must run after the action has put every other key, because it finishes by storing the object
     * on the request. A login id found in the response enables push enrollment.
     */
    public static void changePasswordResponse(HttpServletRequest request, JSONObject responseObj) throws JSONException {
        HttpSession session = request.getSession();
        Long loginID = null;
        // LOGIN_ID is optional here. When it is present, it must be a Long, or the cast fails.
        if(responseObj.has(LOGIN_ID)) {
            loginID = (Long) responseObj.get(LOGIN_ID);
        }
        String appToken = "";
        appToken = (String) session.getAttribute("appToken");
        // IS_NEW_USER is true when either the login id or the app token is missing. Otherwise it
        // holds the result of the push update, and the token is also saved in the session as
        // newAppToken.
        if(loginID==null || appToken==null || appToken.equals("")) {
            responseObj.put("IS_NEW_USER", true);
        } else {
            boolean pushUpdate = PNEnrollmentHandler.updatePushConfigure(loginID, appToken);
            responseObj.put("IS_NEW_USER", pushUpdate);
            if (pushUpdate) {
                responseObj.put("PUSH_ENROLLMENT_SUCCESS", "true");
            }
            session.setAttribute("newAppToken", appToken);
        }
        responseObj.put("BUILD_NO", CommonUtil.getBuildNumber());
        // String.valueOf of a boolean already yields "true" or "false", so the value is sent as a
        // string rather than a JSON boolean.
        responseObj.put("AUTO_LOGIN_STATUS", String.valueOf(MobileUtil.isAutoLoginEnabled()).toLowerCase());
        // This may be the token the action has just rotated. An empty or absent token leaves the
        // key out.
        String authToken = (String) session.getAttribute("AUTH_TOKEN");
        if(authToken!=null && !authToken.equals("")){
            responseObj.put("AUTH_TOKEN", authToken);
        }
        // A failure reading or encoding the profile photo is swallowed, so the response still goes
        // out without PROFILE_IMAGE.
        try {
            byte[] profileImageBytes = ImageUtil.getUserProfilePhoto(request);
            if (profileImageBytes != null) {
                String base64String = Base64.encodeBase64String(profileImageBytes);
                responseObj.put("PROFILE_IMAGE", base64String);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        responseObj.put("PUSH_CONFIG_ALERT_DISABLE_PERIOD", MobileUtil.getPNConfigAlertDisablePeriod());
        responseObj.put(FORWARD, FORWARD_CHANGE_PASSWORD);
        responseObj.put(PERMITED_FIELDS, getPermitedFields(request));
        responseObj.put(LOCALE, getUserLocale(request));
        // The login id may be null here. fetchEnrolledStatus then skips FORCE_ENROLL and looks up
        // the policy with that null id unless the session holds POLICY_ID.
        fetchEnrolledStatus(loginID, responseObj, request);
        ADSSPAPIUtil.setResponseObjet(request, responseObj);
    }
    
    /**
     * The return value of isEnrolled is ignored. The request attributes read right after it are
     * what this method uses. Any exception stops at the failing step and keeps the keys already
     * put.
     */
    public static void fetchEnrolledStatus(Long loginID, JSONObject responseObj, HttpServletRequest request)    {
        try {
            EnrollmentHandler.isEnrolled(loginID, request);
            // A missing attribute becomes the string "null", not "false".
            String isEnrolled = String.valueOf((Boolean) request.getAttribute("NATIVE_MFA_ENROLL_STATUS"));
            // Concatenating with "" turns a missing attribute into "null", which Boolean.valueOf
            // reads as false. Only a case-insensitive "true" gives true.
            Boolean mayShowReset = Boolean.valueOf(request.getAttribute("mayShowReset") + "");
            Boolean ignoreEnrollForcement = Boolean.valueOf(request.getAttribute("dontForceEnrol") + "");
            if(loginID!=null && !ignoreEnrollForcement){
                responseObj.put(FORCE_ENROLL, EnrollmentHandler.getForceEnrollStatus(loginID, request));
            }
            responseObj.put("IS_ENROLLED", isEnrolled);
            Long policyId = (Long) request.getSession().getAttribute("POLICY_ID");
            if (policyId == null) {
                policyId = PolicyHandler.getPolicyId(loginID);
            }
            boolean isResetAllowed = PolicyHandler.isSSOPAllowed(policyId, "RESET_PASSWORD");
            // Reset is offered only when the policy allows RESET_PASSWORD, the mobile reset option
            // is on, and mayShowReset is true.
            responseObj.put("ALLOW_TO_RESET", isResetAllowed && MobileUtil.isResetOptEnabled() && mayShowReset);
            // The two FORCE_ flags are added only as "true" when enabled. ALLOW_ROOTED_DEVICES, by
            // contrast, is always written as a boolean.
            if (com.calvodex.adssp.server.mobile.MobileUtil.isMobileAppSettingEnabled("FORCE_SSL_PINNING")) {
                responseObj.put("FORCE_SSL_PINNING", "true");
            }
            if (com.calvodex.adssp.server.mobile.MobileUtil.isMobileAppSettingEnabled("FORCE_TLS_VALIDATION")) {
                responseObj.put("FORCE_TLS_VALIDATION", "true");
            }
            responseObj.put("ALLOW_ROOTED_DEVICES", com.calvodex.adssp.server.mobile.MobileUtil.isMobileAppSettingEnabled("ALLOW_ROOTED_DEVICES"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes a forced-change response. Unlike changePasswordResponse, it adds no build number,
     * flags or permitted fields, and it does not save newAppToken.
     */
    public static void UMCPResponse(HttpServletRequest request, JSONObject responseObj) throws JSONException {
        HttpSession session = request.getSession();
        // LOGIN_ID must be present. JSONObject.get throws JSONException for a missing key, and
        // that exception leaves this method.
        Long loginID = (Long) responseObj.get(LOGIN_ID);
        String appToken = "";
        // The app token is read only when UPDATE_NEW_USER is exactly "true". Otherwise it stays
        // empty, and IS_NEW_USER becomes true.
        if (request.getParameterMap().containsKey("UPDATE_NEW_USER")  && request.getParameter("UPDATE_NEW_USER").equals("true")) {
                appToken = (String) session.getAttribute("appToken");
        }
        if (appToken == null || appToken.equals("") || loginID == null) {
                responseObj.put("IS_NEW_USER", true);
        } else {
            boolean pushUpdate = PNEnrollmentHandler.updatePushConfigure(loginID, appToken);
            responseObj.put("IS_NEW_USER", pushUpdate);
            if (pushUpdate) {
                responseObj.put("PUSH_ENROLLMENT_SUCCESS", "true");
            }
        }
        String authToken = (String) session.getAttribute("AUTH_TOKEN");
        if (authToken != null && !authToken.equals("")) {
            responseObj.put("AUTH_TOKEN", authToken);
        }
        // A LOCALE already set by the implementation is kept.
        if (!responseObj.has(LOCALE)) {
            responseObj.put(LOCALE, getUserLocale(request));
        }
        ADSSPAPIUtil.setResponseObjet(request, responseObj);
    }

    /**
     * Falls back to login id 1 when the session has no login id.
     */
    private static String getUserLocale(HttpServletRequest request) {
        Long loginId = 1L;
        HttpSession session = request.getSession();
        if(session.getAttribute("ADMP_SESSION_LOGIN_ID")!= null) {
            loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
        }
        return ADSSPAPIUtil.getLocale(loginId, request);
    }

    /**
     * Needs request attributes loginName, domainName and policyId. A missing policyId makes the
     * unboxing to long throw NullPointerException.
     */
    public static JSONObject getPasswordProperties(HttpServletRequest request) throws Exception {
        String loginName = (String) request.getAttribute("loginName");
        String domainName = (String) request.getAttribute("domainName");
        long policyId = (Long) request.getAttribute("policyId");
        return ADSSPAPIUtil.getPasswordProperties(loginName, domainName, policyId, request);
    }

    private static JSONObject getPermitedFields(HttpServletRequest request) throws JSONException {
        HttpSession session = request.getSession();
        Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
        // The login id, user DN and group list all come from the session, so a session without
        // them passes nulls on.
        return ADSSPAPIUtil.getPermitedFileds(request, loginId, (String) session.getAttribute("USER_DN"), (ArrayList) session.getAttribute("userGroups"));
    }
    
    /**
     * Uses login id 0 when the session has none, then delegates to the overload.
     */
    public static JSONArray linkedAccountsList(HttpServletRequest request) throws JSONException {
        Long loginId = (long) 0;
        HttpSession session = request.getSession();
        if(session.getAttribute("ADMP_SESSION_LOGIN_ID")!= null) {
            loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
        }
        return linkedAccountsList(request, loginId);
    }
    /**
     * The operation is fixed to "change". The policyId request attribute must be set, or unboxing
     * throws.
     */
    public static JSONArray linkedAccountsList(HttpServletRequest request,long loginId) throws JSONException {
        String loginName=(String)request.getAttribute("loginName");
        long policyId = (Long)request.getAttribute("policyId");
        String operation = "change";
        return getLinkedAccounts(loginId, policyId, operation);
    }

    /**
     * Looks up the logon user's details and asks the mapped-apps handler for that user's accounts
     * under the policy. The result may be null, which the copy step tolerates.
     */
    public static JSONArray getLinkedAccounts(long loginId, long policyId, String operation) {
        JSONObject userDetails = ADSSPUserHandler.getLogonUserDetails(loginId);
        JSONArray linkedAccounts = IDMEntityMappedAppsHandler.getMappedUserAccounts(policyId, userDetails, operation);
        addHostDisplayNameForBackwardCompatibility(linkedAccounts);
        return linkedAccounts;
    }
    
    /**
     * Copies APPLICATION_NAME into HOST_DISPLAY_NAME for each account, for older mobile app
     * versions that still read the application name from HOST_DISPLAY_NAME.
     */
    public static void addHostDisplayNameForBackwardCompatibility(JSONArray linkedAccounts){
        // With org.json, putting a null value removes the key. An account without APPLICATION_NAME
        // therefore ends up with no HOST_DISPLAY_NAME. A failure partway leaves earlier accounts
        // updated and later ones untouched.
        try {
            if(linkedAccounts != null){
                for (int i = 0; i < linkedAccounts.length(); i++) {
                    JSONObject account = linkedAccounts.getJSONObject(i);
                    account.put("HOST_DISPLAY_NAME", account.optString("APPLICATION_NAME", null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
