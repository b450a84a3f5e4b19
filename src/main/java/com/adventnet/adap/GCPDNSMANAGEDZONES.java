/*
 * Holds the fixed name strings for the GCPDnsManagedZones table: the TABLE name and eleven field
 * names, each paired with an _IDX int counting from 1 in declaration order. The class is final and
 * cannot be instantiated, so it is used only through these static constants.
 */
package com.adventnet.adap;

public final class GCPDNSMANAGEDZONES
{
    private GCPDNSMANAGEDZONES()
    {
    }

    /**
     * TABLE differs in letter case from the class name; read the table name from this constant
     * rather than deriving it.
     */
    public static final String TABLE ="GCPDnsManagedZones";
    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 2;
    public static final String REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 3;
    public static final String DNS_NAME = "DNS_NAME";
    public static final int DNS_NAME_IDX = 4;
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 5;
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 6;
    public static final String CREATION_TIME = "CREATION_TIME";
    public static final int CREATION_TIME_IDX = 7;
    /**
     * Identifier and string are spelled identically as VISIBILTY, and any reference must use that
     * exact spelling.
     */
    public static final String VISIBILTY = "VISIBILTY";
    public static final int VISIBILTY_IDX = 8;
    public static final String LABELS = "LABELS";
    public static final int LABELS_IDX = 9;
    /**
     * Indices continue without a gap up to DNSSECCONFIG at 11, the total field count.
     */
    public static final String SECURITY_STATE = "SECURITY_STATE";
    public static final int SECURITY_STATE_IDX = 10;
    public static final String DNSSECCONFIG = "DNSSECCONFIG";
    public static final int DNSSECCONFIG_IDX = 11;


}
