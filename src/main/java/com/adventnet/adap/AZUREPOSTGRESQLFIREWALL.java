/*
 * Names the AzurePostgreSQLFirewall table and its eight columns, each a String constant equal to
 * its identifier with an int _IDX from 1 to 8 in declaration order.
 */
package com.adventnet.adap;

public final class AZUREPOSTGRESQLFIREWALL
{
private AZUREPOSTGRESQLFIREWALL(){}
public static final String TABLE= "AzurePostgreSQLFirewall";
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
 * Besides JSON_DATA, START_IP and END_IP at 6 and 7 are the only columns past the shared layout at
 * indices 2 to 5.
 */
public static final String START_IP = "START_IP";
public static final int START_IP_IDX = 6;

public static final String END_IP = "END_IP";
public static final int END_IP_IDX = 7;

public static final String JSON_DATA = "JSON_DATA";
public static final int JSON_DATA_IDX = 8;

}
