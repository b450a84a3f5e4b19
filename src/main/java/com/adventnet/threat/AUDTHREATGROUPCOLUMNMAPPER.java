/*
 * Names the AUDThreatGroupColumnMapper table and its five columns, positions 1 to 5, which pair an
 * EVENT_COLUMN_NAME with a TABLE_COLUMN_NAME and a DATA_TYPE under a THREAT_GROUP_INFO_ID.
 */
package com.adventnet.threat;

/*
 * Table structure for : AUDThreatGroupColumnMapper
 */
public final class AUDTHREATGROUPCOLUMNMAPPER
    {
    private AUDTHREATGROUPCOLUMNMAPPER()
    {
    }

    public static final String TABLE = "AUDThreatGroupColumnMapper";

        /*
     * THREAT_GROUP_COLUMN_ID
     */
    public static final String THREAT_GROUP_COLUMN_ID = "THREAT_GROUP_COLUMN_ID";
    public static final int THREAT_GROUP_COLUMN_ID_IDX = 1;

        /*
     * THREAT_GROUP_INFO_ID
     */
    public static final String THREAT_GROUP_INFO_ID = "THREAT_GROUP_INFO_ID";
    public static final int THREAT_GROUP_INFO_ID_IDX = 2;

        /*
     * EVENT_COLUMN_NAME
     */
    public static final String EVENT_COLUMN_NAME = "EVENT_COLUMN_NAME";
    /**
     * EVENT_COLUMN_NAME and TABLE_COLUMN_NAME sit together at 3 and 4; TABLE_COLUMN_NAME and
     * DATA_TYPE also appear in AUDThreatGroupInfoFilter, at positions 3 and 6.
     */
    public static final int EVENT_COLUMN_NAME_IDX = 3;

        /*
     * TABLE_COLUMN_NAME
     */
    public static final String TABLE_COLUMN_NAME = "TABLE_COLUMN_NAME";
    public static final int TABLE_COLUMN_NAME_IDX = 4;

        /*
     * DATA_TYPE
     */
    public static final String DATA_TYPE = "DATA_TYPE";
    public static final int DATA_TYPE_IDX = 5;
    }
