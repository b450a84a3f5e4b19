/*
 * Names the AzureTDEDBMapping table and its three columns, UNIQUE_ID, DB_RESOURCE_ID and
 * TDE_RESOURCE_ID, at positions 1, 2 and 3.
 */
package com.adventnet.adap;

public final class AZURETDEDBMAPPING
{
    private AZURETDEDBMAPPING() {}
    public static final String TABLE = "AzureTDEDBMapping";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    /**
     * Neither ID column here refers to a storage account, unlike the storage mapping classes.
     */
    public static final String DB_RESOURCE_ID = "DB_RESOURCE_ID";
    public static final int DB_RESOURCE_ID_IDX = 2;
    public static final String TDE_RESOURCE_ID = "TDE_RESOURCE_ID";
    public static final int TDE_RESOURCE_ID_IDX = 3;
}
