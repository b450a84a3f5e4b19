/*
 * Gatekeeper filter for mobile pages that runs a series of checks and only calls the chain when
 * none of them ends the request. It rejects URLs not authorized for mobile with 404, redirects
 * requests whose session state does not fit the page to /m/home, sets encoding and locale, blocks
 * restricted mobile paths, and routes bare mobile entry URLs to home or the authorization action.
 * Each check that sends an error or redirect returns at once. State is shared through session
 * attributes such as USER_LOCALE, ADMP_SESSION_LOGIN_ID, AUTH_STATUS and PSS_OPERATION. Exceptions
 * are handled as in the other filters: two types are rethrown and the rest wrapped.
 */
package com.adventnet.sym.common.filter;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.sym.adsm.common.server.admin.FilterHandler;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.calvodex.adssp.server.exception.ADSSPException;
import com.calvodex.adssp.server.util.StringUtil;

import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class MobileFilter implements Filter{
	private static final Logger LOGGER = Logger.getLogger(MobileFilter.class.getName());
	@Override
	public void destroy() {
	}

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        try {
            // getSession(false) here, so sessionValid is null when the request arrived without a
            // session; the isNew test below depends on that distinction, because later
            // getSession() calls create a session.
            HttpSession sessionValid = ((HttpServletRequest) servletRequest).getSession(false);
            if (sessionValid != null) {
                // Cleared on every request that has a session, before any check can return.
                sessionValid.removeAttribute("showDomainUserLogin");
            }
            String token = servletRequest.getParameter("Token");
            String requestURI = ((HttpServletRequest) servletRequest).getRequestURI();
            FilterHandler filterHandler = FilterHandler.getInstance();
            boolean isAuthorizedURL = filterHandler.isAuthorizedMobURL((HttpServletRequest) servletRequest);
            if (!isAuthorizedURL) {
                LOGGER.log(Level.SEVERE, "invalid url access URL:" + requestURI);
                HttpServletResponse response = (HttpServletResponse) servletResponse;
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            // getSession() creates a session if none exists, so from this point on a session is
            // always present.
            String operation = (String) ((HttpServletRequest) servletRequest).getSession().getAttribute("PSS_OPERATION");
            JSONObject authStatus = (JSONObject) ((HttpServletRequest) servletRequest).getSession().getAttribute("AUTH_STATUS");
            // Redirects in two cases. The first is a new session that the client has not yet
            // joined, with no Token parameter, on any page other than enrollment, reset, unlock or
            // session expiry. The second is the disclaimer page reached without both PSS_OPERATION
            // equal to "disclaimer" (any case) and an AUTH_STATUS. For example, a first hit on
            // /m/mSearch without a Token redirects, while /m/mReset passes.
            if ((sessionValid != null && sessionValid.isNew() && StringUtil.isEmpty(token) && (!requestURI.contains("/m/mDeviceEnrollment") && !requestURI.contains("/m/mReset") && !requestURI.contains("/m/mUnlock")) && !requestURI.contains("/m/mSessionExpiry"))
                    || (requestURI.contains("/m/mDisclaimer") && !(operation != null && operation.equalsIgnoreCase("disclaimer") && authStatus != null))) {
                LOGGER.log(Level.INFO, "Incorrect session state. Redirecting to /m/home");

                HttpServletResponse response = (HttpServletResponse) servletResponse;
                ServletContext context = ((HttpServletRequest) servletRequest).getSession().getServletContext();
                String contextPath = context.getContextPath();
                response.sendRedirect(contextPath + "/m/home");
                return;
            }

            servletRequest.setCharacterEncoding(System.getProperty("file.encoding"));
            servletResponse.setCharacterEncoding(System.getProperty("file.encoding"));
            HttpSession session = ((HttpServletRequest) servletRequest).getSession();
            Locale locale = (Locale) session.getAttribute("USER_LOCALE");
            Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
            // With no stored locale, one is derived from the login id (which may be null) and the
            // request. It is saved only for the reset, unlock, self-service and search flows, so
            // other pages recompute it on each request.
            if (locale == null) {
                locale = ResourceBundleMgr.getInstance().getClientLocale(loginId, ((HttpServletRequest) servletRequest));
                if (requestURI.contains("/m/mReset") || requestURI.contains("/m/mUnlock") || requestURI.contains("/m/mPasswordSelfService") || requestURI.contains("/m/mSearch")) {
                    session.setAttribute("USER_LOCALE", locale);
                }
            } else {
                session.setAttribute("USER_LOCALE", locale);
            }

            HttpServletResponse response = (HttpServletResponse) servletResponse;
            // Any URI containing "/m" is checked, for example "/main" as well as "/m/home";
            // MobileUtil decides whether that path is restricted.
            if ((requestURI.contains("/m") || requestURI.contains("/m/")) && MobileUtil.isMobileSiteAccessRestricted(requestURI)) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            // A session that already has AUTH_STATUS may not re-enter enrollment or self change
            // password; the login id is dropped and the user starts again from /m/home.
            if (session.getAttribute("AUTH_STATUS") != null
                && (requestURI.contains("/mEnrollment") || requestURI.contains("/mSelfChangePassword"))) {
                HttpServletResponse resp = (HttpServletResponse) servletResponse;
                ServletContext context = ((HttpServletRequest) servletRequest).getSession().getServletContext();
                String contextPath = context.getContextPath();
                session.removeAttribute("ADMP_SESSION_LOGIN_ID");
                resp.sendRedirect(contextPath + "/m/home");
                return;
            } else if (requestURI.endsWith("/m/") || requestURI.endsWith("/m") || requestURI.endsWith("/m/home")) {
                ServletContext context = ((HttpServletRequest) servletRequest).getSession().getServletContext();
                String contextPath = context.getContextPath();
                if (!servletResponse.isCommitted()) {
                    if (loginId == null && !requestURI.endsWith("/m/home")) {
                        ((HttpServletResponse) servletResponse).sendRedirect(contextPath + "/m/home");
                        return;
                    } else if (loginId != null) {
                        ((HttpServletResponse) servletResponse).sendRedirect(contextPath + "/m/mAuthorization.do?isMobile=true");
                        return;
                    }
                }
            }

            chain.doFilter(servletRequest, servletResponse);
          
        } catch (IAMSecurityException | ADSSPException ex) {
        	throw ex;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, ":: Exception in Mobile filter ::" + e.getMessage(), e);
            throw new ServletException(e);
        }

    }
	
}
