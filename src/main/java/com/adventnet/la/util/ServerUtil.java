package com.adventnet.la.util;

/**
 * The kind of log analysis server running. An event log server (system property
 * la.server.type = "eventlog") analyses event logs only and has no network departments.
 */
public class ServerUtil
{
    public static boolean isEventLog()
    {
        return "eventlog".equalsIgnoreCase(System.getProperty("la.server.type"));
    }
}
