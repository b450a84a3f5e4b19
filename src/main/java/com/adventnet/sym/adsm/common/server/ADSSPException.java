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

    /** The message in the request's language (the message is a text key). */
    public String getMessage(javax.servlet.http.HttpServletRequest request)
    {
        return com.calvodex.adssp.server.i18n.ResourceBundleMgr.getInstance().getBundle(request).getString(getMessage());
    }
}
