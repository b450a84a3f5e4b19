/*
 * Names the AzurePostgreSQL table and its fourteen columns as String constants equal to their
 * identifiers, each paired with an int _IDX numbered 1 to 14 in declaration order.
 */
package com.adventnet.adap;

public final class AZUREPOSTGRESQL
{
/**
 * The private constructor leaves the class usable only through its static members.
 */
private AZUREPOSTGRESQL(){}
public static final String TABLE= "AzurePostgreSQL";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String RESOURCE_ID = "RESOURCE_ID";
public static final int RESOURCE_ID_IDX = 2;

public static final String RESOURCE_NAME = "RESOURCE_NAME";
public static final int RESOURCE_NAME_IDX = 3;

/**
 * Unlike the admin, config, firewall and keys tables, this one has no ACCOUNT_UID or TIME_MODIFIED
 * column, so the first column after RESOURCE_NAME is at index 4 rather than 6.
 */
public static final String SERVER_TYPE = "SERVER_TYPE";
public static final int SERVER_TYPE_IDX = 4;

public static final String PUBLIC_NETWORK_ACCESS = "PUBLIC_NETWORK_ACCESS";
public static final int PUBLIC_NETWORK_ACCESS_IDX = 5;

public static final String QUALIFIED_NAME = "QUALIFIED_NAME";
public static final int QUALIFIED_NAME_IDX = 6;

public static final String STATE = "STATE";
public static final int STATE_IDX = 7;

public static final String INFRASTRUCTURE_ENCRYPTION = "INFRASTRUCTURE_ENCRYPTION";
public static final int INFRASTRUCTURE_ENCRYPTION_IDX = 8;

public static final String GEO_REDUNDANT_BACKUP = "GEO_REDUNDANT_BACKUP";
public static final int GEO_REDUNDANT_BACKUP_IDX = 9;

public static final String STORAGE_AUTO_GROW = "STORAGE_AUTO_GROW";
public static final int STORAGE_AUTO_GROW_IDX = 10;

public static final String SKU_TIER = "SKU_TIER";
public static final int SKU_TIER_IDX = 11;

public static final String USER_VISIBILITY = "USER_VISIBILITY";
public static final int USER_VISIBILITY_IDX = 12;

public static final String SSL_ENFORCEMENT_ENUM = "SSL_ENFORCEMENT_ENUM";
public static final int SSL_ENFORCEMENT_ENUM_IDX = 13;

/**
 * JSON_DATA follows the thirteen named columns as the last index, 14.
 */
public static final String JSON_DATA = "JSON_DATA";
public static final int JSON_DATA_IDX = 14;

}
