/*
 * Names the AwsWAFRegionalWebACL table and its eight columns as string constants with positions 1
 * to 8.
 */
package com.adventnet.adap;

public final class AWSWAFREGIONALWEBACL {

  private AWSWAFREGIONALWEBACL() {
  }

  public static final String TABLE = "AwsWAFRegionalWebACL";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  /**
   * GEN_ID comes second here, right after UNIQUE_ID, unlike the AwsVpc tables where it is at or
   * near the end.
   */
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
   * RESOURCE_ARNS at 7 precedes JSON_DATA, which is last at 8.
   */
  public static final String RESOURCE_ARNS = "RESOURCE_ARNS";

  public static final int RESOURCE_ARNS_IDX = 7;

  public static final String JSON_DATA = "JSON_DATA";

  public static final int JSON_DATA_IDX = 8;

}
