/*
 * Names the AUDThreatInfo table and its fourteen columns, positions 1 to 14, as static constants
 * in a class with only a private constructor. THREAT_NAME, TECHNIQUE_NAME and FORMAT_MESSAGE reuse
 * column names of AdapThreat, though not all at the same positions.
 */
package com.adventnet.threat;

/*
 * Table structure for : AUDThreatInfo
 */
public final class AUDTHREATINFO
    {
    private AUDTHREATINFO()
    {
    }

    public static final String TABLE = "AUDThreatInfo";

        /*
     * THREAT_INFO_ID
     */
    public static final String THREAT_INFO_ID = "THREAT_INFO_ID";
    public static final int THREAT_INFO_ID_IDX = 1;

        /*
     * THREAT_NAME
     */
    public static final String THREAT_NAME = "THREAT_NAME";
    /**
     * THREAT_NAME is position 2 both here and in AdapThreat, but TECHNIQUE_NAME is 4 here against
     * 7 there and FORMAT_MESSAGE 9 against 10, so indices cannot be shared between the two
     * classes.
     */
    public static final int THREAT_NAME_IDX = 2;

        /*
     * SEVERITY
     */
    public static final String SEVERITY = "SEVERITY";
    /**
     * This table names its column SEVERITY, while AdapThreat uses THREAT_SEVERITY, so a lookup by
     * name must use the string from the matching class.
     */
    public static final int SEVERITY_IDX = 3;

        /*
     * TECHNIQUE_NAME
     */
    public static final String TECHNIQUE_NAME = "TECHNIQUE_NAME";
    public static final int TECHNIQUE_NAME_IDX = 4;

        /*
     * CV_ID
     */
    public static final String CV_ID = "CV_ID";
    public static final int CV_ID_IDX = 5;

        /*
     * DISPLAY_NAME
     */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final int DISPLAY_NAME_IDX = 6;

        /*
     * DESCRIPTION
     */
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX = 7;

        /*
     * DEFINITION
     */
    public static final String DEFINITION = "DEFINITION";
    public static final int DEFINITION_IDX = 8;

        /*
     * FORMAT_MESSAGE
     */
    public static final String FORMAT_MESSAGE = "FORMAT_MESSAGE";
    public static final int FORMAT_MESSAGE_IDX = 9;

        /*
     * REMEDIATION_STEPS
     */
    public static final String REMEDIATION_STEPS = "REMEDIATION_STEPS";
    public static final int REMEDIATION_STEPS_IDX = 10;

        /*
     * IS_ENABLED
     */
    public static final String IS_ENABLED = "IS_ENABLED";
    /**
     * IS_ENABLED, IS_SIEM_ENABLED and IS_MAIL_ALERT_ENABLED take positions 11 to 13, with
     * MAIL_ADDRESS last at 14.
     */
    public static final int IS_ENABLED_IDX = 11;

        /*
     * IS_SIEM_ENABLED
     */
    public static final String IS_SIEM_ENABLED = "IS_SIEM_ENABLED";
    public static final int IS_SIEM_ENABLED_IDX = 12;

        /*
     * IS_MAIL_ALERT_ENABLED
     */
    public static final String IS_MAIL_ALERT_ENABLED = "IS_MAIL_ALERT_ENABLED";
    public static final int IS_MAIL_ALERT_ENABLED_IDX = 13;

        /*
     * MAIL_ADDRESS
     */
    public static final String MAIL_ADDRESS = "MAIL_ADDRESS";
    public static final int MAIL_ADDRESS_IDX = 14;
    }
