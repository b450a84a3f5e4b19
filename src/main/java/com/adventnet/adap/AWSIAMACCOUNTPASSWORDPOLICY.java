/*
 * Supplies the AwsIAMAccountPasswordPolicy table name in TABLE and its 17 columns. Each column has
 * a String constant whose value equals its field name, plus an _IDX int running from 1 to 17 in
 * declaration order. The class has no state or methods, so callers only read these static fields.
 */
package com.adventnet.adap;

public final class AWSIAMACCOUNTPASSWORDPOLICY
{
    /**
     * The private constructor keeps the class from being instantiated, so its members are reached
     * only statically.
     */
    private  AWSIAMACCOUNTPASSWORDPOLICY(){}
    public static final String TABLE = "AwsIAMAccountPasswordPolicy";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    /**
     * These values are compile-time constants, so Java copies them into calling classes; after
     * renumbering an index, recompile every caller or it keeps the old number.
     */
    public static final int UNIQUE_ID_IDX = 1;

    public static final String MIN_PASS_LENGTH = "MIN_PASS_LENGTH";

    public static final int MIN_PASS_LENGTH_IDX = 2;

    public static final String REQ_LOWER_CASE = "REQ_LOWER_CASE";

    public static final int REQ_LOWER_CASE_IDX = 3;

    public static final String EXPIRE_PASSWORD = "EXPIRE_PASSWORD";

    public static final int EXPIRE_PASSWORD_IDX = 4;

    public static final String REQ_NUMBER = "REQ_NUMBER";

    public static final int REQ_NUMBER_IDX = 5;

    public static final String PASS_REUSE_PREVENTION = "PASS_REUSE_PREVENTION";

    public static final int PASS_REUSE_PREVENTION_IDX = 6;

    public static final String MAX_PASSWORD_AGE = "MAX_PASSWORD_AGE";

    public static final int MAX_PASSWORD_AGE_IDX = 7;

    public static final String HARD_EXPIRY = "HARD_EXPIRY";

    public static final int HARD_EXPIRY_IDX = 8;

    public static final String REQ_UPPER_CASE = "REQ_UPPER_CASE";

    public static final int REQ_UPPER_CASE_IDX = 9;

    public static final String ALLOW_USER_TO_CHANGE_PASS = "ALLOW_USER_TO_CHANGE_PASS";

    public static final int ALLOW_USER_TO_CHANGE_PASS_IDX = 10;

    public static final String REQ_SYMBOL = "REQ_SYMBOL";

    public static final int REQ_SYMBOL_IDX = 11;

    public static final String OWNER_ID = "OWNER_ID";

    public static final int OWNER_ID_IDX = 12;

    public static final String REGION_NAME = "REGION_NAME";

    public static final int REGION_NAME_IDX = 13;

    public static final String RESOURCE_NAME = "RESOURCE_NAME";

    public static final int RESOURCE_NAME_IDX = 14;

    public static final String RESOURCE_ID = "RESOURCE_ID";

    public static final int RESOURCE_ID_IDX = 15;

    public static final String GEN_ID = "GEN_ID";

    /**
     * GEN_ID is 16 here, while the same column name has other indexes in other tables of this
     * package (2 in the mapping tables, 7 in AWSIAMATTACHEDGROUPPOLICY), so take the index from
     * the class for the table being read.
     */
    public static final int GEN_ID_IDX = 16;

    public static final String JSON_DATA = "JSON_DATA";

    public static final int JSON_DATA_IDX = 17;

}
