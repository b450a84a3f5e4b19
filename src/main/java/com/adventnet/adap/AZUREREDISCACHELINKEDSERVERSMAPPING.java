/*
 * Names the AzureRedisCacheLinkedServersMapping table: UNIQUE_ID at 1, REDIS_CACHE_ID at 2 and
 * LINKED_SERVER_RESOURCE_ID at 3. This is the same three-slot shape as the instance mapping table.
 */
package com.adventnet.adap;

public final class AZUREREDISCACHELINKEDSERVERSMAPPING
{
    private AZUREREDISCACHELINKEDSERVERSMAPPING(){}

    public static final String TABLE="AzureRedisCacheLinkedServersMapping";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String REDIS_CACHE_ID="REDIS_CACHE_ID";
    public static final int REDIS_CACHE_ID_IDX=2;
    public static final String LINKED_SERVER_RESOURCE_ID="LINKED_SERVER_RESOURCE_ID";
    public static final int LINKED_SERVER_RESOURCE_ID_IDX=3;
}
