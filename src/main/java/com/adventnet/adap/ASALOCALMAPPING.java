/*
 * Constants for the AsaLocalMapping table: the TABLE string and six column names, each with a
 * 1-based _IDX position from 1 to 6.
 */
package com.adventnet.adap;

public final class ASALOCALMAPPING
{
    private ASALOCALMAPPING() {
    }
    
    public static final String TABLE = "AsaLocalMapping";
    
    /**
     * MAPPING_ID and MAPPER_ID have the same names and the same positions, 1 and 2, as in
     * ASAFOREIGNMAPPING.
     */
    public static final String MAPPING_ID = "MAPPING_ID";
    public static final int MAPPING_ID_IDX = 1;
    
    public static final String MAPPER_ID = "MAPPER_ID";
    public static final int MAPPER_ID_IDX = 2;
    
    public static final String COLUMN_NAME = "COLUMN_NAME";
    public static final int COLUMN_NAME_IDX = 3;
    
    public static final String PROPERTY_PATH = "PROPERTY_PATH";
    public static final int PROPERTY_PATH_IDX = 4;
    
    public static final String PROPERTY_TYPE = "PROPERTY_TYPE";
    public static final int PROPERTY_TYPE_IDX = 5;
    
    public static final String TRANSFORMER = "TRANSFORMER";
    public static final int TRANSFORMER_IDX = 6;
    
}
