/*
 * Names the AUDThreatEventMapping table and its three columns, positions 1 to 3.
 * THREAT_GROUP_INFO_ID shares its name with the first column of AUDThreatGroupInfo, and
 * EVENT_NUMBER with a column of AdapThreatDetails.
 */
package com.adventnet.threat;

/*
 * Table structure for : AUDThreatEventMapping
 */
public final class AUDTHREATEVENTMAPPING
    {
    private AUDTHREATEVENTMAPPING()
    {
    }

    public static final String TABLE = "AUDThreatEventMapping";

        /*
     * THREAT_EVENT_MAPPING_ID
     */
    public static final String THREAT_EVENT_MAPPING_ID = "THREAT_EVENT_MAPPING_ID";
    public static final int THREAT_EVENT_MAPPING_ID_IDX = 1;

        /*
     * THREAT_GROUP_INFO_ID
     */
    public static final String THREAT_GROUP_INFO_ID = "THREAT_GROUP_INFO_ID";
    public static final int THREAT_GROUP_INFO_ID_IDX = 2;

        /*
     * EVENT_NUMBER
     */
    public static final String EVENT_NUMBER = "EVENT_NUMBER";
    public static final int EVENT_NUMBER_IDX = 3;
    }
