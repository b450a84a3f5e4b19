/*
 * Declares the AwsAccountAttribute table name and its eight column names as string constants, each
 * with an int index from 1 to 8 in declaration order.
 */
package com.adventnet.adap;

public final class AWSACCOUNTATTRIBUTE {

 private AWSACCOUNTATTRIBUTE() {
 }
 /**
  * The table string is mixed case, AwsAccountAttribute, unlike the upper-case class name.
  */
 public static final String TABLE = "AwsAccountAttribute";

 // FIELDS
 public static final String UNIQUE_ID = "UNIQUE_ID";
 public static final int UNIQUE_ID_IDX = 1;

 public static final String RESOURCE_ID = "RESOURCE_ID";
 public static final int RESOURCE_ID_IDX = 2;

 public static final String RESOURCE_NAME = "RESOURCE_NAME";
 public static final int RESOURCE_NAME_IDX = 3;

 public static final String ATTRIBUTE_VALUES = "ATTRIBUTE_VALUES";
 public static final int ATTRIBUTE_VALUES_IDX = 4;

 public static final String OWNER_ID = "OWNER_ID";
 public static final int OWNER_ID_IDX = 5;

 public static final String REGION_NAME = "REGION_NAME";
 public static final int REGION_NAME_IDX = 6;

 /**
  * JSON_DATA at 7 and GEN_ID at 8 close the list, so 8 is the highest index here.
  */
 public static final String JSON_DATA = "JSON_DATA";
 public static final int JSON_DATA_IDX = 7;

 public static final String GEN_ID = "GEN_ID";
 public static final int GEN_ID_IDX = 8;
}
