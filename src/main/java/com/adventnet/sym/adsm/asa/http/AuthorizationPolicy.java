package com.adventnet.sym.adsm.asa.http;

/**
 * Clients call this after the URL is built and before request headers are copied onto the outgoing
 * request.
 */
public interface AuthorizationPolicy {

    /**
     * Used to add Authorization to the HttpRequest
     * @param request
     */
    public void addAuthorization(HttpRequest request);

}
