/*
 * NTLM single sign-on filter that runs when the NTLM library is present and the request, after one
 * SecurityRequestWrapper layer is unwrapped, is the library's secured request. In that case it
 * copies the authenticated user name and domain into session attributes and passes a
 * CredRequestWrapper down the chain. Every other request goes to the chain unchanged. The wrapper
 * is built from the secured request, the NTLM service that FilterHandler returns for the
 * principal's domain, and the request's security provider. Role checks on it are answered by the
 * request beneath the secured one.
 */
package com.adventnet.sym.common.filter.sso;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.sym.adsm.common.server.admin.FilterHandler;
import com.calvodex.adssp.server.exception.ADSSPException;
import com.calvodex.adssp.server.sso.NTLMHandler;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import jespa.http.HttpSecurityServletRequest;
import jespa.security.SecurityPrincipal;

/**
 * This Filter has been implemented to perform NTLM authentication
 */
public  class CredentialHandler implements Filter
{
    private static Logger logger = Logger.getLogger(CredentialHandler.class.getName());

    @Override
    public void init(FilterConfig filterConfig){
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException {
        try{
            ServletRequest requestRef = request;
            // Only one layer is unwrapped, so the secured request is recognised only when it sits
            // directly under the security wrapper.
            if(request instanceof SecurityRequestWrapper){
                requestRef = ((SecurityRequestWrapper)request).getRequest();
            }
            if(NTLMHandler.isJespaJarExist() && requestRef instanceof HttpSecurityServletRequest)
    	    {
                HttpSecurityServletRequest jespaReq = (HttpSecurityServletRequest)requestRef;
                //again typecast to get principal info
    	        SecurityPrincipal jespaPrincipal = (SecurityPrincipal)jespaReq.getUserPrincipal();
                String username = jespaPrincipal.getUsername();
                String domain = jespaPrincipal.getDomain();
                HttpServletRequest hreq = (HttpServletRequest) requestRef;
                // Session attributes are set only when both name and domain are known; the wrapper
                // is still built and the chain still called otherwise.
                if( username != null && domain != null ){
                    logger.log(Level.FINE,"Successfully authenticated user : "+username+"\t| domain : "+domain);
                    hreq.getSession().setAttribute("NTLM_DOMAIN", domain);
                    hreq.getSession().setAttribute("NTLM_USER", username);
                    hreq.getSession().setAttribute("NTLM", "success");
                    hreq.getSession().setAttribute("SSP_SSO_AUTH", "true");
                }
                // The secured request is also used as a servlet wrapper to reach its inner
                // request, which later answers role checks.
                HttpServletRequestWrapper jRequestWrapper = (HttpServletRequestWrapper)requestRef;
				HttpServletRequest origRequest = (HttpServletRequest)jRequestWrapper.getRequest();
				CredRequestWrapper hreqWrapper = new CredRequestWrapper( jespaReq, origRequest);
                // The chain receives a wrapper around the secured request, not the outer request,
                // so the SecurityRequestWrapper layer is not passed on.
                chain.doFilter( hreqWrapper , response );
            }
            else{
                chain.doFilter(request,response);
            }
	    }
        catch( IAMSecurityException | ADSSPException ex ){
            throw ex;
        } 
        catch( Exception e ){
            logger.log( Level.SEVERE, e.getMessage() );
            throw  new ServletException( e );
        }
    } // chain.doFilter() will not be called on exception

    @Override
    public void destroy(){}

    class CredRequestWrapper extends HttpSecurityServletRequest {
		
		/**
		 * The request beneath the secured one, set once in the constructor and used only for role
		 * checks.
		 */
		HttpServletRequest origRequest=null;
		
		public CredRequestWrapper(HttpSecurityServletRequest request, HttpServletRequest origRequest) {
			// The NTLM service is looked up by the principal's domain when the wrapper is built,
			// so the principal must already be present.
			super( request,
					FilterHandler.getInstance().getNTLMService( ((SecurityPrincipal)request.getUserPrincipal()).getDomain() ),
					request.getSecurityProvider() );
			this.origRequest = origRequest;
		}

		/**
		 * Returns true only when the inner request grants the role; the secured request's own role
		 * logic is never called.
		 */
		@Override
		public boolean isUserInRole(String role) {
			//Role check is answered by the original request.
			if(((HttpServletRequest)origRequest).isUserInRole(role)) {
				return true;
			}
			return false;
		}
    }
}
