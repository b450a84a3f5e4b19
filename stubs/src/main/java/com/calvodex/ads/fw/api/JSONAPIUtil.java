// Stands in for the directory products' JSON API helper (com.calvodex.ads.fw.api.JSONAPIUtil): reads the JSON body of
// an API request, writes a JSON response and forms the error objects and API paths that the filters use.
package com.calvodex.ads.fw.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class JSONAPIUtil {

    private static final String BODY_ATTRIBUTE = "ADS_JSON_API_REQUEST";

    /** The request's JSON: its body (read once and kept on the request), or else its "data" parameter. */
    public static JSONObject getRequest(ServletRequest request) throws IOException {
        Object kept = request.getAttribute(BODY_ATTRIBUTE);
        if (kept instanceof JSONObject) {
            return (JSONObject) kept;
        }
        JSONObject json = new JSONObject();
        String data = request.getParameter("data");
        if (data != null && !data.isEmpty()) {
            json.put("data", data.trim().startsWith("{") ? new JSONObject(data) : data);
        } else {
            String contentType = request.getContentType();
            if (contentType != null && contentType.toLowerCase().contains("json")) {
                StringBuilder body = new StringBuilder();
                try (BufferedReader reader = request.getReader()) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        body.append(line);
                    }
                }
                if (body.length() > 0) {
                    json = new JSONObject(body.toString());
                }
            }
        }
        request.setAttribute(BODY_ATTRIBUTE, json);
        return json;
    }

    public static JSONObject getBaseErrorObject(String messageKey) {
        JSONObject error = new JSONObject();
        error.put("code", messageKey);
        error.put("message", messageKey);
        return error;
    }

    public static void setResponseJSON(HttpServletResponse response, JSONObject json) {
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        try {
            PrintWriter writer = response.getWriter();
            writer.write(json.toString());
            writer.flush();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The API path of the request below the context, with trailing slashes and path parameters removed. */
    public static String getFormattedAPIURL(HttpServletRequest request) {
        String path = request.getRequestURI();
        String context = request.getContextPath();
        if (context != null && !context.isEmpty() && path.startsWith(context)) {
            path = path.substring(context.length());
        }
        int semicolon = path.indexOf(';');
        if (semicolon >= 0) {
            path = path.substring(0, semicolon);
        }
        path = path.replaceAll("/{2,}", "/");
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }
}
