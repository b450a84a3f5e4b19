/*
 * Names the AwsVpcVpnConnection table and its fourteen columns, each string constant paired with
 * its 1-based position, 1 to 14 without gaps.
 */
package com.adventnet.adap;

public final class AWSVPCVPNCONNECTION {

  private AWSVPCVPNCONNECTION() {
  }

  public static final String TABLE = "AwsVpcVpnConnection";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String RESOURCE_ID = "RESOURCE_ID";

  public static final int RESOURCE_ID_IDX = 2;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";

  public static final int RESOURCE_NAME_IDX = 3;

  public static final String CATEGORY = "CATEGORY";

  public static final int CATEGORY_IDX = 4;

  public static final String GATEWAY_ASSOC_STATE = "GATEWAY_ASSOC_STATE";

  public static final int GATEWAY_ASSOC_STATE_IDX = 5;

  public static final String VGW_TELEMETRY = "VGW_TELEMETRY";

  public static final int VGW_TELEMETRY_IDX = 6;

  public static final String CUSTOMER_GW_ID = "CUSTOMER_GW_ID";

  public static final int CUSTOMER_GW_ID_IDX = 7;

  /**
   * VPN_GW_IS is used as it stands, and its string matches the field name, as with every column in
   * this class.
   */
  public static final String VPN_GW_IS = "VPN_GW_IS";

  public static final int VPN_GW_IS_IDX = 8;

  public static final String STATE = "STATE";

  public static final int STATE_IDX = 9;

  public static final String TAG_SET = "TAG_SET";

  public static final int TAG_SET_IDX = 10;

  public static final String REGION_NAME = "REGION_NAME";

  public static final int REGION_NAME_IDX = 11;

  public static final String OWNER_ID = "OWNER_ID";

  public static final int OWNER_ID_IDX = 12;

  /**
   * Unlike AwsVpcSubnet, GEN_ID sits before JSON_DATA here, at 13 against 14, so code that reads
   * columns by position must take each table's own _IDX constants rather than assume a shared
   * layout.
   */
  public static final String GEN_ID = "GEN_ID";

  public static final int GEN_ID_IDX = 13;

  public static final String JSON_DATA = "JSON_DATA";

  public static final int JSON_DATA_IDX = 14;

}
