/*
 * Lists the AwsRDSDbSnapshotAttribute table and its eight columns as name constants with 1-based
 * positions, and holds no state.
 */
package com.adventnet.adap;

public final class AWSRDSDBSNAPSHOTATTRIBUTE {

  private AWSRDSDBSNAPSHOTATTRIBUTE() {}

  public static final String TABLE = "AwsRDSDbSnapshotAttribute";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;
  public static final String ACCOUNT_UID = "ACCOUNT_UID";
  public static final int ACCOUNT_UID_IDX = 2;
  public static final String TIME_MODIFIED = "TIME_MODIFIED";
  public static final int TIME_MODIFIED_IDX = 3;
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 4;
  public static final String GEN_ID = "GEN_ID";
  public static final int GEN_ID_IDX = 5;
  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 6;
  /**
   * ATTRIBUTE_NAME and ATTRIBUTE_VALUE, at 7 and 8, come after RESOURCE_ID at 6. RESOURCE_ID in
   * turn follows the ACCOUNT_UID, TIME_MODIFIED, JSON_DATA and GEN_ID block at 2 to 5, the same
   * block AwsRDSDbParameter opens with.
   */
  public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
  public static final int ATTRIBUTE_NAME_IDX = 7;
  public static final String ATTRIBUTE_VALUE = "ATTRIBUTE_VALUE";
  public static final int ATTRIBUTE_VALUE_IDX = 8;
}
