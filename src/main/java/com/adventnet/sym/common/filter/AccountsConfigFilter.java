/*
 * Routes requests in the accounts area according to the operation stored in the session under
 * PSS_OPERATION. Reset and unlock entry points are redirected to authVerify with the operation in
 * the query. Signed-in users are sent to authorization.do, except during MFA enrollment, the
 * disclaimer flow or session expiry. Listed ServletAPI account calls made with no session
 * operation get a JSON sign-out instruction. authVerify starts a fresh session whenever the
 * requested operation differs, SessionExpiry clears the session and renders the expiry page, and
 * other requests pass down the chain unchanged.
 */
package com.adventnet.sym.common.filter;

import com.adventnet.iam.security.IAMSecurityException;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.exception.ADSSPException;
import com.calvodex.adssp.server.selfservice.pss.PasswordSelfServiceController;
import com.calvodex.adssp.server.util.StringUtil;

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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class AccountsConfigFilter implements Filter
{
	/**
	 * Dispatcher chosen when authVerify arrives with no operation in the session or the request,
	 * then used by the include-or-forward step at the end of doFilter; destroy clears it.
	 */
	private RequestDispatcher root = null;
	private FilterConfig config = null;
	private String forward = null;
	private static Logger logger = Logger.getLogger(EncodingFilter.class.getName());
	
	/**
	 * Paths are compared after the context path is removed; without a session operation, these
	 * calls are answered with a sign-out instruction instead of reaching their servlets.
	 */
	private static List<String> unsecuredAccountsURLs = Arrays.asList(
											 "/ServletAPI/accounts/initApplication",
											 "/ServletAPI/accounts/selfservice",
											 "/ServletAPI/accounts/mfa",
											 "/ServletAPI/accounts/umcp",
											 "/ServletAPI/accounts/disclaimer",
											 "/ServletAPI/accounts/enrollment");
        
	@Override
	public void init(FilterConfig filterConfig)
	{
		this.config = filterConfig;
		this.forward = filterConfig.getInitParameter("forward");
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,FilterChain filterChain) throws IOException, ServletException
	{
		// Default target for authVerify without any operation; it gains ?isGina=true when the
		// request flags GINA.
		String forwardPage = "/AccountSession.cc";
		try
		{
			String context = ((HttpServletRequest)servletRequest).getContextPath();
			String requestURI = ((HttpServletRequest)servletRequest).getRequestURI();
			// Strips the context path so the comparisons below work on application-relative paths;
			// replaceFirst treats the context as a regular expression.
			requestURI = requestURI.replaceFirst(context, "");
			HttpServletResponse response = (HttpServletResponse)servletResponse;
			
			// isGina is normalized to the strings "true" or "false" so later code can compare it
			// and copy it into URLs.
			String isGina = servletRequest.getParameter("isGina");
			if (isGina != null && isGina.equalsIgnoreCase("true"))
			{
				isGina = "true";
				forwardPage = forwardPage + "?isGina=true";
			}
			else
			{
				isGina = "false";
			}
			
			if (requestURI.equalsIgnoreCase("/accounts/Reset") || requestURI.equalsIgnoreCase("/accounts/UnLock") || servletRequest.getParameter("serviceName") !=null)
			{
				// For these redirects only, isGina=yes also counts as true.
				if(servletRequest.getParameter("isGina")!=null && servletRequest.getParameter("isGina").equalsIgnoreCase("yes"))
					isGina = "true";
				// A path containing "reset", or serviceName=reset, selects reset; anything else,
				// such as /accounts/UnLock or serviceName=foo, selects unlock.
				boolean isReset=requestURI.toLowerCase().contains("reset") || (servletRequest.getParameter("serviceName")!=null && servletRequest.getParameter("serviceName").equalsIgnoreCase("reset"))?true:false;
				((HttpServletResponse)servletResponse).sendRedirect(context + "/accounts/authVerify?operation="+(isReset?"reset":"unlock")+"&isGina="+isGina);
				return;
			}
			
			HttpSession session = ((HttpServletRequest)servletRequest).getSession();
			
			String operation = (String)session.getAttribute("PSS_OPERATION");
			
			// Stored before the operation checks; authVerify stores it again after any session
			// reset.
			String redirectHomeURL = servletRequest.getParameter("REDIRECT_HOME_URL");
			if (redirectHomeURL != null)
			{
				session.setAttribute("REDIRECT_HOME_URL", redirectHomeURL);
			}
			// A signed-in user is redirected unless the session holds a system MFA session with
			// operation enrollment, the operation is disclaimer, or the path is the session-expiry
			// page.
			if (((HttpServletRequest)servletRequest).getUserPrincipal() != null && ((!MFAUtil.hasSystemMFASession(session)) || (!operation.equalsIgnoreCase("enrollment"))) && ((operation==null) || ((operation != null) && (!operation.equalsIgnoreCase("disclaimer")))) && !(requestURI.contains("accounts/SessionExpiry")))
			{
				((HttpServletResponse)servletResponse).sendRedirect(((HttpServletRequest)servletRequest).getContextPath() + "/authorization.do");
				return;
			}
			
			// List membership uses exact string equality on the context-free path, so case or
			// trailing-slash variants do not match.
			if (unsecuredAccountsURLs.contains(requestURI) && operation == null)
			{
				 // Only the login/end-user page selfservice call with an OPERATION may proceed without an operation in session
				 if(!(requestURI.equals("/ServletAPI/accounts/selfservice") 
						 && (servletRequest.getParameter("isFromLoginPage") !=null || (servletRequest.getParameter("isFromEndUserPage") !=null)) 
						 && servletRequest.getParameter("OPERATION") !=null)) 
				{
			        JSONObject responseObject = new JSONObject();
			        // LOAD N/A and REPLACE_LOCATION tell the client to move to the sign-out page,
			        // keeping the GINA flag.
			        responseObject.put("LOAD", "N/A");
			        responseObject.put("REPLACE_LOCATION", context+"/AccountsSignOut.cc?isGina="+isGina);
			        CommonUtil.setResponseText((HttpServletResponse)servletResponse, responseObject.toString());
					return;
				}
			}
			
			if (isGina.equalsIgnoreCase("true"))
			{
				session.setAttribute("IS_GINA", true);
			}
			if (requestURI.startsWith("/accounts/authVerify"))
			{
				session.removeAttribute("MOBILE_SITE");
				
				JSONObject logonAgentProps = null;
				
				if (session.getAttribute("SSPR_LOGONAGENT_PROPS") != null)
				{
					logonAgentProps = (JSONObject) session.getAttribute("SSPR_LOGONAGENT_PROPS");
				}
				String logonAgentId=null;
				if (session.getAttribute("AUTHORIZED_LOGON_AGENT_ID") != null)
				{
					logonAgentId = (String) session.getAttribute("AUTHORIZED_LOGON_AGENT_ID");
				}
				
				
				// With no operation in the session or the request, control leaves this branch and
				// reaches the AccountSession.cc dispatch at the end.
				if (operation == null && servletRequest.getParameter("operation") == null)
				{
					root = config.getServletContext().getRequestDispatcher(forwardPage);
				}
				else
				{
					// A new or different operation replaces the session; for example, session
					// reset plus request operation=unlock yields a new session with PSS_OPERATION
					// unlock, while a request without the parameter keeps the current session.
					if (operation == null || (servletRequest.getParameter("operation") != null && (!operation.equalsIgnoreCase(servletRequest.getParameter("operation")))))
					{
						session.invalidate();
						session =((HttpServletRequest)servletRequest).getSession();
						operation = servletRequest.getParameter("operation");
						session.setAttribute("PSS_OPERATION", operation);
						// Logon-agent properties are copied into the new session only for reset
						// and unlock; the authorized agent id is copied whenever it is non-empty.
						if (logonAgentProps != null && (operation.equalsIgnoreCase("reset") || operation.equalsIgnoreCase("unLock")))
						{
							session.setAttribute("SSPR_LOGONAGENT_PROPS", logonAgentProps);
						}
						if (!StringUtil.isEmpty(logonAgentId))
						{
							session.setAttribute("AUTHORIZED_LOGON_AGENT_ID", logonAgentId);
						}
					}
					// Set again because invalidation above drops the value stored earlier.
					if (redirectHomeURL != null)
					{
						session.setAttribute("REDIRECT_HOME_URL", redirectHomeURL);
					}
					filterChain.doFilter(servletRequest, servletResponse);
					return;
				}
			}
			else if (requestURI.contains("accounts/SessionExpiry"))
			{
				// Exposes the GINA flag to SessionExpire.jsp.
				servletRequest.setAttribute("isGina", isGina);
				try
				{
					// A failure while clearing the session is logged at INFO and does not stop the
					// expiry page from being shown.
					PasswordSelfServiceController.invalidateSession(session,true, new ArrayList<String>(Arrays.asList("SSPR_LOGONAGENT_PROPS")));
				}
				catch (Exception e)
				{
					logger.log(Level.INFO, e.getMessage());
				}
				response.setContentType("text/html");
				servletRequest.getRequestDispatcher("/jsp/accounts/SessionExpire.jsp").include(servletRequest, servletResponse);
				return;
			}
			else 
			{
				filterChain.doFilter(servletRequest, servletResponse);
				return;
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
		catch (IAMSecurityException ex)
		{
			// Security and product exceptions propagate unchanged; any other exception is logged
			// and wrapped in a ServletException.
			throw ex;
		}
		catch (ADSSPException ex)
		{
			throw ex;
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, e.getMessage());
			throw new ServletException(e);
		}
	}

	@Override
	public void destroy()
	{
		this.root = null;
	}
}
