/*
 * Serves the web client's shell endpoints. These cover configured domains and server counts, role
 * actions and access maps, localized messages, tab and quick-link menus, license display and
 * upload, service install, disk-space checks, favourite-report deletion and background tasks. Most
 * handlers read the ADAP_AUTH_OBJ session attribute or the login credential, query persistence or
 * helper APIs, and write one reply through JsonResponse; several still send whatever was built
 * when an exception is caught. Quick links flow from getQuickLinks into getReportUICategories,
 * which merges getReportCategories, getComplianceReports, getCumulativeReports and
 * getQuickLinksMyReports. getQuickLinks reads the AVAILABLE_TABS list that listTabs caches in the
 * session under AAA_DETAILS, so listTabs has to run first in a session.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.config.SERVER_CONFIG_CONSTANTS;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportCategoryHandler;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AuthorizationHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.WorkGroupHandler;
import com.adventnet.sym.adsm.common.server.admin.ConfigureDiskSpace;
import com.adventnet.sym.adsm.common.server.admin.PrivacySettingsHandler;
import com.adventnet.sym.adsm.common.server.admin.WrapperUtil;
import com.adventnet.sym.adsm.common.server.admin.archivesearch.ArchEmberUtil;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.authentication.ADAPUserAPI;
import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTaskManager;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.webclient.util.ClientUtil;
import com.adventnet.sym.adsm.common.webclient.util.LicenseUpgradeAction;
import com.adventnet.tools.prevalent.Validation;
import com.calvodex.ads.fw.api.RestAPIUtil;
import com.calvodex.ads.fw.authentication.twofactor.ADSTwoFactorHandler;
import com.calvodex.ads.fw.reports.favourites.MyFavRepHandler;
import com.calvodex.ads.fw.util.jumpto.JumpToHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabConfigHandler { 
	/**
	 * Shared logger named "ReportLogger". storeFile, upgradeLicense, listTabs and
	 * showLicenseDetails write to it; the other handlers only print stack traces.
	 */
	protected static Logger logger = Logger.getLogger("ReportLogger");
	/**
	 * Lazily created singleton. It is volatile so that a thread which sees a non-null reference in
	 * getInstance's unlocked check also sees a fully constructed object.
	 */
	private static volatile TabConfigHandler instance = null;

	/**
	 * Double-checked locking. The outer test skips the lock once the instance exists. The inner
	 * test, under the class lock, stops two threads that both saw null from each building their
	 * own instance.
	 */
	public static TabConfigHandler getInstance() {
		if (instance == null) {
			synchronized(TabConfigHandler.class) {
			    if (instance == null)
			    	instance = new TabConfigHandler();
			}
		}
		return instance;
	}
	
	// get configured domain details
	public JSONObject getConfDomainDetails(HttpServletRequest request) throws Exception {
		// Builds the selector data for domains, the workgroup, cloud tenants and accounts, picks a
		// default target and adds two server counts. getConfiguredDomainDetails extends the
		// returned object. The ADAP_AUTH_OBJ session attribute must be set, because it supplies
		// the domain list and the workgroup and cloud flags.
		HttpSession session = request.getSession();
		ADAPAuthObject authObject = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
		
		JSONObject ret = new JSONObject();
		ArrayList<String> list= authObject.getDomainsList();
		authObject.getUserActins();
		String defaultDomainName = DomainDetailsAPI.getDefaultDomainName();
		Boolean defaultDomainSet = false;
		JSONObject jo = null;
		JSONArray retArray = new JSONArray();
		JSONArray retFullArray = new JSONArray();
		JSONArray workGroupArray = new JSONArray();
		// Each visible domain becomes one {name, value} object, placed in both domainsList and
		// domainFullList. The flag records whether the configured default domain is among the
		// domains this user can see.
		for(int i=0; i<list.size(); i++) {
			jo = new JSONObject();
			jo.put("name", list.get(i));
			jo.put("value", list.get(i));
			retArray.put(jo);
			retFullArray.put(jo);
			if ( defaultDomainName.equals(list.get(i)) ) {
				defaultDomainSet = true;
			}
		}
		// if workgroup is available
		if(WorkGroupHandler.getWorkGroupServerCount() > 0 && authObject.getIsWGConfigured()) {
			jo = new JSONObject();
			jo.put("name", "WorkGroup");
			jo.put("value", "WorkGroup");
			retFullArray.put(jo);
			workGroupArray.put(jo);
			if(list.isEmpty()){
				// With no domains, the workgroup becomes the default; the cloud check below can
				// still override this.
				defaultDomainName = "WorkGroup";
			}
		}
		ret.put("domainsList", retArray);
		ret.put("domainFullList", retFullArray);
		// Falls back to the first visible domain when the configured default is not one the user
		// sees. For example, domains [a.com, b.com] with default c.com give a.com. With an empty
		// list, the default set by the workgroup or cloud step stands.
		if ( !defaultDomainSet && !(list.isEmpty()) ) {
			defaultDomainName = list.get(0);
		}
		ret.put("list_domains", retArray);
		ret.put("list_workgroup", workGroupArray);
		JSONArray tenantList = CDSAccountsAPI.getInstance().getTenantList();
		// Tenants are listed only when some exist and cloud is configured for this user. If the
		// user has no domains, the first tenant's name becomes the default and replaces a
		// workgroup default chosen above.
		if(tenantList.length() > 0 && authObject.getIsCloudConfigured()) {
			ret.put("list_cloud", tenantList);
			if(list.isEmpty()){
				defaultDomainName = (String) ((JSONObject) tenantList.get(0)).get("name");
			}
		} else {
			ret.put("list_cloud", new JSONArray());
		}
		JSONArray accountList = ASAAccounts.getASAAccounts();
		// selectedAccount is only written when at least one account exists, so clients must handle
		// its absence.
		if (!accountList.isEmpty()) {
			ret.put("accountList", accountList);
			ret.put("selectedAccount", ASAAccounts.getDefaultAccountId());
		} else {
			ret.put("accountList", new JSONArray());
		}
		ret.put("defaultDomain", defaultDomainName);
		
		int fileServerCount = 0;
		// fileServersCount adds three sources: configured servers whose type codes are in this
		// array, a second ServerConfigAPI configured count, and enabled workgroup servers for type
		// 4. The codes are passed to ServerConfigAPI exactly as listed.
		fileServerCount = ServerConfigAPI.getConfiguredServerCount(new long[]{4,8,64,128,256,512,131072,262144,524288,1048576,4294967296L,8589934592L,17179869184L,34359738368L,274877906944L,
				549755813888L,SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED.longValue(), SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_DISABLED.longValue()}, false);
		fileServerCount += ServerConfigAPI.getConfiguredIsilonCount();
		fileServerCount += WorkGroupHandler.getEnableWGCount(4L, false, null);
		ret.put("fileServersCount", fileServerCount);
		
		int serverAuditTabServersCount = 0;		
		// Uses a separate set of type codes with the same false flag, so this count is independent
		// of fileServersCount and a server is counted here only if its code appears in this array.
		serverAuditTabServersCount = ServerConfigAPI.getConfiguredServerCount(new long[]{16,32,4096,8192,68719476736L,137438953472L, 4194304L, 8388608L, 16384L, 1024L, 2048L},false);
		ret.put("serverAuditTabServersCount", serverAuditTabServersCount);
		
		return ret;
	}
	
	// get configured domain details
	public void getConfiguredDomainDetails(HttpServletRequest request,HttpServletResponse response) { 
		// Endpoint wrapper. A missing or unparsable JSONString parameter only prints a stack trace
		// and leaves an empty object, so checkGDPR then defaults to false.
		JSONObject ret= new JSONObject();
		try {
			JSONObject reportReqData = new JSONObject();
			try {
				reportReqData = new JSONObject(request.getParameter("JSONString"));
			} catch(Exception e){
				e.printStackTrace();
			}
			Boolean checkGDPR = reportReqData.optBoolean("checkGDPR",false);
			ret = getConfDomainDetails(request);
			if (checkGDPR) {
				// The privacy flag is added only when the caller sets checkGDPR; otherwise the key
				// is absent.
				ret.put("isGDPREnabled", PrivacySettingsHandler.getInstance().isEnabled("IS_GDPR_ENABLED"));
			}
			// Adds asaAccounts and defaultAccount next to the account fields set by
			// getConfDomainDetails. accountList and selectedAccount are then written again from
			// the same ASAAccounts source.
			JSONArray asaAccounts = ASAAccounts.getASAAccounts();
			if (asaAccounts.length() > 0) {
				ret.put("asaAccounts", asaAccounts);
				ret.put("defaultAccount", ASAAccounts.getDefaultAccountId());
			} else {
				ret.put("asaAccounts", new JSONArray());
			} 
			JSONArray accountList = ASAAccounts.getASAAccounts();
			if (!accountList.isEmpty()) {
				ret.put("accountList", accountList);
				ret.put("selectedAccount", ASAAccounts.getDefaultAccountId());
			} else {
				ret.put("accountList", new JSONArray());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Sent even after an exception. If getConfDomainDetails threw, ret is still the empty
		// object, so the client receives {}.
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	
	// get Authorization variables 
	public void getAuthVariables(HttpServletRequest request, HttpServletResponse response) {
		// Returns role-action ids and access levels for client-side authorization checks. On a
		// session's first logon it also writes the logon audit entry.
		JSONObject ret = new JSONObject(); 
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		
		try {
			HttpSession session = request.getSession();
			ADAPAuthObject authObject = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
			// The framework credential is cached in the session on the first call. The audit
			// entries here and in upgradeLicense read CREDENTIAL from the session.
			if ( session.getAttribute("CREDENTIAL")==null ) {
				session.setAttribute("CREDENTIAL",AuthUtil.getUserCredential());
			}
			// The first-logon flag is cleared only after the audit entry is written and only when
			// a credential exists. Each auth object therefore records at most one "Logon" entry.
			if(authObject.getFirstLogon()) {
				Credential cred =(Credential) session.getAttribute("CREDENTIAL");
				if (cred!=null) {
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[]{cred,16,"Logon",
									rb.handleGetObject("adap.HomeAction.audit_entry.user_logged_in", new String[]{cred.getLoginName()}),
									1024,8,"adap.ADAPUserAuditSeverities.audit_name.login_success",
									"-"}));
					authObject.setFalseToFirstLogon();
				}
			}
			
			JSONObject userRoleActions = new JSONObject();
			// A null criteria reads every row of ADAPUserRoleActions, so the map holds all action
			// names and ids as strings, not just the ones this user holds.
			DataObject d1 = CommonUtil.getPersistence().get("ADAPUserRoleActions", (Criteria) null);
			if(!d1.isEmpty()){
				Iterator iter = d1.getRows("ADAPUserRoleActions");
				Row r = null;
				while(iter.hasNext()){
					r =(Row) iter.next();
					userRoleActions.put(String.valueOf(r.get("ACTION_NAME")),String.valueOf(r.get("ACTION_ID")));
				}
			}
			
			// Tile names go into the same object, keyed by TILE_NAME, so a tile name equal to an
			// action name replaces that action's id.
			d1 = CommonUtil.getPersistence().get("AUDLeftTreeComponents", (Criteria) null);
			if(!d1.isEmpty()){
				Iterator iter = d1.getRows("AUDLeftTreeComponents");
				Row r = null;
				while(iter.hasNext()){
					r =(Row) iter.next();
					userRoleActions.put(String.valueOf(r.get("TILE_NAME")),String.valueOf(r.get("ACTION_ID")));
				}
			}
			ret.put("userRoleActions",userRoleActions);
			HashMap<Long, Integer> actionAccesses = authObject.getAccesses();
			// The action-id-to-access map is converted to JSON; JSON object keys are strings, so
			// the client sees ids as text keys.
			JSONObject accesses = JSONUtil.mapToJSONObject(actionAccesses);
			ret.put("actionAccesses", accesses);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	
	// get Js Messages
	@SuppressWarnings("rawtypes")
	public void getJsMessage(HttpServletRequest request,HttpServletResponse response) {
		JSONObject ret = new JSONObject();
		try {
			Locale localeObj = ResourceBundleMgr.getInstance().getClientLocale(request);
			// Starts from the locale's JavaScript message map, then copies every key of the
			// request's resource bundle over it. A key present in both ends up with the bundle's
			// value.
			ret=new JSONObject(ResourceBundleMgr.getInstance().getJsMessage2(localeObj));
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			Enumeration keys = rb.getKeys();
        	while(keys.hasMoreElements())
       		{
	     	    String key = (String)keys.nextElement();		
				ret.put(key, rb.getString(key));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	
		//Install the product as a service.
		public void installService(HttpServletRequest request,HttpServletResponse response)  {
			JSONObject ret = new JSONObject();
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

			try{
			    // The failure state is preset, and success is written only if installAsService
			    // returns without throwing. Any exception leaves the fixed English failure text in
			    // the reply.
			    ret.put("success",false);
			    ret.put("message","Failed to install service");
				WrapperUtil.installAsService();
				ret.put("success", true);
				ret.put("message", rb.getString("adap.HomeAlertDiv.text.InstalledService"));
			}
			catch(Exception e){
				e.printStackTrace();
			}
			JsonResponse.getInstance().sendResponse(response,ret.toString());
		}	
	
		public void recalculateDiskSpace(HttpServletRequest request,HttpServletResponse response) {
			 // Recomputes disk usage, then replies with low-space alert texts, or with
			 // success:true when the threshold is not reached.
			 JSONObject ret = new JSONObject();
			 AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			 try{
				 ConfigureDiskSpace.calculateDiskSpace();
					Hashtable diskSettings = ConfigureDiskSpace.isLowDiskSpace();
					// An empty table from isLowDiskSpace means enough space. A non-empty one
					// carries FREE_DISK_SPACE and CONFIGURE_SPACE.
					if(!diskSettings.isEmpty()) {
						String availableStr = "";
						String configuredStr = "";
						try {
							// Both values are multiplied by 1024*1024 before getSizeStr formats
							// them; for example, 500 becomes 524288000. If a parse fails, the
							// strings not yet set stay empty, but the alert texts are still sent.
							availableStr = CommonUtil.getSizeStr(Long.parseLong(diskSettings.get("FREE_DISK_SPACE").toString())*1024*1024);
							configuredStr = CommonUtil.getSizeStr(Long.parseLong(diskSettings.get("CONFIGURE_SPACE").toString())*1024*1024);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Two fragments, one ending in a comma and the next in a period, which the
						// client can show as one sentence. The low-space reply carries no success
						// key.
						ret.put("lowDiskSpace", rb.getString("adap.disk_space_alert.alert_text.available_free_space") + " " + availableStr +",");
						ret.put("lowDiskSpace2", rb.getString("adap.tab.disk_space.alert_text_threshold") + " " + configuredStr + ".");
					}
					else{
						ret.put("success", true);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			JsonResponse.getInstance().sendResponse(response,ret.toString());
		}
		
		public void logoutSession(HttpServletRequest request,HttpServletResponse response) {
			// Invalidates the session and writes no response body.
			HttpSession session = request.getSession();
			session.invalidate();
		}
		
		private String storeFile(String fileName, File formFile)
		   throws Exception
		 {
		   // Copies an uploaded license file into a "license" folder under the process working
		   // directory, creating the folder when absent, and returns the stored file's absolute
		   // path.
		   FileOutputStream fout = null;
		   File saveFile = null;
		   try{
		     InputStream fileInput = new FileInputStream(formFile);
		     byte [] file = new byte[fileInput.available()];
		     fileInput.read(file);
		     String currentPath = System.getProperty("user.dir");
		     String directory = currentPath +File.separator+"license";
		     File saveDir = new File(directory);
		     if (!saveDir.exists()) {
		       saveDir.mkdirs();
		     }
		     // The canonical parent of the target must equal the license folder. A name such as
		     // "../x.xml", or any name holding a subfolder, resolves elsewhere and is rejected
		     // with IOException before anything is written.
		     saveFile = new File(directory + File.separator+ fileName);
		     File canonicalParent = saveFile.getCanonicalFile().getParentFile();
		     if (canonicalParent == null || !canonicalParent.equals(saveDir.getCanonicalFile())) {
		       throw new IOException("Invalid license file name: " + fileName);
		     }
		     fout = new FileOutputStream(saveFile);
		     fout.write(file);
		     logger.log(Level.INFO, "The License File stored successfully...");
		     return saveFile.getAbsolutePath();
		   }
		   catch (FileNotFoundException ex)
		   {
		     // Both handlers log the same warning and rethrow. The FileNotFoundException clause
		     // has to precede the IOException one because it is a subclass of IOException.
		     logger.log(Level.WARNING, "Exception while storing the licence file under license directory ", ex);
		 
		     throw ex;
		   } catch (IOException ex) {
		     logger.log(Level.WARNING, "Exception while storing the licence file under license directory ", ex);
		     throw ex;
		   }
		   finally
		   {
		     // The output stream is closed on every path, including after a rejected name or a
		     // write failure.
		     if (fout != null) {
		       fout.close();
		     }
		   }
		 }

		/**
		 * Replies with an HTML script for the page hosting the upload frame. The script removes
		 * the hide, alert-success and alert-danger classes from #licenseMsg in the parent window,
		 * sets msg as its HTML, then adds the class chosen by status.
		 */
		public static void setMsg(HttpServletResponse response,String msg,Boolean status) {
			try {
				PrintWriter out = response.getWriter();
				response.setContentType("text/html");
				String retScript = "<script> window.parent.$('#licenseMsg').removeClass('hide');"
						+"window.parent.$('#licenseMsg').removeClass('alert-success');"
						+"window.parent.$('#licenseMsg').removeClass('alert-danger');"
						+"window.parent.$('#licenseMsg').html('"+msg+"');";
				// true selects alert-success and false selects alert-danger; the earlier removals
				// ensure only one of them is left.
				if(status) {
					retScript += "window.parent.$('#licenseMsg').addClass('alert-success');";
				}
				else {
					retScript += "window.parent.$('#licenseMsg').addClass('alert-danger');";
				}
				retScript += "</script>";
				out.write(retScript);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		public void upgradeLicense(HttpServletRequest request, HttpServletResponse response) {
			// Handles the license upload. It stores the file, tries two upgrade routines in turn,
			// records audit entries, reports through setMsg, and finally starts a thread that
			// adjusts column visibility for the resulting edition.
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			// Stays empty unless storeFile succeeds. The empty string is what skips the upgrade
			// attempt below and the file cleanup in the catch block.
			String licensePath = "";
			try {
				File formFile = ClientUtil.getFileFromRequest(request, "browse");
				String fileName = null;
				fileName = formFile.getName();
				Boolean upgradestatus = false;
				Boolean status = false;
				// With status false, this default "ERROR" is what setMsg shows when storing fails,
				// because no branch below then replaces it.
				String upgradestatusmsg = "ERROR";
				
				if(fileName != null) {
					try {
						LicenseUtil.resetLicenseType();
						licensePath = storeFile(fileName, formFile);
					} catch (Exception ex) {
						// A storing failure is only logged. Flow continues with an empty
						// licensePath, so no upgrade is tried.
						logger.log(Level.WARNING, "Exception while storing the license file ", ex);
					}
				}
				else {
					// The message key itself, not its localized text, becomes the audit message
					// and the text later shown by setMsg.
					upgradestatusmsg = "adap.LicenseUpgradeAction.License_is_not_Applied_properly";
					TDHandler.addAuditEntries(ReportUtil.formMap(
							TDConstants.AUDIT_COLUMNS,
							new Object[]{
							request.getSession().getAttribute("CREDENTIAL"),
							1,
							"License",
							upgradestatusmsg,
							8,
							16,
							"adap.ADAPUserAuditSeverities.audit_name.login_success",
							"-"
							}));
				}

				if (!licensePath.equals("")) {
					// The second routine runs only when the first returns false. Only when both
					// fail is the stored file deleted and a failed attempt audited, with 16 rather
					// than 8 as the sixth audit value.
					upgradestatus = LicenseUpgradeAction.upgradeLicense(request, licensePath);
					if (!upgradestatus) {
						upgradestatus = LicenseUpgradeAction.upgradeAD360License(request, licensePath);
						if (!upgradestatus) {
							upgradestatusmsg = rb.getString("adap.LicenseUpgradeAction.Please_Enter_a_valid_License");
							status = false;
							TDHandler.addAuditEntries(ReportUtil.formMap(
									TDConstants.AUDIT_COLUMNS,
									new Object[]{
									request.getSession().getAttribute("CREDENTIAL"),
									1,
									"License",
									upgradestatusmsg,
									8,
									16,
									"adap.ADAPUserAuditSeverities.audit_name.login_success",
									"-"
									}));
							File tmpFile = new File(licensePath);
							tmpFile.delete();
						}
						else {
							upgradestatusmsg = rb.getString("adap.LicenseUpgradeAction.License_upgraded_Successfully");
							// Line breaks in the localized success text become <br> for the HTML
							// message, and the audit copy turns them into spaces. For example,
							// "Upgraded\nRestart" displays as "Upgraded<br>Restart" and is audited
							// as "Upgraded Restart".
							upgradestatusmsg = upgradestatusmsg.replace("\n", "<br>");
							status = true;
							TDHandler.addAuditEntries(ReportUtil.formMap(
									TDConstants.AUDIT_COLUMNS,
									new Object[]{
									request.getSession().getAttribute("CREDENTIAL"),
									1,
									"License",
									upgradestatusmsg.replace("<br>", " "),
									8,
									8,
									"adap.ADAPUserAuditSeverities.audit_name.login_success",
									"-"
									}));
						}
					}
					else {
						// The first routine succeeded; this writes the same success text and audit
						// entry as the second-routine success branch.
						upgradestatusmsg = rb.getString("adap.LicenseUpgradeAction.License_upgraded_Successfully");
						upgradestatusmsg = upgradestatusmsg.replace("\n", "<br>");
						status = true;
						TDHandler.addAuditEntries(ReportUtil.formMap(
								TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"),
										1,"License", 
										upgradestatusmsg.replace("<br>", " "),8,
										8,"adap.ADAPUserAuditSeverities.audit_name.login_success",
										"-"}));
						
						
					}
				}
				// Runs on every path that did not throw, whether the upgrade succeeded or not, and
				// before the message script is sent.
				LicenseUtil.resetValues();
				CommonUtil.updateSytemTime();
				setMsg(response,upgradestatusmsg,status);
			} 
			catch (Exception e) {
				// Any exception above is audited with the not-applied text, and the stored file is
				// deleted if one was saved. No setMsg call runs here, so the frame receives no
				// script from this path.
				String upgradestatusmsg = rb.getString("adap.LicenseUpgradeAction.License_is_not_Applied_properly");
				try {
					TDHandler.addAuditEntries(ReportUtil.formMap(
							TDConstants.AUDIT_COLUMNS,
							new Object[]{
							request.getSession().getAttribute("CREDENTIAL"),
							1,
							"License",
							upgradestatusmsg,
							8,
							16,
							"adap.ADAPUserAuditSeverities.audit_name.login_success",
							"-"
							}));
					if (!licensePath.equals("")) {
						File tmpFile = new File(licensePath);
						tmpFile.delete();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				logger.log(Level.WARNING, "Exception while upgrading the license file ", e);
			}
			// Local thread class. It is started after the try/catch, so it runs whether the
			// upgrade succeeded, failed or threw.
			class ColumnVisibility extends Thread {
				public ColumnVisibility() {
					super("ColumnVisibilityChange");
				}	
				@Override
				public void run() {
					try {
						// In the professional edition, the listed column configurations become
						// optional and visible; otherwise they are forced mandatory and hidden.
						// VISIBLE and DEFAULTVISIBLE always receive the same value.
						Boolean isProf = LicenseUtil.isProfEdn();
						Long[] columnConfIds = DBObjectUtil.getUVHValues("AUDColumnConfiguration", new String[] {
						"AUDColumnConfiguration:column_conf_id:732","AUDColumnConfiguration:column_conf_id:733",
						"AUDColumnConfiguration:column_conf_id:1216","AUDColumnConfiguration:column_conf_id:1217",
						"AUDColumnConfiguration:column_conf_id:1515","AUDColumnConfiguration:column_conf_id:1516",
						"AUDColumnConfiguration:column_conf_id:600420", "AUDColumnConfiguration:column_conf_id:600421",
						"AUDColumnConfiguration:column_conf_id:700520","AUDColumnConfiguration:column_conf_id:700521" });
						Boolean isMandatory = true;
						Boolean isVisible = false;
						if(isProf) {
							isMandatory = false;
							isVisible = true;
						}
						UpdateQuery updateQuery = new UpdateQueryImpl("AUDColumnConfiguration");
						// One update applies the values to every resolved column configuration id
						// at once.
						Criteria criteria = new Criteria(Column.getColumn("AUDColumnConfiguration", "COLUMN_CONF_ID"), columnConfIds, 8);
						updateQuery.setCriteria(criteria);
						updateQuery.setUpdateColumn("MANDATORY", isMandatory);
						updateQuery.setUpdateColumn("VISIBLE", isVisible);
						updateQuery.setUpdateColumn("DEFAULTVISIBLE", isVisible);
						CommonUtil.getPersistence().update(updateQuery);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The thread is not joined, so the response may already be complete before the column
			// update is written.
			ColumnVisibility cv = new ColumnVisibility();
			cv.start();
		}

		public void listTabs(HttpServletRequest request, HttpServletResponse response) {
			try {
				// Builds the shell's startup data: login details, the tab list, the default route,
				// quick links and jump-to entries.
				AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
				HashMap<Object, Object> retMap = new HashMap<>();
				HttpSession session = request.getSession();
				// The login name comes from the container principal when one is present, otherwise
				// from the framework credential. The domain name always comes from the credential,
				// and isDomainUser is false only for the one built-in authentication domain name
				// compared below.
				String loginName = request.getUserPrincipal() != null ? request.getUserPrincipal().getName() : AuthUtil.getUserCredential().getLoginName();
				String domainName = AuthUtil.getUserCredential().getDomainName();
				String licenseType=LicenseUtil.getLicenseType();
				Credential cred = AuthUtil.getUserCredential();
				Long loggedOnUserId = cred.getUserId();
				ADAPAuthObject authObject = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
				ArrayList<Long> userActions = authObject.getUserActins();
				Boolean isDomainUser = !domainName.equals("ADAuditPlus Authentication");
				HashMap<String, Object> loginDetails= new HashMap<String, Object>();
				loginDetails.put("loginName", loginName);
				loginDetails.put("loginId", loggedOnUserId);
				loginDetails.put("licenseType", licenseType);
				loginDetails.put("buildNumber", CommonUtil.getBuildNumber());
				loginDetails.put("productVersion", CommonUtil.getProductVersion());
				loginDetails.put("ip", request.getRemoteAddr());
				// These flags are only added when the user holds the action, so a missing key
				// means false to the client.
				if (userActions.contains(TDConstants.DOMAIN_SETTINGS)){
					
					loginDetails.put("canJumpTo",true);
					loginDetails.put("showDomainSettings",true);
					
				}
				if (userActions.contains(TDConstants.USER_SEARCH)){
					
					loginDetails.put("showUserSearch",true);
					
				}	
				boolean isTwoFactorConfigured = false;
				// tfaEnrollment is true only when two-factor authentication is enabled and the
				// user's enrollment record reports IS_ENROLLED as true.
				if(ADSTwoFactorHandler.isTwoFactorAuthEnabled()) {
					JSONObject enrollmentDetails = ADSTwoFactorHandler.getTwoFactorAuthUserDetails(loginName,domainName);
					if(enrollmentDetails.optBoolean("IS_ENROLLED")==true) {
						isTwoFactorConfigured = true;
					}
				} 
				loginDetails.put("tfaEnrollment", isTwoFactorConfigured);	
				retMap.put("loginDetails", loginDetails);
				// AAA details are fetched once per session and cached. getQuickLinks reads
				// AVAILABLE_TABS from this attribute, while the tab loop below reads it from the
				// auth object.
				if(( (HashMap) session.getAttribute("AAA_DETAILS")) == null){
					session.setAttribute("AAA_DETAILS", ADAPUserAPI.getAAADetails(loginName, loggedOnUserId));
				}
				HashMap aaaDetails = (HashMap) session.getAttribute("AAA_DETAILS");
				ArrayList availableTabs = (ArrayList)authObject.getAAADetails().get("AVAILABLE_TABS");
				
				Boolean isComplianceUrl=false;
				// Compliance URL mode applies when the user has aggregate reports but not the home
				// tab.
				if(userActions.contains(TDConstants.AGGREGATE_REPORTS) && !userActions.contains(TDConstants.HOME_TAB_ID)){
					isComplianceUrl=true;
				}
				TabDescriptor descriptor = new TabDescriptor(userActions, authObject);
				// Tab rows are handed to the descriptor in AVAILABLE_TABS order, and
				// setDefaultRouteDetails is called only after every tab is added. The integration
				// check is re-run on each iteration.
				for(int i=0; i< availableTabs.size(); i++) {
					descriptor.setTabProperty((Map) availableTabs.get(i), isAD360Integrated(), request,rb,isComplianceUrl);
				}
				descriptor.setDefaultRouteDetails();
				
				
				retMap.put("tabList", descriptor.getTabList());
				logger.log(Level.FINE, " The Tabs List : "+descriptor.getTabList());
				retMap.put("defaultRouteDetails", descriptor.getDefaultRouteDetails());
				
				retMap.put("isDemo", CommonUtil.isDemo());
				retMap.put("isDomainUser", isDomainUser);
				retMap.put("quickLinks", descriptor.getQuickLinks());
				
				retMap.put("jumpToEntries", getJumpToEntries(request));
				
				// Sent only when no exception occurs; on failure the error is logged at SEVERE and
				// no reply is written.
				JsonResponse.getInstance().sendResponse(response,APIUtil.getInstance().mapToJSONString(retMap));
		    }
		    catch(Exception ex) {
		    	logger.log(Level.SEVERE, "Exception while getting Tab List",ex);
		    	ex.printStackTrace();
		    }
		}
        
		private JSONObject getJumpToEntries(HttpServletRequest request) {
		  // Lists primary products for the jump-to menu and reports whether any product is
		  // integrated.
		  JSONObject jumpToEntries = new JSONObject();
		  JSONArray productArray = new JSONArray();
		  boolean isAnyProductIntegrated = false;
		  try {
			  JSONObject integratedProducts = JumpToHandler.getProductSettingsWOP(request);
			  Iterator it = integratedProducts.keys();
			  List list = new ArrayList();
			  while (it.hasNext()) {
				  list.add((String) it.next());
			  }
			  // Keys are sorted so productArray follows alphabetical key order regardless of the
			  // order JumpToHandler returned them in; for example, keys "b", "a" give a then b.
			  Collections.sort(list);
			  it = list.iterator();
			  while (it.hasNext()) {
				  String key = (String) it.next();
				  JSONObject settings = integratedProducts.getJSONObject(key);
				  // IS_INTEGRATED is compared as a string, and a product without the key counts as
				  // "false".
				  String isIntegrated = settings.has("IS_INTEGRATED")?settings.optString("IS_INTEGRATED"):"false";
				  if(settings.has("IS_PRIMARY_PRODUCT") && settings.getBoolean("IS_PRIMARY_PRODUCT")) {
					  // The settings object itself gains ICON_STYLE, the lower-cased TAG_NAME,
					  // before being added to the array.
					  settings.put("ICON_STYLE", settings.getString("TAG_NAME").toLowerCase());
					  productArray.put(settings);
				  }
				  if(isIntegrated.equals("true") && !isAnyProductIntegrated){
					  isAnyProductIntegrated = true;
				  }
			  }
			  jumpToEntries.put("isAnyProductIntegrated", isAnyProductIntegrated);
			  jumpToEntries.put("productArray", productArray);
		  }catch(Exception e) {
			  e.printStackTrace();
		  }
	      
	      // After an exception, returns whichever keys were already set; since both keys are set
	      // last, this is usually an empty object.
	      return jumpToEntries;
	}

		public void getQuickLinks(HttpServletRequest request,HttpServletResponse response) {
			  // Builds the quick-link menus for each supported tab in the user's available tabs.
			  HashMap retMap = new HashMap();
				try {
					HttpSession session = request.getSession();
					ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
					authObject.getUserActins();
					// Reads the AAA_DETAILS map that listTabs stores in the session, so this
					// endpoint depends on listTabs having run in the same session.
					HashMap aaaDetails = (HashMap) session.getAttribute("AAA_DETAILS");
					ArrayList availableTabs = (ArrayList) aaaDetails.get("AVAILABLE_TABS");

					HashMap<String, ArrayList<HashMap<String, Object>>> quickLinks = new HashMap<String, ArrayList<HashMap<String, Object>>>();
					for (int i = 0; i < availableTabs.size(); i++) {
						Map tabRow = (Map) availableTabs.get(i);
						// The tab's index in AVAILABLE_TABS is passed on as tabId; it later
						// appears in favourite-report ids.
						Integer tabPriorityId = i;
						// Tab names map to category types: reports to 1, fileaudit to 2,
						// serveraudit to 3 and analytics to 4. Other tabs get no quick-link entry.
						if (tabRow.get("TAB_NAME").toString().equals("reports")) {
							ArrayList<HashMap<String, Object>> reportUIMap = getReportUICategories(null, new Integer(1),
									tabPriorityId, request);
							quickLinks.put((String)tabRow.get("TAB_NAME").toString(), reportUIMap);
						}
						if (tabRow.get("TAB_NAME").toString().equals("fileaudit")) {
							ArrayList<HashMap<String, Object>> reportUIMap = getReportUICategories(null, new Integer(2), tabPriorityId,request);
							quickLinks.put((String)tabRow.get("TAB_NAME").toString(),reportUIMap);
						}
						if (tabRow.get("TAB_NAME").toString().equals("serveraudit")) {
							ArrayList<HashMap<String, Object>> reportUIMap = getReportUICategories(null, new Integer(3),tabPriorityId, request);
							quickLinks.put((String)tabRow.get("TAB_NAME").toString(),reportUIMap);
						}
						if (tabRow.get("TAB_NAME").toString().equals("analytics")) {
							ArrayList<HashMap<String, Object>> reportUIMap = getReportUICategories(null, new Integer(4),tabPriorityId, request);
							quickLinks.put((String)tabRow.get("TAB_NAME").toString(),reportUIMap);
						}
					}
					retMap.put("quickLinks", quickLinks);
					
			  JsonResponse.getInstance().sendResponse(response,APIUtil.getInstance().mapToJSONString(retMap));
				}
				catch(Exception e) {
					e.printStackTrace();
				}
		  }
		  
		  
		  public static ArrayList<HashMap<String, Object>> getReportUICategories(String domainName,
					Integer categoryType, Integer tabId, HttpServletRequest request) {
				// Turns the UI category rows of one category type into dropdown groups.
				// reportUIMap holds the JSON object per UI category id, and reportList keeps them
				// in first-seen order. The second loop converts each into a name/list/topList map
				// for the client.
				LinkedHashMap reportUIMap = new LinkedHashMap();
				JSONArray reportList = new JSONArray();
				ArrayList<HashMap<String, Object>> ll1 = new ArrayList<>();
				try {
					ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
					ArrayList<Long> actionList = authObject.getUserActins();

					AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
					JSONObject reportMap = getReportCategories(domainName, categoryType, tabId, request);
					// Sorting by UI category id, then priority, keeps rows of the same UI category
					// together and in priority order.
					SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDReportUICategories"));
					selectQuery.addSelectColumn(Column.getColumn("AUDReportUICategories", "*"));
					selectQuery.addSortColumn(
							new SortColumn(Column.getColumn("AUDReportUICategories", "REPORT_UI_CATEGORY_ID"), true));
					selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDReportUICategories", "PRIORITY_ID"), true));
					Criteria criteria = new Criteria(Column.getColumn("AUDReportUICategories", "REPORT_CATEGORY_TYPE"),
							(Object) categoryType, 0);
					selectQuery.setCriteria(criteria);
					DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
					Long uIId = null;
					JSONObject categoryUIMap = null;
					for (Iterator iterator = dataObject.getRows("AUDReportUICategories"); iterator.hasNext();) {

						Row row = (Row) iterator.next();
						uIId = (Long) row.get("REPORT_UI_CATEGORY_ID");
						String uiName = rb.getString((String) row.get("REPORT_UI_CATEGORY_NAME"));
						// The first row of a UI category creates its object and fixes its position
						// in reportList. Later rows of that id take the object back out of
						// reportUIMap and put it back after adding their content.
						if (reportUIMap.get(uIId) == null) {
							if (uIId != 2 && uIId != 8 && uIId != 11 && uIId != 10) {
							categoryUIMap = new JSONObject();
							reportList.put(categoryUIMap);
							}
						} else {
							categoryUIMap = (JSONObject) reportUIMap.remove(uIId);
						}
						categoryUIMap.put("REPORT_UI_CATEGORY_ID", uIId);
						categoryUIMap.put("REPORT_UI_CATEGORY_NAME", uiName);
						categoryUIMap.put("REPORT_CATEGORY_TYPE", row.get("REPORT_CATEGORY_TYPE"));

						JSONArray categoryMap = new JSONArray();
						if (categoryUIMap.has("UI_CATEGORIES") && categoryUIMap.get("UI_CATEGORIES") != null) {
							categoryMap = (JSONArray) categoryUIMap.get("UI_CATEGORIES");
						}

						// Content source by UI category id: 5 takes compliance reports, replacing
						// anything accumulated; 1 and 7 append the cumulative entry; 6, 16 and 17
						// take favourite reports, also replacing. Any other id appends the
						// reportMap entry for the row's CATEGORY_ID.
						if (uIId.equals(new Long(5))) {
							categoryMap = getComplianceReports(tabId, actionList, rb, null);
						} else if (uIId.equals(new Long(1)) || uIId.equals(new Long(7))) {
							categoryMap.put(getCumulativeReports(uIId, categoryType, actionList, tabId, rb));
						} else if (uIId.equals(new Long(6)) || uIId.equals(new Long(16)) || uIId.equals(new Long(17))) {
							categoryMap = TabConfigHandler.getInstance().getQuickLinksMyReports(request, tabId, true);
						} else {
							if(reportMap.has(row.get("CATEGORY_ID").toString()) && reportMap.get(row.get("CATEGORY_ID").toString()) != null)
								categoryMap.put(reportMap.get(row.get("CATEGORY_ID").toString()));
						}

						// these UI categories are not listed
						if (uIId == 2 || uIId == 8 || uIId == 11 || uIId == 10) {

						} else {
							// Ids 2, 8, 10 and 11 never reach this store, so they never appear in
							// the menus.
							categoryUIMap.put("UI_CATEGORIES", categoryMap);
							reportUIMap.put(uIId, categoryUIMap);
						}
					}
					for (int i = 0; i < reportList.length(); i++) {
						HashMap<String, Object> mm1 = new HashMap<>();
						JSONObject m1 = (JSONObject) reportList.get(i);
						JSONArray l1 = (JSONArray) m1.get("UI_CATEGORIES");
						String s1 = (String) m1.get("REPORT_UI_CATEGORY_NAME");
						mm1.put("name", s1);
						mm1.put("menuAlign", "pull-center");
						Long reportCategoryType = m1.getLong("REPORT_CATEGORY_TYPE");
						
						// The first four menus align pull-left for category type 3 and pull-right
						// otherwise; all later ones are pull-center.
						if(i<=3) {
							mm1.put("menuAlign", (reportCategoryType.equals(3l)?"pull-left":"pull-right"));
						}
						else {
							mm1.put("menuAlign", "pull-center");
						}
						
						
						ArrayList<HashMap<String, Object>> ll2 = new ArrayList<>();
						ArrayList<HashMap<String, Object>> ll3 = new ArrayList<>();
						for (int j = 0; j < l1.length(); j++) {

							HashMap<String, Object> mm3 = new HashMap<>();
							HashMap<String, Object> mm4 = new HashMap<>();
							JSONObject m2 = (JSONObject) l1.get(j);
							// Only entries with a NAME are shown. The id feeds both an anchor and
							// an element id; for example, category 20 gives "#quickLinksId20" and
							// "quickLinksId20".
							if (m2.has("NAME")) {
								String s2 = (String) m2.get("NAME");

								Object rcId = m2.get("REPORT_CATEGORY_ID");
								if (rcId instanceof Long)
									rcId = rcId.toString();
								if (rcId != null) {
									mm4.put("rch", "#quickLinksId" + rcId.toString());
									mm4.put("rcId", "quickLinksId" + rcId.toString());
								}

								mm4.put("name", s2);
								ll2.add(mm4);

								mm3.put("name", s2);

								if (m2.has("CATEGORY_REPORTS")) {
									JSONArray l2 = (JSONArray) m2.get("CATEGORY_REPORTS");
									ArrayList<JSONObject> listdata = new ArrayList<JSONObject>();
									if (l2 != null) {
										for (int m = 0; m < l2.length(); m++) {
											listdata.add((JSONObject) l2.get(m));
										}
									}
									// Reports are split into chunks of five; for example, 12
									// reports give chunks of 5, 5 and 2, and no reports give an
									// empty parts list.
									List<ArrayList<Object>> parts = new ArrayList<ArrayList<Object>>();
									final int N = listdata.size();
									int L = 5;
									for (int k = 0; k < N; k += L) {
										parts.add(new ArrayList<Object>(listdata.subList(k, Math.min(N, k + L))));
									}
									mm3.put("list", parts);
									if (rcId != null) {
										mm3.put("rcId", "quickLinksId" + rcId.toString());
									}
									ll3.add(mm3);
								}
							}
						}
										
						if (ll3.size() == 0) {
							mm1.put("isEmpty", true);
						}
						
						// A UI category whose entries carry no CATEGORY_REPORTS is left out of the
						// returned list.
						if(!ll3.isEmpty()) {
						mm1.put("list", ll3);
						mm1.put("topList", ll2);
						ll1.add(mm1);
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// On an exception, returns the groups converted so far.
				return ll1;
			}



		public static JSONObject getReportCategories(String domainName, Integer categoryType, Integer tabId,  HttpServletRequest request) {

	    // Maps each report category id, as a string, to an entry with NAME, SR_NAME and
	    // CATEGORY_REPORTS. Only categories whose action id the user holds, or which have no
	    // action id, are read.
	    JSONObject reportMap = new JSONObject();
	    try {

	      HttpSession session = request.getSession();
	      Long loginId = (Long)request.getSession().getAttribute("ADAP_SESSION_LOGIN_ID");

	      ADAPAuthObject authObject = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");

	      ArrayList<Long> actionList = authObject.getUserActins();

	      AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request); 
	      SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDReportCategories"));
	      selectQuery.addSelectColumn(Column.getColumn("AUDReportCategories", "*"));
	      selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDReportCategories", "PRIORITY"), true));
	      Criteria crit = new Criteria(Column.getColumn("AUDReportCategories", "ACTION_ID"), actionList.toArray(),
						8);
	      crit = crit.or(new Criteria(Column.getColumn("AUDReportCategories", "ACTION_ID"), null, 0));

	      selectQuery.setCriteria(crit);
	      DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);

	      // File integrity is checked only when a domain name is given; getQuickLinks passes null,
	      // so it is false there.
	      boolean isFIMEnabled = domainName != null && FileIntegrityManager.getInstance().isFIMEnabledInDomain(domainName);

	      HashMap<String,Object> loginUserDetails = authObject.getLoginUserDetails();
	      String delegatedDom = (String)loginUserDetails.get("DELEGATED_DOMAIN");
	      String[] delegatedDomains = null;
	      // Unless the delegated value is one of the all-domains forms (the raw key, its localized
	      // text, the literal "All Domains", or text containing the key), it is split on commas.
	      // For example, "a.com,b.com" gives [a.com, b.com]; all-domain users pass null.
	      if(!(delegatedDom.equalsIgnoreCase("adap.common.text.All_Domains")) && !(delegatedDom.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains"))) && !(delegatedDom.equalsIgnoreCase("All Domains")) && !(delegatedDom.contains("adap.common.text.All_Domains"))){
	    	  delegatedDomains = delegatedDom.split(",");
	      }
	     
	      JSONObject reportCategoriesMap = new JSONObject();
	      // Category 1 is filled with monitor reports for the category type and tab, restricted to
	      // the delegated domains.
	      Row row = dataObject.getRow("AUDReportCategories", new Criteria(
				Column.getColumn("AUDReportCategories","REPORT_CATEGORY_ID"), Integer.valueOf(1), 0));
	      if (row != null) {
	        
	        Long reportCategoryId = row.getLong("REPORT_CATEGORY_ID");

	          reportCategoriesMap.put("REPORT_CATEGORY_ID", reportCategoryId.toString());
	          reportCategoriesMap.put("NAME", rb.getString((String)row.get("NAME")));
	          reportCategoriesMap.put("SR_NAME",rb.getString((String)row.get("SR_NAME")));

	        reportCategoriesMap.put("CATEGORY_REPORTS", AuditReportCategoryHandler.getMonitorReports(categoryType, tabId, rb, delegatedDomains,Boolean.valueOf(true)));
	        reportMap.put(reportCategoryId.toString(), new JSONObject(reportCategoriesMap.toMap()));
	      }

	      JSONObject reportCategoriesMap1 = new JSONObject();
	      // Category 7 is filled with custom-profile monitor reports, flagged through the
	      // IS_CUSTOM_PROFILE entry and scoped to the session's login id.
	      Row row1 = dataObject.getRow("AUDReportCategories", new Criteria(
					Column.getColumn("AUDReportCategories","REPORT_CATEGORY_ID"), Integer.valueOf(7), 0));
	      if (row1 != null)
	      {
	        Long reportCategoryId =  (Long)row1.get("REPORT_CATEGORY_ID");
	     
	          reportCategoriesMap1.put("REPORT_CATEGORY_ID", reportCategoryId.toString());
	          reportCategoriesMap1.put("NAME", rb.getString((String)row1.get("NAME")));
	          reportCategoriesMap1.put("SR_NAME",rb.getString((String)row1.get("SR_NAME")));

	        Hashtable<String, Object> hashtable = new Hashtable<>();
	        hashtable.put("IS_CUSTOM_PROFILE", true);	        
	        reportCategoriesMap1.put("CATEGORY_REPORTS", AuditReportCategoryHandler.getMonitorReports(categoryType,hashtable,rb,loginId,delegatedDomains,tabId));

	        reportMap.put(reportCategoryId.toString(), new JSONObject(reportCategoriesMap1.toMap()));
	      }

	      JSONObject reportCategoriesMap2 = new JSONObject();
	      Row row2 = dataObject.getRow("AUDReportCategories", new Criteria(
					Column.getColumn("AUDReportCategories","REPORT_CATEGORY_ID"), "20", 0));
	      if (row2 != null)
	      {
	        Long reportCategoryId = (Long)row2.get("REPORT_CATEGORY_ID");
	       
	          reportCategoriesMap2.put("REPORT_CATEGORY_ID", reportCategoryId.toString());
	          reportCategoriesMap2.put("NAME", rb.getString((String)row2.get("NAME")));
	          reportCategoriesMap2.put("SR_NAME",rb.getString((String)row2.get("SR_NAME")));
	        
	        // Category 20 gets an empty report list only when file integrity is off and no
	        // category type is given; otherwise it gets its own category reports.
	        if ((!isFIMEnabled) && (categoryType == null))
	        {
	          reportCategoriesMap2.put("CATEGORY_REPORTS", new ArrayList());
	        }
	        else
	        {
	          reportCategoriesMap2.put("CATEGORY_REPORTS", AuditReportCategoryHandler.getCategoryReports(reportCategoryId, categoryType, rb,loginId ,actionList,delegatedDomains));
	        }
	        reportMap.put(reportCategoryId.toString(), new JSONObject(reportCategoriesMap2.toMap()));
	      }

	      String[] reportCategoryIdArray = { "1", "7", "20" };
	      // All remaining categories are collected so that their reports can be fetched in a
	      // single batched getCategoryReports call.
	      Iterator<?> rows = dataObject.getRows("AUDReportCategories",
					new Criteria(Column.getColumn("AUDReportCategories","REPORT_CATEGORY_ID"), reportCategoryIdArray,
							9));

	      List<Map<String, Object>> reportCategoryList = new ArrayList<>();
	      List<Long> reportCategoryIdList = new ArrayList<>();

	      rows.forEachRemaining(_row -> {
	        Row row3 = (Row)_row;

	        Map<String, Object> map1 = new HashMap<>();
	        map1.put("REPORT_CATEGORY_ID", row3.getLong("REPORT_CATEGORY_ID"));
	        reportCategoryIdList.add(row3.getLong("REPORT_CATEGORY_ID"));
	   
	          map1.put("NAME", rb.getString(row3.getString("NAME")));
	          map1.put("SR_NAME", rb.getString(row3.getString("SR_NAME")));
	    
	        reportCategoryList.add(map1);
	      });

	      Map<Long, JSONArray> categoryReportsMap = AuditReportCategoryHandler.getCategoryReports(reportCategoryIdList, categoryType, rb,loginId ,actionList,delegatedDomains);

	      // The bare report arrays are first stored under each id, then replaced by full entries
	      // for ids in reportCategoryList. An id returned by the batch call but absent from the
	      // list keeps its bare array.
	      categoryReportsMap.forEach((key, value) -> reportMap.put(String.valueOf(key), value));
	      for (int i = 0; i < reportCategoryList.size(); i++)
	      {
	        Map<String, Object> map = (Map<String, Object>)reportCategoryList.get(i);
	        long reportCategoryIdLng = ((Long)map.get("REPORT_CATEGORY_ID")).longValue();
	        JSONArray categoryReports = (JSONArray)categoryReportsMap.get(Long.valueOf(reportCategoryIdLng));
	        map.put("CATEGORY_REPORTS", categoryReports);
	        reportMap.put(String.valueOf(reportCategoryIdLng), map);
	      }
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }
	    return reportMap;
	  }

		public JSONArray getQuickLinksMyReports(HttpServletRequest request, Integer tabId,boolean isQuickLink) throws Exception{
			// Groups the user's favourite reports by category. It returns nothing unless
			// favourites exist and the user holds MY_REPORTS.
			JSONArray myReports = new JSONArray();
			HttpSession session = request.getSession();
			String listName = "list";
			String name = "name";
			
				// Quick links use NAME and CATEGORY_REPORTS, matching the other quick-link
				// entries. Otherwise the keys are name and list, and each group gets hasDropdown.
				if(isQuickLink) {
					name = "NAME";
					listName = "CATEGORY_REPORTS";
				}
	
			JSONObject jsonObj = MyFavRepHandler.getDataSource();
			ArrayList list = (ArrayList) jsonObj.get("repObj");
			ArrayList categoryList = (ArrayList) jsonObj.get("catObj");
			
			ADAPAuthObject authObject=(ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
			ArrayList<Long> userActions = authObject.getUserActins();
			if (list.size() > 0 && userActions.contains(TDConstants.MY_REPORTS)) {
				JSONObject map1 = new JSONObject();
				JSONObject map2 = null;
				JSONArray reportList = null;
				for(int i=0; i<list.size(); i++) {
					JSONObject reportObj = (JSONObject) list.get(i);
					int productId = reportObj.getInt("PRODUCT_ID");
					Long categoryId = reportObj.getLong("CATEGORY_ID");
					// Only favourites with product id 3 are considered.
					if(productId == 3) {
					if(!map1.has(categoryId.toString()) || map1.get(categoryId.toString()) == null) {
						map2 = new JSONObject();
						myReports.put(map2);
						for(int j=0; j<categoryList.size(); j++) {
							JSONObject categoryMap = (JSONObject) categoryList.get(j);
							if (categoryMap.getLong("CATEGORY_ID") == categoryId.longValue()) {
								map2.put(name, categoryMap.optString("CATEGORY_NAME"));
								break;
							}
						}
					}
					else {
						map2 = (JSONObject) map1.get(categoryId.toString());
					}
					// Tab id and category id are joined with an underscore; for example, tab 2 and
					// category 15 give "2_15".
					map2.put("REPORT_CATEGORY_ID", tabId+"_"+categoryId);
					if(!isQuickLink) {
						map2.put("hasDropdown", true);
					}
					if(map2.has(listName) && map2.get(listName) != null) {
						reportList = (JSONArray) map2.get(listName);
					}
					else {
						reportList = new JSONArray();
					}
					JSONObject params = (JSONObject) reportObj.get("param");
					String domainName = params.optString("domainName");
					AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
					// A report is added only when the domain in its saved parameters passes
					// checkIfDomainPresent for this user.
					Boolean present = AuthorizationHandler.getInstance().checkIfDomainPresent(authObject, domainName, rb);

					if(present){
						   JSONObject myReport = new JSONObject();
						   myReport.put("name", reportObj.optString("DISPLAY_NAME"));
						   myReport.put("modelId", params.getLong("favRepId"));
						   myReport.put("favRepId", params.getLong("favRepId"));
						   myReport.put("isCustomizable", true);
						   String selectedTab = params.optString("selectedTab"); 
						   // The route defaults to serveraudit.favreport, and selectedTab can
						   // switch it. optString returns "" when the key is absent, which falls
						   // to the default case and keeps the default route.
						   myReport.put("routeName","serveraudit.favreport");
						   if(selectedTab != null) {
						    switch(selectedTab) {
						      case "reports":
						        myReport.put("routeName","reports.audit.favreport");
						        break;
						      case "fileAudit":
						        myReport.put("routeName","fileaudit.audit.favreport");
						        break;
						      case "azuread":
						        myReport.put("routeName","azuread.audit.favreport");
						        break;
						      case "threats":
						        myReport.put("routeName","reports.threats.favreport");
						        break;
						      default:
						        break;
						    }
						   }			    	
						   reportList.put(myReport);
						   map2.put(listName, reportList);
						   map1.put(categoryId.toString(), map2);
					}
				}
				}
		    }
			return myReports;
		}

		public static JSONArray getComplianceReports(Integer tabId, ArrayList<Long> actionList, AdventNetResourceBundle rb, String cName)
				throws Exception {
			// Joins compliance mappings to their reports, restricts to reports whose action id the
			// user holds and, when cName is given, to that compliance name, then groups the rows
			// by compliance id.
			Table complianceTable = Table.getTable("AUDComplianceReportMapping");
			Table reportsTable = Table.getTable("AUDReports");
			SelectQuery selectQuery = new SelectQueryImpl(complianceTable);
			Join innerJoin = new Join(complianceTable, reportsTable, new String[] { "AUDIT_REPORT_ID" },
					new String[] { "AUDIT_REPORT_ID" }, 2);
			selectQuery.addJoin(innerJoin);
			selectQuery.addSelectColumn(Column.getColumn("AUDComplianceReportMapping", "*"));
			selectQuery.addSelectColumn(Column.getColumn("AUDReports", "*"));
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDComplianceReportMapping", "COMPLIANCE_ID"), true));
			Criteria c1 = new Criteria(Column.getColumn("AUDReports", "ACTION_ID"), actionList.toArray(), 8);
			if (cName != null) {
				c1 = c1.and(new Criteria(Column.getColumn("AUDComplianceReportMapping", "COMPLIANCE_NAME"), cName,
						0));
			}
			selectQuery.setCriteria(c1);
			DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
			JSONObject complianceMap = new JSONObject();
			JSONObject complianceDetailsMap = null;
			JSONArray complianceList = new JSONArray();
			JSONArray reportList = null;
			for(Iterator iterator = dataObject.getRows("AUDComplianceReportMapping"); iterator.hasNext();) {
				Row row = (Row) iterator.next();
				Long complianceId =(Long) row.get("COMPLIANCE_ID");
				String complianceName = (String)row.get("COMPLIANCE_NAME");
				Long reportId =(Long) row.get("AUDIT_REPORT_ID");
				String section = (String)row.get("SECTION");
				String description = rb.getString((String)row.get("DESCRIPTION"));
				// complianceMap finds an existing group, while complianceList keeps the groups in
				// COMPLIANCE_ID sort order for the result.
				if(complianceMap.has(complianceId.toString()) && complianceMap.get(complianceId.toString()) != null) {
					complianceDetailsMap = (JSONObject) complianceMap.get(complianceId.toString());
				}
				else {
					complianceDetailsMap = new JSONObject();
					complianceList.put(complianceDetailsMap);
				}
				// Rewritten on every row, so it ends as the compliance id plus the last report's
				// id; for example, compliance 3 with reports 101 then 105 gives "3_105".
				complianceDetailsMap.put("REPORT_CATEGORY_ID", complianceId+"_"+reportId);
				complianceDetailsMap.put("NAME", complianceName);
				if(complianceDetailsMap.has("CATEGORY_REPORTS") && complianceDetailsMap.get("CATEGORY_REPORTS") != null) {
					reportList = (JSONArray)complianceDetailsMap.get("CATEGORY_REPORTS");
				}
				else {
					reportList = new JSONArray();
				}
				Criteria criteria = new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), reportId,0);
				// The report row is looked up inside the same joined DataObject by
				// AUDIT_REPORT_ID.
				Row reportRow = dataObject.getRow("AUDReports",criteria);
				JSONObject reportMap = new JSONObject();
				reportMap.put("SECTION", section);
				reportMap.put("DESCRIPTION", description);
				reportMap.put("AUDIT_REPORT_NAME", rb.getString((String)reportRow.get("AUDIT_REPORT_NAME")));
				reportMap.put("AUDIT_REPORT_ID", (Long)reportRow.get("AUDIT_REPORT_ID"));
				reportMap.put("PRIORITY", reportRow.get("PRIORITY"));
				reportMap.put("REPORT_CATEGORY_TYPE", (Integer)reportRow.get("REPORT_CATEGORY_TYPE"));
				reportMap.put("IS_CUSTOMIZABLE", reportRow.get("IS_CUSTOMIZABLE"));
				
				reportMap.put("modelId",(Long) row.get("AUDIT_REPORT_ID"));
				reportMap.put("name", rb.getString((String)reportRow.get("AUDIT_REPORT_NAME")));
				reportMap.put("value", rb.getString((String)reportRow.get("AUDIT_REPORT_NAME")));			
				
				// Category type 2 routes to fileaudit.audit.report, 3 to serveraudit.report, and
				// any other type to reports.audit.report.
				if ((Integer)reportRow.get("REPORT_CATEGORY_TYPE") == 2) {
					reportMap.put("routeName","fileaudit.audit.report");
				} else if ((Integer) reportRow.get("REPORT_CATEGORY_TYPE") == 3) {
					reportMap.put("routeName","serveraudit.report");
				} else {
					reportMap.put("routeName","reports.audit.report");
				}
				
				reportList.put(reportMap);
				
				complianceDetailsMap.put("CATEGORY_REPORTS", reportList);
				complianceMap.put(complianceId.toString(), complianceDetailsMap);	
			}	
				return complianceList;
		}

		private static JSONObject getCumulativeReports(Long uiID, Integer categoryType, ArrayList<Long> actionList, Integer tabId,
				AdventNetResourceBundle rb) throws Exception {
			// Collects every cumulative report of the category type whose action id the user holds
			// into one entry.
			Table reportsTable = Table.getTable("AUDReports");	

			SelectQuery selectQuery = new SelectQueryImpl(reportsTable);
			selectQuery.addSelectColumn(Column.getColumn("AUDReports", "*"));
			Criteria criteria = new Criteria(Column.getColumn("AUDReports", "IS_CUMULATIVE_REPORT"), true,0);
			criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_TYPE"), categoryType,0));		
			criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "ACTION_ID"), actionList.toArray(), 8));					
			selectQuery.setCriteria(criteria);
			DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);

			JSONObject cumulativeMap = new JSONObject();
			JSONArray list = new JSONArray();
			JSONObject cumulativeDetailsMap = new JSONObject();
			for(Iterator iterator = dataObject.getRows("AUDReports"); iterator.hasNext();) {
				JSONObject reportMap = new JSONObject();

				Row row = (Row) iterator.next();
				Long uIId =(Long) row.get("AUDIT_REPORT_ID");
				String uiName = rb.getString((String)row.get("AUDIT_REPORT_NAME"));
				reportMap.put("AUDIT_REPORT_ID", uIId);
				reportMap.put("AUDIT_REPORT_NAME", uiName);
				reportMap.put("REPORT_CATEGORY_TYPE", (Integer) row.get("REPORT_CATEGORY_TYPE"));
				
				reportMap.put("name", rb.getString((String)row.get("AUDIT_REPORT_NAME")));
				reportMap.put("modelId", (Long) row.get("AUDIT_REPORT_ID"));
				
				if (((Integer) row.get("REPORT_CATEGORY_TYPE")) == 2) {
					reportMap.put("routeName","fileaudit.audit.report");
				} else if (((Integer) row.get("REPORT_CATEGORY_TYPE")) == 3) {
					reportMap.put("routeName","serveraudit.report");
				} else if (((Integer) row.get("REPORT_CATEGORY_TYPE")) == 6) {
					reportMap.put("routeName","azuread.audit.report");
				} else {
					reportMap.put("routeName","reports.audit.report");
				}
								
				list.put(reportMap);
				// NAME and REPORT_CATEGORY_ID are rewritten for each row, so the id uses the last
				// row's category; for example, category 4 and UI id 7 give "4_7". With no rows the
				// empty object lacks NAME and is skipped in getReportUICategories.
				cumulativeDetailsMap.put("CATEGORY_REPORTS", list);
				cumulativeDetailsMap.put("NAME", rb.getString("adap.AUDReportUICategories.report_ui_category_name.CUMULATIVE_REPORTS"));
				cumulativeDetailsMap.put("REPORT_CATEGORY_ID", ((Long)row.get("REPORT_CATEGORY_ID")).toString()+"_"+uiID);
				cumulativeMap.put(uiID.toString(), cumulativeDetailsMap);
				
			}
			return cumulativeDetailsMap;
		}

		private static boolean isAD360Integrated(){
			// When the first product is integrated, its dashboard API URL is requested, and an
			// exception there makes the result false. Otherwise the result is whether the second
			// product is integrated.
			try {
				if(com.calvodex.ads.fw.util.CommonUtil.isProductIntegrated("CalvoDex ADManager Plus")){
					RestAPIUtil.getAPIURL("CalvoDex ADManager Plus","LOAD_DASHBOARD_CONTAINERS");
				}
			}
			catch(Exception e) {
				return false;
			}
			return com.calvodex.ads.fw.util.CommonUtil.isProductIntegrated("CalvoDex AD360");
		}
		
		public void showLicenseDetails(HttpServletRequest request,HttpServletResponse response) throws Exception{
			// Gathers the edition label, messages, licensed and configured counts and expiry
			// dates, storing most values both as request attributes and in licenseData, and
			// replies with licenseData only.
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			// gets License details
			String licenseType = Validation.getInstance().getUserType();
			// licenseType is read again inside the try and later replaced by a localized label, so
			// only the raw letter drives the branches below.
			try{
				HashMap<String, Object> licenseData= new HashMap<String, Object>();
				Validation w = Validation.getInstance();
				String productName = w.getProductName();
				String productExpiryDate = w.getEvaluationExpiryDate();
				String licenseType1=LicenseUtil.getLicenseTypeString();
				licenseType=w.getUserType();
				long noOfDays = w.getEvaluationDays();
				String productVersion = CommonUtil.getProductVersion();
				String licenseMsg ="";
				String upgradeMsg = "";
				String noOfDaysToGo = String.valueOf(noOfDays);
				String licensedTo = w.getCompanyName();
				boolean adminUser = true;
				// adminUser is always true, so the attribute is always set.
				if(adminUser) {
					request.setAttribute("adminUser", Boolean.TRUE);
				}
				// Trial edition ("T"). Each module count comes from that module's property when
				// the module is present, otherwise from MSHandler's license count for the type
				// code.
				if(licenseType!=null && licenseType.equals("T")){
					licenseType=rb.getString("adap.LicenseUpgradeAction.Evaluation_Edition__Trial_Version");
					licenseMsg = rb.handleGetObject("adap.LicenseUpgradeAction.You_are_using_",new String[]{licenseType});
					upgradeMsg = rb.getString("adap.LicenseUpgradeAction.Extend_your_trial_period_or");
					request.setAttribute("noOfDaysToGo",noOfDaysToGo);
					licenseData.put("noOfDaysToGo", noOfDaysToGo);

					// GET the no of Domain Controllers
					Properties domainController = Validation.getInstance().getModuleProperties("DomainController");
					String numberOfDomainController = domainController.getProperty("NumberOfDomainControllers");
					request.setAttribute("numberOfDomainControllers",numberOfDomainController);
					licenseData.put("numberOfDomainControllers", numberOfDomainController);
					
					Properties memberServer = Validation.getInstance().getModuleProperties("MemberServer");
					String numberOfMemberServer = MSHandler.getLicenseCount(16L).toString();
					if(memberServer!=null){
						numberOfMemberServer = memberServer.getProperty("NumberOfMemberServers");
					}
					request.setAttribute("numberOfMemberServers",numberOfMemberServer);
					licenseData.put("numberOfMemberServers", numberOfMemberServer);
					
					Properties fileServer = Validation.getInstance().getModuleProperties("FileServer");
					String numberOfFileServer = MSHandler.getLicenseCount(4L).toString();
					if(fileServer!=null){
						numberOfFileServer = fileServer.getProperty("NumberOfFileServers");
					}
					request.setAttribute("numberOfFileServers",numberOfFileServer);
					licenseData.put("numberOfFileServers", numberOfFileServer);
					
					Properties cifsServer = Validation.getInstance().getModuleProperties("CIFSServer");
					String numberOfcifsServer = MSHandler.getLicenseCount(256l).toString();
					if(cifsServer!=null){ 
						numberOfcifsServer = cifsServer.getProperty("NumberOfCIFSServers");
					}
					request.setAttribute("numberOfCIFSServers",numberOfcifsServer);
					licenseData.put("numberOfCIFSServers", numberOfcifsServer);
					

					Properties workStation = Validation.getInstance().getModuleProperties("WorkStation");
					String numberOfWorkStations = MSHandler.getLicenseCount(new Long(4096)).toString();
					if(workStation!=null){
						numberOfWorkStations = workStation.getProperty("NumberOfWorkStations");
					}
					logger.log(Level.INFO,"number of workstations "+numberOfWorkStations);
					request.setAttribute("numberOfWorkStations",numberOfWorkStations);
					licenseData.put("numberOfWorkStations", numberOfWorkStations);
					
					Validation.getInstance().getModuleProperties("CloudDirectory");
					String numberOfCloudDirectory = CDSAccountsAPI.getInstance().getLicenseCount("CloudDirectory", "NumberOfCloudDirectory");
					request.setAttribute("numberOfCloudDirectory",numberOfCloudDirectory);
					licenseData.put("numberOfCloudDirectory", numberOfCloudDirectory);
				}
				else if(licenseType!=null && licenseType.equals("F")){
					Properties buildProperties = com.calvodex.ads.fw.util.CommonUtil.getProductDetails();
					boolean isJPbuild = false;
					if (buildProperties.containsKey("product.default_locale")) {
						isJPbuild = "ja_JP".equalsIgnoreCase(buildProperties.getProperty("product.default_locale"));
					}
					licenseType=rb.getString("adap.LicenseUpgradeAction.Free_Edition");
					noOfDaysToGo = rb.getString("adap.LicenseUpgradeAction.Never");
					licenseMsg = rb.handleGetObject("adap.LicenseUpgradeAction.You_are_using__licenseType",new String[]{licenseType,noOfDaysToGo});
					upgradeMsg = rb.getString("adap.LicenseUpgradeAction._Upgrade_to_Professional_Edition");
					//GET the no of Domain Controllers
					Properties domainController = Validation.getInstance().getModuleProperties("DomainController");
					String numberOfDomainController = domainController.getProperty("NumberOfDomainControllers");
					request.setAttribute("numberOfDomainControllers",numberOfDomainController);
					licenseData.put("numberOfDomainControllers", numberOfDomainController);
					
					Properties memberServer = Validation.getInstance().getModuleProperties("MemberServer");
					String numberOfMemberServer = "0";
					if(memberServer!=null){
						numberOfMemberServer = memberServer.getProperty("NumberOfMemberServers");
					}
					request.setAttribute("numberOfMemberServers",numberOfMemberServer);
					licenseData.put("numberOfMemberServers", numberOfMemberServer);
					
					Properties fileServer = Validation.getInstance().getModuleProperties("FileServer");
					String numberOfFileServer = "0";
					if(fileServer!=null){
						numberOfFileServer = fileServer.getProperty("NumberOfFileServers");
					}
					request.setAttribute("numberOfFileServers",numberOfFileServer);
					licenseData.put("numberOfFileServers", numberOfFileServer);
					
					Properties cifsServer = Validation.getInstance().getModuleProperties("CIFSServer");
					String numberOfcifsServer = "0";
					if(cifsServer!=null){
						numberOfcifsServer = cifsServer.getProperty("NumberOfCIFSServers");
					}
					request.setAttribute("numberOfCIFSServers",numberOfcifsServer);
					licenseData.put("numberOfCIFSServers", numberOfcifsServer);

					Properties workStation = Validation.getInstance().getModuleProperties("WorkStation");
					String numberOfWorkStations = "0";
					if(workStation!=null){
						numberOfWorkStations = workStation.getProperty("NumberOfWorkStations");
					}
					if(isJPbuild) {
						numberOfWorkStations = "50";
					}
					request.setAttribute("numberOfWorkStations",numberOfWorkStations);
					licenseData.put("numberOfWorkStations", numberOfWorkStations);
					logger.log(Level.INFO,"number of workstations "+numberOfWorkStations);
					
					Validation.getInstance().getModuleProperties("CloudDirectory");
					String numberOfCloudDirectory = CDSAccountsAPI.getInstance().getLicenseCount("CloudDirectory", "NumberOfCloudDirectory");
					request.setAttribute("numberOfCloudDirectory",numberOfCloudDirectory);
					licenseData.put("numberOfCloudDirectory", numberOfCloudDirectory);
					
				}
				else if(licenseType!=null && licenseType.equals("R")){
					licenseType=rb.handleGetObject("adap.LicenseUpgradeAction.licenseType1___Registered_Version",new String[]{licenseType1});
					licenseMsg = rb.handleGetObject("adap.LicenseUpgradeAction.You_are_using__licenseType",new String[]{licenseType,productExpiryDate});


					// GET the no of Domain Controllers
					Properties domainController = Validation.getInstance().getModuleProperties("DomainController");
					String numberOfDomainController = domainController.getProperty("NumberOfDomainControllers");
					
					Properties memberServer = Validation.getInstance().getModuleProperties("MemberServer");
					String numberOfMemberServer = MSHandler.getLicenseCount(16L).toString();
					if(memberServer!=null){
						numberOfMemberServer = memberServer.getProperty("NumberOfMemberServers");
					}
					request.setAttribute("numberOfMemberServers",numberOfMemberServer);
					licenseData.put("numberOfMemberServers", numberOfMemberServer);
					
					Properties fileServer = Validation.getInstance().getModuleProperties("FileServer");
					String numberOfFileServer = MSHandler.getLicenseCount(4L).toString();
					if(fileServer!=null){
						numberOfFileServer = fileServer.getProperty("NumberOfFileServers");
					}
					request.setAttribute("numberOfFileServers",numberOfFileServer);
					licenseData.put("numberOfFileServers", numberOfFileServer);
					
					Properties cifsServer = Validation.getInstance().getModuleProperties("CIFSServer");
					String numberOfcifsServer = MSHandler.getLicenseCount(256L).toString();
					if(cifsServer!=null && numberOfcifsServer.equals("0")){
						numberOfcifsServer = cifsServer.getProperty("NumberOfCIFSServers");
					}
					request.setAttribute("numberOfCIFSServers",numberOfcifsServer);
					licenseData.put("numberOfCIFSServers", numberOfcifsServer);
					

					Properties workStation = Validation.getInstance().getModuleProperties("WorkStation");
					String numberOfWorkStations = MSHandler.getLicenseCount(4096L).toString();
					if(workStation!=null){
						numberOfWorkStations = workStation.getProperty("NumberOfWorkStations");
					}
					request.setAttribute("numberOfWorkStations",numberOfWorkStations);
					licenseData.put("numberOfWorkStations", numberOfWorkStations);
					logger.log(Level.INFO,"number of workstations "+numberOfWorkStations);
					
					Validation.getInstance().getModuleProperties("CloudDirectory");
					String numberOfCloudDirectory = CDSAccountsAPI.getInstance().getLicenseCount("CloudDirectory", "NumberOfCloudDirectory");
					request.setAttribute("numberOfCloudDirectory",numberOfCloudDirectory);
					licenseData.put("numberOfCloudDirectory", numberOfCloudDirectory);
					
					Properties RMPAddon = Validation.getInstance().getModuleProperties("Backup");
					String noOfActiveUsers = null;
					Boolean isRMPAddon = false;
					if(RMPAddon != null){
						isRMPAddon = Boolean.parseBoolean(LicenseUtil.getLicenseProperty("Backup","Backup"));
					}
					// For the backup add-on, the active-user count defaults to "0" when the
					// property is missing, and the enabled-user count comes from the add-on's own
					// licensing utility.
					if (isRMPAddon != null && isRMPAddon) {
						noOfActiveUsers = LicenseUtil.getLicenseProperty("Backup", "NumberOfActiveUser");
                        if (noOfActiveUsers == null) {
                            noOfActiveUsers = "0";
                        }
						request.setAttribute("NumberOfActiveUser",noOfActiveUsers);
                        licenseData.put("NumberOfActiveUser", noOfActiveUsers);
                        licenseData.put("BackupActiveUser", com.calvodex.rmp.licensing.LicenseUtil.getEnableUserCount());
					}	

					Calendar cal = Calendar.getInstance();
					// The expiry value is reformatted as "MMM dd, yyyy" only when it splits into
					// exactly three space-separated tokens; otherwise it is left as returned.
					StringTokenizer stt = new StringTokenizer(productExpiryDate," ");
					if(stt.countTokens() == 3) {
						int yyyy = Integer.parseInt(stt.nextToken());
						int mm = Integer.parseInt(stt.nextToken());
						int dd = Integer.parseInt(stt.nextToken());
						cal.set(yyyy,mm,dd);
						SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
						productExpiryDate = sdf.format(cal.getTime());
					}
					
					Properties ams = Validation.getInstance().getModuleProperties("AMS");
					if ( ams != null && !ams.isEmpty() ) {
						String amsExpiryDate = ams.getProperty("Expiry");
						// The maintenance expiry is split on hyphens and its month reduced by one
						// because Calendar months start at zero. The date is stored only when
						// there are three tokens.
						stt = new StringTokenizer(amsExpiryDate,"-");
						if(stt.countTokens() == 3) {
							int yyyy = Integer.parseInt(stt.nextToken());
							int mm = Integer.parseInt(stt.nextToken()) - 1;
							int dd = Integer.parseInt(stt.nextToken());
							cal.set(yyyy,mm,dd);
							SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
							amsExpiryDate = sdf.format(cal.getTime());
							request.setAttribute("amsExpiryDate",amsExpiryDate);
							licenseData.put("amsExpiryDate", amsExpiryDate);
						}
					}
					request.setAttribute("productExpiryDate",productExpiryDate);
					licenseData.put("productExpiryDate", productExpiryDate);

					request.setAttribute("licensedTo",licensedTo);
					licenseData.put("licensedTo", licensedTo);
					// The domain controller count is stored only at the end of this branch, after
					// the dates.
					request.setAttribute("numberOfDomainControllers",numberOfDomainController);
					licenseData.put("numberOfDomainControllers", numberOfDomainController);
				}
				String isDemoMode = String.valueOf(CommonUtil.isDemo());
				request.setAttribute("isDemoMode",isDemoMode);
				if(isDemoMode.equals("true")){
					request.setAttribute("demoModeMessage","Running in restricted Mode");
				}
		//Licensed count & Configured count (Tab Based)
		int configuredDCCount = EventSchedulerUtil.getEnabledEventSchedulerCount();
		
		int configuredMSCount = MSHandler.getEnabledMSCount(16L) + WorkGroupHandler.getEnableWGCount(16L, true, null);
		
		int configuredFSCount = ServerConfigAPI.getConfiguredServerCount(new long[] {4, 64},	false);
		configuredFSCount += WorkGroupHandler.getEnableWGCount(4L, false, null);
		int configuredCIFSCount = ServerConfigAPI.getConfiguredServerCount(new long[]{256,131072,524288,4294967296L, 17179869184L, 274877906944L, SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED.longValue()}, false);
		configuredCIFSCount += ServerConfigAPI.getConfiguredIsilonCount();
		int configuredWSCount = MSHandler.getEnabledWSCount(4096L) + WorkGroupHandler.getEnableWGCount(4096L, true, null);
		int configuredCloudCount =LicenseUtil.getTotalEnabledCloudAccCount();
		
		String browserLang = ResourceBundleMgr.getInstance().getClientLocale(request).getLanguage();
		licenseData.put("configuredDCCount", configuredDCCount);
		licenseData.put("configuredMSCount", configuredMSCount);
		licenseData.put("configuredFSCount", configuredFSCount);
		licenseData.put("configuredCIFSCount", configuredCIFSCount);
		licenseData.put("configuredWSCount", configuredWSCount);
		licenseData.put("configuredCloudCount", configuredCloudCount);
		
		Properties RMPAddon = Validation.getInstance().getModuleProperties("Backup");
		Boolean isRMPAddon = false;
		if (RMPAddon != null) {
			isRMPAddon = Boolean.parseBoolean(LicenseUtil.getLicenseProperty("Backup", "Backup"));
		}
		licenseData.put("isRMPAddon", isRMPAddon);		
				
				request.setAttribute("licenseType",licenseType);
				request.setAttribute("licenseMsg",licenseMsg);
				request.setAttribute("upgradeMsg",upgradeMsg);
				request.setAttribute("productName",productName);
				request.setAttribute("productVersion",productVersion);
				request.setAttribute("browserLang",browserLang);
				String arch=System.getProperty("os.arch");
				// Only "x86" is reported as 32 bit; any other architecture value is reported as 64
				// bit.
				if(arch.equalsIgnoreCase("x86")){
					licenseData.put("architecture", "32 bit");
				}
				else{
					licenseData.put("architecture", "64 bit");
				}
				request.setAttribute("buildNumber",CommonUtil.getBuildNumber());
				licenseData.put("licenseType", licenseType);
				licenseData.put("licenseMsg", licenseMsg);
				licenseData.put("productName", productName);
				licenseData.put("productVersion", productVersion);
				licenseData.put("upgradeMsg", upgradeMsg);
				licenseData.put("buildNumber", CommonUtil.getBuildNumber());
				licenseData.put("browserLang", browserLang);
				HashMap<String, Object> returnListMap = new HashMap<>();
				returnListMap.put("licenseData", licenseData);
				// Sent only when nothing threw; on failure the error is logged and no reply is
				// written.
				JsonResponse.getInstance().sendResponse(response,APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>(returnListMap)));
			}
			catch(Exception ex){
				ex.printStackTrace();
				logger.log(Level.WARNING,"Exception while loading upgrade license page ",ex);
			}
		
		}
		
		public void deleteReport(HttpServletRequest request,HttpServletResponse response) throws Exception{
			// Deletes a favourite report, identified either directly by reportId or through the
			// parameters saved under favRepId.
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			String msgTxt = rb.getString("adap.DeleteCustomReport.Reports_Deleted_Successfully");
			boolean msgType = true;
			try {
				JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
				Long reportId = null;
				if(reportReqData.has("reportId")) {
					reportId = reportReqData.getLong("reportId");
				}
				else {
					Long favRepId = reportReqData.getLong("favRepId");
					JSONObject paramDetails = MyFavRepHandler.getParamDetails(favRepId);
					reportId = paramDetails.getLong("reportId");
				}
				// The handler takes the id as a decimal string.
				MyFavRepHandler.deleteReport(Long.toString(reportId));

			}
			catch(Exception ex) {
				// Any exception, including a missing id, switches to the failure text; the reply
				// is sent in both cases.
				msgType = false;
				msgTxt = rb.getString("adap.DeleteCustomReport.Reports_Deleted_failed");
				ex.printStackTrace();
			}
			
			JSONObject returnListMap = new JSONObject();
			returnListMap.put("msgTxt", msgTxt);
			returnListMap.put("msgType", msgType);
			JsonResponse.getInstance().sendResponse(response,returnListMap.toString());
		}
		
		//******************************************************** BACKGROUND TASK METHODS ******************************************************//
		public void getBgTaskCatList(HttpServletRequest request, HttpServletResponse response){
			try{
				// Lists background task categories for the logged-in user.
				Credential cred = AuthUtil.getUserCredential();
				Long loggedOnUserId = cred.getUserId();
				JSONArray catListMap = ArchEmberUtil.getBgTaskCatList(BgTaskManager.getInstance().getCatList(loggedOnUserId));
				JsonResponse.getInstance().sendResponse(response,catListMap.toString());
			} catch(Exception e){
				e.printStackTrace();
			}
		}//BgTaskCatList - end

		public void getBgTaskList(HttpServletRequest request, HttpServletResponse response){
			try{
				ResourceBundleMgr.getInstance().getBundle(request);
				JSONObject jRequestParams = new JSONObject(request.getParameter("requestParams"));
				// Expects requestParams JSON holding taskCatId. A missing or invalid value throws
				// and leaves the request without a reply.
				int taskCatId = jRequestParams.getInt("taskCatId");
				Credential cred = AuthUtil.getUserCredential();
				Long loggedOnUserId = cred.getUserId();
				JSONObject taskCatData = BgTaskManager.getInstance().getCurrentTaskDetails(loggedOnUserId, taskCatId);
				JsonResponse.getInstance().sendResponse(response,taskCatData.toString());
			} catch(Exception e){
				e.printStackTrace();
			}
		}//BgTaskList - end

		public void executeBgTaskAction(HttpServletRequest request, HttpServletResponse response){
			try{
				ResourceBundleMgr.getInstance().getBundle(request);
				JSONObject jRequestParams = new JSONObject(request.getParameter("requestParams"));
				int taskId = jRequestParams.getInt("taskId");
				String actionKey = jRequestParams.optString("actionKey");
				Credential cred = AuthUtil.getUserCredential();
				Long loggedOnUserId = cred.getUserId();
				// The task's action receives the response and may write its own output, so a reply
				// is sent here only when the action returns JSON.
				JSONObject jResponse = BgTaskManager.getInstance().getTask(loggedOnUserId, taskId).executeAction(actionKey,response);
				if(jResponse!=null) {
					JsonResponse.getInstance().sendResponse(response,jResponse.toString());
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}//executeBgTaskAction - end

  private Long getFirstReportId(ArrayList<Long> userActions)
  {
    // Returns the AUDIT_REPORT_ID of one report whose action id the user holds, or 0 when there is
    // none. Range(0, 1) limits the query to one row, and with no sort column the database decides
    // which row that is.
    Long reportId = Long.valueOf(0L);
    
    try {
      SelectQuery query = new SelectQueryImpl(Table.getTable("AUDReports"));
      
      Criteria criteria = new Criteria(Column.getColumn("AUDReports", "ACTION_ID"), userActions.toArray(), 8);
      query.setCriteria(criteria);
      
      query.addSelectColumn(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"));
      

      Range range = new Range(0, 1);
      query.setRange(range);
      
      DataObject dataObject = CommonUtil.getPersistence().get(query);
      
      if (dataObject.isEmpty()) return reportId;
      Row row = dataObject.getFirstRow("AUDReports");
      return row.getLong("AUDIT_REPORT_ID");
    } catch (DataAccessException e) {
      // Access failures are wrapped in an unchecked RuntimeException.
      throw new RuntimeException(e);
    }
  }
  
  public void isRmpTabDelegated(HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
      // Replies whether any available tab is named "rmp", ignoring case. The loop stops at the
      // first match.
      JSONObject jsonObject = new JSONObject();
      HttpSession session = request.getSession();
      ADAPAuthObject authObject = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
      ArrayList availableTabs = (ArrayList)authObject.getAAADetails().get("AVAILABLE_TABS");
      

      boolean isRmpTabDelegated = false;
      for (int i = 0; i < availableTabs.size(); i++) {
        Map tabRow = (Map)availableTabs.get(i);
        String tabname = (String)tabRow.get("TAB_NAME");
        
        if (tabname.equalsIgnoreCase("rmp")) {
          isRmpTabDelegated = true;
          break;
        }
      }
      
      jsonObject.put("isRmpTabDelegated", isRmpTabDelegated);
      
      JsonResponse.getInstance().sendResponse(response, jsonObject.toString());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
