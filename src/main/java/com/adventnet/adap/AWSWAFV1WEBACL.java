/*
 * Names the AwsWAFV1WebACL table and its seven columns as string constants with positions 1 to 7.
 */
package com.adventnet.adap;

public final class AWSWAFV1WEBACL {

  private AWSWAFV1WEBACL() {
  }

  public static final String TABLE = "AwsWAFV1WebACL";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String GEN_ID = "GEN_ID";

  public static final int GEN_ID_IDX = 2;

  public static final String RESOURCE_ID = "RESOURCE_ID";

  public static final int RESOURCE_ID_IDX = 3;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";

  public static final int RESOURCE_NAME_IDX = 4;

  public static final String REGION_NAME = "REGION_NAME";

  public static final int REGION_NAME_IDX = 5;

  public static final String OWNER_ID = "OWNER_ID";

  public static final int OWNER_ID_IDX = 6;

  /**
   * This table has no RESOURCE_ARNS column, so JSON_DATA is at 7 rather than at 8 as in
   * AwsWAFRegionalWebACL.
   */
  public static final String JSON_DATA = "JSON_DATA";

  public static final int JSON_DATA_IDX = 7;

}
