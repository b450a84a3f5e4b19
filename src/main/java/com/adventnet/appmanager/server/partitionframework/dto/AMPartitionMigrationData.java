package com.adventnet.appmanager.server.partitionframework.dto;

/**
 * A move of rows from an old table into its partitioned successor (AM_PARTITION_MIGRATION_DATA).
 */
public class AMPartitionMigrationData
{
    private String partitionTableName;
    private String oldTableName;
    private String migrationStatus;

    public String getPartitionTableName() { return partitionTableName; }
    public void setPartitionTableName(String partitionTableName) { this.partitionTableName = partitionTableName; }
    public String getOldTableName() { return oldTableName; }
    public void setOldTableName(String oldTableName) { this.oldTableName = oldTableName; }
    public void setMigrationStatus(String migrationStatus) { this.migrationStatus = migrationStatus; }

    /** Whether a move is pending: there is an old table and the move has not completed. */
    public boolean isMigrationRequired()
    {
        return oldTableName != null && migrationStatus != null && !"COMPLETED".equalsIgnoreCase(migrationStatus);//No I18N
    }
}
