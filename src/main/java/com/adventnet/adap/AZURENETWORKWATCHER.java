/*
 * Names the AzureNetworkWatcher table and its six columns as String constants equal to their
 * identifiers, each with an int _IDX from 1 to 6 in declaration order; RESOURCE_ID, RESOURCE_NAME
 * and LOCATIONS take the same indices 2 to 4 as in AzureNetworkSecurityGroup.
 */
package com.adventnet.adap;

public final class AZURENETWORKWATCHER
{
private AZURENETWORKWATCHER(){}
public static final String TABLE= "AzureNetworkWatcher";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String RESOURCE_ID = "RESOURCE_ID";
public static final int RESOURCE_ID_IDX = 2;

public static final String RESOURCE_NAME = "RESOURCE_NAME";
public static final int RESOURCE_NAME_IDX = 3;

public static final String LOCATIONS = "LOCATIONS";
public static final int LOCATIONS_IDX = 4;

public static final String PROVISIONING_STATE = "PROVISIONING_STATE";
public static final int PROVISIONING_STATE_IDX = 5;

public static final String JSON_DATA = "JSON_DATA";
public static final int JSON_DATA_IDX = 6;

}
