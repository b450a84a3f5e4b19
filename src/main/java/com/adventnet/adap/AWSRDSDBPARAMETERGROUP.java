/*
 * Holds the AwsRDSDbParameterGroup table name and its eight column names, each a String equal to
 * its constant's name, with positions numbered 1 to 8 in declaration order. The private
 * constructor leaves only the static fields to use.
 */
package com.adventnet.adap;

public final class AWSRDSDBPARAMETERGROUP {

  private AWSRDSDBPARAMETERGROUP() {}

  public static final String TABLE = "AwsRDSDbParameterGroup";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 2;
  public static final String GEN_ID = "GEN_ID";
  public static final int GEN_ID_IDX = 3;
  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 4;
  /**
   * GROUP_FAMILY at 5 puts RESOURCE_NAME at 6, after RESOURCE_ID at 4.
   */
  public static final String GROUP_FAMILY = "GROUP_FAMILY";
  public static final int GROUP_FAMILY_IDX = 5;
  public static final String RESOURCE_NAME = "RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX = 6;
  public static final String REGION_NAME = "REGION_NAME";
  public static final int REGION_NAME_IDX = 7;
  public static final String OWNER_ID = "OWNER_ID";
  public static final int OWNER_ID_IDX = 8;
}
