/* Stand-in for the framework class com.adventnet.authentication.UserPrincipal: written from its callers in this tree. */
package com.adventnet.authentication;

public class UserPrincipal {
}
