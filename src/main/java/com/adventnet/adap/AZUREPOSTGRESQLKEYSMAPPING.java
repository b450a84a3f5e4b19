/*
 * Names the AzurePostgreSqlKeysMapping table and its three columns, 1 to 3, with KEY_ID as the
 * column at index 3.
 */
package com.adventnet.adap;

public final class AZUREPOSTGRESQLKEYSMAPPING
{
private AZUREPOSTGRESQLKEYSMAPPING(){}
public static final String TABLE= "AzurePostgreSqlKeysMapping";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String POSTGRESQL_SERVER_ID = "POSTGRESQL_SERVER_ID";
public static final int POSTGRESQL_SERVER_ID_IDX = 2;

public static final String KEY_ID = "KEY_ID";
public static final int KEY_ID_IDX = 3;

}
