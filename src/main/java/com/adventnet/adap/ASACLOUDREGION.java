/*
 * Constants naming the AsaCloudRegion table and its three columns. Each column string is paired
 * with an _IDX int giving its 1-based position, counted 1 to 3 in declaration order.
 */
package com.adventnet.adap;

public final class ASACLOUDREGION
{
    private ASACLOUDREGION() {
    }
    
    public static final String TABLE = "AsaCloudRegion";
    
    public static final String REGION_CODE = "REGION_CODE";
    public static final int REGION_CODE_IDX = 1;
    
    public static final String REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 2;
    
    public static final String CLOUD_PROVIDER_ID = "CLOUD_PROVIDER_ID";
    public static final int CLOUD_PROVIDER_ID_IDX = 3;
    
}
