/*
 * Names the AwsWAFV2WebACLDescMapping table with three columns, UNIQUE_ID at 1, WEBACL_ARN at 2
 * and WEBACL_DESC_GEN_ID at 3.
 */
package com.adventnet.adap;

public final class AWSWAFV2WEBACLDESCMAPPING {

  /**
   * Private, so only the static constants are ever used.
   */
  private AWSWAFV2WEBACLDESCMAPPING() {
  }

  public static final String TABLE = "AwsWAFV2WebACLDescMapping";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String WEBACL_ARN = "WEBACL_ARN";

  public static final int WEBACL_ARN_IDX = 2;

  public static final String WEBACL_DESC_GEN_ID = "WEBACL_DESC_GEN_ID";

  public static final int WEBACL_DESC_GEN_ID_IDX = 3;

}
