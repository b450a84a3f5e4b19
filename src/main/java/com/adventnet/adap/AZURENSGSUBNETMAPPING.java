/*
 * Names the AzureNsgSubnetMapping table and its three columns, 1 to 3 in declaration order; its
 * subnet column is SUBNET_RESOURCE_ID, whereas AzureNICSubnetMapping calls its subnet column
 * SUBNET_ID.
 */
package com.adventnet.adap;

public final class AZURENSGSUBNETMAPPING
{
private AZURENSGSUBNETMAPPING(){}
public static final String TABLE= "AzureNsgSubnetMapping";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String NSG_RESOURCE_ID = "NSG_RESOURCE_ID";
public static final int NSG_RESOURCE_ID_IDX = 2;

public static final String SUBNET_RESOURCE_ID = "SUBNET_RESOURCE_ID";
public static final int SUBNET_RESOURCE_ID_IDX = 3;

}
