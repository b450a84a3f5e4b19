/*
 * Names the AUDThreatAction table and its five columns with positions 1 to 5, as static constants
 * in a class whose only constructor is private.
 */
package com.adventnet.threat;

/*
 * Table structure for : AUDThreatAction
 */
public final class AUDTHREATACTION
    {
    private AUDTHREATACTION()
    {
    }

    public static final String TABLE = "AUDThreatAction";

        /*
     * THREAT_ACTION_ID
     */
    public static final String THREAT_ACTION_ID = "THREAT_ACTION_ID";
    /**
     * THREAT_ACTION_ID is the same column name as the THREAT_ACTION_ID column of AUDThreatGroup,
     * where it sits at position 2 instead of 1.
     */
    public static final int THREAT_ACTION_ID_IDX = 1;

        /*
     * THREAT_ACTION_NAME
     */
    public static final String THREAT_ACTION_NAME = "THREAT_ACTION_NAME";
    public static final int THREAT_ACTION_NAME_IDX = 2;

        /*
     * THREAT_ACTION_DESCRIPTION
     */
    public static final String THREAT_ACTION_DESCRIPTION = "THREAT_ACTION_DESCRIPTION";
    public static final int THREAT_ACTION_DESCRIPTION_IDX = 3;

        /*
     * IS_ACTION_VISIBLE
     */
    public static final String IS_ACTION_VISIBLE = "IS_ACTION_VISIBLE";
    public static final int IS_ACTION_VISIBLE_IDX = 4;

        /*
     * DISPLAY_NAME
     */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final int DISPLAY_NAME_IDX = 5;
    }
