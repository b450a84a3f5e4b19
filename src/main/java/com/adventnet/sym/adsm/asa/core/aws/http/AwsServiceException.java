/*
 * An unchecked exception that carries an AWS error response. The constructor takes no arguments,
 * and the status, reason, code, message and type are filled in afterwards through the setters.
 * getMessage() builds its text from these fields at call time, not at construction.
 */
package com.adventnet.sym.adsm.asa.core.aws.http;

/**
 * An error response returned by an AWS service: HTTP status, the service's error code and message,
 * and the error type (client, server or redirection error).
 */
public class AwsServiceException extends RuntimeException {

    /**
     * All fields stay at their defaults (0 or null) until a setter runs.
     */
    private int statusCode;
    private String reasonPhrase;
    private String errorCode;
    private String errorMessage;
    private String errorType;

    public AwsServiceException() {
        super();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    @Override
    public String getMessage() {
        // If nothing was set, this prints "null (Status Code: 0; Error Code: null; Error Type:
        // null)".
        return errorMessage + " (Status Code: " + statusCode + "; Error Code: " + errorCode + "; Error Type: " + errorType + ")";
    }
}
