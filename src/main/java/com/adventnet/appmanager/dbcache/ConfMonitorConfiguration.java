package com.adventnet.appmanager.dbcache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.appmanager.util.Constants;

/**
 * The configuration monitors: the monitor types defined by configuration (AM_MONITOR_TYPES), each
 * keeping its settings in its own AM_ARGS_&lt;type id&gt; table.
 */
public class ConfMonitorConfiguration
{
    private static final ConfMonitorConfiguration INSTANCE = new ConfMonitorConfiguration();
    private final Map<String, Boolean> confTypes = new ConcurrentHashMap<String, Boolean>();

    public static ConfMonitorConfiguration getInstance()
    {
        return INSTANCE;
    }

    public boolean isConfMonitor(String resourceType)
    {
        if (resourceType == null)
        {
            return false;
        }
        Boolean known = confTypes.get(resourceType);
        if (known == null)
        {
            known = Constants.getTypeId(resourceType) != null;
            confTypes.put(resourceType, known);
        }
        return known;
    }
}
