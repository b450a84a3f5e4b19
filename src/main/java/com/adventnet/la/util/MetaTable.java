package com.adventnet.la.util;

/**
 * One MetaTable row: a time slice [startTime, endTime] of a log table held in the lookup table
 * (endTime -1 while the slice is open). Two entries are equal when they name the same table and
 * lookup table.
 */
public class MetaTable
{
    private final String tableName;
    private final String lookupTableName;
    private final long startTime;
    private final long endTime;
    private final int buildNumber;

    public MetaTable(String tableName, String lookupTableName, long startTime, long endTime)
    {
        this(tableName, lookupTableName, startTime, endTime, 0);
    }

    public MetaTable(String tableName, String lookupTableName, long startTime, long endTime, int buildNumber)
    {
        this.tableName = tableName;
        this.lookupTableName = lookupTableName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.buildNumber = buildNumber;
    }

    public String getTableName() { return tableName; }
    public String getLookupTableName() { return lookupTableName; }
    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
    public int getBuildNumber() { return buildNumber; }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof MetaTable))
        {
            return false;
        }
        MetaTable other = (MetaTable) o;
        return tableName.equals(other.tableName) && lookupTableName.equals(other.lookupTableName);
    }

    @Override
    public int hashCode()
    {
        return tableName.hashCode() * 31 + lookupTableName.hashCode();
    }

    @Override
    public String toString()
    {
        return tableName + ":" + lookupTableName + "[" + startTime + "," + endTime + "]";
    }
}
