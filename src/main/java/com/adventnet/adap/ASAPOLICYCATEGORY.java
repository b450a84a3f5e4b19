/*
 * Constants for the AsaPolicyCategory table: the TABLE string and two column names with 1-based
 * _IDX positions 1 and 2.
 */
package com.adventnet.adap;

public final class ASAPOLICYCATEGORY
{
    private ASAPOLICYCATEGORY() {
    }
    
    public static final String TABLE = "AsaPolicyCategory";
    
    public static final String POLICY_CATEGORY_ID = "POLICY_CATEGORY_ID";
    public static final int POLICY_CATEGORY_ID_IDX = 1;
    
    public static final String CATEGORY_NAME = "CATEGORY_NAME";
    public static final int CATEGORY_NAME_IDX = 2;
    
}
