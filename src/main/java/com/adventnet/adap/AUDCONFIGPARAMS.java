/*
 * Holds the AUDConfigParams table name and its three columns, PARAM_ID, PARAM_NAME and
 * PARAM_VALUE, at indexes 1 to 3. AUDDASHBOARDPARAMS and AUDDISKSPACEMONITORPARAMS share this
 * exact layout.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDConfigParams
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDCONFIGPARAMS {

private AUDCONFIGPARAMS(){}

public static final String TABLE = "AUDConfigParams";
public static final String PARAM_ID = "PARAM_ID";
public static final int PARAM_ID_IDX = 1;

public static final String PARAM_NAME = "PARAM_NAME";
public static final int PARAM_NAME_IDX = 2;

public static final String PARAM_VALUE = "PARAM_VALUE";
public static final int PARAM_VALUE_IDX = 3;



}
