/*
 * Names the AzureRecoveryVault table and its sixteen columns, each paired with an int index from 1
 * to 16 in declaration order. Unlike several sibling tables, it has no ACCOUNT_UID or
 * TIME_MODIFIED column, so RESOURCE_ID sits at 2 rather than 4.
 */
package com.adventnet.adap;

public final class AZURERECOVERYVAULT
{
    /**
     * A private constructor, so the class is only a container for constants.
     */
    private AZURERECOVERYVAULT(){}

    public static final String TABLE = "AzureRecoveryVault";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=2;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=3;
    /**
     * IDENTITY at 4 is followed by TENANT_ID, PRINCIPAL_ID and IDENTITY_TYPE at 5 to 7, so a
     * column named IDENTITY sits next to three separately named identity fields.
     */
    public static final String IDENTITY="IDENTITY";
    public static final int IDENTITY_IDX=4;
    public static final String TENANT_ID="TENANT_ID";
    public static final int TENANT_ID_IDX=5;
    public static final String PRINCIPAL_ID="PRINCIPAL_ID";
    public static final int PRINCIPAL_ID_IDX=6;
    public static final String IDENTITY_TYPE="IDENTITY_TYPE";
    public static final int IDENTITY_TYPE_IDX=7;
    public static final String PUBLIC_NETWORK_ACCESS="PUBLIC_NETWORK_ACCESS";
    public static final int PUBLIC_NETWORK_ACCESS_IDX=8;
    public static final String ALERT_FOR_FAILURE="ALERT_FOR_FAILURE";
    public static final int ALERT_FOR_FAILURE_IDX=9;
    public static final String ALERT_FOR_CRITICAL_OPERATION="ALERT_FOR_CRITICAL_OPERATION";
    public static final int ALERT_FOR_CRITICAL_OPERATION_IDX=10;
    public static final String PROVISIONING_STATE = "PROVISIONING_STATE";
    public static final int PROVISIONING_STATE_IDX=11;
    /**
     * Private endpoint state is kept in two columns, one for backup at 12 and one for site
     * recovery at 13.
     */
    public static final String PVT_ENDPOINT_STATE_FOR_BACKUP="PVT_ENDPOINT_STATE_FOR_BACKUP";
    public static final int PVT_ENDPOINT_STATE_FOR_BACKUP_IDX=12;
    public static final String PVT_ENDPOINT_STATE_FOR_SITE_RECOVERY="PVT_ENDPOINT_STATE_FOR_SITE_RECOVERY";
    public static final int PVT_ENDPOINT_STATE_FOR_SITE_RECOVERY_IDX=13;
    public static final String STORAGE_REDUNDANCY="STORAGE_REDUNDANCY";
    public static final int STORAGE_REDUNDANCY_IDX=14;
    public static final String CROSS_REGION_RESTORE="CROSS_REGION_RESTORE";
    public static final int CROSS_REGION_RESTORE_IDX=15;
    /**
     * These are compile-time constants, so Java copies their values into every class that uses
     * them; changing a name or an index means recompiling those callers as well.
     */
    public static final String JSON_DATA="JSON_DATA";
    public static final int JSON_DATA_IDX=16;
}
