/*
 * Names the AzureAKSManagedClusters table and its ten columns, each string constant paired with an
 * int position from 1 to 10.
 */
package com.adventnet.adap;

public final class AZUREAKSMANAGEDCLUSTERS {

  private AZUREAKSMANAGEDCLUSTERS() {
  }

  public static final String TABLE = "AzureAKSManagedClusters";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String RESOURCE_ID = "RESOURCE_ID";

  public static final int RESOURCE_ID_IDX = 2;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";

  public static final int RESOURCE_NAME_IDX = 3;

  /**
   * Six columns, DISK_ENCRYPTION_ID through AKS_VERSION at 4 to 9, sit between RESOURCE_NAME and
   * JSON_DATA, and unlike AzureAKSClusterProfiles this table has no ACCOUNT_UID or TIME_MODIFIED
   * column.
   */
  public static final String DISK_ENCRYPTION_ID = "DISK_ENCRYPTION_ID";

  public static final int DISK_ENCRYPTION_ID_IDX = 4;

  public static final String PROFILE_UPGRADES = "PROFILE_UPGRADES";

  public static final int PROFILE_UPGRADES_IDX = 5;

  /**
   * PVT_CLUSTER is used as it stands, at position 6.
   */
  public static final String PVT_CLUSTER = "PVT_CLUSTER";

  public static final int PVT_CLUSTER_IDX = 6;

  public static final String RBAC_ENABLED = "RBAC_ENABLED";

  public static final int RBAC_ENABLED_IDX = 7;

  public static final String AUTHORIZED_IP_RANGE = "AUTHORIZED_IP_RANGE";

  public static final int AUTHORIZED_IP_RANGE_IDX = 8;

  public static final String AKS_VERSION = "AKS_VERSION";

  public static final int AKS_VERSION_IDX = 9;

  public static final String JSON_DATA = "JSON_DATA";

  public static final int JSON_DATA_IDX = 10;

}
