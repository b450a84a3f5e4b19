/*
 * Serves the JSON endpoints behind the admin personalisation, connection, server-settings and
 * rebranding screens. Each show method gathers current values from persistence, configuration
 * files and helper handlers into one JSONObject. The save methods read a single JSON-encoded
 * request parameter (RebrandingDetails or settingsDetails) and write the submitted values back,
 * most of them only after comparing with what is stored. Most steps record an audit entry through
 * TDHandler, built with formMap over AUDIT_COLUMNS, and each public handler that completes
 * normally sends its JSON through JsonResponse. getInstance hands out one shared instance, and the
 * only fields are the logger and that instance, so no per-request state is kept between calls.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import static com.adventnet.sym.adsm.auditing.server.reports.ReportUtil.formMap;
import static com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants.AUDIT_COLUMNS;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.PasswordException;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.start.StartupUtil;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentConfigurationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentNATSetting;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.AzureAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AdminAuthorizationHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.admin.PrivacySettingsHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.personalize.PersonalizeHandler;
import com.adventnet.sym.adsm.common.server.rmp.RMPIntegrationHandler;
import com.adventnet.sym.adsm.common.server.syslog.SyslogDataHandler;
import com.adventnet.sym.adsm.common.server.syslog.parser.IsilonDataHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.webclient.util.ClientUtil;
import com.adventnet.sym.adsm.start.util.SDInstallUtil;
import com.calvodex.ads.fw.proxy.ProxyHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePasswordActionHandler {

			private static Logger logger = Logger.getLogger(ChangePasswordActionHandler.class.getName());

			/**
			 * Holds the lazily created shared instance. It is volatile so that a thread seeing a
			 * non-null value in the unsynchronised first check also sees a fully constructed
			 * object.
			 */
			private static volatile ChangePasswordActionHandler instance = null;

			/**
			 * Uses double-checked locking. The outer check skips the lock once the instance
			 * exists. The inner check, made while holding the class lock, stops two threads that
			 * both saw null from each creating an instance.
			 */
			public static ChangePasswordActionHandler getInstance() {
				if (instance == null) {
					synchronized (ChangePasswordActionHandler.class) {
						if (instance == null) {
							instance = new ChangePasswordActionHandler();
						}
					}
				}
				return instance;
			}

			/**
			 * Builds the personalisation page data: current date and time formats, selectable
			 * format, locale and time-zone lists, the user's locale and time zone, and whether the
			 * password and export-password fields apply. Any failure is logged, audited with a
			 * failure entry and rethrown as a generic exception, so no JSON is sent in that case.
			 */
			public void showPersonalisePage(HttpServletRequest request, HttpServletResponse response) throws Exception {
				AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);
				  JSONObject resultantJson = new JSONObject();
				HttpSession session = request.getSession();
				// The login id comes from a session attribute rather than from the AuthUtil
				// credential that the other handlers use.
				Long loginId = (Long) session.getAttribute("ADAP_SESSION_LOGIN_ID");
				try {
					Row personalizeRow = PersonalizeHandler.getPersonalizeRow(loginId);
					resultantJson.put("DATE_FORMAT",  PersonalizeHandler.getDateFormat(personalizeRow));
					resultantJson.put("TIME_FORMAT",    PersonalizeHandler.getTimeFormat(personalizeRow));
					// These are fixed choice lists. Each pattern is sent unchanged as both name
					// and value, so the client gets back exactly the pattern string it later
					// submits to personalise.
					ArrayList<String> dateFormatList = new ArrayList<String>(Arrays.asList("MMM dd,yyyy", "EEE, MMM d, yyyy" ,"EEEE, MMMM dd, yyyy", "MMMM dd, yyyy", "M/d/yy", "dd/MM/yyyy", "dd-MMM-yyyy", "MM/dd/yyyy", "yyyy/MM/dd (E)", "yyyy-MM-dd"));
					ArrayList<String> timeFormatList = new ArrayList<String>(Arrays.asList("hh:mm:ss a z", "hh:mm:ss a" ,"h:mm:ss a", "h:mm:ss", "HH:mm:ss z", "HH:mm:ss", "hh:mm a", "h:mm a", "h:mm", "HH:mm"));
					 JSONArray dateFormatArray = new JSONArray();
					 JSONArray timeFormatArray = new JSONArray();
					 // One Date is shared by both loops, so every preview shows the same instant.
					 // Formatting uses the server's default locale and time zone.
					 Date date = new Date();
					for (int i = 0; i < dateFormatList.size(); i++) {
						JSONObject dateObject = new JSONObject();
						String dateFormatValue = dateFormatList.get(i);
						SimpleDateFormat sdf = new SimpleDateFormat(dateFormatValue);
						dateObject.put("name", dateFormatValue);
						// subText is the current instant rendered with this pattern, prefixed by "
						// - ", letting the user preview the format next to its pattern.
						dateObject.put("subText", " - "+sdf.format(date));
						dateObject.put("value", dateFormatValue);
						dateFormatArray.put(dateObject);
					}
					for (int i = 0; i < timeFormatList.size(); i++) {
						JSONObject timeObject = new JSONObject();
						String timeFormatValue = timeFormatList.get(i);
						timeObject.put("value", timeFormatValue);
						SimpleDateFormat sdf = new SimpleDateFormat(timeFormatValue);
						timeObject.put("subText", " - "+sdf.format(date));
						timeObject.put("name", timeFormatValue);
						timeFormatArray.put(timeObject);
					}
          resultantJson.put("dateFormatArray", dateFormatArray);
          resultantJson.put("timeFormatArray", timeFormatArray);

					 // getLocaleSettings supplies two parallel lists. labelList holds resource
					 // keys, which are translated here through the request's bundle. valueList
					 // holds the matching locale ids at the same index.
					 Properties prop = ADSMPersUtil.getLocaleSettings();
					 ArrayList labelList = (ArrayList) prop.get("labelList");
					 ArrayList valueList = (ArrayList) prop.get("valueList");
					 JSONArray localeIdArray = new JSONArray();
					 for(int z = 0;z < labelList.size(); z++){
					     String localeName = rb.getString((String)labelList.get(z));
               JSONObject localeObject = new JSONObject();
               localeObject.put("name", localeName);
               localeObject.put("value", valueList.get(z));
               localeIdArray.put(localeObject);
             }
            resultantJson.put("localeIdArray", localeIdArray);

            ResourceBundleMgr rbm = ResourceBundleMgr.getInstance();
            // A stored locale id of -1 is reported to the client as 0.
            Long localeId = rbm.getUserLocaleId(loginId);
            if(localeId == -1){
            	localeId = 0L;
            }
            resultantJson.put("localeId", localeId);
            // Lists every time-zone id the JVM knows. Each is labelled with its offset at the
            // current instant, so zones under daylight saving show their present offset, not their
            // standard one.
            String[] allTimeZones = TimeZone.getAvailableIDs();
            JSONArray timeZoneArray = new JSONArray();
            for(int z = 0; z< allTimeZones.length; z++)
            {
              JSONObject timeZoneObject = new JSONObject();
              timeZoneObject.put("value", allTimeZones[z]);
              TimeZone tt = TimeZone.getTimeZone(allTimeZones[z]);
              // The offset is in whole minutes and is split into hours and minutes. For example,
              // 19800000 ms becomes 330 minutes, giving "UTC 5:30". A zone at -210 minutes gives
              // -3 and abs(-30), so "UTC -3:30". Minutes are not zero-padded, so UTC itself shows
              // as "0:0".
              int offset = tt.getOffset(new Date().getTime())/1000/60;
              final String displayName = "( UTC "+offset/60+":"+Math.abs(offset%60)+") "+tt.getDisplayName()+" ("+tt.getID()+") ";
              timeZoneObject.put("name", displayName);
              timeZoneArray.put(timeZoneObject);
            }
            resultantJson.put("timeZoneArray", timeZoneArray);

            String timeZoneId = null;
			timeZoneId   =    PersonalizeHandler.getTimeZone(personalizeRow);
			// "-" marks a user with no stored time zone. The server's default zone is shown
			// instead, an audit entry records it, and the TIMEZONE_ID system parameter is set to
			// that default. All of this happens before the page-viewed audit below.
			if(timeZoneId.equals("-") ){
				timeZoneId  = TimeZone.getDefault().getID();
				TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
						request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.handleGetObject("adap.ChangePasswordAction.audit_entry.timezone_successfully_updated" ,new String[]{timeZoneId}), 8, 8,"adap.ADAPUserAuditSeverities.audit_name.time_zone_updated" /*TIMEZONE SUCCESS*/, "-"}));
				ADSMPersUtil.updateSyMParameter("TIMEZONE_ID", TimeZone.getDefault().getID());
            }
               // The page-viewed entry is written on every load that gets this far, whether or not
               // the time-zone default was applied.
               TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
     						request.getSession().getAttribute("CREDENTIAL"), 1, "Admin", rb.getString("adap.ChangePasswordAction.audit_entry.personalize_settings_Viewd"),4, 8,"adap.ADAPUserAuditSeverities.audit_name.personalize_page_viewed", "-"}));
                    resultantJson.put("timeZoneId", timeZoneId);
       
						// Password editing is offered only outside demo mode, and only when the
						// domain looked up for the personalize row's USER_ID equals the local
						// authentication domain name, compared ignoring case.
						boolean showPassword = true;
						String userDomain = TDHandler.getDomainName(((Long) personalizeRow.get("USER_ID")).longValue(), "user");
						if(CommonUtil.isDemo() || !userDomain.equalsIgnoreCase("ADAuditPlus Authentication")) {
							showPassword = false;
						}
						resultantJson.put("showPassword", showPassword);
						Boolean isTechBasedPassEnabled = PrivacySettingsHandler.getInstance().isEnabled("IS_TECH_BASED_PASS_ENABLED");
						// The stored export password is never sent, because exportPass is always
						// blank. isEditingExportPassword is true only when the stored value is the
						// empty string.
						String exportPass = PrivacySettingsHandler.getInstance().getExportFilePassword(loginId);
						resultantJson.put("isEditingExportPassword", exportPass.length() == 0);
						resultantJson.put("exportPass", "");
						resultantJson.put("isTechBasedPassEnabled", isTechBasedPassEnabled);
					}
					catch(Exception e) {
						logger.log(Level.WARNING, "Exception while loading personalise page", e);
						    TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
     						request.getSession().getAttribute("CREDENTIAL"), 1, "Admin", rb.getString("adap.ChangePasswordAction.audit_entry.Exception_loading_personalize_page"),4, 16, "adap.ADAPUserAuditSeverities.audit_name.personalize_page_viewed" ,"-"}));
             throw new Exception("Exception while loading personalise page");
					}
					// Reached only when the try block completed, since the catch always rethrows.
					JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
			}

			/**
			 * Builds the connection settings page: web port, session expiry, syslog listener state
			 * and port, SSL state and port, per-domain SSL checkboxes, proxy and NAT settings, and
			 * the keystore encryption flag. Failures are logged, audited and rethrown exactly as
			 * in showPersonalisePage, with the same message and audit key.
			 */
			public void showConnectionPage(HttpServletRequest request, HttpServletResponse response) throws Exception{
				AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);
				JSONObject resultantJson = new JSONObject();
				HttpSession session = request.getSession();
				try{
					// User and account ids come from the current credential via AuthUtil, not from
					// the session attribute used by showPersonalisePage.
					Credential cred = AuthUtil.getUserCredential();
					Long loggedOnUserId = cred.getUserId();
					Long accountId = cred.getAccountId();

					resultantJson.put("PORT_NUMBER", SDInstallUtil.getWebServerPort());

          // SESSION_EXPIRY_TIME is stored in seconds and sent in minutes, so 1800 becomes 30. A
          // stored -1 gives -1/60 = 0 in integer division and therefore the localized Never label.
          // A missing UserSettings row also yields Never.
          Row row=ADSMPersUtil.getUserAccountSettings(accountId);
          if(row != null){
		          Integer timeout = (Integer)row.get("SESSION_EXPIRY_TIME");
		          int time = timeout/60;
		          if ( time > 0 ) {
		            resultantJson.put("SESSION_EXPIRY_TIME", time);
		          }
		          else {
		            resultantJson.put("SESSION_EXPIRY_TIME", rb.getString("adap.LicenseUpgradeAction.Never"));
		          }
                        } 
                        else if(row == null){
                        	 resultantJson.put("SESSION_EXPIRY_TIME", rb.getString("adap.LicenseUpgradeAction.Never"));
                        }
		      
				    		DataObject dataObject = null;
							// All SystemParams rows are loaded once and then filtered in memory
							// for the SyslogPort and SyslogStatus entries. Both rows are expected
							// to exist, since their values are read without a null check.
							dataObject=CommonUtil.getPersistence().get("SystemParams", (Row)null);
				    		Criteria criteria1 = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "SyslogPort", QueryConstants.EQUAL);
							Row row1 = dataObject.getRow("SystemParams",criteria1);
							String port = (String)row1.get("PARAM_VALUE").toString();
							Criteria criteria2 = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "SyslogStatus", QueryConstants.EQUAL);
							Row row2 = dataObject.getRow("SystemParams",criteria2);
							String status = (String)row2.get("PARAM_VALUE").toString();
							// These START and STOP option entries are fixed; they use the same
							// text as both name and value.
							String[] stat = new String[]{"START","STOP"};
							Boolean STATUS;
							// Only the stored string "1" counts as running; saveConnection writes
							// "1" or "0" for this status, and any other value reports the listener
							// as stopped.
							if(status.equals("1")){
								STATUS = true;
							}else{
								STATUS = false;
							}					
							resultantJson.put("isRunning",STATUS);
							resultantJson.put("PORT",port);

				    		JSONArray statarray = new JSONArray();
							for(int i = 0; i < stat.length; i++) {
								JSONObject statObject = new JSONObject();
								statObject.put("value", stat[i]);
								statObject.put("name", stat[i]);
								statarray.put(statObject);
							}
							resultantJson.put("stat", statarray);

							// These are the session timeout choices in minutes, led by the
							// localized Never label. Labels double as values, so choosing Never
							// sends that text to saveConnection, where parseInt fails and the
							// timeout falls back to no expiry.
							String[] times = new String[]{rb.getString("adap.LicenseUpgradeAction.Never"),"10","15","20","25","30","45","60"};
							JSONArray timesArray = new JSONArray();
							for(int i = 0; i < times.length; i++) {
								JSONObject timesObject = new JSONObject();
								timesObject.put("name", times[i]);
								timesObject.put("value", times[i]);
								timesArray.put(timesObject);
							}
							 resultantJson.put("times", timesArray);

							 // enableSSL reports whether HTTPS is currently on; saveConnection
							 // compares the submitted value against the same checkSSL result.
							 boolean enableSSL=ADSMPersUtil.checkSSL();
             resultantJson.put("enableSSL", enableSSL);

             // When no SSL port is configured (-1), a port is derived from the web server port, so
             // the form always has a value to show.
             Integer sslPort = SDInstallUtil.getSSLPort();
             if(sslPort !=-1){
               resultantJson.put("SSLPortNo", sslPort);
             }
             else if(sslPort == -1){
               int port1 = SDInstallUtil.getWebServerPort();
               sslPort = SDInstallUtil.getSSLPortForWebServerPort(port1);
               resultantJson.put("SSLPortNo", sslPort);
             }
             SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("ADSMDomainConfiguration"));
		         query.addSelectColumn(Column.getColumn(null,"*"));
             ADAPAuthObject authObj = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
             // updateCheckboxdetails supplies the per-domain checkbox state for the ISSSL option.
             // saveConnection sends the edited array back to updateDomainDetails with the same
             // option name.
             JSONArray domainArray =AdminAuthorizationHandler.getInstance().updateCheckboxdetails(authObj, cred, loggedOnUserId, null, rb,"ISSSL");
             resultantJson.put("domainListArray", domainArray);
             
             JSONObject proxySetting = ProxyHandler.getProxySettings();
             // The stored proxy password is blanked before the settings are returned, and
             // IS_PROXY_CONFIGURED reflects what AzureAPI reports.
             proxySetting.put("PASSWORD","");
             if(AzureAPI.getInstance().isProxyConfigured()){
            	 proxySetting.put("IS_PROXY_CONFIGURED",true);
             }else{
            	 proxySetting.put("IS_PROXY_CONFIGURED",false);
             }
             resultantJson.put("proxySetting", proxySetting);

             JSONObject natSetting = AgentNATSetting.getAgentNATSettings();
             // getServerDetails adds the server details into the same natSetting object before it
             // is put into the response.
             AgentNATSetting.getServerDetails(natSetting);
             resultantJson.put("natSetting", natSetting);

             String enableSSLEncrypt = ADSMPersUtil.getSyMParameter("IS_ENCRYPTION_ENABLED");
             resultantJson.put("enableSSLEncrypt", enableSSLEncrypt != null ? true : "false" );
             // Only a stored "true", in any case, counts as encryption enabled. isEditingPassword
             // is then false; in every other case, including a missing parameter, it is true.
             if(enableSSLEncrypt != null && enableSSLEncrypt.equalsIgnoreCase("true")){
             resultantJson.put("enableSSLEncrypt", true);
             resultantJson.put("isEditingPassword",false);
             }else{
             resultantJson.put("enableSSLEncrypt", false);
             resultantJson.put("isEditingPassword", true);
            }
             TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
     						request.getSession().getAttribute("CREDENTIAL"), 1, "Admin", rb.getString("adap.ChangePasswordAction.audit_entry.connection_settings_Viewed"), 4 , 8, "adap.ADAPUserAuditSeverities.audit_name.connection_settings_Viewd" , "-"}));
			}catch(Exception e) {
				logger.log(Level.WARNING, "Exception while loading personalise page", e);
				    TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
     						request.getSession().getAttribute("CREDENTIAL"), 1, "Admin", rb.getString("adap.ChangePasswordAction.audit_entry.Exception_loading_personalize_page"), 4, 16, "adap.ADAPUserAuditSeverities.audit_name.personalize_page_viewed" ,"-"}));
             throw new Exception("Exception while loading personalise page");
			}
			JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
}

			/**
			 * Collects the launch-browser and start-on-boot flags, usage statistics, current log
			 * level, language lists and the LOG_ON_TO_OPTION domain checkboxes. Errors are logged,
			 * audited and rethrown as in the other show methods.
			 */
			public void showServerSettingsPage(HttpServletRequest request, HttpServletResponse response) throws Exception{
						AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);
						JSONObject resultantJson = new JSONObject();
						try{
							resultantJson.put("LAUNCH_DEFAULT_BROWSER", getDefaultClientSettings());
							// isStartServerOnBootup also rewrites the START_SERVER_ON_BOOTUP
							// system parameter when it differs from the live service setting, so
							// viewing this page can update the database.
							resultantJson.put("START_SERVER_ON_BOOTUP", isStartServerOnBootup());
							String usageStatistics = ADSMPersUtil.getSyMParameter("USAGE_STATISTICS");
			               
			                // A USAGE_STATISTICS parameter that was never set is shown as ENABLE.
			                if(usageStatistics == null){
			                	usageStatistics = "ENABLE";
			                }
			                resultantJson.put("USAGE_STATISTICS", usageStatistics);
							
                            resultantJson.put("LOG_LEVEL", ADSMPersUtil.getCurrentLogLevel());
							 // Countries and Countries_value carry the label and value entries of
							 // getLanguageList as given. COUNTRY is the currently configured
							 // language.
							 Properties prop = ADSMPersUtil.getLanguageList();
							 resultantJson.put("Countries", prop.get("label"));
							 resultantJson.put("Countries_value", prop.get("value"));
							 Properties language  = ADSMPersUtil.getLanguageSettings();
							 resultantJson.put("COUNTRY", language.get("language"));
							 
							 HttpSession session = request.getSession();
								 ADAPAuthObject authObj = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
								 Credential cred = AuthUtil.getUserCredential();
			               	     Long loggedOnUserId = cred.getUserId();
			               	     // These are the domain checkboxes for the LOG_ON_TO_OPTION
			               	     // option, the option that saveServerSettings passes to
			               	     // updateDomainDetails.
			               	     JSONArray domainArr =AdminAuthorizationHandler.getInstance().updateCheckboxdetails(authObj, cred, loggedOnUserId, null, rb,"LOG_ON_TO_OPTION");
			               	     resultantJson.put("domainListArray", domainArr);
					              TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
     						request.getSession().getAttribute("CREDENTIAL"), 1, "Admin", rb.getString("adap.ChangePasswordAction.audit_entry.server_settings_viewed"), 4 , 8, "adap.ADAPUserAuditSeverities.audit_name.server_settings_viewed" , "-"}));
							}catch(Exception e) {	
								logger.log(Level.WARNING, "Exception while loading personalise page", e);
								    TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
     						request.getSession().getAttribute("CREDENTIAL"), 1, "Admin", rb.getString("adap.ChangePasswordAction.audit_entry.Exception_loading_personalize_page"), 4, 16, "adap.ADAPUserAuditSeverities.audit_name.personalize_page_viewed" ,"-"}));
			                     throw new Exception("Exception while loading personalise page");}
						JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
}

			/**
			 * Reads each rebranding setting from its own Rebranding row. The company name and
			 * browser title are looked up by NAME, the four image flag and path pairs by NAME, and
			 * six display flags by row ID 17 to 22. Any exception is logged at INFO and rethrown
			 * as a generic one, so no JSON is sent in that case.
			 */
			public void showRebrandingPage(HttpServletRequest request, HttpServletResponse response) throws Exception{
				JSONObject resultantJson = new JSONObject();
				AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);
				try{
					Criteria criteria = null;
					criteria = new Criteria(Column.getColumn("Rebranding", "NAME"), "New_ME_AD", QueryConstants.EQUAL);
				    DataObject dataObject = null;
				    dataObject = CommonUtil.getPersistence().get("Rebranding", criteria);
				    Row row = dataObject.getRow("Rebranding");
				    String companyname = (String)row.get("VALUE");
				    resultantJson.put("companyname", companyname);
				    criteria = new Criteria(Column.getColumn("Rebranding", "NAME"), "New_BrowserTitle", QueryConstants.EQUAL);
				    dataObject = CommonUtil.getPersistence().get("Rebranding", criteria);
		            row = dataObject.getRow("Rebranding");
		            String browsertitle = (String)row.get("VALUE");
		            resultantJson.put("browsertitle", browsertitle);
		            // For image slot i from 1 to 4, the RebrandImagei value is returned under the
		            // key rebrandImagei, and the ChangeImagei value, the image path to display, is
		            // returned under its own name.
		            for(int i=1; i<=4; i++) {
					    String fileName = "rebrandImage"+i;
		                String RebrandImageValue = "RebrandImage"+i;
		                String ChangeImageValue = "ChangeImage"+i;
		                criteria = new Criteria(Column.getColumn("Rebranding", "NAME"), RebrandImageValue, QueryConstants.EQUAL);
		                dataObject = CommonUtil.getPersistence().get("Rebranding", criteria);
		                row = dataObject.getRow("Rebranding");
		                String rebrandValue = (String)row.get("VALUE");
		                resultantJson.put(fileName, rebrandValue);

		                criteria = new Criteria(Column.getColumn("Rebranding", "NAME"), ChangeImageValue, QueryConstants.EQUAL);
		                dataObject = CommonUtil.getPersistence().get("Rebranding", criteria);
		                row = dataObject.getRow("Rebranding");
						String imgPath = (String)row.get("VALUE");
						resultantJson.put(ChangeImageValue, imgPath);
						}
		            // Rows 17 to 22 map one-to-one to the six flags below, and rebranding writes
		            // the same IDs in the same order. Each stored string is parsed as a boolean,
		            // so anything other than "true" in any case reads as false.
		            for(int i=17; i<=22; i++) {
		            criteria = new Criteria(Column.getColumn("Rebranding", "ID"), i, QueryConstants.EQUAL);
		            dataObject = CommonUtil.getPersistence().get("Rebranding", criteria);
		            row = dataObject.getRow("Rebranding");
		            if(i==17) {
		            String isShowForgetPasswordConfigured = (String)row.get("VALUE");
		            resultantJson.put("isShowForgetPasswordConfigured", Boolean.parseBoolean(isShowForgetPasswordConfigured));
		            }
		            else if(i==18) {
			            String isShowRememberMeConfigured = (String)row.get("VALUE");
			            resultantJson.put("isShowRememberMeConfigured",Boolean.parseBoolean(isShowRememberMeConfigured));
			            }
		            else if(i==19) {
			            String isShowLogOnToConfigured = (String)row.get("VALUE");
			            resultantJson.put("isShowLogOnToConfigured", Boolean.parseBoolean(isShowLogOnToConfigured));
			            }
		            else if(i==20) {
			            String isShowSlidingBanner =  (String)row.get("VALUE");
			            resultantJson.put("isShowSlidingBanner", Boolean.parseBoolean(isShowSlidingBanner));
			            }
		            else if(i==21) {
			            String isShowLogoInMail = (String)row.get("VALUE");
			            resultantJson.put("isShowLogoInMail", Boolean.parseBoolean(isShowLogoInMail));
			            }
                    else {
			            String isShowPdfcoverlogo = (String)row.get("VALUE");
			            resultantJson.put("isShowPdfcoverlogo", Boolean.parseBoolean(isShowPdfcoverlogo));
		                }			            
		            }
		            
		         HttpSession session = request.getSession();
		         ADAPAuthObject authObj = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
		         Credential cred = AuthUtil.getUserCredential();
		         Long loggedOnUserId = cred.getUserId();
		         // These are the domain checkboxes for the LOG_ON_TO_OPTION option, the same
		         // option rebranding passes to updateDomainDetails when saving.
		         JSONArray domainArray = AdminAuthorizationHandler.getInstance().updateCheckboxdetails(authObj, cred, loggedOnUserId, null, rb,"LOG_ON_TO_OPTION");
		         SelectQuery query = (SelectQuery) new SelectQueryImpl(Table.getTable("ADSMDomainConfiguration"));
		         query.addSelectColumn(Column.getColumn(null,"*"));		            
	             resultantJson.put("domainListArray", domainArray);		            
	            }
		      catch(Exception e) {
		    		logger.log(Level.INFO, "Exception while getting rebranding ", e);
		    		throw new Exception("Exception while getting rebranding");
		    	}
		    // The success message and flag are added only after every lookup succeeded, since the
		    // catch always rethrows.
		    resultantJson.put("message",rb.getString("adap.common.text.status_msg.success"));
			resultantJson.put("success", true);
			JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
}

			/**
			 * Copies an uploaded file into a customerimages folder under the web app's images
			 * directory, creating the folder when needed. The file is named fileName plus the
			 * extension, and "-" as the extension means .jpg. File-not-found and I/O failures are
			 * logged and the method returns normally, so rebranding goes on to record the image
			 * path in the database.
			 */
			private void storeFile(String fileName, File formFile, String imgExtension) throws Exception{
			    FileOutputStream fout = null;
			    File saveFile = null;
			    try{
			      InputStream fileInput = new FileInputStream(formFile);
			      byte[] file = new byte[fileInput.available()];
			      fileInput.read(file);
			      String currentPath = System.getProperty("user.dir");
			      logger.log(Level.INFO,"user.dir " +currentPath);
			      String homePath = System.getProperty("user.home");
			      // The last three characters of the working directory are cut off before the
			      // Windows-style web app path is appended. For a working directory of <root>\bin,
			      // images land in <root>\webapps\adap\assets\images\customerimages.
			      currentPath = currentPath.substring(0, currentPath.length()-3);
			      currentPath = currentPath + "webapps\\adap\\assets\\images";
			      logger.log(Level.INFO,"user.dir " +currentPath);
			      logger.log(Level.INFO,"user.home " +homePath);
			      String directory = currentPath + File.separator + "customerimages";
			      //Create the directory if it does not exist to avoid FileNotFoundException
			      File saveDir = new File(directory);
			      if(!saveDir.exists()) {
			      saveDir.mkdirs();
			      }
			      // The "-" case produces .jpg here, and rebranding builds its stored path with
			      // the same rule, so both point at the same file.
			      if(imgExtension.equals("-")) {
			    	  saveFile = new File(directory + File.separator + fileName + ".jpg");
			      }
			      else {
			    	 saveFile = new File(directory + File.separator + fileName + "."+imgExtension);
			      }
			      fout = new FileOutputStream(saveFile);
			      fout.write(file);
			      logger.log(Level.INFO, "The image File stored successfully...");
			      }
			      catch(java.io.FileNotFoundException ex){
			        logger.log(Level.WARNING, "Exception while storing the image file under customerimages directory ", ex);
			        return;
			      }
			      catch(java.io.IOException ex){
			        logger.log(Level.WARNING, "Exception while storing the image file under customerimages directory ", ex);
			        return;
			      }
			      finally{
			          // The output stream is closed on every path, including the early returns
			          // from the catch blocks.
			          if(fout != null) {
			          fout.close();
			          }
			      }
}

			/**
			 * Applies the rebranding form: company name and browser title, up to four uploaded
			 * images, the six flags in rows 17 to 22 and the LOG_ON_TO_OPTION domain settings,
			 * echoing the resulting values back. Failures are not rethrown. The exception message
			 * goes into the JSON with success false, and a 401 error is sent first when the
			 * message says the technician lacks access.
			 */
			public void rebranding(HttpServletRequest request, HttpServletResponse response) throws Exception{
				AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);
				JSONObject resultantJson = new JSONObject();
				Boolean success = true;
				try{
				String RebrandingDetails = request.getParameter("RebrandingDetails");
				// RebrandingDetails must be valid JSON; otherwise the JSONObject constructor
				// throws and the error is returned as the message.
				JSONObject details = new JSONObject(RebrandingDetails);
				String companyname = details.optString("companyname");
				String browsertitle = details.optString("browsertitle");
	            // Missing flags fall back to fixed defaults: logo in mail false, PDF cover logo
	            // true, forgot-password true, remember-me false, log-on-to true and sliding banner
	            // true. These defaults are written to the database below, not only assumed.
	            String isShowLogoInMail = details.optString("isShowLogoInMail", "false");
	            String isShowPdfcoverlogo = details.optString("isShowPdfcoverlogo", "true");
	            String isShowForgetPasswordConfigured = details.optString("isShowForgetPasswordConfigured", "true");
	            String isShowRememberMeConfigured = details.optString("isShowRememberMeConfigured", "false");
		        String isShowLogOnToConfigured = details.optString("isShowLogOnToConfigured", "true");
		        String isShowSlidingBanner = details.optString("isShowSlidingBanner", "true");
		        String productImageExtension = details.optString("productImageExtension");
		        String topBrandImageExtension = details.optString("topBrandImageExtension");
		        String pdfLogoExtension = details.optString("pdfLogoExtension");
		        String browserIconExtension = details.optString("BrowserIconExtension");

				// An empty company name keeps the stored value, which is read back so the response
				// always holds the effective name. The browser title below follows the same rule.
				if(!companyname.isEmpty()) {
					Criteria crit = new Criteria(Column.getColumn("Rebranding", "NAME"), "New_ME_AD", QueryConstants.EQUAL);
					UpdateQuery query = new UpdateQueryImpl("Rebranding");
				 	query.setCriteria(crit);
				 	query.setUpdateColumn("VALUE", companyname);
				    CommonUtil.getPersistence().update(query);
				    }
				else{
					Criteria criteria = null;
					criteria = new Criteria(Column.getColumn("Rebranding", "NAME"),"New_ME_AD", QueryConstants.EQUAL);
				    DataObject dataObject = null;
		            dataObject = CommonUtil.getPersistence().get("Rebranding", criteria);
		            Row row = dataObject.getRow("Rebranding");
		            companyname = (String)row.get("VALUE");
					}
				if(!browsertitle.isEmpty()) {
					Criteria crit = new Criteria(Column.getColumn("Rebranding", "NAME"), "New_BrowserTitle", QueryConstants.EQUAL);
					UpdateQuery query = new UpdateQueryImpl("Rebranding");
					query.setCriteria(crit);
					query.setUpdateColumn("VALUE", browsertitle);
					CommonUtil.getPersistence().update(query);
			       }
				else{
					Criteria criteria = null;
				    criteria = new Criteria(Column.getColumn("Rebranding", "NAME"), "New_BrowserTitle", QueryConstants.EQUAL);
		            DataObject dataObject = CommonUtil.getPersistence().get("Rebranding", criteria);
		            Row row = dataObject.getRow("Rebranding");
		            browsertitle = (String)row.get("VALUE");
					}
				resultantJson.put("companyname", companyname);
				resultantJson.put("browsertitle", browsertitle);
				// Slot i reads the upload field rebrandImagei and the extension sent for it: 1 is
				// the product image, 2 the top brand image, 3 the PDF logo and 4 the browser icon.
				for(int i=1; i<=4; i++) {
				    String fileName = "rebrandImage"+i;
	                String RebrandImageValue = "RebrandImage"+i;
	                String ChangeImageValue = "ChangeImage"+i;
	                String DefaultImageValue = "DefaultImage"+i;
	                File formFile = ClientUtil.getFileFromRequest(request, fileName);
	                if(formFile != null){
				      String imgExtension = "jpg";
						if(i==1) {
		                	imgExtension = productImageExtension;
		                }
		                else if(i==2) {
		                	imgExtension = topBrandImageExtension;
			                }
		                else if(i==3) {
		                	imgExtension = pdfLogoExtension;
				         }
		                else {
		                	imgExtension = browserIconExtension;
					       }
						// only plain extensions may become part of the stored file name
						if(!imgExtension.matches("[A-Za-z0-9]*")) {
							imgExtension = "-";
						}
				         // An extension containing anything besides letters and digits, such as
				         // "p.ng", has become "-" by this point. storeFile then saves
				         // rebrandImage1.jpg, and the path stored below also ends in .jpg.
				         storeFile(fileName,formFile,imgExtension);

			                // After storing, RebrandImagei is set to "1" and ChangeImagei to the
			                // web-relative path of the file. For example, slot 2 with extension
			                // png gives assets/images/customerimages/rebrandImage2.png.
			                Criteria crit = new Criteria(Column.getColumn("Rebranding", "NAME"), RebrandImageValue, QueryConstants.EQUAL);
							UpdateQuery query = new UpdateQueryImpl("Rebranding");
					        query.setCriteria(crit);
					        query.setUpdateColumn("VALUE", "1");
					        CommonUtil.getPersistence().update(query);

					        crit = new Criteria(Column.getColumn("Rebranding", "NAME"), ChangeImageValue, QueryConstants.EQUAL);
					        query = new UpdateQueryImpl("Rebranding");
							query.setCriteria(crit);
							String imgName = "";
							if(imgExtension.equals("-")) {
							imgName = "assets/images/customerimages/"+"rebrandImage"+i+".jpg";
							}
							else{
							imgName = "assets/images/customerimages/"+"rebrandImage"+i+"."+imgExtension;
							}
							query.setUpdateColumn("VALUE", imgName);
							CommonUtil.getPersistence().update(query);
							resultantJson.put(ChangeImageValue, imgName);
				     	}
				    else{
				    	// With no upload, defaulti equal to "0" resets the slot: its flag becomes
				    	// "0" and ChangeImagei is copied from DefaultImagei. Any other value
				    	// leaves the slot as stored and only echoes its current path.
				    	String msg = fileName + " : no file present";
				    	String name = "default"+i;
				    	String defaultimg = details.optString(name);
				    	if(defaultimg.equals("0")) {
				    		Criteria crit = new Criteria(Column.getColumn("Rebranding", "NAME"), RebrandImageValue, QueryConstants.EQUAL);
							UpdateQuery query = new UpdateQueryImpl("Rebranding");
					        query.setCriteria(crit);
					        query.setUpdateColumn("VALUE", "0");
					        CommonUtil.getPersistence().update(query);
					        
					        crit = new Criteria(Column.getColumn("Rebranding", "NAME"), DefaultImageValue, QueryConstants.EQUAL);
				            DataObject dataObject = CommonUtil.getPersistence().get("Rebranding", crit);
				            Row row = dataObject.getRow("Rebranding");
				            String imgPath = (String)row.get("VALUE");
				            
				           crit = new Criteria(Column.getColumn("Rebranding", "NAME"), ChangeImageValue, QueryConstants.EQUAL);
					        query = new UpdateQueryImpl("Rebranding");
							query.setCriteria(crit);
							query.setUpdateColumn("VALUE", imgPath);
							CommonUtil.getPersistence().update(query);
							resultantJson.put(ChangeImageValue, imgPath);
					        }
				    	else {
				    		Criteria crit = new Criteria(Column.getColumn("Rebranding", "NAME"), ChangeImageValue, QueryConstants.EQUAL);
				            DataObject dataObject = CommonUtil.getPersistence().get("Rebranding", crit);
				            Row row = dataObject.getRow("Rebranding");
				            String imgPath = (String)row.get("VALUE");
				            resultantJson.put(ChangeImageValue, imgPath);
				    	    }
							logger.log(Level.INFO,msg);
					        }
					     	}
				Criteria c = null;
				// One UpdateQuery is reused. Each pass sets its criteria to the row ID and its
				// VALUE column to that flag's submitted string before running the update.
				UpdateQuery query = new UpdateQueryImpl("Rebranding");
	            for(int i=17; i<=22; i++) {
	    				c = new Criteria(Column.getColumn("Rebranding", "ID"), i, QueryConstants.EQUAL);
	    				query.setCriteria(c);
	    				if(i==17) {
				        query.setUpdateColumn("VALUE", isShowForgetPasswordConfigured);
				        resultantJson.put("isShowForgetPasswordConfigured", Boolean.parseBoolean(isShowForgetPasswordConfigured));
	    				}
	    				else if(i==18) {
	    					query.setUpdateColumn("VALUE", isShowRememberMeConfigured);
	    					resultantJson.put("isShowRememberMeConfigured", Boolean.parseBoolean(isShowRememberMeConfigured));
	    				}
	    				else if(i==19) {
	    				query.setUpdateColumn("VALUE", isShowLogOnToConfigured);
	    				resultantJson.put("isShowLogOnToConfigured", Boolean.parseBoolean(isShowLogOnToConfigured));
	    				}
	    				else if(i==20) {
	    				query.setUpdateColumn("VALUE", isShowSlidingBanner);
	    				resultantJson.put("isShowSlidingBanner", Boolean.parseBoolean(isShowSlidingBanner));
	    				}
	    				else if(i==21) {
			    		query.setUpdateColumn("VALUE", isShowLogoInMail);
			    		resultantJson.put("isShowLogoInMail", Boolean.parseBoolean(isShowLogoInMail));
			    		}
				        else {
				    	query.setUpdateColumn("VALUE", isShowPdfcoverlogo);
				    	resultantJson.put("isShowPdfcoverlogo", Boolean.parseBoolean(isShowPdfcoverlogo));
				        }
	    				CommonUtil.getPersistence().update(query);
	                    }
				// domainListArray is required, because getJSONArray throws when it is absent. The
				// exception then lands in the catch after all the writes above have already been
				// made.
				JSONArray domainListArray = details.getJSONArray("domainListArray");
				AdminAuthorizationHandler.getInstance().updateDomainDetails(request, response, domainListArray, resultantJson, rb,"LOG_ON_TO_OPTION");
				}
				catch(Exception e) {
					logger.log(Level.INFO, "Exception while setting rebranding ", e);					
					resultantJson.put("message",e.getMessage());
					resultantJson.put("success",false);
					success = false;
					// The access check matches on message text. sendError runs before the JSON is
					// written, so the client receives the error status.
					if(resultantJson.getString("message").contains("Logged in technician does not have access")){
		  				response.sendError(401);
		  			}
				}
				// success stays true only when the whole try block completed.
				if(success) {
				           resultantJson.put("message",rb.getString("adap.common.text.status_msg.success"));
		                   resultantJson.put("success",true);
		        }	
				JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
}

			/**
			 * Saves the personalisation form for the current credential: an optional password
			 * change, the export password, date and time formats, time zone and locale, auditing
			 * each change. A request carrying isRTL skips all of that and only reports whether the
			 * user's locale is the one found under the LocaleDetails key used below. A failed
			 * password change is reported in the JSON and does not stop the other settings; other
			 * errors are logged and rethrown.
			 */
			public void personalise(HttpServletRequest request, HttpServletResponse response) throws Exception {
				AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);

				String settingsDetails = request.getParameter("settingsDetails");
				JSONObject settingsDetailsObject = new JSONObject(settingsDetails);
				JSONObject resultantJson = new JSONObject();;
				Row userSettingsRow = null;
				// The login name comes from the request principal when present, falling back to
				// the credential's login name.
				String loginName = request.getUserPrincipal() != null ? request.getUserPrincipal().getName() : AuthUtil.getUserCredential().getLoginName();

				Credential cred = AuthUtil.getUserCredential();
				Long accountId = cred.getAccountId();
        Long LocaleId = ResourceBundleMgr.getUserLocaleId(cred.getLoginId());
        if(settingsDetailsObject.has("isRTL")){
            // Only the presence of isRTL matters, not its value. The response then carries isRTL
            // alone, without message or success.
            Long localeRTL = (Long)DBObjectUtil.getUVHValues("LocaleDetails", "LocaleDetails:LOCALE_ID:18");

						resultantJson.put("isRTL",localeRTL.longValue() == LocaleId.longValue());
        }
        else{
				try{
					String oldpass;
					String newpass;
					userSettingsRow = ADSMPersUtil.getUserAccountSettings(accountId);
					if(userSettingsRow == null){
						userSettingsRow = new Row("UserSettings");
						userSettingsRow.set("USER_ACCOUNT_ID", accountId);
					}
					oldpass = settingsDetailsObject.optString("OLD_PASSWORD");
					newpass = settingsDetailsObject.optString("NEW_PASSWORD");
					// A password change is attempted only when both the old and new passwords are
					// non-empty; leaving either blank skips it without a message.
					if(oldpass != null && !oldpass.equals("") && newpass != null && !newpass.equals("")) {
						try{
							changePassword(loginName,oldpass,newpass, request);
	            							// After the first successful change, the
	            							// IS_PASSWORD_CHANGED system parameter flips from
	            							// "false" to "true" with its own audit entry. Later
	            							// changes find it already true and add nothing.
	            							String isPasswordChanged = ADSMPersUtil.getSyMParameter("IS_PASSWORD_CHANGED");
							logger.log(Level.FINE,"is pass changed"+isPasswordChanged);
							if(isPasswordChanged.equals("false")) 
							{
							ADSMPersUtil.updateSyMParameter("IS_PASSWORD_CHANGED","true");
							TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
     						request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.getString("adap.TechnicianConfiguration.Successfully_updated_the_password"), 8,8, "adap.ADAPUserAuditSeverities.audit_name.pwd_updated", "-"}));
              }
						}
						catch(Exception ex){
							String message = ex.getMessage();
	            			// The old-password mismatch text from the password change is replaced
	            			// by a localized message; other failure messages pass through
	            			// unchanged.
	            			if(message.contains("Old password specified does not match")){
	              				message = rb.getString("adap.admin.ChangePasswordAction.Old_password_specified_does_not_match");
	                        }
                            TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
     						request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", message, 8,16, "adap.ADAPUserAuditSeverities.audit_name.pwd_updated", "-"}));
                            // Setting message here also suppresses the generic success message
                            // added at the end, so the response carries this failure instead.
                            resultantJson.put("message", message);
                            resultantJson.put("failure", true);
							logger.log(Level.WARNING, "Exception while changing the password", ex);
						}
					}

					String exportPass = settingsDetailsObject.optString("exportPass",null);
					// With isEditingExportPassword true, which is the default, the submitted
					// exportPass is stored for this login id and the flag echoed back is true when
					// it was empty. With false, the stored export password is left untouched.
					Boolean isEditingExportPassword = settingsDetailsObject.optBoolean("isEditingExportPassword", true);
					Long loginId = cred.getLoginId();
					if(isEditingExportPassword) {
						PrivacySettingsHandler.getInstance().setTechExportPassword(loginId, exportPass);
						resultantJson.put("isEditingExportPassword", exportPass.length() == 0);
					}
					else {
						resultantJson.put("isEditingExportPassword", isEditingExportPassword);
					}

					Row personalizeRow = PersonalizeHandler.getPersonalizeRow(loginId);
					String dateFormat = settingsDetailsObject.optString("DATE_FORMAT");
					String dbDateFormat = PersonalizeHandler.getDateFormat(personalizeRow);
					// Changed date format, time format and time zone are collected as parallel
					// column and value lists. They are written in one setPersonalizeRow call,
					// which is skipped when nothing changed. Each change is audited as it is
					// found, before that write.
					ArrayList<String> colNames = new ArrayList<String>();
					ArrayList<String> values = new ArrayList<String>();
					if (!dateFormat.equals(dbDateFormat)) {
						TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
  						request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.handleGetObject("adap.ChangePasswordAction.audit_entry.date_format_updated", new String[]{dateFormat}), 8, 8,"adap.ADAPUserAuditSeverities.audit_name.date_format_updated", "-"}));
						colNames.add("DATE_FORMAT");
						values.add(dateFormat);
					}

					String timeFormat = settingsDetailsObject.optString("TIME_FORMAT");
					String dbTimeFormat  =    PersonalizeHandler.getTimeFormat(personalizeRow);
					if(!timeFormat.equals(dbTimeFormat)) {
							// A time format change is also written to the TIME_FORMAT system
							// parameter, unlike the date format and time zone.
							ADSMPersUtil.updateSyMParameter("TIME_FORMAT", timeFormat);
							TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
									request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.handleGetObject("adap.ChangePasswordAction.audit_entry.time_format_updated" ,new String[]{timeFormat}), 8, 8,"adap.ADAPUserAuditSeverities.audit_name.time_format_updatd", "-"}));
							colNames.add("TIME_FORMAT");
							values.add(timeFormat);
					}

					String timeZoneId = settingsDetailsObject.optString("timeZoneId");
					// The submitted time zone is compared with the stored one, so a user whose
					// stored value is "-" records a change whenever any zone is submitted.
					if(!PersonalizeHandler.getTimeZone(personalizeRow).equals(timeZoneId)) {
								TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
	        						request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.handleGetObject("adap.ChangePasswordAction.audit_entry.timezone_successfully_updated", new String[]{timeZoneId}), 8,8,"adap.ADAPUserAuditSeverities.audit_name.time_zone_updated", "-"}));
								colNames.add("TIME_ZONE");
								values.add(timeZoneId);
					}

					if(!colNames.isEmpty())
						PersonalizeHandler.setPersonalizeRow(loginId, colNames, values);
          
          // localeId is read with getLong, so it must be present and numeric; otherwise the outer
          // catch rethrows.
          Long localeId = settingsDetailsObject.getLong("localeId");
          if(localeId != null){
            try
            {
					      ResourceBundleMgr rbm = ResourceBundleMgr.getInstance();
                rbm.setUserLocale(loginId, localeId, request);
                // The bundle is fetched again after setUserLocale, so the audit text below is in
                // the newly chosen language.
                rb = ResourceBundleMgr.getInstance().getBundle(request);
                // Locale id 0 takes its language and country from the request's Locale, which the
                // servlet container derives from the browser's Accept-Language header.
                if(localeId.longValue()==0){
                 Locale locale = request.getLocale();
                 ResourceBundleMgr.getInstance().updateLocaleDetails(localeId, locale.getLanguage(), locale.getCountry());
                }
                RMPIntegrationHandler.setUserLocale();
                // The chosen locale's LOCALE_DISPLAY key is translated for the audit message.
                Row row = ReportUtil.getFirstRow("LocaleDetails", "LOCALE_ID", localeId, 0);
                TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
   						  request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.handleGetObject("adap.ChangePasswordAction.audit_entry.locale_updated" ,new String[]{rb.getString((String)row.get("LOCALE_DISPLAY"))}), 8, 8,"adap.ADAPUserAuditSeverities.audit_name.locale_updated", "-"}));
              }
              catch(Exception e)
              {
                // Locale errors are only printed to standard error, so the rest of the save still
                // reports success.
                e.printStackTrace();
              }
            }
				}
				catch(Exception e) {
					logger.log(Level.WARNING, "Exception while personalising ", e);
					throw new Exception("Exception while personalising");
				}
        if(!resultantJson.has("message")) {
          resultantJson.put("message",rb.getString("adap.common.text.status_msg.success"));
          resultantJson.put("success", true);
        }
      }
				JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
}

			/**
			 * Applies the connection form in independent stages: syslog listener, web port,
			 * per-domain SSL, session expiry, HTTPS, and keystore encryption. Each stage has its
			 * own try block that reports failures under its own JSON key, so one failing stage
			 * does not stop the rest. parseXml and needToSyncWithAgent accumulate across stages;
			 * the second, when set, marks the agent protocol configuration for resync at the end.
			 * Only a failure in that final sync is rethrown.
			 */
			public void saveConnection(HttpServletRequest request, HttpServletResponse response) throws Exception {
				boolean needToSyncWithAgent = false;
        Boolean parseXml =false;
        AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);
				String settingsDetails = request.getParameter("settingsDetails");
				JSONObject settingsDetailsObject = new JSONObject(settingsDetails);
				JSONObject resultantJson = new JSONObject();
				try{
					String message = null;
					// A true syslogStatus sends "1", the value showConnectionPage reads as
					// running, and anything else sends "0". The returned message is reported, and
					// passed to the Isilon zone status update, only when it is neither "success"
					// nor the localized listening-stopped text.
					if(Boolean.parseBoolean(settingsDetailsObject.get("syslogStatus").toString()) == true){
						message =SyslogDataHandler.getInstance().syslogPortUpdate(settingsDetailsObject.get("syslogPort").toString(),"1");
					}else{
						message =SyslogDataHandler.getInstance().syslogPortUpdate(settingsDetailsObject.get("syslogPort").toString(),"0");
					}
                if(!message.equals("success") && !message.equals(rb.getString("adap.common.text.status_msg.syslog_listening_stopped"))){
               		IsilonDataHandler.updateisilonzonestatus(message,null);
					resultantJson.put("syslogportmessage",message);
                }
				}
				catch(Exception e){
					String message = e.getMessage();
					resultantJson.put("syslogportmessage",message);
				}
				try {
					int currentPort = SDInstallUtil.getWebServerPort();
					// PORT_NUMBER must parse as an integer. A missing value arrives as "" and,
					// like any non-numeric text, raises NumberFormatException, which is caught
					// below and reported as portsettingsmessage.
					int newPort = Integer.parseInt(settingsDetailsObject.optString("PORT_NUMBER"));
					logger.log(Level.FINE, "New port value: "+newPort + "  " + "currPort: "+currentPort);
					String message = "Successfully updated the Port";
					if(currentPort != newPort) {
            parseXml = true;
						// A changeWebServerPort result of 0 is reported as "0" and triggers agent
						// sync. Result 1 maps to the port-in-use message and 3 to the out-of-range
						// message.
						int result = SDInstallUtil.changeWebServerPort(newPort);
						if( result == 0) {
							resultantJson.put("portsettingsmessage", "0");
							needToSyncWithAgent = true;
						}
						else if( result == 1) {
							resultantJson.put("portsettingsmessage", rb.getString("adap.Admin.Change_port_values.Port_number_already_in_use_Please_try_some_other_port_number"));
							message = rb.getString("adap.Admin.Change_port_values.Port_number_already_in_use_Please_try_some_other_port_number");
						}
						else if( result == 3) {
							resultantJson.put("portsettingsmessage", rb.getString("adap.Admin.Change_port_values.Port_number_out_of_range_Please_provide_a_valid_port_number"));
							message = rb.getString("adap.Admin.Change_port_values.Port_number_out_of_range_Please_provide_a_valid_port_number");
						}
						// The audit line records the message together with the old and new port,
						// whatever the result was.
						TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
  						request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", message + " , " + rb.handleGetObject("adap.ChangePasswordAction.audit_entry.oldAndNewPort" ,new String[]{String.valueOf(currentPort),String.valueOf(newPort)}), 8, 8,"adap.ADAPUserAuditSeverities.audit_name.ADAP_Port_updated", "-"}));
 				}
				}
				catch(Exception ep) {
					String portsetmessage = ep.getMessage();
					resultantJson.put("portsettingsmessage", portsetmessage);
				}
		        try {
		         JSONArray domainListArray = settingsDetailsObject.getJSONArray("domainListArray");
		         AdminAuthorizationHandler.getInstance().updateDomainDetails(request, response, domainListArray, resultantJson, rb,"ISSSL");	      
				} catch (Exception e) {
					String sslDomainMessage = e.getMessage();
					resultantJson.put("sslDomainMessage", sslDomainMessage);
					// As in rebranding, a missing-access message triggers a 401 error before the
					// JSON response.
					if(sslDomainMessage.contains("Logged in technician does not have access")){
		  				response.sendError(401);
		  			}
				}				
				try{
					int time = 0;
					int timeout = 0;
					try{
					// The minutes value arrives as text, and anything unparseable, such as the
					// localized Never label, becomes 0. A positive value is stored in seconds, so
					// 30 becomes 1800. Zero or a negative value becomes -1 for both minutes and
					// seconds.
					String sessionExpiryTime = settingsDetailsObject.get("SESSION_EXPIRY_TIME").toString();
					time = Integer.parseInt(sessionExpiryTime);
					}
					catch(Exception e){
						time = 0;
					}
					if ( time > 0 ) {
						timeout = time * 60;
					}
					else{
						time = -1;
						timeout = -1;
					}
          boolean update = false;
          Row userSettingsRow = null;
          Credential cred = AuthUtil.getUserCredential();
          Long accountId = cred.getAccountId();
          userSettingsRow = ADSMPersUtil.getUserAccountSettings(accountId);
          if(userSettingsRow == null){
          	userSettingsRow = new Row("UserSettings");
            userSettingsRow.set("USER_ACCOUNT_ID", accountId);
          }
          Integer expiryTime = (Integer)userSettingsRow.get("SESSION_EXPIRY_TIME");
          // Expiry is rewritten only when no value is stored or the value differs. The seconds go
          // to the UserSettings row, the minutes to web.xml, and the current session's inactivity
          // limit is changed immediately.
          if(expiryTime == null || expiryTime.intValue() != timeout){
            userSettingsRow.set("SESSION_EXPIRY_TIME", timeout);
            ADSMPersUtil.setSessionExpiry("..\\conf\\web.xml", "..\\conf\\web.dtd", String.valueOf(time));
            // A negative interval tells the servlet container that the session never times out,
            // matching the -1 stored for Never.
            request.getSession().setMaxInactiveInterval(timeout);
            // sessionexpirymessage "0" is sent only when an existing value changed, not when the
            // value is set for the first time.
            if(expiryTime != null && expiryTime.intValue() != timeout){
              resultantJson.put("sessionexpirymessage", "0");
            }
            update = true;
          }
          if(update){
            TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
					  request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.handleGetObject("adap.ChangePasswordAction.audit_entry.session_Expiry_time_set" ,new String[]{String.valueOf(expiryTime)}), 8, 8,"adap.ADAPUserAuditSeverities.audit_name.session_expirty_time_set", "-"}));
	          // The row is saved only when the expiry changed, after the audit entry is written.
	          ADSMPersUtil.addOrUpdateUserAccountSettings(userSettingsRow);
          }

				}
				catch(Exception ex){
					String message = ex.getMessage();
					resultantJson.put("sessionexpirymessage", message);
                     TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
					 request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", message, 8, 16,"adap.ADAPUserAuditSeverities.audit_name.session_expirty_time_set", "-"}));
					logger.log(Level.WARNING, "Exception while setting the session expiry time ", ex);
				}

				try{
					boolean dbSSL = ADSMPersUtil.checkSSL();
					// enableSSL is required, and getBoolean throws without it. SSLPortNo is read
					// only when SSL is on in the form. Either failure is reported as
					// Securitymessage.
					boolean formSSL = Boolean.valueOf(settingsDetailsObject.getBoolean("enableSSL"));
					// A changed SSL state either enables HTTPS on the submitted port or disables
					// it, updating the SSL system parameter and flagging agent sync in both
					// directions.
					if( dbSSL != formSSL ) {
	           parseXml =true;
	            if(formSSL){
	              int sslPortNo = Integer.valueOf(settingsDetailsObject.getInt("SSLPortNo"));
	              ADSMPersUtil.updateSyMParameter("SSL", "true");
	              TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
					      request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.handleGetObject("adap.ChangePasswordAction.audit_entry.Enabled_SSL_Port" ,new String[]{String.valueOf(sslPortNo)}), 8, 8,"adap.ADAPUserAuditSeverities.audit_name.ssl_enabled", "-"}));
	              ADSMPersUtil.enableSSLPort(sslPortNo);
                needToSyncWithAgent = true;
	            }
	            else{
	              ADSMPersUtil.updateSyMParameter("SSL", "false");
	              ADSMPersUtil.disableSSLPort();
                    needToSyncWithAgent = true;
			          TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
					      request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.getString("adap.ChangePasswordAction.audit_entry.Disabled_SSL_Port"), 8, 8,"adap.ADAPUserAuditSeverities.audit_name.ssl_disabled", "-"}));
	            }
                resultantJson.put("Securitymessage", "0");
					}
					else if(dbSSL && formSSL){
	           parseXml =true;
	           // With SSL on both before and after, only a changed port is applied through
	           // changeSSLPort, which uses the same result codes as the web port. parseXml is
	           // still set even when the port is unchanged.
	           int currentSSLPort=SDInstallUtil.getSSLPort();
	           int newSSLPort=Integer.valueOf(settingsDetailsObject.getInt("SSLPortNo"));
	            if(currentSSLPort!=newSSLPort){
                int result = SDInstallUtil.changeSSLPort(newSSLPort);
                if( result == 0) {
                  resultantJson.put("Securitymessage", "0");
                  needToSyncWithAgent = true;
                }
                else if( result == 1) {
                  resultantJson.put("Securitymessage", rb.getString("adap.Admin.Change_port_values.Port_number_already_in_use_Please_try_some_other_port_number"));
                }
                else if( result == 3) {
                  resultantJson.put("Securitymessage", rb.getString("adap.Admin.Change_port_values.Port_number_out_of_range_Please_provide_a_valid_port_number"));
                }
			          TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
					      request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", resultantJson.optString("Securitymessage") + rb.handleGetObject("adap.ChangePasswordAction.audit_entry.oldAndNewPort" ,new String[]{String.valueOf(currentSSLPort),String.valueOf(newSSLPort)}), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.port_changed", "-"}));
              }
						}
        // parseXml runs once after any port or SSL handling. It sits inside this try, so an
        // exception earlier in the block skips it.
        if(parseXml)
          SDInstallUtil.parseXml();
					String keyStorePwd = settingsDetailsObject.optString("keystorePass");
					String pwdMacro = "${adap.keystorePass}";
					// A missing IS_ENABLE_ENCRYPTION is treated as "false".
					String enableEncrypt = settingsDetailsObject.has("IS_ENABLE_ENCRYPTION") ? settingsDetailsObject.optString("IS_ENABLE_ENCRYPTION") : "false";
					// isPasswordEdited is required. With encryption "true", the submitted keystore
					// password is stored encrypted and Server.xml gets the ${adap.keystorePass}
					// placeholder. Otherwise encryption is switched off, and the placeholder in
					// Server.xml, if still present, is replaced by the value
					// getEncryptedKeyStorePassword returns.
					if(settingsDetailsObject.getBoolean("isPasswordEdited")){
                    
                    if(enableEncrypt.equals("true")){
                    logger.log(Level.INFO, "Updating keystore password");
                    ADSMPersUtil.setEncryptedKeyStorePassword(keyStorePwd);
                    ADSMPersUtil.updateSyMParameter("IS_ENCRYPTION_ENABLED", "true");
                    ADSMPersUtil.setKeyStorePassword("..\\conf\\Server.xml",pwdMacro);
                   }else{
                    ADSMPersUtil.updateSyMParameter("IS_ENCRYPTION_ENABLED", "false");
                    pwdMacro = ADSMPersUtil.getEncryptedKeyStorePassword();
                    String keystorePassInXML =ADSMPersUtil.getKeyStorePassword("..\\conf\\Server.xml");
                    if(keystorePassInXML !=null && keystorePassInXML.equals("${adap.keystorePass}")){
                    ADSMPersUtil.setKeyStorePassword("..\\conf\\Server.xml",pwdMacro);
                   }
				}
			  }
    }
    catch(Exception se){
      String sslMessage = se.getMessage();
      resultantJson.put("Securitymessage", sslMessage);
      TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
					request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", sslMessage, 8, 16, "adap.ADAPUserAuditSeverities.audit_name.port_changed", "-"}));
    }
            try{
                if(needToSyncWithAgent)
                {
                    // Sync is requested only after a successful web port change, an SSL toggle, or
                    // a successful SSL port change.
                    AgentUtil.setAgentSystemParams("SYNC_PROTOCOL_CONFIG","true");
                    AgentConfigurationUtil.resetServerProtocolInfo();
                }
            }
            catch(Exception e){
              logger.log(Level.WARNING, "Exception while personalising ", e);
              throw new Exception("Exception while personalising" );
            }
            JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
    }

			/**
			 * Saves the server settings form: the launch-browser flag, start-on-boot, log level
			 * and LOG_ON_TO_OPTION domain settings. Each section is written only when it differs
			 * from the current value, and buf collects the names of changed sections into one
			 * summary message and audit entry. Errors inside the sections are returned in
			 * errorMessage; only a failure loading the settings row is rethrown.
			 */
			public void saveServerSettings(HttpServletRequest request, HttpServletResponse response) throws Exception {
				AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);
				String settingsDetails = request.getParameter("settingsDetails");
				JSONObject settingsDetailsObject = new JSONObject(settingsDetails);
				StringBuffer buf = new StringBuffer();
				JSONObject resultantJson = new JSONObject();;
				try{
					Row userSettingsRow = null;
					Credential cred = AuthUtil.getUserCredential();
					Long accountId = cred.getAccountId();
					userSettingsRow = ADSMPersUtil.getUserAccountSettings(accountId);
					if(userSettingsRow == null){
						userSettingsRow = new Row("UserSettings");
						userSettingsRow.set("USER_ACCOUNT_ID", accountId);
					}
					try{
							boolean clientSetting = getDefaultClientSettings();
							logger.log(Level.FINE,"Current clientSetting : "+clientSetting);
              				logger.log(Level.FINE,"UI clientSetting : "+settingsDetailsObject.getBoolean("LAUNCH_DEFAULT_BROWSER"));
							// The boolean from the form is compared with the value in
							// client_params.conf, and the file is rewritten only on a difference.
							if (clientSetting != settingsDetailsObject.getBoolean("LAUNCH_DEFAULT_BROWSER")) {
								clientSettings(settingsDetailsObject.getBoolean("LAUNCH_DEFAULT_BROWSER"));
								buf.append(rb.getString("adap.ChangePasswordAction.General"));
                resultantJson.put("generalsettingsmessage", "Successfully updated your general settings");
							}

							boolean startServerCurrVal = isStartServerOnBootup();
							boolean startServerNewVal = settingsDetailsObject.getBoolean("START_SERVER_ON_BOOTUP");
							logger.log(Level.FINE,"Curr val Server start : "+startServerCurrVal+ " & New value : "+startServerNewVal);
							// A difference from the live service startup type triggers
							// setServerStartOnBootup, which changes the service and the stored
							// parameter together.
							if (startServerCurrVal != startServerNewVal) {
								setServerStartOnBootup(startServerNewVal, request);
                resultantJson.put("generalsettingsmessage", "Successfully updated your general settings");
								// General is named once, even when both the browser flag and the
								// boot setting changed.
								if (buf.length() == 0) {
									buf.append(rb.getString("adap.ChangePasswordAction.General"));
								}
							}
							 String oldLogLevel =ADSMPersUtil.getCurrentLogLevel();
                                String newLogLevel =settingsDetailsObject.optString("LOG_LEVEL");
                                // Log levels are compared ignoring case, so a change in case alone
                                // is not applied.
                                if(!oldLogLevel.equalsIgnoreCase(newLogLevel)) {
				    			ADSMPersUtil.changeLogLevel(newLogLevel);
                                resultantJson.put("loglevelmessage", "Successfully updated your log level settings");
                                         if (buf.length() == 0) {
                                                buf.append(rb.getString("adap.ChangePasswordAction.Log_Level"));
                                        } else {
                                                // For example, with the browser flag and log level
                                                // changed, buf holds the General and Log Level
                                                // labels joined by a comma, then gets a trailing
                                                // period and the localized success prefix.
                                                buf.append(", " + rb.getString("adap.ChangePasswordAction.Log_Level"));
                                        }
                                }

		               	        JSONArray domainListArray = settingsDetailsObject.getJSONArray("domainListArray");
		               	     AdminAuthorizationHandler.getInstance().updateDomainDetails(request, response, domainListArray, resultantJson, rb,"LOG_ON_TO_OPTION");
		          			// errorMessage carries this success summary as well, and it is set
		          			// only when some section changed.
		          			if(buf.length() != 0){
		          				buf.append(".");
		          				buf.insert(0,rb.getString("adap.ChangePasswordAction.Successfully_updated_the_following_settings"));
		          				resultantJson.put("errorMessage", buf.toString());
		          		         TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
	           						request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", buf.toString(), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.server_settings_viewed" , "-"}));

		          			}
					}catch(Exception e) {
	          			       // A failure in any section, including updateDomainDetails, replaces
	          			       // the message, while the sections before it stay applied. A 401
	          			       // error is sent when the message reports missing technician access.
	          			       resultantJson.put("errorMessage", e.getMessage());
	          			       	TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
       						request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", e.getMessage(), 8, 16, "adap.ADAPUserAuditSeverities.audit_name.server_settings_viewed" , "-"}));
           			  if(resultantJson.getString("errorMessage").contains("Logged in technician does not have access")){
           				response.sendError(401);
		  			     }
	          			}
				}
				catch(Exception e)
				{
					logger.log(Level.WARNING, "Exception while personalising ", e);
					throw new Exception("Exception while personalising");                                                                 
				}
				JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
}
			/**
			 * Changes the password through AuthUtil for the login's service name under a fixed
			 * authentication domain name, auditing success or failure. Every exception is rethrown
			 * unchanged, so personalise can turn its message into the one it returns.
			 */
			private void changePassword(String loginName,String oldPasswd,String newPasswd, HttpServletRequest request) throws Exception {
				AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);
				try {
					String serviceName = ADSMPersUtil.getServiceName(loginName);
          logger.log(Level.INFO, " ADAudit Plus Authentication Parameter included");
					AuthUtil.changePassword(loginName, serviceName, oldPasswd, newPasswd , "ADAuditPlus Authentication");
					TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
					request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.handleGetObject("adap.ChangePasswordAction.audit_entry.pwd_changed" ,new String[]{loginName}), 8, 8,"adap.ADAPUserAuditSeverities.audit_name.change_pwd_failed",  "-"}));
				}
				catch (PasswordException ex){
					// Both catches log the failure, audit it with the login name, and rethrow the
					// same exception.
					logger.log(Level.WARNING, "Exception while changing password ", ex);
					TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
					request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.handleGetObject("adap.ChangePasswordAction.audit_entry.problem_changed_pwd" ,new String[]{loginName}), 8, 16,"adap.ADAPUserAuditSeverities.audit_name.change_pwd_failed",  "-"}));
					throw ex;
				} catch (Exception ex) {
					logger.log(Level.WARNING, "Exception while changing password ", ex);
					TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
					request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.handleGetObject("adap.ChangePasswordAction.audit_entry.problem_changed_pwd" ,new String[]{loginName}), 8, 16,"adap.ADAPUserAuditSeverities.audit_name.change_pwd_failed",  "-"}));
					throw ex;
				}
			}
			
		/**
		 * Reads LAUNCH_BROWSER_CLIENT from client_params.conf. Only the text false, in any case,
		 * yields false, so a missing key or any other value means launch the browser. Read errors
		 * become a generic exception.
		 */
		private  boolean getDefaultClientSettings() throws Exception{					
				String confFile = "../conf/client_params.conf";
				try{
					Properties props = StartupUtil.getProperties(confFile);
					logger.log(Level.FINE,"client settings prop : "+props);
					String launchBrowser = props.getProperty("LAUNCH_BROWSER_CLIENT");
					logger.log(Level.FINE,"Launch Browser value in Conf File: "+launchBrowser);
					if(launchBrowser != null && launchBrowser.equalsIgnoreCase("false")){
						return false;
					}
					else{
						return true;
					}
				}catch (Exception e){
					logger.log(Level.WARNING, "Exception while getting client startup settings from conf file: "+confFile, e);
					throw new Exception("Exception while getting startup settings");
				}

			}
			

			/**
			 * Decides whether the service starts on boot, preferring the live service startup
			 * type. Manual gives false, and any other reported type gives true.
			 */
			private boolean isStartServerOnBootup() throws Exception 
            {
            String startServerOnBootup= null;
				try 
				{
            		try 
					{
				                String startupType  = ADHandler.getServiceStartupType("ADAudit Plus");
                        		logger.log(Level.FINE, "Service startup type retrieved using native call is: " + startupType);

				                if(startupType != null && startupType.equalsIgnoreCase("Manual"))
				                        startServerOnBootup = "false";
				                else
				                    startServerOnBootup = "true";
            	 	} 
					catch (Exception ex) 
					{
		            	// If the native query throws, the result stays null here and the stored
		            	// parameter below decides.
		            	logger.log(Level.WARNING,"Caught exception while getting service startup type from the native.", ex);
			        }
					   
      				// The stored parameter is used only when the native lookup failed. With
      				// neither source available, the answer is true.
      				String startUpTypeFromDB = ADSMPersUtil.getSyMParameter("START_SERVER_ON_BOOTUP");
			 		if(startServerOnBootup == null && startUpTypeFromDB != null)
        			{
      					startServerOnBootup = startUpTypeFromDB;
        			}
      			
      				if(startServerOnBootup == null) {
		          			startServerOnBootup = "true";
	        			}
			    		// The START_SERVER_ON_BOOTUP parameter is rewritten when it is missing or
			    		// differs, ignoring case, from the result, so a reader of the database
			    		// sees the live setting.
			    		if(startUpTypeFromDB == null || !(startUpTypeFromDB.equalsIgnoreCase(startServerOnBootup))){
					     	startUpTypeFromDB = startServerOnBootup;	// start type is changed outside the product
						ADSMPersUtil.updateSyMParameter("START_SERVER_ON_BOOTUP", startServerOnBootup);
				   }
				}
				catch(Exception ex)
				{
		      		throw ex;
				}
		  		// Boolean.valueOf is true only for "true" in any case; any other stored text gives
		  		// false.
		  		return Boolean.valueOf(startServerOnBootup);
			}	

			/**
			 * Sets the service startup type from bool and stores the same value in
			 * START_SERVER_ON_BOOTUP, so the fallback in isStartServerOnBootup agrees with it. The
			 * change is audited with the label Automatic or Manual.
			 */
			private void setServerStartOnBootup(boolean bool, HttpServletRequest request) throws Exception 
            {
              AdventNetResourceBundle rb = (AdventNetResourceBundle) ResourceBundleMgr.getInstance().getBundle(request);
                try 
                {
                        String startupType = "Automatic";

                        // The Automatic or Manual label is used only in the log and audit text;
                        // the native call receives the boolean.
                        if(!bool)
                                startupType = "Manual";

						logger.log(Level.FINE, "Going to change the startup type of service: "+"ADAudit Plus"+" to: " + startupType);
	  					ADHandler.setServiceStartupType("ADAudit Plus", bool);
						ADSMPersUtil.updateSyMParameter("START_SERVER_ON_BOOTUP", String.valueOf(bool));
						 TDHandler.addAuditEntries(formMap(AUDIT_COLUMNS, new Object[]{
						 request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.handleGetObject("adap.ChangePasswordAction.audit_entry.server_Startup_on_bootup" ,new String[]{startupType}), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.server_seting_changed", "-"}));

				}
                catch(Exception ex)
                {
                        throw ex;
                }

    		}

			 /**
			  * Writes LAUNCH_BROWSER_CLIENT as true or false to client_params.conf through
			  * StartupUtil, which is the file getDefaultClientSettings reads. Write errors become
			  * a generic exception.
			  */
			 private void clientSettings( Boolean launchDefaultBrowser)throws Exception{
				String confFile = "../conf/client_params.conf";
				try {
					logger.log(Level.FINE,"Launch Browser value from client: "+launchDefaultBrowser);
					Properties props = new Properties();
					props.setProperty("LAUNCH_BROWSER_CLIENT", launchDefaultBrowser.toString());
					logger.log(Level.FINE,"Launch Browser value from client: "+props+" & FILE "+confFile);
					StartupUtil.storeProperties(props, confFile);
				} catch (Exception e) {
					logger.log(Level.WARNING, "Exception while updating launch browser client flag in conf file: "+confFile, e);
					throw new Exception("Exception while updating launch browser client");
				}
			}
       
}
