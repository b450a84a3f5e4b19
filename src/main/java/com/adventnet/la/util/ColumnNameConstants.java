/*
 * Collects database column names as string constants, grouped by comments into areas such as
 * devices, reports, filters and notifications, so queries can name columns through one shared
 * identifier. A constant gives only the column name; the table comes from the query that uses it,
 * which is why many constants in different groups hold the same string. Because these are
 * compile-time constants, their values are copied into calling classes when those are compiled, so
 * a changed value takes effect only after the callers are recompiled.
 */
package com.adventnet.la.util;

/*
 * This is a constants file, where all the String Constants which are initialized at compile time would be stored.
 * This class holds all frequently used column names.
 * Please update this file with all the frequently used column names
 */

public class ColumnNameConstants {
    //Devices
    public static final String HOST_ID_COLUMN = "HOST_ID";
    public static final String HOST_NAME_COLUMN = "HOST_NAME";
    public static final String HOST_DISPLAY_NAME_COLUMN = "DISPLAY_NAME";
    /**
     * Holds "TYPE", the same value as TYPE_COLUMN, NOTIFICATION_TYPE and LOGFILTER_TYPE.
     */
    public static final String DEVICE_TYPE_COLUMN = "TYPE";
    /**
     * "HOSTID" has no underscore and differs from HOST_ID_COLUMN; the two are different strings
     * and cannot be swapped.
     */
    public static final String HOSTID_COLUMN = "HOSTID";
    /**
     * "GROUPID" is also the value of GROUPID_COLUMN, HOSTGROUPFILTER_GROUPID and
     * DEVICEGROUPTOLOGFILTER_GROUPID.
     */
    public static final String DEVICE_GROUPID_COLUMN = "GROUPID";
    /**
     * A bare "ID", shared with SYSLOGFILTER_ID, USERTOSYSLOGFILTER_ID, LOGFILTER_ID,
     * FILTERLOGTYPEGROUPS_ID and USERTOLOGFILTER_ID.
     */
    public static final String DEVICE_GROUP_ID_COLUMN = "ID";
    /**
     * "NAME" is shared with SYSLOGFILTER_NAME, LOGFILTER_NAME and FILTERLOGTYPEGROUPS_NAME.
     */
    public static final String DEVICE_GROUP_NAME_COLUMN = "NAME";
    public static final String DEVICE_IMAGE_COLUMN = "IMAGE";
    public static final String TYPE_COLUMN = "TYPE";
    
    //Formats
    public static final String PREDEFINED_REPORTS_AVAILABLE = "PREDEFINED_REPORTS_AVAILABLE";
    /**
     * FORMATID and FORMATNAME are spelled without underscores in their values.
     */
    public static final String FORMAT_ID = "FORMATID";
    public static final String FORMAT_NAME = "FORMATNAME";
    
    //system configuration
    public static final String COLUMN_CONF_NAME = "CONF_NAME";
    /**
     * CommonUtil uses these same two strings as literals when it reads SystemConfigurations, so
     * changing the values here does not change that lookup.
     */
    public static final String COLUMN_CONF_VALUE = "CONF_VALUE";
    public static final String DEFAULT_CONF_VALUE = "DEFAULT_CONF_VALUE";
    
    //tags
    public static final String TAG_NAME = "TAG_NAME";
    
    //Applications
    public static final String APP_ID = "APPID";
    
    //reports
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String KEY_COLUMN = "KEY";
    public static final String VIEW_NAME = "VIEW_NAME";
    
    //configuration policy
    public static final String POLICY_ID_COLUMN = "POLICY_ID";
    /**
     * POLICYID without an underscore is a different string from POLICY_ID above.
     */
    public static final String POLICYID_COLUMN = "POLICYID";
    public static final String POLICY_NAME_COLUMN = "POLICY_NAME";
    
    //resource holders
    public static final String GROUP_ID_COLUMN = "GROUP_ID";
    /**
     * Pairs with and without an underscore, such as GROUPID and GROUP_ID, RBBID and RBB_ID, or
     * CATEGORYID and CATEGORY_ID, are distinct values; pick the one matching the column's
     * spelling.
     */
    public static final String GROUPID_COLUMN = "GROUPID";
    public static final String RBBID_COLUMN = "RBBID";
    public static final String RBB_ID_COLUMN = "RBB_ID";
    
    public static final String CATEGORYID_COLUMN = "CATEGORYID";
    public static final String CATEGORY_ID_COLUMN = "CATEGORY_ID";
    
    /**
     * Same value as PREDEFINED_METRACKER_GROUP_NAME.
     */
    public static final String GROUP_NAME_COLUMN = "GROUP_NAME";
    public static final String RBB_NAME_COLUMN = "RBB_NAME";
    public static final String CATEGORY_NAME_COLUMN = "CATEGORY_NAME";
    
    //predefined reports
    public static final String PRODUCT_REPORT_ID_COLUMN = "PRODUCT_REPORT_ID";
    /**
     * REPORT_ID differs from REPORTID_COLUMN further down.
     */
    public static final String REPORT_ID_COLUMN = "REPORT_ID";
    public static final String PRODUCT_ID_COLUMN = "PRODUCT_ID";
    /**
     * ISENABLED and ISCHECKED have no underscore after IS, unlike IS_PREDEFINED and IS_VISIBLE.
     */
    public static final String ISENABLED_COLUMN = "ISENABLED";
    public static final String REPORT_NAME_COLUMN = "REPORT_NAME";
    
    //filter conditions
    public static final String FIELD_ID_COLUMN = "FIELD_ID";
    public static final String FIELD_NAME_COLUMN = "FIELD_NAME";
    public static final String VIEW_ORDER_COLUMN = "VIEW_ORDER";

    public static final String COUNTRY_ID_COLUMN = "COUNTRY_ID";
    public static final String COUNTRY_NAME_COLUMN = "COUNTRY_NAME";
    public static final String ISCHECKED_COLUMN = "ISCHECKED";
    
    public static final String POLICY_STATUS_COLUMN = "POLICY_STATUS";
    
    /**
     * Same value as LOGFILTER_IS_PREDEFINED.
     */
    public static final String IS_PREDEFINED = "IS_PREDEFINED";

    public static final String POLICY_DESC = "POLICY_DESC";
    public static final String IS_VISIBLE = "IS_VISIBLE";
    
    public static final String REPORTID_COLUMN = "REPORTID";
    
    public static final String FILTERNAME_COLUMN = "FILTERNAME";
    
    public static final String EXP_ID_COLUMN = "EXP_ID";
    
    public static final String COLUMN_NAME_COLUMN = "COLUMN_NAME";
    /**
     * Same "VALUE" string as the VALUE constant in the criteria group.
     */
    public static final String VALUE_COLUMN = "VALUE";
    
    public static final String SEQUENCE_ID_COLUMN = "SEQUENCE_ID";
    
    public static final String DESTINATION_SEQUENCE_NUMBER_COLUMN = "DESTINATION_SEQUENCE_NUMBER";
    
    public static final String PUBLISH_TOALL_COLUMN = "PUBLISH_TOALL";
    
    /**
     * Declared final static rather than static final; the order has no effect.
     */
    public final static String LOG_TYPE = "LOG_TYPE";
    public final static String IMPID = "IMPID";
    public final static String NOTIFICATION_TYPE = "TYPE";
    public final static String NOTIFICATION_PORT = "PORT";
    public final static String NOTIFICATION_MESSAGE = "MESSAGE";

    public final static String PREDEFINED_METRACKER_GROUP_NAME = "GROUP_NAME";
    public final static String PREDEFINED_METRACKER_ALERT_NAME = "ALERT_NAME";
    public final static String PREDEFINED_METRACKER_COUNT = "COUNT";
    public final static String METRACKER_ELA_ACTION_NAME = "ACTION_NAME";
    public final static String METRACKER_ELA_ACTION_HIT_COUNT = "HIT_COUNT";
    
    
    /**
     * Same value as USERTOSYSLOGFILTER_USER_ID and USERTOLOGFILTER_USER_ID.
     */
    public static final String USER_ID = "USER_ID";
    
    public static final String NOTIFID = "NOTIFID";
    public static final String NOTIFNAME = "NOTIFNAME";
    
    public static final String CLASS_NAME = "CLASS_NAME";
    
    //logalert criteria
    public static final String CRIT_ID_COLUMN = "CRIT_ID";
    public static final String TABLE_NAME = "TABLE_NAME";
    public static final String COMPARATOR = "COMPARATOR";
    public static final String MATCH_ALL = "MATCH_ALL";

    public static final String CRITERIA_NAME = "CRITERIA_NAME";
    public static final String VALUE = "VALUE";
    /**
     * Same value as SYSLOGFILTER_STATUS and LOGFILTER_STATUS.
     */
    public static final String STATUS = "STATUS";
    
    
    public static final String AGENT_ID_COLUMN = "AGENT_ID";
    public static final String SLID_COLUMN = "SLID";
    
    //sms call 
    public static final String SMS_PROVIDER_NAME = "PROVIDER_NAME";
    public static final String SMS_PROVIDER_ID = "PROVIDER_ID";
    
    public static final String MAIL_ID = "MAIL_ID";
    public static final String MAIL_SUBJECT = "MAIL_SUBJECT";
    public static final String THRESHOLD = "THRESHOLD";
    /**
     * The constant names drop underscores that the values keep: SENDMAILTOADMINS holds
     * "SEND_MAIL_TO_ADMINS" and SPECIFICMAILID holds "SPECIFIC_MAIL_ID".
     */
    public static final String SENDMAILTOADMINS = "SEND_MAIL_TO_ADMINS";
    public static final String SPECIFICMAILID = "SPECIFIC_MAIL_ID";
    
    /**
     * Names and values order their words differently, for example REFERENCE_TABLE_FOR_MAPPING
     * holds "MAPPING_REFERENCE_TABLE".
     */
    public static final String REFERENCE_TABLE_FOR_MAPPING = "MAPPING_REFERENCE_TABLE";
    public static final String REFERENCE_COLUMN_FOR_MAPPING = "MAPPING_REFERENCE_COLUMN";
    public static final String ADDITIONAL_PARAMS_STR = "ADDITIONAL_PARAMS_STR";
    
    public static final String FORMAT = "FORMAT";
    
    //SYSLOGFILTER
    
    public static final String SYSLOGFILTER_ID = "ID";
    public static final String SYSLOGFILTER_NAME = "NAME";
    public static final String SYSLOGFILTER_STATUS = "STATUS";
    
    
    /**
     * "FILTERID" is also held by HOSTGROUPFILTER_FILTERID, DEVICETOLOGFILTER_FILTERID and
     * DEVICEGROUPTOLOGFILTER_FILTERID.
     */
    public static final String HOSTFILTER_FILTERID = "FILTERID";
    public static final String HOSTFILTER_HOSTID = "HOSTID";
    
    public static final String HOSTGROUPFILTER_FILTERID = "FILTERID";
    public static final String HOSTGROUPFILTER_GROUPID = "GROUPID";

    public static final String USERTOSYSLOGFILTER_ID = "ID";
    public static final String USERTOSYSLOGFILTER_USER_ID = "USER_ID";

    public static final String LOGFILTER_ID = "ID";
    public static final String LOGFILTER_NAME = "NAME";
    public static final String LOGFILTER_STATUS = "STATUS";
    public static final String LOGFILTER_IS_PREDEFINED = "IS_PREDEFINED";
    public static final String LOGFILTER_TYPE = "TYPE";
    public static final String LOGFILTER_LOGTYPE_GROUP_ID = "LOGTYPE_GROUP_ID";
    public static final String LOGFILTER_CRITERIA = "CRITERIA";

    public static final String DEVICETOLOGFILTER_FILTERID = "FILTERID";
    /**
     * "DEVICEID" here has no underscore, unlike DEVICE_ID in the reports group.
     */
    public static final String DEVICETOLOGFILTER_DEVICEID = "DEVICEID";

    public static final String DEVICEGROUPTOLOGFILTER_FILTERID = "FILTERID";
    public static final String DEVICEGROUPTOLOGFILTER_GROUPID = "GROUPID";

    public static final String FILTERLOGTYPEGROUPS_ID = "ID";
    public static final String FILTERLOGTYPEGROUPS_NAME = "NAME";
    public static final String FILTERLOGTYPEGROUPS_SORT_ORDER = "SORT_ORDER";
    public static final String FILTERLOGTYPEGROUPS_TITLE = "TITLE";

    public static final String USERTOLOGFILTER_ID = "ID";
    public static final String USERTOLOGFILTER_USER_ID = "USER_ID";

    public static final String LOGTYPEMAPPING_LTYPE = "LTYPE";
    public static final String LOGTYPEMAPPING_LVALUE = "LVALUE";

    /**
     * Same value as GROUP_ID_COLUMN.
     */
    public static final String DEVICE_TYPE_DETAILS_GROUP_ID = "GROUP_ID";
    public static final String DEVICE_TYPE_DETAILS_DEVICE_NAME = "DEVICE_NAME";
    /**
     * Repeats the values of PREDEFINED_REPORTS_AVAILABLE and FORMAT_NAME under table-prefixed
     * names.
     */
    public static final String FORMATDETAILS_PREDEFINED_REPORTS_AVAILABLE = "PREDEFINED_REPORTS_AVAILABLE";
    public static final String FORMATDETAILS_FORMATNAME = "FORMATNAME";

	public static final String VIEW_ID = "VIEW_ID";
	
	public static final String TAB_NAME = "TAB_NAME";
    
    public static final String CONTAINER_NAME = "CONTAINER_NAME";
    
}
