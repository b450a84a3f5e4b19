package com.calvodex.appmanager.plugin;

import com.adventnet.appmanager.util.IPHandler;

/**
 * Settings of the host product that the plug-in runs in (its protocol, web server port ...), kept
 * with the server's own in conf/AMServer.properties.
 */
public class RequestUtil
{
    public static String getProperty(String name)
    {
        return IPHandler.getAMServerProperties().getProperty(name);
    }
}
