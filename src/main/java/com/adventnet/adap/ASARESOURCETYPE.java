/*
 * Constants for the AsaResourceType table: the TABLE string and three column names with 1-based
 * _IDX positions 1 to 3.
 */
package com.adventnet.adap;

public final class ASARESOURCETYPE
{
    private ASARESOURCETYPE() {
    }
    
    public static final String TABLE = "AsaResourceType";
    
    public static final String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";
    public static final int RESOURCE_TYPE_ID_IDX = 1;
    
    public static final String RESOURCE_TYPE_NAME = "RESOURCE_TYPE_NAME";
    public static final int RESOURCE_TYPE_NAME_IDX = 2;
    
    /**
     * SERVICE_ID has the same column name as position 1 in ASACLOUDSERVICE.
     */
    public static final String SERVICE_ID = "SERVICE_ID";
    public static final int SERVICE_ID_IDX = 3;
    
}
