/*
 * Names the AzureNetworkInterface table and its ten columns, each a String constant equal to its
 * identifier with an int _IDX from 1 to 10 in declaration order. Unlike AzureMonitorLogProfile it
 * has no ACCOUNT_UID or TIME_MODIFIED column, so RESOURCE_ID sits at index 2 rather than 4.
 */
package com.adventnet.adap;

public final class AZURENETWORKINTERFACE
{
private AZURENETWORKINTERFACE(){}
public static final String TABLE= "AzureNetworkInterface";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String RESOURCE_ID = "RESOURCE_ID";
public static final int RESOURCE_ID_IDX = 2;

public static final String RESOURCE_NAME = "RESOURCE_NAME";
public static final int RESOURCE_NAME_IDX = 3;

public static final String IS_PRIMARY = "IS_PRIMARY";
public static final int IS_PRIMARY_IDX = 4;

public static final String NETWORKSECURITYGROUP_ID = "NETWORKSECURITYGROUP_ID";
public static final int NETWORKSECURITYGROUP_ID_IDX = 5;

public static final String VIRTUALMACHINE_ID = "VIRTUALMACHINE_ID";
public static final int VIRTUALMACHINE_ID_IDX = 6;

public static final String IP_FORWARDING = "IP_FORWARDING";
public static final int IP_FORWARDING_IDX = 7;

public static final String ACCELERATED_NETWORK = "ACCELERATED_NETWORK";
public static final int ACCELERATED_NETWORK_IDX = 8;

public static final String PUBLIC_IP_ADDRESS = "PUBLIC_IP_ADDRESS";
public static final int PUBLIC_IP_ADDRESS_IDX = 9;

/**
 * JSON_DATA is the last column here, at 10, as it is in every table of this group that has it.
 */
public static final String JSON_DATA = "JSON_DATA";
public static final int JSON_DATA_IDX = 10;

}
