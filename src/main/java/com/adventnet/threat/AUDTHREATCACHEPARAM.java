/*
 * Names the AUDThreatCacheParam table and its eight columns, positions 1 to 8, in a class that
 * cannot be instantiated. Columns 4 through 8 carry the same five names, HEAP_COUNT, HEAP_PERCENT,
 * DISK_SIZE, TTL_IN_HEAP and TTL_IN_DISK, that AUDThreatGroup declares at positions 5 through 9.
 */
package com.adventnet.threat;

/*
 * Table structure for : AUDThreatCacheParam
 */
public final class AUDTHREATCACHEPARAM
    {
    private AUDTHREATCACHEPARAM()
    {
    }

    public static final String TABLE = "AUDThreatCacheParam";

        /*
     * CACHE_ID
     */
    public static final String CACHE_ID = "CACHE_ID";
    public static final int CACHE_ID_IDX = 1;

        /*
     * CACHE_NAME
     */
    public static final String CACHE_NAME = "CACHE_NAME";
    public static final int CACHE_NAME_IDX = 2;

        /*
     * CACHE_DESCRIPTION
     */
    public static final String CACHE_DESCRIPTION = "CACHE_DESCRIPTION";
    public static final int CACHE_DESCRIPTION_IDX = 3;

        /*
     * HEAP_COUNT
     */
    public static final String HEAP_COUNT = "HEAP_COUNT";
    /**
     * These five columns appear in the same order as in AUDThreatGroup but one position lower; for
     * example HEAP_COUNT is 4 here and 5 there.
     */
    public static final int HEAP_COUNT_IDX = 4;

        /*
     * HEAP_PERCENT
     */
    public static final String HEAP_PERCENT = "HEAP_PERCENT";
    public static final int HEAP_PERCENT_IDX = 5;

        /*
     * DISK_SIZE
     */
    public static final String DISK_SIZE = "DISK_SIZE";
    public static final int DISK_SIZE_IDX = 6;

        /*
     * TTL_IN_HEAP
     */
    public static final String TTL_IN_HEAP = "TTL_IN_HEAP";
    public static final int TTL_IN_HEAP_IDX = 7;

        /*
     * TTL_IN_DISK
     */
    public static final String TTL_IN_DISK = "TTL_IN_DISK";
    public static final int TTL_IN_DISK_IDX = 8;
    }
