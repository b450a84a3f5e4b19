/*
 * Fills a JSON response for the self-service enrollment and registration screens using data held
 * in the HTTP session, then hands it to ADSSPAPIUtil.setResponseObjet. Both response builders get
 * the permitted fields and the locale through the two helper methods below, which read the login
 * id from the "ADMP_SESSION_LOGIN_ID" session attribute. The enrollment response also covers
 * push-notification setup, the build number, the auth token and the profile photo.
 */
package com.adventnet.sym.adsm.common.webclient.api.selfservice.enrollment;

import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.adventnet.sym.adsm.common.webclient.util.ImageUtil;
import com.calvodex.ads.fw.mobile.pushnotification.PNEnrollmentHandler;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrollmentUtil implements EnrollmentConstants {
    /**
     * Writes every key before calling setResponseObjet at the end, so any key added later must be
     * put before that call. If there is no app token, IS_NEW_USER is true; otherwise it is the
     * result of the push update.
     */
    public static void enrollmentResponse(HttpServletRequest request, JSONObject responseObj) throws JSONException {
        responseObj.put(FORWARD, FORWARD_ENROLLMENT);
        responseObj.put(PERMITED_FIELDS, getPermitedFields(request));
        responseObj.put(LOCALE, getUserLocale(request));
        HttpSession session = request.getSession();
        Long loginID = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
        String appToken = (String) session.getAttribute("appToken");
        // An empty app token is treated the same as a missing one, so no push update is attempted.
        if (appToken != null && !appToken.equals("")) {
            boolean pushUpdate = PNEnrollmentHandler.updatePushConfigure(loginID, appToken);
            responseObj.put("IS_NEW_USER", pushUpdate);
            if (pushUpdate) {
                // PUSH_ENROLLMENT_SUCCESS is the string "true", not a boolean, and it is only set
                // when the push update succeeds.
                responseObj.put("PUSH_ENROLLMENT_SUCCESS", "true");
            }
            // The token is copied to "newAppToken" whether or not the push update succeeded.
            session.setAttribute("newAppToken", appToken);
        } else {
            responseObj.put("IS_NEW_USER", true);
        }

        responseObj.put("BUILD_NO", CommonUtil.getBuildNumber());

        String authToken = (String) session.getAttribute("AUTH_TOKEN");
        // AUTH_TOKEN is copied only when it is present and not empty; otherwise the key is left
        // out entirely.
        if (authToken != null && !authToken.equals("")) {
            responseObj.put("AUTH_TOKEN", authToken);
        }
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
        ADSSPAPIUtil.setResponseObjet(request, responseObj);
    }

    public static void registerResponse(HttpServletRequest request, JSONObject responseObj) throws JSONException {
        // Unlike enrollmentResponse, this also stores the whole response object and the locale as
        // request attributes, under the RESPONSE and LOCALE names.
        responseObj.put(PERMITED_FIELDS, getPermitedFields(request));
        request.setAttribute(RESPONSE, responseObj);
        request.setAttribute(LOCALE, getUserLocale(request));
        ADSSPAPIUtil.setResponseObjet(request, responseObj);
    }


    public static String getUserLocale(HttpServletRequest request) {
        // The login id falls back to 1 when the session has no login id, so a locale can still be
        // looked up for a session that is not logged in.
        Long loginId = 1L;
        HttpSession session = request.getSession();
        if (session.getAttribute("ADMP_SESSION_LOGIN_ID") != null) {
            loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
        }
        return ADSSPAPIUtil.getLocale(loginId, request);
    }

    public static JSONObject getPermitedFields(HttpServletRequest request) throws JSONException {
        HttpSession session = request.getSession();
        // There is no fallback here: a missing login id is passed on as null, together with the
        // session's USER_DN and userGroups values.
        Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
        return ADSSPAPIUtil.getPermitedFileds(request, loginId, (String) session.getAttribute("USER_DN"), (ArrayList) session.getAttribute("userGroups"));
    }
}
