/*
 * Constants for the AUDAFSStorageAccConfig table: the TABLE string and six column names. Each
 * column name is paired with an _IDX int giving its 1-based position, 1 to 6 in declaration order.
 */
package com.adventnet.adap;

public final class AUDAFSSTORAGEACCCONFIG
{
    private AUDAFSSTORAGEACCCONFIG() {
    }
    
    public static final String TABLE = "AUDAFSStorageAccConfig";
    
    /**
     * STORAGEACCOUNT_ID has no underscore between STORAGE and ACCOUNT, unlike
     * STORAGE_ACCOUNT_NAME, so each column string is spelled exactly as shown.
     */
    public static final String STORAGEACCOUNT_ID = "STORAGEACCOUNT_ID";
    public static final int STORAGEACCOUNT_ID_IDX = 1;
    
    public static final String CDS_ID = "CDS_ID";
    public static final int CDS_ID_IDX = 2;
    
    public static final String SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
    public static final int SUBSCRIPTION_ID_IDX = 3;
    
    public static final String RESOURCE_GROUP = "RESOURCE_GROUP";
    public static final int RESOURCE_GROUP_IDX = 4;
    
    public static final String STORAGE_ACCOUNT_NAME = "STORAGE_ACCOUNT_NAME";
    public static final int STORAGE_ACCOUNT_NAME_IDX = 5;
    
    public static final String DOMAIN_NAME = "DOMAIN_NAME";
    public static final int DOMAIN_NAME_IDX = 6;
    
}
