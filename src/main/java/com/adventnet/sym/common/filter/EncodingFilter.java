/*
 * Servlet filter that sets the request and response character encoding to the JVM's file.encoding
 * property, adds security headers through the SecurityManager singleton, and sets the locale for
 * page requests before calling the chain. Favicon requests that arrive without a session stop here
 * and never reach the chain. After the chain returns, image paths get their content type from the
 * MIME type detected on the real file on disk. IAMSecurityException and ADSSPException pass
 * through unchanged; any other exception is logged and wrapped in a ServletException.
 */
package com.adventnet.sym.common.filter;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.adssp.server.exception.ADSSPException;

import java.io.File;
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
import javax.servlet.http.HttpServletResponse;

public class EncodingFilter implements Filter {
    private static final Logger LOGGER = Logger.getLogger(EncodingFilter.class.getName());

    @Override
    public void destroy() {
    }

    @Override
    public void init(final FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain chain) throws IOException, ServletException {
        try {
            // Encoding has to be set before any parameter is read, or the container decodes the
            // body with its default charset.
            servletRequest.setCharacterEncoding(System.getProperty("file.encoding"));
            servletResponse.setCharacterEncoding(System.getProperty("file.encoding"));

            HttpServletRequest request = (HttpServletRequest) servletRequest;
            HttpServletResponse response = (HttpServletResponse) servletResponse;
            com.adventnet.sym.adsm.common.server.security.SecurityManager.getInstance().setHeader(response);
            String requestURI = request.getRequestURI();
            // getSession(false) never creates a session, so an icon request with no session
            // returns here without calling the chain.
            if (requestURI.contains(".ico") && request.getSession(false) == null) {
                return;
            }

            // Matching is by substring anywhere in the URI, so "/app/jsp/page" also skips locale
            // setup because it contains "/js".
            if (!requestURI.contains("/styles") && !requestURI.contains("/cewolf") && !requestURI.contains("/js") && !requestURI.contains("/images")) {
                ResourceBundleMgr.getInstance().setLocale(request, response);
            }
            
            chain.doFilter(request, servletResponse);
           
            try {
			// This runs after the chain, so the type set here only has effect if the response is
			// not yet committed; any failure is logged and swallowed, so type detection cannot
			// fail an image request.
			if (requestURI.contains("/images") && !requestURI.contains("/styles")) {
				String resourceFileName = request.getRealPath(request.getServletPath());
				File propFile = new File(resourceFileName);
				if (propFile.exists() && propFile.isFile()) {
					String fileContentType = SecurityUtil.getMimeTypeUsingTika(propFile, resourceFileName);
					response.setContentType(fileContentType);
				}
			}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}

        } 
        catch( IAMSecurityException | ADSSPException ex ){
            throw ex;
        } 
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage());
            throw  new ServletException(e);
        }
    }
}
