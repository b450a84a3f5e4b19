/*
 * Stores, checks and displays a user's secondary email addresses and mobile numbers for
 * verification-code enrollment, with each channel switched on or off by the policy's mail and SMS
 * notification settings. Submitted values come from the request parameters "otherMailAddress" and
 * "otherMobile". They are compared with the comma-separated EMAIL_ADDRESSES and MOBILE_NUMBERS
 * personal values stored for the login id, which gives the added and removed sets. validate
 * reports the first problem in a returned Hashtable, register writes the values and removes data
 * for dropped contacts, and loadRegisteredVC puts the primary and secondary values into request
 * attributes for the page.
 */
package com.adventnet.sym.adsm.common.webclient.selfservice;

import com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler;
import com.adventnet.sym.adsm.common.server.admin.SecondaryAttributesHandler;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.calvodex.adssp.server.audit.AuditAPI;
import com.calvodex.adssp.server.authentication.ADAuthHandler;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.i18n.ADSSPResourceBundle;
import com.calvodex.adssp.server.i18n.ResourceBundleMgr;
import com.calvodex.adssp.server.mfa.authenticators.VCMailAuthenticator;
import com.calvodex.adssp.server.mfa.authenticators.VCMobileAuthenticator;
import com.calvodex.adssp.server.usermanagement.profile.ProfileBuilder;
import com.calvodex.adssp.server.util.TimeZoneUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * All members are static and keep no state of their own; everything they read or write goes
 * through the request and the stored user data.
 */
public class VCRegister {
	
	private static Logger logger = Logger.getLogger(VCRegister.class.getName());
	
	public static void register(HttpServletRequest request, Long loginId, Long policyId, String domainName, String logonName) throws Exception
	{
		// 4 = mail notification, 5 = SMS notification
		String[] notIds = {Long.toString(4L), Long.toString(5L)};
		// The returned table is keyed by notification id, and each entry is a table whose
		// "ENABLED" value is 1 when that channel is on.
		Hashtable notify = APCUtil.getPolNotVals(policyId, notIds);
		Long isMailEnabled = (Long) ((Hashtable) notify.get(4L)).get("ENABLED");
		Long isSmsEnabled = (Long) ((Hashtable) notify.get(5L)).get("ENABLED");
		// Each channel is written only when its notification is enabled, so a channel that is off
		// leaves its stored value untouched even if the request carries values for it.
		if (isMailEnabled.equals(1L)) {
			registerEmailAddress(request, loginId);
		}
		if (isSmsEnabled.equals(1L)) {
			registerMobileNumber(request, domainName, loginId, logonName);
		}
	}
	
	// Compares the submitted addresses with the stored ones and returns the newly added and the removed ones
	private static JSONObject getUpdatedMailIds(HttpServletRequest request, Long loginId) throws Exception
	{
		JSONObject updatedMailIds = new JSONObject();
		String[] ids = request.getParameterValues("otherMailAddress");
		// Only the EMAIL_ADDRESSES column is fetched; its stored form is a comma-separated string
		// such as "b@x,c@x,".
		Hashtable secValues = UserUtil.getUserPersonal(loginId, new ArrayList(Arrays.asList("EMAIL_ADDRESSES")));
		ArrayList<String> secMailIds = new ArrayList<String>();
		String secMail = (String) secValues.get("EMAIL_ADDRESSES");
		if (secMail != null && secMail.contains(",")) {
			// String.split drops trailing empty strings, so the trailing comma left by a write
			// adds no empty entry; stored entries that fail validation are ignored.
			String[] mailIds = (secMail).split(",");
			for (String id : mailIds) {
				if (ProfileBuilder.isValidMailAddress(id)) {
					secMailIds.add(id);
				}
			}
		}
		String mailIds = "";
		if (ids != null) {
			for (String mailId : ids) {
				if (ProfileBuilder.isValidMailAddress(mailId)) {
					// A submitted address that is already stored is removed from the stored list
					// and blanked. Whatever remains in secMailIds afterwards is the removed set.
					// Example: submitted [a@x, b@x] and stored [b@x, c@x] give added [a@x] and
					// removed [c@x].
					if (secMailIds.size() > 0 && secMailIds.contains(mailId)) {
						secMailIds.remove(mailId);
						mailId = "";
					}
					// Blanked entries add nothing to the string, so mailIds holds only new
					// addresses, each followed by a comma.
					if (!mailId.equals("")) {
						mailId = mailId + ",";
					}
					mailIds = mailIds + mailId;
				}
			}
		}
		// An empty string is checked first because "".split(",") returns one empty element, not an
		// empty array.
		updatedMailIds.put("ADDED_MAIL_IDS", !mailIds.equals("") ? mailIds.split(",") : new String[0]);
		updatedMailIds.put("REMOVED_MAIL_IDS", secMailIds.toArray(new String[secMailIds.size()]));
		return updatedMailIds;
	}
	
	// Compares the submitted numbers with the stored ones and returns the newly added and the removed ones
	private static JSONObject getUpdatedMobileNos(HttpServletRequest request, Long loginId) throws Exception
	{
		JSONObject updatedMobileNos = new JSONObject();
		String[] ids = request.getParameterValues("otherMobile");
		Hashtable secValues = UserUtil.getUserPersonal(loginId, new ArrayList(Arrays.asList("MOBILE_NUMBERS")));
		ArrayList<String> secMobNos = new ArrayList<String>();
		String secMobile = (String) secValues.get("MOBILE_NUMBERS");
		if (secMobile != null && secMobile.contains(",")) {
			String[] mobileIds = (secMobile).split(",");
			for (String id : mobileIds) {
				if (ProfileBuilder.isValidMobileNumber(id)) {
					secMobNos.add(id);
				}
			}
		}
		String mobileNos = "";
		if (ids != null) {
			for (String mobNo : ids) {
				// Same comparison as the mail version, but new numbers are trimmed before they are
				// joined. The contains check uses the untrimmed submitted value.
				if (ProfileBuilder.isValidMobileNumber(mobNo)) {
					if (secMobNos.size() > 0 && secMobNos.contains(mobNo)) {
						secMobNos.remove(mobNo);
						mobNo = "";
					}
					if (!mobNo.equals("")) {
						mobNo = mobNo.trim() + ",";
					}
					mobileNos = mobileNos + mobNo;
				}
			}
		}
		// With no new numbers the added set is an empty array, so callers can read its length
		// without a null check.
		updatedMobileNos.put("ADDED_MOBILE_NOS", !mobileNos.equals("") ? mobileNos.split(",") :new String[0]);
		updatedMobileNos.put("REMOVED_MOBILE_NOS", secMobNos.toArray(new String[secMobNos.size()]));
		return updatedMobileNos;
	}
	
	public static void registerEmailAddress(HttpServletRequest request, Long loginId)throws Exception
	{
		JSONObject updatedMailIds = getUpdatedMailIds(request, loginId);
		// Writes the added addresses joined by commas, with no trailing comma, as the new
		// EMAIL_ADDRESSES value.
		String mailIds = String.join(",", (String[])updatedMailIds.get("ADDED_MAIL_IDS"));
		Hashtable hash = new Hashtable();
		hash.put("EMAIL_ADDRESSES", mailIds);
		UserUtil.setUserPersonal(loginId, hash);
		String[] secMailIdsArr = (String[])updatedMailIds.get("REMOVED_MAIL_IDS");
		// Removal runs only when at least one stored address was not submitted again; the "MAIL"
		// type selects which kind of contact data is removed.
		if(secMailIdsArr != null && secMailIdsArr.length>0)
		{
			com.calvodex.adssp.server.util.UserUtil.removeMailMobData(loginId, "MAIL", secMailIdsArr, false);
		}

	}
	public static void registerMobileNumber(HttpServletRequest request, String domainName, Long loginId, String logonName)throws Exception
	{
		// Repeats the comparison in getUpdatedMobileNos inline, so a change to one copy has to be
		// made to the other as well.
		String[] ids = request.getParameterValues("otherMobile");
		Hashtable secValues = UserUtil.getUserPersonal(loginId, new ArrayList(Arrays.asList("MOBILE_NUMBERS")));
		ArrayList<String> secMobIds = new ArrayList<String>();
		String secMobile = (String) secValues.get("MOBILE_NUMBERS");
		if (secMobile != null && secMobile.contains(",")) {
			String[] mobileIds = (secMobile).split(",");
			for (String id : mobileIds) {
				if (ProfileBuilder.isValidMobileNumber(id)) {
					secMobIds.add(id);
				}
			}
		}
		String mobileNos="";
		if(ids!=null){
			for(String mobNo:ids)
			{
				if(ProfileBuilder.isValidMobileNumber(mobNo))
				{
					if(secMobIds.size()>0 && secMobIds.contains(mobNo))
					{
						secMobIds.remove(mobNo);
						mobNo = "";
					}
					if(!mobNo.equals("")){
						mobNo=mobNo.trim()+",";					
					}
					mobileNos=mobileNos+mobNo;
				}
			}
		}
		Hashtable hash = new Hashtable();
		// The stored value keeps the trailing comma from the join loop, for example "555123," for
		// one new number.
		hash.put("MOBILE_NUMBERS", mobileNos);
		UserUtil.setUserPersonal(loginId, hash);
		// Stored numbers not matched by any submitted number are handed on for removal as "MOBILE"
		// contact data.
		String[] secMobIdsArr = secMobIds.toArray(new String[secMobIds.size()]);
		if(secMobIdsArr != null && secMobIdsArr.length>0)
		{
			com.calvodex.adssp.server.util.UserUtil.removeMailMobData(loginId, "MOBILE", secMobIdsArr, false);
		}

	}
		

	/**
	 * Errors are caught and printed, so a failing lookup leaves the page with only the attributes
	 * set before the failure.
	 */
	public static void loadRegisteredVC(HttpServletRequest request, Long loginId, Long policyId, String domainName, String logonName) {
		try {
			// 4 = mail notification, 5 = SMS notification
			String[] notIds = {Long.toString(4L), Long.toString(5L)};
			Hashtable notify = APCUtil.getPolNotVals(policyId, notIds);
			Long isMailEnabled = (Long) ((Hashtable) notify.get(4L)).get("ENABLED");
			Long isSmsEnabled = (Long) ((Hashtable) notify.get(5L)).get("ENABLED");
			String[] secMailArr = {"EMAIL_ADDRESSES"};
			String[] secMobileArr = {"MOBILE_NUMBERS"};
			// attList records which channels are enabled, and colList names the personal columns
			// to fetch for exactly those channels.
			ArrayList attList = new ArrayList();
			ArrayList colList = new ArrayList();
			if (isMailEnabled.equals(1L)) {
				request.setAttribute("isEmailEnabled", 1L);
				attList.add("mail");
				colList.add(secMailArr[0]);
			}
			if (isSmsEnabled.equals(1L)) {
				request.setAttribute("isMobileEnabled", 1L);
				attList.add("mobile");
				colList.add(secMobileArr[0]);
			}
			Hashtable secValues = UserUtil.getUserPersonal(loginId, colList);
			Properties primaryValues = new Properties();
			
			// With both channels on, one lookup returns both kinds of primary attribute. With one
			// on, its type selects the lookup. With neither on, primaryValues stays empty.
			if(attList.contains("mail") && attList.contains("mobile"))
			{
				primaryValues = SecondaryAttributesHandler.getNotificationAttributes(logonName, domainName);
			}
			else if(attList.contains("mail") || attList.contains("mobile"))
			{
				String attributeType = attList.contains("mail") ? "MAIL" : "MOBILE";
				primaryValues = SecondaryAttributesHandler.getNotificationAttributes(logonName, domainName, attributeType);
			}

			if (isMailEnabled.equals(1L)) {
				// Primary addresses go into "mail" and secondary ones into "MailIdList", so the
				// page can show them apart.
				List primaryList = (ArrayList) primaryValues.get("MAIL_IDS");
				request.setAttribute("mail", primaryList);
				ArrayList ids = new ArrayList();
				String secMail = (String) secValues.get(secMailArr[0]);
				if (secMail != null && secMail.contains(",")) {
					String[] mailIds = (secMail).split(",");
					for (String id : mailIds) {
						// Entries equal to "-" are skipped here, and empty entries never appear
						// because split drops trailing empties.
						if (!id.equals("-")) {
							ids.add(id);
						}
					}
				}
				request.setAttribute("MailIdList", ids);
			}
			if (isSmsEnabled.equals(1L)) {
				List primaryList = (ArrayList) primaryValues.get("MOBILE_NUMBERS");
				// Mobile attributes follow the mail ones: "MobileList" holds primary numbers and
				// "OtherMobileList" holds secondary numbers.
				request.setAttribute("MobileList", primaryList);
				ArrayList ids = new ArrayList();
				String secMobile = (String) secValues.get(secMobileArr[0]);
				if (secMobile != null && secMobile.contains(",")) {
					String[] mobileIds = (secMobile).split(",");
					for (String id : mobileIds) {
						if (!id.equals("-")) {
							ids.add(id);
						}
					}
				}
				request.setAttribute("OtherMobileList", ids);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Mobile checks run before mail checks, and the first failure returns at once with errorStatus
	 * "error", a message key and, for most failures, AUTH_ID and AUTH_CONFIG_NAME naming the
	 * channel. enSecMail and enSecMobile are unboxed when compared, so a null throws, and the
	 * catch then reports the exception message.
	 */
	public static Hashtable validate(HttpServletRequest request, Long policyId, Long loginId, Long enSecMail, Long enSecMobile){
		String errorStatus="success";
		String errorMessage="adssp.common.text.success";
		Hashtable result = new Hashtable();
		try{
			Properties userDetails = ADAuthHandler.getLoginUserDetails(loginId);
			String loginName = userDetails.getProperty("LOGIN_NAME");
			String domainName = userDetails.getProperty("LOGIN_DOMAIN_NAME");
			ADSSPResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			// Blank entries are kept here so the format loop below can skip them, while the
			// comparison helper drops them as invalid.
			String []mobileNos=request.getParameterValues("otherMobile")!= null ? request.getParameterValues("otherMobile") :new String[0];
			
			// The added and removed counts are placed in the result before any check, so they are
			// present even when an error is returned.
			JSONObject updatedMobileNos = getUpdatedMobileNos(request, loginId);
			String[] addedMobileNos = (String[]) updatedMobileNos.get("ADDED_MOBILE_NOS");
			String[] removedMobileNos = (String[]) updatedMobileNos.get("REMOVED_MOBILE_NOS");
			result.put("ADDED_MOB_NO",addedMobileNos.length);
			result.put("REMOVED_MOB_NO",removedMobileNos.length);
			
			// Any change to the numbers marks SMS verification in the request and in the session's
			// auth list, even when a later check fails.
			if(addedMobileNos.length>0 || removedMobileNos.length>0)
			{
				request.setAttribute("VC_SMS", true);
				EnrollmentHandler.setAuthList(request.getSession(), MFAConfigurationHandler.SMS_VERIFICATION_ID);
			}
			
			// New secondary numbers are refused when the policy disables them (enSecMobile 0) and
			// the form sent a "mobile" parameter.
			if(addedMobileNos.length>0 && enSecMobile==0 && request.getParameter("mobile") != null)
			{
				result.put("errorStatus", "error");
				result.put("errorMessage", "adssp.domain_user.enroll.mobile.disable_secondary_mobile");
				result.put("AUTH_ID", MFAConfigurationHandler.SMS_VERIFICATION_ID);
				result.put("AUTH_CONFIG_NAME", "adssp.configuration.mfa.sms_heading");
				return result;
			}
			
			for(int i=0;i<mobileNos.length;i++)
			{
				// Every submitted value is checked here, stored ones included; the format-policy
				// and duplicate checks below apply only to added numbers.
				if(!("".equals(mobileNos[i])) && !ProfileBuilder.isValidMobileNumber(mobileNos[i]))
				{
					result.put("errorStatus", "error");
					result.put("errorMessage", "adssp.reports.ste_delivery_rep_invalid_mobile_number");
					result.put("AUTH_ID", MFAConfigurationHandler.SMS_VERIFICATION_ID);
					result.put("AUTH_CONFIG_NAME", "adssp.configuration.mfa.sms_heading");
					return result;
				}				
			}
			
			for(int i=0;i<addedMobileNos.length;i++)
			{
				if(!VCMobileAuthenticator.isMobileFormatAllowed(policyId, addedMobileNos[i])){
					result.put("errorStatus", "error");
					result.put("errorMessage", "adssp.mobile.mfa.enrollment.mobile_format.restricted");
					result.put("AUTH_ID", MFAConfigurationHandler.SMS_VERIFICATION_ID);
					result.put("AUTH_CONFIG_NAME", "adssp.configuration.mfa.sms_heading");
					return result;
				}
				// Uniqueness is checked only when the policy forbids duplicate registration. This
				// error has no AUTH_ID and is also sent to the audit log with localized texts.
				if(!com.calvodex.adssp.server.util.UserUtil.isDuplicateContactRegistrationAllowed(policyId, "MOBILE") && com.calvodex.adssp.server.util.UserUtil.isContactAlreadyExists(addedMobileNos[i], "MOBILE"))
				{
					errorMessage = "adssp_domain_user_enrollment_ver_code_duplicate_mob_num";
					result.put("errorStatus", "error");
					result.put("errorMessage", errorMessage);
					AuditAPI.forwardLog(loginName, domainName, TimeZoneUtil.getPresentDateTime(new JSONObject(), null), rb.getString("adssp.admin.policies.policy_config.apc_enrollment"), rb.getString(errorMessage));
					return result;
				}
			}
			
			
			// The mail checks mirror the mobile ones in the same order: change marking,
			// disabled-secondary check, format, policy domain, then duplicates.
			String []mailAddresses=request.getParameterValues("otherMailAddress")!= null ? request.getParameterValues("otherMailAddress") :new String[0];
			JSONObject updatedMailIds = getUpdatedMailIds(request, loginId);
			String[] addedMailId = (String[]) updatedMailIds.get("ADDED_MAIL_IDS");
			String[] removedMailId = (String[]) updatedMailIds.get("REMOVED_MAIL_IDS");
			result.put("ADDED_MAIL_IDS", addedMailId.length);
			result.put("REMOVED_MAIL_IDS", removedMailId.length);
			
			if(addedMailId.length>0 || removedMailId.length>0)
			{
				request.setAttribute("VC_MAIL", true);
				EnrollmentHandler.setAuthList(request.getSession(), MFAConfigurationHandler.MAIL_VERIFICATION_ID);
			}
			
			// New addresses are refused when the policy disables secondary mail (enSecMail 0) and
			// the form sent a "mail" parameter.
			if(addedMailId.length>0 && enSecMail==0 && request.getParameter("mail") != null)
			{
				result.put("errorStatus", "error");
				result.put("errorMessage", "adssp.domain_user.enroll.mobile.disable_secondary_mail");
				result.put("AUTH_ID", MFAConfigurationHandler.MAIL_VERIFICATION_ID);
				result.put("AUTH_CONFIG_NAME", "adssp.configuration.mfa.email_heading");
				return result;
			}
			
			for(int i=0;i<mailAddresses.length;i++)
			{
				if(!("".equals(mailAddresses[i])) && !ProfileBuilder.isValidMailAddress(mailAddresses[i]))
				{
					result.put("errorStatus", "error");
					result.put("errorMessage", "adssp.application.invalid_email");
					result.put("AUTH_ID", MFAConfigurationHandler.MAIL_VERIFICATION_ID);
					result.put("AUTH_CONFIG_NAME", "adssp.configuration.mfa.email_heading");
					return result;
				}				
			}
			
			for(int i=0;i<addedMailId.length;i++)
			{
				// Each added address must match the mail format allowed by the policy; it is
				// checked before the duplicate check.
				if(!VCMailAuthenticator.isMailFormatAllowed(policyId, addedMailId[i])){
					result.put("errorStatus", "error");
					result.put("errorMessage", "adssp.mobile.mfa.enrollment.mail_domain.restricted");
					result.put("AUTH_ID", MFAConfigurationHandler.MAIL_VERIFICATION_ID);
					result.put("AUTH_CONFIG_NAME", "adssp.configuration.mfa.email_heading");
					return result;
				}
				// The duplicate check is the same as for mobile numbers, with the "MAIL" type, and
				// it is also logged to the audit log.
				if(!com.calvodex.adssp.server.util.UserUtil.isDuplicateContactRegistrationAllowed(policyId, "MAIL") && com.calvodex.adssp.server.util.UserUtil.isContactAlreadyExists(addedMailId[i], "MAIL"))
				{
					errorMessage = "adssp_domain_user_enrollment_ver_code_duplicate_email_id";
					result.put("errorStatus", "error");
					result.put("errorMessage", errorMessage);
					AuditAPI.forwardLog(loginName, domainName, TimeZoneUtil.getPresentDateTime(new JSONObject(), null), rb.getString("adssp.admin.policies.policy_config.apc_enrollment"), rb.getString(errorMessage));
					return result;
				}
			}

		}catch (Exception e) {
			errorStatus="error";
			errorMessage = e.getMessage();
			e.printStackTrace();
		}
		// Reached only when no check returned early; counts already in the result are kept beside
		// the final status.
		result.put("errorStatus", errorStatus);
		result.put("errorMessage", errorMessage);
		return result;
	}
}
