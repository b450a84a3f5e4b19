package com.adventnet.sym.adsm.auditing.webclient.ember.api;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.adventnet.sym.adsm.common.webclient.api.ADAPAPIAuthorization;
import com.calvodex.ads.fw.api.RestAPIAuthorization;
import org.json.JSONObject;

/**
 * Hands the API requests to RestAPIHandler: /api/json/* to execute (for a signed-in session only, after the product's
 * authorisation hook ADAPAPIAuthorization, which signs in the user a suite console names and refuses with an
 * ERROR_CODE; an answer that the handler leaves in the request attribute RESPONSE is written out), /api/agent/* to
 * executeAgentRequest and /api/alert/* to executeAlertRequest, and answers with the status they return.
 */
public class RestAPIServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = request.getServletPath();
        int status;
        if (path.startsWith("/api/agent")) {
            status = RestAPIHandler.getInstance().executeAgentRequest(request, response);
        }
        else if (path.startsWith("/api/alert")) {
            status = RestAPIHandler.getInstance().executeAlertRequest(request, response);
        }
        else {
            RestAPIAuthorization authorization = new ADAPAPIAuthorization();
            try {
                authorization.isAuthorized(request);
            }
            catch (Exception e) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                response.setContentType("application/json");
                response.getWriter().write(new JSONObject().put("ERROR_CODE", String.valueOf(e.getMessage())).toString());
                return;
            }
            HttpSession session = request.getSession(false);
            if (session == null || session.getAttribute("ADAP_AUTH_OBJ") == null) {
                status = HttpServletResponse.SC_UNAUTHORIZED;
            }
            else {
                status = RestAPIHandler.getInstance().execute(request, response);
            }
            Object answer = request.getAttribute("RESPONSE");
            if (answer != null && !response.isCommitted()) {
                response.setContentType("application/json;charset=UTF-8");
                response.getWriter().print(answer);
            }
            authorization.cleanupTask(request, response);
        }
        if (!response.isCommitted()) {
            response.setStatus(status);
        }
    }
}
