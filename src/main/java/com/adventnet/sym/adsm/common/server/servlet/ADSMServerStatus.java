package com.adventnet.sym.adsm.common.server.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tells a caller that this server is up: the agent NAT settings test this address through the NAT device
 * (AgentNATSetting, AgentConfigSyncByHTTP.getServerRunningStatus) and expect "ADSMServerRunning".
 */
public class ADSMServerStatus extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/plain");
        response.getWriter().write("ADSMServerRunning");
    }
}
