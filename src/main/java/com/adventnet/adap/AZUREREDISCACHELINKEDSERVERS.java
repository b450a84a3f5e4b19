/*
 * Names the AzureRedisCacheLinkedServers table's five columns, indexed 1 to 5 in declaration
 * order. Besides the unique id, the account, the modification time and the resource id, the only
 * other column is JSON_DATA at 5.
 */
package com.adventnet.adap;

public final class AZUREREDISCACHELINKEDSERVERS
{
    private AZUREREDISCACHELINKEDSERVERS(){}

    public static final String TABLE="AzureRedisCacheLinkedServers";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String ACCOUNT_UID="ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX=2;
    public static final String TIME_MODIFIED="TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX=3;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=4;
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX=5;
}
