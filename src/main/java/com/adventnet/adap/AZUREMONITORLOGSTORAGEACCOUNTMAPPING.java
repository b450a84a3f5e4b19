/*
 * Names the AzureMonitorLogStorageAccountMapping table and its three columns, UNIQUE_ID plus two
 * identifier columns, with _IDX values 1 to 3 in declaration order.
 */
package com.adventnet.adap;

public final class AZUREMONITORLOGSTORAGEACCOUNTMAPPING
{
private AZUREMONITORLOGSTORAGEACCOUNTMAPPING(){}
public static final String TABLE= "AzureMonitorLogStorageAccountMapping";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String MONITOR_LOG_ID = "MONITOR_LOG_ID";
public static final int MONITOR_LOG_ID_IDX = 2;

public static final String STORAGE_ACCOUNT_ID = "STORAGE_ACCOUNT_ID";
public static final int STORAGE_ACCOUNT_ID_IDX = 3;

}
