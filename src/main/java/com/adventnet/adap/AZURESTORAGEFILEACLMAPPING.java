/*
 * Names the AzureStorageFileAclMapping table and its three columns as constants, each with a
 * position from 1 to 3.
 */
package com.adventnet.adap;

public final class AZURESTORAGEFILEACLMAPPING
{
    private AZURESTORAGEFILEACLMAPPING() {}
    public static final String TABLE = "AzureStorageFileAclMapping";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    /**
     * SHARES_ACL_ID is this table's own ID column at position 2, with STORAGE_ACCOUNT_ID after it
     * at 3, as in the other storage mapping classes.
     */
    public static final String SHARES_ACL_ID = "SHARES_ACL_ID";
    public static final int SHARES_ACL_ID_IDX = 2;
    public static final String STORAGE_ACCOUNT_ID = "STORAGE_ACCOUNT_ID";
    public static final int STORAGE_ACCOUNT_ID_IDX = 3;
}
