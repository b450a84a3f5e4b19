/*
 * Names the AUDThreatRule table and its five columns, positions 1 to 5. THREAT_GROUP_ID at 2 is
 * the same column name as the first column of AUDThreatGroup, and VARIABLE_ID, OPERATOR_ID and
 * OPERAND follow at 3 to 5.
 */
package com.adventnet.threat;

/*
 * Table structure for : AUDThreatRule
 */
public final class AUDTHREATRULE
    {
    private AUDTHREATRULE()
    {
    }

    public static final String TABLE = "AUDThreatRule";

        /*
     * THREAT_RULE_ID
     */
    public static final String THREAT_RULE_ID = "THREAT_RULE_ID";
    public static final int THREAT_RULE_ID_IDX = 1;

        /*
     * THREAT_GROUP_ID
     */
    public static final String THREAT_GROUP_ID = "THREAT_GROUP_ID";
    public static final int THREAT_GROUP_ID_IDX = 2;

        /*
     * VARIABLE_ID
     */
    public static final String VARIABLE_ID = "VARIABLE_ID";
    public static final int VARIABLE_ID_IDX = 3;

        /*
     * OPERATOR_ID
     */
    public static final String OPERATOR_ID = "OPERATOR_ID";
    public static final int OPERATOR_ID_IDX = 4;

        /*
     * OPERAND
     */
    public static final String OPERAND = "OPERAND";
    public static final int OPERAND_IDX = 5;
    }
