/*
 * Names the AzurePostgreSqlConfigMapping table and its three columns, 1 to 3; POSTGRESQL_SERVER_ID
 * sits at index 2 as in the admin, firewall and keys mapping tables.
 */
package com.adventnet.adap;

public final class AZUREPOSTGRESQLCONFIGMAPPING
{
private AZUREPOSTGRESQLCONFIGMAPPING(){}
public static final String TABLE= "AzurePostgreSqlConfigMapping";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String POSTGRESQL_SERVER_ID = "POSTGRESQL_SERVER_ID";
public static final int POSTGRESQL_SERVER_ID_IDX = 2;

public static final String CONFIG_ID = "CONFIG_ID";
public static final int CONFIG_ID_IDX = 3;

}
