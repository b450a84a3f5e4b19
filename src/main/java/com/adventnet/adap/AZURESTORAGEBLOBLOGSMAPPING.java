/*
 * Names the AzureStorageBlobLogsMapping table and its three columns as constants, numbered 1 to 3.
 */
package com.adventnet.adap;

public final class AZURESTORAGEBLOBLOGSMAPPING
{
    private AZURESTORAGEBLOBLOGSMAPPING() {}
    public static final String TABLE = "AzureStorageBlobLogsMapping";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    /**
     * BLOB_LOG_ID takes position 2, between UNIQUE_ID and STORAGE_ACCOUNT_ID, the slot that each
     * storage mapping class uses for its own ID column.
     */
    public static final String BLOB_LOG_ID = "BLOB_LOG_ID";
    public static final int BLOB_LOG_ID_IDX = 2;
    public static final String STORAGE_ACCOUNT_ID = "STORAGE_ACCOUNT_ID";
    public static final int STORAGE_ACCOUNT_ID_IDX = 3;
}
