/*
 * Serves the login and logout entry points as one shared instance that returns a view name rather
 * than writing a response. Login stores the auth type and theme on the ServletContext, marks the
 * session as logged in, exposes the password-changed and AWS flags as request attributes, and
 * picks the demo or normal login view.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api;

import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.ads.fw.onpremise.resetpassword.ForcePasswordResetHandler;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogonAPI
{
    private static volatile LogonAPI instance = null;
    
    /**
     * Double-checked locking: the field is volatile, so a thread that sees it non-null also sees a
     * fully built instance.
     */
    public static LogonAPI getInstance() {
        if (LogonAPI.instance == null) {
            synchronized (LogonAPI.class) {
                if (LogonAPI.instance == null) {
                    LogonAPI.instance = new LogonAPI();
                }
            }
        }
        return LogonAPI.instance;
    }
    
    public String login(final HttpServletRequest request, final HttpServletResponse response) {
        final ServletContext context = request.getSession().getServletContext();
        String forward = null;
        // Context attributes are shared by every session, so the latest login request sets
        // authType and selectedTheme for all of them.
        context.setAttribute("authType", (Object)"AD");
        final HttpSession session = request.getSession();
        // With no container principal, any earlier AAA_DETAILS left in the session is cleared.
        if (request.getUserPrincipal() == null) {
            session.setAttribute("AAA_DETAILS", (Object)null);
        }
        // The flag is stored as the string "true" or "false", not as a Boolean.
        final String isPasswordChanged = Boolean.valueOf(ForcePasswordResetHandler.isDefaultAdminPasswordChanged()).toString();
        request.setAttribute("isPasswordChanged", (Object)isPasswordChanged);
        request.setAttribute("isAWS", (Object)CommonUtil.isAWS());
        final String selectedTheme = ADSMPersUtil.getSyMParameter("THEME");
        context.setAttribute("selectedTheme", (Object)selectedTheme);
        session.setAttribute("isLogin", (Object)"true");
        if (CommonUtil.isDemo()) {
            forward = "demoLogin";
        }
        else {
            forward = "loginPage";
        }
        return forward;
    }
    
    /**
     * Returns only the view name and does no session work itself.
     */
    public String logout(final HttpServletRequest request, final HttpServletResponse response) {
        return "logout";
    }
}
