/*
 * Defines the name of the ADSMContainerDetails table and its seven column names as String
 * constants, with 1-based int _IDX positions running from 1 to 7.
 */
package com.adventnet.adap;

public final class ADSMCONTAINERDETAILS {
    private ADSMCONTAINERDETAILS() {
    }

    public static final String TABLE = "ADSMContainerDetails";

    public static final String DOMAIN_NAME = "DOMAIN_NAME";
    public static final int DOMAIN_NAME_IDX = 1;

    public static final String CANONICAL_NAME = "CANONICAL_NAME";
    public static final int CANONICAL_NAME_IDX = 2;

    public static final String NAME = "NAME";
    public static final int NAME_IDX = 3;

    public static final String DISTINGUISHED_NAME = "DISTINGUISHED_NAME";
    public static final int DISTINGUISHED_NAME_IDX = 4;

    /**
     * OBJECT_GUID is fifth here, not first as in the computer, contact and group detail classes,
     * because DOMAIN_NAME leads this table.
     */
    public static final String OBJECT_GUID = "OBJECT_GUID";
    public static final int OBJECT_GUID_IDX = 5;

    public static final String IS_DELETED = "IS_DELETED";
    public static final int IS_DELETED_IDX = 6;

    public static final String WHEN_CHANGED = "WHEN_CHANGED";
    public static final int WHEN_CHANGED_IDX = 7;
}
