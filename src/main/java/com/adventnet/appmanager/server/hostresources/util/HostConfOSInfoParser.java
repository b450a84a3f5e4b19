package com.adventnet.appmanager.server.hostresources.util;

import java.util.HashMap;
import java.util.Vector;

/** Reads the operating system of a host from its collected configuration info. */
public class HostConfOSInfoParser
{
    /** The OS name entry ("OS Name", or the WMI property "Caption"); null when neither was collected. */
    public String parseOSNameValue(String resourceType, String mode, HashMap<String, Vector<String>> formattedOutputs)
    {
        for (String key : new String[] {"OS Name", "Caption"})//No I18N
        {
            Vector<String> value = formattedOutputs.get(key);
            if (value != null && !value.isEmpty())
            {
                return value.get(0).trim();
            }
        }
        return null;
    }
}
