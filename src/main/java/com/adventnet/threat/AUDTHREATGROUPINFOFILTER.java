/*
 * Names the AUDThreatGroupInfoFilter table and its six columns, positions 1 to 6, which hold a
 * TABLE_COLUMN_NAME, OPERATOR_ID, COLUMN_VALUE and DATA_TYPE under a THREAT_GROUP_INFO_ID.
 */
package com.adventnet.threat;

/*
 * Table structure for : AUDThreatGroupInfoFilter
 */
public final class AUDTHREATGROUPINFOFILTER
    {
    private AUDTHREATGROUPINFOFILTER()
    {
    }

    public static final String TABLE = "AUDThreatGroupInfoFilter";

        /*
     * THREAT_GROUP_INFO_FILTER_ID
     */
    public static final String THREAT_GROUP_INFO_FILTER_ID = "THREAT_GROUP_INFO_FILTER_ID";
    public static final int THREAT_GROUP_INFO_FILTER_ID_IDX = 1;

        /*
     * THREAT_GROUP_INFO_ID
     */
    public static final String THREAT_GROUP_INFO_ID = "THREAT_GROUP_INFO_ID";
    public static final int THREAT_GROUP_INFO_ID_IDX = 2;

        /*
     * TABLE_COLUMN_NAME
     */
    public static final String TABLE_COLUMN_NAME = "TABLE_COLUMN_NAME";
    public static final int TABLE_COLUMN_NAME_IDX = 3;

        /*
     * OPERATOR_ID
     */
    public static final String OPERATOR_ID = "OPERATOR_ID";
    /**
     * OPERATOR_ID is position 4 here and also position 4 in AUDThreatRule, where it sits between
     * VARIABLE_ID and OPERAND.
     */
    public static final int OPERATOR_ID_IDX = 4;

        /*
     * COLUMN_VALUE
     */
    public static final String COLUMN_VALUE = "COLUMN_VALUE";
    public static final int COLUMN_VALUE_IDX = 5;

        /*
     * DATA_TYPE
     */
    public static final String DATA_TYPE = "DATA_TYPE";
    public static final int DATA_TYPE_IDX = 6;
    }
