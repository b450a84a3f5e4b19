/*
 * Names the AzurePostgreSQLKeys table and its ten columns, each a String constant equal to its
 * identifier with an int _IDX from 1 to 10 in declaration order.
 */
package com.adventnet.adap;

public final class AZUREPOSTGRESQLKEYS
{
private AZUREPOSTGRESQLKEYS(){}
public static final String TABLE= "AzurePostgreSQLKeys";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String ACCOUNT_UID = "ACCOUNT_UID";
public static final int ACCOUNT_UID_IDX = 2;

public static final String TIME_MODIFIED = "TIME_MODIFIED";
public static final int TIME_MODIFIED_IDX = 3;

public static final String RESOURCE_ID = "RESOURCE_ID";
public static final int RESOURCE_ID_IDX = 4;

public static final String RESOURCE_NAME = "RESOURCE_NAME";
public static final int RESOURCE_NAME_IDX = 5;

/**
 * After the shared layout at 2 to 5, RESOURCE_KIND through CREATION_DATE take 6 to 9 and JSON_DATA
 * ends the list at 10.
 */
public static final String RESOURCE_KIND = "RESOURCE_KIND";
public static final int RESOURCE_KIND_IDX = 6;

public static final String KEY_TYPE = "KEY_TYPE";
public static final int KEY_TYPE_IDX = 7;

public static final String URI = "URI";
public static final int URI_IDX = 8;

public static final String CREATION_DATE = "CREATION_DATE";
public static final int CREATION_DATE_IDX = 9;

public static final String JSON_DATA = "JSON_DATA";
public static final int JSON_DATA_IDX = 10;

}
