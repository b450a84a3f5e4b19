/*
 * Names the AwsVpcSubnet table and its eighteen columns, pairing each column string with an int
 * position from 1 to 18 with no gaps. All values are compile-time constants, so Java copies them
 * into the classes that read them, and those classes must be recompiled after any change here.
 */
package com.adventnet.adap;

public final class AWSVPCSUBNET {

  /**
   * The private constructor keeps this holder of constants from being instantiated, and with final
   * the class cannot be subclassed either.
   */
  private AWSVPCSUBNET() {
  }

  public static final String TABLE = "AwsVpcSubnet";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String AVAILABILITY_ZONE = "AVAILABILITY_ZONE";

  public static final int AVAILABILITY_ZONE_IDX = 2;

  public static final String AVAILABILITY_ZONE_ID = "AVAILABILITY_ZONE_ID";

  public static final int AVAILABILITY_ZONE_ID_IDX = 3;

  public static final String CIDR_BLOCK = "CIDR_BLOCK";

  public static final int CIDR_BLOCK_IDX = 4;

  public static final String DEFAULT_FOR_AZ = "DEFAULT_FOR_AZ";

  public static final int DEFAULT_FOR_AZ_IDX = 5;

  public static final String IPV6_NATIVE = "IPV6_NATIVE";

  public static final int IPV6_NATIVE_IDX = 6;

  public static final String PUBLIC_IP_ON_LAUNCH = "PUBLIC_IP_ON_LAUNCH";

  public static final int PUBLIC_IP_ON_LAUNCH_IDX = 7;

  public static final String OUTPOST_ARN = "OUTPOST_ARN";

  public static final int OUTPOST_ARN_IDX = 8;

  public static final String STATE = "STATE";

  public static final int STATE_IDX = 9;

  public static final String RESOURCE_ID = "RESOURCE_ID";

  public static final int RESOURCE_ID_IDX = 10;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";

  public static final int RESOURCE_NAME_IDX = 11;

  public static final String SUBNET_ARN = "SUBNET_ARN";

  public static final int SUBNET_ARN_IDX = 12;

  public static final String VPC_ID = "VPC_ID";

  public static final int VPC_ID_IDX = 13;

  public static final String TAG_SET = "TAG_SET";

  public static final int TAG_SET_IDX = 14;

  public static final String REGION_NAME = "REGION_NAME";

  public static final int REGION_NAME_IDX = 15;

  public static final String OWNER_ID = "OWNER_ID";

  public static final int OWNER_ID_IDX = 16;

  public static final String JSON_DATA = "JSON_DATA";

  public static final int JSON_DATA_IDX = 17;

  /**
   * GEN_ID comes last here at 18, after JSON_DATA at 17, so a column added to this table would
   * take index 19.
   */
  public static final String GEN_ID = "GEN_ID";

  public static final int GEN_ID_IDX = 18;

}
