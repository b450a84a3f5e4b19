/*
 * Defines the AzureTableLogs table name and nine column names, each paired with an _IDX position
 * from 1 to 9.
 */
package com.adventnet.adap;

public final class AZURETABLELOGS
{
    private AZURETABLELOGS() {}
    public static final String TABLE = "AzureTableLogs";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**
     * Positions 1 to 5 follow the same UNIQUE_ID, ACCOUNT_UID, TIME_MODIFIED, RESOURCE_ID,
     * RESOURCE_NAME order as the policy classes in this package.
     */
    public static final int UNIQUE_ID_IDX = 1;
    public static final String ACCOUNT_UID = "ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2;
    public static final String TIME_MODIFIED = "TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 4;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 5;
    /**
     * The three LOG_ENABLED columns take consecutive positions 6, 7 and 8, between RESOURCE_NAME
     * at 5 and JSON_DATA at 9.
     */
    public static final String READ_LOG_ENABLED = "READ_LOG_ENABLED";
    public static final int READ_LOG_ENABLED_IDX = 6;
    public static final String WRITE_LOG_ENABLED = "WRITE_LOG_ENABLED";
    public static final int WRITE_LOG_ENABLED_IDX = 7;
    public static final String DELETE_LOG_ENABLED = "DELETE_LOG_ENABLED";
    public static final int DELETE_LOG_ENABLED_IDX = 8;
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 9;
}
