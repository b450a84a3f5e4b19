/*
 * Holds the name of the ADSMComputerGeneralDetails table and its 17 column names as String
 * constants, each with a matching int _IDX for its position. Positions start at 1 and rise by one
 * per column through 17, following declaration order. The final class and private constructor
 * leave nothing but these static values, which the compiler inlines into any class that uses them.
 */
package com.adventnet.adap;

public final class ADSMCOMPUTERGENERALDETAILS {
    private ADSMCOMPUTERGENERALDETAILS() {
    }

    public static final String TABLE = "ADSMComputerGeneralDetails";

    public static final String OBJECT_GUID = "OBJECT_GUID";
    public static final int OBJECT_GUID_IDX = 1;

    /**
     * CANONICAL_NAME is 2 and NAME is 3 here, whereas ADSMCONTACTGENERALDETAILS has them at 3 and
     * 2. An _IDX must therefore come from the class for the table being read, even when the column
     * name is the same.
     */
    public static final String CANONICAL_NAME = "CANONICAL_NAME";
    public static final int CANONICAL_NAME_IDX = 2;

    public static final String NAME = "NAME";
    public static final int NAME_IDX = 3;

    public static final String COMMON_NAME = "COMMON_NAME";
    public static final int COMMON_NAME_IDX = 4;

    public static final String DNS_NAME = "DNS_NAME";
    public static final int DNS_NAME_IDX = 5;

    public static final String DISTINGUISHED_NAME = "DISTINGUISHED_NAME";
    public static final int DISTINGUISHED_NAME_IDX = 6;

    public static final String SID_STRING = "SID_STRING";
    public static final int SID_STRING_IDX = 7;

    public static final String DOMAIN_NAME = "DOMAIN_NAME";
    public static final int DOMAIN_NAME_IDX = 8;

    public static final String OU_NAME = "OU_NAME";
    public static final int OU_NAME_IDX = 9;

    public static final String ROLE = "ROLE";
    public static final int ROLE_IDX = 10;

    public static final String OPERATING_SYSTEM = "OPERATING_SYSTEM";
    public static final int OPERATING_SYSTEM_IDX = 11;

    public static final String VERSION = "VERSION";
    public static final int VERSION_IDX = 12;

    public static final String IS_DELETED = "IS_DELETED";
    public static final int IS_DELETED_IDX = 13;

    public static final String SAM_ACCOUNT_NAME = "SAM_ACCOUNT_NAME";
    public static final int SAM_ACCOUNT_NAME_IDX = 14;

    public static final String ACCOUNT_STATUS = "ACCOUNT_STATUS";
    public static final int ACCOUNT_STATUS_IDX = 15;

    public static final String WHEN_CHANGED = "WHEN_CHANGED";
    public static final int WHEN_CHANGED_IDX = 16;

    public static final String IS_MANUALLY_DISABLED_DELETED = "IS_MANUALLY_DISABLED_DELETED";
    public static final int IS_MANUALLY_DISABLED_DELETED_IDX = 17;
}
