/*
 * Names the AzureStorageFileSharesMapping table and its three columns as constants, numbered 1 to
 * 3.
 */
package com.adventnet.adap;

public final class AZURESTORAGEFILESHARESMAPPING
{
    private AZURESTORAGEFILESHARESMAPPING() {}
    public static final String TABLE = "AzureStorageFileSharesMapping";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    /**
     * FILE_ID fills position 2, the slot each storage mapping class gives to its own ID column
     * ahead of STORAGE_ACCOUNT_ID.
     */
    public static final String FILE_ID = "FILE_ID";
    public static final int FILE_ID_IDX = 2;
    public static final String STORAGE_ACCOUNT_ID = "STORAGE_ACCOUNT_ID";
    public static final int STORAGE_ACCOUNT_ID_IDX = 3;
}
