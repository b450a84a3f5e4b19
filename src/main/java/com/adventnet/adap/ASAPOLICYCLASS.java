/*
 * Constants for the AsaPolicyClass table: the TABLE string and two column names at 1-based
 * positions 1 and 2.
 */
package com.adventnet.adap;

public final class ASAPOLICYCLASS
{
    private ASAPOLICYCLASS() {
    }
    
    public static final String TABLE = "AsaPolicyClass";
    
    public static final String POLICY_CLASS_ID = "POLICY_CLASS_ID";
    public static final int POLICY_CLASS_ID_IDX = 1;
    
    public static final String CLASS_NAME = "CLASS_NAME";
    public static final int CLASS_NAME_IDX = 2;
    
}
