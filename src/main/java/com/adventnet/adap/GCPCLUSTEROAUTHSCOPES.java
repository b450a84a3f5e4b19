/*
 * Names the GCPClusterOauthScopes table and its six columns with 1-based positions. ACCOUNT_UID
 * and TIME_MODIFIED take positions 2 and 3, so PROJECT_ID and RESOURCE_ID sit at 4 and 5, not at 2
 * and 3 as in GCPClusterInfo.
 */
package com.adventnet.adap;

public final class GCPCLUSTEROAUTHSCOPES
{
  private GCPCLUSTEROAUTHSCOPES()
  {
  }

  public static final String TABLE = "GCPClusterOauthScopes";

  public static final String UNIQUE_ID="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX=1;

  public static final String ACCOUNT_UID="ACCOUNT_UID";
  public static final int ACCOUNT_UID_IDX=2;

  public static final String TIME_MODIFIED="TIME_MODIFIED";
  public static final int TIME_MODIFIED_IDX=3;

  public static final String PROJECT_ID="PROJECT_ID";
  public static final int PROJECT_ID_IDX=4;

  public static final String RESOURCE_ID="RESOURCE_ID";
  public static final int RESOURCE_ID_IDX=5;

  public static final String OAUTHSCOPES = "OAUTHSCOPES";
  public static final int OAUTHSCOPES_IDX=6;
}
