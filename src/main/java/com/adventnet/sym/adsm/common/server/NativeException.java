package com.adventnet.sym.adsm.common.server;

/**
 * Thrown by the native directory calls with the message they give. Unchecked, as native
 * methods declare no exceptions.
 */
public class NativeException extends RuntimeException
{
    private final String exceptionMsg;

    public NativeException(String exceptionMsg)
    {
        super(exceptionMsg);
        this.exceptionMsg = exceptionMsg;
    }

    public String getExceptionMsg()
    {
        return exceptionMsg;
    }
}
