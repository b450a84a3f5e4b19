/*
 * Builds query-framework SelectQuery and Criteria objects for enrollment reports: enrolled users,
 * push-registered devices and non-enrolled users. It also imports enrollment data from a CSV file
 * and hands it to ProfileBuilder, matches disenrollment CSV values against enrolled users, and
 * forwards disenrollment records to LogForwarderAPI in batches. Report parameters arrive in a
 * Hashtable keyed by strings such as DOMAIN_NAME, SEARCH_STRING and OU_LIST, and search strings
 * are "COLUMN=value" pairs joined by "||". Enrollment types are single-bit long flags OR-ed into
 * one mask. getSQForEnrolledUsers reaches them through getAllStatusSelectedEnrollmentTypesCrit,
 * getSelectedEnrollmentTypesCrit and getenrollmentTypeCrit, and the only shared mutable state is
 * the lazily built disenrollSampleData.
 */
package com.adventnet.sym.adsm.common.server.reports.enrollment;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.ProviderHandler;
import com.adventnet.sym.adsm.common.server.reports.AuditReportHandler;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBUtil;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.TimeZoneUtil;
import com.calvodex.ads.fw.logforward.LogForwarderAPI;
import com.calvodex.ads.fw.mobile.pushnotification.PushNotificationConstants;
import com.calvodex.adssp.server.authentication.ADSSPUserHandler;
import com.calvodex.adssp.server.configuration.technician.TechnicianUtil;
import com.calvodex.adssp.server.i18n.ResourceBundleMgr;
import com.calvodex.adssp.server.mfa.audit.MFAAudit;
import com.calvodex.adssp.server.mfa.util.TOTPUtil;
import com.calvodex.adssp.server.reports.ReportUtil;
import com.calvodex.adssp.server.reports.sqa.SecurityQAReportHandler;
import com.calvodex.adssp.server.usermanagement.profile.ProfileBuilder;
import com.calvodex.adssp.server.util.StringUtil;
import com.calvodex.adssp.server.util.UserAccountControlUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members; implementing PushNotificationConstants makes those constants usable
 * here without qualification.
 */
public class EnrollUtil implements PushNotificationConstants
{
	//Reportids

	public static final String PUSH_REG_REPORT_ID="115"; //No I18N
	/**
	 * Report ids are kept as strings so they can be compared with report identifiers passed around
	 * as text.
	 */
	public static final String ENROLL_REPORT_ID="104";//No I18N
	public static final String NON_ENROLL_REPORT_ID="105";//No I18N
	private static Logger logger = Logger.getLogger(EnrollUtil.class.getName());

	/**
	 * Each enrollment flag is a distinct power of two, so several can be OR-ed into one mask; for
	 * example, question-answer plus GA_ENROLLED gives 2 | 16 = 18.
	 */
	public static final long SQA_ENROLLED = 2L; // security question - answer
	public static final long VC_SEC_EMAIL_ENROLLED = 4L; // Secondary Email
	public static final long VC_SEC_MOBILE_ENROLLED = 8L; // Secondary Mobile
	public static final long GA_ENROLLED = 16L; // Google Authenticator
	public static final long DUO_ENROLLED = 32L; // Duo
	public static final long RSA_ENROLLED = 64L; // RSA
	public static final long RADIUS_ENROLLED = 128L; // Radius
	public static final long PN_ENROLLED = 256L; // Push Notification
	public static final long FP_ENROLLED = 512L; // Finger Print
	public static final long QR_ENROLLED = 1024L; // Smart Login
	public static final long TOTP_ENROLLED = 2048L; // Time based one time password
	public static final long SAML_IDP_ENROLLED = 4096L; //SAML based Additional Identity Provider
	public static final long AD_QUES_ENROLLED = 8192L; //Security question from AD
	public static final long MS_AUTH_ENROLLED = 16384L; // Microsoft Authenticator
	public static final long YK_AUTH_ENROLLED = 32768L; // YubiKey
	public static final long ZOHO_ONE_AUTH_ENROLLED = 65536L; //ZohoOne Authenticator
	public static final long SCA_ENROLLED = 131072L;
	public static final long CUSTOM_TOTP_AUTH_ENROLLED = 262144L;
	public static final long AZURE_NPS_MFA_ENROLLED = 524288L;
	public static final long FIDO_AUTH_ENROLLED = 1048576L;

	/**
	 * Sentinel one bit above FIDO_AUTH_ENROLLED rather than the OR of all flags;
	 * getSelectedEnrollmentTypesCrit treats only a selection exactly equal to it as every type,
	 * and its bit is not in ENROLLMENT_TYPE_IDS, so it matches nothing on its own.
	 */
	public static final long ALL_ENROLLMENT_TYPES = 2097152L;

	/**
	 * getSelectedEnrollmentTypesCrit walks this array, so a flag must be listed here to be
	 * selectable in reports, and the array order sets the order of the OR-ed criteria.
	 */
	public static final long[] ENROLLMENT_TYPE_IDS = { SQA_ENROLLED, VC_SEC_EMAIL_ENROLLED, VC_SEC_MOBILE_ENROLLED , GA_ENROLLED , DUO_ENROLLED , RSA_ENROLLED , RADIUS_ENROLLED , PN_ENROLLED , FP_ENROLLED, QR_ENROLLED , TOTP_ENROLLED, SAML_IDP_ENROLLED, AD_QUES_ENROLLED, MS_AUTH_ENROLLED, YK_AUTH_ENROLLED, ZOHO_ONE_AUTH_ENROLLED, SCA_ENROLLED, CUSTOM_TOTP_AUTH_ENROLLED, AZURE_NPS_MFA_ENROLLED, FIDO_AUTH_ENROLLED};

	/**
	 * Order matters: getUsersForDisenrollment looks attributes up by index, treats index 0 as
	 * single-valued and indexes 1 and 2 as comma-separated lists, and disenrollSampleData uses the
	 * same names as keys.
	 */
	public static final String[] DISENROLL_ATTRIBUTES={"SAM_ACCOUNT_NAME","MOBILE_NUMBER","E_MAIL"};

	public static final int[] ACCOUNT_ENABLED_UAC_VALS = { 512, 66048 }; // 512 - Normal user account; 66048 - Normal user account whose password does not expire
	public static final long[] ACCOUNT_NEVER_EXPIRES_VALS = { 0, Long.MAX_VALUE }; // 0l, Long.MAX_VALUE - When AD user has no expiry date

	/**
	 * Null until the first getDisenrollHeaderData call builds it; afterwards the same public
	 * object is returned from for every caller.
	 */
	public static JSONObject disenrollSampleData = null;

	/**
	 * Creates a Select Query to get the enrolled users with various report parameters.
	 * @param usersTable Table for which the Select Query need to be executed.
	 * @param reportData Report Data which consists of all the reportParameters.
	 * @return SelectQuery for enrolled users.
	 */
	public static SelectQuery getSQForEnrolledUsers(String usersTable, Hashtable reportData)
	{
		// OU_LIST must be present because isEmpty is called on it without a null check;
		// SELECTED_ENROLLMENT_TYPES may be null and is defaulted further down.
		String domainName=(String) reportData.get("DOMAIN_NAME"); // No I18N
		String searchString=(String) reportData.get("SEARCH_STRING"); // No I18N
		ArrayList ouList=(ArrayList) reportData.get("OU_LIST"); // No I18N
		Long selectedEnrollmentTypes=(Long) reportData.get("SELECTED_ENROLLMENT_TYPES");

		// Inner joins keep only users that have a property row, a login row and a row in the given
		// users table, matched through AaaLogin.NAME = SAM_ACCOUNT_NAME.
		SelectQuery sq = new SelectQueryImpl(Table.getTable("SSPUserPropertyMap")); // No I18N
		sq.addJoin(new Join(Table.getTable("SSPUserPropertyMap"),Table.getTable("AaaLogin"), new String[] {"USER_LOGIN_ID"},new String[] { "LOGIN_ID" }, Join.INNER_JOIN)); // No I18N
		sq.addJoin(new Join(Table.getTable("AaaLogin"),Table.getTable(usersTable), new String[] {"NAME"},new String[] { "SAM_ACCOUNT_NAME" }, Join.INNER_JOIN)); // No I18N

		Criteria crit = new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName,QueryConstants.EQUAL, false); //NO I18N
		String sortColumn = (String) reportData.get("SORT_COLUMN"); // No I18N
		// && binds tighter than ||, so the joins are added when the sort column or the search
		// string involves secondary mail or mobile. getSearchCriteria refers to the aliases
		// SECONDARY_MAIL_TABLE and SECONDARY_MOBILE_TABLE, so those searches need these joins.
		// Left joins keep users with no verification-code enrollment.
		if( sortColumn!=null && (sortColumn.equals("EMAIL_ADDRESSES") || sortColumn.equals("MOBILE_NUMBERS")) || (searchString!=null && (searchString.contains("EMAIL_ADDRESSES")||searchString.contains("MOBILE_NUMBERS") )))
		{
			sq.addJoin(new Join(Table.getTable("AaaLogin"),Table.getTable("SSPVerificationCodeEnrollment","SECONDARY_MAIL_TABLE"), new String[] {"LOGIN_ID"},new String[] {"LOGIN_ID" }, Join.LEFT_JOIN));
			sq.addJoin(new Join(Table.getTable("AaaLogin"),Table.getTable("SSPVerificationCodeEnrollment","SECONDARY_MOBILE_TABLE"), new String[] {"LOGIN_ID"},new String[] {"LOGIN_ID" }, Join.LEFT_JOIN));
		}
		// OU matching passes inheritChildOUs=true, so users in child OUs of a selected OU are
		// included.
		if (!ouList.isEmpty()) {
			crit = crit.and(getOUCriteria(usersTable, ouList, true));
		}
		if(searchString!=null && !searchString.equals("")) //No I18N
		{

			// Only the column of the first "COLUMN=value" pair is checked, and a non-empty search
			// string must contain '=' for this substring to work.
			if("QUESTION_TEXT".equals(searchString.substring(0,searchString.indexOf("=")))) //No I18N
			{
				// Left joins keep users who have answered no built-in or custom question, so the
				// name branch added below can still match them.
				sq.addJoin(new Join(Table.getTable("AaaLogin"),Table.getTable("SSPBuildInQAMap"), new String[] {"LOGIN_ID"},new String[] { "USER_LOGIN_ID" }, Join.LEFT_JOIN));//NO I18N
				sq.addJoin(new Join(Table.getTable("SSPBuildInQAMap"),Table.getTable("SSPSecretQues"), new String[] {"QUESTION_ID"},new String[] { "QUESTION_ID" }, Join.LEFT_JOIN));//NO I18N
				sq.addJoin(new Join(Table.getTable("AaaLogin"),Table.getTable("SSPCustomQAMap"), new String[] {"LOGIN_ID"},new String[] { "USER_LOGIN_ID" }, Join.LEFT_JOIN));//NO I18N
				// A question search matches built-in question text, custom question text, default
				// questions with that value, or the user name. For example, "QUESTION_TEXT=pet"
				// becomes "SAM_ACCOUNT_NAME=pet" before the last branch, so names containing "pet"
				// also match.
				Criteria searchCrit = getSearchCriteria("SSPSecretQues", searchString); //NO I18N
				searchCrit = searchCrit.or(getSearchCriteria("SSPCustomQAMap", searchString)); //NO I18N

				// The limit of 2 keeps any further '=' characters inside the value.
				String[] split = searchString.split("=", 2);
				searchCrit = searchCrit.or(SecurityQAReportHandler.getDefaultQuestionsCriteria(split[1]));

				searchString = searchString.replaceFirst("QUESTION_TEXT", "SAM_ACCOUNT_NAME");
				searchCrit = searchCrit.or(getSearchCriteria(usersTable, searchString));

				crit = crit.and(searchCrit);
			}
			else
		    {
			crit = crit.and(getSearchCriteria(usersTable, searchString));
		    }
		}
		// Status and enrollment-type criteria are always added, even when no search or OU filter
		// is given.
		crit = crit.and(getAllStatusSelectedEnrollmentTypesCrit(selectedEnrollmentTypes,reportData));

		// Excludes one login id taken from reportData, using NOT_IN with a single-element array.
		if(reportData.get("disenrollTechnicianID")!=null) { //NO I18N
			crit = crit.and(Column.getColumn("AaaLogin", "LOGIN_ID"), new Object[] { reportData.get("disenrollTechnicianID") }, QueryConstants.NOT_IN, false);
		}

		sq.setCriteria(crit);
		return sq;
	}
	
	/**
	 * Defaults: when neither status flag is set, both are treated as selected, and a null or
	 * non-positive type mask becomes ALL_ENROLLMENT_TYPES. Both flags give REGISTRATION_STATUS =
	 * 1, partial only adds IS_PARTIALLY_ENROLLED = 1, and full only adds IS_PARTIALLY_ENROLLED =
	 * 0. The selected mask should contain at least one listed flag bit, because
	 * getSelectedEnrollmentTypesCrit returns null otherwise and its result is and-ed here.
	 */
	public static Criteria getAllStatusSelectedEnrollmentTypesCrit(Long selectedEnrollmentTypes,Hashtable reportData) {

		boolean selectFullyEnrolledUsers = reportData.get("SELECT_FULLY_ENROLLED_USERS") != null ? (Boolean)reportData.get("SELECT_FULLY_ENROLLED_USERS") : false;
		boolean selectPartiallyEnrolledUsers = reportData.get("SELECT_PARTIALLY_ENROLLED_USERS") != null ? (Boolean)reportData.get("SELECT_PARTIALLY_ENROLLED_USERS") : false;

		if(!selectFullyEnrolledUsers && !selectPartiallyEnrolledUsers) {

			selectPartiallyEnrolledUsers = true;
			selectFullyEnrolledUsers = true;
		}
		if (selectedEnrollmentTypes == null || selectedEnrollmentTypes <= 0) {
			selectedEnrollmentTypes = ALL_ENROLLMENT_TYPES;
		}
		Criteria finalCriteria = null;

		if(selectFullyEnrolledUsers && selectPartiallyEnrolledUsers) {

			finalCriteria = getCriteriaForEnrolledUsers();
		}
		else if(selectPartiallyEnrolledUsers) {

			finalCriteria = getCriteriaForPartiallyEnrolledUsers();
		}
		else {

			finalCriteria = getCriteriaForFullyEnrolledUsers();
		}

		return getSelectedEnrollmentTypesCrit(selectedEnrollmentTypes).and(finalCriteria);
	}
	
	/**
	 * REGISTRATION_STATUS = 1 alone counts as enrolled, whatever the partial-enrollment flag
	 * holds.
	 */
	public static Criteria getCriteriaForEnrolledUsers() {

		return new Criteria(Column.getColumn("SSPUserPropertyMap", "REGISTRATION_STATUS"), 1, QueryConstants.EQUAL);
	}

	/**
	 * Fully enrolled means registered with IS_PARTIALLY_ENROLLED equal to 0.
	 */
	public static Criteria getCriteriaForFullyEnrolledUsers() {

		return getCriteriaForEnrolledUsers().and(new Criteria(Column.getColumn("SSPUserPropertyMap", "IS_PARTIALLY_ENROLLED"), 0, QueryConstants.EQUAL));
	}

	/**
	 * Partially enrolled means registered with IS_PARTIALLY_ENROLLED equal to 1.
	 */
	public static Criteria getCriteriaForPartiallyEnrolledUsers() {

		return getCriteriaForEnrolledUsers().and(new Criteria(Column.getColumn("SSPUserPropertyMap", "IS_PARTIALLY_ENROLLED"), 1, QueryConstants.EQUAL));
	}

	/**
	 * Creates a Select Query to get the Push Registered Devices with various report parameters.
	 * @param usersTable Table for which the Select Query need to be executed.
	 * @param reportData Report Data which consists of all the reportParameters.
	 * @return SelectQuery for Push Notification Registered Devices.
	 */
	public static SelectQuery getSQForPushRegisteredDevices(String usersTable, Hashtable reportData){
		String domainName=(String) reportData.get("DOMAIN_NAME");//No I18N
		String searchString=(String) reportData.get("SEARCH_STRING");//No I18N
		// OU_LIST must be present here as well, because isEmpty is called on it directly.
		ArrayList ouList=(ArrayList) reportData.get("OU_LIST");//No I18N
		String filter=(String)reportData.get("FILTER");//No I18N
		SelectQuery sQuery = new SelectQueryImpl(Table.getTable("ADSMobileRegistration"));//No I18N

		sQuery.addJoin(new Join(Table.getTable("ADSMobileRegistration"),Table.getTable("AaaLogin"), new String[] {"LOGIN_ID"},new String[] { "LOGIN_ID" }, Join.INNER_JOIN));//No I18N

		// The users-table join is added only when a domain is given, while the domain criterion
		// below is applied either way.
		if(domainName != null )
			sQuery.addJoin(new Join(Table.getTable("AaaLogin"),Table.getTable(usersTable), new String[] {"NAME"},new String[] { "SAM_ACCOUNT_NAME" }, Join.INNER_JOIN));//No I18N

		// The inner join drops registrations whose MAPP_ID has no ADSMobileApplications row.
		sQuery.addJoin(new Join(Table.getTable("ADSMobileRegistration"),Table.getTable("ADSMobileApplications"), new String[] {"MAPP_ID"},new String[] { "MAPP_ID" }, Join.INNER_JOIN));//No I18N

		Criteria crit = new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName,QueryConstants.EQUAL, false);//No I18N

		if (!ouList.isEmpty()) {
			crit = crit.and(getOUCriteria(usersTable, ouList,true));
		}

		// The filter is compared ignoring case: "Android" restricts to MAPP_ID 1 and "IOS" to
		// MAPP_ID 2, and any other value leaves the platform unfiltered.
		if(filter != null && !filter.equals("") && filter.equalsIgnoreCase("Android")) {//No I18N

			crit = crit.and(new Criteria(Column.getColumn("ADSMobileRegistration", "MAPP_ID"),1,QueryConstants.EQUAL,false));//No I18N
		} else if(filter != null && !filter.equals("") && filter.equalsIgnoreCase("IOS")) {//No I18N

			crit = crit.and(new Criteria(Column.getColumn("ADSMobileRegistration", "MAPP_ID"),2,QueryConstants.EQUAL,false));//No I18N
		}

		if(searchString!=null && !searchString.equals("")) //No I18N
		{
			crit = crit.and(getSearchCriteria(usersTable, searchString));
		}

		sQuery.setCriteria(crit);
		return sQuery;
	}

	/**
	 * Creates a Select Query to get the non-enrolled users with various report parameters.
	 * @param usersTableName Table for which the Select Query need to be executed.
	 * @param reportData Report Data which consists of all the reportParameters.
	 * @return SelectQuery for Non-enrolled users
	 */
	public static SelectQuery getSQForNonEnrolledUsers(String usersTableName,Hashtable reportData)
	{
		// Every other database goes to EnrollMssqlUtil; the rest of this method builds the query
		// only when CommonUtil.isMySQL4() returns true.
		if(!CommonUtil.isMySQL4()) {
			return EnrollMssqlUtil.getSQForNonEnrolledUsers(usersTableName, reportData);
		}

		String domainName=(String) reportData.get("DOMAIN_NAME"); // No I18N
		String searchString=(String) reportData.get("SEARCH_STRING"); // No I18N
		ArrayList ouList=(ArrayList) reportData.get("OU_LIST"); // No I18N
		ArrayList groupList=(ArrayList) reportData.get("GROUP_LIST"); // No I18N
		// SHOW_NOTIFIED must be present, since it is unboxed to a primitive boolean.
		boolean showNotified = (Boolean) reportData.get("SHOW_NOTIFIED");
		Object inherit = reportData.get("INHERIT_CHILD_OUS");

		// An absent INHERIT_CHILD_OUS counts as true, so child OUs are included by default.
		boolean inheritChildOUs = inherit == null || (Boolean) inherit;

		Criteria crit = null;
		Join join = null;
		Table usersTable = Table.getTable(usersTableName);
		SelectQuery sq = new SelectQueryImpl(usersTable); // No I18N

		// The inner join restricts the report to users that have a row in SSPEnrollDeliveryStatus.
		if(showNotified){
			join = new Join(usersTable, Table.getTable("SSPEnrollDeliveryStatus"), new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);//NO I18N
			sq.addJoin(join);
		}

		// Both helpers return {""} rather than null on no data or failure, so NOT_IN gets a
		// non-null array.
		String[] users = getEnrolledUsers(domainName);
		String[] staleUsers = getStaleUsers(usersTableName);

		//Already enrolled users and stale users are excluded from the non-enrolled users.
		crit = new Criteria(Column.getColumn(usersTableName, "SAM_ACCOUNT_NAME"), (Object[]) users,QueryConstants.NOT_IN, false);
		crit = crit.and(new Criteria(Column.getColumn(usersTableName, "OBJECT_GUID"), (Object[]) staleUsers,QueryConstants.NOT_IN));

		// Only enabled accounts that have not expired are reported as non-enrolled.
		crit = crit.and(UserAccountControlUtil.getCriteriaForEnabledUsers(usersTableName));
		crit = crit.and(UserAccountControlUtil.getCriteriaForUnExpiredUsers(usersTableName));

		Criteria ouGroupCriteria = null;

		// Unlike the other query builders, this path tolerates a null OU list.
		if (ouList != null && !ouList.isEmpty()) {
			ouGroupCriteria = getOUCriteria(usersTableName, ouList, inheritChildOUs);
		}

		try {
			// Loads the selected groups by distinguished name and collects their OBJECT_GUIDs plus
			// the part of each SID_STRING after its last character 45. A user then matches through
			// a direct membership row in the left-joined ADSMGroupMembers or through
			// PRIMARY_GROUP_ID.
			if (groupList != null) {

				Join enrollGroupJoin = new Join(usersTable, Table.getTable("ADSMGroupMembers"), new String[] { "OBJECT_GUID" }, new String[] { "GROUP_MEMBER_OBJECTGUID" }, Join.LEFT_JOIN); // No I18N
				sq.addJoin(enrollGroupJoin);
				Criteria crit1 = new Criteria(Column.getColumn("ADSMGroupGeneralDetails", "DISTINGUISHED_NAME"), groupList.toArray(), QueryConstants.IN); // No I18N
				ArrayList primaryGroupId = new ArrayList();
				ArrayList objectGUIDList = new ArrayList();
				DataObject obj = CommonUtil.getPersistence().get("ADSMGroupGeneralDetails", crit1);
				if (!obj.isEmpty()) {
					Iterator it = obj.getRows("ADSMGroupGeneralDetails");
					while (it.hasNext()) {
						Row r = (Row) it.next();
						String SID = (String) r.get("SID_STRING");
						objectGUIDList.add((String) r.get("OBJECT_GUID"));
						String value = SID.substring(SID.lastIndexOf(45) + 1);
						primaryGroupId.add(value);
					}
				}
				Criteria c = new Criteria(Column.getColumn("ADSMGroupMembers", "OBJECT_GUID"), objectGUIDList.toArray(), QueryConstants.IN);
				c = c.or(new Criteria(Column.getColumn(usersTableName, "PRIMARY_GROUP_ID"), primaryGroupId.toArray(), QueryConstants.IN));

				// OU and group filters are OR-ed, so a user in either a selected OU or a selected
				// group qualifies.
				if(ouGroupCriteria != null) {
					ouGroupCriteria = ouGroupCriteria.or(c);
				}
				else {
					ouGroupCriteria = c;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(ouGroupCriteria != null) {
			crit = crit.and(ouGroupCriteria);
		}

		if(searchString!=null && !searchString.equals("")) //No I18N
		{
			crit = crit.and(getSearchCriteria(usersTableName, searchString));
		}
		sq.setCriteria(crit);
		return sq;
	}

	/**
	 * With inheritance, each escaped DN is matched with ENDS_WITH on DN_STRING, so "OU=Sales,DC=x"
	 * also matches "CN=a,OU=Sub,OU=Sales,DC=x". Without it, the canonical name of the escaped DN
	 * must equal OU_NAME. Entries are OR-ed, and an empty list returns null, so callers check for
	 * emptiness first.
	 */
	public static Criteria getOUCriteria(String usersTable, ArrayList ouList, boolean inheritChildOUs) {

		Criteria crit = null;

		String matchColumn = inheritChildOUs ? "DN_STRING" : "OU_NAME";
		int queryConst = inheritChildOUs ? QueryConstants.ENDS_WITH : QueryConstants.EQUAL;

		for (Object ouDn : ouList) {

			// Escaping happens before getCanonicalName, so the canonical form is built from the
			// escaped text.
			String ou = QueryUtil.mickeyCriteriaEscape((String) ouDn);

			if (!inheritChildOUs) {
				ou = StringUtil.getCanonicalName(ou);
			}

			if (crit != null) {
				crit = crit.or(new Criteria(Column.getColumn(usersTable, matchColumn), ou, queryConst));
			}
			else {
				crit = new Criteria(Column.getColumn(usersTable, matchColumn), ou, queryConst);
			}
		}
		return crit;
	}

	/**
	 * Pairs separated by "||" are AND-ed, and each becomes a LIKE on "*value*". For example,
	 * "SAM_ACCOUNT_NAME=jo||DEPARTMENT=hr" requires the name to contain "jo" and the department to
	 * contain "hr". Each pair must contain '=', and column names are taken from the string as
	 * given.
	 */
	public static Criteria getSearchCriteria(String usersTable, String searchString) {
		Criteria searchCrit = null;
		String[] splittedStr = searchString.split(Pattern.quote("||"));
		for(String param: splittedStr)
		{
			String[] arr = param.split("=", 2);
			String searchColumn = arr[0];
			Criteria crit = null;
			// EMAIL_ADDRESSES and MOBILE_NUMBERS also search the secondary contact aliases, which
			// the caller must have joined.
			if("EMAIL_ADDRESSES".equals(arr[0])) {
				crit = new Criteria(Column.getColumn("SECONDARY_MAIL_TABLE", "REGISTERED_CONTACT_VALUE"), "*" + QueryUtil.mickeyCriteriaEscape(arr[1]) + "*", QueryConstants.LIKE, false);
				crit = crit.or(new Criteria(Column.getColumn(usersTable, "E_MAIL"), "*" + QueryUtil.mickeyCriteriaEscape(arr[1]) + "*" , QueryConstants.LIKE, false));
			} else if ("MOBILE_NUMBERS".equals(arr[0])) {
				crit = new Criteria(Column.getColumn("SECONDARY_MOBILE_TABLE", "REGISTERED_CONTACT_VALUE"), "*" + QueryUtil.mickeyCriteriaEscape(arr[1]) + "*" , QueryConstants.LIKE, false);
				crit = crit.or(new Criteria(Column.getColumn(usersTable, "MOBILE_NUMBER"), "*" + QueryUtil.mickeyCriteriaEscape(arr[1]) + "*" , QueryConstants.LIKE, false));
			} else {
				crit = new Criteria(Column.getColumn(usersTable, searchColumn), "*" + QueryUtil.mickeyCriteriaEscape(arr[1]) + "*",QueryConstants.LIKE, false);
			}
			if(searchCrit != null) {
				searchCrit=searchCrit.and(crit);
			}
			else
			{
				searchCrit=crit;
			}
		}

		return searchCrit;
	}

	/**
	 * Returns the OR of one bit criterion per selected flag. A mask of 18 (2 | 16) yields
	 * question-answer OR GA_ENROLLED, so users enrolled in either match. The result is null if no
	 * listed bit is set or an exception is caught.
	 */
	public static Criteria getSelectedEnrollmentTypesCrit(Long selectedEnrollTypes){
		Criteria crit= null;
		try{
			for(long typeId: ENROLLMENT_TYPE_IDS){
				// Each typeId is a single bit, so this checks that the bit is present in the
				// selection. ALL_ENROLLMENT_TYPES selects every type.
				if((typeId&selectedEnrollTypes) == typeId || selectedEnrollTypes == ALL_ENROLLMENT_TYPES){
					if(crit==null){
						crit = getenrollmentTypeCrit(typeId);
					}
					else{
						crit=crit.or(getenrollmentTypeCrit(typeId));
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return crit;
	}

	/**
	 * Compares AND_OPERATOR(ENROLLMENT_TYPE, flag), typed as BIGINT, with the flag itself. Read as
	 * a bitwise AND, a stored mask of 18 passes for flag 16 (18 & 16 = 16) and fails for flag 4
	 * (18 & 4 = 0). Returns null if building the function column throws.
	 */
	public static Criteria getenrollmentTypeCrit(long selEnrollmentType){
		Criteria enrollmentTypeCrit = null;
		try{
			Column enrollmentType=Column.createFunction("AND_OPERATOR",new Object[] {Column.getColumn("SSPUserPropertyMap","ENROLLMENT_TYPE"), selEnrollmentType}); //No I18N
			enrollmentType.setType(Types.BIGINT);
			enrollmentTypeCrit = new Criteria(enrollmentType,selEnrollmentType,QueryConstants.EQUAL);
		}catch(Exception e){
			e.printStackTrace();
		}
		return enrollmentTypeCrit;
	}

	/**
	 * To get the list of fully enrolled users
	 * @param domainName domain of the users
	 * @return names of the fully enrolled users
	 */
	public static String[] getEnrolledUsers(String domainName){
		// Returns AaaLogin names in the domain with REGISTRATION_STATUS 1 and
		// IS_PARTIALLY_ENROLLED not equal to 1. This differs from
		// getCriteriaForFullyEnrolledUsers, which requires exactly 0.
		String[] users=null;
		Connection connection = null;
		DataSet dataSet = null;
		try{
			SelectQuery sq = new SelectQueryImpl(Table.getTable("AaaLogin")); // No I18N
			Criteria crit = new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName,QueryConstants.EQUAL, false); //NO I18N
			crit = crit.and(new Criteria(Column.getColumn("SSPUserPropertyMap", "REGISTRATION_STATUS"),new Integer(1),QueryConstants.EQUAL)); //NO I18N
			crit = crit.and(new Criteria(Column.getColumn("SSPUserPropertyMap", "IS_PARTIALLY_ENROLLED"),new Integer(1),QueryConstants.NOT_EQUAL)); //NO I18N
			sq.setCriteria(crit);
			sq.addSelectColumn(Column.getColumn("AaaLogin", "NAME")); // No I18N
			sq.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID")); // No I18N
			sq.addSelectColumn(Column.getColumn("SSPUserPropertyMap", "USER_LOGIN_ID")); // No I18N
			sq.addSelectColumn(Column.getColumn("SSPUserPropertyMap", "REGISTRATION_STATUS")); // No I18N

			sq.addJoin(new Join(Table.getTable("AaaLogin"),Table.getTable("SSPUserPropertyMap"), new String[] {"LOGIN_ID"},new String[] {"USER_LOGIN_ID"}, Join.INNER_JOIN)); //NO I18N
			RelationalAPI relApi = RelationalAPI.getInstance();
			connection = relApi.getConnection();
			logger.log(Level.INFO, "getEnrolledUsers method called");//NO I18N
			// Rows are read from the persistence call below; the connection and dataSet opened
			// here are released in the finally block.
			dataSet = relApi.executeQuery(sq, connection);
			DataObject obj = CommonUtil.getPersistence().get(sq) ;
			if(!obj.isEmpty())
			{
				ArrayList list = new ArrayList();
				Iterator it= obj.getRows("AaaLogin");
				while(it.hasNext())
				{
					Row r  =(Row) it.next();
					list.add((String)r.get("NAME")) ;
				}
				users = (String[]) list.toArray(new String[list.size()]);
				logger.log(Level.INFO, "getEnrolledUsers method ends with count :: "+list.size());//NO I18N
			}
		}catch(Exception e){
		    e.printStackTrace();
		}finally {
			DBUtil.closeQuietly(connection, dataSet);
		}
		// No rows or a failure yields {""}, so NOT_IN callers get a one-element array.
		if(users == null)
		{
			users = new String[] {""};
		}
		return users;
	}

	/**
	 * To get the stale users from the usersTable
	 * @param usersTable
	 * @return String[] users_guid
	 */
	public static String[] getStaleUsers(String usersTable){
		// Returns OBJECT_GUIDs of users-table rows that also appear in StaleAccountUsers, reading
		// them from the joined usersTable rows.
		String[] staleusers=null;
		ArrayList staleList=new ArrayList();
		try {
		    SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("StaleAccountUsers"));

		    Join j = new Join(Table.getTable("StaleAccountUsers"), Table.getTable(usersTable), new String[] { "OBJECT_GUID" }, new String[] { "OBJECT_GUID" }, Join.INNER_JOIN);
		    sq.addSelectColumn(Column.getColumn("StaleAccountUsers", "OBJECT_GUID"));
		    sq.addSelectColumn(Column.getColumn(usersTable, "OBJECT_GUID"));
		    sq.addJoin(j);
		    DataObject obj = CommonUtil.getPersistence().get(sq);

		    if (!obj.isEmpty()) {
			Iterator it = obj.getRows(usersTable);
			while (it.hasNext()) {
			    Row r = (Row) it.next();
			    staleList.add((String) r.get("OBJECT_GUID"));
			}
		    }
		    // An empty result gives a zero-length array; only an exception leaves staleusers null
		    // and produces {""}.
		    staleusers=(String[]) staleList.toArray(new String[staleList.size()]);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		if(staleusers == null)
		{
			staleusers= new String[] {""};
		}
		return staleusers;
	}


	/**
	 * To enroll the users listed in the CSV file into the selected policy.
	 * @param props Hashtable consist of Various parameter required for the Enrollment of users
	 * @return Hashtable holding the status message when the enrollment fails
	 */

	public static Hashtable enrollFromCSV(Hashtable props){
		// On success the returned Hashtable is empty; on any exception it holds statusMessage with
		// that exception's message, which for header problems is a resource key.
		Integer importColumn = 2;
		Boolean overWrite = false;
		Long policyId = 0l;
		Long queId = 0l;
		Hashtable impColhash = null;
		File file  = null;
		Hashtable returnHash = new Hashtable();
		try{
			ArrayList policyIds=(ArrayList)props.get("SCHEDULED_POLICY_IDS");
			// Only the first scheduled policy id is used.
			policyId = (Long)policyIds.get(0);
			importColumn = ((Long)props.get("IMPORT_COLUMNS")).intValue();
			file = (File)props.get("CSV_FILE");
			overWrite = (Boolean)props.get("OVERWRITE");
			// impColhash maps lower-case column header names to Boolean flags saying whether that
			// column is imported, derived from the IMPORT_COLUMNS mask.
			impColhash = ProviderHandler.getImportColumn(importColumn);
			// When no question column is imported, a single QUESTION_ID from props is stored on
			// every row instead.
			if(!(Boolean)impColhash.get("question")){ //No I18N
				queId = (Long)props.get("QUESTION_ID");//NO I18N
			}
			// Bit 16 of the import mask decides ENROLL_DUO, and the same value goes on every row.
			Boolean needToEnrollDuo = AuditReportHandler.isFilterEnabled(16L, importColumn);
			
			Boolean isHardwareToken = TOTPUtil.isHardwareToken(policyId);
			
			// A hardware-token policy that imports the custom TOTP secret also requires the
			// serial-number column, which raises the expected column count.
			if(isHardwareToken && (Boolean)impColhash.get("customtotp secret key")) {
				impColhash.put("customtotp hardware serial number", true);
			}
			// hIndex is 1 for samaccountname plus one per enabled column; with question and answer
			// enabled it is 3.
			int hIndex  = getHeaderIndex(impColhash);
			String encodingFormat = (String) props.get("FILE_ENCODING");
			Hashtable csvHeaderList = ReportUtil.getListFromCSV(file, encodingFormat);
			// A missing file or a file with no users returns early with a plain status message.
			if(csvHeaderList == null || csvHeaderList.size() == 0)
			{
				logger.log(Level.INFO,"Enrollment Failed  : Specified file is not found or no users found" ); //NO I18N
				returnHash.put("statusMessage", "CSV Enrollment Failed."); //NO I18N
				return returnHash;
			}
			ArrayList<Vector> list  = (ArrayList)csvHeaderList.get("CsvList");
			Vector headerVector  = (Vector)csvHeaderList.get("HeaderVector");

			// Throws with a resource key when the header is invalid; the catch below turns that
			// key into statusMessage.
			Hashtable indexing = getHeaderIndex(list, hIndex, headerVector, impColhash);
			int sANPos = (Integer)indexing.get("sANPos");//No I18N
			int quePos = (Integer)indexing.get("quePos");//No I18N
			int ansPos = (Integer)indexing.get("ansPos");//No I18N
			int mobilePos = (Integer)indexing.get("mobilePos");//No I18N
			int mailPos = (Integer)indexing.get("mailPos");//No I18N
			int googleAuthPos = (Integer)indexing.get("googleAuthPos");//No I18N
			int msAuthPos = (Integer)indexing.get("msAuthPos");//No I18N
			int zohoOneAuthPos = (Integer)indexing.get("zohoOneAuthPos");//No I18N
			int customTotpPos = (Integer)indexing.get("customTotpPos");//No I18N
			int customTotpHardwareSerialNoPos = (Integer) indexing.get("customTotpHardwareSerialNoPos");//No I18N
			String names = APCUtil.getDomainName(policyId);
			// The domain comes from the DOMAIN_NAME field of the policy's JSON text and is null if
			// absent.
			String dName = new JSONObject(names).optString("DOMAIN_NAME", null);
			boolean delPre = overWrite != null && overWrite;
			int mismatch = 0;

			ArrayList users = new ArrayList();
			ArrayList failure = new ArrayList();
			Hashtable<String,ArrayList> usersToBeEnrolled = new Hashtable();
			for(Vector vector : list){
				int fields = vector.size();
				// Rows whose field count differs from hIndex are skipped and counted instead of
				// being enrolled.
				if(fields!=hIndex){
					failure.add((String)vector.get(sANPos));
					mismatch++;
					continue;
				}
				Hashtable hash = new Hashtable();
				hash.put("NAME",(String)vector.get(sANPos));//No I18N
				// Columns that are not imported are stored as "-", so every row hash has the same
				// keys.
				hash.put("QUESTION",((Boolean)impColhash.get("question")?(String)vector.get(quePos):"-"));//No I18N
				hash.put("QUESTION_ID",queId);//No I18N
				hash.put("ANSWER",(ansPos!=-1?(String)vector.get(ansPos):"-"));//No I18N
				hash.put("MOBILE",(mobilePos!=-1?(String)vector.get(mobilePos):"-"));//No I18N
				hash.put("MAIL",(mailPos!=-1?(String)vector.get(mailPos):"-"));//No I18N
				hash.put("DOMAIN_NAME",dName);//No I18N
				hash.put("ENROLL_DUO",needToEnrollDuo);//NO I18N
				hash.put("GOOGLE_AUTH",(googleAuthPos!=-1?(String)vector.get(googleAuthPos):"-"));//No I18N
				hash.put("MS_AUTH",(msAuthPos!=-1?(String)vector.get(msAuthPos):"-"));//No I18N
				hash.put("ZOHO_ONEAUTH",(zohoOneAuthPos!=-1?(String)vector.get(zohoOneAuthPos):"-"));//No I18N
				hash.put("CUSTOM_TOTP",(customTotpPos!=-1?(String)vector.get(customTotpPos):"-"));//No I18N
				hash.put("HARDWARE_TOKEN_SERIAL_NUMBER",(customTotpHardwareSerialNoPos!=-1?(String)vector.get(customTotpHardwareSerialNoPos):"-"));//No I18N
				ArrayList userEnrollmentDataList = new ArrayList();
				// Rows are grouped by account name, so a user listed twice keeps both rows in file
				// order.
				if(usersToBeEnrolled.containsKey((String)vector.get(sANPos))) {
					userEnrollmentDataList  = usersToBeEnrolled.get((String)vector.get(sANPos));
				}
				userEnrollmentDataList.add(hash);
				usersToBeEnrolled.put((String)vector.get(sANPos),userEnrollmentDataList);
			}
			Map<String,String> failedUsers  = new HashMap<String,String>();
			Hashtable enrollProperties = new Hashtable();
			// The initiator is the logged-in technician when LOGIN_ID is given, otherwise the
			// default admin.
			if(props.get("LOGIN_ID") != null) { //NO I18N
				Hashtable userDetails = ADSSPUserHandler.getUser((Long) props.get("LOGIN_ID"));
        		    	enrollProperties.put("INITIATED_BY", (String)userDetails.get("NAME")); //NO I18N
				enrollProperties.put("INITIATOR_DOMAIN_NAME", (String)userDetails.get("DOMAIN_NAME")); //NO I18N
			}
			else {
				enrollProperties.put("INITIATED_BY",TechnicianUtil.getDefaultAdminName()); //NO I18N
				enrollProperties.put("INITIATOR_DOMAIN_NAME", "ADSelfService Plus Authentication"); //NO I18N
			}
			enrollProperties.put("ENROLL_MODULE_NAME", "ADMIN_AUTO_ENROLLMENT_CSV"); //NO I18N
			enrollProperties.put("USER_AGENT", MFAAudit.getSystemBasedUserAgentVal()); //NO I18N
			enrollProperties.put("SCHEDULE_NAME", props.get("SCHEDULE_NAME")); //NO I18N
			// ProfileBuilder receives the grouped rows, the overwrite flag and the failedUsers map
			// to fill, then does the enrollment in buildProfile after the locale is set.
			ProfileBuilder profileBuilder = new ProfileBuilder(policyId,usersToBeEnrolled,delPre,failedUsers,enrollProperties);
			Long id = (Long) props.get("LOGIN_ID");
			Long localeId = ResourceBundleMgr.getInstance().getUserLocaleId(id);
			Locale locale = ResourceBundleMgr.getInstance().getLocale(new Long(localeId.longValue()));
			profileBuilder.setDefaultLocale(locale);
			profileBuilder.buildProfile();
		}catch(Exception ex){
			returnHash.put("statusMessage", ex.getMessage());
			ex.printStackTrace();
		}
		return returnHash;
	}

	/**
	 * Counts true flags starting from 1 for the account-name column; every value must be a
	 * Boolean.
	 */
	private static int getHeaderIndex(Hashtable hash){
		int i=1;
		Enumeration e = hash.elements();
		while(e.hasMoreElements()){
			Boolean bool = (Boolean)e.nextElement();
			if(bool){
				i++;
			}
		}
		return i;
	}

	/**
	 * Finds the column position of each enabled import field in the CSV header.
	 * @param list CSV rows
	 * @param hIndex expected number of columns
	 * @param headerVector CSV header
	 * @param impColHash enabled import columns
	 * @return Hashtable of column positions, -1 for absent columns
	 * @throws Exception with the message key when the header is invalid
	 */
	private static Hashtable getHeaderIndex(ArrayList<Vector> list,int hIndex,Vector headerVector,Hashtable impColHash) throws Exception{
		// Every field position starts at -1, meaning absent. The header length must equal hIndex,
		// and each header, compared ignoring case, must be samaccountname or an enabled column. An
		// unknown or disabled header throws mismatch_option, while a repeat or an enabled key with
		// no branch throws provide_header. For example, with question and answer enabled,
		// "sAMAccountName,Question,Answer" gives positions 0, 1 and 2.
		Hashtable indexing = new Hashtable();
		try{
			int sANPos=-1;
			int quePos=-1;
			int ansPos=-1;
			int mobilePos=-1;
			int mailPos=-1;
			int googleAuthPos=-1;
			int msAuthPos=-1;
			int zohoOneAuthPos=-1;
			int customTotpPos=-1;
			int customTotpHardwareSerialNoPos=-1;
			if(list.size()==0){
				throw new Exception("adssp.admin.policies.import_ans.file_no_content"); //No I18N
			}
			if(headerVector.size() == 0){
				throw new Exception("adssp.admin.policies.import_ans.provide_header");//No I18N
			}
			if(hIndex!=headerVector.size()){
				throw new Exception("adssp.admin.policies.import_ans.mismatch_option"); //NO I18N
			}
			int allField =0;
			for(int j=0;j<hIndex;j++){
				String key = (String)headerVector.get(j);

				// Enabled columns are looked up by the lower-cased header, matching the lower-case
				// keys in impColHash.
				if(key.equalsIgnoreCase("samaccountname") || (impColHash.get(key.toLowerCase()) != null && (Boolean)impColHash.get(key.toLowerCase()))){

					if(key.equalsIgnoreCase("samaccountname") && sANPos == -1){
						sANPos = j;
						allField++;
					}
					else if(key.equalsIgnoreCase("question") && quePos == -1){
						quePos = j;
						allField++;
					}
					else if(key.equalsIgnoreCase("answer") && ansPos == -1){
						ansPos = j;
						allField++;
					}
					else if(key.equalsIgnoreCase("mobile") && mobilePos == -1){
						mobilePos = j;
						allField++;
					}
					else if(key.equalsIgnoreCase("mail") && mailPos == -1){
						mailPos = j;
						allField++;
					}
					// MFA
					else if(key.equalsIgnoreCase("googleauth secret key") && googleAuthPos == -1){
						googleAuthPos = j;
						allField++;
					}
					else if(key.equalsIgnoreCase("microsoftauth secret key") && msAuthPos == -1){
						msAuthPos = j;
						allField++;
					}
					else if(key.equalsIgnoreCase("zohooneauth secret key") && zohoOneAuthPos == -1){ //No I18N
						zohoOneAuthPos = j;
						allField++;
					}
					else if(key.equalsIgnoreCase("customtotp secret key") && customTotpPos == -1){ //No I18N
						customTotpPos = j;
						allField++;
					}
					else if(key.equalsIgnoreCase("customtotp hardware serial number") && customTotpHardwareSerialNoPos == -1){ //No I18N
						customTotpHardwareSerialNoPos = j;
						allField++;
					}
					else {
						throw new Exception("adssp.admin.policies.import_ans.provide_header"); //No I18N
					}
				}
				else {
					throw new Exception("adssp.admin.policies.import_ans.mismatch_option"); //NO I18N
				}
			}
			// Each header fills one distinct position, so allField equal to hIndex means every
			// expected column appears once, and the account-name column is mandatory.
			if(allField != hIndex || sANPos == -1) {
				throw new Exception("adssp.admin.policies.import_ans.provide_header");//No I18N
			}
			indexing.put("sANPos", sANPos);
			indexing.put("quePos", quePos);
			indexing.put("ansPos", ansPos);
			indexing.put("mobilePos", mobilePos);
			indexing.put("mailPos", mailPos);
			// MFA
			indexing.put("googleAuthPos",googleAuthPos);
			indexing.put("msAuthPos",msAuthPos);
			indexing.put("zohoOneAuthPos",zohoOneAuthPos);
			indexing.put("customTotpPos",customTotpPos);
			indexing.put("customTotpHardwareSerialNoPos",customTotpHardwareSerialNoPos);

		}
		catch(Exception e){
			// Rethrows with only the message, so callers receive the bare resource key.
			throw new Exception(e.getMessage());
		}
		return indexing;
	}

	/**
	 * Builds the status message key for a CSV enrollment.
	 * @param list CSV rows
	 * @param failure users that failed
	 * @param formatFailed number of rows with an improper format
	 * @return Hashtable with the status message and the failure list
	 */
	private static Hashtable getStatusMessage(ArrayList<Vector> list,ArrayList failure,int formatFailed){
		// Checks run in order: an empty file, all users failed, some failed, every row badly
		// formatted, then success. With 5 rows and 2 failures the result is the some-users key
		// with the failure list. formatFailed is only consulted when no user failed.
		Hashtable hash = new Hashtable();
		String statusMessage = "";
		try{
			if(list.size()==0){
				statusMessage = "adssp.admin.policies.import_ans.file_no_content"; //No I18N
			}
			else if(list.size()==failure.size()){
				hash.put("failureList", failure);
				statusMessage = "adssp.admin.policies.import_ans.auto_enroll_failed_all_users"; //No I18N
			}
			else if(failure.size()!=0){
				hash.put("failureList", failure);
				statusMessage = "adssp.admin.policies.import_ans.auto_enroll_failed_all_users_some_users"; //No I18N
			}

			else if(formatFailed==list.size()){
				statusMessage = "adssp.admin.policies.import_ans.improper_file"; //No I18N
			}
			else{
				statusMessage = "adssp.admin.policies.import_ans.auto_enroll_success"; //No I18N
			}
			hash.put("statusMessage", statusMessage);

		}
		catch(Exception e){
			e.printStackTrace();
		}
		return hash;
	}

	/**
	 * Returns the header name followed by two sample values for a known attribute, or null for an
	 * unknown one. org.json converts each List into a JSONArray on put, which is why the cast on
	 * return works.
	 */
	public static JSONArray getDisenrollHeaderData(String disenrollAttribute) {
		try {
			if(disenrollSampleData == null) {
				disenrollSampleData=new JSONObject();
				disenrollSampleData.put(DISENROLL_ATTRIBUTES[0],Arrays.asList(new String[] {"sAMAccountName","John","Martin"}));//No I18N
				disenrollSampleData.put(DISENROLL_ATTRIBUTES[1],Arrays.asList(new String[] {"mobile","9876543210","9812345607"}));//No I18N
				disenrollSampleData.put(DISENROLL_ATTRIBUTES[2],Arrays.asList(new String[] {"mail","john@test.com","martin.alex@test.com"}));//No I18N
			}
			if(!disenrollSampleData.has(disenrollAttribute)) {
				return null;
			}
			return (JSONArray)disenrollSampleData.get(disenrollAttribute);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Classifies each CSV value by the enrolled users whose attribute matches it, ignoring case. A
	 * value matching several users goes to conflictData, a value matching none goes to
	 * nonEnrolledData, and a value matching one user is recorded under that user. The two user
	 * keys appear only when at least one user matched. An unknown attribute gives index -1 and
	 * only empty conflict and non-enrolled results.
	 */
	public static Hashtable getUsersForDisenrollment(String disenrollAttribute,List csvData,List enrolledUsersList){
		JSONObject userParamMap=new JSONObject();
		JSONObject conflictData=new JSONObject();
		List<String> usersToBeDisEnrolled=new ArrayList<String>();
		List<String> nonEnrolledData=new ArrayList<String>();
		Hashtable result=new Hashtable();
		int attributeIndex=Arrays.asList(DISENROLL_ATTRIBUTES).indexOf(disenrollAttribute);//No I18N
		try{
			JSONObject isSingleValued=new JSONObject();
			isSingleValued.put(DISENROLL_ATTRIBUTES[0],true);
			isSingleValued.put(DISENROLL_ATTRIBUTES[1],false);
			isSingleValued.put(DISENROLL_ATTRIBUTES[2],false);

			if(attributeIndex != -1) {
				for(int i=0;i<csvData.size();i++){
					String cvsValue=(String)csvData.get(i);
					// Values matched to a single user are not skipped here; instead they are
					// deduplicated, ignoring case, within that user's value list below.
					if(conflictData.has(cvsValue) || nonEnrolledData.contains(cvsValue)){
						// Values already found to be conflicting or not enrolled are skipped.
						continue;
					}
					Set matchedData=new HashSet();
					for(int j=0;j<enrolledUsersList.size();j++){
						Properties props=(Properties)enrolledUsersList.get(j);
						String[] propertyValueToBeChecked=null;
						// Account names are compared whole, while mobile and mail properties are
						// split on commas, so any one listed value can match. A user missing the
						// property throws, and the catch returns the results gathered so far.
						if(isSingleValued.getBoolean(disenrollAttribute)){
							propertyValueToBeChecked=new String[]{props.getProperty(DISENROLL_ATTRIBUTES[attributeIndex])};
						}else{
							propertyValueToBeChecked=props.getProperty(DISENROLL_ATTRIBUTES[attributeIndex]).split(",");
						}
						for(String tmpVal:propertyValueToBeChecked){
							if(cvsValue.equalsIgnoreCase(tmpVal)){
								matchedData.add(props.getProperty("SAM_ACCOUNT_NAME"));//No I18N
								break;
							}
						}
					}
					// matchedData is a Set, so a user matching the same value twice counts once;
					// for example, "555" held by users a and b gives conflictData {"555": [a, b]}.
					if(matchedData.size()>1){
						conflictData.put(cvsValue,new ArrayList(matchedData));
					}else if(matchedData.size()==0){
						nonEnrolledData.add(cvsValue);
					}else if(matchedData.size()==1){
						for(Object match:matchedData){
							if(!usersToBeDisEnrolled.contains((String)match)) {
								usersToBeDisEnrolled.add((String)match);
								JSONArray userParams=new JSONArray();
								userParams.put(userParams.length(),cvsValue);
								userParamMap.put((String)match,userParams);
							}else{
								JSONArray userParams=(JSONArray)userParamMap.get((String)match);
								boolean flag=false;
								for(int l=0;l<userParams.length();l++){
									if(userParams.getString(l).equalsIgnoreCase(cvsValue)){
										flag=true;
										break;
									}
								}
								if(!flag){
									userParams.put(userParams.length(),cvsValue);
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(usersToBeDisEnrolled.size() > 0) {
			// Account names are sorted so orderedSAMAccountNames has a stable order, while
			// usersToBeDisEnrolled maps each name to the CSV values that matched it.
			Collections.sort(usersToBeDisEnrolled);
			result.put("orderedSAMAccountNames",usersToBeDisEnrolled);
			result.put("usersToBeDisEnrolled",userParamMap);
		}
		result.put("conflictData", conflictData);
		result.put("nonEnrolledData",nonEnrolledData);
		return result;
	}
	
	/**
	 * i walks the array and j is the exclusive end of the current batch, growing by 300 each
	 * round. With 650 users, messages carry 300, 300 and 50 names, and an empty array sends
	 * nothing. Each message gets its own TIME and DATE_TIME.
	 */
	public static void writeDisEnrollDataToLog(String domainName,Object[] usersToBeDisEnrolled,String action,String status) {
		try {
			long present=System.currentTimeMillis();
			String currentDateTimeMeridian=TimeZoneUtil.getPresentDateTime((HttpServletRequest)null, null);
			int i=0;
			int j=300;// users are sent in batches of 300 per log message
			while(i < usersToBeDisEnrolled.length){
				JSONArray jsonArray=new JSONArray();
				int k=0;
				while(i < usersToBeDisEnrolled.length && i < j){
					jsonArray.put(k++,usersToBeDisEnrolled[i]);
					i++;
				}
				JSONObject jsonLog=new JSONObject();
				jsonLog.put("DOMAIN_NAME", domainName);//No I18N
				// The user batch is sent as a JSON string rather than as a nested array.
				jsonLog.put("USERS_LIST", jsonArray.toString());//No I18N
				jsonLog.put("ACTION_NAME", action);//No I18N
				jsonLog.put("TIME", System.currentTimeMillis());
				jsonLog.put("DATE_TIME", TimeZoneUtil.getPresentDateTime((HttpServletRequest)null, null));
				jsonLog.put("STATUS", status);//No I18N
				// Failures in sending are caught below and printed, so the remaining batches are
				// not sent once one throws.
				LogForwarderAPI.getInstance().sendMessage(jsonLog);
				j+=300;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
