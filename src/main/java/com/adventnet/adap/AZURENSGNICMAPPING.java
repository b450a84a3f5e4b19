/*
 * Names the AzureNsgNicMapping table and its three columns, indexed 1 to 3 in declaration order,
 * with NIC_RESOURCE_ID as the second identifier column at index 3.
 */
package com.adventnet.adap;

public final class AZURENSGNICMAPPING
{
private AZURENSGNICMAPPING(){}
public static final String TABLE= "AzureNsgNicMapping";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String NSG_RESOURCE_ID = "NSG_RESOURCE_ID";
public static final int NSG_RESOURCE_ID_IDX = 2;

public static final String NIC_RESOURCE_ID = "NIC_RESOURCE_ID";
public static final int NIC_RESOURCE_ID_IDX = 3;

}
