/*
 * Names the AzureStorageBlobGetServiceMapping table and its three columns, which occupy positions
 * 1 to 3.
 */
package com.adventnet.adap;

public final class AZURESTORAGEBLOBGETSERVICEMAPPING
{
    private AZURESTORAGEBLOBGETSERVICEMAPPING() {}
    public static final String TABLE = "AzureStorageBlobGetServiceMapping";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    /**
     * BLOB_ID and STORAGE_ACCOUNT_ID have the same names and positions as in
     * AzureStorageBlobContainersMapping; only the table name differs.
     */
    public static final String BLOB_ID = "BLOB_ID";
    public static final int BLOB_ID_IDX = 2;
    public static final String STORAGE_ACCOUNT_ID = "STORAGE_ACCOUNT_ID";
    public static final int STORAGE_ACCOUNT_ID_IDX = 3;
}
