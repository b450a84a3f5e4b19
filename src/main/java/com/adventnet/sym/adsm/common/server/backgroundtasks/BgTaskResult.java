package com.adventnet.sym.adsm.common.server.backgroundtasks;

/**
 * What a background task's run gave: error code 0 when it went well.
 */
public class BgTaskResult
{
    private int errorCode = 0;
    private String errorMsg = null;

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }
}
