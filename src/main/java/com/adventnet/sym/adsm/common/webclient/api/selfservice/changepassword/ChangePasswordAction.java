/*
 * Serves the mobile API's change-password and user-must-change-password requests as static Struts
 * dispatch methods. Each method builds a JSON response, lets the ChangePasswordImpl or
 * UserMustChangePwdImpl helpers do the directory work, and turns any exception into a generic
 * high-severity status. It then adds the build number and passes the object to ChangePasswordUtil,
 * which adds session, push and enrollment details and stores it on the request. Every path
 * forwards to "success", so the client always receives a response.
 */
package com.adventnet.sym.adsm.common.webclient.api.selfservice.changepassword;

import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.tfa.MobileOneAuthHandler;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.adventnet.sym.adsm.common.webclient.api.authentication.AuthTokenHandler;
import com.adventnet.sym.adsm.common.webclient.selfservice.implementation.ChangePasswordImpl;
import com.adventnet.sym.adsm.common.webclient.selfservice.implementation.UserMustChangePwdImpl;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.server.license.LicenseManager;
import com.calvodex.adssp.server.security.SecurityHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ChangePasswordAction extends DispatchAction implements ChangePasswordConstants {

    private static Logger logger = Logger.getLogger(ChangePasswordAction.class.getName());

    /**
     * Runs the checks in order: the license, the user session, the native-app one-auth token
     * details, the password change itself, and then the auth-token rotation. The license check and
     * the session check return early and skip ChangePasswordUtil entirely.
     */
    public static ActionForward changePassword(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        String moduleName = "DirectoryUpdate";
        JSONObject responseObj = new JSONObject();
        try {
            if (!LicenseManager.getInstance().isModuleLicensed(moduleName)) {
                ADSSPAPIUtil.setLicenseError(request);
                return mapping.findForward("success");
            }
            logger.log(Level.INFO, "API:ChangePassword calling ChangePasswordImpl");
            // Marks the request as API traffic before the session check and the implementation
            // run, so code further down can read this attribute.
            request.setAttribute("MOBILE_API_ACCESS", true);
            if (!ADSSPAPIUtil.isValidUserSession(request)) {
                responseObj.put(STATUS, ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", SEVERITY_HIGH, TYPE, "ACTIVE DIRECOTRY")));
                return mapping.findForward("success");
            }
            if (MobileUtil.isNativeApp(request)) {
                MobileOneAuthHandler.validateAndSetOneAuthTokenDetails(request);
            }
            ChangePasswordImpl cImpl = new ChangePasswordImpl();
            // Replaces the local object with the implementation's result, so any STATUS put above
            // is discarded and later keys land on the returned object.
            responseObj = cImpl.excute(request, response);
            // Encryption key details are added only when the request carries no OK parameter and
            // the client passes the feature-version check.
            if (request.getParameter("OK") == null && MobileUtil.isThisFeatureSupported(request, Long.valueOf(145L), Long.valueOf(141L))) {
                SecurityHandler.setEncryptionKeyDetails(request.getSession(), responseObj);
            }
            // With auto-login on, a successful directory change issues a fresh auth token. The
            // first STATUS entry decides success, and its TYPE must equal SUCCESS.
            if (MobileUtil.isAutoLoginEnabled()) {
                JSONArray statusArray = responseObj.getJSONArray(STATUS);
                if (statusArray.length() > 0) {
                    JSONObject adStatus = statusArray.getJSONObject(0);
                    // This MobileUtil is a different class from the imported one with the same
                    // simple name.
                    if (com.calvodex.adssp.server.mobile.MobileUtil.isADEnable(request) && adStatus.optString(TYPE, null).equals(SUCCESS)) {
                        String agent = request.getHeader("user-agent");
                        // Only native-app user agents, marked by "NAPP", get a new token. Without
                        // a session login id, the old token is left in place.
                        if (agent.contains("NAPP")) {
                            HttpSession session = request.getSession();
                            Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
                            if(loginId!=null) {
                                String authToken = "";
                                authToken = (String) session.getAttribute("AUTH_TOKEN");
                                // The session holds the token in encrypted form. It is decrypted
                                // before removal so the handler can find it. The new token goes
                                // back into the session, where changePasswordResponse later copies
                                // it into the response.
                                authToken = AuthTokenHandler.decryptAuthToken(authToken);
                                AuthTokenHandler.removeAuthToken(authToken);
                                authToken = AuthTokenHandler.generateAuthToken(loginId, session, "");
                                logger.log(Level.INFO, "Newly generated AuthToken");
                                session.setAttribute("AUTH_TOKEN", authToken);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Whatever failed, the response keeps any keys set so far, but STATUS is overwritten
            // with the generic exception status.
            e.printStackTrace();
            responseObj.put(STATUS, ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", SEVERITY_HIGH, TYPE, "ACTIVE DIRECOTRY")));
        }
        // changePasswordResponse writes BUILD_NO again, so this value is overwritten with the same
        // build number.
        responseObj.put("BUILD_NO", CommonUtil.getBuildNumber());
        ChangePasswordUtil.changePasswordResponse(request, responseObj);
        return mapping.findForward("success");
    }

    /**
     * Handles the forced password change. Without a "umcp" parameter it returns the form data (the
     * view). With it, it submits the new password. Both branches tag the response with FORWARD set
     * to UMCP.
     */
    public static ActionForward UMCP(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject responseObj = new JSONObject();
        String moduleName = "DirectoryUpdate";
        try {
                logger.log(Level.INFO, "API:UMCP calling ChangePasswordImpl");
                request.setAttribute("MOBILE_API_ACCESS", true);
                // A missing session flag counts as false. Such calls throw straight into the catch
                // block, which yields the error status, and the response is still built.
                Boolean isUMCPRequest = request.getSession().getAttribute("IS_UMCP_REQUEST") != null ? ((Boolean) request.getSession().getAttribute("IS_UMCP_REQUEST")).booleanValue() : false;
                if (!isUMCPRequest) {
                    logger.log(Level.SEVERE, "API:UMCP calling without auth context");
                    throw new Exception();
                }
            if (request.getParameter("umcp") == null) {
                logger.log(Level.INFO, "API:UMCP calling View");
                responseObj.put(FORWARD, UMCP);
                UserMustChangePwdImpl umcpImpl = new UserMustChangePwdImpl();
                umcpImpl.fillRequest(request, responseObj);
                if (MobileUtil.isThisFeatureSupported(request, Long.valueOf(145L), Long.valueOf(141L))) {
                        SecurityHandler.setEncryptionKeyDetails(request.getSession(), responseObj);
                    }
                
            } else {
                logger.log(Level.INFO, "API:UMCP calling ChangePassword");
                UserMustChangePwdImpl umcpImpl = new UserMustChangePwdImpl();
                // The submit result replaces the object, so FORWARD is added after the call rather
                // than before.
                responseObj = umcpImpl.changePassword(request, response);
                responseObj.put(FORWARD, UMCP);
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseObj.put(STATUS, ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception", SEVERITY_HIGH, TYPE, "ACTIVE DIRECOTRY")));
        }
        responseObj.put("BUILD_NO", CommonUtil.getBuildNumber());
        ChangePasswordUtil.UMCPResponse(request, responseObj);
        return mapping.findForward("success");
    }
}
