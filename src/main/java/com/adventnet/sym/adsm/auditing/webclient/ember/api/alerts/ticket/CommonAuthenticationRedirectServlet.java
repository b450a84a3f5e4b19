/*
 * Stores the "code" request parameter in CacheHandler under a key taken from the "state"
 * parameter, then replies with a small HTML page that closes the browser window. Any failure while
 * reading or caching is logged, and the page is still written, so the window is closed either way.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.alerts.ticket;

import com.calvodex.ads.fw.common.cache.CacheHandler;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonAuthenticationRedirectServlet extends HttpServlet {
	private static Logger logger = Logger.getLogger(CommonAuthenticationRedirectServlet.class.getName());
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try{
			ClientRequestHandler requestHandler = new ClientRequestHandler(request, response);
			String generateToken = requestHandler.getRequestParameter("code");
			String state = requestHandler.getRequestParameter("state");
			// The key is the text before the first hyphen, so a state of "abc-123" gives "abc". A
			// state with no hyphen is used whole. A missing state throws here, is logged below,
			// and nothing is cached.
			String cacheKey = state.split("-")[0].toString();
			
			CacheHandler.put(cacheKey, generateToken);
		}
		catch(Exception e) {
			logger.log(Level.WARNING, "Error Occurred in CommonAuthenticationRedirectServlet : ", e);
		}
        
        // This part sits outside the try, so it runs whether or not the token was cached.
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        // The script calls window.close(). If the window stays open, it then navigates to the
        // server root built from the current protocol, hostname and port.
        out.println("<html><body onLoad=\"closeWindow();\"><script>function closeWindow() {"
                + "window.close();" +
                "window.location.href = window.location.protocol+ '//' + window.location.hostname + ':' + window.location.port + '/'" +"}</script></body></html>");
	}
}
