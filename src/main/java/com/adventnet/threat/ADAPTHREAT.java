/*
 * Names the AdapThreat table and each of its ten columns, pairing every column-name string with an
 * int position numbered 1 through 10 in declaration order. The class holds only constants and
 * cannot be instantiated, so callers use ADAPTHREAT.TABLE and the column constants directly.
 */
package com.adventnet.threat;

/*
 * Table structure for : AdapThreat
 */
public final class ADAPTHREAT
    {
    /**
     * The private constructor is the only constructor, so no instance can be made and every member
     * is reached statically.
     */
    private ADAPTHREAT()
    {
    }

    public static final String TABLE = "AdapThreat";

        /*
     * THREAT_ID
     */
    public static final String THREAT_ID = "THREAT_ID";
    /**
     * Positions start at 1, not 0, and each later column adds one, so inserting a column here
     * means renumbering every index after it.
     */
    public static final int THREAT_ID_IDX = 1;

        /*
     * THREAT_NAME
     */
    public static final String THREAT_NAME = "THREAT_NAME";
    public static final int THREAT_NAME_IDX = 2;

        /*
     * ACCOUNT_NAME
     */
    public static final String ACCOUNT_NAME = "ACCOUNT_NAME";
    public static final int ACCOUNT_NAME_IDX = 3;

        /*
     * EVENT_SOURCE
     */
    public static final String EVENT_SOURCE = "EVENT_SOURCE";
    public static final int EVENT_SOURCE_IDX = 4;

        /*
     * DOMAIN_NAME
     */
    public static final String DOMAIN_NAME = "DOMAIN_NAME";
    public static final int DOMAIN_NAME_IDX = 5;

        /*
     * THREAT_SEVERITY
     */
    public static final String THREAT_SEVERITY = "THREAT_SEVERITY";
    public static final int THREAT_SEVERITY_IDX = 6;

        /*
     * TECHNIQUE_NAME
     */
    public static final String TECHNIQUE_NAME = "TECHNIQUE_NAME";
    public static final int TECHNIQUE_NAME_IDX = 7;

        /*
     * TIME_GENERATED
     */
    public static final String TIME_GENERATED = "TIME_GENERATED";
    public static final int TIME_GENERATED_IDX = 8;

        /*
     * MODIFIED_TIME
     */
    public static final String MODIFIED_TIME = "MODIFIED_TIME";
    public static final int MODIFIED_TIME_IDX = 9;

        /*
     * FORMAT_MESSAGE
     */
    public static final String FORMAT_MESSAGE = "FORMAT_MESSAGE";
    /**
     * FORMAT_MESSAGE holds the highest index, 10, which equals the number of columns declared in
     * this class.
     */
    public static final int FORMAT_MESSAGE_IDX = 10;
    }
