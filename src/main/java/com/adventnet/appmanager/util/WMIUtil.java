package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.ping.datacollection.PingDataCollector;

import java.util.HashMap;
import java.util.Map;

/** Helpers of the monitors that read Windows hosts over WMI. */
public class WMIUtil
{
    /**
     * Whether the Windows host answers a ping, to tell a host that is down from one whose WMI
     * service refused (the resource id only names the log line).
     */
    public static boolean checkWindowsServerAvailability(String host, String resourceId)
    {
        Map<String, String> config = new HashMap<String, String>();
        config.put("HostName", host);
        HashMap result = new PingDataCollector().discover(config);
        boolean up = "passed".equals(result.get("authentication"));//No I18N
        AMLog.debug("WMIUtil : checkWindowsServerAvailability : resourceid " + resourceId + " host " + host + " reachable " + up);//No I18N
        return up;
    }
}
