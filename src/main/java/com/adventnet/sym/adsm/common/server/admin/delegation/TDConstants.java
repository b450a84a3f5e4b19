/*
 * Holds shared names and values for technician delegation: database table and column names as
 * string literals, access-type and audit-result flags as ints, and many Long identifiers fetched
 * through DBObjectUtil.getUVHValues when the class is first initialized. The String and int fields
 * are compile-time constants, so other classes get them copied in at compile time, and reading
 * them does not initialize this class. The Long and Long[] fields are not compile-time constants.
 * The first access to any of them runs every static initializer in the class, in the order
 * written.
 */
package com.adventnet.sym.adsm.common.server.admin.delegation;

import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

public class TDConstants {

//TD DB Constants...
	
	public static final String USER_ROLE_ACTIONS = "ADAPUserRoleActions";
	public static final String USER_ROLES = "ADAPUserRoles";
	public static final String USER_ROLE_ACTION_MAP = "ADAPRoleActionMapping";
	public static final String USER_ACTION_TYPES = "ADAPUserActionTypes";
	public static final String USER_ROLE_MAP = "ADAPUserRoleMapping";
	public static final String USER_AUDIT_INFO = "ADAPUserAuditInfo";
	public static final String USER_VS_OU_MAP = "ADAPUsersVsOUMapping";
	/**
	 * This differs from TABS_TABLE_NAME by a trailing space, so the two strings are not equal and
	 * cannot replace each other where an exact compare or concatenation is done.
	 */
	public static final String ADAP_TABS = "ADAPTotalTabs ";
	public static final String USER_LOCALE = "User_Locale";
    public static final String TABS_TABLE_NAME = "ADAPTotalTabs";
	public static final String TECHICIAN_VS_OU_DELEGATION = "ADAPTechOUBasedDelegation";
	public static final String TECH_TOP_LEVEL_VS_OU_DELEGATION = "ADAPTopLevelOUDelegation";
	
	public static final String ACTION_SEVERITY_TABLE = "ADAPUserAuditSeverities";
	public static final String TECH_TOP_LEVEL_INFO = "AUDTechnicianTopLevelConfig";
	public static final String TECH_TOP_LEVEL_MAP = "AUDTechUserMapping";
	
	
// Tables Fields..	
	
	public static final String ACTION_ID = "ACTION_ID";
	public static final String ACTION_NAME = "ACTION_NAME";
	public static final String PRIORITY_ID = "PRIORITY_ID";
	public static final String PARENT_ID = "PARENT_ID";
	public static final String AUDIT_NAME = "AUDIT_NAME";
	public static final String SEVERITY = "SEVERITY";
	public static final String ROLE_ID = "ROLE_ID";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String NAME = "NAME";
	public static final String IS_ENABLED = "IS_ENABLED";
	public static final String DELEGATED_DOMAIN = "DELEGATED_DOMAIN";
	public static final String COMMON_NAME = "COMMON_NAME";
	public static final String DISPLAY_NAME = "DISPLAY_NAME";
	public static final String EMAIL_ADDRESS = "EMAIL_ADDRESS";
	public static final String IS_AUDIT_ENABLED = "IS_AUDIT_ENABLED"; 
	public static final String LOCALE_ID = "LOCALE_ID";
	public static final String ACCESS_TYPE = "ACCESS_TYPE";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final String OBJECT_CLASS = "OBJECT_CLASS";
	public static final String DOMAIN_NAME = "DOMAIN_NAME";
	public static final String OBJECT_GUID = "OBJECT_GUID";
	public static final String USER_ID = "USER_ID";
	public static final String LOGIN_ID = "LOGIN_ID";
	
// Access Types...
	
	public static final int FULL_ACCESS = 1024;
	public static final int DENY_ACCESS = 2;
	public static final int READ_ACCESS = 4;
	public static final int MODIFY_ACCESS = 8;
	public static final int DELETE_ACCESS = 16;
	public static final int CREATE_ACCESS =512;
	
// Audit Success/Failure Constants	
	
	public static final int SUCCESS = 8;
	public static final int FAILURE = 16;
	
	
	/**
	 * The key joins the table name, the column literal and the number with colons, here
	 * "ADAPUserRoleActions:action_id:1". The field holds whatever getUVHValues returns for that
	 * table and key, not the literal 1. If the call throws an unchecked exception, TDConstants
	 * fails to initialize, and later uses of the class get NoClassDefFoundError.
	 */
	public static final Long REPORT_ACTION_ID = DBObjectUtil.getUVHValues(USER_ROLE_ACTIONS, USER_ROLE_ACTIONS+":"+"action_id"+":"+"1");
	public static final Long ADMIN_ACTION_ID = DBObjectUtil.getUVHValues(USER_ROLE_ACTIONS, USER_ROLE_ACTIONS+":"+"action_id"+":"+"2");
	public static final Long CONFIG_ACTION_ID = DBObjectUtil.getUVHValues(USER_ROLE_ACTIONS, USER_ROLE_ACTIONS+":"+"action_id"+":"+"3");
	public static final Long OTHERS_ACTION_ID = DBObjectUtil.getUVHValues(USER_ROLE_ACTIONS, USER_ROLE_ACTIONS+":"+"action_id"+":"+"4");
	public static final Long AZURE_ACTION_ID=DBObjectUtil.getUVHValues(USER_ROLE_ACTIONS, USER_ROLE_ACTIONS+":"+"action_id"+":"+"5");
	
	public static final Long FILE_AUDIT_TAB_ID = DBObjectUtil.getUVHValues(USER_ROLE_ACTIONS, USER_ROLE_ACTIONS+":"+"action_id"+":"+"102");
	public static final Long SERVER_AUDIT_TAB_ID = DBObjectUtil.getUVHValues(USER_ROLE_ACTIONS, USER_ROLE_ACTIONS+":"+"action_id"+":"+"107");
	
	public static final Long HOME_TAB_ID = DBObjectUtil.getUVHValues(USER_ROLE_ACTIONS, USER_ROLE_ACTIONS+":"+"action_id"+":"+"2001");
	
	/**
	 * This passes all keys for one table in a single call and receives a Long[]. Each key follows
	 * the same table:action_id:number pattern as the single-value lookups.
	 */
	public static final Long[] SERVER_AUDIT_ACTIONS = DBObjectUtil.getUVHValues(USER_ROLE_ACTIONS,new String[]{ USER_ROLE_ACTIONS+":"+"action_id"+":"+"1018",
		 USER_ROLE_ACTIONS+":"+ "action_id"+":"+"1019",
		 USER_ROLE_ACTIONS+":"+"action_id"+":"+"1020",
		 USER_ROLE_ACTIONS+":"+"action_id"+":"+"1021",
		 USER_ROLE_ACTIONS+":"+"action_id"+":"+"1025"
	});

	/**
	 * The keys ending in 1028 and 112 in this list are also looked up alone, as MY_REPORTS and
	 * CUSTOM_REPORT_FOLDER, from identical strings.
	 */
	public static final Long[] REPORT_TAB_ACTIONS = DBObjectUtil.getUVHValues(USER_ROLE_ACTIONS,new String[]{ USER_ROLE_ACTIONS+":"+"action_id"+":"+"121",
		 USER_ROLE_ACTIONS+":"+ "action_id"+":"+"122",
		 USER_ROLE_ACTIONS+":"+"action_id"+":"+"101",		 
		 USER_ROLE_ACTIONS+":"+"action_id"+":"+"104",
		 USER_ROLE_ACTIONS+":"+"action_id"+":"+"105",		 		
		 USER_ROLE_ACTIONS+":"+"action_id"+":"+"106",
		 USER_ROLE_ACTIONS+":"+"action_id"+":"+"112",
		 USER_ROLE_ACTIONS+":"+"action_id"+":"+"1028"
	});
	
	/**
	 * Tab identifiers use TABS_TABLE_NAME with a tab_id segment, for example
	 * "ADAPTotalTabs:tab_id:5". An equal number in an action lookup builds a different key,
	 * because both the table and the column segment differ.
	 */
	public static final Long ADMIN_TAB_ID = DBObjectUtil.getUVHValues(TABS_TABLE_NAME, TABS_TABLE_NAME+":"+"tab_id"+":"+"5");
	public static final Long CONFIG_TAB_ID = DBObjectUtil.getUVHValues(TABS_TABLE_NAME, TABS_TABLE_NAME+":"+"tab_id"+":"+"4");
	/**
	 * This is the only lookup against the AUDCVConfig table and a cv_id column, giving the key
	 * "AUDCVConfig:cv_id:16000".
	 */
	public static final Long TECH_AUDIT_ID = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig"+":"+"cv_id"+":"+"16000");
	
    public static final Long AZURE_TAB_ID=DBObjectUtil.getUVHValues(TABS_TABLE_NAME, TABS_TABLE_NAME+":"+"tab_id"+":"+"11");
    public static final Long ANALYTICS_TAB_ID=DBObjectUtil.getUVHValues(TABS_TABLE_NAME, TABS_TABLE_NAME+":"+"tab_id"+":"+"10");
	
	/**
	 * Three action keys are passed in the order 110, 114, 113, and that order is what getUVHValues
	 * receives.
	 */
	public static final Long[] AZURE_TAB_ACTIONS = DBObjectUtil.getUVHValues(USER_ROLE_ACTIONS,new String[]{ USER_ROLE_ACTIONS+":"+"action_id"+":"+"110",
		 USER_ROLE_ACTIONS+":"+ "action_id"+":"+"114",
		 USER_ROLE_ACTIONS+":"+"action_id"+":"+"113"
	});
	public static final Long ENDPOINT_TAB_ID = DBObjectUtil.getUVHValues(TABS_TABLE_NAME, TABS_TABLE_NAME+":"+"tab_id"+":"+"12");
	public static final Long REPORTS_TAB_ID = DBObjectUtil.getUVHValues(TABS_TABLE_NAME, TABS_TABLE_NAME+":"+"tab_id"+":"+"2");
	public static final Long SERVERAUDIT_TAB = DBObjectUtil.getUVHValues(TABS_TABLE_NAME, TABS_TABLE_NAME+":"+"tab_id"+":"+"8");
	public static final Long FILE_AUDIT_TAB = DBObjectUtil.getUVHValues(TABS_TABLE_NAME, TABS_TABLE_NAME+":"+"tab_id"+":"+"7");
	
	/**
	 * This is a plain literal, not read from the database, so it is available without any lookup.
	 */
	public static final String LOCAL_MACHINE_NAME="ADAudit Plus Server";
	/**
	 * Qualifying USER_ROLE_ACTIONS with the class name changes nothing. As a compile-time constant
	 * it is already set before any of these lookups run, so declaration order does not matter for
	 * it.
	 */
	public static final Long MY_REPORTS=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"1028");
	public static final Long TECHNICIAN_MANAGEMENT = DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3013");
	public static final Long CONFIGURE_MEMBER_SERVER = DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3151");
 	public static final Long CONFIGURE_WORKSTATION = DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3153");
	public static final Long CONFIGURE_FILE_SERVERS = DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3051");
	public static final Long MY_REPORTS_1=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3119");
    public static final Long ALERT_TAB_ID=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"2009");
    public static final Long DOMAIN_SETTINGS=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3012");
    public static final Long CONFIG_FS=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3152");
    public static final Long CONFIG_FIM=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3155");
    public static final Long CONFIG_PRINTER=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3156");
    public static final Long CREATE_ALERT_PROFILE=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3059");
    public static final Long MODIFY_ALERT_PROFILE=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3058");
    public static final Long ADV_CONFIG_FS=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3060");
    public static final Long EXCLUDE_USER_ACC=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3016");
    public static final Long SCHEDULE_REPORTS=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3014");
    public static final Long CUSTOM_REPORTS=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3018");
    public static final Long AGGREGATE_REPORTS=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"2012");
    public static final Long USER_SEARCH=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"2013");
    public static final Long BUSINESS_HOURS=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3017");
    public static final Long ARCHIVE_EVENTS=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3022");
    public static final Long ALERT_ME=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3011");
    public static final Long CLEAR_ALERTS=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3021");
    public static final Long PROFILE_BASED_REPORTS=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"108");
    public static final Long WORKGROUP_SERVERS=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3158");
    public static final Long EXPORT_REPORT=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"2020");
    public static final Long ATTACK_PROFILES=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"601");

    
    /**
     * These are eight column names in a fixed order. LOGIN_AUDIT_COLUMNS contains every name here
     * except CREDENTIAL, but in another order, with SEVERITY last instead of seventh.
     */
    public static final String[] AUDIT_COLUMNS = {
        "CREDENTIAL","ACTION_ID","ACTION_CATEGORY","MESSAGE","ACCESS_TYPE","EVENT_TYPE","SEVERITY","ADDITIONAL_INFO"
    };
    
    /**
     * These are sixteen column names. ACTION_ID is seventh here but second in AUDIT_COLUMNS, so
     * code that works by position cannot share indexes between the two arrays.
     */
    public static final String[] LOGIN_AUDIT_COLUMNS = {
        "LOGIN_ID","USER_ID","LOGIN_NAME","SESSION_ID","CLIENT_IP_ADDRESS","CLIENT_HOST_NAME","ACTION_ID",
        "ACTION_CATEGORY","TIME_GENERATED","DOMAIN_NAME","MESSAGE","ACCESS_TYPE","EVENT_TYPE","ACCOUNT_ID","ADDITIONAL_INFO", "SEVERITY"
    };
    
    /**
     * This uses the same single-key pattern as the earlier action lookups. Being declared after
     * the arrays only affects when it runs during class initialization, since none of these values
     * depend on one another.
     */
    public static final Long CONNECTION_SETTINGS = DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3032");
    public static final Long SHOW_ALERT_MESSAGE=DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS,TDConstants.USER_ROLE_ACTIONS+":"+"action_id"+":"+"3041");
    public static final Long CUSTOM_REPORT_FOLDER = DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS, TDConstants.USER_ROLE_ACTIONS + ":" + "action_id" + ":" + "112");
    public static final Long AZURE_CUSTOM_REPORT_FOLDER = DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS, TDConstants.USER_ROLE_ACTIONS + ":" + "action_id" + ":" + "5012");
    public static final Long LICENSE = DBObjectUtil.getUVHValues(TDConstants.USER_ROLE_ACTIONS, TDConstants.USER_ROLE_ACTIONS + ":" + "action_id" + ":" + "3010");
   /**
    * This is a plain string, a compile-time constant like the other String fields, so reading it
    * does not trigger the database lookups above.
    */
   public static final String ACTION_CATEGORY_ASA="Attack Surface Analyzer";
}
