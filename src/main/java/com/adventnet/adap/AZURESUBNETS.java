/*
 * Defines the AzureSubnets table name and nine column names as constants, each paired with an _IDX
 * position from 1 to 9.
 */
package com.adventnet.adap;

public final class AZURESUBNETS
{
    /**
     * The private constructor keeps the class from being instantiated, so its static constants are
     * its only use.
     */
    private AZURESUBNETS() {}
    public static final String TABLE = "AzureSubnets";
    //  Column Attributes
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 3;
    /**
     * Positions 4 to 6 hold three ID columns. The class records only their names and positions,
     * and nothing here ties them to other tables.
     */
    public static final String NETWORK_SECURITY_GROUP_ID = "NETWORK_SECURITY_GROUP_ID";
    public static final int NETWORK_SECURITY_GROUP_ID_IDX = 4;
    public static final String NAT_GATEWAY_ID = "NAT_GATEWAY_ID";
    public static final int NAT_GATEWAY_ID_IDX = 5;
    public static final String IP_CONFIG_ID = "IP_CONFIG_ID";
    public static final int IP_CONFIG_ID_IDX = 6;
    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 7;
    public static final String SERVICE_END_POINT = "SERVICE_END_POINT";
    public static final int SERVICE_END_POINT_IDX = 8;
    /**
     * JSON_DATA is last at 9, after SERVICE_NAME at 7 and SERVICE_END_POINT at 8.
     */
    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 9;
}
