/*
 * Holds the table name and column names of AUDClientIpResolverTableDetails as string constants.
 * Each name is paired with an int index that counts from 1 in declaration order, from UNIQUE_ID at
 * 1 to END_TIME at 8. Nothing is computed, and callers read the static fields directly.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDClientIpResolverTableDetails
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDCLIENTIPRESOLVERTABLEDETAILS {

// The private constructor and the final class mean no instance can be made, so only the static
// constants are used.
private AUDCLIENTIPRESOLVERTABLEDETAILS(){}

public static final String TABLE = "AUDClientIpResolverTableDetails";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

public static final String TABLE_NAME = "TABLE_NAME";
public static final int TABLE_NAME_IDX = 2;

public static final String SERVER_NAME = "SERVER_NAME";
public static final int SERVER_NAME_IDX = 3;

public static final String DOMAIN_NAME = "DOMAIN_NAME";
public static final int DOMAIN_NAME_IDX = 4;

public static final String LOGIN_LOGOFF_STATUS = "LOGIN_LOGOFF_STATUS";
public static final int LOGIN_LOGOFF_STATUS_IDX = 5;

public static final String IS_UNDERSCORE_TABLE = "IS_UNDERSCORE_TABLE";
public static final int IS_UNDERSCORE_TABLE_IDX = 6;

public static final String START_TIME = "START_TIME";
public static final int START_TIME_IDX = 7;

public static final String END_TIME = "END_TIME";
public static final int END_TIME_IDX = 8;



}
