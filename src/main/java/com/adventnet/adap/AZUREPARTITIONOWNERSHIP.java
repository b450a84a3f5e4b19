/*
 * Names the AzurePartitionOwnership table and its eight columns, each a String constant equal to
 * its identifier with an int _IDX from 1 to 8 in declaration order.
 */
package com.adventnet.adap;

public final class AZUREPARTITIONOWNERSHIP
{
private AZUREPARTITIONOWNERSHIP(){}
public static final String TABLE= "AzurePartitionOwnership";
/**
 * This table has no UNIQUE_ID column, unlike every other table in this group, so PREFIX takes
 * index 1.
 */
public static final String PREFIX = "PREFIX";
public static final int PREFIX_IDX = 1;

public static final String FULLY_QUALIFIED_NAMESPACE = "FULLY_QUALIFIED_NAMESPACE";
public static final int FULLY_QUALIFIED_NAMESPACE_IDX = 2;

public static final String EVENT_HUB_NAME = "EVENT_HUB_NAME";
public static final int EVENT_HUB_NAME_IDX = 3;

public static final String CONSUMER_GROUP = "CONSUMER_GROUP";
public static final int CONSUMER_GROUP_IDX = 4;

public static final String PARTITION_ID = "PARTITION_ID";
public static final int PARTITION_ID_IDX = 5;

public static final String OWNER_ID = "OWNER_ID";
public static final int OWNER_ID_IDX = 6;

public static final String LAST_MODIFIED_TIME = "LAST_MODIFIED_TIME";
public static final int LAST_MODIFIED_TIME_IDX = 7;

public static final String ETAG = "ETAG";
public static final int ETAG_IDX = 8;

}
