/*
 * Names the AUDThreatGroup table and its fourteen columns, positions 1 to 14, as constants in a
 * class with no instances. THREAT_ACTION_ID at position 2 shares its name with the first column of
 * AUDThreatAction, and THREAT_GROUP_ID is also declared by AUDThreatGroupInfo and AUDThreatRule.
 */
package com.adventnet.threat;

/*
 * Table structure for : AUDThreatGroup
 */
public final class AUDTHREATGROUP
    {
    private AUDTHREATGROUP()
    {
    }

    public static final String TABLE = "AUDThreatGroup";

        /*
     * THREAT_GROUP_ID
     */
    public static final String THREAT_GROUP_ID = "THREAT_GROUP_ID";
    public static final int THREAT_GROUP_ID_IDX = 1;

        /*
     * THREAT_ACTION_ID
     */
    public static final String THREAT_ACTION_ID = "THREAT_ACTION_ID";
    public static final int THREAT_ACTION_ID_IDX = 2;

        /*
     * GROUP_NAME
     */
    public static final String GROUP_NAME = "GROUP_NAME";
    public static final int GROUP_NAME_IDX = 3;

        /*
     * DISPLAY_NAME
     */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final int DISPLAY_NAME_IDX = 4;

        /*
     * HEAP_COUNT
     */
    public static final String HEAP_COUNT = "HEAP_COUNT";
    /**
     * Positions 5 to 9 hold HEAP_COUNT, HEAP_PERCENT, DISK_SIZE, TTL_IN_HEAP and TTL_IN_DISK, the
     * same names in the same order as positions 4 to 8 of AUDThreatCacheParam.
     */
    public static final int HEAP_COUNT_IDX = 5;

        /*
     * HEAP_PERCENT
     */
    public static final String HEAP_PERCENT = "HEAP_PERCENT";
    public static final int HEAP_PERCENT_IDX = 6;

        /*
     * DISK_SIZE
     */
    public static final String DISK_SIZE = "DISK_SIZE";
    public static final int DISK_SIZE_IDX = 7;

        /*
     * TTL_IN_HEAP
     */
    public static final String TTL_IN_HEAP = "TTL_IN_HEAP";
    public static final int TTL_IN_HEAP_IDX = 8;

        /*
     * TTL_IN_DISK
     */
    public static final String TTL_IN_DISK = "TTL_IN_DISK";
    public static final int TTL_IN_DISK_IDX = 9;

        /*
     * COUNTER_HEAP_COUNT
     */
    public static final String COUNTER_HEAP_COUNT = "COUNTER_HEAP_COUNT";
    /**
     * Positions 10 to 14 repeat those five names with a COUNTER_ prefix in the same order, so each
     * column at position n in the first set has its COUNTER_ partner at n plus 5; for example
     * HEAP_PERCENT at 6 pairs with COUNTER_HEAP_PERCENT at 11.
     */
    public static final int COUNTER_HEAP_COUNT_IDX = 10;

        /*
     * COUNTER_HEAP_PERCENT
     */
    public static final String COUNTER_HEAP_PERCENT = "COUNTER_HEAP_PERCENT";
    public static final int COUNTER_HEAP_PERCENT_IDX = 11;

        /*
     * COUNTER_DISK_SIZE
     */
    public static final String COUNTER_DISK_SIZE = "COUNTER_DISK_SIZE";
    public static final int COUNTER_DISK_SIZE_IDX = 12;

        /*
     * COUNTER_TTL_IN_HEAP
     */
    public static final String COUNTER_TTL_IN_HEAP = "COUNTER_TTL_IN_HEAP";
    public static final int COUNTER_TTL_IN_HEAP_IDX = 13;

        /*
     * COUNTER_TTL_IN_DISK
     */
    public static final String COUNTER_TTL_IN_DISK = "COUNTER_TTL_IN_DISK";
    public static final int COUNTER_TTL_IN_DISK_IDX = 14;
    }
