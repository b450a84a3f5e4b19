/*
 * Names the AzurePostgreSQLAdmin table and its ten columns, each a String constant equal to its
 * identifier with an int _IDX from 1 to 10 in declaration order.
 */
package com.adventnet.adap;

public final class AZUREPOSTGRESQLADMIN
{
private AZUREPOSTGRESQLADMIN(){}
public static final String TABLE= "AzurePostgreSQLAdmin";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

/**
 * ACCOUNT_UID, TIME_MODIFIED, RESOURCE_ID and RESOURCE_NAME take indices 2 to 5, the same layout
 * as the config, firewall and keys tables.
 */
public static final String ACCOUNT_UID = "ACCOUNT_UID";
public static final int ACCOUNT_UID_IDX = 2;

public static final String TIME_MODIFIED = "TIME_MODIFIED";
public static final int TIME_MODIFIED_IDX = 3;

public static final String RESOURCE_ID = "RESOURCE_ID";
public static final int RESOURCE_ID_IDX = 4;

public static final String RESOURCE_NAME = "RESOURCE_NAME";
public static final int RESOURCE_NAME_IDX = 5;

public static final String TENANT_ID = "TENANT_ID";
public static final int TENANT_ID_IDX = 6;

public static final String PRINCIPAL_NAME = "PRINCIPAL_NAME";
public static final int PRINCIPAL_NAME_IDX = 7;

public static final String PRINCIPAL_TYPE = "PRINCIPAL_TYPE";
public static final int PRINCIPAL_TYPE_IDX = 8;

public static final String OBJECT_ID = "OBJECT_ID";
public static final int OBJECT_ID_IDX = 9;

public static final String JSON_DATA = "JSON_DATA";
public static final int JSON_DATA_IDX = 10;

}
