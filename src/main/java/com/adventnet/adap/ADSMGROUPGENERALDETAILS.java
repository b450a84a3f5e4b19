/*
 * Holds the name of the ADSMGroupGeneralDetails table and its 13 column names as String constants,
 * each with an int _IDX giving its 1-based position, numbered 1 to 13 in declaration order.
 * Because they are static final constants with literal values, the compiler copies them into the
 * classes that use them.
 */
package com.adventnet.adap;

public final class ADSMGROUPGENERALDETAILS {
    private ADSMGROUPGENERALDETAILS() {
    }

    public static final String TABLE = "ADSMGroupGeneralDetails";

    public static final String OBJECT_GUID = "OBJECT_GUID";
    public static final int OBJECT_GUID_IDX = 1;

    public static final String CANONICAL_NAME = "CANONICAL_NAME";
    public static final int CANONICAL_NAME_IDX = 2;

    public static final String NAME = "NAME";
    public static final int NAME_IDX = 3;

    public static final String COMMON_NAME = "COMMON_NAME";
    public static final int COMMON_NAME_IDX = 4;

    public static final String DISTINGUISHED_NAME = "DISTINGUISHED_NAME";
    public static final int DISTINGUISHED_NAME_IDX = 5;

    public static final String GROUP_TYPE = "GROUP_TYPE";
    public static final int GROUP_TYPE_IDX = 6;

    public static final String GROUP_SCOPE = "GROUP_SCOPE";
    public static final int GROUP_SCOPE_IDX = 7;

    public static final String SID_STRING = "SID_STRING";
    public static final int SID_STRING_IDX = 8;

    public static final String DOMAIN_NAME = "DOMAIN_NAME";
    public static final int DOMAIN_NAME_IDX = 9;

    public static final String OU_NAME = "OU_NAME";
    public static final int OU_NAME_IDX = 10;

    public static final String IS_DELETED = "IS_DELETED";
    public static final int IS_DELETED_IDX = 11;

    public static final String WHEN_CHANGED = "WHEN_CHANGED";
    public static final int WHEN_CHANGED_IDX = 12;

    /**
     * SAM_ACCOUNT_NAME is last here at 13, after WHEN_CHANGED, while ADSMCOMPUTERGENERALDETAILS
     * places it at 14, ahead of WHEN_CHANGED. When reading this table, the index must come from
     * this class.
     */
    public static final String SAM_ACCOUNT_NAME = "SAM_ACCOUNT_NAME";
    public static final int SAM_ACCOUNT_NAME_IDX = 13;

}
