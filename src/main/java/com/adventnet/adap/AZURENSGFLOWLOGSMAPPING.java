/*
 * Names the AzureNsgFlowLogsMapping table and its three columns with _IDX values 1 to 3;
 * NSG_RESOURCE_ID has the same name and index 2 in the other Nsg mapping tables.
 */
package com.adventnet.adap;

public final class AZURENSGFLOWLOGSMAPPING
{
private AZURENSGFLOWLOGSMAPPING(){}
public static final String TABLE= "AzureNsgFlowLogsMapping";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String NSG_RESOURCE_ID = "NSG_RESOURCE_ID";
public static final int NSG_RESOURCE_ID_IDX = 2;

public static final String FLOW_LOGS_ID = "FLOW_LOGS_ID";
public static final int FLOW_LOGS_ID_IDX = 3;

}
