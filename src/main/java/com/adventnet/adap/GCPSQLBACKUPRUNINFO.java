/*
 * Gives the table name "GCPSQLBackupRunInfo" and its fourteen column names as string constants,
 * each equal to its own identifier and paired with an int position from 1 to 14 in declaration
 * order.
 */
package com.adventnet.adap;

public final class GCPSQLBACKUPRUNINFO
{

  /**
   * The private constructor stops instances from being made, leaving only the static constants.
   */
  private  GCPSQLBACKUPRUNINFO(){}
  public static final String TABLE = "GCPSQLBackupRunInfo";
  public static final String UNIQUE_ID ="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX =1;
  public static final String ACCOUNT_UID ="ACCOUNT_UID";
  public static final int ACCOUNT_UID_IDX =2;
  public static final String TIME_MODIFIED ="TIME_MODIFIED";
  public static final int TIME_MODIFIED_IDX =3;
  public static final String PROJECT_ID ="PROJECT_ID";
  public static final int PROJECT_ID_IDX =4;
  public static final String RESOURCE_ID ="RESOURCE_ID";
  public static final int RESOURCE_ID_IDX =5;
  public static final String RESOURCE_NAME ="RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX =6;
  public static final String REGION ="REGION";
  public static final int REGION_IDX =7;
  /**
   * BACKUP_ID is a column of its own at position 8, separate from UNIQUE_ID at position 1.
   */
  public static final String BACKUP_ID ="BACKUP_ID";
  public static final int BACKUP_ID_IDX =8;
  public static final String INSTANCE_NAME ="INSTANCE_NAME";
  public static final int INSTANCE_NAME_IDX =9;
  public static final String STATUS ="STATUS";
  public static final int STATUS_IDX =10;
  public static final String START_TIME ="START_TIME";
  public static final int START_TIME_IDX =11;
  public static final String END_TIME ="END_TIME";
  public static final int END_TIME_IDX =12;
  public static final String TYPE ="TYPE";
  public static final int TYPE_IDX =13;
  /**
   * JSON_DATA is last at position 14, so a new column appended after it would take 15.
   */
  public static final String JSON_DATA ="JSON_DATA";
  public static final int JSON_DATA_IDX =14;

}
