/*
 * Declares the GCPAlertPolicyInfo table name and twelve column names, each paired with an _IDX
 * position from 1 to 12 in declaration order. UNIQUE_ID, ACCOUNT_UID and TIME_MODIFIED come first,
 * then PROJECT_ID, RESOURCE_ID and RESOURCE_NAME at 4 to 6. The policy-specific columns follow,
 * and JSON_DATA is last.
 */
package com.adventnet.adap;

public final class GCPALERTPOLICYINFO{
    private GCPALERTPOLICYINFO(){}
    public static final String TABLE = "GCPAlertPolicyInfo";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String ACCOUNT_UID = "ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2;
    public static final String TIME_MODIFIED = "TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3;
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 4;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 5;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 6;
    /**
     * REGION at 7 begins the policy-specific columns, which run through ALERT_COMBINER at 11.
     */
    public static final String REGION = "REGION";
    public static final int REGION_IDX = 7;
    public static final String FILTER_NAME = "FILTER_NAME";
    public static final int FILTER_NAME_IDX = 8;
    /**
     * The identifier and its string value are both spelled COMPARSION. Any code referring to this
     * column by a literal string must use that same spelling.
     */
    public static final String COMPARSION = "COMPARSION";
    public static final int COMPARSION_IDX = 9;
    public static final String DURATION = "DURATION";
    public static final int DURATION_IDX = 10;
    public static final String ALERT_COMBINER = "ALERT_COMBINER";
    public static final int ALERT_COMBINER_IDX = 11;
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 12;
}
