/*
 * Constants for the AUDADObjectCacheParams table: the TABLE string and three column names at
 * 1-based positions 1 to 3. The layout matches ASAPARAMS except for the name of the first column.
 */
package com.adventnet.adap;

public final class AUDADOBJECTCACHEPARAMS
{
    private AUDADOBJECTCACHEPARAMS() {
    }
    
    public static final String TABLE = "AUDADObjectCacheParams";
    
    public static final String PARAM_ID = "PARAM_ID";
    public static final int PARAM_ID_IDX = 1;
    
    public static final String PARAM_NAME = "PARAM_NAME";
    public static final int PARAM_NAME_IDX = 2;
    
    public static final String PARAM_VALUE = "PARAM_VALUE";
    public static final int PARAM_VALUE_IDX = 3;
    
}
