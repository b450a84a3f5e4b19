/* Stand-in for the framework class com.adventnet.authentication.PasswordException: a password change refused. */
package com.adventnet.authentication;

public class PasswordException extends Exception {

    public PasswordException(String message) {
        super(message);
    }
}
