/*
 * Names the AzurePostgreSQLConfig table and its sixteen columns, each a String constant equal to
 * its identifier paired with an int _IDX from 1 to 16 in declaration order, the most columns of
 * any table in this group.
 */
package com.adventnet.adap;

public final class AZUREPOSTGRESQLCONFIG
{
/**
 * No instance can be created outside the class.
 */
private AZUREPOSTGRESQLCONFIG(){}
public static final String TABLE= "AzurePostgreSQLConfig";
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
 * Indices 2 to 5 follow the shared ACCOUNT_UID, TIME_MODIFIED, RESOURCE_ID, RESOURCE_NAME layout,
 * so the config columns run from ALLOWED_VALUES at 6 to DYNAMIC_CONFIG at 15.
 */
public static final String ALLOWED_VALUES = "ALLOWED_VALUES";
public static final int ALLOWED_VALUES_IDX = 6;

public static final String READ_ONLY = "READ_ONLY";
public static final int READ_ONLY_IDX = 7;

public static final String DEFAULT_VALUE = "DEFAULT_VALUE";
public static final int DEFAULT_VALUE_IDX = 8;

public static final String DATA_TYPE = "DATA_TYPE";
public static final int DATA_TYPE_IDX = 9;

public static final String PENDING_RESTART = "PENDING_RESTART";
public static final int PENDING_RESTART_IDX = 10;

public static final String DESCRIPTION = "DESCRIPTION";
public static final int DESCRIPTION_IDX = 11;

public static final String DOCUMENTATION_LINK = "DOCUMENTATION_LINK";
public static final int DOCUMENTATION_LINK_IDX = 12;

public static final String VALUE = "VALUE";
public static final int VALUE_IDX = 13;

public static final String SOURCE = "SOURCE";
public static final int SOURCE_IDX = 14;

public static final String DYNAMIC_CONFIG = "DYNAMIC_CONFIG";
public static final int DYNAMIC_CONFIG_IDX = 15;

/**
 * JSON_DATA closes the list at 16; placing a new column before it would shift JSON_DATA_IDX.
 */
public static final String JSON_DATA = "JSON_DATA";
public static final int JSON_DATA_IDX = 16;

}
