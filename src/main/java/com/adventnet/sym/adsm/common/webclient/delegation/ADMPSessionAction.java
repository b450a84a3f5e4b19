/*
 * Serves three JSON endpoints that sign out technician sessions or report how many sessions are
 * active, with the session work done by HelpdeskUtil. The two sign-out methods follow the same
 * path: they read a "params" JSON string from the request, decrypt each selected session key into
 * a Long, pass the keys to HelpdeskUtil.signOutTechnicians and write its JSON result to the
 * response. getSessionCount instead reads the login ID stored in the HTTP session. getInstance
 * lazily creates one shared instance.
 */
package com.adventnet.sym.adsm.common.webclient.delegation;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.common.server.delegation.DelegationUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.HelpdeskUtil;
import com.adventnet.sym.adsm.common.webclient.util.ClientAuthorizationUtil;
import com.adventnet.sym.adsm.common.webclient.util.ClientUtil;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

public class ADMPSessionAction extends DispatchAction {

    /**
     * Declared volatile so that threads passing the unlocked null check in getInstance see a fully
     * built instance.
     */
    private static volatile ADMPSessionAction instance = null;

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from creating two instances.
     */
    public static ADMPSessionAction getInstance() {
        if(instance == null) {
            synchronized (ADMPSessionAction.class) {
                if(instance == null) {
                    instance = new ADMPSessionAction();
                }
            }
        }
        return instance;
    }

    public void signOutActiveSessions(HttpServletRequest request, HttpServletResponse response) throws Exception {
            JSONObject responseObj = new JSONObject();
            try {
                // In demo mode the method returns before reading any request parameter, so no
                // session is signed out.
                if (CommonUtil.isDemo()) {
                    responseObj.put("status", "error");
                    responseObj.put("message", "ads.common.error.demo_mode");
                    return;
                }
                // Only callers allowed the logon-report delegation action may sign out sessions;
                // others get {"isAuthorized":false}.
                if(ClientAuthorizationUtil.isAuthorized(request, DelegationUtil.HDT_LOGON_REPORT_ACTION_ID)) {
                    JSONArray selectedIds = new JSONArray();
                    JSONObject requestObj = new JSONObject(request.getParameter("params"));
                    selectedIds = (JSONArray) requestObj.getJSONArray("selectedSessionKeys");
                    // Each selected key arrives encrypted; it is decrypted and parsed as a long. A
                    // key that fails to decrypt or parse throws, the outer catch prints the trace,
                    // and signOutTechnicians is not called.
                    Long[] sessionKeys = new Long[selectedIds.length()];
                    //Converting the Encrypted SessionKey to Long in request.
                    for (int i = 0; i < selectedIds.length(); i++) {
                        sessionKeys[i] = Long.parseLong(AuthUtil.decryptString(selectedIds.getString(i)));
                    }
                    // The third argument matches the other-sessions flag read in
                    // signOutMyActiveSessions and is FALSE here. The fourth is TRUE there and
                    // FALSE here.
                    responseObj = HelpdeskUtil.signOutTechnicians(request, sessionKeys, Boolean.FALSE, Boolean.FALSE);
                    response.setContentType("application/json");
                    PrintWriter writer = response.getWriter();
                    writer.print(responseObj.toString());
                    writer.close();
                } else {
                    response.setContentType("application/json");
                    ClientUtil.writeJSONResponse(response, new JSONObject().put("isAuthorized", false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void signOutMyActiveSessions(HttpServletRequest request, HttpServletResponse response) throws Exception {
            JSONObject responseObj = new JSONObject();
            try {
                if (CommonUtil.isDemo()) {
                    responseObj.put("status", "error");
                    responseObj.put("message", "ads.common.error.demo_mode");
                    return;
                }
                JSONArray selectedIds = new JSONArray();
                JSONObject requestObj = new JSONObject(request.getParameter("params"));
                // getBoolean throws if the flag is missing, so params must always carry it.
                boolean isSignOutOtherSessions = requestObj.getBoolean("isSignOutOtherSessions");
                // When other sessions are to be signed out, selectedSessionKeys is not read and
                // selectedIds stays empty. For example {"isSignOutOtherSessions":true} yields a
                // zero-length key array, and the flag passed below selects the sessions instead.
                if(!isSignOutOtherSessions){
                    selectedIds = (JSONArray) requestObj.getJSONArray("selectedSessionKeys");
                }
                Long[] sessionKeys = new Long[selectedIds.length()];
                //Converting the EncLong sessionKey to Long
                for (int i = 0; i < selectedIds.length(); i++) {
                    sessionKeys[i] = Long.parseLong(AuthUtil.decryptString(selectedIds.getString(i)));
                }
                responseObj = HelpdeskUtil.signOutTechnicians(request, sessionKeys, isSignOutOtherSessions,Boolean.TRUE);
                response.setContentType("application/json");
                PrintWriter writer = response.getWriter();
                writer.print(responseObj.toString());
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void getSessionCount(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject responseObj = new JSONObject();
        try {
            HttpSession session = request.getSession();
            // request.getSession() creates a session if none exists. In that case the attribute is
            // absent and a null login ID is passed on.
            Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
            responseObj.put("sessionCount", HelpdeskUtil.getCountOfActiveSessions(loginId, true));
            response.setContentType("application/json");
            PrintWriter writer = response.getWriter();
            writer.print(responseObj.toString());
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
