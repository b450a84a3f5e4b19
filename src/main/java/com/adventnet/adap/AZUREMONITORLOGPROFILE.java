/*
 * Names the AzureMonitorLogProfile table and its seven columns: each column gets a String constant
 * equal to its own identifier and an int _IDX constant, numbered 1 to 7 in declaration order with
 * no gaps.
 */
package com.adventnet.adap;

public final class AZUREMONITORLOGPROFILE
{
/**
 * No instance can be created outside the class, so its members are reached only statically.
 */
private AZUREMONITORLOGPROFILE(){}
public static final String TABLE= "AzureMonitorLogProfile";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String ACCOUNT_UID = "ACCOUNT_UID";
public static final int ACCOUNT_UID_IDX = 2;

public static final String TIME_MODIFIED = "TIME_MODIFIED";
public static final int TIME_MODIFIED_IDX = 3;

public static final String RESOURCE_ID = "RESOURCE_ID";
public static final int RESOURCE_ID_IDX = 4;

public static final String RESOURCE_NAME = "RESOURCE_NAME";
public static final int RESOURCE_NAME_IDX = 5;

public static final String STORAGE_ACCOUNT_ID = "STORAGE_ACCOUNT_ID";
public static final int STORAGE_ACCOUNT_ID_IDX = 6;

public static final String JSON_DATA = "JSON_DATA";
public static final int JSON_DATA_IDX = 7;

}
