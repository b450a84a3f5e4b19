/*
 * Gives the table name "GCPRunConditionInfo" and its twelve column names as string constants, each
 * paired with an int position numbered 1 to 12 in declaration order.
 */
package com.adventnet.adap;

public final class GCPRUNCONDITIONINFO
{

  /**
   * The private constructor keeps this constant holder from being instantiated.
   */
  private  GCPRUNCONDITIONINFO(){}
  public static final String TABLE = "GCPRunConditionInfo";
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
  public static final String TYPE ="TYPE";
  public static final int TYPE_IDX =6;
  public static final String STATUS ="STATUS";
  public static final int STATUS_IDX =7;
  public static final String LAST_TRANSITION_TIME ="LAST_TRANSITION_TIME";
  public static final int LAST_TRANSITION_TIME_IDX =8;
  public static final String REASON ="REASON";
  public static final int REASON_IDX =9;
  public static final String MESSAGE ="MESSAGE";
  public static final int MESSAGE_IDX =10;
  public static final String SEVERITY ="SEVERITY";
  public static final int SEVERITY_IDX =11;
  /**
   * Position 12 is the highest in this table. Java copies these literal values into the code that
   * refers to them, so changing one requires recompiling that code.
   */
  public static final String JSON_DATA ="JSON_DATA";
  public static final int JSON_DATA_IDX =12;

}
