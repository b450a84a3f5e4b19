package com.adventnet.adap;

/**
 * Constants for the ADAPAgentCustomParams table: three columns at positions 1 to 3, counted from
 * 1.
 */
public final class ADAPAGENTCUSTOMPARAMS{

  private ADAPAGENTCUSTOMPARAMS()
  {
  }

  public static final String TABLE="ADAPAgentCustomParams";

  public static final String PARAM_ID="PARAM_ID" ;

  /*
  * index position of PARAM_ID which is 1 
  */
  public static final int PARAM_ID_IDX = 1;

  public static final String PARAM_NAME="PARAM_NAME" ;

  /*
  * index position of PARAM_NAME which is 2 
  */
  public static final int PARAM_NAME_IDX = 2;

  public static final String PARAM_VALUE="PARAM_VALUE" ;

  /*
  * index position of PARAM_VALUE which is 3 
  */
  public static final int PARAM_VALUE_IDX = 3;

}
