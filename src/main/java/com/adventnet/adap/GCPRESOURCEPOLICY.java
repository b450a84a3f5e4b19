/*
 * Gives the table name "GCPRESOURCEPOLICY", spelled exactly like the class, and its eight column
 * names as string constants, each paired with a position from 1 to 8.
 */
package com.adventnet.adap;

public final class GCPRESOURCEPOLICY
{

  /**
   * Private, so the class is used only through its static final fields and is never instantiated.
   */
  private  GCPRESOURCEPOLICY(){}
  public static final String TABLE = "GCPRESOURCEPOLICY";
  public static final String UNIQUE_ID ="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX =1;
  public static final String POLICY_ID ="POLICY_ID";
  public static final int POLICY_ID_IDX =2;
  public static final String FLUSH_MODE ="FLUSH_MODE";
  public static final int FLUSH_MODE_IDX =3;
  public static final String DESCRIPTION ="DESCRIPTION";
  public static final int DESCRIPTION_IDX =4;
  public static final String POLICY_STATUS ="POLICY_STATUS";
  public static final int POLICY_STATUS_IDX =5;
  public static final String SCHEDULE_CYCLE ="SCHEDULE_CYCLE";
  public static final int SCHEDULE_CYCLE_IDX =6;
  public static final String START_TIME ="START_TIME";
  public static final int START_TIME_IDX =7;
  public static final String DURATION ="DURATION";
  public static final int DURATION_IDX =8;

}
