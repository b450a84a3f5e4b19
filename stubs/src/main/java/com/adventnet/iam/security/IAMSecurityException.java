/* Stand-in for the framework class com.adventnet.iam.security.IAMSecurityException: written from its callers in this tree. */
package com.adventnet.iam.security;

public class IAMSecurityException extends RuntimeException {
}
