/*
 * Constants for the AsaPolicySeverity table: the TABLE string and two column names, each with a
 * 1-based _IDX position, 1 and 2.
 */
package com.adventnet.adap;

public final class ASAPOLICYSEVERITY
{
    private ASAPOLICYSEVERITY() {
    }
    
    public static final String TABLE = "AsaPolicySeverity";
    
    public static final String POLICY_SEVERITY_ID = "POLICY_SEVERITY_ID";
    public static final int POLICY_SEVERITY_ID_IDX = 1;
    
    public static final String SEVERITY_LEVEL = "SEVERITY_LEVEL";
    public static final int SEVERITY_LEVEL_IDX = 2;
    
}
