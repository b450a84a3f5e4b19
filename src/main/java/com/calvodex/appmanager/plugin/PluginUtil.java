package com.calvodex.appmanager.plugin;

import com.adventnet.appmanager.util.IPHandler;

/**
 * Whether the monitoring part runs as a plug-in inside a host product (am.server.type=PLUGIN in
 * conf/AMServer.properties) rather than as its own server, and where that host is.
 */
public class PluginUtil
{
    public static boolean isPlugin()
    {
        return "PLUGIN".equalsIgnoreCase(IPHandler.getAMServerProperties().getProperty("am.server.type"));//No I18N
    }

    public static String getPluginHost()
    {
        return IPHandler.getAMServerProperties().getProperty("am.plugin.host", "localhost");//No I18N
    }
}
