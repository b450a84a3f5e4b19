/*
 * Names the AzureRedisCacheInstancesMapping table: UNIQUE_ID at index 1, then REDIS_CACHE_ID at 2
 * and INSTANCE_ID at 3, the two id columns each row holds.
 */
package com.adventnet.adap;

public final class AZUREREDISCACHEINSTANCESMAPPING
{
    private AZUREREDISCACHEINSTANCESMAPPING(){}

    public static final String TABLE="AzureRedisCacheInstancesMapping";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String REDIS_CACHE_ID="REDIS_CACHE_ID";
    public static final int REDIS_CACHE_ID_IDX=2;
    public static final String INSTANCE_ID="INSTANCE_ID";
    public static final int INSTANCE_ID_IDX=3;
}
