/*
 * Constants for the AsaPolicy table: the TABLE string and nineteen column names. Each column name
 * is paired with an _IDX int giving its 1-based position, numbered 1 to 19 in declaration order
 * without gaps. Because positions follow declaration order, inserting a column in the middle means
 * renumbering every later _IDX value to keep the sequence intact.
 */
package com.adventnet.adap;

public final class ASAPOLICY
{
    /**
     * The constructor is private and empty, so the class serves only as a holder of static
     * constants.
     */
    private ASAPOLICY() {
    }
    
    public static final String TABLE = "AsaPolicy";
    
    public static final String POLICY_ID = "POLICY_ID";
    public static final int POLICY_ID_IDX = 1;
    
    public static final String POLICY_NAME = "POLICY_NAME";
    public static final int POLICY_NAME_IDX = 2;
    
    public static final String CLOUD_PROVIDER_ID = "CLOUD_PROVIDER_ID";
    public static final int CLOUD_PROVIDER_ID_IDX = 3;
    
    /**
     * POLICY_SEVERITY, POLICY_TYPE, POLICY_CATEGORY and POLICY_CLASS are columns of this table.
     * The tables ASAPOLICYSEVERITY, ASAPOLICYTYPE, ASAPOLICYCATEGORY and ASAPOLICYCLASS declare
     * their own ID columns separately.
     */
    public static final String POLICY_SEVERITY = "POLICY_SEVERITY";
    public static final int POLICY_SEVERITY_IDX = 4;
    
    public static final String POLICY_TYPE = "POLICY_TYPE";
    public static final int POLICY_TYPE_IDX = 5;
    
    public static final String POLICY_CATEGORY = "POLICY_CATEGORY";
    public static final int POLICY_CATEGORY_IDX = 6;
    
    public static final String POLICY_CLASS = "POLICY_CLASS";
    public static final int POLICY_CLASS_IDX = 7;
    
    public static final String POLICY_DESCRIPTION = "POLICY_DESCRIPTION";
    public static final int POLICY_DESCRIPTION_IDX = 8;
    
    public static final String REMEDIATION_REQUIRED = "REMEDIATION_REQUIRED";
    public static final int REMEDIATION_REQUIRED_IDX = 9;
    
    public static final String IS_ENABLED = "IS_ENABLED";
    public static final int IS_ENABLED_IDX = 10;
    
    public static final String IS_DEFAULT = "IS_DEFAULT";
    public static final int IS_DEFAULT_IDX = 11;
    
    public static final String JSON_QUERY = "JSON_QUERY";
    public static final int JSON_QUERY_IDX = 12;
    
    public static final String SQL_QUERY = "SQL_QUERY";
    public static final int SQL_QUERY_IDX = 13;
    
    public static final String RESOURCE_API_ID = "RESOURCE_API_ID";
    public static final int RESOURCE_API_ID_IDX = 14;
    
    /**
     * RESOURCE_TYPE_ID has the same column name as in ASARESOURCETYPE, where it is position 1
     * rather than 15.
     */
    public static final String RESOURCE_TYPE_ID = "RESOURCE_TYPE_ID";
    public static final int RESOURCE_TYPE_ID_IDX = 15;
    
    public static final String LAST_RUN_TIME = "LAST_RUN_TIME";
    public static final int LAST_RUN_TIME_IDX = 16;
    
    public static final String IS_LAST_RUN_SUCCESS = "IS_LAST_RUN_SUCCESS";
    public static final int IS_LAST_RUN_SUCCESS_IDX = 17;
    
    public static final String FAILURE_REASON = "FAILURE_REASON";
    public static final int FAILURE_REASON_IDX = 18;
    
    public static final String REMEDIATION_STEPS = "REMEDIATION_STEPS";
    public static final int REMEDIATION_STEPS_IDX = 19;
    
}
