/*
 * Names the AzureSecurityRules table and its nineteen columns, each paired with an int index from
 * 1 to 19 in declaration order. Unlike most sibling tables, it has no JSON_DATA column, and its
 * list ends with ACCESS at 18 and DIRECTION at 19.
 */
package com.adventnet.adap;

public final class AZURESECURITYRULES
{
    /**
     * The private constructor means the class only supplies constants and is never instantiated.
     */
    private AZURESECURITYRULES()
    {

    }
    public static final String TABLE="AzureSecurityRules";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String ACCOUNT_UID="ACCOUNT_UID";
    public static final int ACCOUNT_UID_IDX=2;
    public static final String TIME_MODIFIED="TIME_MODIFIED";
    public static final int TIME_MODIFIED_IDX=3;
    /**
     * ETAG at 4 moves RESOURCE_ID to 5 and RESOURCE_NAME to 6, one place later than in sibling
     * tables such as AzureQueueLogs. Indices therefore cannot be copied from one table's constants
     * to another's.
     */
    public static final String ETAG="ETAG";
    public static final int ETAG_IDX=4;
    public static final String RESOURCE_ID="RESOURCE_ID";
    public static final int RESOURCE_ID_IDX=5;
    public static final String RESOURCE_NAME="RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX=6;
    public static final String RESOURCE_TYPE="RESOURCE_TYPE";
    public static final int RESOURCE_TYPE_IDX=7;
    public static final String PROVISIONING_STATE="PROVISIONING_STATE";
    public static final int PROVISIONING_STATE_IDX=8;
    public static final String PROTOCOL="PROTOCOL";
    public static final int PROTOCOL_IDX=9;
    /**
     * Singular and plural forms are separate columns: SOURCE_PORT_RANGE at 10 and
     * SOURCE_PORT_RANGES at 14. Destination port ranges and source and destination address
     * prefixes follow the same pattern, with singulars at 11 to 13 and plurals at 15 to 17.
     */
    public static final String SOURCE_PORT_RANGE="SOURCE_PORT_RANGE";
    public static final int SOURCE_PORT_RANGE_IDX=10;
    public static final String DEST_PORT_RANGE="DEST_PORT_RANGE";
    public static final int DEST_PORT_RANGE_IDX=11;
    public static final String SOURCE_ADDR_PREFIX="SOURCE_ADDR_PREFIX";
    public static final int SOURCE_ADDR_PREFIX_IDX=12;
    public static final String DEST_ADDR_PREFIX="DEST_ADDR_PREFIX";
    public static final int DEST_ADDR_PREFIX_IDX=13;
    public static final String SOURCE_PORT_RANGES="SOURCE_PORT_RANGES";
    public static final int SOURCE_PORT_RANGES_IDX=14;
    public static final String DEST_PORT_RANGES="DEST_PORT_RANGES";
    public static final int DEST_PORT_RANGES_IDX=15;
    public static final String SOURCE_ADDR_PREFIXES="SOURCE_ADDR_PREFIXES";
    public static final int SOURCE_ADDR_PREFIXES_IDX=16;
    public static final String DEST_ADDR_PREFIXES="DEST_ADDR_PREFIXES";
    public static final int DEST_ADDR_PREFIXES_IDX=17;
    public static final String ACCESS="ACCESS";
    public static final int ACCESS_IDX=18;
    public static final String DIRECTION="DIRECTION";
    public static final int DIRECTION_IDX=19;
}
