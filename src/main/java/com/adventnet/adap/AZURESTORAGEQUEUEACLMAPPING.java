/*
 * Names the AzureStorageQueueAclMapping table and its three columns as constants, each with a
 * position from 1 to 3.
 */
package com.adventnet.adap;

public final class AZURESTORAGEQUEUEACLMAPPING
{
    private AZURESTORAGEQUEUEACLMAPPING() {}
    public static final String TABLE = "AzureStorageQueueAclMapping";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    /**
     * QUEUE_ACL_ID is the table-specific column at position 2, and STORAGE_ACCOUNT_ID closes the
     * layout at 3, as in the other storage mappings.
     */
    public static final String QUEUE_ACL_ID = "QUEUE_ACL_ID";
    public static final int QUEUE_ACL_ID_IDX = 2;
    public static final String STORAGE_ACCOUNT_ID = "STORAGE_ACCOUNT_ID";
    public static final int STORAGE_ACCOUNT_ID_IDX = 3;
}
