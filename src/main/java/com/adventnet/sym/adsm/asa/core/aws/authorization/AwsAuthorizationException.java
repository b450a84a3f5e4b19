package com.adventnet.sym.adsm.asa.core.aws.authorization;

/**
 * Represents an exception which occurs during authorization.
 */
public class AwsAuthorizationException extends RuntimeException{

    /**
     * Constructs the exception with the specified message and the underlying cause
     * @param message message describing the error
     * @param cause the underlying cause for the exception
     */
    public AwsAuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
