/*
 * Names the AzureStorageQueueLogsMapping table and its three columns as constants, each with a
 * position from 1 to 3.
 */
package com.adventnet.adap;

public final class AZURESTORAGEQUEUELOGSMAPPING
{
    private AZURESTORAGEQUEUELOGSMAPPING() {}
    public static final String TABLE = "AzureStorageQueueLogsMapping";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    /**
     * QUEUE_LOG_ID sits at position 2, the same slot the blob and table log mappings use for their
     * own log ID columns.
     */
    public static final String QUEUE_LOG_ID = "QUEUE_LOG_ID";
    public static final int QUEUE_LOG_ID_IDX = 2;
    public static final String STORAGE_ACCOUNT_ID = "STORAGE_ACCOUNT_ID";
    public static final int STORAGE_ACCOUNT_ID_IDX = 3;
}
