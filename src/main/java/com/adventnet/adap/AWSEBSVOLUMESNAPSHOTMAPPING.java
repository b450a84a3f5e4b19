/*
 * Names the AwsEBSVolumeSnapshotMapping table and its three columns; SNAPSHOT_GEN_ID comes before
 * VOLUME_GEN_ID here, the reverse of the volume-first order in the attachment mapping.
 */
package com.adventnet.adap;

public final class AWSEBSVOLUMESNAPSHOTMAPPING {

    private AWSEBSVOLUMESNAPSHOTMAPPING() {}

    public static final String  TABLE = "AwsEBSVolumeSnapshotMapping";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  SNAPSHOT_GEN_ID = "SNAPSHOT_GEN_ID";
    public static final int SNAPSHOT_GEN_ID_IDX = 2;
    public static final String  VOLUME_GEN_ID = "VOLUME_GEN_ID";
    public static final int VOLUME_GEN_ID_IDX = 3;

}
