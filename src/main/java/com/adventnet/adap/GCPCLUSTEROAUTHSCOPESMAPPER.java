/*
 * Names the GCPClusterOauthScopesMapper table, whose columns UNIQUE_ID, OAUTH_SCOPES_ID and
 * CLUSTER_ID hold positions 1, 2 and 3; CLUSTER_ID is at 3, as it is in GCPClusterMapper.
 */
package com.adventnet.adap;

public final class GCPCLUSTEROAUTHSCOPESMAPPER
{
  private GCPCLUSTEROAUTHSCOPESMAPPER()
  {
  }

  public static final String TABLE = "GCPClusterOauthScopesMapper";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  public static final String OAUTH_SCOPES_ID = "OAUTH_SCOPES_ID";
  public static final int OAUTH_SCOPES_ID_IDX=2;

  public static final String CLUSTER_ID = "CLUSTER_ID";
  public static final int CLUSTER_ID_IDX=3;

}
