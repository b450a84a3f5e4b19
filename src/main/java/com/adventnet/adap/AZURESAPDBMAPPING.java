/*
 * Names the AzureSAPDBMapping table and its three columns, indexed 1 to 3: UNIQUE_ID,
 * DB_RESOURCE_ID and SAP_RESOURCE_ID, the two resource ids each row holds.
 */
package com.adventnet.adap;

public final class AZURESAPDBMAPPING
{
    private AZURESAPDBMAPPING(){}

    public static final String TABLE="AzureSAPDBMapping";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String DB_RESOURCE_ID="DB_RESOURCE_ID";
    public static final int DB_RESOURCE_ID_IDX=2;
    public static final String SAP_RESOURCE_ID="SAP_RESOURCE_ID";
    public static final int SAP_RESOURCE_ID_IDX=3;
}
