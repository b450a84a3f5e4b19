/*
 * Names the AwsWAFV2WebACL table and its nine columns, each string constant with an int position
 * from 1 to 9.
 */
package com.adventnet.adap;

public final class AWSWAFV2WEBACL {

  private AWSWAFV2WEBACL() {
  }

  public static final String TABLE = "AwsWAFV2WebACL";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String GEN_ID = "GEN_ID";

  public static final int GEN_ID_IDX = 2;

  public static final String RESOURCE_ID = "RESOURCE_ID";

  public static final int RESOURCE_ID_IDX = 3;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";

  public static final int RESOURCE_NAME_IDX = 4;

  /**
   * SCOPE at 5 is the column this table has beyond AwsWAFRegionalWebACL, and it shifts
   * REGION_NAME, OWNER_ID, RESOURCE_ARNS and JSON_DATA each up by one, for example JSON_DATA from
   * 8 to 9.
   */
  public static final String SCOPE = "SCOPE";

  public static final int SCOPE_IDX = 5;

  public static final String REGION_NAME = "REGION_NAME";

  public static final int REGION_NAME_IDX = 6;

  public static final String OWNER_ID = "OWNER_ID";

  public static final int OWNER_ID_IDX = 7;

  public static final String RESOURCE_ARNS = "RESOURCE_ARNS";

  public static final int RESOURCE_ARNS_IDX = 8;

  public static final String JSON_DATA = "JSON_DATA";

  public static final int JSON_DATA_IDX = 9;

}
