/*
 * Constants for the AsaForeignMapping table: the TABLE string and eight column names. Each column
 * name is paired with an _IDX int giving its 1-based position, 1 to 8 in declaration order.
 */
package com.adventnet.adap;

public final class ASAFOREIGNMAPPING
{
    private ASAFOREIGNMAPPING() {
    }
    
    public static final String TABLE = "AsaForeignMapping";
    
    public static final String MAPPING_ID = "MAPPING_ID";
    public static final int MAPPING_ID_IDX = 1;
    
    /**
     * MAPPER_ID uses the same column name string as ASADATAMAPPER.MAPPER_ID, which is position 1
     * there but 2 here, so position constants cannot be reused between the two tables.
     */
    public static final String MAPPER_ID = "MAPPER_ID";
    public static final int MAPPER_ID_IDX = 2;
    
    public static final String MAP_TABLE = "MAP_TABLE";
    public static final int MAP_TABLE_IDX = 3;
    
    public static final String LOCAL_KEY = "LOCAL_KEY";
    public static final int LOCAL_KEY_IDX = 4;
    
    public static final String FOREIGN_KEY = "FOREIGN_KEY";
    public static final int FOREIGN_KEY_IDX = 5;
    
    public static final String LOCAL_KEY_COLUMN = "LOCAL_KEY_COLUMN";
    public static final int LOCAL_KEY_COLUMN_IDX = 6;
    
    public static final String FOREIGN_KEY_COLUMN = "FOREIGN_KEY_COLUMN";
    public static final int FOREIGN_KEY_COLUMN_IDX = 7;
    
    public static final String PROPERTY_TYPE = "PROPERTY_TYPE";
    public static final int PROPERTY_TYPE_IDX = 8;
    
}
