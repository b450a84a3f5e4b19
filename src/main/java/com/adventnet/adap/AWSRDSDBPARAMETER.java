/*
 * Gives the AwsRDSDbParameter table name and, for each of its nine columns, a String constant
 * equal to the constant's name plus its 1-based int position.
 */
package com.adventnet.adap;

public final class AWSRDSDBPARAMETER {

  private AWSRDSDBPARAMETER() {}

  public static final String TABLE = "AwsRDSDbParameter";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;
  /**
   * ACCOUNT_UID and TIME_MODIFIED take positions 2 and 3, so JSON_DATA and GEN_ID sit at 4 and 5
   * here rather than at 2 and 3 as in AwsRDSDbCluster.
   */
  public static final String ACCOUNT_UID = "ACCOUNT_UID";
  public static final int ACCOUNT_UID_IDX = 2;
  public static final String TIME_MODIFIED = "TIME_MODIFIED";
  public static final int TIME_MODIFIED_IDX = 3;
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 4;
  public static final String GEN_ID = "GEN_ID";
  public static final int GEN_ID_IDX = 5;
  public static final String PARAMETER_NAME = "PARAMETER_NAME";
  public static final int PARAMETER_NAME_IDX = 6;
  public static final String PARAMETER_VALUE = "PARAMETER_VALUE";
  public static final int PARAMETER_VALUE_IDX = 7;
  public static final String SOURCE = "SOURCE";
  public static final int SOURCE_IDX = 8;
  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 9;
}
