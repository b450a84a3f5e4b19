/*
 * Constants naming the AzureCosmosDB table and its sixteen columns, the widest table in this
 * package. Each name String equals its identifier, and each index counts up from UNIQUE_ID at 1 to
 * JSON_DATA at 16 in declaration order.
 */
package com.adventnet.adap;

public final class AZURECOSMOSDB {
	/**
	 * The private constructor keeps this final class a static constant holder that is never
	 * instantiated.
	 */
	private AZURECOSMOSDB(){}
	public static final String TABLE="AzureCosmosDB";
	
	public static final String UNIQUE_ID="UNIQUE_ID";
	public static final int UNIQUE_ID_IDX=1;
	
	public static final String RESOURCE_ID="RESOURCE_ID";
	public static final int RESOURCE_ID_IDX=2;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX=3;
	
	public static final String KEY_VAULT_URI="KEY_VAULT_URI";
	public static final int KEY_VAULT_URI_IDX=4;
	
	/**
	 * PUBLIC_NET_ACC and ADV_THREAT_PROTECT are abbreviated, and their string values match the
	 * identifiers exactly, so any name lookup must use these abbreviated forms.
	 */
	public static final String PUBLIC_NET_ACC="PUBLIC_NET_ACC";
	public static final int PUBLIC_NET_ACC_IDX=5;
	
	public static final String MULTIPLE_WRITE="MULTIPLE_WRITE";
	public static final int MULTIPLE_WRITE_IDX=6;
	
	public static final String AUTO_FAILOVER="AUTO_FAILOVER";
	public static final int AUTO_FAILOVER_IDX=7;
	
	public static final String NETWORK_FILTER="NETWORK_FILTER";
	public static final int NETWORK_FILTER_IDX=8;
	
	public static final String FREE_TIER="FREE_TIER";
	public static final int FREE_TIER_IDX=9;
	
	public static final String ADV_THREAT_PROTECT="ADV_THREAT_PROTECT";
	public static final int ADV_THREAT_PROTECT_IDX=10;
	
	public static final String ANALYTIC_STORAGE="ANALYTIC_STORAGE";
	public static final int ANALYTIC_STORAGE_IDX=11;
	
	public static final String MATERIALIZED_VIEW="MATERIALIZED_VIEW";
	public static final int MATERIALIZED_VIEW_IDX=12;
	
	public static final String KEYBASED_WRITEDATA_ACCESS="KEYBASED_WRITEDATA_ACCESS";
	public static final int KEYBASED_WRITEDATA_ACCESS_IDX=13;
	
	public static final String PROVISIONING_STATE="PROVISIONING_STATE";
	public static final int PROVISIONING_STATE_IDX=14;
	
	/**
	 * IP_RULES sits at 15, just before JSON_DATA at 16, which is the highest index among these
	 * tables.
	 */
	public static final String IP_RULES="IP_RULES";
	public static final int IP_RULES_IDX=15;
	
	public static final String JSON_DATA="JSON_DATA";
	public static final int JSON_DATA_IDX=16;
}
