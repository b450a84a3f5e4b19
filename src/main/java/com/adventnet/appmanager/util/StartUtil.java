package com.adventnet.appmanager.util;

/**
 * Output of the start tools, which run before the server's logging is set up.
 */
public class StartUtil
{
    public static void printErrStr(String message)
    {
        System.err.println(message);
    }
}
