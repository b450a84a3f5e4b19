/*
 * Names the AwsEC2InstanceVolumeMapping table and its three columns, INSTANCE_GEN_ID at 2 and
 * VOLUME_GEN_ID at 3, the same VOLUME_GEN_ID name used in the EBS volume mappings.
 */
package com.adventnet.adap;

public final class AWSEC2INSTANCEVOLUMEMAPPING {

    private AWSEC2INSTANCEVOLUMEMAPPING() {}

    public static final String  TABLE = "AwsEC2InstanceVolumeMapping";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  INSTANCE_GEN_ID = "INSTANCE_GEN_ID";
    public static final int INSTANCE_GEN_ID_IDX = 2;
    public static final String  VOLUME_GEN_ID = "VOLUME_GEN_ID";
    public static final int VOLUME_GEN_ID_IDX = 3;

}
