/*
 * Names the GCPClusterInfo table and its columns as string constants, and pairs each column with
 * an int _IDX giving its 1-based position. The positions run from 1 to 44 with no gaps, in the
 * order the fields are declared, so a column's place can be read from its _IDX without counting.
 * The class has no state and no methods, and callers only read its static constants.
 */
package com.adventnet.adap;

public final class GCPCLUSTERINFO
{
  /**
   * Private and empty, so code outside the class cannot create an instance; the final class exists
   * only to hold the static constants below.
   */
  private GCPCLUSTERINFO()
  {
  }

  /**
   * The table's own name; the String fields after it name its columns, and each is followed by an
   * int holding that column's position.
   */
  public static final String TABLE = "GCPClusterInfo";

  public static final String UNIQUE_ID="UNIQUE_ID";
  /**
   * Positions start at 1, not 0, so UNIQUE_ID_IDX is 1; code that uses these values to index a
   * zero-based Java array must subtract one.
   */
  public static final int UNIQUE_ID_IDX=1;

  public static final String PROJECT_ID="PROJECT_ID";
  public static final int PROJECT_ID_IDX=2;

  public static final String RESOURCE_ID="RESOURCE_ID";
  /**
   * RESOURCE_ID is at 3 here, as in GCPCryptographicKeysInfo and GCPDataprocInfo, but not in every
   * table: GcpDataflowJob puts it at 7, so an index must be taken from the class of the table
   * being read.
   */
  public static final int RESOURCE_ID_IDX=3;

  public static final String RESOURCE_NAME="RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX=4;

  public static final String REGION = "REGION";
  public static final int REGION_IDX=5;

  public static final String ZONE = "ZONE";
  public static final int ZONE_IDX=6;

  public static final String USE_IP_ALIASES = "USE_IP_ALIASES";
  public static final int USE_IP_ALIASES_IDX=7;

  public static final String MASTERAUTH_USERNAME = "MASTERAUTH_USERNAME";
  public static final int MASTERAUTH_USERNAME_IDX=8;

  public static final String MASTERAUTH_PASSWORD = "MASTERAUTH_PASSWORD";
  public static final int MASTERAUTH_PASSWORD_IDX=9;

  public static final String MASTERAUTH_CLIENT_KEY = "MASTERAUTH_CLIENT_KEY";
  public static final int MASTERAUTH_CLIENT_KEY_IDX=10;

  public static final String MASTERAUTH_CLIENT_CERTFICATE = "MASTERAUTH_CLIENT_CERTFICATE";
  public static final int MASTERAUTH_CLIENT_CERTFICATE_IDX=11;

  public static final String BINARY_AUTHORIZATION = "BINARY_AUTHORIZATION";
  public static final int BINARY_AUTHORIZATION_IDX=12;

  public static final String LABELS = "LABELS";
  public static final int LABELS_IDX=13;

  public static final String NODECONFIG_SERVICEACCOUNT = "NODECONFIG_SERVICEACCOUNT";
  public static final int NODECONFIG_SERVICEACCOUNT_IDX=14;

  /**
   * The separate GCPClusterOauthScopes table declares a column named OAUTHSCOPES at position 6;
   * that constant and this one have different names and different indices.
   */
  public static final String NODECONFIG_OAUTHSCOPES = "NODECONFIG_OAUTHSCOPES";
  public static final int NODECONFIG_OAUTHSCOPES_IDX=15;

  public static final String ENABLE_KUBERNETES_ALPHA = "ENABLE_KUBERNETES_ALPHA";
  public static final int ENABLE_KUBERNETES_ALPHA_IDX=16;

  public static final String LEGACYABAC_ENABLED = "LEGACYABAC_ENABLED";
  public static final int LEGACYABAC_ENABLED_IDX=17;

  public static final String LOGGING_SERVICE = "LOGGING_SERVICE";
  public static final int LOGGING_SERVICE_IDX=18;

  public static final String MASTERAUTHORIZEDNETWORKSCONFIG_ENABLED = "MASTERAUTHORIZEDNETWORKSCONFIG_ENABLED";
  public static final int MASTERAUTHORIZEDNETWORKSCONFIG_ENABLED_IDX=19;

  public static final String MONITORINGSERVICE = "MONITORINGSERVICE";
  public static final int MONITORINGSERVICE_IDX=20;

  public static final String NETWORK = "NETWORK";
  public static final int NETWORK_IDX=21;

  public static final String NETWORKPOLICY_ENABLED = "NETWORKPOLICY_ENABLED";
  public static final int NETWORKPOLICY_ENABLED_IDX=22;

  public static final String PODSECURITYPOLICYCONFIG_ENABLED = "PODSECURITYPOLICYCONFIG_ENABLED";
  public static final int PODSECURITYPOLICYCONFIG_ENABLED_IDX=23;

  public static final String PRIVATEENDPOINT = "PRIVATEENDPOINT";
  public static final int PRIVATEENDPOINT_IDX=24;

  public static final String ENABLE_PRIVATEENDPOINT = "ENABLE_PRIVATEENDPOINT";
  public static final int ENABLE_PRIVATEENDPOINT_IDX=25;

  public static final String SHIELDEDNODES_ENABLED = "SHIELDEDNODES_ENABLED";
  public static final int SHIELDEDNODES_ENABLED_IDX=26;

  public static final String KUBERNETESDASHBOARD_DISABLED = "KUBERNETESDASHBOARD_DISABLED";
  public static final int KUBERNETESDASHBOARD_DISABLED_IDX=27;

  public static final String HTTP_LOADBALANCING_DISABLED = "HTTP_LOADBALANCING_DISABLED";
  public static final int HTTP_LOADBALANCING_DISABLED_IDX=28;

  public static final String ISTIO_CONFIG_DISABLED = "ISTIO_CONFIG_DISABLED";
  public static final int ISTIO_CONFIG_DISABLED_IDX=29;

  public static final String ENABLE_NETWORK_EGRESS_METERING = "ENABLE_NETWORK_EGRESS_METERING";
  public static final int ENABLE_NETWORK_EGRESS_METERING_IDX=30;

  public static final String RELEASE_CHANNEL = "RELEASE_CHANNEL";
  public static final int RELEASE_CHANNEL_IDX=31;

  public static final String ENABLE_INTRA_NODE_VISIBILITY = "ENABLE_INTRA_NODE_VISIBILITY";
  public static final int ENABLE_INTRA_NODE_VISIBILITY_IDX=32;

  public static final String WORKLOAD_IDENTITY_CONFIG = "WORKLOAD_IDENTITY_CONFIG";
  public static final int WORKLOAD_IDENTITY_CONFIG_IDX=33;

  public static final String ENCRYPTION_STATE = "ENCRYPTION_STATE";
  public static final int ENCRYPTION_STATE_IDX=34;

  public static final String LOCATIONS = "LOCATIONS";
  public static final int LOCATIONS_IDX=35;

  public static final String ENDPOINT = "ENDPOINT";
  public static final int ENDPOINT_IDX=36;

  public static final String CREATION_TIME = "CREATION_TIMe";
  public static final int CREATION_TIME_IDX=37;

  public static final String INITIAL_CLUSTER_VERSION = "INITIAL_CLUSTER_VERSION";
  public static final int INITIAL_CLUSTER_VERSION_IDX=38;

  public static final String CURRENT_MASTER_VERSION = "CURRENT_MASTER_VERSION";
  public static final int CURRENT_MASTER_VERSION_IDX=39;

  public static final String CURRENT_NODE_VERSION = "CURRENT_NODE_VERSION";
  public static final int CURRENT_NODE_VERSION_IDX=40;

  public static final String STATUS = "STATUS";
  public static final int STATUS_IDX=41;

  public static final String CURRENT_NODE_COUNT = "CURRENT_NODE_COUNT";
  public static final int CURRENT_NODE_COUNT_IDX=42;

  public static final String AUTOPILOT_ENABLED = "AUTOPILOT_ENABLED";
  public static final int AUTOPILOT_ENABLED_IDX=43;

  /**
   * JSON_DATA is last at 44, the highest position declared here. A column appended after it would
   * take 45, while one inserted earlier would push every later _IDX up by one to keep the sequence
   * unbroken.
   */
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX=44;
}
