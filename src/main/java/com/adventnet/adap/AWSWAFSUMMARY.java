/*
 * Names the AwsWAFSummary table and its nine columns, each string constant paired with an int
 * position from 1 to 9.
 */
package com.adventnet.adap;

public final class AWSWAFSUMMARY {

  /**
   * Not instantiable, since the constructor is private.
   */
  private AWSWAFSUMMARY() {
  }

  public static final String TABLE = "AwsWAFSummary";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String GEN_ID = "GEN_ID";

  public static final int GEN_ID_IDX = 2;

  public static final String RESOURCE_ID = "RESOURCE_ID";

  public static final int RESOURCE_ID_IDX = 3;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";

  public static final int RESOURCE_NAME_IDX = 4;

  /**
   * VALUE and WAF_VERSION at 5 and 6 sit between the resource columns and REGION_NAME, which
   * pushes OWNER_ID to 8 and JSON_DATA to 9.
   */
  public static final String VALUE = "VALUE";

  public static final int VALUE_IDX = 5;

  public static final String WAF_VERSION = "WAF_VERSION";

  public static final int WAF_VERSION_IDX = 6;

  public static final String REGION_NAME = "REGION_NAME";

  public static final int REGION_NAME_IDX = 7;

  public static final String OWNER_ID = "OWNER_ID";

  public static final int OWNER_ID_IDX = 8;

  public static final String JSON_DATA = "JSON_DATA";

  public static final int JSON_DATA_IDX = 9;

}
