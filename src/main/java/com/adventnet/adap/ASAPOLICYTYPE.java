/*
 * Constants for the AsaPolicyType table: the TABLE string and two column names at 1-based
 * positions 1 and 2.
 */
package com.adventnet.adap;

public final class ASAPOLICYTYPE
{
    private ASAPOLICYTYPE() {
    }
    
    public static final String TABLE = "AsaPolicyType";
    
    public static final String POLICY_TYPE_ID = "POLICY_TYPE_ID";
    public static final int POLICY_TYPE_ID_IDX = 1;
    
    public static final String TYPE_NAME = "TYPE_NAME";
    public static final int TYPE_NAME_IDX = 2;
    
}
