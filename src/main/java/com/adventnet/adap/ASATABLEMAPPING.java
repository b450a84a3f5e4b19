/*
 * Constants for the AsaTableMapping table: the TABLE string and six column names with 1-based _IDX
 * positions 1 to 6.
 */
package com.adventnet.adap;

public final class ASATABLEMAPPING
{
    private ASATABLEMAPPING () {
    }
    
    public static final String TABLE = "AsaTableMapping";
    
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    
    public static final String BASE_TABLE = "BASE_TABLE";
    public static final int BASE_TABLE_IDX = 2;
    
    public static final String FOREIGN_TABLE = "FOREIGN_TABLE";
    public static final int FOREIGN_TABLE_IDX = 3;
    
    public static final String MAPPING_TABLE = "MAPPING_TABLE";
    public static final int MAPPING_TABLE_IDX = 4;
    
    /**
     * The column itself is named BASE_COLUMN_MAP_IDX, so this String is a column name and not a
     * position. Its position is BASE_COLUMN_MAP_IDX_IDX, which is 5, and FOREIGN_COLUMN_MAP_IDX
     * below follows the same pattern at 6.
     */
    public static final String BASE_COLUMN_MAP_IDX = "BASE_COLUMN_MAP_IDX";
    public static final int BASE_COLUMN_MAP_IDX_IDX = 5;
    
    public static final String FOREIGN_COLUMN_MAP_IDX = "FOREIGN_COLUMN_MAP_IDX";
    public static final int FOREIGN_COLUMN_MAP_IDX_IDX = 6;
    
}
