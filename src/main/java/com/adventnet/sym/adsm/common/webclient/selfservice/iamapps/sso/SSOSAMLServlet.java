/*
 * Routes SAML single sign-on requests by URI: logout URIs are redirected to a logout action, login
 * URIs are checked and sent on to the login page, and any other URI gets a 404. GET is handled
 * exactly like POST. Before routing, every request stores in the session whether it arrived with
 * no user credential. On login, the SAML request ID is carried forward both as a cookie and as a
 * query parameter of the redirect.
 */
package com.adventnet.sym.adsm.common.webclient.selfservice.iamapps.sso;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.common.server.admin.FilterHandler;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.calvodex.ads.fw.sso.cookie.SSOutHandler;
import com.calvodex.idmf.fw.iamapps.server.saml.SSOSAMLRequestHandler;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class SSOSAMLServlet extends HttpServlet{
    private static final Logger LOGGER = Logger.getLogger(SSOSAMLServlet.class.getName());
    /**
     * Captured in init and used only to forward rejected login requests to the error page.
     */
    private ServletContext context;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        context = config.getServletContext();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String uri = request.getRequestURI();
        String contextPath = request.getContextPath().toString();
        // Stores true when no user credential exists yet, meaning the SAML request came in before
        // login.
        request.getSession().setAttribute("SAML_REQUEST_BEFORE_LOGIN", AuthUtil.getUserCredential()==null);
        if (uri.contains("/iamapps/ssologout")) {
            // Starts as false, so if isSSOutEnabled throws, the plain logout page is used.
            Boolean IS_SSOUT_ENABLED = false;
            try {
                IS_SSOUT_ENABLED = SSOutHandler.isSSOutEnabled();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
            }
            String logoutUrl = IS_SSOUT_ENABLED ? "/SSOutAction.do?operation=logoutAll" : "/logout.do";
            String ua = request.getHeader("User-Agent");
            // The mobile logout page replaces the desktop target only when the lowercased
            // User-Agent is mobile and "/mLogout" is not restricted.
            if (ua != null && MobileUtil.isUserAgentMobile(ua.toLowerCase()) && !MobileUtil.isMobileSiteAccessRestricted("/mLogout")) {
                logoutUrl = "/m/mLogout";
            }
            request.setAttribute("isSignOut",true);
            response.sendRedirect(contextPath+logoutUrl);
            return;
        }
        if (uri.contains("/iamapps/ssologin")) {
            String servletPath = request.getServletPath();
            // When the servlet path is empty, nothing is sent and the method returns.
            if (!servletPath.equals(""))
            {
                try {
                    JSONObject samlSSOAttribs = new JSONObject();
                    // The request passes if a true SAML_SSO_LOGIN flag is already in the session,
                    // or if isValidToSAMLLogin accepts it and fills samlSSOAttribs. In the
                    // session-flag case the attributes object stays empty.
                    if ((request.getSession().getAttribute("SAML_SSO_LOGIN") != null && (Boolean) request.getSession().getAttribute("SAML_SSO_LOGIN")) || SSOSAMLRequestHandler.isValidToSAMLLogin(request, samlSSOAttribs)) {
                        FilterHandler.getInstance().setSAMLSSOProps(request, samlSSOAttribs);
                        // The request attribute takes precedence, and the session value is the
                        // fallback.
                        String samlReqID = request.getAttribute("SAML_REQ_ID") != null ? (String) request.getAttribute("SAML_REQ_ID") : (String)request.getSession().getAttribute("SAML_REQ_ID");
                        javax.servlet.http.Cookie cookie = new javax.servlet.http.Cookie("SAML_REQ_ID", (String) request.getAttribute("SAML_REQ_ID"));
                        cookie.setPath("/");
                        if(request.isSecure()) {
                        	cookie.setSecure(true);
                        }
                        cookie.setHttpOnly(true);
                        response.addCookie(cookie);//putting SAML_REQ_ID in the cookie
                        // The ID travels as a query parameter as well as in the cookie.
                        response.sendRedirect(contextPath + "/showLogin.cc?" + "SAML_REQ_ID" + "=" + samlReqID);
                    } else {
                        context.getRequestDispatcher("/jsp/GlobalError.jsp").forward(request, response);
                    }
                } catch (Exception e) {
                    // Failures are logged only, so the response stays whatever was written before
                    // the exception.
                    LOGGER.log(Level.SEVERE, e.getMessage(), e);
                }
            }
            return;
        }
        // Reached only when the URI contains neither SSO path.
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
}
