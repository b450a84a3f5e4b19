package com.adventnet.adap;

/**
 * Constants for the ADAPBusinessHours table: eleven columns at positions 1 to 11, counted from 1,
 * with no gaps. The private constructor and final class keep it from being instantiated or
 * extended.
 */
public final class ADAPBUSINESSHOURS{

  private ADAPBUSINESSHOURS()
  {
  }

  public static final String TABLE="ADAPBusinessHours";

  public static final String BUSINESS_HOUR_ID="BUSINESS_HOUR_ID" ;

  /*
  * index position of BUSINESS_HOUR_ID which is 1 
  */
  public static final int BUSINESS_HOUR_ID_IDX = 1;

  public static final String BH_NAME="BH_NAME" ;

  /*
  * index position of BH_NAME which is 2 
  */
  public static final int BH_NAME_IDX = 2;

  public static final String BH_DISPLAY_NAME="BH_DISPLAY_NAME" ;

  /*
  * index position of BH_DISPLAY_NAME which is 3 
  */
  public static final int BH_DISPLAY_NAME_IDX = 3;

  public static final String FROM_TIME="FROM_TIME" ;

  /*
  * index position of FROM_TIME which is 4 
  */
  public static final int FROM_TIME_IDX = 4;

  public static final String TO_TIME="TO_TIME" ;

  /*
  * index position of TO_TIME which is 5 
  */
  public static final int TO_TIME_IDX = 5;

  public static final String SELECTED_DAYS="SELECTED_DAYS" ;

  /*
  * index position of SELECTED_DAYS which is 6 
  */
  public static final int SELECTED_DAYS_IDX = 6;

  /**
   * IS_DEFAULT at 7 sits between SELECTED_DAYS and ADMIN_STATUS. Inserting a column before it
   * would shift it and every later position by one.
   */
  public static final String IS_DEFAULT="IS_DEFAULT" ;

  /*
  * index position of IS_DEFAULT which is 7 
  */
  public static final int IS_DEFAULT_IDX = 7;

  public static final String ADMIN_STATUS="ADMIN_STATUS" ;

  /*
  * index position of ADMIN_STATUS which is 8 
  */
  public static final int ADMIN_STATUS_IDX = 8;

  public static final String LOGIN_ID="LOGIN_ID" ;

  /*
  * index position of LOGIN_ID which is 9 
  */
  public static final int LOGIN_ID_IDX = 9;

  public static final String ADDN_TIME="ADDN_TIME" ;

  /*
  * index position of ADDN_TIME which is 10 
  */
  public static final int ADDN_TIME_IDX = 10;

  /**
   * SELECTED_DAYS_NUMBERS is the last column, at 11, after ADDN_TIME. It is not next to
   * SELECTED_DAYS at 6, because positions follow declaration order rather than related names.
   */
  public static final String SELECTED_DAYS_NUMBERS="SELECTED_DAYS_NUMBERS" ;

  /*
  * index position of SELECTED_DAYS_NUMBERS which is 11 
  */
  public static final int SELECTED_DAYS_NUMBERS_IDX = 11;

}
