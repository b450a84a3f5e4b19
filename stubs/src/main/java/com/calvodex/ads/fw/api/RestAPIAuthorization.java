// Stands in for the directory products' REST API authorisation hook (com.calvodex.ads.fw.api.RestAPIAuthorization):
// a product tells whether a request may call an API and cleans up after it.
package com.calvodex.ads.fw.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RestAPIAuthorization {

    boolean isAuthorized(HttpServletRequest request) throws Exception;

    void cleanupTask(HttpServletRequest request, HttpServletResponse response);
}
