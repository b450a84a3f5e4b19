/*
 * Gives the table name "GCPSNAPSHOTLIST", spelled like the class, and its twelve column names as
 * string constants, each paired with an int position numbered 1 to 12 in declaration order.
 */
package com.adventnet.adap;

public final class GCPSNAPSHOTLIST
{

  /**
   * The private constructor keeps this holder of constants from being instantiated.
   */
  private  GCPSNAPSHOTLIST(){}
  public static final String TABLE = "GCPSNAPSHOTLIST";
  public static final String UNIQUE_ID ="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX =1;
  public static final String RESOURCE_NAME ="RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX =2;
  public static final String TIME_CREATED ="TIME_CREATED";
  public static final int TIME_CREATED_IDX =3;
  /**
   * TIME_CREATED and TIME_CREATED_EPOCH are two separate columns, at positions 3 and 4, each with
   * its own name and index pair.
   */
  public static final String TIME_CREATED_EPOCH ="TIME_CREATED_EPOCH";
  public static final int TIME_CREATED_EPOCH_IDX =4;
  public static final String AUTOCREATED ="AUTOCREATED";
  public static final int AUTOCREATED_IDX =5;
  public static final String SNAP_STATUS ="SNAP_STATUS";
  public static final int SNAP_STATUS_IDX =6;
  public static final String STORAGEBYTESTATUS ="STORAGEBYTESTATUS";
  public static final int STORAGEBYTESTATUS_IDX =7;
  public static final String SNAP_ID ="SNAP_ID";
  public static final int SNAP_ID_IDX =8;
  public static final String SELF_LINK ="SELF_LINK";
  public static final int SELF_LINK_IDX =9;
  public static final String STORAGELOCATION ="STORAGELOCATION";
  public static final int STORAGELOCATION_IDX =10;
  public static final String SNAP_LABEL ="SNAP_LABEL";
  public static final int SNAP_LABEL_IDX =11;
  /**
   * Position 12 is the last in this table.
   */
  public static final String SNAP_KMS_KEY ="SNAP_KMS_KEY";
  public static final int SNAP_KMS_KEY_IDX =12;

}
