/*
 * Gives the table name "GCPSinksInfo" and its eleven column names as string constants, each equal
 * to its own identifier and paired with an int position from 1 to 11 in declaration order.
 */
package com.adventnet.adap;

public final class GCPSINKSINFO
{

  /**
   * Private, so that only the static fields are used and no instance is made.
   */
  private  GCPSINKSINFO(){}
  public static final String TABLE = "GCPSinksInfo";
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
  public static final String DESTINATION ="DESTINATION";
  public static final int DESTINATION_IDX =6;
  public static final String FILTER ="FILTER";
  public static final int FILTER_IDX =7;
  public static final String WRITER_IDENTITY ="WRITER_IDENTITY";
  public static final int WRITER_IDENTITY_IDX =8;
  public static final String CREATE_TIME ="CREATE_TIME";
  public static final int CREATE_TIME_IDX =9;
  public static final String UPDATE_TIME ="UPDATE_TIME";
  public static final int UPDATE_TIME_IDX =10;
  /**
   * Position 11 is the last here. Inserting a column earlier in the list would shift every index
   * after it.
   */
  public static final String JSON_DATA ="JSON_DATA";
  public static final int JSON_DATA_IDX =11;

}
