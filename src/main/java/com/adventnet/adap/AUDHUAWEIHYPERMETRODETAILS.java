/*
 * Names the AUDHuaweiHyperMetroDetails table and its seven columns, with int indexes in
 * declaration order from 1 at UNIQUE_ID to 7 at STATUS.
 */
package com.adventnet.adap;

/**
 * Attributes are based on table: AUDHuaweiHyperMetroDetails
 */
@SuppressWarnings({"PMD.ClassNamingConventions", "HideUtilityClassConstructor", "PMD.SuspiciousOctalEscape", "PMD.AvoidReassigningLoopVariables"})
public final class AUDHUAWEIHYPERMETRODETAILS {

private AUDHUAWEIHYPERMETRODETAILS(){}

public static final String TABLE = "AUDHuaweiHyperMetroDetails";
public static final String UNIQUE_ID = "UNIQUE_ID";
public static final int UNIQUE_ID_IDX = 1;

// HUAWEI_SERVER_ID is also the first column of AUDHUAWEISERVERDETAILS, where it sits at index 1
// rather than the 2 used here.
public static final String HUAWEI_SERVER_ID = "HUAWEI_SERVER_ID";
public static final int HUAWEI_SERVER_ID_IDX = 2;

public static final String HM_NAME = "HM_NAME";
public static final int HM_NAME_IDX = 3;

public static final String LOG_PATH = "LOG_PATH";
public static final int LOG_PATH_IDX = 4;

// RECENT_EVENT_TIME sits at 5 here, at 5 in AUDCOMPUTEREVENTREAD and at 4 in AUDDCEVENTREAD.
public static final String RECENT_EVENT_TIME = "RECENT_EVENT_TIME";
public static final int RECENT_EVENT_TIME_IDX = 5;

public static final String LAST_REQ_TIME = "LAST_REQ_TIME";
public static final int LAST_REQ_TIME_IDX = 6;

public static final String STATUS = "STATUS";
public static final int STATUS_IDX = 7;



}
