/* Stand-in for the framework class com.adventnet.authentication.callback.ServletCallback: a JAAS callback that the
   callback handler of the sign-in fills with the HTTP request. */
package com.adventnet.authentication.callback;

import java.io.Serializable;
import javax.security.auth.callback.Callback;
import javax.servlet.http.HttpServletRequest;

public class ServletCallback implements Callback, Serializable {

    private transient HttpServletRequest request;

    public HttpServletRequest getHttpServletRequest() {
        return request;
    }

    public void setHttpServletRequest(HttpServletRequest request) {
        this.request = request;
    }
}
