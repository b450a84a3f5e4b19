package com.adventnet.appmanager.util;

/** The user, and the host that the request came from, of the work running in this thread. */
public class MyThreadLocal
{
    private static final ThreadLocal<String> USER_NAME = new ThreadLocal<String>();
    private static final ThreadLocal<String> HOST_NAME = new ThreadLocal<String>();

    public static String getUserName()
    {
        return USER_NAME.get();
    }

    public static void setUserName(String userName)
    {
        USER_NAME.set(userName);
    }

    public static String getHostName()
    {
        return HOST_NAME.get();
    }

    public static void setHostName(String hostName)
    {
        HOST_NAME.set(hostName);
    }
}
