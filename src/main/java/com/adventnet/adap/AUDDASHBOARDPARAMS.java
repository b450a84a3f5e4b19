/*
 * Holds the AUDDashboardParams table name and its PARAM_ID, PARAM_NAME and PARAM_VALUE columns at
 * indexes 1, 2 and 3. These are the same names and indexes as in AUDCONFIGPARAMS, so only TABLE
 * tells the two apart.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDDashboardParams
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDDASHBOARDPARAMS {

private AUDDASHBOARDPARAMS(){}

public static final String TABLE = "AUDDashboardParams";
public static final String PARAM_ID = "PARAM_ID";
public static final int PARAM_ID_IDX = 1;

public static final String PARAM_NAME = "PARAM_NAME";
public static final int PARAM_NAME_IDX = 2;

public static final String PARAM_VALUE = "PARAM_VALUE";
public static final int PARAM_VALUE_IDX = 3;



}
