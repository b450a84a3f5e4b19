package com.adventnet.sym.adsm.auditing.webclient.ember.api.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes the JSON text that a REST handler produced as the body of its response. A null body
 * leaves the response empty; a response takes one answer, so nothing is written once it has been
 * committed.
 */
public class JsonResponse {

    private static final Logger LOGGER = Logger.getLogger(JsonResponse.class.getName());
    private static final JsonResponse INSTANCE = new JsonResponse();

    private JsonResponse() {
    }

    public static JsonResponse getInstance() {
        return INSTANCE;
    }

    public void sendResponse(HttpServletResponse response, String json) {
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        if (json == null || response.isCommitted()) {
            return;
        }
        try {
            PrintWriter writer = response.getWriter();
            writer.write(json);
            writer.flush();
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Unable to write the response", e);
        }
    }
}
