/*
 * Constants for the AsaResourceTypeAssetTrends table: the TABLE string and six column names. Each
 * column name is paired with an _IDX int giving its 1-based position, 1 to 6 in declaration order.
 */
package com.adventnet.adap;

public final class ASARESOURCETYPEASSETTRENDS
{
    private ASARESOURCETYPEASSETTRENDS() {
    }
    
    public static final String TABLE = "AsaResourceTypeAssetTrends";
    
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    
    public static final String TREND_ID = "TREND_ID";
    public static final int TREND_ID_IDX = 2;
    
    public static final String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";
    public static final int RESOURCE_TYPE_ID_IDX = 3;
    
    /**
     * TOTAL_ASSETS, PASSED_ASSETS and FAILED_ASSETS are three separate columns, and nothing in
     * this class ties their values to one another.
     */
    public static final String TOTAL_ASSETS = "TOTAL_ASSETS";
    public static final int TOTAL_ASSETS_IDX = 4;
    
    public static final String PASSED_ASSETS = "PASSED_ASSETS";
    public static final int PASSED_ASSETS_IDX = 5;
    
    public static final String FAILED_ASSETS = "FAILED_ASSETS";
    public static final int FAILED_ASSETS_IDX = 6;
    
}
