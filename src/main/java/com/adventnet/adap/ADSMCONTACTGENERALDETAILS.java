/*
 * Defines the name of the ADSMContactGeneralDetails table and its 11 columns, each as a String
 * constant plus an int _IDX, with positions starting at 1 and going up by one to 11 in declaration
 * order.
 */
package com.adventnet.adap;

public final class ADSMCONTACTGENERALDETAILS {
    private ADSMCONTACTGENERALDETAILS() {
    }

    public static final String TABLE = "ADSMContactGeneralDetails";

    public static final String OBJECT_GUID = "OBJECT_GUID";
    public static final int OBJECT_GUID_IDX = 1;

    public static final String NAME = "NAME";
    public static final int NAME_IDX = 2;

    /**
     * NAME and CANONICAL_NAME are at positions 2 and 3, the reverse of the computer and group
     * detail classes, so a shared column name does not mean a shared index.
     */
    public static final String CANONICAL_NAME = "CANONICAL_NAME";
    public static final int CANONICAL_NAME_IDX = 3;

    public static final String COMMON_NAME = "COMMON_NAME";
    public static final int COMMON_NAME_IDX = 4;

    public static final String DISTINGUISHED_NAME = "DISTINGUISHED_NAME";
    public static final int DISTINGUISHED_NAME_IDX = 5;

    public static final String OU_NAME = "OU_NAME";
    public static final int OU_NAME_IDX = 6;

    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final int DISPLAY_NAME_IDX = 7;

    public static final String PARENT = "PARENT";
    public static final int PARENT_IDX = 8;

    public static final String DOMAIN_NAME = "DOMAIN_NAME";
    public static final int DOMAIN_NAME_IDX = 9;

    public static final String IS_DELETED = "IS_DELETED";
    public static final int IS_DELETED_IDX = 10;

    public static final String WHEN_CHANGED = "WHEN_CHANGED";
    public static final int WHEN_CHANGED_IDX = 11;
}
