/* Stand-in for the framework class com.adventnet.authentication.PasswordException: written from its callers in this tree. */
package com.adventnet.authentication;

public class PasswordException extends Exception {
}
