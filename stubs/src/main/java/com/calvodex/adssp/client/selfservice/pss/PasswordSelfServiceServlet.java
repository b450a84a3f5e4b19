// Stands in for the self-service product's reset/unlock page handler (com.calvodex.adssp.client.selfservice.pss.PasswordSelfServiceServlet):
// the portal's pages are not part of this build; actions are refused (503). Its request parsing is kept.
package com.calvodex.adssp.client.selfservice.pss;

import com.calvodex.adssp.client.ClientResponses;
import java.io.IOException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class PasswordSelfServiceServlet {
    private static final PasswordSelfServiceServlet INSTANCE = new PasswordSelfServiceServlet();

    public static PasswordSelfServiceServlet getInstance() {
        return INSTANCE;
    }

    public void parseRequest(HttpServletRequest request, JSONObject requestObject) {
        com.calvodex.adssp.server.util.CommonUtil.parseRequest(request, requestObject);
        requestObject.put("IP_ADDRESS", com.calvodex.adssp.server.util.CommonUtil.getIPAddress(request));
    }

    public void doAction(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ClientResponses.unavailable(response, "adssp.pss.error.unavailable");
    }

    public void initApplication(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ClientResponses.unavailable(response, "adssp.pss.error.unavailable");
    }

    public void selfServiceApproval(HttpServletRequest request, HttpServletResponse response) throws IOException {
        ClientResponses.unavailable(response, "adssp.pss.error.unavailable");
    }
}
