/*
 * Names the GCPDatabaseFlagsInfo table's seven columns with positions 1 to 7. As in
 * GCPClusterOauthScopes, ACCOUNT_UID and TIME_MODIFIED come second and third, which moves
 * PROJECT_ID, RESOURCE_ID and RESOURCE_NAME to 4, 5 and 6 and FLAGS_VALUE to 7.
 */
package com.adventnet.adap;

public final class GCPDATABASEFLAGSINFO
{
  private GCPDATABASEFLAGSINFO()
  {
  }

  public static final String TABLE = "GCPDatabaseFlagsInfo";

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

  public static final String RESOURCE_NAME="RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX=6;

  public static final String FLAGS_VALUE="FLAGS_VALUE";
  public static final int FLAGS_VALUE_IDX=7;

}
