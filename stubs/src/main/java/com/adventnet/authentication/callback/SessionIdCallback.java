/* Stand-in for the framework class com.adventnet.authentication.callback.SessionIdCallback: a JAAS callback that the
   callback handler of the sign-in fills with the sessionId. */
package com.adventnet.authentication.callback;

import java.io.Serializable;
import javax.security.auth.callback.Callback;

public class SessionIdCallback implements Callback, Serializable {

    private Long sessionId;

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }
}
