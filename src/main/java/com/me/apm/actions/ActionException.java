package com.me.apm.actions;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.core.common.api.IAPMErrorCode;

/**
 * A failure of an action operation, carrying the API error code that describes it. Unchecked: the
 * action utilities throw it through methods that declare nothing.
 */
public class ActionException extends RuntimeException
{
    private final IAPMErrorCode errorCode;

    public ActionException(IAPMErrorCode errorCode)
    {
        super(errorCode.getErrorCode());
        this.errorCode = errorCode;
    }

    public ActionException(IAPMErrorCode errorCode, Throwable cause)
    {
        super(errorCode.getErrorCode(), cause);
        this.errorCode = errorCode;
    }

    public IAPMErrorCode getErrorCode()
    {
        return errorCode;
    }

    /** Writes the error code, its details and the cause to the server log. */
    public void logException()
    {
        AMLog.debug("ActionException : " + errorCode.getErrorCode() + " " + errorCode.getAdditionalInfo() + (getCause() != null ? " : " + getCause().getMessage() : ""));//No I18N
    }
}
