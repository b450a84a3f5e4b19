/*
 * Holds fixed values shared by search profile code: numeric ids for directory object kinds and for
 * built-in search profiles, plus the names of the database tables and columns that store profiles.
 * The class has no state or methods, so callers read the constants directly, and changing a value
 * changes what every reader looks up.
 */
package com.adventnet.sym.adsm.common.server.admin;

public class SearchProfileConstants
{
    // Object Ids
    public static final int USER_OBJECT = 1;
    /**
     * Object ids are consecutive ints from 1 to 5, one per directory object kind.
     */
    public static final int GROUP_OBJECT = 2;
    public static final int COMPUTER_OBJECT = 3;
    public static final int CONTACT_OBJECT = 4;
    public static final int ORGANIZATIONAL_UNIT_OBJECT = 5;
    // Static profile Ids
    public static final int BULK_MODIFICATION_SEARCH_PROFILE_ID = 3;
    public static final Long AD_SEARCH_PROFILE_ID = 6L;
    public static final Long REST_API_SEARCH_PROFILE_ID = 8L;
    public static final Long MOBILE_APPS_USER_REPORT_LIST_SEARCH_PROFILE_ID = 9L;
    public static final Long MOBILE_APPS_USER_DETAILS_SEARCH_PROFILE_ID = 10L;
    public static final Long MOBILE_APPS_COMPUTER_REPORT_LIST_SEARCH_PROFILE_ID = 11L;
    public static final Long MOBILE_APPS_COMPUTER_DETAILS_SEARCH_PROFILE_ID = 12L;
    public static final Long AUTOMATION_CSV_KEY_ATTRIBUTES_SEARCH_PROFILE_ID = 14L;
    public static final Long AUTOMATION_CSV_USER_CREATION_MODIFICATION_TEMPLATE_SEARCH_PROFILE_ID = 15L;
    public static final Long SINGLE_MODIFICATION_SEARCH_PROFILE_ID = 2L;

    // Table names
    public static final String ADSM_SEARCH_PROFILE_TABLE = "ADSMSearchProfile";
    public static final String ADSM_SP_DISPLAY_COLUMNS_TABLE = "ADSMSPDisplayColumns";
    public static final String ADSM_SP_SEARCH_COLUMNS_TABLE = "ADSMSPSearchColumns";
    public static final String ADSM_SP_DOMAINS_TABLE = "ADSMSPDomains";
    public static final String ADSM_SP_OUS_TABLE = "ADSMSPOUs";
    public static final String ADSM_SP_OBJECTS_TABLE = "ADSMSPObjects";
    public static final String ADSM_ATTRIBUTE_DETAILS_TABLE = "ADSMAttributeDetails";

    /**
     * Column names used when reading or writing rows of those tables.
     */
    public static final String  SEARCH_PROFILE_ID= "SEARCH_PROFILE_ID";
    public static final String  SEARCH_DOMAIN_ID= "SEARCH_DOMAIN_ID";
    public static final String  ATTRIB_ID = "ATTRIB_ID";
    public static final String  OBJECT_ID = "OBJECT_ID";
    public static final String  ATTRIB_LDAP_NAME = "ATTRIB_LDAP_NAME";
    public static final String  ATTRIB_COLUMN_NAME = "ATTRIB_COLUMN_NAME";
    public static final String  IS_SORT = "IS_SORT";
    /**
     * The stored column name is ATTRIB_DISP_NAME, which is shorter than the constant name.
     */
    public static final String  ATTRIB_DISPLAY_NAME = "ATTRIB_DISP_NAME";
    public static final String  TABLE_NAME = "TABLE_NAME";
    public static final String  PRIORITY_COLUMN = "PRIORITY";
    public static final String  DOMAIN_NAME = "DOMAIN_NAME";
    public static final String  OU_DISTINGUISHED_NAME = "OU_DISTINGUISHED_NAME";
    public static final String  SEARCH_PROFILE_NAME = "SEARCH_PROFILE_NAME";

}
