/*
 * Constants for the AsaDataMapper table: the TABLE string plus nine column names. Each column name
 * is paired with an _IDX int holding its 1-based position, numbered 1 to 9 in declaration order
 * with no gaps.
 */
package com.adventnet.adap;

public final class ASADATAMAPPER
{
    /**
     * This private constructor is the only one, so the class cannot be instantiated from outside
     * and its members are reached statically.
     */
    private ASADATAMAPPER() {
    }
    
    public static final String TABLE = "AsaDataMapper";
    
    public static final String MAPPER_ID = "MAPPER_ID";
    public static final int MAPPER_ID_IDX = 1;
    
    public static final String MAPPER_NAME = "MAPPER_NAME";
    public static final int MAPPER_NAME_IDX = 2;
    
    public static final String CLOUD_PROVIDER_ID = "CLOUD_PROVIDER_ID";
    public static final int CLOUD_PROVIDER_ID_IDX = 3;
    
    /**
     * TABLE_NAME is the name of a column stored in this table, not to be confused with the TABLE
     * constant above that names the table itself.
     */
    public static final String TABLE_NAME = "TABLE_NAME";
    public static final int TABLE_NAME_IDX = 4;
    
    public static final String UNIQUE_COLUMN = "UNIQUE_COLUMN";
    public static final int UNIQUE_COLUMN_IDX = 5;
    
    public static final String UNIQUE_PROPERTY = "UNIQUE_PROPERTY";
    public static final int UNIQUE_PROPERTY_IDX = 6;
    
    public static final String DATA_TYPE = "DATA_TYPE";
    public static final int DATA_TYPE_IDX = 7;
    
    public static final String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";
    public static final int RESOURCE_TYPE_ID_IDX = 8;
    
    public static final String IS_VIRTUAL_RESOURCE = "IS_VIRTUAL_RESOURCE";
    public static final int IS_VIRTUAL_RESOURCE_IDX = 9;
    
}
