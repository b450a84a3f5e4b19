/*
 * Defines the name of the ADSMDomainConfiguration table and its 20 columns as String constants,
 * each paired with an int _IDX numbered from 1 to 20 in declaration order. Like its sibling
 * classes, it is final, cannot be instantiated and has no methods. Its compile-time constants are
 * inlined into callers, which must be recompiled after any change here.
 */
package com.adventnet.adap;

public final class ADSMDOMAINCONFIGURATION {
    private ADSMDOMAINCONFIGURATION() {
    }

    public static final String TABLE = "ADSMDomainConfiguration";

    public static final String DOMAIN_NAME = "DOMAIN_NAME";
    public static final int DOMAIN_NAME_IDX = 1;

    public static final String DOMAIN_DNS_NAME = "DOMAIN_DNS_NAME";
    public static final int DOMAIN_DNS_NAME_IDX = 2;

    public static final String DOMAIN_FLAT_NAME = "DOMAIN_FLAT_NAME";
    public static final int DOMAIN_FLAT_NAME_IDX = 3;

    public static final String DOMAIN_CONTROLLER_ID = "DOMAIN_CONTROLLER_ID";
    public static final int DOMAIN_CONTROLLER_ID_IDX = 4;

    public static final String USER_NAME = "USER_NAME";
    public static final int USER_NAME_IDX = 5;

    public static final String PASSWORD = "PASSWORD";
    public static final int PASSWORD_IDX = 6;

    public static final String USER_DISTINGUISHED_NAME = "USER_DISTINGUISHED_NAME";
    public static final int USER_DISTINGUISHED_NAME_IDX = 7;

    /**
     * USER_DOMAIN_FLAT_NAME and USER_DOMAIN_DNS_NAME, at 8 and 9, are different columns from
     * DOMAIN_FLAT_NAME and DOMAIN_DNS_NAME, at 3 and 2; using the wrong constant reads a different
     * column.
     */
    public static final String USER_DOMAIN_FLAT_NAME = "USER_DOMAIN_FLAT_NAME";
    public static final int USER_DOMAIN_FLAT_NAME_IDX = 8;

    public static final String USER_DOMAIN_DNS_NAME = "USER_DOMAIN_DNS_NAME";
    public static final int USER_DOMAIN_DNS_NAME_IDX = 9;

    public static final String ROOT_DOMAIN_NAMING_CONTEXT = "ROOT_DOMAIN_NAMING_CONTEXT";
    public static final int ROOT_DOMAIN_NAMING_CONTEXT_IDX = 10;

    public static final String DEFAULT_NAMING_CONTEXT = "DEFAULT_NAMING_CONTEXT";
    public static final int DEFAULT_NAMING_CONTEXT_IDX = 11;

    public static final String SCHEMA_NAMING_CONTEXT = "SCHEMA_NAMING_CONTEXT";
    public static final int SCHEMA_NAMING_CONTEXT_IDX = 12;

    public static final String CONFIGURATION_NAMING_CONTEXT = "CONFIGURATION_NAMING_CONTEXT";
    public static final int CONFIGURATION_NAMING_CONTEXT_IDX = 13;

    public static final String IS_AUTHENTICATION_REQUIRED = "IS_AUTHENTICATION_REQUIRED";
    public static final int IS_AUTHENTICATION_REQUIRED_IDX = 14;

    public static final String IS_DEFAULT_DOMAIN = "IS_DEFAULT_DOMAIN";
    public static final int IS_DEFAULT_DOMAIN_IDX = 15;

    public static final String MESSAGE = "MESSAGE";
    public static final int MESSAGE_IDX = 16;

    public static final String LOG_ON_TO_OPTION = "LOG_ON_TO_OPTION";
    public static final int LOG_ON_TO_OPTION_IDX = 17;

    /**
     * ISSSL has no separating underscores, unlike the IS_ columns around it, and the String must
     * be used exactly as written to match the column name.
     */
    public static final String ISSSL = "ISSSL";
    public static final int ISSSL_IDX = 18;

    public static final String DOMAIN_TYPE = "DOMAIN_TYPE";
    public static final int DOMAIN_TYPE_IDX = 19;

    public static final String IS_AZUREAD_DS = "IS_AZUREAD_DS";
    /**
     * IS_AZUREAD_DS is last at 20, so a column appended after it would take 21.
     */
    public static final int IS_AZUREAD_DS_IDX = 20;

}
