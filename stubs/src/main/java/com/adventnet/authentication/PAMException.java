/* Stand-in for the framework class com.adventnet.authentication.PAMException: a sign-in module failure. */
package com.adventnet.authentication;

import javax.security.auth.login.LoginException;

public class PAMException extends LoginException {

    public PAMException(String message) {
        super(message);
    }

    public PAMException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
