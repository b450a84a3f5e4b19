/*
 * Gives the table name "GCPSharedVPCInfo" and its nine column names as string constants, each
 * paired with an int position numbered 1 to 9.
 */
package com.adventnet.adap;

public final class GCPSHAREDVPCINFO
{

  /**
   * The private constructor prevents instances of this constants-only class.
   */
  private  GCPSHAREDVPCINFO(){}
  public static final String TABLE = "GCPSharedVPCInfo";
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
  public static final String HOSTED_PROJECT ="HOSTED_PROJECT";
  public static final int HOSTED_PROJECT_IDX =6;
  public static final String TYPE ="TYPE";
  public static final int TYPE_IDX =7;
  public static final String ATTACHED_RESOURCE ="ATTACHED_RESOURCE";
  public static final int ATTACHED_RESOURCE_IDX =8;
  /**
   * JSON_DATA is last at position 9, so any column added after it starts at 10.
   */
  public static final String JSON_DATA ="JSON_DATA";
  public static final int JSON_DATA_IDX =9;

}
