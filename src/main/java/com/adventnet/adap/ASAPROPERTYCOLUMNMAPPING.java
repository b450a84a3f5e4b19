/*
 * Constants for the AsaPropertyColumnMapping table: the TABLE string and eight column names. Each
 * column name is paired with an _IDX int giving its 1-based position, 1 to 8 in declaration order.
 */
package com.adventnet.adap;

public final class ASAPROPERTYCOLUMNMAPPING
{
    private ASAPROPERTYCOLUMNMAPPING() {
    }
    
    public static final String TABLE = "AsaPropertyColumnMapping";
    
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    
    public static final String API_NAME = "API_NAME";
    public static final int API_NAME_IDX = 2;
    
    public static final String PROPERTY_NAME = "PROPERTY_NAME";
    public static final int PROPERTY_NAME_IDX = 3;
    
    /**
     * COLUMN_NAME is a column of this table whose name is the string COLUMN_NAME. The same string
     * appears in ASALOCALMAPPING at position 3 rather than 4.
     */
    public static final String COLUMN_NAME = "COLUMN_NAME";
    public static final int COLUMN_NAME_IDX = 4;
    
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final int DISPLAY_NAME_IDX = 5;
    
    public static final String PROPERTY_TYPE = "PROPERTY_TYPE";
    public static final int PROPERTY_TYPE_IDX = 6;
    
    public static final String VISIBLE = "VISIBLE";
    public static final int VISIBLE_IDX = 7;
    
    public static final String ALIAS_FROM = "ALIAS_FROM";
    public static final int ALIAS_FROM_IDX = 8;
    
}
