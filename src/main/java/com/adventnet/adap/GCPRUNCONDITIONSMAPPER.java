/*
 * Gives the table name "GCPRunConditionsMapper" and three column name constants, UNIQUE_ID,
 * CONDITION_ID and RUN_ID, at positions 1, 2 and 3.
 */
package com.adventnet.adap;

public final class GCPRUNCONDITIONSMAPPER
{

  private  GCPRUNCONDITIONSMAPPER(){}
  public static final String TABLE = "GCPRunConditionsMapper";
  public static final String UNIQUE_ID ="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX =1;
  public static final String CONDITION_ID ="CONDITION_ID";
  public static final int CONDITION_ID_IDX =2;
  public static final String RUN_ID ="RUN_ID";
  public static final int RUN_ID_IDX =3;

}
