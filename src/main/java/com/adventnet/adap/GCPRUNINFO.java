/*
 * Gives the table name "GCPRunInfo" and its twenty-one column names as string constants, each
 * equal to its own identifier and paired with an int position. Positions run from 1 to 21 in
 * declaration order without gaps, so each _IDX value is one more than the one before it.
 */
package com.adventnet.adap;

public final class GCPRUNINFO
{

  /**
   * Private, so the class serves only as a namespace for these static final constants.
   */
  private  GCPRUNINFO(){}
  public static final String TABLE = "GCPRunInfo";
  public static final String UNIQUE_ID ="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX =1;
  public static final String PROJECT_ID ="PROJECT_ID";
  public static final int PROJECT_ID_IDX =2;
  public static final String RESOURCE_ID ="RESOURCE_ID";
  public static final int RESOURCE_ID_IDX =3;
  public static final String RESOURCE_NAME ="RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX =4;
  public static final String REGION ="REGION";
  public static final int REGION_IDX =5;
  /**
   * UID and UNIQUE_ID are separate columns with separate constants, at positions 6 and 1.
   */
  public static final String UID ="UID";
  public static final int UID_IDX =6;
  public static final String CREATE_TIME ="CREATE_TIME";
  public static final int CREATE_TIME_IDX =7;
  public static final String UPDATE_TIME ="UPDATE_TIME";
  public static final int UPDATE_TIME_IDX =8;
  public static final String GENERATION ="GENERATION";
  public static final int GENERATION_IDX =9;
  public static final String CLIENT ="CLIENT";
  public static final int CLIENT_IDX =10;
  public static final String CREATOR ="CREATOR";
  public static final int CREATOR_IDX =11;
  public static final String LAST_MODIFIER ="LAST_MODIFIER";
  public static final int LAST_MODIFIER_IDX =12;
  public static final String INGRESS ="INGRESS";
  public static final int INGRESS_IDX =13;
  public static final String LAUNCH_STAGE ="LAUNCH_STAGE";
  public static final int LAUNCH_STAGE_IDX =14;
  public static final String LABELS ="LABELS";
  public static final int LABELS_IDX =15;
  public static final String MAX_INSTANCE_COUNT ="MAX_INSTANCE_COUNT";
  public static final int MAX_INSTANCE_COUNT_IDX =16;
  public static final String TIME_OUT ="TIME_OUT";
  public static final int TIME_OUT_IDX =17;
  public static final String SERVICE_ACCOUNT ="SERVICE_ACCOUNT";
  public static final int SERVICE_ACCOUNT_IDX =18;
  public static final String ENCRYPTION_KEY ="ENCRYPTION_KEY";
  public static final int ENCRYPTION_KEY_IDX =19;
  public static final String MAX_INSTANCE_REQUEST_CONCURRENCY ="MAX_INSTANCE_REQUEST_CONCURRENCY";
  public static final int MAX_INSTANCE_REQUEST_CONCURRENCY_IDX =20;
  /**
   * JSON_DATA closes the list at position 21, so a column appended after it would take 22. Code
   * that uses these literals must be recompiled to see a changed value.
   */
  public static final String JSON_DATA ="JSON_DATA";
  public static final int JSON_DATA_IDX =21;

}
