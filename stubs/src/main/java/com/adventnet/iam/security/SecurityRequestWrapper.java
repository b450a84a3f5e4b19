/* Stand-in for the framework class com.adventnet.iam.security.SecurityRequestWrapper: written from its callers in this tree. */
package com.adventnet.iam.security;

public class SecurityRequestWrapper {
}
