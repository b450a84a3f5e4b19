package com.me.apm.common.api.utils;

import javax.ws.rs.core.Response;

/**
 * An error that a REST call answers with: the HTTP status (400 unless given), the error code and
 * the message.
 */
public class APMAPIException extends Exception
{
    private final Response.Status status;
    private final String errorCode;

    public APMAPIException(String errorCode, String message)
    {
        this(Response.Status.BAD_REQUEST, errorCode, message);
    }

    public APMAPIException(Response.Status status, String errorCode, String message)
    {
        super(message);
        this.status = status;
        this.errorCode = errorCode;
    }

    public Response.Status getStatus()
    {
        return status;
    }

    public String getErrorCode()
    {
        return errorCode;
    }
}
