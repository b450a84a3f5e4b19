/*
 * Holds the GCPNodePoolsInfo table name and fifteen column names, each with an _IDX giving its
 * place counted from 1, from UNIQUE_ID at 1 to JSON_DATA at 15. Because these static final values
 * are compile-time constants, callers keep their own copies until recompiled.
 */
package com.adventnet.adap;

public final class GCPNODEPOOLSINFO
  {
    private GCPNODEPOOLSINFO(){}
    public static final String TABLE="GCPNodePoolsInfo";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String PROJECT_ID="PROJECT_ID";
    public static final int PROJECT_ID_IDX=2;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=3;
    /**
     * REGION is at 4 and RESOURCE_NAME at 5, the reverse of their order in GCPMETRICSINFO, so
     * indexes cannot be carried over between the two classes.
     */
    public static final String REGION="REGION";
    public static final int REGION_IDX=4;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=5;
    public static final String DISABLE_LEGACY_ENDPOINT="DISABLE_LEGACY_ENDPOINT";
    public static final int DISABLE_LEGACY_ENDPOINT_IDX=6;
    public static final String AUTOREPAIR="AUTOREPAIR";
    public static final int AUTOREPAIR_IDX=7;
    public static final String AUTOUPGRADE="AUTOUPGRADE";
    public static final int AUTOUPGRADE_IDX=8;
    public static final String IMAGE_TYPE="IMAGE_TYPE";
    public static final int IMAGE_TYPE_IDX=9;
    public static final String SERVICE_ACCOUNT="SERVICE_ACCOUNT";
    public static final int SERVICE_ACCOUNT_IDX=10;
    public static final String ENABLE_INTEGRITY_MONITORING="ENABLE_INTEGRITY_MONITORING";
    public static final int ENABLE_INTEGRITY_MONITORING_IDX=11;
    public static final String BOOT_DISC_KMS_KEY="BOOT_DISC_KMS_KEY";
    public static final int BOOT_DISC_KMS_KEY_IDX=12;
    public static final String ENABLE_SECURE_BOOT="ENABLE_SECURE_BOOT";
    public static final int ENABLE_SECURE_BOOT_IDX=13;
    public static final String WORKLOAD_METADATA_CONFIG="WORKLOAD_METADATA_CONFIG";
    public static final int WORKLOAD_METADATA_CONFIG_IDX=14;
    /**
     * JSON_DATA closes the list at 15; appending a column after it leaves every earlier index
     * unchanged.
     */
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX=15;
  }
