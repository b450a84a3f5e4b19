/*
 * Constants for the three-column AzureCosmosVNRuleMapping table, with UNIQUE_ID at 1,
 * COSMOSDB_RESOURCE_ID at 2 and VNRULE_RESOURCE_ID at 3.
 */
package com.adventnet.adap;

public final class AZURECOSMOSVNRULEMAPPING {
/**
 * The private constructor keeps the class from being instantiated.
 */
private AZURECOSMOSVNRULEMAPPING(){}
public static final String TABLE="AzureCosmosVNRuleMapping";

public static final String UNIQUE_ID="UNIQUE_ID";
public static final int UNIQUE_ID_IDX=1;

public static final String COSMOSDB_RESOURCE_ID="COSMOSDB_RESOURCE_ID";
public static final int COSMOSDB_RESOURCE_ID_IDX=2;

public static final String VNRULE_RESOURCE_ID="VNRULE_RESOURCE_ID";
public static final int VNRULE_RESOURCE_ID_IDX=3;
}
