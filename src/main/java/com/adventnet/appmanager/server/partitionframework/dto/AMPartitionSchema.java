package com.adventnet.appmanager.server.partitionframework.dto;

/**
 * The table that a partitioned table is created from (AM_PARTITION_TABLE_SCHEMA): its CREATE
 * query, whether it is created yet ("NO" until it is), and whether old rows wait to be moved in.
 */
public class AMPartitionSchema
{
    private String tableName;
    private String schemaCreationQuery;
    private String migrationStatus;
    private String schemaCreated;

    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getSchemaCreationQuery() { return schemaCreationQuery; }
    public void setSchemaCreationQuery(String schemaCreationQuery) { this.schemaCreationQuery = schemaCreationQuery; }

    /** Set from the pending migration's status; null when no migration is pending. */
    public void setMigrationNeeded(String migrationStatus) { this.migrationStatus = migrationStatus; }

    public boolean isMigrationNeeded()
    {
        return migrationStatus != null && !"COMPLETED".equalsIgnoreCase(migrationStatus);//No I18N
    }

    public void setSchemaCreated(String schemaCreated) { this.schemaCreated = schemaCreated; }

    /** Created unless a schema row still says "NO". */
    public boolean isSchemaCreated()
    {
        return !"NO".equalsIgnoreCase(schemaCreated);//No I18N
    }
}
