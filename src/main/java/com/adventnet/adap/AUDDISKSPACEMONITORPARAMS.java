/*
 * Holds the AUDDiskSpaceMonitorParams table name and three columns, PARAM_ID, PARAM_NAME and
 * PARAM_VALUE, at indexes 1 to 3. This matches the layout of AUDCONFIGPARAMS and
 * AUDDASHBOARDPARAMS, and only TABLE differs.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDDiskSpaceMonitorParams
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDDISKSPACEMONITORPARAMS {

private AUDDISKSPACEMONITORPARAMS(){}

public static final String TABLE = "AUDDiskSpaceMonitorParams";
public static final String PARAM_ID = "PARAM_ID";
public static final int PARAM_ID_IDX = 1;

public static final String PARAM_NAME = "PARAM_NAME";
public static final int PARAM_NAME_IDX = 2;

public static final String PARAM_VALUE = "PARAM_VALUE";
public static final int PARAM_VALUE_IDX = 3;



}
