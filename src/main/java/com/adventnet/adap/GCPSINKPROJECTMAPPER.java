/*
 * Gives the table name "GCPSinkProjectMapper" and three column name constants, UNIQUE_ID, SINK_ID
 * and PROJECT_ID, at positions 1, 2 and 3.
 */
package com.adventnet.adap;

public final class GCPSINKPROJECTMAPPER
{

  private  GCPSINKPROJECTMAPPER(){}
  public static final String TABLE = "GCPSinkProjectMapper";
  public static final String UNIQUE_ID ="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX =1;
  public static final String SINK_ID ="SINK_ID";
  public static final int SINK_ID_IDX =2;
  public static final String PROJECT_ID ="PROJECT_ID";
  public static final int PROJECT_ID_IDX =3;

}
