/*
 * Serves the admin support console. It runs ad-hoc database queries, switches stored parameters,
 * picks the IP resolver and per-machine event fetch modes, writes heap and thread dumps, and
 * reports audit-policy and RSoP settings, all as JSON. Most request handlers read a JSON "data"
 * parameter or plain request parameters and call a server utility. Actions that change state or
 * run a query record an audit row through TDHandler.addAuditEntries, using ReportUtil.formMap over
 * TDConstants.AUDIT_COLUMNS. Each request handler ends by sending its JSON through JsonResponse.
 * Queries flow from the request-level executeQuery, which gates on personalizeCheck, into the
 * string-level executeQuery, which fetchModeConfig also reuses. The RSoP view flows getRSOPData →
 * getRsopConf → getRsopDetails.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppHandler;
import com.adventnet.sym.adsm.auditing.server.gpo.GPOManagementListener;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.export.AuditGPOCsvWriter;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.dataengine.controller.DE;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunQueryHandler
{
	/**
	 * Lazily created single instance, needed because parseNetappConfFile, getPolicyConfiguration
	 * and getPolicyConfJSON are instance methods. It is volatile so the double-checked locking in
	 * getInstance never hands out a partly built object.
	 */
	private static volatile RunQueryHandler instance = null;
	private static Logger logger = Logger.getLogger(RunQueryHandler.class.getName());
	/**
	 * Cached platform proxy for the diagnostic MXBean, built on the first heap dump and reused by
	 * later ones. It is held as Object because the interface is only reached reflectively.
	 */
	private static volatile Object hotspotMBean = null;
	/**
	 * JSON key under which success and information texts are returned; error texts use
	 * "errorMessage" or "errmsg" instead.
	 */
	private static final String MESSAGE = "message";
	private static final String ALERT = "alertMessage";

	/**
	 * The first null check skips locking once the instance exists. The second check, inside the
	 * class lock, keeps two racing first callers from building two instances.
	 */
	public static RunQueryHandler getInstance() 
	{
		if(instance == null) 
		{
			synchronized(RunQueryHandler.class) 
			{
				if(instance == null)
				{
					instance = new RunQueryHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Servlet entry for the query console. Only a user for whom personalizeCheck returns true may
	 * run queries; anyone else gets a permission error. ret is pre-filled with a generic query
	 * error, so a query that is too short, or an exception before the call, still sends that error
	 * text. When the query runs, ret is replaced wholesale by the result of the string-level
	 * overload.
	 */
	public static void executeQuery(HttpServletRequest request, HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		try
		{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			// Prefers the container's principal name and falls back to the login name of the
			// current credential; the user id always comes from the credential.
			String loginName = request.getUserPrincipal() != null ? request.getUserPrincipal().getName() : AuthUtil.getUserCredential().getLoginName();
			Credential cred = AuthUtil.getUserCredential();
			Long loggedOnUserId = cred.getUserId();
			boolean isDefaultAdmin = TechnicianHandler.personalizeCheck(loginName,loggedOnUserId);
			if(isDefaultAdmin)
			{
				String data = request.getParameter("data");
				JSONObject jo = new JSONObject(data);
				String query = jo.optString("query");
				ret.put("errorMessage", rb.getString("adap.RunQuery.Error_in_query"));
				// The overload cuts the first six characters to classify the statement, so
				// anything of six characters or fewer is not run. For example "select" (6) keeps
				// the error, while "select 1" (8) is executed.
				if(query.length() > 6)
				{
					// isEventChange false means the full DML keyword list is checked below,
					// including "update" and "delete".
					ret = executeQuery(query, false, request, response);
				}
			}
			else
			{
				ret.put("errorMessage",  rb.getString("adap.RunQuery.Error_in_permission"));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}

	/**
	 * Runs one query and returns its result JSON, a "message" with the affected row count, or an
	 * "errorMessage". Each rejection is thrown after its own audit row, so the catch block
	 * overwrites errorMessage with the exception text and adds a second failure row. Exceptions
	 * never leave this method, so callers always get a JSONObject back.
	 */
	public static JSONObject executeQuery(String query,Boolean isEventChange, HttpServletRequest request, HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try
		{
			logger.log(Level.INFO, "Going to executeQuery : {0}", query);
			// Text wrapped in braces is treated as a structured query for the DE console. It skips
			// the statement count, keyword screening and verb classification that apply to SQL
			// below.
			if (query.trim().startsWith("{") && query.trim().endsWith("}")) 
			{
				ret = DE.queryConsoleViewActions().executeQuery(query);
				// The result counts as failed whenever it has any errorMessage key. The status
				// value passed is 16 on failure and 8 on success.
				TDHandler.addAuditEntries(
						ReportUtil.formMap(
								TDConstants.AUDIT_COLUMNS, 
								new Object[] { 
										request.getSession().getAttribute("CREDENTIAL"), 
										1, 
										"Run Query", 
										rb.handleGetObject("adap.RunQuery.The_Query_is",new String[] { query.replace("\n", " "), ret.opt("errorMessage") != null ? "Failure" : "Success"}), 
										4,
										ret.opt("errorMessage") != null ? 16 : 8,
										"adap.ADAPUserAuditSeverities.audit_name.data_viewed",
										"-" }));
			}
			else
			{
				// Splitting on ';' counts statements; empty pieces are dropped, so a trailing
				// semicolon is allowed. For example "select * from t;" counts as one statement,
				// while "select 1; select 2" counts as two and is rejected. A semicolon inside a
				// quoted literal also counts as a separator.
				String[] splitQuery=query.split(";");
				ArrayList list=new ArrayList();
				for(int size=0;size<splitQuery.length;size++)
				{
					String tempQuery=splitQuery[size].trim().toLowerCase();
					if(!"".equals(tempQuery))			
					list.add(tempQuery);
				}
				if(list.size()>1)
				{										
					ret.put("errorMessage",  rb.getString("adap.RunQuery.Error_executing_query") + " " +rb.getString("adap.runQuery.execute_multipleQuery"));
					TDHandler.addAuditEntries(
							ReportUtil.formMap(
									TDConstants.AUDIT_COLUMNS, 
									new Object[] { 
											request.getSession().getAttribute("CREDENTIAL"), 
											1, 
											"Run Query", 
											rb.handleGetObject("adap.RunQuery.The_failed_updated_Query_is",new String[] { query.replace("\n", " "), "Failure",rb.getString("adap.runQuery.execute_multipleQuery")}), 
											8,
											16,
											"adap.ADAPUserAuditSeverities.audit_name.data_updated",
											"-" }));
					throw new Exception(rb.getString("adap.runQuery.execute_multipleQuery"));
				}
				query=QueryUtil.escape(query);
				// Each listed character and the space act as separators, and empty pieces are
				// dropped, so SQL keywords come out as whole tokens. For example "delete from t
				// where id=1" gives delete, from, t, where, id, 1. Underscores are not separators,
				// so "last_updated" stays one token.
				String[] querySplitted=StringUtils.split(query.toLowerCase(Locale.ENGLISH),",='()><! ");
				// These keywords drive both the substring pre-check and the whole-token check for
				// ordinary console queries.
				List<String> dmlQueries=Arrays.asList(new String[]{"drop","truncate","alter","update","insert","delete"});
				List<String> quoteTokens=Arrays.asList(new String[]{"drop","truncate","alter","update","insert"});
				List<String> queryLiteral=Arrays.asList(new String[]{"audautoadddeleteinfo", "audautoadddeleteschedule", "ADSRoboUpdateManager", "ADSCentralizedRoboUpdateAudit", "AaaTableUpdatePermission",
										"update_interval","is_delete_config_ws", "update_my_self", "is_delete_config_ms","op_tree_delete",
										"deleted_ad_computers_ws","last_updated_time", "status_update_action", "updated_at_serial", "deleted_ad_computers_ms","updatedtime",
										"update_on_policies","delete_alerts", "is_domain_deleted","update_count","is_del_update_enabled",
										"update_criteria","is_deleted", "deleteon_expiry","enable_update","keep_deleted_items","last_updated","updated_iis_log_path",
										"alternate_user_action","updated_time"});
				// Same as the DML list without "update", used when isEventChange is true. This
				// lets the generated fetch-mode update through while still refusing the other
				// statement kinds.
				List<String> wrongQueries=Arrays.asList(new String[]{"drop", "truncate", "alter","insert","delete"});
				// When the stored flag is "true", the screening below is skipped entirely. Any
				// other value, including a missing one, parses to false and keeps screening on.
				boolean isDMLQueryExecutionEnabled = Boolean.parseBoolean( ADSMPersUtil.getSyMParameter("IS_DML_QUERY_EXECUTION_ENABLED") );
				// The last two clauses reduce to checking wrongQueries when isEventChange is true
				// and dmlQueries otherwise. The substring test alone would catch column names, so
				// whole tokens decide. For example "select last_updated from x" contains "update"
				// but has no "update" token, so it passes. "update x set a=1" has one, so it is
				// refused when the flag is off.
				if(!isDMLQueryExecutionEnabled && 
						dmlQueries.stream().anyMatch(query.toLowerCase(Locale.ENGLISH)::contains) && 
							(!isEventChange || checkLists(querySplitted,wrongQueries)) && 
								(isEventChange || checkLists(querySplitted,dmlQueries)))
				{
					ret.put("errorMessage",  rb.getString("adap.RunQuery.Error_executing_query") + " " +rb.getString("adap.runQuery.execute_unauthorizedquery"));
					TDHandler.addAuditEntries(
							ReportUtil.formMap(
									TDConstants.AUDIT_COLUMNS, 
									new Object[] { 
											request.getSession().getAttribute("CREDENTIAL"), 
											1, 
											"Run Query", 
											rb.handleGetObject("adap.RunQuery.The_failed_updated_Query_is",new String[] { query.replace("\n", " "), "Failure", rb.getString("adap.runQuery.execute_unauthorizedquery") }), 
											8,
											16,
											"adap.ADAPUserAuditSeverities.audit_name.data_updated",
											"-" }));
					throw new Exception(rb.getString("adap.runQuery.execute_unauthorizedquery"));
				}
			        // The statement kind comes from the first six characters of the escaped text,
			        // taken before newlines are replaced. "desc" and "show" compare only four of
			        // them; for example "show tables" gives "show t", whose first four characters
			        // match "show".
			        String task = query.substring(0, 6);
				query = query.replace("\n", " ");
				// Reads (select, desc, show) go to the result-set path; every other verb falls
				// into the branch below.
				if (!task.equalsIgnoreCase("select") && !task.substring(0, 4).equalsIgnoreCase("desc") && !task.substring(0, 4).equalsIgnoreCase("show")) 
				{
					// Only update, insert and delete are executed as updates. Other verbs such as
					// drop or alter are refused here even when DML execution is enabled.
					if (task.equalsIgnoreCase("update") || task.equalsIgnoreCase("insert") || task.equalsIgnoreCase("delete"))
					{
						// The returned count is reported in the message text, for example "Query
						// successfully executed. 3 rows affected."
						int rowsAffected = QueryUtil.executeUpdate(query);
						ret.put(MESSAGE, "Query successfully executed. " + rowsAffected + " rows affected.");
						TDHandler.addAuditEntries(
							ReportUtil.formMap(
									TDConstants.AUDIT_COLUMNS, 
									new Object[] { 
											request.getSession().getAttribute("CREDENTIAL"), 
											1, 
											"Run Query", 
											rb.handleGetObject("adap.RunQuery.The_updated_Query_is",new String[] { query, "Success" }), 
											8,
											8,
											"adap.ADAPUserAuditSeverities.audit_name.data_updated",
											"-" }));
					} 
					else 
					{
						// Any verb that is neither a read nor one of the three update verbs is
						// refused and audited.
						ret.put("errorMessage",  rb.getString("adap.RunQuery.Error_executing_query") + " " +rb.getString("adap.runQuery.execute_unauthorized_current_query"));
						TDHandler.addAuditEntries(
							ReportUtil.formMap(
									TDConstants.AUDIT_COLUMNS, 
									new Object[] { 
											request.getSession().getAttribute("CREDENTIAL"), 
											1, 
											"Run Query", 
											rb.handleGetObject("adap.RunQuery.The_failed_updated_Query_is",new String[] { query, "Failure", rb.getString("adap.runQuery.execute_unauthorized_current_query") }), 
											8,
											16,
											"adap.ADAPUserAuditSeverities.audit_name.data_updated",
											"-" }));
						throw new Exception(rb.getString("adap.runQuery.execute_unauthorized_current_query"));
					} 
				}
				else 
				{
					// The executor's JSON replaces ret. Unlike the brace path, a failure here
					// needs a non-empty errorMessage, so an empty string still counts as success
					// in the audit row.
					ret = QueryUtil.executeEmberQuery(query);
					TDHandler.addAuditEntries(
							ReportUtil.formMap(
									TDConstants.AUDIT_COLUMNS, 
									new Object[] { 
											request.getSession().getAttribute("CREDENTIAL"), 
											1, 
											"Run Query", 
											rb.handleGetObject("adap.RunQuery.The_Query_is",new String[] { query, (ret.opt("errorMessage") != null && !"".equals(ret.opt("errorMessage"))) ? "Failure" : "Success"}), 
											4,
											(ret.opt("errorMessage") != null && !"".equals(ret.opt("errorMessage"))) ? 16 : 8,
											"adap.ADAPUserAuditSeverities.audit_name.data_viewed",
											"-" }));
				}
			}	
		}
		catch(Exception exp1)
		{
			exp1.printStackTrace();
			try
			{
				// The thrown message is appended to the generic prefix, replacing any errorMessage
				// already set in the rejection branches.
				ret.put("errorMessage",  rb.getString("adap.RunQuery.Error_executing_query") + " "+exp1.getMessage());
				TDHandler.addAuditEntries(
					ReportUtil.formMap(
							TDConstants.AUDIT_COLUMNS, 
							new Object[] { 
									request.getSession().getAttribute("CREDENTIAL"), 
									1, 
									"Run Query", 
									rb.handleGetObject("adap.RunQuery.The_failed_updated_Query_is",new String[] { query.replace("\n", " "), "Failure", exp1.getMessage() }), 
									8,
									16,
									"adap.ADAPUserAuditSeverities.audit_name.data_updated",
									"-" }));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Returns true when any token equals an entry of the list exactly. Tokens are already
	 * lower-cased, so the lists must be lower case too. An empty token array gives false.
	 */
	public static Boolean checkLists(String[] querySplitted,List<String> listToCheck)
	{
		List<String> queryElements=Arrays.asList(querySplitted);
		return queryElements.stream().anyMatch(element -> listToCheck.contains(element));
	}
	
	/**
	 * Handles the "disable", "enable" and "check" actions for the PROCESS_TRACKING_EVENTS
	 * parameter. Enable and disable store the new value, audit it and call
	 * AuditEventAPI.resetIsProcessTrackingEnabled after the store. Every action, including an
	 * unknown one, then reports the stored state as isEnabled/isDisabled; only "check" adds a
	 * status message.
	 */
	public static void processTrackingToggle(HttpServletRequest request, HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		try
		{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			String data = request.getParameter("data");
			JSONObject jo = new JSONObject(data);
			String action = jo.optString("action");
			if(action.equals("disable"))
			{
				ADSMPersUtil.updateSyMParameter("PROCESS_TRACKING_EVENTS", "false");
				TDHandler.addAuditEntries(
						ReportUtil.formMap(
								TDConstants.AUDIT_COLUMNS, 
								new Object[] { 
										request.getSession().getAttribute("CREDENTIAL"), 
										1, 
										"Run Query", 
										rb.getString("adap.RunQuery.Successfully_disabled_process_tracking_events_fetch"),
										8,
										8,
										"adap.ADAPUserAuditSeverities.audit_name.data_updated",
										"-" }));
				logger.log(Level.INFO, rb.getString("adap.RunQuery.Successfully_disabled_process_tracking_events_fetch"));
				ret.put(MESSAGE,  rb.getString("adap.RunQuery.Successfully_disabled_process_tracking_events_fetch"));
				AuditEventAPI.resetIsProcessTrackingEnabled();
			}
			else if(action.equals("enable"))
			{
				ADSMPersUtil.updateSyMParameter("PROCESS_TRACKING_EVENTS", "true");
				logger.log(Level.INFO, rb.getString("adap.RunQuery.Successfully_enabled_process_tracking_events_fetch"));
				TDHandler.addAuditEntries(
						ReportUtil.formMap(
								TDConstants.AUDIT_COLUMNS, 
								new Object[] { 
										request.getSession().getAttribute("CREDENTIAL"), 
										1, 
										"Run Query", 
										rb.getString("adap.RunQuery.Successfully_enabled_process_tracking_events_fetch"),
										8,
										8,
										"adap.ADAPUserAuditSeverities.audit_name.data_updated",
										"-" }));
				ret.put(MESSAGE,  rb.getString("adap.RunQuery.Successfully_enabled_process_tracking_events_fetch"));
				AuditEventAPI.resetIsProcessTrackingEnabled();
			}
			// The state is read back from storage rather than taken from the action, so the
			// response shows what was actually persisted.
			boolean isenabled = ADSMPersUtil.getSyMParameter("PROCESS_TRACKING_EVENTS").equalsIgnoreCase("true");
			if(isenabled)
			{
				ret.put("isEnabled",true);
				ret.put("isDisabled",false);
				if(action.equals("check"))
				{
					ret.put(MESSAGE,  rb.getString("adap.RunQuery.process_tracking_events_fetch_enabled"));
				}
			}
			else
			{
				ret.put("isDisabled",true);
				ret.put("isEnabled",false);		
				if(action.equals("check"))
				{
					ret.put(MESSAGE,  rb.getString("adap.RunQuery.process_tracking_events_fetch_disabled"));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}

	/**
	 * Same enable/disable/check pattern as processTrackingToggle, applied to the IsMountedDrive
	 * parameter, but without any reset call after the update.
	 */
	public static void mountedDriveToggle(HttpServletRequest request, HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		try
		{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			String data = request.getParameter("data");
	                JSONObject jo = new JSONObject(data);
	                String action = jo.optString("action");
	                if(action.equals("disable"))
	                {
	                        ADSMPersUtil.updateSyMParameter("IsMountedDrive", "false");
	                        TDHandler.addAuditEntries(
	                        		ReportUtil.formMap(
	                        				TDConstants.AUDIT_COLUMNS, 
	                        				new Object[] { 
	                        						request.getSession().getAttribute("CREDENTIAL"), 
	                        						1, 
	                				                "Run Query", 
	                				                rb.getString("adap.RunQuery.Successfully_disabled_mountedDrive"),
	                				                8,
	                				                8,
	                				                "adap.ADAPUserAuditSeverities.audit_name.data_updated",
	                				                "-" }));
	                        logger.log(Level.INFO, rb.getString("adap.RunQuery.Successfully_disabled_mountedDrive"));
	                        ret.put(MESSAGE,  rb.getString("adap.RunQuery.Successfully_disabled_mountedDrive"));

	                }
	                else if(action.equals("enable"))
	                {
	                        ADSMPersUtil.updateSyMParameter("IsMountedDrive", "true");
	                        logger.log(Level.INFO, rb.getString("adap.RunQuery.Successfully_enabled_mountedDrive"));
	                        TDHandler.addAuditEntries(
	                        		ReportUtil.formMap(
	                        				TDConstants.AUDIT_COLUMNS, 
	                        				new Object[] { 
	                        						request.getSession().getAttribute("CREDENTIAL"), 
	                        						1, 
	                        						"Run Query", 
	                        						rb.getString("adap.RunQuery.Successfully_enabled_mountedDrive"),
	                        						8,
	                        						8,
	                        						"adap.ADAPUserAuditSeverities.audit_name.data_updated",
	                        						"-" }));
	                        ret.put(MESSAGE,  rb.getString("adap.RunQuery.Successfully_enabled_mountedDrive"));

	                }
	                // The reported flags again come from the stored parameter, so an unrecognised
	                // action just returns the current state.
	                boolean isEnabled = ADSMPersUtil.getSyMParameter("IsMountedDrive").equalsIgnoreCase("true");
			if(isEnabled)
	                {
	                        ret.put("isEnabled",true);
	                        ret.put("isDisabled",false);		
	                        if(action.equals("check"))
	                        {
	                                ret.put(MESSAGE,  rb.getString("adap.RunQuery.mountedDrive_enabled"));
	                        }
	                }
	                else
	                {
				ret.put("isDisabled",true);
				ret.put("isEnabled",false);		
				if(action.equals("check"))
				{
					ret.put(MESSAGE,  rb.getString("adap.RunQuery.mountedDrive_disabled"));
				}
	                }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}

	/**
	 * "get" returns the current resolver type. "set" stores the requested type and then reads it
	 * back, so the message and resolverType show the type DNSResolver actually holds, upper-cased
	 * in the message. The audit text records the requested type instead.
	 */
	public static void ipConfig(HttpServletRequest request,HttpServletResponse response)
        {
                JSONObject ret = new JSONObject();
                try
                {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			String data=request.getParameter("data");
			JSONObject jo=new JSONObject(data);
			String action=jo.optString("action");
			if(action.equals("get"))
			{
				ret.put("resolverType",DNSResolver.getResolverType());
			}
			else if(action.equals("set"))
			{
				DNSResolver.setResolverType(jo.optString("type"));
				logger.log(Level.INFO, "Setting IP Resolver Type : {0}", jo.optString("type"));
				String type=DNSResolver.getResolverType();
				ret.put(MESSAGE, rb.handleGetObject("adap.RunQuery.ipresolver_set",new String[] { type.toUpperCase()}));
				TDHandler.addAuditEntries(
						ReportUtil.formMap(
								TDConstants.AUDIT_COLUMNS, 
								new Object[] { 
										request.getSession().getAttribute("CREDENTIAL"), 
										4, 
										"Run Query", 
										rb.handleGetObject("adap.RunQuery.ipresolver_set",new String[] {jo.optString("type") }),
										8,
										8,
										"adap.ADAPUserAuditSeverities.audit_name.data_updated",
										"-" }));
				ret.put("resolverType",type);
			}
                }
		catch(Exception e)
		{
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Tells the client whether the current user passes the same personalizeCheck that gates
	 * executeQuery, so the console can be shown or hidden.
	 */
	public static void runQueryData(HttpServletRequest request, HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		try
		{
			String loginName = request.getUserPrincipal() != null ? request.getUserPrincipal().getName() : AuthUtil.getUserCredential().getLoginName();
			Credential cred = AuthUtil.getUserCredential();
			Long loggedOnUserId = cred.getUserId();
			boolean isDefaultAdmin = TechnicianHandler.personalizeCheck(loginName,loggedOnUserId);
			ret.put("isDefaultAdmin",isDefaultAdmin);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	/**
	 * "getMachinesList" lists machines of a type with their current fetch mode and the modes that
	 * type may use. "setFetchMode" builds an update statement for the chosen machines and runs it
	 * through executeQuery.
	 */
	public static void fetchModeConfig(HttpServletRequest request, HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		try
		{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			String data = request.getParameter("data");
			JSONObject jo = new JSONObject(data);
			String action = jo.optString("action");
			if(action.equals("getMachinesList"))
			{
				JSONArray machinesArray = new JSONArray();
				ArrayList machinesList = null;
				String type = jo.optString("type");
				// The types "dc" and "dcLegacy" read the domain controller tables; every other
				// type reads the computer tables and passes the type along unchanged.
				if(type.equals("dc") || type.equals("dcLegacy"))
				{
					machinesList = CommonUtil.getDCEventFetchMode("ADSMDCConfiguration","AUDDCEventRead", "DOMAIN_CONTROLLER_ID", "DOMAIN_CONTROLLER_ID", "DOMAIN_CONTROLLER_NAME", type);
				}
				else
				{
					machinesList = CommonUtil.getComputersAndEventFetchMode("ADSMComputerGeneralDetails","AUDComputerEventRead", "OBJECT_GUID", "COMPUTER_ID", "NAME", type);
				}
				for(int i= 0;i< machinesList.size();i++)
				{
					Hashtable computerInfo = (Hashtable)machinesList.get(i);
					JSONObject machine = new JSONObject();
					String name = (String)computerInfo.get("Name");
					// FetchMode arrives as a string and is parsed to a number. 0, 1 and 2 are
					// labelled WMI, Native and EvtQuery, and any other value is labelled RealTime.
					// For example a machine "srv1" with mode 2 is listed as "srv1 : EvtQuery".
					Long fetchMode = Long.valueOf((String)computerInfo.get("FetchMode"));
					if(fetchMode == 0)
					{
						name = name + " : WMI";
					}
					else if(fetchMode == 1)
					{
						name = name + " : Native";
					}
					else if(fetchMode == 2)
					{
						name = name + " : EvtQuery";
					}
					else
					{
						name =  name + " : RealTime";
					}
					machine.put("name",name );
					machine.put("value", computerInfo.get("Id"));
					machine.put("fetchMode", fetchMode);
					
					machinesArray.put(machine);
				}
				ret.put("machinesArray", machinesArray);
				// WMI is always offered. Native is offered only for legacy types, and EvtQuery
				// only for non-legacy types when the host qualifies; RealTime needs both that and
				// the exact type "dc". For example "dcLegacy" gets WMI and Native, while "dc" on a
				// qualifying host gets WMI, EvtQuery and RealTime. The value strings match the
				// FetchMode numbers above.
				JSONArray fetchModes = new JSONArray();
			
				fetchModes.put(new JSONObject("{name:'WMI',value:'0'}"));
				if(type.contains("Legacy"))
				{
					fetchModes.put(new JSONObject("{name:'Native',value:'1'}"));
				}
				// The OS version checked is that of the JVM running this server, not of the listed
				// machines.
				String localWinVersion = System.getProperty("os.version");
	
				if(CommonUtil.isEvtQueryAble(localWinVersion) && !type.contains("Legacy"))
				{
					fetchModes.put(new JSONObject("{name:'EvtQuery',value:'2'}"));
					if(type.equals("dc"))
					{
							fetchModes.put(new JSONObject("{name:'RealTime',value:'3'}"));	
					}			
				}
				ret.put("fetchModes",fetchModes);
			}
			else if(action.equals("setFetchMode"))
			{
				String type = jo.optString("machineType");
				String tableName = "AUDComputerEventRead";
				// The table choice accepts "dc" in any letter case, while the column choice below
				// matches "dc" and "dcLegacy" exactly.
				if(type.equalsIgnoreCase("dc") || type.equals("dcLegacy"))
				{
					tableName = "AUDDCEventRead";			
				}
				// A fetchMode that is not a whole number throws here, and the catch block returns
				// it as "errmsg".
				Integer fetchMode = Integer.parseInt(jo.optString("fetchMode"));
				// For example machineType "dc", fetchMode 3 and machineIds [5,7] produce "update
				// AUDDCEventRead set EVENT_FETCH_MODE = 3 where DOMAIN_CONTROLLER_ID in (5,7)".
				String query = "update " + tableName + " set EVENT_FETCH_MODE = " + fetchMode + " where ";
				if(type.equals("dc") || type.equals("dcLegacy") )
				{
					query = query + "DOMAIN_CONTROLLER_ID in (";
				}
				else
				{
					query= query + "COMPUTER_ID in (";
				}
				JSONArray machineIds = jo.getJSONArray("machineIds");
				for(int i=0;i <machineIds.length(); i++)
				{
					// ids are read as numbers so that no SQL text can be injected
					query = query + machineIds.getLong(i) + ",";
				}
				// Drops the comma written after the last id before the list is closed.
				query = query.substring(0,query.length()-1);
				query = query + ")";
				// isEventChange true lets the "update" token pass screening even when DML
				// execution is disabled. The statement starts with "update", so it takes the
				// executeUpdate path. Its JSON, with "message" or "errorMessage", becomes the
				// response.
				ret = executeQuery(query,true,request,response);	
				// Only the exact type "dc" notifies the real-time event utility of each id's new
				// mode. This runs even if the update failed, because executeQuery returns errors
				// instead of throwing them.
				for(int i=0; type.equals("dc") && i <machineIds.length(); i++)
				{
					RealTimeEventUtil.getInstance().checkAndUpdate(machineIds.getLong(i), Integer.valueOf(jo.optString("fetchMode")));
				}
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			try{
				// Failures in this handler are reported under "errmsg", not the "errorMessage" key
				// that executeQuery uses.
				ret.put("errmsg", "Failed : "+e.getMessage());
			}catch(JSONException e1){
				e1.printStackTrace();
			}
		}	
		
		JsonResponse.getInstance().sendResponse(response, ret.toString());

	}
        /**
         * The diagnostic MXBean interface is loaded by name and dumpHeap is invoked reflectively
         * on the cached proxy. live=true asks for only reachable objects to be dumped. The file
         * goes to user.dir/../logs/java_pid_manual_<millis>.hprof, and the timestamp keeps
         * repeated dumps from reusing an existing name, which dumpHeap refuses. Errors return
         * "Error : " with the exception text and no success flag.
         */
        public static void createHeapDump(HttpServletRequest request, HttpServletResponse response)
    {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try
        {
                if(hotspotMBean == null)
                {
                        String HOTSPOT_BEAN_NAME = "com.sun.management:type=HotSpotDiagnostic";
                        Class clazz = Class.forName("com.sun.management.HotSpotDiagnosticMXBean");
                        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
                        hotspotMBean = ManagementFactory.newPlatformMXBeanProxy(server,HOTSPOT_BEAN_NAME,clazz);
                }
                String fileName = System.getProperty("user.dir")+File.separator+File.separator+".."+File.separator+"logs"+File.separator+"java_pid_manual_"+System.currentTimeMillis()+".hprof";
                boolean live = true;
                Class clazz = Class.forName("com.sun.management.HotSpotDiagnosticMXBean");
                Method m = clazz.getMethod("dumpHeap", String.class, boolean.class);
                m.invoke(hotspotMBean, fileName, live);
                ret.put("success", true);
                ret.put(MESSAGE, rb.getString("adap.support.heap_dump_successfull"));
        }
        catch(Exception e)
        {
                e.printStackTrace();
                try
                {
                        ret.put(MESSAGE, "Error : "+e.getMessage());
                }
                catch(Exception ex)
                {
                        ex.printStackTrace();
                }
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    /**
     * Writes a plain-text dump of every live thread: name, id, state, the full stack (depth
     * Integer.MAX_VALUE), and lock owner and lock name, or "-" when absent. A header line carries
     * the time as hours:minutes:seconds, then year:month:day. The file is
     * user.dir/../logs/Thread_Dump_<millis>.txt and is overwritten if it exists. Any failure
     * returns the localised problem message.
     */
    public static void createThreadDump(HttpServletRequest request, HttpServletResponse response)
    {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try
        {
                StringBuilder dump = new StringBuilder();
                Long time = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss  yyyy:MM:dd");
                String lastmod = format.format(new Date(time));
                dump.append("$ Log is generated at "+lastmod);
                ThreadMXBean threadmxbean = ManagementFactory.getThreadMXBean();
                ThreadInfo[] threadinfos = threadmxbean.getThreadInfo(threadmxbean.getAllThreadIds(),Integer.MAX_VALUE);
                for(ThreadInfo threadinfo : threadinfos)
                {
                        dump.append("\n\nThread Name:");
                        dump.append('"');
                        dump.append(threadinfo.getThreadName());
                        dump.append("\" ");
                        dump.append("\nThread ID:");
                        dump.append('"');
                        dump.append(threadinfo.getThreadId());
                        dump.append("\" ");
                        dump.append("\n java.lang.Thread.State: ");
                        Thread.State sta = threadinfo.getThreadState();
                        dump.append(sta);
                        StackTraceElement[] stacktraceElements = threadinfo.getStackTrace();
                        for(StackTraceElement stacktraceElement : stacktraceElements)
                        {
                                dump.append("\n       at ");
                                dump.append(stacktraceElement);
                        }
                        String lockOwnername = (threadinfo.getLockOwnerName() != null)?threadinfo.getLockOwnerName():"-";
                        String lockName = (threadinfo.getLockName() != null)?threadinfo.getLockName():"-";
                        dump.append("\n Lock Owner Name:"+lockOwnername);
                        dump.append("\n Lock Name:"+lockName);
                        dump.append("\n\n");
                }
                FileWriter write = new FileWriter(System.getProperty("user.dir")+File.separator+File.separator+".."+File.separator+"logs"+File.separator+"Thread_Dump_"+time+".txt",false);
                write.write(dump.toString());
                write.close();
                ret.put("success", true);
                ret.put(MESSAGE, rb.getString("adap.support.thread_dump_successfull"));
        }
        catch(Exception e)
        {
                e.printStackTrace();
                try
                {
                        ret.put(MESSAGE, rb.getString("adap.support.problem_in_thread_dump"));
                }
                catch(Exception ex)
                {
                        ex.printStackTrace();
                }
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
    /**
     * Instance method, reached through getInstance(). It asks NetAppHandler to parse the
     * configuration file and push the results to the database, then audits success. On failure the
     * exception message is used as the audit description and category with status 16, and is also
     * sent back to the client.
     */
    public void parseNetappConfFile(HttpServletRequest request, HttpServletResponse response)
    {
  
        JSONObject ret = new JSONObject();
	AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try
        {
        	NetAppHandler.parseConfFileAndPushToDB(new boolean[] {true,true});
        	ret.put("success", true);
        	ret.put(MESSAGE, rb.getString("adap.netapp.conf_parse_success"));
        	TDHandler.addAuditEntries(
        			ReportUtil.formMap(
        					TDConstants.AUDIT_COLUMNS, 
        					new Object[] { 
        							request.getSession().getAttribute("CREDENTIAL"), 
        							1, 
        							"Run Query", 
        							rb.getString("adap.netapp.conf_parse_success"),
        							8,
        							8,
        							"adap.netapp.conf_parse_success",
        							"-" }));
        }
        catch(Exception e)
        {
                e.printStackTrace();
                ret.put("success", false);
                ret.put(MESSAGE, e.getMessage());
                try {
                	TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"), 1,
								"Run Query", e.getMessage(), 16, 16,
								e.getMessage(), "-" }));
                } catch (Exception ex) {
					ex.printStackTrace();
				}
        }
	JsonResponse.getInstance().sendResponse(response, ret.toString());  
    }
    /**
     * Reads the audit policy status for the named domain twice, with two fixed policy GUIDs, and
     * returns one table set under "domain" and the other under "dc". Each set is built by
     * getPolicyConfJSON.
     */
    public void getPolicyConfiguration(HttpServletRequest request, HttpServletResponse response)
    {
        JSONObject ret = new JSONObject();
        try
        {	
	     String domainName = request.getParameter("domainName");
	     Hashtable policyStatusObject = ADHandler.getPolicyStatus(domainName,"Event Audit","GET","{31B2F340-016D-11D2-945F-00C04FB984F9}",AuditGPOCsvWriter.getInstance(),"true");
	     ret.put("domain",getPolicyConfJSON(policyStatusObject));
	     Hashtable dcpolicyStatusObject = ADHandler.getPolicyStatus(domainName,"Event Audit","GET","{6AC1786C-016F-11D2-945F-00C04fB984F9}",AuditGPOCsvWriter.getInstance(),"true");
	     ret.put("dc",getPolicyConfJSON(dcpolicyStatusObject));
		 
        }
        catch(Exception e)
        {
		e.printStackTrace();
	}	
	JsonResponse.getInstance().sendResponse(response,ret.toString()); 
    }	
    /**
     * Turns a policy status table into two JSON tables, each starting with a header row.
     * "policyStatusKey" holds legacy settings as name=value pairs joined by '%'.
     * "AdvpolicyStatusKey" holds advanced settings as one comma-separated list. "Errors" is passed
     * through under "error".
     */
    private JSONObject getPolicyConfJSON(Hashtable policyStatusObject) throws Exception
    {
	    JSONObject ret = new JSONObject();
        JSONArray arr = new JSONArray();
        JSONArray arr1 = new JSONArray();
	    String policy="";
	    String adv_policy="";
	    String error="";
        String[] pol_head = {"Policy category name", "Settings", "Setting value"};
        String[] adv_head = {"Machine Name","Policy category name", "Policy guid", "Inclusion settings", "Exclusion settings", "Setting value"};
	    policy = (String)policyStatusObject.get("policyStatusKey");
	    adv_policy=(String)policyStatusObject.get("AdvpolicyStatusKey");
	    error=(String)policyStatusObject.get("Errors");
	    // A leading comma would otherwise make the first cell empty and shift every later cell by
	    // one column.
	    if(adv_policy.indexOf(",") == 0)
	    {
	       adv_policy=adv_policy.substring(1,adv_policy.length());
	    }
	    String[] policies = adv_policy.split(",");
	    JSONArray obj = new JSONArray(); 
            for(int i=0;i < adv_head.length;i++)
	    {		
	         obj.put(adv_head[i]);
	    }
 	    arr.put(obj);
  	    obj = new JSONArray();	    
	    for(int i=0; i< pol_head.length;i++)
	    {
	        obj.put(pol_head[i]);
	    }
 	    arr1.put(obj);
	    obj = new JSONArray();
	    // advanced policy values come as a flat list, six columns per row
	    for(int i =0;i<policies.length+1; i++)
	    {
		     // The loop runs to length inclusive so that a row completed by the last value is
		     // still flushed at i == length. For example 12 values are flushed at i=6 and i=12.
		     // Only complete six-cell rows are added, so with 8 values the last two never reach
		     // the table.
		     if(i%6 == 0 && i!= 0)
	             {
		          arr.put(obj);
			  obj = new JSONArray();	
		     }
		if(i!=policies.length)
		{
		 	obj.put(policies[i]);
		}
	    }
	    ret.put("adv_policy",arr);
        // Entries without '=' are skipped. Value 1 reads Success, 2 reads Failure, and anything
        // else reads "Success and Failure"; the raw value is kept as the third cell. For example
        // "AuditLogonEvents=3" becomes [AuditLogonEvents, Success and Failure, 3].
        String[] leg_policy = policy.split("%");
	for(int i=0;i<leg_policy.length;i++)
	{
	    String[] set = leg_policy[i].split("=");
		if(set.length > 1)
		{
			obj=new JSONArray();
			obj.put(set[0]);
			String value = (set[1].trim().equals("1")) ? "Success" : (set[1].trim().equals("2")) ? "Failure":"Success and Failure";
			obj.put(value);
			obj.put(set[1]);
			arr1.put(obj);
		}
	}   
  	ret.put("policy",arr1);   
	ret.put("error",error);
	return ret;
    }	
    /**
     * Fetches RSoP data for the given domain and domain controller, converts it with getRsopConf
     * and tags it with the dc name as received. The handler's error entry is copied into the
     * response. Exceptions produce "Error : " plus the message under "error".
     */
    public static void getRSOPData(HttpServletRequest request, HttpServletResponse response)
    {
        JSONObject ret = new JSONObject();
        try
        {
              AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
              String domainName = request.getParameter("domainName");
	      String dc = request.getParameter("dc");
	      int pingID=0;
              if(pingID == 2)
	      {
		    if(dc.indexOf(".") == -1)
  	  	    {
			 dc=dc +"."+ domainName;
		    } 
	      }
	      Hashtable dcRsopMap = ADHandler.rsopPrintHandler(domainName,dc,pingID);
		if(pingID == 0)
	     	{
		     if(dcRsopMap.get("pingstatus") != null && dcRsopMap.get("pingstatus").equals("dns"))
	      	      {
			     pingID = 2;
		      }
		      else if(dcRsopMap.get("pingstatus") != null && dcRsopMap.get("pingstatus").equals("netbios"))
		      {
			      pingID = 1;
		      }
		} 
	      JSONObject rsopData = getRsopConf(dcRsopMap);
	      rsopData.put("dcName",dc);	
	      ret.put("result",rsopData);
	      ret.put("error",dcRsopMap.get("error"));
	 
	}
        catch(Exception e)
        {
		e.printStackTrace();
		 try
        	{
                	ret.put("error", "Error : "+e.getMessage());
        	}
        	catch(Exception ex)
        	{
                	ex.printStackTrace();
        	}	
	}	
	JsonResponse.getInstance().sendResponse(response,ret.toString());
    }
    
    /**
     * Compares applied audit settings from an RSoP map against the fixed requirements in reqPolicy
     * and builds three sections. "general" holds summary rows from types 100/101 and "detailed"
     * holds full rows from types 1/2, each with a legacy pass and an advanced pass. "other" holds
     * the raw settings of each applied GPO. A null map gives an empty object; a map without
     * AppliedGPOs gives only the "No Data Available" error.
     */
    public static JSONObject getRsopConf(Hashtable rsopMap) throws Exception
    {
	    JSONObject  ret = new JSONObject();
	    Hashtable reqPolicy = new Hashtable();
            String selection="";
            // Each requirement string is "name,required setting,needed yes/no". Advanced entries
            // add a fourth field, the subcategory GUID, which is what getRsopDetails matches on.
            // advancedCategory lists the category keys, and each key names its own list of
            // subcategory requirements.
            reqPolicy.put("legacyConfiguration",new String[] {"AuditPolicyChange,success and failure,yes","AuditAccountManage,success and failure,yes", "AuditObjectAccess,success and failure,yes","AuditDSAccess,success,yes","AuditPrivilegeUse,success and failure,yes","AuditProcessTracking,success and failure,yes" ,"AuditAccountLogon,success and failure,yes" ,"AuditLogonEvents,success and failure,yes" ,"AuditSystemEvents,success and failure,yes"});
	    reqPolicy.put("advancedCategory", new String[] {"Policy Change","Account Management","Object Access","DS Access","Privilege Use","Detailed Tracking","Account Logon","Logon/Logoff","System"});
	    reqPolicy.put("Policy Change", new String[] {"Audit Policy Change,success and failure,yes,0CCE922F-69AE-11D9-BED3-505054503030","Authentication Policy Change,success,yes,0CCE9230-69AE-11D9-BED3-505054503030", "Authorization Policy Change,success,yes,0CCE9231-69AE-11D9-BED3-505054503030","Filtering Platform Policy Change,not required,no,0CCE9233-69AE-11D9-BED3-505054503030","MPSSVC Rule-Level Policy Change,not required,no,0CCE9232-69AE-11D9-BED3-505054503030","Other Policy Change Events,not required,no,0CCE9234-69AE-11D9-BED3-505054503030"});
	    reqPolicy.put("Account Management", new String[] {"Application Group Management,not required,no,0CCE9239-69AE-11D9-BED3-505054503030","Computer Account Management,success,yes,0CCE9236-69AE-11D9-BED3-505054503030", "Distribution Group Management,success,yes,0CCE9238-69AE-11D9-BED3-505054503030","Other Account Management Events,not required,no,0CCE923A-69AE-11D9-BED3-505054503030","Security Group Management,success,yes,0CCE9237-69AE-11D9-BED3-505054503030","User Account Management,success and failure,yes,0CCE9235-69AE-11D9-BED3-505054503030"});
	    reqPolicy.put("Object Access", new String[] {"Application Generated,not required,no,0CCE9222-69AE-11D9-BED3-505054503030","Certification Services,success and failure,yes,0CCE9221-69AE-11D9-BED3-505054503030", "Detailed File Share,not required,no,0CCE9244-69AE-11D9-BED3-505054503030","File Share,not required,no,0CCE9224-69AE-11D9-BED3-505054503030","File System,success and failure,yes,0CCE921D-69AE-11D9-BED3-505054503030","Filtering Platform Connection,not required,no,0CCE9226-69AE-11D9-BED3-505054503030","Filtering Platform Packet Drop,not required,no,0CCE9225-69AE-11D9-BED3-505054503030","Handle Manipulation,success and failure,yes,0CCE9223-69AE-11D9-BED3-505054503030","Kernel Object,not required,no,0CCE921F-69AE-11D9-BED3-505054503030","Other Object Access Events,success,yes,0CCE9227-69AE-11D9-BED3-505054503030","Registry,not required,no,0CCE921E-69AE-11D9-BED3-505054503030","SAM,not required,no,0CCE9220-69AE-11D9-BED3-505054503030"});
	    reqPolicy.put("DS Access", new String[] {"Detailed Directory Service Replication,not required,no,0CCE923E-69AE-11D9-BED3-505054503030","Directory Service Access,success,yes,0CCE923B-69AE-11D9-BED3-505054503030", "Directory Service Changes,success,yes,0CCE923C-69AE-11D9-BED3-505054503030","Directory Service Replication,not required,no,0CCE923D-69AE-11D9-BED3-505054503030"});
	    reqPolicy.put("Privilege Use", new String[] {"Non Sensitive Privilege Use,not required,no,0CCE9229-69AE-11D9-BED3-505054503030","Sensitive Privilege Use,not required,no,0CCE9228-69AE-11D9-BED3-505054503030", "Other Privilege Use Events,not required,no,0CCE922A-69AE-11D9-BED3-505054503030"});
	    reqPolicy.put("Detailed Tracking", new String[] {"DPAPI Activity,not required,no,0CCE922D-69AE-11D9-BED3-505054503030","Process Creation,success,yes,0CCE922B-69AE-11D9-BED3-505054503030", "Process Termination,success,yes,0CCE922C-69AE-11D9-BED3-505054503030","RPC Events,not required,no,0CCE922E-69AE-11D9-BED3-505054503030"});
	    reqPolicy.put("Account Logon", new String[] {"Credential Validation,not required,no,0CCE923F-69AE-11D9-BED3-505054503030","Kerberos Authentication Service,success and failure,yes,0CCE9242-69AE-11D9-BED3-505054503030", "Kerberos Service Ticket Operations,not required,no,0CCE9240-69AE-11D9-BED3-505054503030","Other Logon/Logoff Events,success,yes,0CCE921C-69AE-11D9-BED3-505054503030"});
	    reqPolicy.put("Logon/Logoff", new String[] {"Account Lockout,not required,no,0CCE9217-69AE-11D9-BED3-505054503030","IPsec Extended Mode,not required,no,0CCE921A-69AE-11D9-BED3-505054503030", "IPsec Main Mode,not required,no,0CCE9218-69AE-11D9-BED3-505054503030","IPsec Quick Mode,not required,no,0CCE9219-69AE-11D9-BED3-505054503030","Logoff,success,yes,0CCE9216-69AE-11D9-BED3-505054503030","Logon,success and failure,yes,0CCE9215-69AE-11D9-BED3-505054503030", "Network Policy Server,success and failure,yes,0CCE9243-69AE-11D9-BED3-505054503030","Other Logon/Logoff Events,success,yes,0CCE921C-69AE-11D9-BED3-505054503030","Special Logon,not required,no,0CCE921B-69AE-11D9-BED3-505054503030"});
	    reqPolicy.put("System", new String[] {"IPsec Driver,not required,no,0CCE9213-69AE-11D9-BED3-505054503030","Other System Events,not required,no,0CCE9214-69AE-11D9-BED3-505054503030", "Security State Change,success,yes,0CCE9210-69AE-11D9-BED3-505054503030","Security System Extension,success,yes,0CCE9211-69AE-11D9-BED3-505054503030","System Integrity,not required,no,0CCE9212-69AE-11D9-BED3-505054503030"});
	    int i=0;
	    Hashtable test;
	    if(rsopMap != null)	
	    {
		    ArrayList appliedList=new ArrayList();
		    ArrayList appliedIDList=new ArrayList();
		    appliedList=(ArrayList)rsopMap.get("AppliedGPOs");
		    appliedIDList=(ArrayList)rsopMap.get("AppliedGPOID");
		    if(appliedList != null)
		    {	
			ArrayList<String> policySetting=new ArrayList<String>();
			JSONArray general = new JSONArray();
			ret.put("general",general);
		    	// Pass 0 summarises legacy settings (type 100) and pass 1 advanced settings (type
		    	// 101). Each pass adds one entry to "general", with a categories array filled from
		    	// getRsopDetails.
		    	for (i=0;i<2;i++)
		     	{
		    		 if(i==0)
		    	  	 {
				  	selection="AppliedAuditPolicy";
		     	     	 }
		     	    	 else if(i==1)
		     	    	 {
				 	selection="AppliedAdvAuditPolicy";
		    	    	 }
		     	    	 // Type 100 returns one key, "auditPolicy"; type 101 returns one key per
		     	    	 // advanced category. Hashtable iteration order is unspecified, so the
		     	    	 // order of categories can vary.
		     	    	 test=getRsopDetails((ArrayList)rsopMap.get(selection),reqPolicy,i+100);
		     	    	 Set<String> keys=test.keySet();
		     	    	 int coun=0;
			     	 JSONObject type = new JSONObject();
			     	 general.put(type);
				 type.put("name",selection);
			     	 JSONArray categories = new JSONArray();
			     	 type.put("categories",categories);
		     	     	 for (String key: keys)
		     	     	 { 
			     	     	JSONObject cate = new JSONObject();
			     	     	categories.put(cate);
				     	cate.put("name",key);
				     	policySetting=(ArrayList)test.get(key);
				     	int policySetting_size = policySetting.size();
					if(policySetting != null && policySetting_size > 0)
					{	
				             JSONArray rows = new JSONArray();
				             cate.put("rows",rows);
				             for(int pol=0;pol<policySetting_size;pol++)
				             {
					        	// Summary strings have five fields: flag, name, applied, required,
					        	// and yes/no/noneed. The first four become columns; the fifth
					        	// picks the style, with "no" marked text-danger and anything else
					        	// text-info.
					        	String[] list=policySetting.get(pol).split(",");
				     			JSONObject row = new JSONObject();
				     			JSONArray columns = new JSONArray();	
				 			for(int j=0;j<list.length-1;j++)
				 			{	 		 
				 	     			columns.put(list[j]);
				 			}
				 			row.put("columns",columns);
	     			     			if(list[4].equals("no"))
				     			{
				     			    	row.put("style","text-danger");
				     			}
				     		 	else
				     		 	{
				     			    	row.put("style","text-info");
				     		 	}
					    		 rows.put(row);
				     		}						
					}
			     			else
			     			{
					     		 // With nine advanced categories, coun reaches 8 only at the ninth
					     		 // empty one. "No Data Available" is therefore set on the advanced
					     		 // pass only when every category is empty, and on the legacy pass
					     		 // as soon as its single list is empty. An empty category still
					     		 // keeps its named entry.
					     		 if(i == 1 && coun !=8)
					     		 {
						    	 	coun++;
						    	 	continue;
					     		 }
					     		 type.put("error","No Data Available");
			     		 	}
						 
		     	     	 }
		     	}
		     	JSONArray detailed = new JSONArray();
		     	ret.put("detailed",detailed);
		     	// Same two passes for the "detailed" section, using types 1 and 2 so
		     	// getRsopDetails returns the six-field rows.
		     	for (i=0;i<2;i++)
		     	{
			     	if(i==0)
				{
				      selection="AppliedAuditPolicy";
			      	}
			      	else if(i==1)
		     	      	{
					selection="AppliedAdvAuditPolicy";
			      	}
			      	test=getRsopDetails((ArrayList)rsopMap.get(selection),reqPolicy,i+1);
			      	Set<String> keys=test.keySet();
			      	int coun=0;
				JSONObject type = new JSONObject();
				detailed.put(type);
				type.put("name",selection);
				JSONArray categories = new JSONArray();
				type.put("categories",categories);
			      	for (String key: keys)
			      	{ 
				     	JSONObject cate = new JSONObject();
				     	categories.put(cate);
	 				cate.put("name",key);
	 				policySetting=(ArrayList)test.get(key);
	 				int policySetting_size = policySetting.size();

	 				if(policySetting != null && policySetting_size > 0)
	 				{	
		 				JSONArray rows = new JSONArray();
		 				cate.put("rows",rows);
		 				for(int pol=0;pol<policySetting_size;pol++)
		 				{
			 				// Detailed strings have six fields: name, applied, applied-third-field
			 				// or "-", required, needed, and status. The first four become columns.
			 				// Needed "yes" with "configured" is text-success, "yes" with "not
			 				// configured" is text-danger, and everything else (not required) is
			 				// text-info.
			 				String[] list=policySetting.get(pol).split(",");
	 			     			JSONObject row = new JSONObject();
	 			     			JSONArray columns = new JSONArray();	
	 				 		for(int j=0;j<list.length-2;j++)
	 				 		{	 		 
	 		 	     				columns.put(list[j]);
				 			}
	 	 	     		 		row.put("columns",columns);
	 				 		if(list[4].equals("yes") && list[5].equals("configured"))
				 			{
	 				 	    		row.put("style","text-success");
	 			     		 	}
				 	 		else if(list[4].equals("yes") && list[5].equals("not configured"))
				 			{
		 				     	row.put("style","text-danger");
			 			     	}
						 	else
			 			     	{
				    	 			row.put("style","text-info");
			     			    	}
			 				rows.put(row);
					 	}
				 	}
	 	     			else
	 				{
				     		 if(i == 1 && coun !=8)
					 	 {
						 	coun++;
					 		continue;
				     		 }
						 type.put("error","No Data Available");
					}
			      }
		     }
		     // For each applied GPO, the map is read under its id plus "POL" (legacy) and then
		     // plus "POLADV" (advanced); for example id "G1" gives "G1POL" and "G1POLADV".
		     // appliedIDList and appliedList must line up by index, because the category name is
		     // taken from appliedList at the same position. Rows are copied with every field and
		     // no styling.
		     if(appliedList.size() > 0)
		     {
			     int appliedList_size = appliedList.size();
			     JSONArray other = new JSONArray();
			     ret.put("other",other);
			     for(int app =0;app<appliedList_size;app++)
			     {
				     String legacy = (String)appliedIDList.get(app);
			             legacy=legacy.concat("POL");
			             for(i=0;i<2;i++)
			             {
				           String title;
				     	   if(i==1) 
					   { 
					   	legacy=legacy+"ADV";
						title="Advanced Audit Policy";
			     		   }
			             	   else
					   {
							title="Audit Policy";
			                }
					policySetting=(ArrayList)rsopMap.get(legacy);
					int policySetting_size = policySetting.size();
					int pol=0;
					JSONObject type = new JSONObject();
					other.put(type);
					type.put("name",title);
					JSONArray categories = new JSONArray();
					type.put("categories",categories);	
					if(policySetting_size > 0)
					{	
			     			JSONObject cate = new JSONObject();
			     			categories.put(cate);
	 				 	cate.put("name",appliedList.get(app));			 
				 		JSONArray rows = new JSONArray();
						cate.put("rows",rows);
						 for(pol=0;pol<policySetting_size;pol++)
						 {
			    				 String[] list=policySetting.get(pol).split(",");
	 			     			 JSONObject row = new JSONObject();
	 			     			 JSONArray columns = new JSONArray();	
	 				 		 for(int j=0;j<list.length;j++)
	 				 		 {	 		 
	 				 	     	         columns.put(list[j]);
				 			 }
		 			 	         row.put("columns",columns);														      
	 		 		 		 rows.put(row);
	 					}
					}
				}
			    }
                        }
		 }
		 else
	    	 {
			    ret.put("error","No Data Available");
		 }       
	}     
		return ret;
    }
    // type 1 and 100 check the legacy policies, others the advanced categories; 100 and 101 give summary rows
    public static Hashtable getRsopDetails(ArrayList<String> policyDetails,Hashtable reqPolicy,int type)
    {
	    
			// For every required entry, applied entries of the form "key,code,…,value" are scanned
			// until one matches. Codes 3, 2, 1 and 0 become success and failure, failure, success
			// and no audit. A setting counts as configured when the requirement is "yes" and the
			// applied value equals the required one or is "success and failure". For example
			// required "Logon,success and failure,yes,…" with code 1 is not configured, and with
			// code 3 it is configured.
			Hashtable result=new Hashtable();
			String[] list;
			// Advanced requirements are matched on their GUID field (index 3); legacy ones on
			// their name (index 0) against the first field of each applied entry.
			int index=3;	
			String[] categoryList;
			if(type == 1 || type ==100)  
			{
				categoryList=new String[] {"legacyConfiguration"};
				index=0;
			}
			else
			{
				categoryList=(String[])reqPolicy.get("advancedCategory");
			}
			int categoryList_length = categoryList.length;
			for(int i=0;i<categoryList_length;i++)
			{
			    ArrayList<String> modified=new ArrayList<String>();
			    ArrayList<String> policyResult=new ArrayList<String>();
			    list=(String[])reqPolicy.get(categoryList[i]);
			    int list_length = list.length;
			    for(int k=0;k<list_length;k++)
			    {
				String req[]=list[k].split(",");
				int policyDetails_size = policyDetails.size();	
				for(int j=0;j<policyDetails_size;j++)
				{
			
					String applied[]=policyDetails.get(j).split(",");
					if(req[index].equalsIgnoreCase(applied[0]))
					{
						if(applied[1].equals("3"))
						{
							applied[1]="success and failure";
						}
						else if(applied[1].equals("2"))
						{
							applied[1]="failure";
						}
						else if(applied[1].equals("1"))
						{
							applied[1]="success";
						}
						else if(applied[1].equals("0")) 
						{
							applied[1]="no audit";
						}	
						if ((applied[1].equals(req[1]) || applied[1].equals("success and failure")) && req[2].equals("yes"))
						{
							modified.add(req[0]+","+applied[1]+","+applied[3] +","+req[1]+","+req[2]+","+"configured");
							policyResult.add("*"+","+req[0]+","+applied[1]+","+req[1]+","+"yes");
						}
						else
						{	
							if(req[2].equals("no"))
							{
								modified.add(req[0]+","+applied[1]+","+applied[3]+","+"not required"+","+req[2]+","+"not required");
								policyResult.add(" "+","+req[0]+","+applied[1]+","+req[1]+","+"noneed");
							}
							else
							{	
								modified.add(req[0]+","+applied[1]+","+applied[3] +","+req[1]+","+req[2]+","+"not configured");
								policyResult.add("*"+","+req[0]+","+applied[1]+","+req[1]+","+"no");
							}
						}
						break;
		
					}	
					else if(j == policyDetails_size-1)
					{
						if(req[2].equals("yes"))
						{
							modified.add(req[0]+","+"no audit"+","+"-"+","+req[1]+","+req[2]+","+"not configured");
							policyResult.add("*"+","+req[0]+","+"no audit"+","+req[1]+","+"no");
						}
						else
						{
							modified.add(req[0]+","+"no audit"+","+"-"+","+"not required"+","+req[2]+","+"not required");
							policyResult.add(" "+","+req[0]+","+"no audit"+","+req[1]+","+"noneed");
						}
					}
		
				}
		    	   }	
			 // Types 100 and 1 run over the single legacy category and store it under
			 // "auditPolicy". Type 101 stores summary rows under each category name, and any other
			 // type stores the detailed rows that way.
			 if(type == 100)
		   	 {
		   		result.put("auditPolicy",policyResult);
		 	 }
		 	 else if(type == 1)
		 	 {
		 	        result.put("auditPolicy",modified);
		 	 }
			 else if(type == 101)
	                 {
				result.put(categoryList[i],policyResult);
		         }
	 		 else
			 {
		 		 result.put(categoryList[i],modified);
		         }
			}	
			return result;
    }	    	
    /**
     * Always answers with message "Success" and success true.
     */
    public static void template(HttpServletRequest request, HttpServletResponse response)
    {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try
        {
		ret.put("message", "Success");
		ret.put("success", true);
        }
        catch(Exception e)
        {
                try
                {
                        ret.put("message", "Error : "+e.getMessage());
                }
                catch(Exception ex)
                {
                        ex.printStackTrace();
                }
                e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }
	/**
	 * "get" returns the domainListArray from the GPO watcher details. "set" stores the
	 * selectedDomains array and returns the localised confirmation. A missing selectedDomains
	 * array throws, and the failure text with the exception message is returned under "message".
	 */
	public static void gpoWatcherConfig(HttpServletRequest request, HttpServletResponse response) {
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			String data = request.getParameter("data");
			JSONObject jo = new JSONObject(data);
			String action = jo.optString("action");
			if (action.equals("get")) {
				JSONObject watcherDetails = GPOManagementListener.getGpoWatcherDetails();
				ret.put("domainListArray", watcherDetails.get("domainListArray"));
			} else if (action.equals("set")) {
				GPOManagementListener.setGpoWatcherDetails(jo.getJSONArray("selectedDomains"));
				ret.put(MESSAGE, rb.getString("adap.RunQuery.gpoWatcher_updated_successfully_restart_adap"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret.put(MESSAGE, rb.getString("adap.RunQuery.gpoWatcher_updation_failed") + " :: " + e.getMessage());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}

	/**
	 * Starts a new thread on every call and returns at once, so the caller is not told whether the
	 * agent configuration sync succeeded.
	 */
	public static void syncGeneralConfWithAgent() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				AgentSyncTaskUtil.synAgentConfiguration(ManageAgentConfig.GENERAL_CONF);
			}
		});
		thread.start();
	}
}
