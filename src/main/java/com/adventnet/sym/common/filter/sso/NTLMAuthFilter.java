/*
 * Guards requests with NTLM single sign-on. Paths on the allow list, or approved by FilterHandler,
 * go straight down the chain, while requests that needJespaNegotiation accepts go through an NTLM
 * handshake. With no domain in the session, doFilter answers the Type 1 message with a Type 2
 * challenge, and on the Type 3 message reads the domain, rebuilds the session around it and
 * redirects to authorization.do. Once DOMAIN_NAME is in the session, initService supplies a
 * per-domain Jespa HttpSecurityService, cached through FilterHandler, which finishes the login.
 * Session attributes such as SSP_SSO_STATUS and DOMAIN_NAME carry state between the requests of
 * one handshake.
 */
package com.adventnet.sym.common.filter.sso;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.sym.adsm.common.server.admin.FilterHandler;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.calvodex.adssp.server.api.idmf.IDMCAPDataProviderImpl;
import com.calvodex.adssp.server.domain.DomainHandler;
import com.calvodex.adssp.server.exception.ADSSPException;
import com.calvodex.adssp.server.license.LicenseUtil;
import com.calvodex.adssp.server.sso.NTLMHandler;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import com.calvodex.adssp.server.util.StringUtil;
import com.calvodex.idmf.fw.conditionalaccess.policies.CAPAnalyzer;
import com.calvodex.idmf.fw.conditionalaccess.policies.ConditionalAccessSpecifier;
import com.calvodex.idmf.fw.util.IDMThreadLocal;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

import jespa.http.HttpSecurityService;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

/**
 * NTLM Authentication filter
 */
public class NTLMAuthFilter implements Filter {

	private static final Logger LOGGER = Logger.getLogger(NTLMAuthFilter.class.getName());


	/**
	 * Built once at class load from FilterHandler's default list and shared by every instance of
	 * the filter; doFilter matches it against the exact servlet path, not a prefix.
	 */
	private static ArrayList<String>  allowURIs = new ArrayList<String>(Arrays.asList(FilterHandler.getInstance().defaultAllowedURLs));

	/**
	 * initService needs this config's servlet context to start a Jespa service, so init must have
	 * run before a request reaches that point.
	 */
	private FilterConfig config;


	public void init(FilterConfig filterConfig) {
		config = filterConfig;
	}

	/**
	 * Returns true in three separate cases. The first is an anonymous user shown the domain login
	 * with action=authenticationRequired and no logout parameter. The second is a POST from an
	 * MSIE user agent with SSP_SSO_AUTH "true", not marked isReqFromServlet, from a logged-in user
	 * or to twofactor.cc. The third is a logout parameter with no action.
	 */
	private boolean needJespaNegotiation(HttpServletRequest hreq){

		// getSession() creates a session when none exists, so the attribute reads below never work
		// on null.
		HttpSession sess = hreq.getSession();

		String action = ( hreq.getParameter( "action" )==null ) ? "" : hreq.getParameter("action");
		// The attribute is read as a String, and "true" in any letter case counts as true.
		Boolean showDomainUserLogin = ( sess.getAttribute( "showDomainUserLogin" )!=null && Boolean.parseBoolean((String) sess.getAttribute( "showDomainUserLogin" )) ) ? true : false;
		String sspSSOAuth = ( sess.getAttribute( "SSP_SSO_AUTH" )!=null ) ? (String) sess.getAttribute( "SSP_SSO_AUTH" ) : "false";
		String logout = hreq.getParameter("logout");
		String ua = hreq.getHeader("User-Agent");

		LOGGER.log( Level.FINE, "showDomainUserLogin : "+showDomainUserLogin+" | action : "+action+" | sspSSOAuth : "+sspSSOAuth+" | logout : "+logout+" | method : "+hreq.getMethod() );

		// Because && binds tighter than ||, each case is tested on its own. For example, logout=1
		// with no action returns true whatever the principal is.
		if(
				(
				  (hreq.getUserPrincipal() == null) && ( showDomainUserLogin && action.equals("authenticationRequired") && logout == null )
				  ||
				  (
				    (
					  (hreq.getUserPrincipal() != null)
					  ||
					  (hreq.getUserPrincipal() == null && hreq.getServletPath().contains("twofactor.cc"))
					)
					&& sspSSOAuth.equals("true") && hreq.getMethod().equalsIgnoreCase("POST") && ua != null && ua.contains("MSIE") && hreq.getAttribute("isReqFromServlet") == null
				  )
				  ||
				  ( logout != null && action.equals("") )
				)

		){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Handles one step of the handshake for pages that must accept NTLM headers directly. A Type 1
	 * message gets a 401 with a Type 2 challenge and returns false. A Type 3 message returns true
	 * so the caller goes on, and anything else returns false. The caller must ensure the
	 * Authorization header is not null.
	 */
	public static boolean authenticateIE(HttpServletRequest request, HttpServletResponse response) throws Exception{
		String auth=request.getHeader("Authorization");

		if (auth.startsWith("NTLM ")) {
			// substring(5) drops the five-character "NTLM " prefix before Base64 decoding.
			byte[] msg = Base64.decodeBase64( auth.substring(5));

			// Byte 8 is the low byte of the message type that follows the 8-byte NTLMSSP
			// signature: 1 is negotiate and 3 is authenticate.
			if (msg[8] == 1) {
				Type1Message type1 =new Type1Message(msg);
				// A fresh 8-byte random server challenge is made for each Type 2 message.
				byte[] challenge=new byte[8];

				SecureRandom secureRandom = new SecureRandom();
				secureRandom.nextBytes(challenge);

				Type2Message type2 =new Type2Message(type1, challenge, null);

				// Adds one more flag bit to those jcifs derived from the Type 1 flags; doFilter's
				// own handshake sets the same bit.
				type2.setFlags(type2.getFlags() | 0x80000);

				auth = jcifs.util.Base64.encode(type2.toByteArray());
				response.setHeader("WWW-Authenticate", "NTLM " + auth);

				// The 401 carrying the challenge header asks the browser to answer with a Type 3
				// message; sendError commits the response.
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
				return false;
			} else if (msg[8] == 3) {

				return true;
			}
		}
		return false;
	}
	public void doFilter(ServletRequest request, ServletResponse response,
	        FilterChain chain) throws ServletException, IOException {

		try{

			HttpServletRequest hreq  = (HttpServletRequest) request;
			HttpServletResponse hres = (HttpServletResponse) response;

			LOGGER.log( Level.INFO, "URL :: " + hreq.getServletPath() + "\tMethod : " + hreq.getMethod() );

			// Uses the JVM's default file.encoding. It has to be set before the first parameter is
			// read, or the request encoding is ignored.
			request.setCharacterEncoding( System.getProperty("file.encoding") );
			response.setCharacterEncoding( System.getProperty("file.encoding") );

			HttpSession sess = hreq.getSession();

			String reqURI = hreq.getServletPath();
			String logout = request.getParameter("logout");
			// Lower-cased, so the Chrome OS test below matches the " cros " token; the Safari test
			// excludes Chrome because Chrome's agent string also contains "Safari".
			String ua = hreq.getHeader("User-Agent") != null ? hreq.getHeader("User-Agent").toLowerCase() : "";
			boolean isSafariBrowser = ua.toUpperCase().contains("SAFARI") && !ua.toUpperCase().contains("CHROME");
			boolean isChromeOs = ua.contains(" cros ");

			LOGGER.log( Level.FINE, "reqURI : " + reqURI +" | logout : "+logout );

			// Answer NTLM handshake messages sent to these pages directly
			if(
					( reqURI.contains("/ServletAPI") || reqURI.contains( "/CheckEnrollment" ) || reqURI.contains( "/accounts" ) || reqURI.contains( "/LanguageList.cc" ) || reqURI.contains( "/samlLogin" ) ||
							hreq.getUserPrincipal() != null || reqURI.contains("/OrgChartLink.cc") || reqURI.contains("/UnAuthAction.cc") || reqURI.contains("/twofactor.cc") || reqURI.contains("/UserMustChangePwd.cc") || reqURI.contains( "/PasswordPolicyEnforcer.cc" ))
							||
				   (hreq.getMethod().equalsIgnoreCase("POST") && reqURI.contains("/showLogin.cc"))
				) {

				// A false result means a Type 2 challenge, or nothing usable, was sent, so the
				// chain must stop here. A Type 3 message falls through to the normal checks.
				if(hreq.getHeader("Authorization") != null && hreq.getHeader("Authorization").startsWith("NTLM ")) {
					LOGGER.log(Level.FINE, "authenticate IE");
					boolean doNtlmChain = authenticateIE(hreq, hres);
					if(doNtlmChain == false) {
						return;
					}
				}
			}

			// Filled in by isAuthorizedURLBL and used only for the ssologin path.
			JSONObject samlSSOAttribs = new JSONObject();

			// Grouped as (not showLogin.cc, or free tool module, and on the allow list) OR
			// approved by FilterHandler. So showLogin.cc passes on the list only in the free tool
			// module.
			if( (!reqURI.contains("showLogin.cc") || LicenseUtil.isFreeToolModule()) && reqURI != null && allowURIs.contains(reqURI)
					|| FilterHandler.getInstance().isAuthorizedURLBL(reqURI,(HttpServletRequest)request, samlSSOAttribs) ){
				if( reqURI.contains("/iamapps/ssologin") ){
					FilterHandler.getInstance().setSAMLSSOProps(hreq, samlSSOAttribs);
				}
				chain.doFilter( request, response );
				return;
			}else if(needJespaNegotiation(hreq)) {

				String ssoAuthType = ADSSPPersUtil.getSyMParameter("SSOAuthType");
				String singleSignOn = ADSSPPersUtil.getSyMParameter("SingleSignOn");

				// The session value wins. Otherwise it is "true" only when SingleSignOn is "true"
				// and SSOAuthType is "NTLM"; with "Kerberos" it gives "false".
				String sso = (sess.getAttribute("SSP_SSO_STATUS") != null) ? (String)sess.getAttribute("SSP_SSO_STATUS") :
					String.valueOf("true".equals(singleSignOn) && "NTLM".equals(ssoAuthType));

					// When conditional access refuses NTLM, the request goes on without SSO.
					if("NTLM".equals(ssoAuthType) && !checkConditionalAccessPermission(hreq)) {
						chain.doFilter( request, response );
						return;
					}
					// Mobile, Safari and Chrome OS clients skip negotiation and return before the
					// status is stored in the session.
					if("true".equalsIgnoreCase(sso) && (MobileUtil.isUserAgentMobile(ua) || isSafariBrowser || isChromeOs)) {
						chain.doFilter(request, response);
						return;
					}
					sess.setAttribute( "SSP_SSO_STATUS", sso);
					String domainAuthentication = request.getParameter("domainAuthen");
					String samlReqId = null;
					if (sess.getAttribute("SAML_REQ_ID") != null)
					{
						samlReqId = (String)sess.getAttribute("SAML_REQ_ID");
					}

					// Negotiates only when the status is "true", and the request is not a
					// domainAuthen=true submission unless it logs out. logoutFromSSO must not be
					// "true"; a missing value becomes "null", which parses false. The Jespa jar
					// must also be present. In all other cases control reaches the chain at the
					// end.
					if( sso!=null && sso.equals( "true" ) && ((!"true".equalsIgnoreCase(domainAuthentication)) || logout!=null) &&
							!Boolean.valueOf(String.valueOf(request.getParameter("logoutFromSSO"))) && NTLMHandler.isJespaJarExist() )
					{

						String domain = (String) sess.getAttribute("DOMAIN_NAME");

						LOGGER.log( Level.FINE, "Domain name from HttpSession : "+domain );

						// An empty domain means the handshake is handled here to learn the user's
						// domain.
						if (StringUtil.isEmpty(domain))
						{

							String auth=hreq.getHeader("Authorization");

							LOGGER.log( Level.FINE,"Authorization header present : "+(auth != null) );

							// With no header, a bare "NTLM" challenge invites the browser to start
							// the handshake. The body script sends the page to the login form with
							// logoutFromSSO=true when the browser does not answer.
							if(auth==null)
							{
								hres.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
								hres.setHeader("WWW-Authenticate", "NTLM");
								hres.setContentType("text/html");
								PrintWriter out = response.getWriter();
								String redURL = "showLogin.cc?logoutFromSSO=true";
								if(samlReqId != null){
									redURL += "&SAML_REQ_ID="+samlReqId;
								}
								out.println("<script>window.parent.location='"+redURL+"'</script>");
								hres.flushBuffer();
								hreq.setAttribute("NTLMCOMM","true");
								return;
							}
							else if (auth.startsWith("NTLM "))
							{

								byte[] msg = Base64.decodeBase64( auth.substring(5));

								LOGGER.log( Level.FINE, "NTLM message type : "+msg[8]);

								if (msg[8] == 1)
								{
									Type1Message type1 =new Type1Message(msg);

									LOGGER.log( Level.FINE, "Type1Message : "+type1.toString()+" | Domain name from Type1Message : "+domain );

									byte[] clientChallenge=new byte[8];
									SecureRandom secureRandom = new SecureRandom();
									secureRandom.nextBytes(clientChallenge);

									Type2Message type2 =new Type2Message(type1, clientChallenge, null);

									type2.setFlags(type2.getFlags() | 0x80000);

									auth = jcifs.util.Base64.encode(type2.toByteArray());
									hres.setHeader("WWW-Authenticate", "NTLM " + auth);
									hreq.setAttribute("NTLMCOMM","true");
									hres.sendError(HttpServletResponse.SC_UNAUTHORIZED);
									return;

								}
								else if (msg[8] == 3)
								{

									Type3Message type3=new Type3Message(msg);

									// The domain comes from what the client reports in its Type 3
									// message.
									domain = type3.getDomain();

									LOGGER.log( Level.FINE, "Domain name from Type3Message : "+domain );

									if(!StringUtil.isEmpty(domain))
									{
										// These keys are copied out before the session is
										// invalidated and put back into the new one.
										String samlPropName [] = {
												"SAML_SSO_LOGIN",
												"FORWARD_URL",
												"SAML_RESPONSE",
												"RELAY_STATE",
												"APP_NAME",
												"CONFIG_IDENTIFIER",
												"APP_CONFIG_ID",
												"SAML_REQ_ID"
										};

										// Keep the SAML login state across the session reset
										JSONObject samlSSOProps = new JSONObject();
										// org.json's put drops a key whose value is null, so only
										// attributes that are present are carried over.
										if(hreq.getSession().getAttribute("SAML_SSO_LOGIN") != null)
										{
											if(hreq.getSession().getAttribute("SAML_SSO_LOGIN") != null)
											{
												for(int i=0 ; i<samlPropName.length; i++){
													samlSSOProps.put(samlPropName[i],hreq.getSession().getAttribute(samlPropName[i]));
												}
											}
										}


										// reset clears anything already buffered, and Connection:
										// close ends the connection the handshake used before the
										// redirect.
										hres.reset();
										hres.setHeader("Connection", "close");
										sess.invalidate();
										// getSession(true) makes a fresh session after invalidate.
										// Later requests find DOMAIN_NAME set and take the Jespa
										// branch below.
										hreq.getSession(true).setAttribute("DOMAIN_NAME",domain);
										hreq.getSession().setAttribute("showDomainUserLogin", "true");
										hreq.getSession().setAttribute("SSP_SSO_STATUS", sso);
										if(samlSSOProps != null && samlSSOProps.length() > 0)
										{
											Iterator it = samlSSOProps.keys();
											while(it.hasNext())
											{
												String samlProp = (String)it.next();
												hreq.getSession().setAttribute(samlProp,samlSSOProps.get(samlProp));
											}
										}
										String redURL = "authorization.do";
										if(hreq.getSession().getAttribute("SAML_REQ_ID") != null){
											redURL +="?SAML_REQ_ID="+hreq.getSession().getAttribute("SAML_REQ_ID");
										}
										hres.sendRedirect(redURL);
										return;

									}
									else
									{
										// A Type 3 message without a domain sends the page back to
										// the login form.
										hres.setContentType("text/html");
										PrintWriter out = response.getWriter();
										String redURL = "showLogin.cc?logoutFromSSO=true";
										if(samlReqId != null){
											redURL += "&SAML_REQ_ID="+samlReqId;
										}
										out.println("<script>window.parent.location='"+redURL+"'</script>");
										hres.flushBuffer();
										return;
									}
								}

							}
						}

						// Also reached with an empty domain when the header is not NTLM or the
						// type is neither 1 nor 3; then this block is skipped and the chain runs.
						HttpSecurityService service=null;
						if(!StringUtil.isEmpty(domain))
						{
							service = initService(domain);
							if (service !=null)
							{
								LOGGER.log( Level.INFO, "Calling cached service for the domain : "+domain);
								// On logout, the service handles the request first. Then the two
								// attributes are removed so the next request starts domain
								// detection again.
								if(logout != null) {
									service.doFilter(request, response, chain);
									sess.removeAttribute("SSP_SSO_AUTH");
									sess.removeAttribute("DOMAIN_NAME");
									chain.doFilter( request,response );
									return;
								}else{
									String auth=hreq.getHeader("Authorization");

									LOGGER.log( Level.FINE, "Jespa Authorization header present : "+(auth != null) );

									// A bare challenge restarts the handshake, this time to be
									// completed by the Jespa service.
									if(auth==null)
									{
										hres.setHeader("WWW-Authenticate", "NTLM");
										hreq.setAttribute("NTLMCOMM","true");
										hres.sendError(HttpServletResponse.SC_UNAUTHORIZED);
										return;
									}
									service.doFilter(request, response, chain);
									return;
								}
							}
							else
							{
								// No service could be built for the domain, so the page returns to
								// the login form.
								hres.setContentType("text/html");
								PrintWriter out = response.getWriter();
								String redURL = "showLogin.cc?logoutFromSSO=true";
								if(samlReqId != null){
									redURL += "&SAML_REQ_ID="+samlReqId;
								}
								out.println("<script>window.parent.location='"+redURL+"'</script>");
								hres.flushBuffer();
								return;
							}
						}
					}
			}

			chain.doFilter( request,response );
			return;

		}catch (IAMSecurityException | ADSSPException ex) {
		    // These two exception types pass through unchanged. Any other exception is logged and
		    // wrapped in a ServletException.
		    throw ex;
		}catch (Exception e) {
			LOGGER.log( Level.SEVERE, e.getMessage() );
			throw new ServletException(e);
		}

	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {

	}
	/**
	 * Returns the cached service for domainName or builds one. domName is resolved through
	 * DOMAIN_FLAT_NAME first, then DOMAIN_DNS_NAME when that is empty. A service is built only
	 * when non-empty SSO properties exist, and it is cached under domainName, not domName. Any
	 * failure returns null, which doFilter answers with the login redirect.
	 */
	private HttpSecurityService initService(String domainName)
	{
		HttpSecurityService service=null;
		Properties props = new Properties();

		try{

			service = FilterHandler.getInstance().getNTLMService(domainName);

			if(service!=null)
			{
				return service;
			}
			else
			{
				LOGGER.log( Level.INFO, "No cached service" );

				String domName = DomainHandler.getDomainData("DOMAIN_FLAT_NAME", domainName, "DOMAIN_NAME");

				if(StringUtil.isEmpty(domName))
				{
					domName = DomainHandler.getDomainData("DOMAIN_DNS_NAME", domainName, "DOMAIN_NAME");
				}


				JSONObject domainSSOProps = NTLMHandler.getSSOProps( new ArrayList<String>( Arrays.asList(domName) ), true );
				if(domainSSOProps.has( domName ))
				{
					props = (Properties)domainSSOProps.get(domName);
				}

				if(!props.isEmpty())
				{
					service=new HttpSecurityService();
					service.init(domName+"_JespaService", config.getServletContext(), props);

					FilterHandler.getInstance().setNTLMService(domainName, service);
				}


			}
		}catch(Exception e)
		{
			service = null;
			LOGGER.log( Level.SEVERE, e.getMessage(), e );
		}
		return service;
	}
	/**
	 * Checks the NTLM_AUTH conditional access policy; a null specifier means no policy applies, so
	 * access is allowed. The thread-local is filled from the request and cleared in finally so a
	 * pooled thread does not carry it into later requests. Exceptions go on to doFilter's handler.
	 */
	private boolean checkConditionalAccessPermission(HttpServletRequest request) {
		try {
			IDMThreadLocal.initialize(request);
			CAPAnalyzer analyzer=new CAPAnalyzer(IDMCAPDataProviderImpl.FEATURES.NTLM_AUTH.toString());
			ConditionalAccessSpecifier accessSpecifier=analyzer.getAccessToken();
			if(accessSpecifier==null) {
				return true;
			}
			return accessSpecifier.checkPermission();
		}finally{
			IDMThreadLocal.clean();
		}

	}

}
