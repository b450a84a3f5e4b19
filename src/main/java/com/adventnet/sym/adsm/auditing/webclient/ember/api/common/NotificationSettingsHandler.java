/*
 * Builds the JSON payload for the web client's notification center by running a fixed sequence of
 * independent checks on the logged-on user, server setup, data engine, domains and license. Each
 * check is a private helper that gets the shared notificationDetails object and the running count,
 * may add flags and message strings to that object, and returns the new count, so the next helper
 * starts from the previous total. Most helpers catch and print their own exceptions, so a failing
 * check keeps whatever count it had reached and the later checks still run. The final count and
 * the showNotification flag are written only after every check has run, and a response is sent
 * even when the main try block fails.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.auditing.server.alert.actions.AlertScriptHandler;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.gpo.PDCHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.PolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.ConfigureDiskSpace;
import com.adventnet.sym.adsm.common.server.admin.EventErrorAlert;
import com.adventnet.sym.adsm.common.server.admin.NotificationHandler;
import com.adventnet.sym.adsm.common.server.admin.PrivacySettingsHandler;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.WrapperUtil;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTaskManager;
import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTaskState;
import com.adventnet.sym.adsm.common.server.dataengine.DEUpdateStatus;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.preserve.archive.ArchiveEvents;
import com.adventnet.sym.adsm.common.server.siem.SIEMConfigUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.MssqlUtil;
import com.adventnet.sym.adsm.common.server.validation.NonConfiguredDCDetails;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.ads.fw.authentication.twofactor.ADSTwoFactorHandler;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.engine.node.DENode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.joda.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless request handler reached through a lazily created shared instance; it keeps no
 * per-request state in fields, so a single instance can serve concurrent requests.
 */
public class NotificationSettingsHandler {

	/**
	 * Declared volatile so the double-checked locking in getInstance never hands another thread a
	 * reference to a partly constructed object.
	 */
	private static volatile NotificationSettingsHandler instance = null;

	public static NotificationSettingsHandler getInstance()
	{
		if (instance == null)
		{
			synchronized(NotificationSettingsHandler.class)
			{
				// Checked again inside the lock because two threads can both pass the first check;
				// without this second check each of them would create its own instance.
				if (instance == null)
				{
					instance = new NotificationSettingsHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Writes the response body {"notificationDetails": {...}} with the flags, messages and
	 * "count". If the session has no ADAP_AUTH_OBJ, the cast yields null and getUserActins throws.
	 * The catch then skips every check, and the client receives an empty object {}.
	 */
	public void updateNotifications(HttpServletRequest request, HttpServletResponse response) {
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			// Running total that each check increments or passes through its helper; only "count"
			// reaches the client, not the individual contributions.
			int notificationCount = 0;
			HttpSession session = request.getSession();
			ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
			ArrayList<Long> userActions = authObject.getUserActins();
			String loginName = getLoginName(request);
			JSONObject notificationDetails = new JSONObject();
			// The GDPR flag is copied into the payload for the client, but it never adds to the
			// count.
			Boolean isGDPREnabled = PrivacySettingsHandler.getInstance().isEnabled("IS_GDPR_ENABLED");
			notificationDetails.put("isGDPREnabled", isGDPREnabled);
			if (NotificationHandler.getInstance().showAdminPasswordReset(loginName, getLoggedOnUserId())) {
				notificationDetails.put("adminPasswordNotReset", true);
				notificationCount = notificationCount + 1;
			}
			notificationCount = passwordLifeExceededNotify(loginName, notificationDetails, notificationCount);
			if (!ADSMPersUtil.checkSSL()) {
				notificationDetails.put("showNotification", true);
				notificationDetails.put("showHttpsWarning", true);
				notificationCount++;
			}
			if(!WrapperUtil.isInstalledAsService()) {
				notificationDetails.put("serviceNotInstalled", true);
				notificationCount++;
			}
			// A missing alert mail setup is reported only to users whose delegated actions include
			// ALERT_ME; archive setup below follows the same rule with ARCHIVE_EVENTS.
			if(!EventErrorAlert.isAlertMailConfigured() && userActions.contains(TDConstants.ALERT_ME)) {
				notificationDetails.put("alertMailNotConfigured", true);
				notificationCount++;
			}
			if(!CommonUtil.isArchiveConfigured() && userActions.contains(TDConstants.ARCHIVE_EVENTS)) {
				notificationDetails.put("archiveNotConfigured", true);
				notificationCount++; 
			}
			// The whole disabled-profile collection is sent to the client as it stands. The
			// warning flag is the string "true" rather than a boolean, and the whole collection
			// adds one to the count, however many profiles it holds.
			if (!AlertProfileManager.alertProfiles.isEmpty()){
				notificationCount++;
				notificationDetails.put("alertProfiles", AlertProfileManager.alertProfiles);
				notificationDetails.put("showDisabledAlertProfilesWarning", "true");
			}
			// The SIEM check follows the same contract as the local helpers: it takes the running
			// count and returns the updated one.
			notificationCount = SIEMConfigUtil.getNotificationMessage(notificationDetails, notificationCount, rb);
			notificationCount = DEMigrationNotify(notificationDetails, notificationCount, rb);
			notificationCount = DERunningNotify(notificationDetails, notificationCount, rb);
			notificationCount = DEUpdateFailed(notificationDetails, notificationCount, rb);
			notificationCount = lowDiskSpaceNotify(notificationDetails, notificationCount, rb);
			notificationCount = privilegedDomainNotify(notificationDetails, notificationCount, rb);
			notificationCount = adminResetPasswordNotify(notificationDetails, notificationCount);
			notificationCount = auditPolicyNotify(notificationDetails, notificationCount, rb);
			notificationCount = bvsEnrollmentNotify(loginName, notificationDetails, notificationCount, rb);
			notificationCount = domainControllerConfNotify(notificationDetails, notificationCount);
			notificationCount = notFindPDCNotify(notificationDetails, notificationCount);
			notificationCount = bcpCheckNotifiy(notificationDetails, notificationCount, rb);
			notificationCount = alertScriptValidationNotify(notificationDetails, notificationCount, rb);
			// The license check is the one helper that returns nothing, so the license flags it
			// writes never change the count.
			licenseNotify(notificationDetails, request);
			notificationCount = gpoFileWatcherRunNotify(notificationDetails, notificationCount);
			if(!PDCHandler.isGPMCInstalled()) {
				notificationCount++;
				notificationDetails.put("showGPMCInstalledNotification", true);
			}
			if(ArchiveEvents.getDeletedTables() != null && !ArchiveEvents.getDeletedTables().isEmpty()){
				notificationCount++;
				notificationDetails.put("showDataDeleted", true);
			}
			// Worked example: if only the HTTPS and service checks fire, count is 2 and
			// showNotification is set to true. If nothing fires, count is 0 and showNotification
			// is left unset unless an earlier helper wrote it.
			notificationDetails.put("count", notificationCount);
			if(notificationCount > 0) {
				notificationDetails.put("showNotification",true);
			}
			ret.put("notificationDetails", notificationDetails);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}

	/**
	 * Adds one when the logged-on user's password flag is set. It writes hasTechnicianAccess, the
	 * same key passwordLifeExceededNotify writes, and this later call replaces the earlier value.
	 */
	private int adminResetPasswordNotify(JSONObject notificationDetails, int notificationCount) {
		try {
			Long loggedOnUserId = getLoggedOnUserId();
			if(NotificationHandler.getInstance().getPasswordFlag(loggedOnUserId)) {
				notificationDetails.put("adminResetPassword", true);
				notificationDetails.put("hasTechnicianAccess", NotificationHandler.getInstance().checkTechnicianAccess(loggedOnUserId));
				notificationCount = notificationCount+1;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return notificationCount;
	}

	/**
	 * Adds one when the user's password has outlived its allowed life. isAdmin is true only for
	 * the login name "admin", compared case-insensitively.
	 */
	private int passwordLifeExceededNotify(String loginName, JSONObject notificationDetails, int notificationCount) { 
		try {
			Long loggedOnUserId = getLoggedOnUserId();
			if(NotificationHandler.getInstance().isPasswordLifeExceeded(loginName, loggedOnUserId)){
				notificationDetails.put("passwordLifeExceeded", true);
				notificationDetails.put("isAdmin", loginName.equalsIgnoreCase("admin"));
				notificationDetails.put("hasTechnicianAccess", NotificationHandler.getInstance().checkTechnicianAccess(loggedOnUserId));
				notificationCount = notificationCount+1;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return notificationCount;
	}

	/**
	 * Looks only at the first entry of the background task list. A queued or running task and a
	 * low-space error text are tested separately, so one call can add 0, 1 or 2 to the count.
	 */
	private int DEMigrationNotify(JSONObject notificationDetails, int notificationCount, AdventNetResourceBundle rb) {
		try {
			JSONObject bgTasks = BgTaskManager.getInstance().getCurrentTaskDetails(1L, 2000);
			JSONArray taskList = bgTasks.getJSONArray("taskList");
			if(taskList != null && taskList.length() > 0) {
				// optString returns "" for a missing key, so the equals calls below cannot hit
				// null.
				String progressMsg = taskList.getJSONObject(0).optString("taskProgressMsg");
				String errorMsg = taskList.getJSONObject(0).optString("taskErrorMsg");
				if(progressMsg.equals(BgTaskState.QUEUED.toString()) || progressMsg.equals(BgTaskState.RUNNING.toString())) {
					notificationDetails.put("showDataEngineMigrationMsg", true);
					notificationDetails.put("dataEngineMigrationMessage", rb.getString("adap.dataengine.migration_message"));
					notificationCount++;
				}
				// Detection relies on matching a substring of the task's error message text, so
				// rewording that message would stop this notification from appearing.
				if(errorMsg != null && errorMsg.contains("free space for migrating data")) {
					notificationDetails.put("showNotification", true);
					notificationDetails.put("lowDiskSpaceDEMigration", true);
					notificationCount++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notificationCount;
	}

	/**
	 * When health is not GREEN, this adds exactly one notification that carries the first node's
	 * downtime. Otherwise it adds one for every entry in de_notifications, including entries that
	 * match neither known name. Example: three entries add 3 to the count even if only one of them
	 * gets a message.
	 */
	private int DERunningNotify(JSONObject notificationDetails, int notificationCount, AdventNetResourceBundle rb) {
		try {
			JSONObject deStatus = DE.controller().getStateAndNotifications();
			if(deStatus != null) {
				String deHealth = deStatus.optString("de_health", "");
				// getJSONArray throws when de_notifications is absent, even if health is GREEN;
				// the catch then returns the count unchanged.
				JSONArray deNotifications = deStatus.getJSONArray("de_notifications");
				// A missing de_health becomes "", which is not GREEN, so an unknown state is
				// reported as down.
				if(!deHealth.equalsIgnoreCase("GREEN")) {
					Duration downTimeDuration = new Duration(((DENode) DE.deNodes().nodes().get(0)).getDownTime());
					notificationDetails.put("showDataEngineDownMsg", true);
					// getStandardMinutes truncates. For example, a downtime of 150000 ms gives 2
					// whole minutes, rendered as "2 Min(s)".
					notificationDetails.put("dataEngineDownMessage", rb.handleGetObject("adap.dataengine.down_message", new String[]{(downTimeDuration.getStandardMinutes())+" Min(s)"}));
					notificationDetails.put("dataEngineDown", true);
					notificationCount++;
				}else if(deNotifications.length() > 0){
					notificationDetails.put("showDataEngineNotifications", true);
					for (int i = 0; i < deNotifications.length(); i++) {
						if (deNotifications.get(i).equals("de_restarting_frequently")) {
							notificationDetails.put("showDataEngineRestartingFrequentlyMsg", true);
							notificationDetails.put("dataEngineRestartingFrequentlyMessage", rb.handleGetObject("adap.dataengine.restarting_frequently_message"));
							notificationDetails.put("dataEngineRestartingFrequently", true);
						} else if (deNotifications.get(i).equals("datarepository_missing")) {
							notificationDetails.put("showDataRepositoryMissingMsg", true);
							notificationDetails.put("dataRepositoryMissingMessage", rb.handleGetObject("adap.dataengine.datarepository_missing"));
							notificationDetails.put("dataRepositoryMissing", true);
						}
					}
					notificationCount = notificationCount + deNotifications.length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notificationCount;
	}

	/**
	 * Adds a single notification however many data engine update failures were recorded: a failure
	 * count of 5 still adds only 1.
	 */
	private int DEUpdateFailed(JSONObject notificationDetails, int notificationCount, AdventNetResourceBundle rb) {
		try {
			int failedCount = DEUpdateStatus.getFailureCount();
			if(failedCount > 0) {
				notificationDetails.put("showDEUpdateFailedMsg", true);
				notificationDetails.put("dataEngineUpdateFailedMessage", rb  .getString("adap.dataengine.de_update_task_failed"));
				notificationDetails.put("dataEngineUpdateFailed", true);
				notificationCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notificationCount;
	}

	/**
	 * Stored values are megabytes and are multiplied by 1024*1024 before formatting. For example,
	 * FREE_DISK_SPACE 512 becomes 536870912 bytes for getSizeStr.
	 */
	private int lowDiskSpaceNotify(JSONObject notificationDetails, int notificationCount, AdventNetResourceBundle rb){
		try{
			Hashtable diskSettings = ConfigureDiskSpace.isLowDiskSpace();
			// Written as false first, so the client always finds the key, even when disk space is
			// fine.
			notificationDetails.put("showLowDiskSpaceMsg", false);
			if(!diskSettings.isEmpty()) {
				notificationDetails.put("showLowDiskSpaceMsg", true);
				notificationCount++;
				String availableStr = "";
				String configuredStr = "";
				// Parsing runs in its own try. If a value is missing or not numeric, the messages
				// are still added with empty size text, and the count has already gone up by one.
				try {
					availableStr = CommonUtil.getSizeStr(Long.parseLong(diskSettings.get("FREE_DISK_SPACE").toString()) * 1024 * 1024);
					configuredStr = CommonUtil.getSizeStr(Long.parseLong(diskSettings.get("CONFIGURE_SPACE").toString()) * 1024 * 1024);
				} catch (Exception e) {
					e.printStackTrace();
				}
				notificationDetails.put("lowDiskSpace", rb.getString("adap.disk_space_alert.alert_text.available_free_space")+" "+ availableStr+",");
				notificationDetails.put("lowDiskSpace2", rb.getString("adap.tab.disk_space.alert_text_threshold")+" "+ configuredStr+".");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return notificationCount;
	}

	/**
	 * Runs only when the PRIVILEGED_DOMAIN_USER_ALERT parameter is "true" (any case). It adds one
	 * for every configured, non-empty domain that is not privileged. It also collects each such
	 * domain's stored user details, with a blank password, so the client can ask for credentials.
	 */
	private int privilegedDomainNotify(JSONObject notificationDetails, int notificationCount, AdventNetResourceBundle rb) {
		try {
			Boolean privelegedDomainUserAlert = ADSMPersUtil.getAlertParameter("PRIVILEGED_DOMAIN_USER_ALERT").equalsIgnoreCase("true");
			if(privelegedDomainUserAlert){
				ArrayList<String> domainList = DomainDetailsAPI.getConfiguredDomainList();
				JSONArray authDomainList = new JSONArray();
				notificationDetails.put("showAuthMsg", false);
				for (int i = 0; i < domainList.size(); i++) {
					String domainName = domainList.get(i);
					boolean privilegeState = DomainDetailsAPI.isDomainPrivileged(domainName);
					if(!privilegeState && !domainName.equals("")) {
						notificationDetails.put("authMessage", rb  .getString("adap.authentication.fetching_events.status_msg.providing_user_name_and_password"));
						notificationDetails.put("showAuthMsg", true);
						// Counted per domain, so two unprivileged domains add 2. Because the count
						// parameter is a local copy, a later exception in the loop still returns
						// the increments already made.
						notificationCount++;
						JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);
						JSONObject domainInfo = new JSONObject();
						domainInfo.put("domainName",domainDetails.optString("DOMAIN_NAME"));
						domainInfo.put("userDistinguishedName",domainDetails.optString("USER_DISTINGUISHED_NAME"));
						domainInfo.put("password","");
						domainInfo.put("userName", domainDetails.optString("USER_NAME"));
						domainInfo.put("isAuthenticationRequired", domainDetails.optString("IS_AUTHENTICATION_REQUIRED"));
						authDomainList.put(domainInfo);
					}
				}
				if(authDomainList.length() > 0 ){
					notificationDetails.put("authDomainList", authDomainList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notificationCount;
	}

	/**
	 * Runs only when AUDIT_POLICY_ALERT is "true". It adds one when the default policy check
	 * returns false, the default domain name is not empty, and the current user's role id is 1.
	 */
	private int auditPolicyNotify (JSONObject notificationDetails, int notificationCount, AdventNetResourceBundle rb) {
		try {
			Boolean auditPolicyConf = ADSMPersUtil.getAlertParameter("AUDIT_POLICY_ALERT").equalsIgnoreCase("true");
			if(auditPolicyConf){
				PolicyHandler ph = new PolicyHandler();
				boolean auditDDCPolicyState = ph.getDefaultAuditPolicy("{6AC1786C-016F-11D2-945F-00C04fB984F9}",false);
				String domainName = DomainDetailsAPI.getDefaultDomainName();
				if(!auditDDCPolicyState && !domainName.equals("") && TechnicianHandler.getRoleId(AuthUtil.getUserCredential().getLoginId()) == 1L) {
					notificationDetails.put("showNotification",true);
					notificationCount++;
					notificationDetails.put("policyMessage", rb  .getString("adap.domain_settings.view_domain.status_msg.ddcp_and_ddp")+" "+  rb.getString("adap_application_not_conifgured_for") +" "+domainName);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return notificationCount;
	}

	/**
	 * Sets license flags without counting them. For type "F", freeVersion is set unless the
	 * build's default locale is ja_JP. Types "T" and "R" are handled only for users holding the
	 * DOMAIN_SETTINGS action. licenseType itself is written whenever no exception occurs first.
	 */
	private void licenseNotify(JSONObject notificationDetails, HttpServletRequest request) {
		try {
			String licenseType = LicenseUtil.getLicenseType();
			Long expiryDays = LicenseUtil.getExpiryDays();
			Wield w = Wield.getInstance();
			String productExpiryDate = w.getEvaluationExpiryDate();
			HttpSession session = request.getSession();
			ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
			ArrayList<Long> userActions = authObject.getUserActins();
			boolean authizeCheck = userActions.contains(TDConstants.DOMAIN_SETTINGS);
			boolean isJPbuild = false;
			final Properties buildProperties = com.calvodex.ads.fw.util.CommonUtil.getProductDetails();
			if (buildProperties.containsKey("product.default_locale")) {
				if("ja_JP".equalsIgnoreCase(buildProperties.getProperty("product.default_locale"))){
					isJPbuild = true;
				}
			}
			if(licenseType.equals("F") && !isJPbuild){
				notificationDetails.put("freeVersion", true);
			}
			else if(licenseType.equals("T") && authizeCheck){
				// For "T", expiryDays is sent only in the last stretch: 10 days left is sent, 11
				// is not.
				if(expiryDays != null && expiryDays <= 10) {
					notificationDetails.put("expiryDays", expiryDays);
				}
				notificationDetails.put("trialVersion", true);
			}
			else if(licenseType.equals("R") && authizeCheck) {
				// For "R", expiryDays is sent unless the evaluation expiry date reads "never",
				// ignoring case.
				if(expiryDays != null && !(productExpiryDate.equalsIgnoreCase("never"))) {
					notificationDetails.put("expiryDays", expiryDays);
				}
			}
			notificationDetails.put("licenseType", licenseType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives at most one two-factor prompt. If two-factor is disabled, it asks for it to be turned
	 * on. If enabled, it reports the first missing step in order: user enrollment, backup codes
	 * configured, then backup codes still accessible. Both backup-code lookups run before the
	 * enabled check, so an exception in either skips the prompt entirely.
	 */
	private int bvsEnrollmentNotify(String loginName, JSONObject notificationDetails, int notificationCount, AdventNetResourceBundle rb) {
		try {
			String domainName = AuthUtil.getUserCredential().getDomainName();
			boolean isBVCEnrolledUser = ADSTwoFactorHandler.isBackupVerificationCodeConfigured(loginName, domainName);
			boolean isBVCCodesAvailable = ADSTwoFactorHandler.isBackupVerificationCodeAccessible(loginName, domainName);
			Boolean isADSTFAEnabled = ADSTwoFactorHandler.isTwoFactorAuthEnabled();
			if(isADSTFAEnabled){
				if(!ADSTwoFactorHandler.isUserEnrolledInTFA(loginName, domainName)){
					notificationDetails.put("showUserEnrollment", rb.getString("ads.notification_center.user_enrollment_message"));
					notificationCount++;
				}
				else if(!isBVCEnrolledUser){
					notificationDetails.put("showBVCEnrollment", rb.getString("ads.notification_center.bvc_enrollment_message"));
					notificationCount++;
				}
				else if(!isBVCCodesAvailable){
					notificationDetails.put("showBVCReEnrollment", rb.getString("ads.notification_center.bvc_generate_new_code"));
					notificationCount++;
				}
			}
			else{
				notificationDetails.put("showTfaEnrollment", rb.getString("ads.notification_center.tfa_enrollment_message"));
				notificationCount++;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return notificationCount;
	}

	/**
	 * Adds a single notification for all domains together. Example: of three configured domains,
	 * two report non-configured DCs, so count rises by 1 and domainsList holds those two names.
	 */
	private int domainControllerConfNotify(JSONObject notificationDetails, int notificationCount) {
		try {
			ArrayList<String> domainList = DomainDetailsAPI.getConfiguredDomainList();
			ArrayList<String> domainsList = new ArrayList<>();
			ArrayList<String> domainsListJp = new ArrayList<>();
			for (int i = 0; i < domainList.size(); i++) {
				String domainName = domainList.get(i);
				Integer count = NonConfiguredDCDetails.getDCCount(domainName,false);
				if(count > 0){
					domainsList.add(domainName);
				}
			}
			if(domainsList.size() > 0){
				notificationDetails.put("dcNotConfigured", true);
				notificationDetails.put("domainsList", domainsList);
				notificationCount++;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return notificationCount;
	}

	/**
	 * Unlike the DC check, this adds one per domain whose PDC name lookup returns null. Two such
	 * domains add 2, and both names go into pdcDomainList.
	 */
	private int notFindPDCNotify(JSONObject notificationDetails, int notificationCount) {
		try {
			ArrayList<String> domainList = DomainDetailsAPI.getConfiguredDomainList();
			JSONArray pdcDomainList = new JSONArray();
			for (int i = 0; i < domainList.size(); i++) {
				String domainName = domainList.get(i);
				String pdcName = PDCHandler.getInstance().getPDCName(domainName,false);
				if (pdcName == null){
					notificationCount = notificationCount + 1;
					notificationDetails.put("pdcNotConf", true);
					pdcDomainList.put(domainName);
				}
			}
			if(pdcDomainList.length() > 0){
				notificationDetails.put("pdcDomainList", pdcDomainList);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return notificationCount;
	}

	/**
	 * Only for an MSSQL backend that needs bcp. If neither bcp.exe nor bcp.rll is in
	 * server.home/bin, it reports the tool as unavailable. Otherwise it runs bcp.exe with -? and
	 * reports it as faulty when no output line comes back.
	 */
	private int bcpCheckNotifiy(JSONObject notificationDetails, int notificationCount, AdventNetResourceBundle rb) {
		BufferedReader in = null;
		try {
			// Written as false first, so the key exists even when the database is not MSSQL.
			notificationDetails.put("showBCPCheck", false);
			String dbName = CommonUtil.getDBServerName();
			if (dbName.equalsIgnoreCase("mssql") && MssqlUtil.getIsBCPNeeded()) {
				String home = System.getProperty("server.home") + File.separator + "bin";
				File bcpexe = new File(home + File.separator + "bcp.exe");
				File bcprll = new File(home + File.separator + "bcp.rll");
				if (!bcpexe.exists() && !bcprll.exists()) {
					notificationDetails.put("bcpCheck", rb.getString("adap.notifications.bcp_not_available"));
					notificationDetails.put("showBCPCheck", true);
					notificationCount++;
				} else {
					// bcp prints its usage text when run with -?; no output means the utility is broken
					String bcpDir = bcpexe.getAbsolutePath();
					Process p = Runtime.getRuntime().exec("cmd /c \"" + bcpDir + "\" -?");
					in = new BufferedReader(new InputStreamReader(p.getInputStream()));
					// Only the first line of output is read. Any text at all counts as a working
					// tool, and the reader is closed in the finally block.
					String bcpOut = in.readLine();
					if (bcpOut == null) {
						notificationDetails.put("bcpCheck", rb.getString("adap.notifications.bcp_not_correct"));
						notificationDetails.put("showBCPCheck", true);
						notificationCount++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return notificationCount;
	}

	/**
	 * Adds one for each configured domain whose GPO file watcher is not running. A null Boolean
	 * from the lookup throws on unboxing, and the catch returns the increments already counted for
	 * earlier domains.
	 */
	private int gpoFileWatcherRunNotify(JSONObject notificationDetails, int notificationCount) {
		try {
			ArrayList<String> domainList = DomainDetailsAPI.getConfiguredDomainList();
			JSONArray domainsList = new JSONArray();
			for (int i = 0; i < domainList.size(); i++) {
				String domainName = domainList.get(i);
				Boolean isWatcherRunning = PDCHandler.getInstance().isGPOFileWatcherRunning(domainName);
				if(!isWatcherRunning){
					notificationCount = notificationCount + 1;
					notificationDetails.put("gpoFileWatcherNotify", true);
					domainsList.put(domainName);
				}
			}
			if(domainsList.length() > 0){
				notificationDetails.put("gpoWatcherDomainsList", domainsList);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return notificationCount;
	}

	/**
	 * Unlike the other helpers, this one has no try block. An exception here reaches the catch in
	 * updateNotifications, which skips the remaining checks and sends a response with no
	 * notificationDetails.
	 */
	private int alertScriptValidationNotify(JSONObject notificationDetails, int notificationCount, AdventNetResourceBundle rb) {
		if(AlertScriptHandler.checkIfValidationRequired()){
			notificationCount++;
			notificationDetails.put("showAlertScriptNotification", true);
			notificationDetails.put("showAlertScriptNotificationMessage", rb  .getString("adap.alert_script_mail_subject"));
		}
		return notificationCount;
	}

	/**
	 * Takes the user id from the credential that AuthUtil reports for the current request. Both
	 * password checks and updateNotifications call it separately instead of sharing one value.
	 */
	Long getLoggedOnUserId(){
		Credential cred = AuthUtil.getUserCredential();
		Long loggedOnUserId = cred.getUserId();
        return loggedOnUserId;
	}

	String getLoginName(HttpServletRequest request){
		String loginName =  null;
				// Prefers the container's authenticated principal and falls back to the
				// credential's login name when the request has no principal.
				loginName = request.getUserPrincipal() != null ? request.getUserPrincipal().getName() : AuthUtil.getUserCredential().getLoginName();
		return loginName;
	}

}
