/*
 * Holds the fixed table name "AzurePvtEndpointConnection" and the names of its eleven columns.
 * Each column name is paired with an int index that counts up from 1 in the order the names are
 * declared. The code holds no state and runs no logic; callers read the constants directly.
 */
package com.adventnet.adap;

public final class AZUREPVTENDPOINTCONNECTION
{
    /**
     * The private constructor and the final class keep this a holder of constants that is never
     * instantiated or subclassed.
     */
    private AZUREPVTENDPOINTCONNECTION()
    {

    }

    public static final String TABLE = "AzurePvtEndpointConnection";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String ACCOUNT_UID="ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX=2;
    public static final String TIME_MODIFIED="TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX=3;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=4;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=5;
    public static final String PROVISIONING_STATE="PROVISIONING_STATE";
    public static final int PROVISIONING_STATE_IDX=6;
    public static final String PVT_ENDPOINT_ID="PVT_ENDPOINT_ID";
    public static final int PVT_ENDPOINT_ID_IDX=7;
    public static final String STATUS="STATUS";
    public static final int STATUS_IDX=8;
    public static final String DESCRIPTION="DESCRIPTION";
    public static final int DESCRIPTION_IDX=9;
    public static final String ACTION_REQUIRED="ACTION_REQUIRED";
    public static final int ACTION_REQUIRED_IDX=10;
    public static final String JSON_DATA="JSON_DATA";
    /**
     * JSON_DATA_IDX is 11, the highest index, so a column added after it would take 12.
     */
    public static final int JSON_DATA_IDX=11;
}
