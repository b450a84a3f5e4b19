/*
 * Holds the fixed name strings for the GCPEnvironmentInfo table: the TABLE name and ten field
 * names, each paired with an _IDX int counting from 1 in declaration order. This table names its
 * location field REGION, where sibling tables use REGION_NAME, so code shared across tables cannot
 * reuse one field name here.
 */
package com.adventnet.adap;

public final class GCPENVIRONMENTINFO
{
    private GCPENVIRONMENTINFO()
    {
    }
    /**
     * TABLE differs in letter case from the class name, so code should take the table name from
     * this constant.
     */
    public static final String TABLE ="GCPEnvironmentInfo";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 2;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 3;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 4;
    public static final String REGION = "REGION";
    public static final int REGION_IDX = 5;
    public static final String SERVICE_ACCOUNT = "SERVICE_ACCOUNT";
    public static final int SERVICE_ACCOUNT_IDX = 6;
    public static final String KMS_KEY_NAME = "KMS_KEY_NAME";
    public static final int KMS_KEY_NAME_IDX = 7;
    public static final String LABELS = "LABELS";
    public static final int LABELS_IDX = 8;
    public static final String ALLOWED_IP_RANGES = "ALLOWED_IP_RANGES";
    public static final int ALLOWED_IP_RANGES_IDX = 9;
    /**
     * Last field at index 10, the total field count; a new field appended after it would take 11.
     */
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 10;
    
}
