/*
 * Holds the constants and shared settings for cloud directory auditing: table and column names,
 * field lists, date patterns, and API, plan and CDS type IDs looked up at class load through
 * DBObjectUtil.getUVHValues. A static block also computes two default service URLs. Several
 * statics, such as useMicrosoftGraphAPI, are plain public variables that other classes write at
 * run time, so their values depend on what has already run. Static initialisers run top to bottom,
 * so any lookup that feeds a later field must stay above it.
 */
package com.adventnet.sym.adsm.auditing.server.cloudaudit;

import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CDSConstants {
	
    public static final String AUDCDSCONFIGURATION = "AUDCDSConfiguration";
    public static final String AUDCDSAPILISTING = "AUDCDSAPIListing";
    public static final String AUDCDSAPIMAPPING = "AUDCDSAPIMapping";
    public static final String AUDCDSTYPES = "AUDCDSTypes";
    public static final String AUDCDSMONITORS = "AUDCDSMonitor";
    public static final String AUDCDSMONITORSKEY = "AUDCDSMonitorKey";
    public static final String AUDCDSLOGONINFO = "AUDCDSLogonInfo";
    public static final String AUDCDSAUDITLOGINFO = "AUDCDSAccountMgmt";
    public static final String AUDCATEGORIES = "AUDCategories";
    public static final String AUDCDSMONITORACTIONS = "AUDMonitorActions";
    public static final String AUDCDSMONITORAPIS = "AUDCDSMonitorApis";
    public static final String AUDMONITOR = "AUDMonitor";
    public static final String AUDACTION = "AUDAction";
    public static final String CATEGORY_ID = "CATEGORY_ID";
    public static final String CDS_NAME= "CDS_NAME";
    public static final String CDS_ID = "CDS_ID";
    public static final String API_ID = "API_ID";
    public static final String API_NAME = "API_NAME";
    public static final String CDSTYPE_ID = "CDSTYPE_ID";
    public static final String SCHEDULE_ID = "SCHEDULE_ID";
    public static final String MONITOR_ID = "MONITOR_ID";
    public static final String PLAN_ID = "PLAN_ID";
	public static final String AUDAZUREFORMATMESSAGES="AUDAzureFormatMessages";
	public static final String AUDCDSURLDETAILS="AUDCdsUrlDetails";
	public static final String AUDCDSWELLKNOWNAPP="AUDCdsWellKnownApp";
	public static final String AUDCDSPLANTYPES="AUDCDSPlanTypes";
	
    public static final int OSTYPE = 4;	
	/**
	 * These statics are not final: any class can reassign them at run time, and these starting
	 * values hold only until then.
	 */
	public static boolean isOnpremNeeded  =  true;
	public static boolean isProxyConfigured = false;
	public static boolean  isNewOldValueNeeded = false;
	public static int oAuthTokenExpiredRetryCount = 5;
	public static ArrayList<String> disableAlertForCloudStatusList = new ArrayList<String>();
	public static int eventFetchDelayTimeInMillis = 0;
	/**
	 * CDSAPIMigration.updateCDSType writes this together with the USE_MICROSOFT_API system
	 * parameter: true when moving to Microsoft Graph, false when moving back to Azure AD Graph.
	 */
	public static boolean useMicrosoftGraphAPI = true;
	public static int readTimeout = 0;
	/**
	 * Shared collections that start empty at class load; other code fills them.
	 */
	public static HashMap<String,String> tenantDomainsMap = new HashMap<String,String>();
	public static ArrayList<String> configuredDomainsList = new ArrayList<String>();
	
	//Columns retrieved from azure list content
	public static final String[] AZUREADUSER_COLUMNS = new String[]{"DisplayName", "UserPrincipalName", "MailNickName", "onPremisesSecurityIdentifier"}; 
	public static final String[] AZUREADGROUP_COLUMNS = new String[]{"DisplayName", "onPremisesSecurityIdentifier"};
	public static final String[] AZUREADSERVICEPRINCIPAL_COLUMNS = new String[]{"AppDisplayName", "AccountEnabled"};
	public static final String[] AZUREADDOMAIN_COLUMNS = new String[]{"Name", "AvailabilityStatus"};
	public static final String[] AZUREADTENANTINFO_COLUMNS = new String[]{"ObjectId", "City", "CompanyLastDirSyncTime", "Country", "CountryLetterCode", "DirSyncEnabled", "DisplayName", "PostalCode", "PreferredLanguage", "Street", "State", "TechnicalNotificationMails", "TelephoneNumber", "VerifiedDomains"};
	public static final String[] AUDITEVENT_COLUMNS = new String[]{"AuditData", "RecordType", "CreationDate","UserIds","Operations","Identity"};
	
	
	/**
	 * Each API ID comes from getUVHValues for the AUDCDSAPIListing table, using a key built as
	 * table:column:suffix, and is cast to Long. A null result passes the cast and leaves the
	 * constant null.
	 */
	public static final Long MICROSOFT_AUDIT_API_ID = (Long) DBObjectUtil.getUVHValues("AUDCDSAPIListing", "AUDCDSAPIListing:API_ID:0006");
	public static final Long MICROSOFT_SIGNIN_API_ID = (Long) DBObjectUtil.getUVHValues("AUDCDSAPIListing", "AUDCDSAPIListing:API_ID:0007");

	public static final Long MICROSOFT_RISKEVENTS_API_ID = (Long) DBObjectUtil.getUVHValues("AUDCDSAPIListing", "AUDCDSAPIListing:API_ID:0009");

	/**
	 * CDSAPIMigration swaps these with MICROSOFT_AUDIT_API_ID and MICROSOFT_SIGNIN_API_ID. The
	 * risk-events ID has no Azure counterpart, so it is inserted or deleted instead.
	 */
	public static final Long AZURE_AUDIT_API_ID = (Long) DBObjectUtil.getUVHValues("AUDCDSAPIListing", "AUDCDSAPIListing:API_ID:0002");
	public static final Long AZURE_SIGNIN_API_ID = (Long) DBObjectUtil.getUVHValues("AUDCDSAPIListing", "AUDCDSAPIListing:API_ID:0001");

	/**
	 * migrateToO365API changes the O365_AUDIT_API_ID mapping to O365_API_ID and deletes the
	 * sign-in and STS sign-in mappings.
	 */
	public static final Long O365_SIGNIN_API_ID = (Long) DBObjectUtil.getUVHValues("AUDCDSAPIListing", "AUDCDSAPIListing:API_ID:0003");
	public static final Long O365_AUDIT_API_ID = (Long) DBObjectUtil.getUVHValues("AUDCDSAPIListing", "AUDCDSAPIListing:API_ID:0004");
	public static final Long O365_STS_SIGNIN_API_ID = (Long) DBObjectUtil.getUVHValues("AUDCDSAPIListing", "AUDCDSAPIListing:API_ID:0005");
	public static final Long O365_API_ID = (Long) DBObjectUtil.getUVHValues("AUDCDSAPIListing", "AUDCDSAPIListing:API_ID:0008");

	/**
	 * Plan IDs from AUDCDSPlanTypes; the static block below also uses DEFAULT_PLAN to build
	 * azureAPI and o365API.
	 */
	public static final Long DEFAULT_PLAN = (Long) DBObjectUtil.getUVHValues(AUDCDSPLANTYPES, "AUDCDSPlanTypes:PLAN_ID:0001");
	public static final Long GCC_PLAN = (Long) DBObjectUtil.getUVHValues(AUDCDSPLANTYPES, "AUDCDSPlanTypes:PLAN_ID:0002");
	public static final Long DOD_PLAN = (Long) DBObjectUtil.getUVHValues(AUDCDSPLANTYPES, "AUDCDSPlanTypes:PLAN_ID:0003");
	public static final Long CHINA_PLAN = (Long) DBObjectUtil.getUVHValues(AUDCDSPLANTYPES, "AUDCDSPlanTypes:PLAN_ID:0004");
	public static final Long GERMANY_PLAN = (Long) DBObjectUtil.getUVHValues(AUDCDSPLANTYPES, "AUDCDSPlanTypes:PLAN_ID:0005");

	public static final Long MICROSOFT_AUDIT_GCC_API_ID = (Long)DBObjectUtil.getUVHValues(AUDCDSAPILISTING, "AUDCDSAPIListing:API_ID:0010");
	public static final Long MICROSOFT_SIGNIN_GCC_API_ID = (Long)DBObjectUtil.getUVHValues(AUDCDSAPILISTING, "AUDCDSAPIListing:API_ID:0011");
	public static final Long MICROSOFT_RISK_GCC_API_ID = (Long)DBObjectUtil.getUVHValues(AUDCDSAPILISTING, "AUDCDSAPIListing:API_ID:0012");

	public static final Long MICROSOFT_AUDIT_CN_API_ID = (Long)DBObjectUtil.getUVHValues(AUDCDSAPILISTING, "AUDCDSAPIListing:API_ID:0013");
	public static final Long MICROSOFT_SIGNIN_CN_API_ID = (Long)DBObjectUtil.getUVHValues(AUDCDSAPILISTING, "AUDCDSAPIListing:API_ID:0014");
	public static final Long MICROSOFT_RISK_CN_API_ID = (Long)DBObjectUtil.getUVHValues(AUDCDSAPILISTING, "AUDCDSAPIListing:API_ID:0015");

	public static final Long MICROSOFT_AUDIT_DE_API_ID = (Long)DBObjectUtil.getUVHValues(AUDCDSAPILISTING, "AUDCDSAPIListing:API_ID:0016");
	public static final Long MICROSOFT_SIGNIN_DE_API_ID = (Long)DBObjectUtil.getUVHValues(AUDCDSAPILISTING, "AUDCDSAPIListing:API_ID:0017");
	public static final Long MICROSOFT_RISK_DE_API_ID = (Long)DBObjectUtil.getUVHValues(AUDCDSAPILISTING, "AUDCDSAPIListing:API_ID:0018");

	public static final Long MICROSOFT_AUDIT_DOD_API_ID = (Long)DBObjectUtil.getUVHValues(AUDCDSAPILISTING, "AUDCDSAPIListing:API_ID:0019");
	public static final Long MICROSOFT_SIGNIN_DOD_API_ID = (Long)DBObjectUtil.getUVHValues(AUDCDSAPILISTING, "AUDCDSAPIListing:API_ID:0020");
	public static final Long MICROSOFT_RISK_DOD_API_ID = (Long)DBObjectUtil.getUVHValues(AUDCDSAPILISTING, "AUDCDSAPIListing:API_ID:0021");

	/**
	 * Each list holds the base Microsoft ID followed by its GCC, CN, DE and DOD variants, in that
	 * order. The lists must stay below the fields they copy, because a field declared later would
	 * still be null when the list is built.
	 */
	public static final ArrayList<Long> MICROSOFT_SIGNIN_API_IDS = new ArrayList<Long>(Arrays.asList(MICROSOFT_SIGNIN_API_ID,MICROSOFT_SIGNIN_GCC_API_ID,MICROSOFT_SIGNIN_CN_API_ID,MICROSOFT_SIGNIN_DE_API_ID,MICROSOFT_SIGNIN_DOD_API_ID));
	public static final ArrayList<Long> MICROSOFT_AUDIT_API_IDS = new ArrayList<Long>(Arrays.asList(MICROSOFT_AUDIT_API_ID,MICROSOFT_AUDIT_GCC_API_ID,MICROSOFT_AUDIT_CN_API_ID,MICROSOFT_AUDIT_DE_API_ID,MICROSOFT_AUDIT_DOD_API_ID));
	public static final ArrayList<Long> MICROSOFT_RISK_EVENTS_API_IDS = new ArrayList<Long>(Arrays.asList(MICROSOFT_RISKEVENTS_API_ID,MICROSOFT_RISK_GCC_API_ID,MICROSOFT_RISK_CN_API_ID,MICROSOFT_RISK_DE_API_ID,MICROSOFT_RISK_DOD_API_ID));

	/**
	 * The CDSAPIMigration methods pass these type IDs as the from and to values when retyping
	 * directories, for example from azureADCDSTypeId to microsoftAPICDSTypeId.
	 */
	public static Long azureADCDSTypeId = (Long) DBObjectUtil.getUVHValues("AUDCDSTypes", "AUDCDSTypes:CDSTYPE_ID:0001");
	public static Long o365CDSTypeId = (Long) DBObjectUtil.getUVHValues("AUDCDSTypes", "AUDCDSTypes:CDSTYPE_ID:0002");
	public static Long microsoftAPICDSTypeId = (Long) DBObjectUtil.getUVHValues("AUDCDSTypes", "AUDCDSTypes:CDSTYPE_ID:0003");
	public static Long o365APICDSTypeId = (Long) DBObjectUtil.getUVHValues("AUDCDSTypes", "AUDCDSTypes:CDSTYPE_ID:0004");

	/**
	 * Read as java.text patterns: o365DateFormat uses a 12-hour clock with an AM/PM marker and the
	 * others use a 24-hour clock. The quoted 'T' and 'Z' are literal text, so a trailing Z is
	 * matched as a character and not as a time zone. Only o365ContentDateFormat has milliseconds.
	 */
	public static String o365DateFormat = "dd-MMM-yyyy hh:mm:ss a";
	public static String azureDateFormat="yyyy-MM-dd'T'HH:mm:ss'Z'";
	public static String o365ApiDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
	public static String o365ContentDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/**
	 * The static block fills these; both stay null if its first call throws.
	 */
	public static String azureAPI = null;
	public static String o365API = null;

	static{
		// Runs after every field initialiser above it, so azureADCDSTypeId, o365APICDSTypeId and
		// DEFAULT_PLAN already hold their values. An exception is printed and not rethrown, so
		// class loading still completes; if only the second call fails, azureAPI is set and
		// o365API stays null.
		try{
			azureAPI = CDSManager.getInstance().getCdsUrl(azureADCDSTypeId, DEFAULT_PLAN, "default");
			o365API = CDSManager.getInstance().getCdsUrl(o365APICDSTypeId, DEFAULT_PLAN, "default");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static final String LICENSE_MODULE = "CloudDirectory"; 
	public static final String LICENSE_PROPERTY = "NumberOfCloudDirectory";
}
