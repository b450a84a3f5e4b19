/*
 * Serves the admin web client's JSON endpoints for managing technicians, technician roles and the
 * technician audit report. Most public methods parse a JSON "params" request parameter and call
 * TechnicianHandler, TDHandler, TDUtil or TechnicianAuditHandler to do the work. They then record
 * an audit entry for success or failure and write a JSON body through JsonResponse.
 * modifyTechnician can also take a ready JSON object for centralised requests; it then returns its
 * result instead of writing it. The audit export takes two calls in order: setExportData stores
 * the filter in the session, and exportReport takes it out once under a shared lock.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportParamsAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AdminAuthorizationHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.admin.AdminHandler;
import com.adventnet.sym.adsm.common.server.admin.PasswordGenerator;
import com.adventnet.sym.adsm.common.server.admin.PrivacySettingsHandler;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.ADAPUserActionsHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDUtil;
import com.adventnet.sym.adsm.common.server.admin.delegation.TechnicianAuditHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.MailServerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no per-request state in fields; callers get the shared instance from getInstance, and
 * every method works only on its request, session and arguments.
 */
public class TechnicianConfigurationHandler {
	private static Logger logger = Logger.getLogger(TechnicianHandler.class.getName());
	/**
	 * Declared volatile so the double-checked locking in getInstance never hands another thread a
	 * partly built instance.
	 */
	private static volatile TechnicianConfigurationHandler instance = null;
	/**
	 * One lock shared by all sessions; it makes storing and taking out the export payload atomic,
	 * so two export calls racing on one session cannot both read the same payload.
	 */
	private static Object exportLock = new Object();
	private static JSONObject exportData;

	/**
	 * Double-checked locking: the unsynchronised null test keeps later calls lock-free, and the
	 * second test inside the class lock stops two first callers from each creating an instance.
	 */
	public static TechnicianConfigurationHandler getInstance() {
		if (instance == null) {
			synchronized (TechnicianConfigurationHandler.class) {
				if (instance == null) {
					instance = new TechnicianConfigurationHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * When the request has no "params", an empty object is passed on. Its action is then "", so
	 * the call performs no change and only the refreshed technician list is written back.
	 */
	public void modifyTechnician(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonObj = new JSONObject();
		if (request.getParameter("params") != null) {
			jsonObj = new JSONObject(request.getParameter("params"));
		}
		modifyTechnician(request, response, jsonObj, false);
	}
	
	/**
	 * Dispatches one technician action (create, changeRole, changePassword, delete, search,
	 * enable, disable, resetPassword) named by "action" in jsonObj. For ordinary requests the
	 * finally block always writes the refreshed list screen to the response. For centralised
	 * requests nothing is written and the caller receives responseJson, which then carries only
	 * message, messageType and possibly resetPassword.
	 */
	public JSONObject modifyTechnician(HttpServletRequest request,
		HttpServletResponse response, JSONObject jsonObj, boolean isCentralisedRequest) throws Exception {
		JSONObject responseJson = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		HttpSession session = request.getSession();
		ADAPAuthObject authObj = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
		try {
			// optString returns "" for a missing key, so a request without "action" skips every
			// branch below. The finally block still runs.
			String action = jsonObj.optString("action");
			// optString never returns null, so the first branch is always taken and objectClass is
			// "" when the key is absent.
			String objectClass = jsonObj.optString("objectClass") != null ? jsonObj.optString("objectClass") : "";
			if(!action.isEmpty()) {
				boolean messageType = true;
				String message = "";
				Long userId = null;
				Hashtable props = new Hashtable();
				
				// Every action except create must carry a numeric "userId". A missing or
				// non-numeric value throws here, outside the inner try, so the outer catch handles
				// it and no message or messageType is set.
				if(!action.equalsIgnoreCase("create")) {
					userId = Long.parseLong(jsonObj.optString("userId"));
				}
	
				String samAccountName = null;
	
				// Defaults to null; the admin guard calls below receive this value unless create
				// overwrites it.
				String domainName = jsonObj.optString("domainName", null);
	
				try {
					// Delegated domains are checked before a create or role change touches
					// anything. An exception from the check goes to the inner catch and becomes
					// the error message and failure audit entry.
					if (action.equalsIgnoreCase("create") || action.equalsIgnoreCase("changeRole")) {
						if (action.equalsIgnoreCase("changeRole")) {
							// Java evaluates the default argument first, so TDHandler.getUserName
							// runs even when the request already supplies userName.
							String userName = jsonObj.optString("userName", TDHandler.getUserName(userId, objectClass));
							samAccountName = userName;
						} else {
							samAccountName = jsonObj.optString("loginName");
						}
						
						// The value is a comma-separated list: "a.local,b.local" gives two
						// entries, and an absent key gives a single empty string.
						String[] delegatedDomains = jsonObj.optString("delegatedDomain").split(",");
						AdminAuthorizationHandler.getInstance().checkDelegatedDomains(userId, delegatedDomains, authObj, action, rb);
					} 
					
					// Create, Update, Change password & Delete technician
					if (action.equalsIgnoreCase("create")) {
						String name = samAccountName;
						props.put("samAccountName" ,samAccountName);
						String defaultNamingContext = jsonObj.optString("domainName");
	
						// When domainName is the literal "ADAP Authentication", the directory
						// lookup is skipped and the typed login name is used as is.
						if (!defaultNamingContext.equalsIgnoreCase("ADAP Authentication")) {
							// Centralised requests already carry the resolved domain name; other
							// requests convert the naming context through DomainDetailsAPI first.
							domainName = isCentralisedRequest ? defaultNamingContext : DomainDetailsAPI.getDNCDomainName(defaultNamingContext);
							logger.log(Level.INFO,"domain name in TechnicianConfiguration is :"+ domainName);
							Row row = DirectoryObjectAPI.getInstance().getObjectRow(domainName, name, "OBJECT_GUID", objectClass);
							logger.log(Level.FINE,"row is "+ row);
							if(row != null) {
								// User objects take SAM_ACCOUNT_NAME from the directory row and
								// other classes take NAME. If no row is found, the typed login
								// name stays in place.
								samAccountName = objectClass.equalsIgnoreCase("user") ? (String) row.get("SAM_ACCOUNT_NAME") : (String) row.get("NAME");
							}
							logger.log(Level.INFO,"samAccountName is "+ samAccountName);
							props.put("samAccountName" ,samAccountName);
							logger.log(Level.INFO,"props is "+ props);
							// For non-user classes the typed name is restored after props has been
							// filled, so createUser receives the typed name while props keeps the
							// directory NAME.
							if (objectClass != null && !objectClass.equalsIgnoreCase("user")) {
								samAccountName = name;
							}
							logger.log(Level.INFO,"samAccountName is "+ samAccountName);
						}
						String domainFlatName = defaultNamingContext;
						if (!domainFlatName.equalsIgnoreCase("ADAP Authentication")) {
							// The fallback getDnFlatName call is evaluated even when the request
							// supplies domainFlatName, because Java evaluates arguments eagerly.
							domainFlatName = jsonObj.optString("domainFlatName", DomainDetailsAPI.getDnFlatName(defaultNamingContext));
							message = (String) rb.handleGetObject("adap.TechnicianConfiguration.Successfully_assigned_the_user");
						} else {
							message = (String) rb.handleGetObject("adap.TechnicianConfiguration.Successfully_created_and_assigned_the");
						}
						String delegatedDomain = TechnicianHandler.getDelegatedDomain(jsonObj.optString("delegatedDomain"), rb);
						String ouDelegDetails = jsonObj.optString("ouDelegDetails");
	
						// Builds the per-OU delegation list from the delegated domains and the raw
						// ouDelegDetails string. createUser and updateUser both take it in the
						// same form.
						ArrayList<HashMap> ouDelDetailsList = TechnicianHandler.getOUDelegationDetails(jsonObj.optString("delegatedDomain"), ouDelegDetails);
	
						// createUser returns the new technician's id, which the audit name lookup
						// and props below depend on. getLong throws when "roleId" is absent, and
						// the inner catch reports it.
						userId = TechnicianHandler.createUser(domainFlatName, samAccountName, jsonObj.optString("password"), jsonObj.getLong("roleId"), objectClass, delegatedDomain, ouDelDetailsList, isCentralisedRequest);
						// Centralised calls skip the synchronize step; only local requests trigger
						// MSHandler.synchronizeNow.
						if (!isCentralisedRequest) {
							MSHandler.synchronizeNow("Technician added", false);
						}
						props.put("objectClass", objectClass);
						props.put("roleId", jsonObj.getLong("roleId"));
						// The literal "ADAP Authentication" is swapped for a localised label so
						// that props holds displayable text.
						if(!domainFlatName.equalsIgnoreCase("ADAP Authentication")) {
							props.put("domainFlatName", domainFlatName);
						}
						else{
							props.put("domainFlatName", (String) rb.handleGetObject("adap.TechnicianConfiguration.ADAuditPlus_Authentication"));
						}
	
						String roleName = TDHandler.getRoleName(jsonObj.getLong("roleId"));
						// The success audit text is filled with the stored user name and the
						// localised role name, so a role name without a resource entry affects
						// this message.
						TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
							session.getAttribute("CREDENTIAL"),
							2,
							"Admin",
							rb.handleGetObject("adap.TechnicianConfiguration.audit_entry.tech_added", new String[] {
								TDHandler.getUserName(userId, objectClass), rb.getString(roleName)
							}),
							8,
							8,
							"adap.ADAPUserAuditSeverities.audit_name.tech_added",
							"-"
						}));
					} else if (action.equalsIgnoreCase("changeRole")) {
	
						// The admin check runs before any change; when it returns true the
						// exception becomes the error message, and updateUser is never called.
						if (AdminAuthorizationHandler.getInstance().adminCheck(objectClass, userId, domainName)) {
							throw new Exception("Admin Account Cannot be Modified");
							}
						Long roleId = jsonObj.getLong("roleId");
						String delegatedDomain = TechnicianHandler.getDelegatedDomain(jsonObj.optString("delegatedDomain"), rb);
						String ouDelegDetails = jsonObj.optString("ouDelegDetails");
						ArrayList<HashMap> ouDelDetailsList = TechnicianHandler.getOUDelegationDetails(jsonObj.optString("delegatedDomain"), ouDelegDetails);
						TechnicianHandler.updateUser(userId, roleId, objectClass, delegatedDomain, ouDelDetailsList, isCentralisedRequest);
						message = (String) rb.handleGetObject("adap.TechnicianConfiguration.Successfully_updated_the_role");
						// The default role name is looked up eagerly even when the request sends
						// "roleName".
						String roleName = jsonObj.optString("roleName", TDHandler.getRoleName(roleId));
						TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
							session.getAttribute("CREDENTIAL"),
							4,
							"Admin",
							rb.handleGetObject("adap.TechnicianConfiguration.audit_entry.tech_role_changed", new String[] {
								roleName, samAccountName
							}),
							8,
							8,
							"adap.ADAPUserAuditSeverities.audit_name.tech_role_changed",
							"-"
						}));
					} else if (action.equalsIgnoreCase("changePassword")) {
						// Unlike the other actions, the name lookup here passes the fixed class
						// "user", while adminCheck still receives the requested objectClass.
						String userName = jsonObj.optString("userName", TDHandler.getUserName(userId, "user"));
						samAccountName = userName;
						if (AdminAuthorizationHandler.getInstance().adminCheck(objectClass, userId, domainName)) {
							throw new Exception("Admin Account Cannot be Modified");
							}
						// A centralised request passes null as the old password; a local request
						// passes the "oldPassword" value, which may be "" if absent.
						TechnicianHandler.changePassword(userId, jsonObj.optString("password"), isCentralisedRequest ? null : jsonObj.optString("oldPassword"));
						message = (String) rb.handleGetObject("adap.TechnicianConfiguration.Successfully_updated_the_password");
						TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
							session.getAttribute("CREDENTIAL"),
							4,
							"Admin",
							rb.handleGetObject("adap.TechnicianConfiguration.audit_entry.tech_pwd_changed", new String[] {
								userName
							}),
							8,
							8,
							"adap.ADAPUserAuditSeverities.audit_name.tech_password_changed",
							"-"
						}));
					} else if (action.equalsIgnoreCase("delete")) {
						String userName = jsonObj.optString("userName", TDHandler.getUserName(userId, objectClass));
						samAccountName = userName;
						if (AdminAuthorizationHandler.getInstance().adminCheck(objectClass, userId, domainName)) {
							throw new Exception("Admin Account Cannot be Modified");
							}
						// Fixed to true, so each delete passes true for this argument.
						Boolean moveTechActivity = true;
						// getBoolean throws when "isAnonymizeEnabled" is missing or not a boolean,
						// so a delete request must always send it; otherwise the inner catch
						// reports the error and nothing is deleted.
						Boolean isAnonymizeEnabled = jsonObj.getBoolean("isAnonymizeEnabled");		
						// Anonymisation applies only to user objects and runs before deleteUser,
						// using the name resolved above.
						if(isAnonymizeEnabled && objectClass.equalsIgnoreCase("user")){
							String anonym = jsonObj.optString("anonym");
							PrivacySettingsHandler.getInstance().anonymizeUser(userName, anonym);
						}
						// The centralised flag is wrapped in a one-element boolean array, as
						// deleteUser and enableDisableTechnician expect it.
						TechnicianHandler.deleteUser(userId, objectClass, moveTechActivity, new boolean[]{ isCentralisedRequest });
						if (!isCentralisedRequest) {
							MSHandler.synchronizeNow("Technician Deleted",false);
						}
						message = rb.getString("adap.admin.Technicians.technician_deleted_successfully");
						TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
							session.getAttribute("CREDENTIAL"),
							8,
							"Admin",
							rb.handleGetObject("adap.TechnicianConfiguration.audit_entry.tech_deleted", new String[] {
								userName
							}),
							8,
							8,
							"adap.ADAPUserAuditSeverities.audit_name.tech_deleted",
							"-"
						}));
					} else if (action.equalsIgnoreCase("search")) {
						jsonObj.optString("SEARCH_STRING");
					} else if (action.equalsIgnoreCase("enable") || action.equalsIgnoreCase("disable")) {
						String userName = TDHandler.getUserName(userId, objectClass);
						samAccountName = userName;
						if (AdminAuthorizationHandler.getInstance().adminCheck(objectClass, userId, domainName)) {
							throw new Exception("Admin Account Cannot be Modified");
							}
						// The returned text becomes the response message directly, without a
						// resource lookup in this method.
						message = TechnicianHandler.enableDisableTechnician(userId, action, objectClass, new boolean[]{ isCentralisedRequest });
						if (action.equalsIgnoreCase("enable")) {
							TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
								session.getAttribute("CREDENTIAL"),
								8,
								"Admin",
								rb.handleGetObject("adap.TechnicianConfiguration.audit_entry.tech_enabled", new String[] {
									userName
								}),
								8,
								8,
								"adap.ADAPUserAuditSeverities.audit_name.tech_deleted",
								"-"
							}));
						} else {
							TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
								session.getAttribute("CREDENTIAL"),
								8,
								"Admin",
								rb.handleGetObject("adap.TechnicianConfiguration.audit_entry.tech_disabled", new String[] {
									userName
								}),
								8,
								8,
								"adap.ADAPUserAuditSeverities.audit_name.tech_deleted",
								"-"
							}));
						}
					} else if (action.equalsIgnoreCase("resetPassword")) {
						String userName = TDHandler.getUserName(userId, objectClass);
						samAccountName = userName;
						if (AdminAuthorizationHandler.getInstance().adminCheck(objectClass, userId, domainName)) {
							throw new Exception("Admin Account Cannot be Modified");
						}
						// A freshly generated password replaces the old one without checking the
						// old one (null is passed). The password is sent back under
						// "resetPassword", so centralised callers also receive it in the returned
						// object.
						String password = PasswordGenerator.generatePassword();
						TechnicianHandler.changePassword(userId, password, null);
						responseJson.put("resetPassword", password);
						// Marks the account's change-password flag as true after the reset.
						TechnicianHandler.changePasswordFlag(userId,true);
					}
					props.put("objectClass", objectClass);
					props.put("userId", userId);
				} catch (Exception e) {
					// Any failure in the action branches ends here: messageType becomes false and
					// the exception text is shown as the message.
					e.printStackTrace();
					messageType = false;
					message = e.getMessage();
					// If no access for login technician
					if (message != null && message.contains("Logged in technician does not have access") && !isCentralisedRequest) {
						response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
					}
					// The failure audit names the technician by samAccountName, which is still
					// null if the failure came before a name was resolved.
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
						session.getAttribute("CREDENTIAL"),
						4,
						"Admin",
						rb.handleGetObject("adap.TechnicianConfiguration.audit_entry.problem_while_changing", new String[] {
							message
						}),
						8,
						16,
						"adap.ADAPUserAuditSeverities.audit_name.problem_while_updating_technician",
						rb.handleGetObject("adap.TechnicianConfiguration.Name_of_technician", new String[] {
							samAccountName
						})
					}));
				}
				// Set only when an action was given; an empty action leaves responseJson without
				// message keys.
				responseJson.put("message", message);
				responseJson.put("messageType", messageType);
			}
		} catch(Exception ee) {
			ee.printStackTrace();
			return responseJson;
		} finally {
			// For local requests this rebuilds the whole technician screen (table, domains, roles,
			// access type, mail server state and logged-on id) after every action, success or
			// failure, and writes it. Centralised requests skip all of it.
			if (!isCentralisedRequest) {
				ArrayList list = TechnicianHandler.getUsers();
				JSONObject ret = EmberTableConfig.getInstance().getEmberTableData("16027", list, new JSONObject(), rb);
				responseJson.put("technicianListTableData", ret.getJSONObject("tableData"));
				JSONObject tableInputParams = new JSONObject();
				// The object from getEmberTableData replaces the empty one just created, and
				// isSearch is added to it.
				tableInputParams = ret.getJSONObject("tableInputParams");
				tableInputParams.put("isSearch",true);
				responseJson.put("technicianListTableInputParams", tableInputParams);
	
				//To show the all domains modal.
				ArrayList domainList = DomainHandler.getDomainConfig(false, false, null, false);
	
				// Configured Role list.
				JSONArray configuredRoles = getTechnicianRoleList(rb);
				// The caller's access level for the technician settings, taken from the session
				// auth object read at the start.
				Integer accessType = AdminHandler.getAccessType("TechniciansSettings", authObj);
				responseJson.put("domainList",APIUtil.getInstance().listToJSONArray(domainList));
				responseJson.put("configuredRoles", configuredRoles);
				responseJson.put("accessType", accessType);
				//To check if the mail server is configured or not.
				Boolean mailConficCheck = MailServerUtil.mailServerConfig();
				responseJson.put("mailServerConfigured",mailConficCheck);
				// The logged-on technician's id comes from the current credential, not the
				// session, and lets the client recognise its own row.
				Credential cred = AuthUtil.getUserCredential();
				Long loggedOnUserId = cred.getUserId();
				responseJson.put("loginUserId",loggedOnUserId);
			
				// The only place this method writes to the response for local requests.
				JsonResponse.getInstance().sendResponse(response, responseJson.toString());
			}
		}
		// Meaningful for centralised callers; the local overload ignores it.
		return responseJson;
	}

	/**
	 * This method is used to get all technician
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void viewTechnicians(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Builds the same screen as the refresh in modifyTechnician, except that domainList is
		// marked per domain for the logged-on technician through updateCheckboxdetails and the
		// anonymise setting is added. No audit entry is written.
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject responseJson = new JSONObject();

		ArrayList list = TechnicianHandler.getUsers();
		JSONObject ret = EmberTableConfig.getInstance().getEmberTableData("16027", list, new JSONObject(), rb);
		responseJson.put("technicianListTableData", ret.getJSONObject("tableData"));
		JSONObject tableInputParams = new JSONObject();
		tableInputParams = ret.getJSONObject("tableInputParams");
		tableInputParams.put("isSearch",true);
		responseJson.put("technicianListTableInputParams", tableInputParams);
		//Configured Role list
		JSONArray configuredRoles = getTechnicianRoleList(rb);

		//To show the checkbox.
		HttpSession session = request.getSession();
		ADAPAuthObject authObj = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
		Credential cred = AuthUtil.getUserCredential();
		Long loggedOnUserId = cred.getUserId();
		ArrayList<Properties> domainList = DomainHandler.getDomainConfig(false, false, null, false);
		// Marks each configured domain for the logged-on technician; the result replaces the plain
		// domain list used in modifyTechnician.
		JSONArray domArr = AdminAuthorizationHandler.getInstance().updateCheckboxdetails(authObj, cred, loggedOnUserId, domainList, rb, null);	
		Integer accessType = AdminHandler.getAccessType("TechniciansSettings", authObj);
		responseJson.put("domainList", domArr);
		responseJson.put("configuredRoles", configuredRoles);
		responseJson.put("accessType", accessType);
		//To check if the mail server is configured or not.
		Boolean mailConficCheck = MailServerUtil.mailServerConfig();
		responseJson.put("mailServerConfigured",mailConficCheck);
		responseJson.put("loginUserId",loggedOnUserId);
		// The delete action of modifyTechnician expects an isAnonymizeEnabled flag from the
		// client; this sends the stored setting.
		responseJson.put("isAnonymizeEnabled",PrivacySettingsHandler.getInstance().isEnabled("IS_ANONYMIZE_ENABLED"));

		JsonResponse.getInstance().sendResponse(response, responseJson.toString());
	}
	
	/**
	 * This method is used to create new Role
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void createRole(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// "create" returns the action tree for a new role and "save" stores the role. Any other
		// action writes an empty object.
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject responseJson = new JSONObject();
		try {
			// A missing or malformed "params" fails here and falls into the catch, which records a
			// failure audit entry and still writes a response.
			JSONObject jsonObj = new JSONObject(request.getParameter("params"));
			String action = jsonObj.optString("action");
			if(action.equals("create")) {
				ArrayList<Hashtable> roleActionsList = ADAPUserActionsHandler.getActionDetails(request);
				JSONArray roleActionsArray = APIUtil.getInstance().listToJSONArray(roleActionsList);
				// Starts the tree at parent "0", so top-level actions carry "0" and deeper ones
				// carry their ancestor path.
				responseJson.put("roleActionsList",insertParentIds(roleActionsArray, "0"));
			} else if(action.equals("save")) {
				String roleName = jsonObj.optString("roleName");
				String description = jsonObj.optString("roleDescription");
				String selectedActions = jsonObj.optString("selectedActions");
				// createRole returns a resource key, translated through rb before it is sent.
				String message = TDUtil.createRole(roleName, description, selectedActions);
				// Synchronizes right after the role is stored and before the response and audit
				// entry.
				MSHandler.synchronizeNow("Technician Role added",false);
				responseJson.put("message",rb.getString(message));
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
					request.getSession().getAttribute("CREDENTIAL"),
					2,
					"Admin",
					rb.handleGetObject("adap.TechnicianRolesConfig.audit_entry.tech_role_created", new String[] {
						roleName
					}),
					8,
					8,
					"adap.ADAPUserAuditSeverities.audit_name.tech_role_created",
					"-"
				}));
			}
		} catch(Exception ee) {
			ee.printStackTrace();
			// Uses the same audit name as the success entry with a different value and the
			// exception text as the message.
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"),
				2,
				"Admin",
				rb.handleGetObject("adap.TechnicianRolesConfig.audit_entry.problem_created_tech_role", new String[] {
					ee.getMessage()
				}),
				8,
				16,
				"adap.ADAPUserAuditSeverities.audit_name.tech_role_created",
				"-"
			}));
		}
		// Written on both success and failure; after a failure the body holds no message.
		JsonResponse.getInstance().sendResponse(response, responseJson.toString());
	}
	
	/**
	 * This method is used to modify the role
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void modifyRole(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// "modify" returns the role's details and the full action tree with check states; "update"
		// saves the new name, description and actions.
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject responseJson = new JSONObject();

		try {
			JSONObject jsonObj = new JSONObject(request.getParameter("params"));
			String action = jsonObj.optString("action");
			// Both actions need a numeric "roleId"; a bad value goes to the catch and is audited
			// as an update failure.
			Long roleId = Long.parseLong(jsonObj.optString("roleId"));
			boolean makeCheckboxDisable = false;
			if(action.equals("modify")) {

				ArrayList<Hashtable> roleActionsList = ADAPUserActionsHandler.getActionDetails(request);
				JSONArray roleActionsArray = APIUtil.getInstance().listToJSONArray(roleActionsList);
				JSONObject roleDetails = ADAPUserActionsHandler.getRoleDetails(roleId, rb);
				responseJson.put("roleDetails",roleDetails);
				String selectedActions = roleDetails.optString("selectedActions");
				// Roles with ids 1 and 2 get every checkbox disabled, so their actions can be
				// viewed but not edited.
				if(roleId.longValue() == 1L || roleId.longValue() == 2L){
					makeCheckboxDisable = true;
				}
				HashMap selectedActionsMap = new HashMap();
				JSONArray newRoleActionsList = new JSONArray();
				// Each entry is "actionId::access": "12::32,15::1" gives {12→32, 15→1}. An empty
				// string yields one entry with no "::", so reading the second part throws and the
				// request goes to the catch.
				String[] selectedActionsArray = selectedActions.split(",");
				for(int i = 0; i < selectedActionsArray.length; i++) {
					String[] actionVsAccess = selectedActionsArray[i].split("::");
					selectedActionsMap.put(actionVsAccess[0],actionVsAccess[1]);
				}
				// Marks the tree from the parsed map, starting at parent "0" as createRole does.
				newRoleActionsList = insertCheckValues(roleActionsArray, selectedActionsMap, makeCheckboxDisable, "0");
				responseJson.put("roleActionsList",newRoleActionsList);
				responseJson.put("selectedActionsObj",APIUtil.getInstance().mapToJSONObject(selectedActionsMap));
			} else if(action.equals("update")) {

				// updateRole returns a resource key; the roles list is then re-read with the
				// request's searchStr.
				String message = TDUtil.updateRole(roleId, jsonObj.optString("roleName"), jsonObj.optString("description"), jsonObj.optString("selectedActions"));
				TDUtil.getTDRolesDetails(rb,request.getParameter("searchStr"));
				responseJson.put("message",rb.getString(message));
				responseJson.put("messageType",true);
				// Synchronizes after a successful update, before the audit entry.
				MSHandler.synchronizeNow("Technician role updated",false);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
					request.getSession().getAttribute("CREDENTIAL"),
					4,
					"Admin",
					rb.handleGetObject("adap.TechnicianRolesConfig.audit_entry.tech_role_modified", new String[] {
						jsonObj.getString("roleName")
					}),
					8,
					8,
					"adap.ADAPUserAuditSeverities.audit_name.tech_role_modified",
					"-"
				}));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Failures, including a bad roleId or a malformed actions string, are audited with the
			// exception text.
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"),
				4,
				"Admin",
				rb.handleGetObject("adap.TechnicianRolesConfig.audit_entry.problem_updated_tech_role", new String[] {
					ex.getMessage()
				}),
				8,
				16,
				"adap.ADAPUserAuditSeverities.audit_name.tech_role_modified",
				"-"
			}));
		}
		JsonResponse.getInstance().sendResponse(response, responseJson.toString());
	}

	/**
	 * Walks the action tree recursively and stores on each node the comma path of its ancestors
	 * under "parentIds". Example: top node 5 gets "0", its child 7 gets "5", and 7's child gets
	 * "5,7". getJSONObject returns the stored objects, so the input nodes are changed in place.
	 */
	private JSONArray insertParentIds(JSONArray roleActionsArray, String parentId) {
		JSONArray newRoleActionsList = new JSONArray();
		String currentId;
		try {
			for(int i = 0; i < roleActionsArray.length(); i++) {
				JSONObject roleObj = roleActionsArray.getJSONObject(i);
				// The root marker "0" is not part of any path, so top-level ids start a new path
				// instead of being appended to "0".
				if(parentId.equals("0")) {
					currentId = roleObj.optString("ACTION_ID");
				} else {
					currentId = parentId+","+roleObj.optString("ACTION_ID");
				}
				roleObj.put("parentIds",parentId);
				if(roleObj.has("CHILD_LIST")) {
					roleObj.put("CHILD_LIST", insertParentIds(roleObj.getJSONArray("CHILD_LIST"), currentId));
				}
				newRoleActionsList.put(roleObj);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return newRoleActionsList;
	}

	/**
	 * This method is used to mark the selected actions as checked or read-checked in the role action tree
	 * @param roleActionsArray
	 * @param selectedActionsMap
	 * @param makeCheckboxDisable
	 * @param parentId
	 * @return
	 */
	private JSONArray insertCheckValues(JSONArray roleActionsArray, HashMap selectedActionsMap, boolean makeCheckboxDisable, String parentId) {
		JSONArray newRoleActionsList = new JSONArray();
		String currentId;
		String value;
		try {
			for(int i = 0; i < roleActionsArray.length(); i++) {
				JSONObject roleObj = roleActionsArray.getJSONObject(i);
				// Looked up by the node's ACTION_ID string, so the map keys must be the id text
				// from the selectedActions split.
				value = (String) selectedActionsMap.get(roleObj.optString("ACTION_ID"));
				if(parentId.equals("0")) {
					currentId = roleObj.optString("ACTION_ID");
				} else {
					currentId = parentId+","+roleObj.optString("ACTION_ID");
				}
				roleObj.put("parentIds",parentId);
				roleObj.put("disabled", makeCheckboxDisable);
				if(value != null) {
					if(value.equals("32")) {
						roleObj.put("checked",true);
						roleObj.put("readChecked",false);
					} else if(value.equals("1")) {
						roleObj.put("checked", false);
						roleObj.put("readChecked",true);
					}
				}
				if(roleObj.has("CHILD_LIST")) {
					roleObj.put("CHILD_LIST", insertCheckValues(roleObj.getJSONArray("CHILD_LIST"), selectedActionsMap, makeCheckboxDisable, currentId));
				}
				newRoleActionsList.put(roleObj);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return newRoleActionsList;
	}

	/**
	 * This method is used to copy the existing role
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void copyRole(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Copies the role given by "roleId" under a new name and description, then returns the
		// refreshed roles list with a translated message.
		String message = "";
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject responseJson = new JSONObject();
		try {
			JSONObject jsonObj = new JSONObject(request.getParameter("params"));
			Long roleId = Long.parseLong(jsonObj.optString("roleId"));
			message = TDUtil.copyRole(roleId, jsonObj.optString("roleName"), jsonObj.optString("description"));
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"),
				4,
				"Admin",
				rb.handleGetObject("adap.TechnicianRolesConfig.audit_entry.tech_role_copied", new String[] {
					jsonObj.optString("roleName")
				}),
				8,
				8,
				"adap.ADAPUserAuditSeverities.audit_name.tech_role_copied",
				"-"
			}));
		} catch(Exception ex) {
			ex.printStackTrace();
			// On any failure the message becomes this fixed key, so the client sees a generic copy
			// error.
			message = "adap.TechnicianRolesConfig.Some_Problem_While_copying_role";
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"),
				4,
				"Admin",
				rb.handleGetObject("adap.TechnicianRolesConfig.audit_entry.proble_role_copied", new String[] {
					ex.getMessage()
				}),
				8,
				16,
				"adap.ADAPUserAuditSeverities.audit_name.tech_role_copied",
				"-"
			}));
		} finally {
			// The finally block translates whichever key was set and refreshes the roles list on
			// both paths. An exception thrown here leaves the method before the response is
			// written.
			responseJson.put("message",rb.getString(message));
			responseJson.put("rolesList",TDUtil.getTDRolesDetails(rb,null));
		}
		JsonResponse.getInstance().sendResponse(response, responseJson.toString());
	}

	/**
	 * This method is used to Delete the existing role.
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void deleteRole(HttpServletRequest request, HttpServletResponse response) throws Exception {

		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String message = "";
		JSONObject responseJson = new JSONObject();

		try {
			// The id comes from a plain "roleId" request parameter, not from "params".
			Long roleId = Long.parseLong(request.getParameter("roleId"));
			// The name is read before deleteRole, so the audit entry can still name the removed
			// role.
			String roleName = TDHandler.getRoleName(roleId);
			message = TDUtil.deleteRole(roleId);
			MSHandler.synchronizeNow("Technician role deleted",false);
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"),
				8,
				"Admin",
				rb.handleGetObject("adap.TechnicianRolesConfig.audit_entry.tech_role_deleted", new String[] {
					roleName
				}),
				8,
				8,
				"adap.ADAPUserAuditSeverities.audit_name.tech_role_deleted",
				"-"
			}));
		} catch(Exception ex) {
			// Any failure leads to this fixed key for the client; the exception text goes only
			// into the audit entry.
			message = "adap.TechnicianRoleConfig.Problem_While_deleting_Role";
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"),
				8,
				"Admin",
				rb.handleGetObject("adap.TechnicianRolesConfig.audit_entry.problem_deleting_role", new String[] {
					ex.getMessage()
				}),
				8,
				rb,
				16,
				"adap.ADAPUserAuditSeverities.audit_name.tech_role_deleted",
				"-"
			}));
			ex.printStackTrace();
		} finally {
			// Same pattern as copyRole: translate the key and send the current roles list whatever
			// the outcome.
			responseJson.put("message",rb.getString(message));
			responseJson.put("rolesList",TDUtil.getTDRolesDetails(rb,null));
		}
		JsonResponse.getInstance().sendResponse(response, responseJson.toString());
	}

	/**
	 * Lists roles filtered by "searchStr" in table "16028" with the configured role options, and
	 * audits the view or the failure. On failure the exception text is the last audit value.
	 */
	public void viewTechnicianRoles(HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject responseJson = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

		try {
			ArrayList<HashMap> rolesList = TDUtil.getTDRolesDetails(rb,request.getParameter("searchStr"));
			JSONObject ret = EmberTableConfig.getInstance().getEmberTableData("16028", rolesList, new JSONObject(), rb);
			responseJson.put("roleListTableData", ret.getJSONObject("tableData"));
			JSONObject tableInputParams = new JSONObject();
			tableInputParams = ret.getJSONObject("tableInputParams");
			tableInputParams.put("isSearch",true);
			responseJson.put("roleListTableInputParams", tableInputParams);

			//Configured Role List
			JSONArray configuredRoles = getTechnicianRoleList(rb);
			responseJson.put("configuredRoles", configuredRoles);

			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"),
				1,
				"Admin",
				rb.getString("adap.ViewTechnicianRoles.audit_entry.Tech_role_viewed"),
				4,
				8,
				"adap.ADAPUserAuditSeverities.audit_name.tech_role_Viewed",
				"-"
			}));
		} catch(Exception ee) {
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"),
				1,
				"Admin",
				rb.getString("adap.ViewTechnicianRoles.audit_entry.Problem_Tech_role_viewed"),
				4,
				16,
				"adap.ADAPUserAuditSeverities.audit_name.tech_role_Viewed",
				ee.getMessage()
			}));
			ee.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, responseJson.toString());
	}

	/**
	 * Each role row becomes {value: ROLE_ID, name: translated NAME}, so the stored NAME acts as a
	 * resource key.
	 */
	private JSONArray getTechnicianRoleList(AdventNetResourceBundle rb){
		Iterator it = TechnicianHandler.getRoles();
		JSONArray configuredRoles = new JSONArray();
		while(it.hasNext()){
			Row r = (Row)it.next();
			JSONObject roleObj = new JSONObject();
			roleObj.put("value",(Long)r.get("ROLE_ID"));
			roleObj.put("name", rb.getString((String)r.get("NAME")));
			configuredRoles.put(roleObj);
		}
		return configuredRoles;
	}

	// Technician Audit
	/**
	 * This method is used to generate the report with the Action
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void report(HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject responseJson = new JSONObject();
		String resultantRows = null;

		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject jsonObj = new JSONObject(request.getParameter("params"));
			JSONObject tableInputParams = new JSONObject();
			// Used only in the audit message; requests without "LOGIN_NAME" are labelled "All
			// Users".
			String loginName = "All Users";
			if(jsonObj.has("LOGIN_NAME")) {
				loginName = jsonObj.optString("LOGIN_NAME");
			}
			String searchCriteria = TechnicianAuditHandler.formSearchCriteria(jsonObj, TechnicianAuditHandler.getVisibleColumns());
			searchCriteria = TechnicianAuditHandler.addActionInCriteria(searchCriteria, jsonObj.optString("ACTION"));
			// "customPeriod" needs START_TIME, START_HOUR, END_TIME and END_HOUR; any other value
			// is passed on as is for AuditReportParamsAPI to resolve.
			String inputDays = jsonObj.optString("TIME_PERIOD");
			HashMap<String, String> inputParams = new HashMap<String, String>();
			inputParams.put("inputDays",inputDays);
			if(inputDays.equals("customPeriod") ) {
				inputParams.put("startTime",jsonObj.optString("START_TIME"));
				inputParams.put("startHour",jsonObj.optString("START_HOUR"));
				inputParams.put("endTime",jsonObj.optString("END_TIME"));
				inputParams.put("endHour",jsonObj.optString("END_HOUR"));
			}
			// "-1" stays when allObjectSelected is present; otherwise the technician's id is
			// resolved from USER_ID and OBJECT_CLASS.
			String userId = "-1";
			HashMap inputParamsMap = AuditReportParamsAPI.getInputParamsValues(inputParams, null);
			if(jsonObj.has("allObjectSelected")) {
				inputParamsMap.put("allObjectSelected","true");
			} else{
				userId = TechnicianAuditHandler.getUserId(jsonObj.getLong("USER_ID"), jsonObj.optString("OBJECT_CLASS"));
				inputParamsMap.put("userId",userId);
			}
			// The view is audited before the query runs, so an entry is written even if the query
			// later fails.
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"),
				1,
				"Admin",
				rb.handleGetObject("adap.TechnicianRolesConfig.audit_entry.technician_audit_log_was_generated_for_user", new String[] {
					loginName
				}),
				4,
				8,
				"adap.ADAPUserAuditSeverities.audit_name.tech_report_viewed",
				"-"
			}));

			int count = 0;
			ArrayList<HashMap> auditList = new ArrayList<HashMap>();
			// A resolved id of "0" skips the query entirely, leaving count at 0 and an empty row
			// list.
			if(!userId.equalsIgnoreCase("0")) {
				count = TechnicianAuditHandler.getAuditRowsCount(searchCriteria,inputParamsMap);
				if(count > 0) {
					// START_INDEX and LIMIT are required; a missing one throws and the catch
					// leaves only what was added so far.
					auditList = TechnicianAuditHandler.getAuditRowsList(searchCriteria, inputParamsMap, jsonObj.getInt("START_INDEX"),jsonObj.getInt("LIMIT"),count,true);
					responseJson.put("COLUMNS_LIST", changeColumnListToEmberFormat(APIUtil.getInstance().listToJSONArray(TechnicianAuditHandler.getVisibleColumns()), request));
					
					// Available Columns list
					JSONObject availableColumnList = new JSONObject();
					// getCustomVisibleList supplies visibleList and nonVisibleList; both are
					// converted like the main column list so the client can show them in the
					// column chooser.
					availableColumnList = APIUtil.getInstance().mapToJSONObject(TechnicianAuditHandler.getCustomVisibleList());
					availableColumnList.put("nonVisibleList", changeColumnListToEmberFormat(availableColumnList.getJSONArray("nonVisibleList"), request));
					availableColumnList.put("visibleList",changeColumnListToEmberFormat(availableColumnList.getJSONArray("visibleList"), request));
					
					responseJson.put("AVAILABLE_COLUMNS_LIST", availableColumnList);
					tableInputParams.put("startValue", jsonObj.getInt("START_INDEX"));
				}
			}
			// Always set, so the client gets 0 when the query was skipped or found nothing.
			tableInputParams.put("totalCount", count);
			JSONArray rangeList = new JSONArray();
			// Page size options 25, 50, 75 and 100, from (i+1)*25 for i = 0..3.
			for(int i = 0; i < 4; i++) {
				JSONObject rangeItem = new JSONObject();
				rangeItem.put("value", ((i+1) * 25));
				rangeList.put(rangeItem);
			}
			tableInputParams.put("rangeList", rangeList);
			tableInputParams.put("rangeValue", jsonObj.getInt("LIMIT"));
			tableInputParams.put("showSearch",true);
			tableInputParams.put("showSearchMethod","searchAction");
			tableInputParams.put("showSearchTooltip", rb.getString("adap.actions.search"));
			tableInputParams.put("showAddOrRemove", true);	
			// "-" in SEARCH_STRING means no search; any other value requires a "searchData"
			// object, which is echoed back.
			if(!jsonObj.optString("SEARCH_STRING").equals("-")) {
				tableInputParams.put("isSearch", true);
				tableInputParams.put("searchData", jsonObj.getJSONObject("searchData"));
			}
			tableInputParams.put("emptyTableMessage", rb.getString("ads.admin.logonsettings.status.nodata"));

			//Export button visibility
			ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
			// The export button is shown according to the session's auth object.
			Boolean showExport = TechnicianHandler.checkTechExportPerm(authObject);
			tableInputParams.put("showExport", showExport);
			responseJson.put("tableInputParams", tableInputParams);
			responseJson.put("ROWS_LIST", changeNumericKeysToValues(auditList,rb));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, responseJson.toString());
	}

	/**
	 * Replaces coded column values in each row with text. ACCESS_TYPE and EVENT_TYPE go through
	 * TDUtil; SEVERITY 1 becomes attention, 2 trouble, and any other number critical.
	 */
	private JSONArray changeNumericKeysToValues(ArrayList auditList, AdventNetResourceBundle rb) {
		JSONArray auditArray = new JSONArray();
		try {
			auditArray = APIUtil.getInstance().listToJSONArray(auditList);
			for(int i = 0; i < auditArray.length(); i++) {
				JSONObject rowObject = auditArray.getJSONObject(i);
				JSONArray columnValues = rowObject.getJSONArray("columnValues");
				for(int j = 0; j < columnValues.length(); j++) {
					JSONObject columnObject = columnValues.getJSONObject(j);
					// Rows are matched by the "columnalias" field of each column value; other
					// columns pass through unchanged.
					if(columnObject.optString("columnalias").equals("ACCESS_TYPE")) {
						columnObject.put("columnValue", TDUtil.getAccessTypeText(columnObject.getInt("columnValue"), rb));
					} else if(columnObject.optString("columnalias").equals("EVENT_TYPE")) {
						columnObject.put("columnValue",TDUtil.getEventTypeText(columnObject.getInt("columnValue"), rb));
					} else if(columnObject.optString("columnalias").equals("SEVERITY")) {
						if(columnObject.getInt("columnValue") == 1) {
							columnObject.put("columnValue",rb.getString("adap.common.text.attention"));
						} else if(columnObject.getInt("columnValue") == 2) {
							columnObject.put("columnValue",rb.getString("adap.common.text.trouble"));
						} else {
							columnObject.put("columnValue",rb.getString("adap.common.text.critical"));
						}
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return auditArray;
	}

	/**
	 * Copies each column with its keys lowercased and the display name translated, and adds the
	 * active search value for that column. The params parse sits outside the try, so a bad
	 * "params" throws to the caller.
	 */
	private JSONArray changeColumnListToEmberFormat(JSONArray columnList, HttpServletRequest request) {
		
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		
		JSONArray changedColumnList = new JSONArray();
		JSONObject jsonObj = new JSONObject(request.getParameter("params"));
		try {		
			
			for(int i = 0; i < columnList.length(); i++) {			
				JSONObject columnObject = columnList.getJSONObject(i);			
				JSONObject changedColumn = new JSONObject();			
				
				Iterator keys = columnObject.keys();			
				while(keys.hasNext()){			
					String key = (String)keys.next();	
					
					// Keys match displayname in any case, e.g. "DISPLAYNAME", and its value is
					// used as a resource key.
					if(key.equalsIgnoreCase("displayname")) {
						changedColumn.put(key.toLowerCase(), rb.getString(columnObject.get(key).toString()));						
					}else {
						changedColumn.put(key.toLowerCase(), columnObject.get(key));
					}			
				}			
				// Needs the lowercased "columnalias" key; a column without it throws, and the
				// catch returns the columns converted so far.
				if(!jsonObj.optString("SEARCH_STRING").equals("-") && jsonObj.getJSONObject("searchData").has(changedColumn.getString("columnalias"))) {			
					changedColumn.put("searchValue", jsonObj.getJSONObject("searchData").getString(changedColumn.getString("columnalias")));			
				}			
				changedColumnList.put(changedColumn);			
			}			
		} catch (Exception e) {			
			e.printStackTrace();			
		}			
		return changedColumnList;	
	}

	/**
	 * This method is used to export the Data in the format given by the Export Type.
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void exportReport(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject jsonObj = null;
			HttpSession session = request.getSession();
			String storedExportData = null;
			// Reading and removing happen together under the lock, so each stored payload serves
			// one export only.
			synchronized (exportLock) {
				storedExportData = (String) session.getAttribute("TECH_AUDIT_EXPORT_DATA");
				session.removeAttribute("TECH_AUDIT_EXPORT_DATA");
			}
			// Without a stored payload jsonObj stays null; the next call throws and the catch only
			// prints it, so nothing is written.
			if (storedExportData != null) {
				jsonObj = new JSONObject(storedExportData);
			}
			String inputDays = jsonObj.optString("TIME_PERIOD");
			HashMap<String, String> inputParams = new HashMap<String, String>();
			inputParams.put("inputDays",inputDays);
			if(inputDays.equals("customPeriod") ) {
				inputParams.put("startTime",jsonObj.optString("START_TIME"));
				inputParams.put("startHour",jsonObj.optString("START_HOUR"));
				inputParams.put("endTime",jsonObj.optString("END_TIME"));
				inputParams.put("endHour",jsonObj.optString("END_HOUR"));
			}
			HashMap inputParamsMap = AuditReportParamsAPI.getInputParamsValues(inputParams, null);
			// ACTION defaults to "0" when the stored filter has none, unlike report, which passes
			// optString's "" instead.
			String action = jsonObj.has("ACTION") ? jsonObj.optString("ACTION") : "0";
			String searchCriteria = TechnicianAuditHandler.formSearchCriteria(jsonObj, TechnicianAuditHandler.getVisibleColumns());
			searchCriteria = TechnicianAuditHandler.addActionInCriteria(searchCriteria, action);
			String loginName = "All Users";
			// For all technicians the domain label is the translated "All Domains". A single
			// technician's domain and id are resolved from USER_ID and OBJECT_CLASS.
			if(jsonObj.has("allObjectSelected")) {
				inputParamsMap.put("allObjectSelected","true");
				inputParamsMap.put("DOMAIN_NAME", rb.getString("adap.common.text.All_Domains"));
			} else {
				loginName = jsonObj.optString("LOGIN_NAME");
				inputParamsMap.put("DOMAIN_NAME", TDHandler.getDomainName(Long.parseLong(jsonObj.optString("USER_ID")),jsonObj.optString("OBJECT_CLASS")));
				inputParamsMap.put("userId",TechnicianAuditHandler.getUserId(jsonObj.getLong("USER_ID"), jsonObj.optString("OBJECT_CLASS")));
			}
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"),
				1,
				"Admin",
				rb.handleGetObject("adap.TechnicianRolesConfig.audit_entry.technician_audit_log_was_exported_for_user", new String[] {
					loginName
				}),
				4,
				8,
				"adap.ADAPUserAuditSeverities.audit_name.tech_report_viewed",
				"-"
			}));
			// Passes the response on, so the export output is written there and not by
			// JsonResponse.
			TechnicianAuditHandler.exportReport(inputParamsMap,searchCriteria,loginName, jsonObj.optString("EXPORT_TYPE"), request, response);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the raw params as a string in the session for exportReport. A second call before
	 * exporting replaces the earlier payload.
	 */
	public void setExportData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject reportReqData = new JSONObject(request.getParameter("params"));
		HttpSession session = request.getSession();
		synchronized (exportLock) {
			session.setAttribute("TECH_AUDIT_EXPORT_DATA", reportReqData.toString());
		}
		JSONObject responseJson = new JSONObject();
		// The client only gets an acknowledgement; the export itself is a separate exportReport
		// call.
		responseJson.put("exportStatus","sucess");
		JsonResponse.getInstance().sendResponse(response, responseJson.toString());
	}

	/**
	 * This method is used to reset the configured columns
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void resetColumns(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Saves the chosen visible audit columns and audits the result. A response body is written
		// only on success.
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			JSONObject jsonObj = new JSONObject(request.getParameter("params"));
			// VISIBLE_COLUMNS must be a JSON array convertible to long ids; anything else throws
			// and goes to the catch.
			Boolean status = TechnicianAuditHandler.resetColumns(ReportUtil.jsonArrayToLongArray(jsonObj.getJSONArray("VISIBLE_COLUMNS")));
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"),
				4,
				"Admin",
				rb.getString("adap.TechnicianRolesConfig.audit_entry.technician_audit_column_reset_successfully"),
				8,
				8,
				"adap.ADAPUserAuditSeverities.audit_name.tech_report_viewed",
				"-"
			}));
			JSONObject responseJson = new JSONObject();
			responseJson.put("status",status );
			JsonResponse.getInstance().sendResponse(response, responseJson.toString());
		} catch(Exception ex) {
			// The failure path records an audit entry and prints the exception but writes no
			// response body.
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"),
				4,
				"Admin",
				rb.getString("adap.TechnicianRolesConfig.audit_entry.technician_audit_column_reset_failed"),
				8,
				16,
				"adap.ADAPUserAuditSeverities.audit_name.tech_report_viewed",
				"-"
			}));
			ex.printStackTrace();
		}
	}
	
}
