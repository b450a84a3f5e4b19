// Stands in for part of the self-service product's page handlers stand-in (com.calvodex.adssp.client): the refusal they answer with.
package com.calvodex.adssp.client;

import java.io.IOException;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class ClientResponses {
    public static void unavailable(HttpServletResponse response, String messageKey) throws IOException {
        response.setStatus(503);
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(new JSONObject().put("STATUS", "FAILED").put("ERROR_MESSAGE", messageKey).toString());
    }
}
