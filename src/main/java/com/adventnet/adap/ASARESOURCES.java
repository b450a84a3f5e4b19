/*
 * Constants for the AsaResources table: the TABLE string and nine column names. Each column name
 * is paired with an _IDX int giving its 1-based position, numbered 1 to 9 in declaration order.
 */
package com.adventnet.adap;

public final class ASARESOURCES
{
    private ASARESOURCES() {
    }
    
    public static final String TABLE = "AsaResources";
    
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    
    public static final String ACCOUNT_ID = "ACCOUNT_ID";
    public static final int ACCOUNT_ID_IDX = 2;
    
    public static final String CLOUD_PROVIDER_ID = "CLOUD_PROVIDER_ID";
    public static final int CLOUD_PROVIDER_ID_IDX = 3;
    
    /**
     * TABLE_NAME is a column of this table, separate from the TABLE constant that names the table
     * itself.
     */
    public static final String TABLE_NAME = "TABLE_NAME";
    public static final int TABLE_NAME_IDX = 4;
    
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 5;
    
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 6;
    
    public static final String LAST_UPDATED = "LAST_UPDATED";
    public static final int LAST_UPDATED_IDX = 7;
    
    /**
     * REGION_CODE uses the same column name string as ASACLOUDREGION, where it is position 1, not
     * 8.
     */
    public static final String REGION_CODE = "REGION_CODE";
    public static final int REGION_CODE_IDX = 8;
    
    public static final String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";
    public static final int RESOURCE_TYPE_ID_IDX = 9;
    
}
