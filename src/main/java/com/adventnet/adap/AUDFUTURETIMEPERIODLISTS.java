/*
 * Holds the AUDFutureTimePeriodLists table name and its three columns, TIME_PERIOD_ID, TIME_PERIOD
 * and TIME_DISPLAY_NAME, at indexes 1 to 3. TIME_PERIOD also names a column of
 * AUDCOMPUTEREVENTREAD, where its index is 11.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDFutureTimePeriodLists
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDFUTURETIMEPERIODLISTS {

private AUDFUTURETIMEPERIODLISTS(){}

public static final String TABLE = "AUDFutureTimePeriodLists";
public static final String TIME_PERIOD_ID = "TIME_PERIOD_ID";
public static final int TIME_PERIOD_ID_IDX = 1;

public static final String TIME_PERIOD = "TIME_PERIOD";
public static final int TIME_PERIOD_IDX = 2;

public static final String TIME_DISPLAY_NAME = "TIME_DISPLAY_NAME";
public static final int TIME_DISPLAY_NAME_IDX = 3;



}
