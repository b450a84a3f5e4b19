package com.adventnet.appmanager.server.framework.comm;

/**
 * A failure of a request between the admin and managed servers.
 */
public class CommException extends Exception
{
    public CommException(String message)
    {
        super(message);
    }
}
