/*
 * Decides for each request whether the application path may continue down the filter chain or must
 * be dispatched to an error, login or license page. It first sets admin-login and SameSite cookie
 * attributes, rewrites API servlet paths to the full relative URI, and marks free-tool builds'
 * unlisted paths and j_security_check as invalid. Valid paths are allowed by the FilterHandler
 * default list, by its anonymous check when there is no credential, or by its authenticated check
 * plus the modify, JSON API and license-edition checks. The API mappings loaded in init are static
 * and shared by every instance, while root and forwardPage are per-instance state kept across
 * requests.
 */
package com.adventnet.sym.common.filter;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.sym.adsm.common.server.admin.FilterHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.ads.fw.api.JSONAPIUtil;
import com.calvodex.adssp.client.directorysearch.DirectorySearchServlet;
import com.calvodex.adssp.server.admin.AccessURLHandler;
import com.calvodex.adssp.server.configuration.technician.TechnicianUtil;
import com.calvodex.adssp.server.exception.ADSSPException;
import com.calvodex.adssp.server.license.LicenseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class AuthorizationFilter implements Filter {

    private static final Logger LOGGER = Logger.getLogger(AuthorizationFilter.class.getName());
    /**
     * Loaded by init from FilterHandler and left as an empty object if loading fails; passed with
     * the edition map to the license-edition check.
     */
    private static JSONObject apiMapping = new JSONObject();
    private static JSONObject apiVsLicEditionMapping = new JSONObject();

    /**
     * Dispatcher for denied requests; once set, it is reused by later denied requests unless a
     * branch assigns a new one.
     */
    private RequestDispatcher root = null;
    private FilterConfig config = null;
    /**
     * Starts as the forward init parameter and becomes /errorPage.do after an authenticated
     * request fails authorization.
     */
    private String forwardPage = null;

    /**
     * @see Filter#destroy()
     */
    public void destroy() {
        root = null;
    }

    /**
     * @see Filter#init(FilterConfig)
     */
    public void init(FilterConfig filterConfig) {
        config = filterConfig;
        forwardPage = filterConfig.getInitParameter("forward");
        try {
            apiMapping = FilterHandler.getInstance().getAPIsMapping();
            apiVsLicEditionMapping = FilterHandler.getInstance().getAPIsVsLicenseEditionMap();
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while initialing ServletAPI map", e);
        }
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException,
            ServletException
            {
        LOGGER.log(Level.FINE, "AuthorizationFilter :: doFilter");
        String context = "";
        String path = "";
        try {
            HttpServletResponse response = (HttpServletResponse)servletResponse;
            HttpServletRequest request = (HttpServletRequest)servletRequest;
            HttpSession session = request.getSession();
            // Reset to "true" on every request; only operator or super-admin logins with a login
            // id set it to "false" below.
            session.setAttribute("IS_APPS_PANE_LOADED", "true");
            FilterHandler filterHandlerInstance = FilterHandler.getInstance();
            List<String> allowedURLList   = filterHandlerInstance.getAllowedURLsList();
            LOGGER.log(Level.FINE, "AuthorizationFilter :: defaultAllowedURLs :: " + allowedURLList);

            context = request.getContextPath();
            path = request.getServletPath();
            LOGGER.log(Level.INFO, "AuthorizationFilter :: " + path);
            boolean allow = false;
            boolean isValidURI = true;
            Credential cred = AuthUtil.getUserCredential();
            // Case-insensitive match on the servlet path; the cookie is marked secure only over
            // HTTPS and made HttpOnly through CommonUtil.
            if("/adminlogin.cc".equalsIgnoreCase(path)){
            	Cookie cookie = new Cookie("IS_ADMIN_LOGIN", "true");
				cookie.setPath("/");
				if (request.isSecure())
				{				
					cookie.setSecure(true);
				}
				
				response.addCookie(cookie);
				CommonUtil.setHttpOnly(response,"IS_ADMIN_LOGIN");
            }
            // X-Forwarded-Proto takes precedence, so a request that reaches a proxy over HTTPS
            // counts as HTTPS.
            String reqProtocol = request.getHeader("X-Forwarded-Proto") != null ? request.getHeader("X-Forwarded-Proto") : request.getScheme();
            if("https".equalsIgnoreCase(reqProtocol) && AccessURLHandler.isHttpsEnabled()) {		//To get https request when adssp run with https connector
            	String cookiehdrName=System.getProperty("org.apache.catalina.SESSION_COOKIE_NAME");
            	// The session cookie name comes from a system property and gets SameSite=None.
            	CommonUtil.setSamesite(response, cookiehdrName,"None");
            }
        
            List<String> freeToolAllowedURLs =  Arrays.asList(FilterHandler.getInstance().freeToolAllowedURLs);
            boolean isFreeToolModule = LicenseUtil.isFreeToolModule();
            // Checked against the raw servlet path, before API paths are rewritten; an invalid URI
            // skips every allow check and ends in the denied branch.
            if(isFreeToolModule && !freeToolAllowedURLs.contains(path)) {
            	isValidURI = false;
            }
            if (("/ServletAPI").equals(path) || ("/RestAPI").equals(path) || ("/m").equals(path) || ("/RestAPI/WC/Clustering").equals(path))
            {
                // These servlets report only their prefix as the servlet path, so the full URI is
                // used instead: with context /ctx, /ctx//ServletAPI/admin/x becomes
                // /ctx/ServletAPI/admin/x and then /ServletAPI/admin/x.
                path = request.getRequestURI().replaceAll("/+", "/");
                path = path.replaceFirst(context, "");
            }
            else if(path.startsWith("/api/json"))
			{
				path = JSONAPIUtil.getFormattedAPIURL(request);
			}
            // Login form posts are never allowed through this filter.
            if("/j_security_check".equalsIgnoreCase(path)) {
            	isValidURI = false;
            }
            if(isValidURI) {
	            // The default allowed list applies with or without a credential.
	            if (allowedURLList.contains(path))
	            {
	                allow = true;
	            }
	            // Anonymous request
	            else if ( cred == null ){
	                JSONObject samlSSOAttribs = new JSONObject();
	                // samlSSOAttribs is passed to the anonymous check and then stored for the SSO
	                // login path.
	                if( FilterHandler.getInstance().isAuthorizedURLBL(path,request, samlSSOAttribs) ){
	                    allow = true;
	                    if("/iamapps/ssologin".contains(path)) 
	                    {
	                    	// SSO login is denied on free-tool builds, yet the SSO properties are
	                    	// still stored.
	                    	if(isFreeToolModule) {
	                    		allow = false;
	                    	}
	                    	FilterHandler.getInstance().setSAMLSSOProps(request,samlSSOAttribs);
	                    }
	                }                
	            }
	            else
	            {
	                if (FilterHandler.getInstance().isAuthorizedURL(path, request))
	                {
	                    allow = true;
	                    // Clears any Location header before the request continues.
	                    response.setHeader("Location", null);
	                    Long loginID = (session.getAttribute("ADMP_SESSION_LOGIN_ID") != null) ? (Long)session
	                            .getAttribute("ADMP_SESSION_LOGIN_ID") : null;
	                            // Roles come from the session when present, otherwise from
	                            // TechnicianUtil by login id.
	                            ArrayList roleList = (ArrayList)session.getAttribute("ROLES");
	                            if (roleList == null)
	                            {
	                                roleList = TechnicianUtil.getRolesForId(loginID);
	                            }
	                            if(loginID != null && (roleList.contains("Operator") || roleList.contains("Super Admin")))
	                            {
	                                session.setAttribute("IS_APPS_PANE_LOADED", "false");
	                            }   
	
	                            // A restricted modify action or JSON API ends the request here,
	                            // without calling the chain or dispatching anywhere.
	                            if ((path.startsWith("/ServletAPI") || path.startsWith("/api/json")) && FilterHandler.getInstance().isModifyActionRestricted(path, request, response))
	                            {
	                                allow = false;
	                                return;
	                            }
	                            if ((path.startsWith("/api/json")) && FilterHandler.getInstance().isJSONAPIRestricted(path, request, response))
							   {
							      allow = false;
							      return;
							   }
	                }
	                else
	                {
	                    LOGGER.log(Level.INFO, "Not Authorized URL :: " + path);
	
	                    if (path.startsWith("/ServletAPI/admin/ForcePasswordReset/isDefaultPasswordChanged"))
	                    {
	                        // exempt from the access-denied error; falls through to the error page
	                    }
	                    else if (path.startsWith("/ServletAPI") || path.startsWith("/api/json"))
	                    {
	                        // Unauthorized API paths fail with ACCESS_DENIED; other paths fall
	                        // through to the error page.
	                        throw new ADSSPException("ACCESS_DENIED");
	                    }
	                    // The error page also becomes this instance's forward target for later
	                    // denied requests.
	                    forwardPage = "/errorPage.do";
	                    path = "/errorPage.do";
	                    root = config.getServletContext().getRequestDispatcher(forwardPage);
	                }
	            	// Runs for every authenticated request on a valid URI, authorized or not, and
	            	// uses the raw request URI rather than the rewritten path.
	            	if(!FilterHandler.getInstance().isAllowedForInstalledLicenseEdition(request.getRequestURI(), apiMapping, apiVsLicEditionMapping))
						{
							LOGGER.log(Level.INFO, "Dispatch to errorPage due to requested URL is not supported in purchased License Edition");
							throw new ADSSPException("requested URL is not supported in purchased License Edition", "LICENSE_RESTRICTION");
					   }
	            }
            }
            if (allow)
            {
            	// These two unauthenticated directory pages are served by DirectorySearchServlet
            	// instead of the chain.
            	if (path.equals("/unAuth/OrganizationChart") || path.equals("/unAuth/EmployeeSearch"))
            	{
            		DirectorySearchServlet.getInstance().processUnAuth(request, response);
            		return;
            	}
            	
                filterChain.doFilter(servletRequest, response);
                return;
            }
            else
            {
                LOGGER.log(Level.INFO, "Not Authorized URL :: " + path);
                // Admin login paths in any other letter case are dispatched to /adminLogin.cc.
                if("/adminlogin.cc".equalsIgnoreCase(path)) {
                    LOGGER.log(Level.INFO, "Dispatch to adminLogin when adminLogin.cc is called with case-insenstive  ");
                    root = config.getServletContext().getRequestDispatcher("/adminLogin.cc");
                }
				else if ("/iamapps/ssologin".equalsIgnoreCase(path))//SAML SSO Invalid Login
				{
					if(isFreeToolModule) {
						LOGGER.log(Level.INFO, "Dispatch to errorPage due SSO is not supported in freetool");
	                	request.getSession().removeAttribute("SAML_SSO_LOGIN");
						root = config.getServletContext().getRequestDispatcher("/jsp/tabcomponent/LicenseError.jsp?backToHome=true");
					} else {
						LOGGER.log(Level.INFO, "Dispatch to errorPage when FilterHandler returns with inValidSAMLLogin or SSO is not supported in freetool");
	                	root = config.getServletContext().getRequestDispatcher("/errorPage.do");
					}
				}
                else if (("/AgentStatusUpdate.cc").equalsIgnoreCase(path) || ("/AgentPasswordSelfService.cc").equalsIgnoreCase(path)) //Forward to Exception Page
                {
                	// On other builds, root keeps whatever dispatcher it already holds.
                	if(isFreeToolModule) {
                		LOGGER.log(Level.INFO, "Dispatch to Exception when Product is Free Tool");
                		root = config.getServletContext().getRequestDispatcher("/jsp/tabcomponent/LicenseError.jsp");
                	}
                }
                else if (root == null)
                {
                    // Falls back to forwardPage only when this instance has no dispatcher yet.
                    root = config.getServletContext().getRequestDispatcher(forwardPage);
                }

                // Include keeps output already sent; forward needs an uncommitted response.
                if (servletResponse.isCommitted())
                {
                    root.include(servletRequest, servletResponse);
                }
                else
                {
                    root.forward(servletRequest, servletResponse);
                }

            }

        }
        catch (IAMSecurityException ex)
        {
            // Security and product exceptions propagate unchanged; others are logged and wrapped
            // in a ServletException.
            throw ex;
        }
        catch (ADSSPException ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, e.getMessage());
            throw new ServletException(e);
        }
            }

}
