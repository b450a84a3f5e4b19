package com.adventnet.appmanager.serverutilizationreport;

import java.util.ArrayList;
import java.util.List;

/**
 * A monitor group in the server-utilization report: its name and the servers in it.
 */
public class ServerUtilizationGroupDetailsDTO
{
    private final String displayName;
    private final List<Long> monitors = new ArrayList<>();

    public ServerUtilizationGroupDetailsDTO(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public List<Long> getMonitors()
    {
        return monitors;
    }
}
