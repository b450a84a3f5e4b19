/*
 * Holds the fixed name strings for the GcpDeploymentManager table: the TABLE name and twenty-seven
 * field names, each paired with an _IDX int. The indices run from 1 to 27 with no gaps, in the
 * same order the fields are declared. The first twelve describe the deployment itself, and the
 * fields from 13 on carry OPERATION_ or OPERATON_ prefixes. The class is final and has only a
 * private constructor, so all use goes through the static constants.
 */
package com.adventnet.adap;

public final class GCPDEPLOYMENTMANAGER
{
    /**
     * Private and empty, so no instance can be made; the class only carries static constants.
     */
    private GCPDEPLOYMENTMANAGER()
    {
    }

    /**
     * The TABLE value's letter case differs from the class name, so code that needs the table name
     * should read this constant rather than build it from the class name.
     */
    public static final String TABLE ="GcpDeploymentManager";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 2;
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 3;
    public static final String REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 4;
    public static final String INSERT_TIME= "INSERT_TIME";
    public static final int INSERT_TIME_IDX = 5;
    public static final String UPDATE_TIME = "UPDATE_TIME";
    public static final int UPDATE_TIME_IDX = 6;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 7;
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX = 8;
    public static final String FINGERPRINT = "FINGERPRINT";
    public static final int FINGERPRINT_IDX = 9;
    public static final String MANIFEST = "MANIFEST";
    public static final int MANIFEST_IDX = 10;
    public static final String LABELS = "LABELS";
    public static final int LABELS_IDX = 11;
    public static final String SELF_LINK = "SELF_LINK";
    public static final int SELF_LINK_IDX = 12;
    /**
     * The fields from here to index 27 share the OPERATION_ or OPERATON_ prefix; each keeps its
     * declaration position as its index, so OPERATION_NAME is 13th and OPERATION_NAME_IDX is 13.
     */
    public static final String OPERATION_NAME = "OPERATION_NAME";
    public static final int OPERATION_NAME_IDX = 13;
    public static final String OPERATION_ID = "OPERATION_ID";
    public static final int OPERATION_ID_IDX = 14;
    public static final String OPERATION_USER = "OPERATION_USER";
    public static final int OPERATION_USER_IDX = 15;
    public static final String OPERATION_TYPE = "OPERATION_TYPE";
    public static final int OPERATION_TYPE_IDX = 16;
    public static final String OPERATION_STATUS = "OPERATION_STATUS";
    public static final int OPERATION_STATUS_IDX = 17;
    public static final String OPERATION_REGION = "OPERATION_REGION";
    public static final int OPERATION_REGION_IDX = 18;
    public static final String OPERATION_ZONE = "OPERATION_ZONE";
    public static final int OPERATION_ZONE_IDX = 19;
    public static final String OPERATION_INSERTTIME = "OPERATION_INSERTTIME";
    public static final int OPERATION_INSERTTIME_IDX = 20;
    public static final String OPERATION_STARTTIME = "OPERATION_STARTTIME";
    public static final int OPERATION_STARTTIME_IDX = 21;
    /**
     * The identifier and its string are spelled identically, and any reference must use this exact
     * spelling to match the value paired with index 22.
     */
    public static final String OPERATON_ENDTIME = "OPERATON_ENDTIME";
    public static final int OPERATON_ENDTIME_IDX = 22;
    public static final String OPERATION_ERRORS= "OPERATION_ERRORS";
    public static final int OPERATION_ERRORS_IDX = 23;
    public static final String OPERATION_HTTP_ERROR_STATUS_CODE= "OPERATION_HTTP_ERROR_STATUS_CODE";
    public static final int OPERATION_HTTP_ERROR_STATUS_CODE_IDX = 24;
    public static final String OPERATION_HTTP_ERROR_MESSAGE= "OPERATION_HTTP_ERROR_MESSAGE";
    public static final int OPERATION_HTTP_ERROR_MESSAGE_IDX = 25;
    public static final String OPERATION_PROGRESS= "OPERATION_PROGRESS";
    public static final int OPERATION_PROGRESS_IDX = 26;
    public static final String OPERATION_WARNINGS= "OPERATION_WARNINGS";
    /**
     * Highest index, 27, equals the number of fields declared; a new field appended after it takes
     * 28, while one inserted earlier would require renumbering every later _IDX to keep the
     * sequence gap-free.
     */
    public static final int OPERATION_WARNINGS_IDX = 27;
}
