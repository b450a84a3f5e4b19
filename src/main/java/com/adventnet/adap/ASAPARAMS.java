/*
 * Constants for the AsaParams table: the TABLE string and three column names with 1-based _IDX
 * positions 1 to 3.
 */
package com.adventnet.adap;

public final class ASAPARAMS
{
    private ASAPARAMS() {
    }
    
    public static final String TABLE = "AsaParams";
    
    public static final String ASA_PARAM_ID = "ASA_PARAM_ID";
    public static final int ASA_PARAM_ID_IDX = 1;
    
    public static final String PARAM_NAME = "PARAM_NAME";
    public static final int PARAM_NAME_IDX = 2;
    
    public static final String PARAM_VALUE = "PARAM_VALUE";
    public static final int PARAM_VALUE_IDX = 3;
    
}
