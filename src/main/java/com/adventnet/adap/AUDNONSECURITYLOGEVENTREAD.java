/*
 * Names the AUDNonSecurityLogEventRead table and its sixteen columns. Each name string is paired
 * with an int index from 1 (COMPUTER_ID) to 16 (EVENT_COLLECTION_ENABLED) in declaration order.
 * Only static constants are declared, and the private constructor blocks instances.
 */
package com.adventnet.adap;

public final class AUDNONSECURITYLOGEVENTREAD{
    private AUDNONSECURITYLOGEVENTREAD(){
    }
    //AUDNonSecurityLogEventRead
    public static final String TABLE = "AUDNonSecurityLogEventRead";
    /**
     * COMPUTER_ID and LOG_FILE_ID are indices 1 and 2 here. AUDNONSECURITYLOGDETAILS uses the same
     * LOG_FILE_ID name string at index 1, so a column's index depends on which table class it is
     * read from.
     */
    public static final String COMPUTER_ID="COMPUTER_ID";
    public static final int COMPUTER_ID_IDX=1;
    public static final String LOG_FILE_ID="LOG_FILE_ID";
    public static final int LOG_FILE_ID_IDX=2;
    public static final String EVENT_READ="EVENT_READ";
    public static final int EVENT_READ_IDX=3;
    public static final String RECENT_EVENT_TIME="RECENT_EVENT_TIME";
    public static final int RECENT_EVENT_TIME_IDX=4;
    public static final String TIME_READ="TIME_READ";
    public static final int TIME_READ_IDX=5;
    public static final String MESSAGE="MESSAGE";
    public static final int MESSAGE_IDX=6;
    public static final String FILE_SIZE="FILE_SIZE";
    public static final int FILE_SIZE_IDX=7;
    public static final String MAX_FILE_SIZE="MAX_FILE_SIZE";
    public static final int MAX_FILE_SIZE_IDX=8;
    public static final String NO_OF_RECORDS="NO_OF_RECORDS";
    public static final int NO_OF_RECORDS_IDX=9;
    public static final String LOG_FILE_PATH="LOG_FILE_PATH";
    public static final int LOG_FILE_PATH_IDX=10;
    public static final String OVERWRITE_POLICY="OVERWRITE_POLICY";
    public static final int OVERWRITE_POLICY_IDX=11;
    public static final String RECORD_FROM="RECORD_FROM";
    public static final int RECORD_FROM_IDX=12;
    public static final String RECORD_TO="RECORD_TO";
    public static final int RECORD_TO_IDX=13;
    public static final String IS_EVENT_LOG_FULL="IS_EVENT_LOG_FULL";
    public static final int IS_EVENT_LOG_FULL_IDX=14;
    public static final String LOG_CHANNEL_STATUS="LOG_CHANNEL_STATUS";
    public static final int LOG_CHANNEL_STATUS_IDX=15;
    public static final String EVENT_COLLECTION_ENABLED="EVENT_COLLECTION_ENABLED";
    public static final int EVENT_COLLECTION_ENABLED_IDX=16;
 }
