/*
 * Names the AwsVpcVpnCustomerGateway table and its eleven columns as string constants, each with
 * an int position numbered 1 to 11 in declaration order.
 */
package com.adventnet.adap;

public final class AWSVPCVPNCUSTOMERGATEWAY {

  /**
   * The class only carries constants, and the private constructor means it is never instantiated.
   */
  private AWSVPCVPNCUSTOMERGATEWAY() {
  }

  public static final String TABLE = "AwsVpcVpnCustomerGateway";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String RESOURCE_ID = "RESOURCE_ID";

  public static final int RESOURCE_ID_IDX = 2;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";

  public static final int RESOURCE_NAME_IDX = 3;

  public static final String CERTIFICATE_ARN = "CERTIFICATE_ARN";

  public static final int CERTIFICATE_ARN_IDX = 4;

  public static final String IP_ADDRESS = "IP_ADDRESS";

  public static final int IP_ADDRESS_IDX = 5;

  public static final String STATE = "STATE";

  public static final int STATE_IDX = 6;

  public static final String TAG_SET = "TAG_SET";

  public static final int TAG_SET_IDX = 7;

  public static final String REGION_NAME = "REGION_NAME";

  public static final int REGION_NAME_IDX = 8;

  /**
   * OWNER_ID is at 9 here but at 16 in AwsVpcSubnet and 12 in AwsVpcVpnConnection, so the same
   * column name has no fixed index across tables.
   */
  public static final String OWNER_ID = "OWNER_ID";

  public static final int OWNER_ID_IDX = 9;

  public static final String JSON_DATA = "JSON_DATA";

  public static final int JSON_DATA_IDX = 10;

  public static final String GEN_ID = "GEN_ID";

  public static final int GEN_ID_IDX = 11;

}
