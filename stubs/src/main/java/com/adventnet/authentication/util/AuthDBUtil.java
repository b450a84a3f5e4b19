/* Stand-in for the framework class com.adventnet.authentication.util.AuthDBUtil: written from its callers in this tree. */
package com.adventnet.authentication.util;

public class AuthDBUtil {
}
