package com.adventnet.appmanager.server.partitionframework.constants;

/**
 * The states kept in the partition tables (AM_TABLE_PARTITION_METADATA.PARTITION_STATUS,
 * AM_PARTITION_TABLE_SCHEMA.SCHEMA_CREATED, AM_PARTITION_MIGRATION_DATA.MIGRATION_STATUS).
 */
public class AMPartitionConstants
{
    public enum PARTITION_STATUS
    {
        NOT_INITIALIZED, INITIALIZED
    }

    public enum SCHEMA_CREATION_STATUS
    {
        NO, YES
    }

    public static final String MIGRATION_COMPLETED = "COMPLETED";//No I18N
}
