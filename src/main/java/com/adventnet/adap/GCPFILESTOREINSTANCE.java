/*
 * Holds the fixed name strings for the GcpFileStoreInstance table: the TABLE name and twenty-two
 * field names, each paired with an _IDX int. The indices run from 1 to 22 with no gaps, following
 * declaration order. The first eleven describe the instance, three carry a FILESHARES_ prefix, and
 * five carry NETWORK, followed by ETAG, KMSKEYNAME and SUSPENSION_REASONS. The class is final and
 * has only a private constructor, so it is used solely through these static constants.
 */
package com.adventnet.adap;

public final class GCPFILESTOREINSTANCE
{
    /**
     * Private and empty, so the class cannot be instantiated.
     */
    private GCPFILESTOREINSTANCE()
    {
    }

    /**
     * TABLE is written in mixed case, unlike the class name, so the table name should be read from
     * this constant.
     */
    public static final String TABLE ="GcpFileStoreInstance";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 2;
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 3;
    public static final String REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 4;
    public static final String ZONE_NAME = "ZONE_NAME";
    public static final int ZONE_NAME_IDX = 5;
    public static final String CREATE_TIME= "CREATE_TIME";
    public static final int CREATE_TIME_IDX = 6;
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX = 7;
    public static final String STATE = "STATE";
    public static final int STATE_IDX = 8;
    public static final String STATUS_MESSAGE = "STATUS_MESSAGE";
    public static final int STATUS_MESSAGE_IDX = 9;
    public static final String TIER = "TIER";
    public static final int TIER_IDX = 10;
    public static final String LABELS = "LABELS";
    public static final int LABELS_IDX = 11;
    /**
     * Three FILESHARES_ fields follow at indices 12 to 14, directly after LABELS at 11.
     */
    public static final String FILESHARES_NAME = "FILESHARES_NAME";
    public static final int FILESHARES_NAME_IDX = 12;
    public static final String FILESHARES_CAPACITY_GB= "FILESHARES_CAPACITY_GB";
    public static final int FILESHARES_CAPACITY_GB_IDX = 13;
    public static final String FILESHARES_NFS_EXPORT_OPTIONS= "FILESHARES_NFS_EXPORT_OPTIONS";
    public static final int FILESHARES_NFS_EXPORT_OPTIONS_IDX = 14;
    /**
     * Five network fields follow at 15 to 19: NETWORK itself and four NETWORK_-prefixed ones, with
     * NETWORK_CONNECT_MODE last at 19.
     */
    public static final String NETWORK= "NETWORK";
    public static final int NETWORK_IDX = 15;
    public static final String NETWORK_MODES = "NETWORK_MODES";
    public static final int NETWORK_MODES_IDX = 16;
    public static final String NETWORK_RESERVED_IP_RANGE = "NETWORK_RESERVED_IP_RANGE";
    public static final int NETWORK_RESERVED_IP_RANGE_IDX = 17;
    public static final String NETWORK_IP_ADDRESSES = "NETWORK_IP_ADDRESSES";
    public static final int NETWORK_IP_ADDRESSES_IDX = 18;
    public static final String NETWORK_CONNECT_MODE= "NETWORK_CONNECT_MODE";
    public static final int NETWORK_CONNECT_MODE_IDX = 19;
    public static final String ETAG= "ETAG";
    public static final int ETAG_IDX = 20;
    public static final String KMSKEYNAME= "KMSKEYNAME";
    public static final int KMSKEYNAME_IDX = 21;
    public static final String SUSPENSION_REASONS= "SUSPENSION_REASONS";
    /**
     * Highest index, 22, equals the field count; inserting a field earlier would require
     * renumbering every later _IDX.
     */
    public static final int SUSPENSION_REASONS_IDX = 22;
}
