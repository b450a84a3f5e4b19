/*
 * Names the AUDReportScheduleFrequency table and its five columns, each with an index from 1 to 5
 * in declaration order.
 */
package com.adventnet.adap;

public final class AUDREPORTSCHEDULEFREQUENCY{
    private AUDREPORTSCHEDULEFREQUENCY(){
    }
    //AUDReportScheduleFrequency
    public static final String TABLE = "AUDReportScheduleFrequency";
    public static final String UNIQUE_ID="UNIQUE_ID";
    public static final int UNIQUE_ID_IDX=1;
    public static final String REPEAT_FREQUENCY="REPEAT_FREQUENCY";
    public static final int REPEAT_FREQUENCY_IDX=2;
    public static final String PERIOD_NAME="PERIOD_NAME";
    public static final int PERIOD_NAME_IDX=3;
    /**
     * PERIOD_NAME and PERIOD_VALUE are adjacent at 3 and 4, and PRIORITY_ID ends the list at 5.
     */
    public static final String PERIOD_VALUE="PERIOD_VALUE";
    public static final int PERIOD_VALUE_IDX=4;
    public static final String PRIORITY_ID="PRIORITY_ID";
    public static final int PRIORITY_ID_IDX=5;
 }
