package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/** Stores a host's collected configuration info. */
public class HostConfInfoUpdate
{
    /**
     * Each entry (its lines joined by line breaks) becomes the latest value of the attribute of that
     * name for the host hostProps' resourceId.
     */
    public void update(java.util.Properties hostProps, HashMap<String, Vector<String>> formattedOutputs)
    {
        Map<String, String> details = new HashMap<String, String>();
        for (Map.Entry<String, Vector<String>> entry : formattedOutputs.entrySet())
        {
            details.put(entry.getKey(), String.join("\n", entry.getValue()));
        }
        int resourceId = Integer.parseInt(hostProps.getProperty("resourceId").trim());
        DBUtil.insertHostConfigurationDetails(details, resourceId, System.currentTimeMillis(), true);
        AMLog.serverOut("Server Configuration Info: Resource Id: " + resourceId + " configuration info updated: " + details.keySet());//No I18N
    }
}
