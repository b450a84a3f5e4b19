/* Stand-in for the framework class com.adventnet.iam.security.IAMSecurityException: a request that the security
   checks refuse. */
package com.adventnet.iam.security;

public class IAMSecurityException extends RuntimeException {

    public IAMSecurityException(String errorCode) {
        super(errorCode);
    }
}
