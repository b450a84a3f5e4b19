/* Stand-in for the framework class com.adventnet.authentication.util.AuthUtil: written from its callers in this tree. */
package com.adventnet.authentication.util;

public class AuthUtil {
}
