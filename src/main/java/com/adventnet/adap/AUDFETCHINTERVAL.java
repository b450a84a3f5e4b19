/*
 * Names the AUDFetchInterval table and its eight columns, with int indexes in declaration order
 * from 1 at TYPE_ID to 8 at AGENT_AVAIL.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDFetchInterval
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDFETCHINTERVAL {

// Because the only constructor is private, the class cannot be instantiated and all its members
// are static.
private AUDFETCHINTERVAL(){}

public static final String TABLE = "AUDFetchInterval";
public static final String TYPE_ID = "TYPE_ID";
public static final int TYPE_ID_IDX = 1;

public static final String MACHINE_TYPE = "MACHINE_TYPE";
public static final int MACHINE_TYPE_IDX = 2;

public static final String COMPUTER_TYPE = "COMPUTER_TYPE";
public static final int COMPUTER_TYPE_IDX = 3;

// AGENT_INTERVAL and AGENTLESS_INTERVAL are distinct columns at 4 and 5, as are REAL_TIME and
// AGENT_REAL_TIME at 6 and 7.
public static final String AGENT_INTERVAL = "AGENT_INTERVAL";
public static final int AGENT_INTERVAL_IDX = 4;

public static final String AGENTLESS_INTERVAL = "AGENTLESS_INTERVAL";
public static final int AGENTLESS_INTERVAL_IDX = 5;

public static final String REAL_TIME = "REAL_TIME";
public static final int REAL_TIME_IDX = 6;

public static final String AGENT_REAL_TIME = "AGENT_REAL_TIME";
public static final int AGENT_REAL_TIME_IDX = 7;

public static final String AGENT_AVAIL = "AGENT_AVAIL";
public static final int AGENT_AVAIL_IDX = 8;



}
