package com.adventnet.appmanager.serverutilizationreport;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One disk of a server in the server-utilization report: its name and its figures by column key.
 * Disks sort by name.
 */
public class ServerUtilizationDiskDetailsDTO implements Comparable<ServerUtilizationDiskDetailsDTO>
{
    private final String displayName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public ServerUtilizationDiskDetailsDTO(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /** The figure of the column, "-" when there is none. */
    public Object getValue(String key)
    {
        Object value = values.get(key);
        return value != null ? value : "-";
    }

    public void setValue(String key, Object value)
    {
        values.put(key, value);
    }

    @Override
    public int compareTo(ServerUtilizationDiskDetailsDTO other)
    {
        return String.valueOf(displayName).compareToIgnoreCase(String.valueOf(other.displayName));
    }
}
