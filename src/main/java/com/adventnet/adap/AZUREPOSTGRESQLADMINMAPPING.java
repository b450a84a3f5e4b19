/*
 * Names the AzurePostgreSqlAdminMapping table and its three columns, 1 to 3; its TABLE string
 * spells Sql where AzurePostgreSQLAdmin spells SQL, so compare against this exact string.
 */
package com.adventnet.adap;

public final class AZUREPOSTGRESQLADMINMAPPING
{
private AZUREPOSTGRESQLADMINMAPPING(){}
public static final String TABLE= "AzurePostgreSqlAdminMapping";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String POSTGRESQL_SERVER_ID = "POSTGRESQL_SERVER_ID";
public static final int POSTGRESQL_SERVER_ID_IDX = 2;

public static final String ADMIN_ID = "ADMIN_ID";
public static final int ADMIN_ID_IDX = 3;

}
