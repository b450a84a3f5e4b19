/* Stand-in for the framework class com.adventnet.client.view.web.ViewContext: the request a view is shown for. */
package com.adventnet.client.view.web;

import javax.servlet.http.HttpServletRequest;

public class ViewContext {

    private final String uniqueId;
    private final HttpServletRequest request;

    public ViewContext(String uniqueId, HttpServletRequest request) {
        this.uniqueId = uniqueId;
        this.request = request;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
