/*
 * Defines the name of the ADAPUserRoleMapping table and its 15 columns as String constants, each
 * paired with an int _IDX giving its 1-based position; the positions run from 1 to 15 in
 * declaration order, with no gaps. These are compile-time constants that the compiler copies into
 * calling classes, so changing a name or an index requires rebuilding those callers.
 */
package com.adventnet.adap;

public final class ADAPUSERROLEMAPPING {
    private ADAPUSERROLEMAPPING() {
    }

    public static final String TABLE = "ADAPUserRoleMapping";

    public static final String ROLE_ID = "ROLE_ID";
    public static final int ROLE_ID_IDX = 1;

    public static final String LOGIN_ID = "LOGIN_ID";
    public static final int LOGIN_ID_IDX = 2;

    public static final String USER_ID = "USER_ID";
    public static final int USER_ID_IDX = 3;

    public static final String DELEGATED_DOMAIN = "DELEGATED_DOMAIN";
    public static final int DELEGATED_DOMAIN_IDX = 4;

    public static final String COMMON_NAME = "COMMON_NAME";
    public static final int COMMON_NAME_IDX = 5;

    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final int DISPLAY_NAME_IDX = 6;

    public static final String EMAIL_ADDRESS = "EMAIL_ADDRESS";
    public static final int EMAIL_ADDRESS_IDX = 7;

    public static final String IS_AUDIT_ENABLED = "IS_AUDIT_ENABLED";
    public static final int IS_AUDIT_ENABLED_IDX = 8;

    public static final String LOCALE_ID = "LOCALE_ID";
    public static final int LOCALE_ID_IDX = 9;

    public static final String BUSINESS_HOUR_ID = "BUSINESS_HOUR_ID";
    public static final int BUSINESS_HOUR_ID_IDX = 10;

    public static final String IS_CLOUD_DIR_DELEGATED = "IS_CLOUD_DIR_DELEGATED";
    public static final int IS_CLOUD_DIR_DELEGATED_IDX = 11;

    public static final String TENENT_NAME = "TENENT_NAME";
    public static final int TENENT_NAME_IDX = 12;

    public static final String TIME_ZONE = "TIME_ZONE";
    public static final int TIME_ZONE_IDX = 13;

    public static final String DATE_FORMAT = "DATE_FORMAT";
    public static final int DATE_FORMAT_IDX = 14;

    public static final String TIME_FORMAT = "TIME_FORMAT";
    /**
     * TIME_FORMAT is last at 15. A column appended after it would take 16, and a column inserted
     * earlier would shift the index of every column that follows.
     */
    public static final int TIME_FORMAT_IDX = 15;
}
