/*
 * Names the three-column GCPClusterMapper table, with UNIQUE_ID, NODE_ID and CLUSTER_ID at
 * positions 1 to 3; no instance is ever created.
 */
package com.adventnet.adap;

public final class GCPCLUSTERMAPPER
{
  private GCPCLUSTERMAPPER()
  {
  }

  public static final String TABLE = "GCPClusterMapper";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  public static final String NODE_ID = "NODE_ID";
  public static final int NODE_ID_IDX = 2;

  public static final String CLUSTER_ID = "CLUSTER_ID";
  public static final int CLUSTER_ID_IDX = 3;

}
