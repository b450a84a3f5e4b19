/*
 * Names the AwsEBSVolumeAttachments table and its eleven columns, positioned 1 to 11 without gaps.
 * Unlike AwsEBSVolume it has ACCOUNT_UID and TIME_MODIFIED at 2 and 3 and no OWNER_ID or
 * REGION_NAME, so positions cannot be shared between the two classes.
 */
package com.adventnet.adap;

public final class AWSEBSVOLUMEATTACHMENTS {

    private AWSEBSVOLUMEATTACHMENTS() {}

    public static final String  TABLE = "AwsEBSVolumeAttachments";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  ACCOUNT_UID = "ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX = 2;
    public static final String  TIME_MODIFIED = "TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX = 3;
    /**
     * VOLUME_ID and INSTANCE_ID are plain columns at 4 and 5; nothing in this class ties them to
     * other tables.
     */
    public static final String  VOLUME_ID = "VOLUME_ID";
    public static final int VOLUME_ID_IDX = 4;
    public static final String  INSTANCE_ID = "INSTANCE_ID";
    public static final int INSTANCE_ID_IDX = 5;
    public static final String  ATTACHMENT_STATUS = "ATTACHMENT_STATUS";
    public static final int ATTACHMENT_STATUS_IDX = 6;
    public static final String  DEVICE_NAME = "DEVICE_NAME";
    public static final int DEVICE_NAME_IDX = 7;
    public static final String  ATTACHMENT_TIME = "ATTACHMENT_TIME";
    public static final int ATTACHMENT_TIME_IDX = 8;
    public static final String  DELETE_ON_TERMINATION = "DELETE_ON_TERMINATION";
    public static final int DELETE_ON_TERMINATION_IDX = 9;
    public static final String  JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 10;
    public static final String  GEN_ID = "GEN_ID";
    public static final int GEN_ID_IDX = 11;

}
