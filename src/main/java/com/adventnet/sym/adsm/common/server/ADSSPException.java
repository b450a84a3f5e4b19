package com.adventnet.sym.adsm.common.server;

/**
 * A self-service operation failed; the message is shown to the user, the error code (when
 * given) tells the kind of failure.
 */
public class ADSSPException extends Exception
{
    private final String errorCode;

    public ADSSPException(String message)
    {
        this(message, null);
    }

    public ADSSPException(String message, String errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode()
    {
        return errorCode;
    }
}
