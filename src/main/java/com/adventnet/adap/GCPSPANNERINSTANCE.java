/*
 * Gives the table name "GcpSpannerInstance" and its fourteen column names as string constants,
 * each equal to its own identifier and paired with an int position. Positions run from 1 to 14 in
 * declaration order without gaps.
 */
package com.adventnet.adap;

public final class GCPSPANNERINSTANCE
{

  /**
   * Private, so the class serves only as a namespace for static final values.
   */
  private  GCPSPANNERINSTANCE(){}
  public static final String TABLE = "GcpSpannerInstance";
  public static final String UNIQUE_ID ="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX =1;
  public static final String RESOURCE_NAME ="RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX =2;
  public static final String PROJECT_ID ="PROJECT_ID";
  public static final int PROJECT_ID_IDX =3;
  public static final String REGION_NAME ="REGION_NAME";
  public static final int REGION_NAME_IDX =4;
  public static final String CREATE_TIME ="CREATE_TIME";
  public static final int CREATE_TIME_IDX =5;
  public static final String UPDATE_TIME ="UPDATE_TIME";
  public static final int UPDATE_TIME_IDX =6;
  public static final String CONFIG ="CONFIG";
  public static final int CONFIG_IDX =7;
  public static final String DISPLAY_NAME ="DISPLAY_NAME";
  public static final int DISPLAY_NAME_IDX =8;
  public static final String STATE ="STATE";
  public static final int STATE_IDX =9;
  public static final String INSTANCE_TYPE ="INSTANCE_TYPE";
  public static final int INSTANCE_TYPE_IDX =10;
  public static final String LABELS ="LABELS";
  public static final int LABELS_IDX =11;
  /**
   * PROCESSING_UNITS and NODE_COUNT are separate columns, at positions 12 and 13.
   */
  public static final String PROCESSING_UNITS ="PROCESSING_UNITS";
  public static final int PROCESSING_UNITS_IDX =12;
  public static final String NODE_COUNT ="NODE_COUNT";
  public static final int NODE_COUNT_IDX =13;
  /**
   * ENDPOINT_URLS takes the last position, 14, so a column appended after it would be 15.
   */
  public static final String ENDPOINT_URLS ="ENDPOINT_URLS";
  public static final int ENDPOINT_URLS_IDX =14;

}
