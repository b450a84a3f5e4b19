/*
 * Names the AzureStorageTableAclMapping table and its three columns as constants, each with a
 * position from 1 to 3.
 */
package com.adventnet.adap;

public final class AZURESTORAGETABLEACLMAPPING
{
    private AZURESTORAGETABLEACLMAPPING() {}
    public static final String TABLE = "AzureStorageTableAclMapping";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    /**
     * TABLE_ACL_ID is a column name at position 2 and is separate from the TABLE constant above,
     * which holds the table's own name.
     */
    public static final String TABLE_ACL_ID = "TABLE_ACL_ID";
    public static final int TABLE_ACL_ID_IDX = 2;
    public static final String STORAGE_ACCOUNT_ID = "STORAGE_ACCOUNT_ID";
    public static final int STORAGE_ACCOUNT_ID_IDX = 3;
}
