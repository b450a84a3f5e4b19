/*
 * Names the AwsEC2InstanceEvent table and its ten columns at positions 1 to 10. Like the
 * attachment table it starts with UNIQUE_ID, ACCOUNT_UID and TIME_MODIFIED and has no OWNER_ID or
 * REGION_NAME.
 */
package com.adventnet.adap;

public final class AWSEC2INSTANCEEVENT {

    private AWSEC2INSTANCEEVENT() {}

    public static final String  TABLE = "AwsEC2InstanceEvent";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  ACCOUNT_UID = "ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2;
    public static final String  TIME_MODIFIED = "TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3;
    public static final String  EVENT_CODE = "EVENT_CODE";
    public static final int EVENT_CODE_IDX = 4;
    public static final String  EVENT_ID = "EVENT_ID";
    public static final int EVENT_ID_IDX = 5;
    /**
     * NOT_AFTER at 6 precedes NOT_BEFORE at 7 and NOT_BEFORE_DEADLINE at 8, so positions should be
     * read from these constants rather than inferred.
     */
    public static final String  NOT_AFTER = "NOT_AFTER";
    public static final int NOT_AFTER_IDX = 6;
    public static final String  NOT_BEFORE = "NOT_BEFORE";
    public static final int NOT_BEFORE_IDX = 7;
    public static final String  NOT_BEFORE_DEADLINE = "NOT_BEFORE_DEADLINE";
    public static final int NOT_BEFORE_DEADLINE_IDX = 8;
    public static final String  JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 9;
    public static final String  GEN_ID = "GEN_ID";
    public static final int GEN_ID_IDX = 10;

}
