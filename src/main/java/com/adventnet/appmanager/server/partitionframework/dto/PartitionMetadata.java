/*
 * Holds one table's partitioning settings as plain mutable values. The maintenance pass reads only
 * INITIALIZED tables and grows their partitions upward from END_RANGE, one interval at a time.
 */
package com.adventnet.appmanager.server.partitionframework.dto;

/**
 * A row of AM_TABLE_PARTITION_METADATA: how a table is partitioned (by range of the partition key,
 * one partition an interval) and which range its partitions cover.
 */
public class PartitionMetadata
{
    private String tableName;
    private String partitionKey;
    private String indexColumns;
    private String partitionType;
    private String dataPattern;
    /**
     * Width of each partition on the partition key. The maintenance pass skips a table whose
     * interval is zero or less, because its range would never advance.
     */
    private long partitionInterval;
    private long startRange;
    /**
     * Upper bound of the partitions created so far. Maintenance compares it against the current
     * epoch milliseconds plus three weeks, so it sits on that scale.
     */
    private long endRange;
    /**
     * Maintenance only picks up rows whose status equals the INITIALIZED constant's name.
     */
    private String partitionStatus;

    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getPartitionKey() { return partitionKey; }
    public void setPartitionKey(String partitionKey) { this.partitionKey = partitionKey; }
    public void setIndexColumns(String indexColumns) { this.indexColumns = indexColumns; }
    public void setPartitionType(String partitionType) { this.partitionType = partitionType; }
    public void setDataPattern(String dataPattern) { this.dataPattern = dataPattern; }
    public long getPartitionInterval() { return partitionInterval; }
    public void setPartitionInterval(long partitionInterval) { this.partitionInterval = partitionInterval; }
    public void setStartRange(long startRange) { this.startRange = startRange; }
    public void setEndRange(long endRange) { this.endRange = endRange; }
    public String getPartitionStatus() { return partitionStatus; }
    public void setPartitionStatus(String partitionStatus) { this.partitionStatus = partitionStatus; }
}
