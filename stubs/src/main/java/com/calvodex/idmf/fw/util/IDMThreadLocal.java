// Stands in for the identity framework's request holder (com.calvodex.idmf.fw.util.IDMThreadLocal): the request being served on this thread.
package com.calvodex.idmf.fw.util;

import javax.servlet.http.HttpServletRequest;

public class IDMThreadLocal {
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    public static void initialize(HttpServletRequest request) {
        REQUEST.set(request);
    }

    public static HttpServletRequest getRequest() {
        return REQUEST.get();
    }

    public static void clean() {
        REQUEST.remove();
    }
}
