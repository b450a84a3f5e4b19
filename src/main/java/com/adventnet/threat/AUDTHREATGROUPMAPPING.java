/*
 * Names the AUDThreatGroupMapping table and its four columns, positions 1 to 4. THREAT_INFO_ID at
 * 2 shares its name with the first column of AUDThreatInfo, and THREAT_GROUP_INFO_ID at 3 with the
 * first column of AUDThreatGroupInfo, followed by PRIORITY at 4.
 */
package com.adventnet.threat;

/*
 * Table structure for : AUDThreatGroupMapping
 */
public final class AUDTHREATGROUPMAPPING
    {
    private AUDTHREATGROUPMAPPING()
    {
    }

    public static final String TABLE = "AUDThreatGroupMapping";

        /*
     * THREAT_GROUP_MAPPING_ID
     */
    public static final String THREAT_GROUP_MAPPING_ID = "THREAT_GROUP_MAPPING_ID";
    public static final int THREAT_GROUP_MAPPING_ID_IDX = 1;

        /*
     * THREAT_INFO_ID
     */
    public static final String THREAT_INFO_ID = "THREAT_INFO_ID";
    public static final int THREAT_INFO_ID_IDX = 2;

        /*
     * THREAT_GROUP_INFO_ID
     */
    public static final String THREAT_GROUP_INFO_ID = "THREAT_GROUP_INFO_ID";
    public static final int THREAT_GROUP_INFO_ID_IDX = 3;

        /*
     * PRIORITY
     */
    public static final String PRIORITY = "PRIORITY";
    public static final int PRIORITY_IDX = 4;
    }
