/*
 * Names the GCPDataprocInfo table and its 34 columns, and follows each string with an int giving
 * its 1-based position. The positions rise by one per declaration, from UNIQUE_ID at 1 to
 * JSON_DATA at 34. The class holds only static constants, so adding a column means adding both a
 * string and an index and renumbering every column after it.
 */
package com.adventnet.adap;

public final class GCPDATAPROCINFO
{
  /**
   * Private, so no instance can be created from outside the class, and all access goes through the
   * static fields.
   */
  private GCPDATAPROCINFO()
  {
  }

  public static final String TABLE = "GCPDataprocInfo";

  public static final String UNIQUE_ID="UNIQUE_ID";
  public static final int UNIQUE_ID_IDX=1;

  public static final String PROJECT_ID="PROJECT_ID";
  public static final int PROJECT_ID_IDX=2;

  public static final String RESOURCE_ID="RESOURCE_ID";
  public static final int RESOURCE_ID_IDX=3;

  public static final String RESOURCE_NAME="RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX=4;

  public static final String REGION = "REGION";
  public static final int REGION_IDX=5;

  public static final String STATUS = "STATUS";
  public static final int STATUS_IDX=6;

  public static final String STATE_START_TIME = "STATE_START_TIME";
  public static final int STATE_START_TIME_IDX=7;

  public static final String CLUSTER_UUID = "CLUSTER_UUID";
  public static final int CLUSTER_UUID_IDX=8;

  public static final String LABELS = "LABELS";
  public static final int LABELS_IDX=9;

  public static final String GCE_PD_KMD_KEY_NAME = "GCE_PD_KMD_KEY_NAME";
  public static final int GCE_PD_KMD_KEY_NAME_IDX=10;

  public static final String ENABLE_KERBEROS = "ENABLE_KERBEROS";
  public static final int ENABLE_KERBEROS_IDX=11;

  public static final String STAGING_BUCKET = "STAGING_BUCKET";
  public static final int STAGING_BUCKET_IDX=12;

  public static final String KUBERNETES_NAMESPACE = "KUBERNETES_NAMESPACE";
  public static final int KUBERNETES_NAMESPACE_IDX=13;

  public static final String GKE_CLUSTER_TARGET = "GKE_CLUSTER_TARGET";
  public static final int GKE_CLUSTER_TARGET_IDX=14;

  public static final String NODEPOOL = "NODEPOOL";
  public static final int NODEPOOL_IDX=15;

  public static final String ROLES = "ROLES";
  public static final int ROLES_IDX=16;

  public static final String CONFIG_BUCKET = "CONFIG_BUCKET";
  public static final int CONFIG_BUCKET_IDX=17;

  public static final String TEMP_BUCKET = "TEMP_BUCKET";
  public static final int TEMP_BUCKET_IDX=18;

  /**
   * ZONE_URI at 19 and NETWORK_URI at 20 are named differently from ZONE at 6 and NETWORK at 21 in
   * GCPClusterInfo, and their positions differ too, so neither the names nor the indices carry
   * over between the two tables.
   */
  public static final String ZONE_URI = "ZONE_URI";
  public static final int ZONE_URI_IDX=19;

  public static final String NETWORK_URI = "NETWORK_URI";
  public static final int NETWORK_URI_IDX=20;

  public static final String INTERNAL_IP_ONLY = "INTERNAL_IP_ONLY";
  public static final int INTERNAL_IP_ONLY_IDX=21;

  /**
   * ENABLE_SECURE_BOOT, ENABLE_VTPM and ENABLE_INTEGRITY take the consecutive positions 22, 23 and
   * 24.
   */
  public static final String ENABLE_SECURE_BOOT = "ENABLE_SECURE_BOOT";
  public static final int ENABLE_SECURE_BOOT_IDX=22;

  public static final String ENABLE_VTPM = "ENABLE_VTPM";
  public static final int ENABLE_VTPM_IDX=23;

  public static final String ENABLE_INTEGRITY = "ENABLE_INTEGRITY";
  public static final int ENABLE_INTEGRITY_IDX=24;

  /**
   * NUM_INSTANCES at 25 and INSTANCE_NAMES at 26 are separate columns, and nothing in this class
   * derives one from the other.
   */
  public static final String NUM_INSTANCES = "NUM_INSTANCES";
  public static final int NUM_INSTANCES_IDX=25;

  public static final String INSTANCE_NAMES = "INSTANCE_NAMES";
  public static final int INSTANCE_NAMES_IDX=26;

  public static final String IMAGE_URI = "IMAGE_URI";
  public static final int IMAGE_URI_IDX=27;

  public static final String MACHINE_TYPE_URI = "MACHINE_TYPE_URI";
  public static final int MACHINE_TYPE_URI_IDX=28;

  public static final String BOOT_DISK_SIZE_GB = "BOOT_DISK_SIZE_GB";
  public static final int BOOT_DISK_SIZE_GB_IDX=29;

  public static final String BOOT_DISK_TYPE = "BOOT_DISK_TYPE";
  public static final int BOOT_DISK_TYPE_IDX=30;

  public static final String MIN_CPU_PLATFORM = "MIN_CPU_PLATFORM";
  public static final int MIN_CPU_PLATFORM_IDX=31;

  public static final String PREEMPTIBILITY = "PREEMPTIBILITY";
  public static final int PREEMPTIBILITY_IDX=32;

  public static final String IMAGE_VERSION = "IMAGE_VERSION";
  public static final int IMAGE_VERSION_IDX=33;

  /**
   * JSON_DATA is last at 34. Columns 1 to 5 match GCPClusterInfo and GCPCryptographicKeysInfo, so
   * those five indices carry over between the three tables, but the later ones do not.
   */
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX=34;

}
