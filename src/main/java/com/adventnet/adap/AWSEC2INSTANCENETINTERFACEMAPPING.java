/*
 * Names the AwsEC2InstanceNetInterfaceMapping table and its three columns; INSTANCE_GEN_ID takes 2
 * and NETWORK_INTERFACE_GEN_ID takes 3, the same instance-first order as the other instance
 * mappings.
 */
package com.adventnet.adap;

public final class AWSEC2INSTANCENETINTERFACEMAPPING {

    private AWSEC2INSTANCENETINTERFACEMAPPING() {}

    public static final String  TABLE = "AwsEC2InstanceNetInterfaceMapping";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  INSTANCE_GEN_ID = "INSTANCE_GEN_ID";
    public static final int INSTANCE_GEN_ID_IDX = 2;
    public static final String  NETWORK_INTERFACE_GEN_ID = "NETWORK_INTERFACE_GEN_ID";
    public static final int NETWORK_INTERFACE_GEN_ID_IDX = 3;

}
