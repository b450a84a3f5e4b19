/*
 * Names the AwsEC2InstanceImageMapping table and its three columns, with INSTANCE_GEN_ID at 2 and
 * IMAGE_GEN_ID at 3 after UNIQUE_ID at 1.
 */
package com.adventnet.adap;

public final class AWSEC2INSTANCEIMAGEMAPPING {

    private AWSEC2INSTANCEIMAGEMAPPING() {}

    public static final String  TABLE = "AwsEC2InstanceImageMapping";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  INSTANCE_GEN_ID = "INSTANCE_GEN_ID";
    public static final int INSTANCE_GEN_ID_IDX = 2;
    public static final String  IMAGE_GEN_ID = "IMAGE_GEN_ID";
    public static final int IMAGE_GEN_ID_IDX = 3;

}
