/*
 * Names the AwsVpcVpnGateway table and its ten columns, each a string constant with a 1-based int
 * position running 1 to 10.
 */
package com.adventnet.adap;

public final class AWSVPCVPNGATEWAY {

  private AWSVPCVPNGATEWAY() {
  }

  public static final String TABLE = "AwsVpcVpnGateway";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String RESOURCE_ID = "RESOURCE_ID";

  public static final int RESOURCE_ID_IDX = 2;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";

  public static final int RESOURCE_NAME_IDX = 3;

  /**
   * VPC_ATTACHMENTS takes position 4, directly after the two resource columns, which moves STATE
   * to 5 where AwsVpcVpnCustomerGateway has it at 6.
   */
  public static final String VPC_ATTACHMENTS = "VPC_ATTACHMENTS";

  public static final int VPC_ATTACHMENTS_IDX = 4;

  public static final String STATE = "STATE";

  public static final int STATE_IDX = 5;

  public static final String TAG_SET = "TAG_SET";

  public static final int TAG_SET_IDX = 6;

  public static final String REGION_NAME = "REGION_NAME";

  public static final int REGION_NAME_IDX = 7;

  public static final String OWNER_ID = "OWNER_ID";

  public static final int OWNER_ID_IDX = 8;

  public static final String JSON_DATA = "JSON_DATA";

  public static final int JSON_DATA_IDX = 9;

  /**
   * GEN_ID closes the list at 10, after JSON_DATA.
   */
  public static final String GEN_ID = "GEN_ID";

  public static final int GEN_ID_IDX = 10;

}
