/*
 * Names the AzureQueueLogs table and its nine columns, each beside an int index counting from 1 in
 * declaration order, so index 1 is UNIQUE_ID and index 9 is JSON_DATA.
 */
package com.adventnet.adap;

public final class AZUREQUEUELOGS
{
    private AZUREQUEUELOGS(){}

    public static final String TABLE="AzureQueueLogs";

    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String ACCOUNT_UID="ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX=2;
    public static final String TIME_MODIFIED="TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX=3;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=4;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=5;
    /**
     * Indices 6 to 8 hold the read, write and delete log settings as three separate columns, each
     * with its own index.
     */
    public static final String READ_LOG_ENABLED="READ_LOG_ENABLED";
    public static final int READ_LOG_ENABLED_IDX=6;
    public static final String WRITE_LOG_ENABLED="WRITE_LOG_ENABLED";
    public static final int WRITE_LOG_ENABLED_IDX=7;
    public static final String DELETE_LOG_ENABLED="DELETE_LOG_ENABLED";
    public static final int DELETE_LOG_ENABLED_IDX=8;
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX=9;
}
