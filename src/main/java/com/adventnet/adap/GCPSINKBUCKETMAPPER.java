/*
 * Gives the table name "GCPSinkBucketMapper" and three column name constants, UNIQUE_ID, SINK_ID
 * and BUCKET_ID, at positions 1 to 3.
 */
package com.adventnet.adap;

public final class GCPSINKBUCKETMAPPER
{

  private  GCPSINKBUCKETMAPPER(){}
  public static final String TABLE = "GCPSinkBucketMapper";
  public static final String UNIQUE_ID ="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX =1;
  public static final String SINK_ID ="SINK_ID";
  public static final int SINK_ID_IDX =2;
  public static final String BUCKET_ID ="BUCKET_ID";
  public static final int BUCKET_ID_IDX =3;

}
