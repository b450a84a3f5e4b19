/*
 * Static helpers for mobile self-service requests: they decide from the User-Agent header, request
 * path and app version whether a request comes from the mobile site or the native app and which
 * features it supports. They also read and write the settings row of the SSPMobileAppSettings
 * table. Every settings reader loads that table and uses only its first row, so the table is
 * treated as holding one row. HOME_VIEW_PROPERTIES stores a JSON array of button entries (KEY,
 * TXT_VALUE, ACTION, ENABLED_STATUS), which the option checks search by KEY. Failures are logged
 * at INFO and turned into a fixed default value.
 */
package com.adventnet.sym.adsm.common.server.mobile;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.mobile.mobilemanager.profile.ios.IOSProfileConfigHandler;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static; the class keeps no state apart from the constants below and the logger.
 */
public class MobileUtil {
	/**
	 * Table name shared by every settings query in this class; the other upper-case constants name
	 * its columns or JSON keys.
	 */
	public static final String SSP_MOBILE_APP_SETTINGS = "SSPMobileAppSettings";
	public static final String ALLOW_ROOTED_DEVICES = "ALLOW_ROOTED_DEVICES";
	public static final String HOME_VIEW_PROPERTIES = "HOME_VIEW_PROPERTIES";
	public static final String FORCE_SSL_PINNING = "FORCE_SSL_PINNING";
	public static final String FORCE_TLS_VALIDATION = "FORCE_TLS_VALIDATION";
	public static final String MOBILE_AUTO_LOGIN = "MOBILE_AUTO_LOGIN";
	public static final String RESTRICT_MOBILE_ACCESS = "RESTRICT_MOBILE_ACCESS";
	public static final String MOBILE_SHOW_DOMAIN_LIST = "MOBILE_SHOW_DOMAIN_LIST";
	public static final String MOBILE_LOGO = "MOBILE_LOGO";
	public static final String PUSH_CONF_ALERT_DISABL_PERIOD = "PUSH_CONF_ALERT_DISABL_PERIOD";
	public static final String MOBILE_SELECT_DOMAIN_OPTION = "MOBILE_SELECT_DOMAIN_OPTION";
	/**
	 * Logon form options and the resource-bundle keys for their labels.
	 */
	public static String[] mobFormElements = {MOBILE_AUTO_LOGIN};
	public static String[] mobFormElemTxt = {"adssp.admin.customize.logon_settgs.enable_mobile_auto_login","adssp.admin.customize.logon_settings.hide_mobile_site"};
	public static final String KEY  = "KEY";
	public static final String TXT_VALUE = "TXT_VALUE";
	public static final String ACTION  = "ACTION";
	public static final String ENABLED_STATUS  = "ENABLED_STATUS";
	public static final String TEXT  = "TEXT";
	/**
	 * Keys expected in each entry of the HOME_VIEW_PROPERTIES JSON array, as written by
	 * addDefaultMobileSettings.
	 */
	public static String[] mobCustomParams ={KEY, TXT_VALUE,ACTION,ENABLED_STATUS};
	public static final String MOB_HOME_RESET ="MOB_HOME_RESET";
	public static final String MOB_HOME_UNLOCK = "MOB_HOME_UNLOCK";
	public static final String MOB_HOME_CHANGEPWD = "MOB_HOME_CHANGEPWD";
	public static final String MOB_HOME_SS = "MOB_HOME_SS";
	public static final String MOB_HOME_LOGIN = "MOB_HOME_LOGIN";
	public static final String MOB_HOME_FEEDBACK = "MOB_HOME_FEEDBACK";
	public static final String MOB_HOME_HELP = "MOB_HOME_HELP";
	/**
	 * Keys of the home buttons whose order can be changed; Arrays.asList gives a fixed-size list,
	 * so add and remove throw.
	 */
	public static List <String> sortableMobHomeElements = Arrays.asList(MOB_HOME_RESET,MOB_HOME_UNLOCK,MOB_HOME_CHANGEPWD);
	/**
	 * Bit masks tested against the numeric RESTRICT_MOBILE_ACCESS column: bit 1 blocks the mobile
	 * browser site, bit 2 blocks the native app, so a stored value of 3 blocks both.
	 */
	public static final int BROWSER_BIT_VALUE=1;
	public static final int APP_BIT_VALUE=2;
	/**
	 * Columns copied into the JSON returned by getMobileAppSettings, in this order.
	 */
	public static String[] mobileSettngColumns = {HOME_VIEW_PROPERTIES,MOBILE_AUTO_LOGIN,RESTRICT_MOBILE_ACCESS,FORCE_TLS_VALIDATION,FORCE_SSL_PINNING, MOBILE_SHOW_DOMAIN_LIST,MOBILE_SELECT_DOMAIN_OPTION, MOBILE_LOGO };//No I18N
	/**
	 * Relative links returned by getActionBtnProp; the change-password button is given
	 * LOGIN_BTN_LINK.
	 */
	public static final String RESET_BTN_LINK = "../m/mSelfService?operation=reset&init=true";//No I18N
	public static final String UNLOCK_BTN_LINK = "../m/mSelfService?operation=unlock&init=true";//No I18N
	public static final String LOGIN_BTN_LINK = "../m/mAuthorization.do?isMobile=true";//No I18N
	public static final String ACTION_BTN_ICON="ACTION_BTN_ICON";
	public static final String ACTION_BTN_LINK="ACTION_BTN_LINK";
	public static final String CHANGE_PASSWORD_API="/RestAPI/ChangePasswordAPI";
	public static final String ENROLLMENT_API="/RestAPI/EnrollmentAPI";
	public static final String BACKUP_CODE_API="/RestAPI/MFARecoveryAPI";

	private static Logger logger = Logger.getLogger(MobileUtil.class.getName());
		
	/**
	 * Function to check whether the request comes from the mobile site or
	 * the native app.
	 * @param request
	 * @return
	 */
	public static boolean isMobileAccess(HttpServletRequest request) {
		// True if either check passes; a null request gives false because both checks test for
		// null first.
		return (isNativeApp(request)||isMobile(request));
	}
	/**
	 * Function to check whether the request comes from the native app,
	 * based on the User-Agent header.
	 * @param request
	 * @return
	 */

	public static boolean isNativeApp(HttpServletRequest request) {
		// Matches any User-Agent that contains "napp" in any letter case, so both "napp_android"
		// and other native app agents count.
		if(request != null && request.getHeader("User-Agent")!=null) {
			String ua = request.getHeader("User-Agent").toLowerCase();//No I18N
			if(ua.contains("napp")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A request counts as mobile-site only when both hold: the User-Agent looks mobile and the URI
	 * is under /m/, either at the server root or under the context path. For example, with context
	 * "/adssp", URI "/adssp/m/mReset" matches, while a mobile browser requesting "/adssp/Home"
	 * does not.
	 */
	public static boolean isMobile (HttpServletRequest request) {
		if(request==null) {
			return false;
		}		
		if(request.getHeader("User-Agent")==null) {
			return false;
		}		
		String ua = request.getHeader("User-Agent").toLowerCase();//No I18N
		String contextURL = request.getContextPath()+"/m/";//No I18N

		if(isUserAgentMobile(ua)) {
			if (request.getRequestURI().startsWith("/m/") || request.getRequestURI().startsWith(contextURL)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Expects an already lower-cased agent string; a match on any one of the four substrings is
	 * enough.
	 */
	public static boolean isUserAgentMobile(String ua) {
		if (ua.indexOf("android") == -1 && ua.indexOf("blackberry") == -1 && ua.indexOf("iemobile") == -1 && ua.indexOf("mobile") == -1) {//No I18N
			return false;
		}
		return true;
	}


	/**
	 * The User-Agent header must be present, or toLowerCase throws. Only an exact,
	 * case-insensitive "napp_android" maps to Android; any other agent, including a non-app
	 * browser, is reported as iOS.
	 */
	public static String getMobileProvider(HttpServletRequest request){
		String ua = request.getHeader("User-Agent").toLowerCase();//No I18N
		if(ua.equals("napp_android")){ //No I18N
			return "NApp_Android"; //No I18N
		}
		return "NApp_IOS"; //No I18N
	}

	/**
	 * Joins the dot-separated parts into one number, for example "1.2.8" becomes "128" and then
	 * 128. A blank or empty input becomes "" and yields null; a part that is not a digit makes
	 * Long.parseLong throw NumberFormatException.
	 */
	public static Long convertVersionToLong(String version) {
		version = version.trim();
		String[] subPart = version.split("\\.");//No I18N
		version = "";
		
		for(int i=0;i<subPart.length;i++) {
			version = version+subPart[i];
		}
		
		return version.equals("")?null:Long.parseLong(version);//No I18N
		
	}
	
	
	/**
	 * Inherits getMobileProvider's rule that the User-Agent header must not be null.
	 */
	public static boolean isProviderAndroid(HttpServletRequest request){
		String provider = MobileUtil.getMobileProvider(request);
		
		if(provider.equalsIgnoreCase("NApp_Android")){ //No I18N
			return true;
		}
		
		return false;
	}
	
	/**
	 * Each feature check passes its minimum Android and iOS versions in the packed form of
	 * convertVersionToLong; here Android 1.2.6 and iOS 1.2.8 or later.
	 */
	public static Boolean isMFASupportedApp(HttpServletRequest request) {
		return isThisFeatureSupported(request, 126L,128L);
	}
	
	public static Boolean isMultipleMobFormatSupported(HttpServletRequest request) {
		return isThisFeatureSupported(request, 129L,132L);
	}
	
	public static boolean isADSQASupported(HttpServletRequest request) {
		return isThisFeatureSupported(request, 131L,134L);
	}

	/**
	 * The Android minimum (152) is higher than the iOS minimum (148), so the two platforms need
	 * different releases.
	 */
	public static boolean isSAMLSupported(HttpServletRequest request){
		return isThisFeatureSupported(request, 152L,148L);
	}
	
	/**
	 * The iOS threshold of 1 means a native iOS app is never reported as lower; a native Android
	 * app below 136 is. A request that is not from the native app is also reported as lower,
	 * because the feature check returns false for it.
	 */
	public static boolean isLowerVersion(HttpServletRequest request){
		return !isThisFeatureSupported(request, 136L,1L);
	}

	/**
	 * Fills a JSON object from the request through MFAUtil.parseRequestForMFA, then hands it to
	 * the JSON overload. If anything throws, the exception is logged and the feature is reported
	 * as supported.
	 */
	public static Boolean isThisFeatureSupported(HttpServletRequest request,Long minAndroidVersion,Long minIOSVersion) {
		JSONObject requestObject = new JSONObject();
		try {
			MFAUtil.parseRequestForMFA(request, requestObject);
			return isThisFeatureSupported(requestObject, minAndroidVersion,minIOSVersion);
		}catch (Exception e) {
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		return true;
	}
	
	/**
	 * Reads APP_VERSION, IS_NATIVE_APP and MOBILE_PROVIDER from the parsed request; non-native
	 * requests always get false. Since && binds tighter than ||, the test means Android with
	 * version at least minAndroid, or any other provider with version at least minIOS. For
	 * example, Android "1.2.7" against 126 gives 127 >= 126, so true, while iOS "1.2.7" against
	 * 128 gives false.
	 */
	public static Boolean isThisFeatureSupported(JSONObject requestObject,Long minAndroidVersion,Long minIOSVersion) throws Exception {
		String appVersion = requestObject.optString("APP_VERSION");
		if(appVersion== null) {
			return false;
		}
		else if(requestObject.optBoolean("IS_NATIVE_APP")) {
			Long version = convertVersionToLong(appVersion);
			boolean isAndroid = requestObject.optString("MOBILE_PROVIDER").equals("NApp_Android");
			if(isAndroid && version>= minAndroidVersion || !isAndroid && version >= minIOSVersion) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null when the table has no row or the read fails, so callers must check for null.
	 * Otherwise the object holds the columns listed in mobileSettngColumns.
	 */
	public static JSONObject getMobileAppSettings(){
		JSONObject appSettingProp = null;
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(!dataObj.isEmpty()){
				appSettingProp = new JSONObject();
				Row appSettingRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
				for(int index=0;index<mobileSettngColumns.length;index++){
					String key = mobileSettngColumns[index];
					// org.json drops a key when put is given a null value, so columns that are
					// null in the row are absent from the result rather than present as null.
					appSettingProp.put(key, appSettingRow.get(key));
				}
			}
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
			return appSettingProp;
	}

	/**
	 * Returns 0 both when no settings row exists and when the read or Integer cast fails.
	 */
	public static int getMobileAuthEnrolmentAllowedDevicesCount(){
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(dataObj.isEmpty()){
				return 0;
			}
			Row appSettingRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
			return (Integer) appSettingRow.get("MAX_NOS_DEVICES_ONEAUTH_ENROLLMENT");
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
			return 0;
	}
	
	/**
	 * Decides whether a user may enroll one more device. A user with no enrollments is allowed;
	 * re-enrolling a token that is already stored is allowed whatever the count; otherwise the
	 * user's enrollment count must be below the configured maximum. For example, with a maximum of
	 * 2 and two other devices enrolled, a new token is refused. Any exception yields false.
	 */
	public static boolean checkMobileAuthEnrollmentAllowed(Long loginId, String oneAuthUniqueToken){
		try{
			long userEnrolledDeviceCount = 0;
			Criteria cri = new Criteria(new Column("SSPMobileOneAuthEnrollment", "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get("SSPMobileOneAuthEnrollment", cri);
			
			if(dataObject.isEmpty()){
				return true;
			}
			
			userEnrolledDeviceCount = dataObject.size("SSPMobileOneAuthEnrollment");
			
			// This criteria is applied by getRow to the rows already loaded for this user, so it
			// matches the token only among that user's enrollments.
			Criteria criteria = new Criteria(new Column("SSPMobileOneAuthEnrollment", "UNIQUE_TOKEN"), oneAuthUniqueToken, QueryConstants.EQUAL);
			Row uniqueRow = dataObject.getRow("SSPMobileOneAuthEnrollment", criteria);
			if(uniqueRow != null){
				return true;
			}
			
			// If the maximum reads as 0, because the row is missing or the read failed, every user
			// who already has one enrollment is refused a new device.
			if(userEnrolledDeviceCount >= getMobileAuthEnrolmentAllowedDevicesCount()){
				return false;
			}
			
			return true;
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
			return false;
	}
	
	/**
	 * Writes each key of the given JSON into the single settings row as its string value, so every
	 * key must name a column of the table. Nothing is written when no row exists, and failures are
	 * only logged.
	 */
	public static void updateMobileAppSettings(JSONObject appSettingProp,ADSResourceBundle mobI18N){
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(!dataObj.isEmpty()){
				// Must run before the copy loop below, since it may replace HOME_VIEW_PROPERTIES
				// in the incoming JSON with a stripped array.
				verifyCustomText(appSettingProp,mobI18N);
				Row appSettingRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
				Iterator keys = appSettingProp.keys();
				while(keys.hasNext()){
					String key = (String) keys.next();
					appSettingRow.set(key,appSettingProp.optString(key, null));
				}
				dataObj.updateRow(appSettingRow);
				CommonUtil.getPersistence().update(dataObj);
			}
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}		
	}
	
	/**
	 * Strips the TEXT field from each home button whose text equals the localized string for its
	 * TXT_VALUE key. The array is parsed into a separate copy, so the incoming JSON changes only
	 * when no button was customized. As soon as one button's text differs or is missing, the loop
	 * stops and the stored string keeps every TEXT as sent.
	 */
	private static void verifyCustomText(JSONObject appSettingProp,ADSResourceBundle mobI18N) {
		try {
			JSONArray homeViewProperties = new JSONArray(appSettingProp.optString(HOME_VIEW_PROPERTIES, "[]"));
			boolean isCustomized=false;
			for(int i=0;i<homeViewProperties.length();i++){
				JSONObject prop = homeViewProperties.getJSONObject(i);
				if(prop.has(TEXT) && prop.optString(TEXT, null).equals(mobI18N.getString(prop.optString(TXT_VALUE, null)))) {
					prop.remove(TEXT);
				}else{
					isCustomized=true;
					break;
				}
			}
			// The stripped array is put back as a JSONArray object; updateMobileAppSettings later
			// turns it into text through optString.
			if(!isCustomized){
				appSettingProp.put(HOME_VIEW_PROPERTIES,homeViewProperties);
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
	}
	
	
	/**
	 * 
	 * @param columnName
	 * @return Returns true/false if one of the MOBILE_AUTO_LOGIN, RESTRICT_MOBILE_ACCESS, FORCE_TLS_VALIDATION and FORCE_SSL_PINNING is enabled.</br>
	 *         Returns false if there is no data in the table.
	 *         
	 */
	public static Boolean isMobileAppSettingEnabled(String columnName){
		// Casts the column straight to Boolean, so it suits only boolean columns; a numeric column
		// such as RESTRICT_MOBILE_ACCESS makes the cast fail, which is logged and gives false.
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(!dataObj.isEmpty()){
				Row appSettingRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
				return (Boolean) appSettingRow.get(columnName);
			}
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
			return false;
	}
	
	/**
	 * This function will return True/ False for showing the domain list.
	 * 
	 * @Return Returns true/false if MOBILE_SHOW_DOMAIN_LIST is enabled.</br>
	 *         Returns True if there is no data in the table.
	 *         
	 */
	public static Boolean showDomainList() {
		// Differs from the other boolean readers in defaulting to true, both for an empty table
		// and for a failed read.
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(!dataObj.isEmpty()){
				Row appSettingRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
				return (Boolean) appSettingRow.get(MOBILE_SHOW_DOMAIN_LIST);
			}
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
			return true;
	}
	
	
	/**
	 * Like showDomainList, falls back to true when the row is missing or the read fails.
	 */
	public static Boolean getSelectDomainOption() {
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(!dataObj.isEmpty()){
				Row appSettingRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
				return (Boolean) appSettingRow.get(MobileUtil.MOBILE_SELECT_DOMAIN_OPTION);
			}
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		return true;
	}
	
	/**
	 * False when no row exists or the read fails.
	 */
	public static Boolean isAutoLoginEnabled(){
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(!dataObj.isEmpty()){
				Row appSettingRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
				return (Boolean)appSettingRow.get(MOBILE_AUTO_LOGIN);
			}
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		return false;
	}
	
	/**
	 * The column is read as a Long and narrowed to int; a missing row or failed read gives 0.
	 */
	public static int getPNConfigAlertDisablePeriod(){
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(dataObj.isEmpty()){
				return 0;
			}
			Row appSettingRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
			return ((Long) appSettingRow.get(PUSH_CONF_ALERT_DISABL_PERIOD)).intValue();
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
			return 0;
	}
	
	/**
	 * Decides whether a mobile-site URI may be served. When the browser bit is set, the site is
	 * closed except for device enrollment while IOSProfileConfigHandler.isMPMConfigured() is true.
	 * When it is clear, each page is gated by its home-button option. Matching uses substrings of
	 * the URI, and a failure leaves the value worked out so far.
	 */
	public static Boolean isMobileSiteAccessRestricted(String requestURI){
		boolean isMobSiteRestricted = false;
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(!dataObj.isEmpty()){
				Row appSettingRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
				int mobileAccessRestriction = ((Long) appSettingRow.get(RESTRICT_MOBILE_ACCESS)).intValue();
				// For example, a stored value of 2 gives 2 & 1 = 0, so the browser site stays open
				// even though the app is blocked.
				isMobSiteRestricted = ((mobileAccessRestriction & BROWSER_BIT_VALUE) == BROWSER_BIT_VALUE);				
			}
			if(isMobSiteRestricted){
				if (requestURI.contains("mDeviceEnrollment") && IOSProfileConfigHandler.isMPMConfigured()) {
					isMobSiteRestricted = false;
				}
			} else {
				// Only the first matching branch applies. The authorization page stays open if
				// either login or change password is enabled, and URIs matching none of these
				// names are not restricted.
				if (requestURI.contains("mReset")) {
					isMobSiteRestricted = !isResetOptEnabled();
				} else if (requestURI.contains("mUnlock")) {
					isMobSiteRestricted = !isUnlockOptEnabled();
				} else if (requestURI.contains("mAuthorization")) {
					isMobSiteRestricted = !(isLoginOptEnabled() || isChangePwdOptEnabled());
				}else if (requestURI.contains("mDeviceEnrollment") && !IOSProfileConfigHandler.isMPMConfigured()) {
					isMobSiteRestricted = true;
				}
			}
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		return isMobSiteRestricted;
	}
	
	/**
	 * Tests only the app bit; a missing row or failed read means the app is not restricted.
	 */
	public static Boolean isMobileAppAccessRestricted(){
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(!dataObj.isEmpty()){
				Row appSettingRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
				int mobileAccessRestriction = ((Long) appSettingRow.get(RESTRICT_MOBILE_ACCESS)).intValue();
				return ((mobileAccessRestriction & APP_BIT_VALUE) == APP_BIT_VALUE);
			}
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		return false;
	}
	
	/**
	 * Defaults to false, so a missing row or a failed read disallows rooted devices.
	 */
	public static Boolean isRootedDeviceAllowed(){
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(!dataObj.isEmpty()){
				Row appSettingRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
				return (Boolean) appSettingRow.get(ALLOW_ROOTED_DEVICES);
			}
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		return false;
	}
	
	/**
	 * Only the reset, unlock and change-password keys produce properties; any other key returns an
	 * empty object. A null key throws inside the try, is logged, and also yields the empty object.
	 */
	public static JSONObject getActionBtnProp(String actionBtn){
		JSONObject actionBtnProp = new JSONObject();
		try{
			if(actionBtn.equals(MOB_HOME_RESET)){
				actionBtnProp.put(ACTION_BTN_LINK, RESET_BTN_LINK);
				actionBtnProp.put(ACTION_BTN_ICON, "resetBtnIcon");
			}else if(actionBtn.equals(MOB_HOME_UNLOCK)){
				actionBtnProp.put(ACTION_BTN_LINK,UNLOCK_BTN_LINK);
				actionBtnProp.put(ACTION_BTN_ICON, "unlockBtnIcon");
			}else if(actionBtn.equals(MOB_HOME_CHANGEPWD)){	
				actionBtnProp.put(ACTION_BTN_LINK,LOGIN_BTN_LINK);
				actionBtnProp.put(ACTION_BTN_ICON, "chPwdBtnIcon");
			}
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		return actionBtnProp;
		
	}
	
	/**
	 * Builds the check path from the server.home system property and the webapps/adssp folder. The
	 * stored value is returned as it stands, a path relative to that folder, and only if it is
	 * non-empty and the file exists there.
	 */
	public static String getMobLogoPath(){
		String imageDir = System.getProperty("server.home")+File.separator+"webapps"+File.separator+"adssp"+File.separator;
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(dataObj.isEmpty()){
				return null;
			}
			Row appSettingRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
			String mobLogoPath = (String) appSettingRow.get(MOBILE_LOGO);
			if(mobLogoPath==null || mobLogoPath.equals("") || !((new File(imageDir + mobLogoPath)).exists())){
				return null;
			}
			return mobLogoPath;
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		return null;
	}
	
	/**
	 * True when getMobLogoPath finds no usable custom logo; getMobLogoPath catches its own
	 * exceptions, so the catch here rarely runs.
	 */
	public static boolean isMobDefaultLogo(){
		try{
			String mobLogoPath = getMobLogoPath();
			
			if(mobLogoPath==null){
				return true;
			}
			return false;
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		return true;
	}
	
	/**
	 * These option checks all delegate to getActionKeyEnabledStatus and inherit its default of
	 * true.
	 */
	public static boolean isResetOptEnabled(){
		return getActionKeyEnabledStatus(MOB_HOME_RESET);
	}
	
	public static boolean isUnlockOptEnabled(){
		return getActionKeyEnabledStatus(MOB_HOME_UNLOCK);
	}
	
	public static boolean isLoginOptEnabled(){
		return getActionKeyEnabledStatus(MOB_HOME_LOGIN);
	}
	
	public static boolean isChangePwdOptEnabled(){
		return getActionKeyEnabledStatus(MOB_HOME_CHANGEPWD);
	}
	
	public static boolean isServSettngOptEnabled(){
		return getActionKeyEnabledStatus(MOB_HOME_SS);
	}
	
	/**
	 * Searches the home-view array for the first entry that has an ACTION field and whose KEY
	 * equals actionKey, and returns its ENABLED_STATUS. The option counts as enabled when there is
	 * no row, the array is empty, no entry matches, or parsing fails.
	 */
	public static boolean getActionKeyEnabledStatus(String actionKey){
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(!dataObj.isEmpty()){
				Row appSettingRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
				String viewProps = (String) appSettingRow.get(HOME_VIEW_PROPERTIES);
				JSONArray homeViewProperties = new JSONArray(viewProps);
				if(homeViewProperties!=null && homeViewProperties.length()>0){
					for(int index=0;index<homeViewProperties.length();index++){
						JSONObject homeViewProp = homeViewProperties.getJSONObject(index);
						// org.json's getBoolean also accepts the strings "true" and "false", which
						// is how addDefaultMobileSettings stores ENABLED_STATUS; an entry that
						// lacks KEY makes optString return null, so equals throws and the catch
						// returns true.
						if(homeViewProp.has(ACTION) && homeViewProp.optString(KEY, null).equals(actionKey)){
							return homeViewProp.getBoolean(ENABLED_STATUS);
						}
					}
					return true;
				}
			}
			return true;
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		return true;
	}
	
	/**
	 * Builds its base path from user.dir plus a parent step rather than from server.home as
	 * getMobLogoPath does, so both resolve to the same folder only when the working directory sits
	 * one level below it.
	 */
	public static void removeTempImage(){
		String imageDir = System.getProperty("user.dir")+File.separator+".."+File.separator+"webapps"+File.separator+"adssp"+File.separator;
        try{
        	File tempLogoImg = new File(imageDir + "/temp/tempMobPreview.jpeg");
        	if(tempLogoImg.exists()){
        		tempLogoImg.delete();
        	}
        }catch(Exception e){
        	logger.log(Level.INFO, "Exception occurred :: ",e);
        }
	}
	
	/**
	 * Deletes the current settings row and stores a fresh default one. When no row exists nothing
	 * changes, so this cannot create the first row.
	 */
	public static void resetMobileSettings(){
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			if(!dataObj.isEmpty()){
				Row oldRow = dataObj.getFirstRow(SSP_MOBILE_APP_SETTINGS);
				dataObj.deleteRow(oldRow);
				CommonUtil.getPersistence().update(dataObj);
				addDefaultMobileSettings();
			}
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		
	}
	
	/**
	 * The new row sets only HOME_VIEW_PROPERTIES explicitly. By default, change password is
	 * disabled and the other six buttons (reset, unlock, server settings, login, help, feedback)
	 * are enabled.
	 */
	private static void addDefaultMobileSettings(){
		String mobileHomeSettings = "[{\"KEY\":\"MOB_HOME_RESET\",\"TXT_VALUE\":\"adssp.mobile.home.button.password_reset\",\"ACTION\":\"resetPassword\",\"ENABLED_STATUS\":\"true\"},{\"KEY\":\"MOB_HOME_UNLOCK\",\"TXT_VALUE\":\"adssp.mobile.home.button.account_unlock\",\"ACTION\":\"unlockAccount\",\"ENABLED_STATUS\":\"true\"},{\"KEY\":\"MOB_HOME_CHANGEPWD\",\"TXT_VALUE\":\"adssp.mobile.home.button.password_change\",\"ACTION\":\"changePwd\",\"ENABLED_STATUS\":\"false\"},{\"KEY\":\"MOB_HOME_SS\",\"TXT_VALUE\":\"adssp.mobile.home.button.server_settings\",\"ACTION\":\"serverSettings\",\"ENABLED_STATUS\":\"true\"},{\"KEY\":\"MOB_HOME_LOGIN\",\"TXT_VALUE\":\"adssp.mobile.login.button.login\",\"ACTION\":\"login\",\"ENABLED_STATUS\":\"true\"},{\"KEY\":\"MOB_HOME_HELP\",\"TXT_VALUE\":\"adssp.mobile.home.button.help\",\"ACTION\":\"help\",\"ENABLED_STATUS\":\"true\"},{\"KEY\":\"MOB_HOME_FEEDBACK\",\"TXT_VALUE\":\"adssp.mobile.home.button.feedback\",\"ACTION\":\"feedback\",\"ENABLED_STATUS\":\"true\"}]";
		try{
			DataObject dataObj = CommonUtil.getPersistence().get(SSP_MOBILE_APP_SETTINGS, (Criteria) null);
			Row newRow = new Row(SSP_MOBILE_APP_SETTINGS);
			newRow.set(HOME_VIEW_PROPERTIES, mobileHomeSettings);
			dataObj.addRow(newRow);
			CommonUtil.getPersistence().add(dataObj);
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		
	}
	/**
	 * Refuses an unlock or reset PSS_OPERATION, or a login or changePwd SELF_SERVICE_OPERATION,
	 * whose home option is disabled. Missing parameters are null and never match, so any other
	 * request is permitted.
	 */
	public static boolean isActionPermitted(HttpServletRequest request){
		String pssoperation = request.getParameter("PSS_OPERATION");
		String operation = request.getParameter("operation");
		String selfServiceOperation = request.getParameter("SELF_SERVICE_OPERATION");
		if(("unlock".equals(pssoperation) && !isUnlockOptEnabled())
                        ||("reset".equals(pssoperation) && !isResetOptEnabled())
                        ||(("login".equals(selfServiceOperation)) && !MobileUtil.isLoginOptEnabled())
                        || (("changePwd".equals(selfServiceOperation)) && !MobileUtil.isChangePwdOptEnabled())){
                               return false;
                 }
                 return true;
         }
	/**
	 * Lists, as strings, the IDs of identity verification methods that are not offered to mobile
	 * clients. Both the site and the app lose QR code and TOTP; the site also loses push
	 * notification and fingerprint; the app also loses SAML IdP. A request that passes both checks
	 * gets all five, and a desktop request gets an empty list.
	 */
	public static List<String> getNonSupportedList(HttpServletRequest request) {

		List<String> nonSupMandList = new ArrayList<String>();
		boolean isMobileSite = isMobile(request);
		boolean isNativeApp = isNativeApp(request);
		if (isMobileSite || isNativeApp) {		
			nonSupMandList.add(String.valueOf(IdentityVerifyHandler.QR_CODE_VERIFICATION_ID));
			nonSupMandList.add(String.valueOf(IdentityVerifyHandler.TOTP_VERIFICATION_ID));
			
			if(isMobileSite){
				nonSupMandList.add(String.valueOf(IdentityVerifyHandler.PN_VERIFICATION_ID));
				nonSupMandList.add(String.valueOf(IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID));
			}
			if (isNativeApp) {
				nonSupMandList.add(String.valueOf(IdentityVerifyHandler.SAML_IDP_VERIFICATION_ID));			
			}
		}
		return nonSupMandList;
	}
	
	/**
	 * Returns null for a null or non-app request and an empty modifiable ArrayList for a native
	 * app request, so callers must tell null apart from empty.
	 */
	public static List<String> getNonSupportedList(HttpServletRequest request , String supportCategory ) {
		try{
			String baseNonSupportAppArr[] = null ;
			if (request == null || !isNativeApp(request)) {
				return null;
			}
			
			baseNonSupportAppArr = new String[0];
			return new ArrayList<String>(Arrays.asList(baseNonSupportAppArr));
		}catch(Exception e){
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		return null;
	}

	/**
	 * Boolean.valueOf is true only for the text "true" in any letter case; any other or missing
	 * PARAM_VALUE, a missing HIDE_APP_SUGGESTION row, or an error gives false.
	 */
	public static Boolean isAppBannerDisabled() {
		try {
			Criteria crit = new Criteria(new Column("SystemParams", "PARAM_NAME"), "HIDE_APP_SUGGESTION", QueryConstants.EQUAL);
			DataObject dObj = CommonUtil.getPersistence().get("SystemParams", crit);
			if(!dObj.isEmpty()) {
				Row r = dObj.getFirstRow("SystemParams");
				return Boolean.valueOf((String)r.get("PARAM_VALUE"));
			}
		}catch(Exception e) {
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		return false;
	}
	
	/**
	 * Same lookup as isAppBannerDisabled, for the HIDE_MOB_EMP_SEARCH parameter.
	 */
	public static Boolean isEmpSearchHidden() {
		try {
			Criteria crit = new Criteria(new Column("SystemParams", "PARAM_NAME"), "HIDE_MOB_EMP_SEARCH", QueryConstants.EQUAL);
			DataObject dObj = CommonUtil.getPersistence().get("SystemParams", crit);
			if(!dObj.isEmpty()) {
				Row r = dObj.getFirstRow("SystemParams");
				return Boolean.valueOf((String)r.get("PARAM_VALUE"));
			}
		}catch(Exception e) {
			logger.log(Level.INFO, "Exception occurred :: ",e);
		}
		return false;
	}
	
	/**
	 * Updates device identifier
	 * @param oldDeviceId
	 * @param currentDeviceId
	 */
	public static void updateDeviceId(String oldDeviceId, String currentDeviceId) {
		// Replaces the old device ID with the new one in the ADSMobileRegistration rows, then in
		// the SSPMobileOneAuthEnrollment rows. If no row matches the old ID, there is simply
		// nothing to change.
		try {
			Column adsmobreg = Column.getColumn("ADSMobileRegistration", "DEVICE_INSTALLATION_ID");
			Criteria matchDeviceId = new Criteria(adsmobreg,oldDeviceId, QueryConstants.EQUAL,true);
			DataObject dObj = CommonUtil.getPersistence().get("ADSMobileRegistration", matchDeviceId);
			
			Iterator it = dObj.getRows("ADSMobileRegistration");
			while(it.hasNext()) {
				Row r = (Row)it.next();
				r.set("DEVICE_INSTALLATION_ID", currentDeviceId);
				dObj.updateRow(r);
			}
			// Each table is written by its own update call, so the registration rows are sent
			// before the enrollment rows are read.
			CommonUtil.getPersistence().update(dObj);
			Column oneauth = Column.getColumn("SSPMobileOneAuthEnrollment", "DEVICE_ID");
			matchDeviceId = new Criteria(oneauth, oldDeviceId, QueryConstants.EQUAL,true);
			dObj = CommonUtil.getPersistence().get("SSPMobileOneAuthEnrollment", matchDeviceId);
			
			it = dObj.getRows("SSPMobileOneAuthEnrollment");
			while(it.hasNext()) {
				Row r = (Row)it.next();
				r.set("DEVICE_ID", currentDeviceId);
				dObj.updateRow(r);
			}
			CommonUtil.getPersistence().update(dObj);
		}catch(Exception e) {
			logger.log(Level.INFO, "Exception occured while updating device id.");
			e.printStackTrace();
		}
	}
}
