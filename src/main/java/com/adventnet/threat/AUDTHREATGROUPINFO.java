/*
 * Names the AUDThreatGroupInfo table and its nine columns, positions 1 to 9, in a class that
 * cannot be instantiated. THREAT_GROUP_INFO_ID at position 1 is the same column name used by
 * AUDThreatEventMapping, AUDThreatGroupColumnMapper, AUDThreatGroupInfoFilter and
 * AUDThreatGroupMapping, each of which puts it at position 2 or 3.
 */
package com.adventnet.threat;

/*
 * Table structure for : AUDThreatGroupInfo
 */
public final class AUDTHREATGROUPINFO
    {
    private AUDTHREATGROUPINFO()
    {
    }

    public static final String TABLE = "AUDThreatGroupInfo";

        /*
     * THREAT_GROUP_INFO_ID
     */
    public static final String THREAT_GROUP_INFO_ID = "THREAT_GROUP_INFO_ID";
    public static final int THREAT_GROUP_INFO_ID_IDX = 1;

        /*
     * GROUP_NAME
     */
    public static final String GROUP_NAME = "GROUP_NAME";
    public static final int GROUP_NAME_IDX = 2;

        /*
     * CORRELATION_KEY
     */
    public static final String CORRELATION_KEY = "CORRELATION_KEY";
    public static final int CORRELATION_KEY_IDX = 3;

        /*
     * THREAT_GROUP_ID
     */
    public static final String THREAT_GROUP_ID = "THREAT_GROUP_ID";
    public static final int THREAT_GROUP_ID_IDX = 4;

        /*
     * EVENT_COUNT
     */
    public static final String EVENT_COUNT = "EVENT_COUNT";
    /**
     * EVENT_COUNT, THRESHOLD_COUNT_WITHIN and THRESHOLD_TIME_INTERVAL sit together at 5 to 7,
     * followed by ACTION_NAME and IS_ACTION at 8 and 9.
     */
    public static final int EVENT_COUNT_IDX = 5;

        /*
     * THRESHOLD_COUNT_WITHIN
     */
    public static final String THRESHOLD_COUNT_WITHIN = "THRESHOLD_COUNT_WITHIN";
    public static final int THRESHOLD_COUNT_WITHIN_IDX = 6;

        /*
     * THRESHOLD_TIME_INTERVAL
     */
    public static final String THRESHOLD_TIME_INTERVAL = "THRESHOLD_TIME_INTERVAL";
    public static final int THRESHOLD_TIME_INTERVAL_IDX = 7;

        /*
     * ACTION_NAME
     */
    public static final String ACTION_NAME = "ACTION_NAME";
    public static final int ACTION_NAME_IDX = 8;

        /*
     * IS_ACTION
     */
    public static final String IS_ACTION = "IS_ACTION";
    public static final int IS_ACTION_IDX = 9;
    }
