/*
 * Gives the GCPLOGSCONFIGURATION table name and its eight column names with their positions, 1 to
 * 8, as compile-time constants. Unlike most sibling classes, the TABLE string is the class name
 * itself in upper case.
 */
package com.adventnet.adap;

public final class GCPLOGSCONFIGURATION
  {
    private GCPLOGSCONFIGURATION(){}
    public static final String TABLE="GCPLOGSCONFIGURATION";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String ACCOUNT_ID="ACCOUNT_ID";
    public static final int ACCOUNT_ID_IDX=2;
    public static final String PROJECT_ID="PROJECT_ID";
    public static final int PROJECT_ID_IDX=3;
    public static final String BUCKET_NAME="BUCKET_NAME";
    public static final int BUCKET_NAME_IDX=4;
    /**
     * RECENT_EVENT_TIME at 5 and RECENT_EVENT_EPOCHTIME at 6 are two distinct columns with their
     * own indexes.
     */
    public static final String RECENT_EVENT_TIME="RECENT_EVENT_TIME";
    public static final int RECENT_EVENT_TIME_IDX=5;
    public static final String RECENT_EVENT_EPOCHTIME="RECENT_EVENT_EPOCHTIME";
    public static final int RECENT_EVENT_EPOCHTIME_IDX=6;
    public static final String LOG_TYPE="LOG_TYPE";
    public static final int LOG_TYPE_IDX=7;
    public static final String STATUS="STATUS";
    public static final int STATUS_IDX=8;
  }
