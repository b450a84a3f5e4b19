/*
 * Shared string and number constants for cloud names, column names and key names used across the
 * cloud account code.
 */
package com.adventnet.sym.adsm.asa.core;

public class AsaConstants {

    public static final String AWS_CLOUD = "aws";
    public static final String GCP_CLOUD = "gcp";
    public static final String AZURE_CLOUD = "azure";

    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final String CLOUD_TYPE = "CLOUD_TYPE";
    public static final Integer FLOWLOGS = 2;
    public static final Integer ACTIVITYLOG = 4;
    public static final String ACCOUNT_UID = "accountUID";
    /**
     * Builds "$.accountUID", the JSON path to a top-level accountUID field.
     */
    public static final String ACCOUNT_UID_PATH = "$."+ACCOUNT_UID;
    public static final String ACCOUNT_UID_COLUMN = "ACCOUNT_UID";
    public static final String TIME_MODIFIED_COLUMN = "TIME_MODIFIED";

    public static final String CV_ID = "cv_id";

}
