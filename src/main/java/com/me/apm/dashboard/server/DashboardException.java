package com.me.apm.dashboard.server;

/**
 * A failure of a dashboard operation, with its error code as the message.
 */
public class DashboardException extends Exception
{
    public DashboardException(DashboardErrorCode errorCode, Throwable cause)
    {
        super(errorCode.getErrorCode(), cause);
    }
}
