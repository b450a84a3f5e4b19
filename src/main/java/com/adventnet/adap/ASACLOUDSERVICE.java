/*
 * Constants naming the AsaCloudService table and its three columns, each with a 1-based _IDX
 * position from 1 to 3.
 */
package com.adventnet.adap;

public final class ASACLOUDSERVICE
{
    private ASACLOUDSERVICE() {
    }
    
    public static final String TABLE = "AsaCloudService";
    
    public static final String SERVICE_ID = "SERVICE_ID";
    public static final int SERVICE_ID_IDX = 1;
    
    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 2;
    
    /**
     * ASACLOUDREGION uses the same column name string, and there it is also at position 3.
     */
    public static final String CLOUD_PROVIDER_ID = "CLOUD_PROVIDER_ID";
    public static final int CLOUD_PROVIDER_ID_IDX = 3;
    
}
