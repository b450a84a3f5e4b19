/*
 * Names the AUDDCEventRead table and its 15 columns, with int indexes from 1 to 15 in declaration
 * order. Every name except DOMAIN_CONTROLLER_ID also names a column of AUDCOMPUTEREVENTREAD. The
 * order differs between the two tables, so each index holds only for this table.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDDCEventRead
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDDCEVENTREAD {

private AUDDCEVENTREAD(){}

public static final String TABLE = "AUDDCEventRead";
// DOMAIN_CONTROLLER_ID takes the first slot, which COMPUTER_ID holds in AUDCOMPUTEREVENTREAD.
// SCHEDULE_ID is at 2 in both tables, but EVENT_READ is at 3 here and at 4 there.
public static final String DOMAIN_CONTROLLER_ID = "DOMAIN_CONTROLLER_ID";
public static final int DOMAIN_CONTROLLER_ID_IDX = 1;

public static final String SCHEDULE_ID = "SCHEDULE_ID";
public static final int SCHEDULE_ID_IDX = 2;

public static final String EVENT_READ = "EVENT_READ";
public static final int EVENT_READ_IDX = 3;

public static final String RECENT_EVENT_TIME = "RECENT_EVENT_TIME";
public static final int RECENT_EVENT_TIME_IDX = 4;

public static final String TIME_READ = "TIME_READ";
public static final int TIME_READ_IDX = 5;

public static final String OS_NAME = "OS_NAME";
public static final int OS_NAME_IDX = 6;

public static final String WINDOWS_DIR = "WINDOWS_DIR";
public static final int WINDOWS_DIR_IDX = 7;

public static final String OS_VERSION = "OS_VERSION";
public static final int OS_VERSION_IDX = 8;

public static final String OS_ARCHITECTURE = "OS_ARCHITECTURE";
public static final int OS_ARCHITECTURE_IDX = 9;

public static final String EVENT_FETCH_MODE = "EVENT_FETCH_MODE";
public static final int EVENT_FETCH_MODE_IDX = 10;

public static final String IS_FIM_ENABLED = "IS_FIM_ENABLED";
public static final int IS_FIM_ENABLED_IDX = 11;

public static final String IS_AGENT = "IS_AGENT";
public static final int IS_AGENT_IDX = 12;

public static final String AGENT_STATUS = "AGENT_STATUS";
public static final int AGENT_STATUS_IDX = 13;

// OBJECT_GUID comes near the end here at 14, while AUDCOMPUTEREVENTREAD has it at 3.
public static final String OBJECT_GUID = "OBJECT_GUID";
public static final int OBJECT_GUID_IDX = 14;

public static final String SM_STATUS = "SM_STATUS";
public static final int SM_STATUS_IDX = 15;



}
