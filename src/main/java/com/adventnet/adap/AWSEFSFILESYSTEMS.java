/*
 * Names the AwsEfsFileSystems table and its 12 columns, pairing each column-name String with a
 * 1-based int position that runs from 1 to 12 in declaration order.
 */
package com.adventnet.adap;

public final class AWSEFSFILESYSTEMS
{
    private AWSEFSFILESYSTEMS(){}

    public static final String TABLE = "AwsEfsFileSystems";

    public static final String UNIQUE_ID         = "UNIQUE_ID";
    public static final int    UNIQUE_ID_IDX     = 1;

    /**
     * TAG_SET is second here, whereas the ECache tables that have it place it near the end (22 in
     * the cluster table), so positions do not carry over between tables.
     */
    public static final String TAG_SET           = "TAG_SET";
    public static final int    TAG_SET_IDX       = 2;

    public static final String ENCRYPTION_STATUS = "ENCRYPTION_STATUS";
    public static final int    ENCRYPTION_STATUS_IDX = 3;

    /**
     * The key column is named KMS_KEY here, not KMS_KEY_ID as in the replication group and
     * snapshot tables.
     */
    public static final String KMS_KEY           = "KMS_KEY";
    public static final int    KMS_KEY_IDX       = 4;

    public static final String BACKUP_POLICY     = "BACKUP_POLICY";
    public static final int    BACKUP_POLICY_IDX = 5;

    public static final String FILESYSTEM_NAME   = "FILESYSTEM_NAME";
    public static final int    FILESYSTEM_NAME_IDX  = 6;

    public static final String REGION_NAME       = "REGION_NAME";
    public static final int    REGION_NAME_IDX   = 7;

    public static final String RESOURCE_ID       = "RESOURCE_ID";
    public static final int    RESOURCE_ID_IDX   = 8;

    public static final String RESOURCE_NAME     = "RESOURCE_NAME";
    public static final int    RESOURCE_NAME_IDX  = 9;

    public static final String OWNER_ID          = "OWNER_ID";
    public static final int    OWNER_ID_IDX      = 10;

    public static final String GEN_ID            = "GEN_ID";
    public static final int    GEN_ID_IDX        = 11;

    public static final String JSON_DATA         = "JSON_DATA";
    public static final int    JSON_DATA_IDX     = 12;
}
