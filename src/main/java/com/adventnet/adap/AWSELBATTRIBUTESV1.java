/*
 * Names the AwsELBAttributesV1 table and its 11 columns, pairing each column-name String with a
 * 1-based int position numbered 1 to 11 in declaration order.
 */
package com.adventnet.adap;

public final class AWSELBATTRIBUTESV1 
{
    private AWSELBATTRIBUTESV1(){}

    public static final String TABLE = "AwsELBAttributesV1";

    public static final String  UNIQUE_ID     = "UNIQUE_ID";
    public static final int     UNIQUE_ID_IDX = 1;
    
    /**
     * ACCOUNT_UID and TIME_MODIFIED sit at 2 and 3, the same positions they hold in
     * AwsECacheClusterNode, so these two indices agree between those tables.
     */
    public static final String  ACCOUNT_UID   = "ACCOUNT_UID";
    public static final int     ACCOUNT_UID_IDX = 2;
    
    public static final String  TIME_MODIFIED = "TIME_MODIFIED";
    public static final int     TIME_MODIFIED_IDX = 3;
    
    public static final String  JSON_DATA     = "JSON_DATA";
    public static final int     JSON_DATA_IDX = 4;
    
    public static final String  GEN_ID        = "GEN_ID";
    public static final int     GEN_ID_IDX    = 5;
    
    public static final String  RESOURCE_ID           = "RESOURCE_ID";
    public static final int     RESOURCE_ID_IDX       = 6;
    
    /**
     * ACCESSLOG_ENABLED through CROSSZONE_ENABLED occupy positions 7 to 10. REGION_NAME follows at
     * 11 as the final column, and this table has no OWNER_ID or TAG_SET column.
     */
    public static final String  ACCESSLOG_ENABLED             = "ACCESSLOG_ENABLED";
    public static final int     ACCESSLOG_ENABLED_IDX         = 7;
    
    public static final String  CONNECTION_DRAINING_ENABLED   = "CONNECTION_DRAINING_ENABLED";
    public static final int     CONNECTION_DRAINING_ENABLED_IDX   = 8;
    
    public static final String  CONNECTION_SETTINGS_IDLETIME   = "CONNECTION_SETTINGS_IDLETIME";
    public static final int     CONNECTION_SETTINGS_IDLETIME_IDX  = 9;
    
    public static final String  CROSSZONE_ENABLED     = "CROSSZONE_ENABLED";
    public static final int     CROSSZONE_ENABLED_IDX = 10;
       
    public static final String  REGION_NAME           = "REGION_NAME";
    public static final int     REGION_NAME_IDX       = 11;
}
