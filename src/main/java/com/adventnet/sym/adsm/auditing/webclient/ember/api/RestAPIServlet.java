package com.adventnet.sym.adsm.auditing.webclient.ember.api;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Hands the API requests to RestAPIHandler: /api/json/* to execute (for a signed-in session only), /api/agent/*
 * to executeAgentRequest and /api/alert/* to executeAlertRequest, and answers with the status they return.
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
            HttpSession session = request.getSession(false);
            if (session == null || session.getAttribute("ADAP_AUTH_OBJ") == null) {
                status = HttpServletResponse.SC_UNAUTHORIZED;
            }
            else {
                status = RestAPIHandler.getInstance().execute(request, response);
            }
        }
        if (!response.isCommitted()) {
            response.setStatus(status);
        }
    }
}
