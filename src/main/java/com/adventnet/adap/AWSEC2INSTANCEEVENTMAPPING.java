/*
 * Names the AwsEC2InstanceEventMapping table and its three columns: UNIQUE_ID at 1,
 * INSTANCE_GEN_ID at 2 and EVT_INSTANCE_GEN_ID at 3, whose string value matches its identifier
 * exactly.
 */
package com.adventnet.adap;

public final class AWSEC2INSTANCEEVENTMAPPING {

    private AWSEC2INSTANCEEVENTMAPPING() {}

    public static final String  TABLE = "AwsEC2InstanceEventMapping";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  INSTANCE_GEN_ID = "INSTANCE_GEN_ID";
    public static final int INSTANCE_GEN_ID_IDX = 2;
    public static final String  EVT_INSTANCE_GEN_ID = "EVT_INSTANCE_GEN_ID";
    public static final int EVT_INSTANCE_GEN_ID_IDX = 3;

}
