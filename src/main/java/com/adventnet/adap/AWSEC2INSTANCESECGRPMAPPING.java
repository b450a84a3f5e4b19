/*
 * Names the AwsEC2InstanceSecGrpMapping table and its three columns, keeping INSTANCE_GEN_ID at 2
 * and SECURITY_GROUP_GEN_ID at 3 after UNIQUE_ID at 1.
 */
package com.adventnet.adap;

public final class AWSEC2INSTANCESECGRPMAPPING {

    private AWSEC2INSTANCESECGRPMAPPING() {}

    public static final String  TABLE = "AwsEC2InstanceSecGrpMapping";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  INSTANCE_GEN_ID = "INSTANCE_GEN_ID";
    public static final int INSTANCE_GEN_ID_IDX = 2;
    public static final String  SECURITY_GROUP_GEN_ID = "SECURITY_GROUP_GEN_ID";
    public static final int SECURITY_GROUP_GEN_ID_IDX = 3;

}
