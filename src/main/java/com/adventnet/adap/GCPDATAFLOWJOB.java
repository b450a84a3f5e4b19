/*
 * Names the GcpDataflowJob table and its 14 columns, with 1-based positions in declaration order.
 * The order differs from the other info tables: RESOURCE_NAME is 2, PROJECT_ID is 3 and
 * RESOURCE_ID is 7, so an index from another table's class cannot be reused here.
 */
package com.adventnet.adap;

public final class GCPDATAFLOWJOB
{
  private GCPDATAFLOWJOB()
  {
  }

  public static final String TABLE = "GcpDataflowJob";

  public static final String UNIQUE_ID="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX=1;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX=2;

  public static final String PROJECT_ID="PROJECT_ID";
  public static final int PROJECT_ID_IDX=3;

  public static final String REGION_NAME = "REGION_NAME";
  public static final int REGION_NAME_IDX=4;

  public static final String START_TIME = "START_TIME";
  public static final int START_TIME_IDX=5;

  public static final String CREATE_TIME = "CREATE_TIME";
  public static final int CREATE_TIME_IDX=6;

  /**
   * RESOURCE_ID comes after CREATE_TIME at position 7, not third as in the cluster, key and
   * Dataproc tables.
   */
  public static final String RESOURCE_ID="RESOURCE_ID";
  public static final int RESOURCE_ID_IDX=7;

  public static final String CURRENT_STATE = "CURRENT_STATE";
  public static final int CURRENT_STATE_IDX=8;

  public static final String CURRENT_STATE_TIME = "CURRENT_STATE_TIME";
  public static final int CURRENT_STATE_TIME_IDX=9;

  public static final String TYPE = "TYPE";
  public static final int TYPE_IDX=10;

  public static final String LABELS = "LABELS";
  public static final int LABELS_IDX=11;

  public static final String ENVIRONMENT_SHUFFLE_MODE = "ENVIRONMENT_SHUFFLE_MODE";
  public static final int ENVIRONMENT_SHUFFLE_MODE_IDX=12;

  public static final String SERVICE_KMS_KEY_NAME = "SERVICE_KMS_KEY_NAME";
  public static final int SERVICE_KMS_KEY_NAME_IDX=13;

  /**
   * No JSON_DATA column is declared for this table, unlike the other info classes, so
   * IN_STATE_TIME at 14 is the last position.
   */
  public static final String IN_STATE_TIME = "IN_STATE_TIME";
  public static final int IN_STATE_TIME_IDX=14;

}
