// Stands in for the directory products' request wrapper (com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler):
// reads a servlet request's parameters and locale and writes the answer with the chosen content type.
package com.calvodex.ads.fw.common.client.request.handler;

import com.calvodex.ads.fw.common.response.ResponseType;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClientRequestHandler {

    private final HttpServletRequest request;
    private final HttpServletResponse response;

    public ClientRequestHandler(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public String getRequestParameter(String name) {
        return request.getParameter(name);
    }

    public void setContentType(ResponseType type) {
        response.setContentType(type.getContentType());
        response.setCharacterEncoding("UTF-8");
    }

    /** The user's language: the session's USER_LOCALE when set, else the request's. */
    public Locale getLocale() {
        Object locale = request.getSession(false) == null ? null : request.getSession(false).getAttribute("USER_LOCALE");
        return locale instanceof Locale ? (Locale) locale : request.getLocale();
    }

    public void writeResponse(Object body) throws IOException {
        PrintWriter writer = response.getWriter();
        writer.write(String.valueOf(body));
        writer.flush();
    }
}
