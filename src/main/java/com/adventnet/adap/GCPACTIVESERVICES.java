/*
 * Declares the GcpActiveServices table name and four column names with _IDX positions 1 to 4. It
 * has no PROJECT_ID or RESOURCE_ID, so RESOURCE_NAME sits at 4 rather than at 6 as in the other
 * GCP tables here.
 */
package com.adventnet.adap;

public final class GCPACTIVESERVICES{
    private GCPACTIVESERVICES(){}
    public static final String TABLE = "GcpActiveServices";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String ACCOUNT_UID = "ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2;
    public static final String TIME_MODIFIED = "TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 4;
}
