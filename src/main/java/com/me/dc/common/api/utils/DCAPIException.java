package com.me.dc.common.api.utils;

import java.text.MessageFormat;

import javax.ws.rs.core.Response;

/**
 * A REST API failure with its HTTP status, product error code and message key (plus the key's
 * arguments). DCAPIResponse.dcErrorResponse turns it into the JSON error answer. Without a
 * status it answers 400 Bad Request.
 */
public class DCAPIException extends Exception
{
    private final Response.Status httpStatus;
    private final Long errorCode;
    private final String errorMsg;
    private final Object[] errorMsgArgs;
    private String referenceURI;

    public DCAPIException(Response.Status httpStatus, Long errorCode, String errorMsg, Object... errorMsgArgs)
    {
        super(errorMsgArgs.length == 0 ? errorMsg : errorMsg + " " + MessageFormat.format("{0}", errorMsgArgs));
        this.httpStatus = httpStatus;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorMsgArgs = errorMsgArgs;
    }

    public DCAPIException(Long errorCode, String errorMsg, Object... errorMsgArgs)
    {
        this(Response.Status.BAD_REQUEST, errorCode, errorMsg, errorMsgArgs);
    }

    public Response.Status getHttpStatus()
    {
        return httpStatus;
    }

    public Long getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public Object[] getErrorMsgArgs()
    {
        return errorMsgArgs;
    }

    public String getReferenceURI()
    {
        return referenceURI;
    }

    public void setReferenceURI(String referenceURI)
    {
        this.referenceURI = referenceURI;
    }
}
