/*
 * Names the AwsEBSVolumeAttachmentMapping table and its three columns at positions 1 to 3, where
 * VOLUME_GEN_ID and ATTACHMENT_GEN_ID share the GEN_ID suffix of the volume and attachment tables'
 * last columns.
 */
package com.adventnet.adap;

public final class AWSEBSVOLUMEATTACHMENTMAPPING {

    private AWSEBSVOLUMEATTACHMENTMAPPING() {}

    public static final String  TABLE = "AwsEBSVolumeAttachmentMapping";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  VOLUME_GEN_ID = "VOLUME_GEN_ID";
    public static final int VOLUME_GEN_ID_IDX = 2;
    public static final String  ATTACHMENT_GEN_ID = "ATTACHMENT_GEN_ID";
    public static final int ATTACHMENT_GEN_ID_IDX = 3;

}
