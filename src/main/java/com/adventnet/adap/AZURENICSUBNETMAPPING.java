/*
 * Names the AzureNICSubnetMapping table and its three columns, UNIQUE_ID, NIC_ID and SUBNET_ID,
 * indexed 1 to 3 in declaration order.
 */
package com.adventnet.adap;

public final class AZURENICSUBNETMAPPING
{
private AZURENICSUBNETMAPPING(){}
public static final String TABLE= "AzureNICSubnetMapping";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String NIC_ID = "NIC_ID";
public static final int NIC_ID_IDX = 2;

public static final String SUBNET_ID = "SUBNET_ID";
public static final int SUBNET_ID_IDX = 3;

}
