/*
 * Names the AzureNsgSecurityRulesMapping table and its three columns, numbered 1 to 3 in
 * declaration order; SECURITY_RULE_ID is its only column not shared with the other Nsg mapping
 * tables.
 */
package com.adventnet.adap;

public final class AZURENSGSECURITYRULESMAPPING
{
private AZURENSGSECURITYRULESMAPPING(){}
public static final String TABLE= "AzureNsgSecurityRulesMapping";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String NSG_RESOURCE_ID = "NSG_RESOURCE_ID";
public static final int NSG_RESOURCE_ID_IDX = 2;

public static final String SECURITY_RULE_ID = "SECURITY_RULE_ID";
public static final int SECURITY_RULE_ID_IDX = 3;

}
