/*
 * Names the AzureStorageTableLogsMapping table and its three columns as constants, each with a
 * position from 1 to 3.
 */
package com.adventnet.adap;

public final class AZURESTORAGETABLELOGSMAPPING
{
    private AZURESTORAGETABLELOGSMAPPING() {}
    public static final String TABLE = "AzureStorageTableLogsMapping";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    /**
     * TABLE_LOG_ID is a column at position 2, distinct from TABLE, and it is followed by
     * STORAGE_ACCOUNT_ID at 3 like every storage mapping class.
     */
    public static final String TABLE_LOG_ID = "TABLE_LOG_ID";
    public static final int TABLE_LOG_ID_IDX = 2;
    public static final String STORAGE_ACCOUNT_ID = "STORAGE_ACCOUNT_ID";
    public static final int STORAGE_ACCOUNT_ID_IDX = 3;
}
