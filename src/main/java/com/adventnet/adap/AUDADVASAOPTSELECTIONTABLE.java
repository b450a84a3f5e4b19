/*
 * Constants for the AUDAdvAsaOptSelectionTable table: the TABLE string and two column names at
 * 1-based positions 1 and 2.
 */
package com.adventnet.adap;

public final class AUDADVASAOPTSELECTIONTABLE
{
    private AUDADVASAOPTSELECTIONTABLE() {
    }
    
    public static final String TABLE = "AUDAdvAsaOptSelectionTable";
    
    public static final String COLUMN_NAME = "COLUMN_NAME";
    public static final int COLUMN_NAME_IDX = 1;
    
    public static final String OPTION_TO_SELECT = "OPTION_TO_SELECT";
    public static final int OPTION_TO_SELECT_IDX = 2;
    
}
