/*
 * Names the AwsVpcSubnetMapping table with three columns, UNIQUE_ID at 1, then SUBNET_GEN_ID and
 * VPC_GEN_ID at 2 and 3.
 */
package com.adventnet.adap;

public final class AWSVPCSUBNETMAPPING {

  private AWSVPCSUBNETMAPPING() {
  }

  public static final String TABLE = "AwsVpcSubnetMapping";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String SUBNET_GEN_ID = "SUBNET_GEN_ID";

  public static final int SUBNET_GEN_ID_IDX = 2;

  public static final String VPC_GEN_ID = "VPC_GEN_ID";

  public static final int VPC_GEN_ID_IDX = 3;

}
