package com.adventnet.sym.adsm.common.server.util;

import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/** Debug logging of incoming requests. */
public class DebugUtil {
    private static Logger logger = Logger.getLogger(DebugUtil.class.getName());

    /** Logs the request's parameter names and values at FINE; values of password parameters are masked. */
    public static void printRequestParams(HttpServletRequest request) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        StringBuilder sb = new StringBuilder(String.valueOf(request.getRequestURI()));
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            String value = name.toLowerCase().contains("password") ? "*****" : request.getParameter(name);
            sb.append(' ').append(name).append('=').append(value);
        }
        logger.log(Level.FINE, sb.toString());
    }
}
