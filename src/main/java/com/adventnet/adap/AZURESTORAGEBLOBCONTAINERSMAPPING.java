/*
 * Names the AzureStorageBlobContainersMapping table and its three columns, UNIQUE_ID, BLOB_ID and
 * STORAGE_ACCOUNT_ID, at positions 1 to 3.
 */
package com.adventnet.adap;

public final class AZURESTORAGEBLOBCONTAINERSMAPPING
{
    private AZURESTORAGEBLOBCONTAINERSMAPPING() {}
    public static final String TABLE = "AzureStorageBlobContainersMapping";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String BLOB_ID = "BLOB_ID";
    public static final int BLOB_ID_IDX = 2;
    /**
     * STORAGE_ACCOUNT_ID is third here, the same position it holds in every storage mapping class
     * in this package.
     */
    public static final String STORAGE_ACCOUNT_ID = "STORAGE_ACCOUNT_ID";
    public static final int STORAGE_ACCOUNT_ID_IDX = 3;
}
