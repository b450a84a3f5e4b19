/*
 * Names the AzureNetworkSecurityGroup table and its fourteen columns, each a String constant equal
 * to its identifier paired with an int _IDX numbered 1 to 14 in declaration order.
 */
package com.adventnet.adap;

public final class AZURENETWORKSECURITYGROUP
{
/**
 * The private constructor blocks instantiation, leaving only the static constants.
 */
private AZURENETWORKSECURITYGROUP(){}
public static final String TABLE= "AzureNetworkSecurityGroup";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String RESOURCE_ID = "RESOURCE_ID";
public static final int RESOURCE_ID_IDX = 2;

public static final String RESOURCE_NAME = "RESOURCE_NAME";
public static final int RESOURCE_NAME_IDX = 3;

public static final String LOCATIONS = "LOCATIONS";
public static final int LOCATIONS_IDX = 4;

/**
 * Indices 5 through 12 hold the eight FLOWLOGS_ columns as one contiguous run between LOCATIONS
 * and TAGS.
 */
public static final String FLOWLOGS_NAME = "FLOWLOGS_NAME";
public static final int FLOWLOGS_NAME_IDX = 5;

public static final String FLOWLOGS_ENABLED = "FLOWLOGS_ENABLED";
public static final int FLOWLOGS_ENABLED_IDX = 6;

public static final String FLOWLOGS_TARGET_RESOURCE_ID = "FLOWLOGS_TARGET_RESOURCE_ID";
public static final int FLOWLOGS_TARGET_RESOURCE_ID_IDX = 7;

public static final String FLOWLOGS_STORAGE_ID = "FLOWLOGS_STORAGE_ID";
public static final int FLOWLOGS_STORAGE_ID_IDX = 8;

public static final String FLOWLOGS_RETENTIONPOLICY_DAYS = "FLOWLOGS_RETENTIONPOLICY_DAYS";
public static final int FLOWLOGS_RETENTIONPOLICY_DAYS_IDX = 9;

public static final String FLOWLOGS_RETENTIONPOLICY_ENABLED = "FLOWLOGS_RETENTIONPOLICY_ENABLED";
public static final int FLOWLOGS_RETENTIONPOLICY_ENABLED_IDX = 10;

public static final String FLOWLOGS_TYPE = "FLOWLOGS_TYPE";
public static final int FLOWLOGS_TYPE_IDX = 11;

public static final String FLOWLOGS_VERSION = "FLOWLOGS_VERSION";
public static final int FLOWLOGS_VERSION_IDX = 12;

public static final String TAGS = "TAGS";
public static final int TAGS_IDX = 13;

/**
 * JSON_DATA takes 14, the highest index, so a new column placed before it would push JSON_DATA_IDX
 * up by one.
 */
public static final String JSON_DATA = "JSON_DATA";
public static final int JSON_DATA_IDX = 14;

}
