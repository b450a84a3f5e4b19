/*
 * Serves one GET endpoint that turns backup on or off for a domain and reports the outcome as
 * JSON. It also offers static helpers for other code: writing backup and restore audit entries,
 * copying domain and domain controller details into the backup module's domain store, checking
 * delegated tabs, and seeding locale rows. A request to the enable path goes through enableBackup.
 * That method checks the license and domain state, fetches and unpacks the ES package when the
 * search service is missing, and calls DomainSettingsAction.enableDomain. It then writes an audit
 * entry through updateHDDAudit, which builds its text with getAuditName, getAuditInfo and
 * getAuditMessage. Most methods catch and print every exception rather than throw, so callers see
 * null, 0, false, an empty list or no effect.
 */
package com.adventnet.sym.adsm.common.server.rmp;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.NativeError;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.calvodex.ads.fw.common.i18n.I18NUtil;
import com.calvodex.ads.fw.domain.ADSDomainHandler;
import com.calvodex.rmp.common.LogWriter;
import com.calvodex.rmp.dashboard.QuickBackupNow;
import com.calvodex.rmp.settings.DomainSettings;
import com.calvodex.rmp.settings.DomainSettingsAction;
import com.calvodex.rmp.util.FileUtil;
import com.calvodex.rmp.util.RMPDomainHandler;
import com.calvodex.rmp.util.RmpPaths;
import com.zoho.framework.utils.archive.SevenZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class RMPIntegrationHandler extends HttpServlet {

	/**
	 * Only the exact URI /adBackup/enableBackup is handled. Any other GET gets an empty response,
	 * and exceptions are printed instead of reaching the container.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			if (request.getRequestURI().equals("/adBackup/enableBackup")) {
				enableBackup(request, response);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Expects a req parameter holding JSON with domainId and toSet. errorId starts at -3 and is
	 * overwritten by whichever step decides the outcome: -5 for empty domain properties, -1 for
	 * the license check, -4 or -6 for the ES fetch, -2 when enableDomain returns -1, and 100 on a
	 * first-time enable. The JSON reply is written even when a step inside the try throws.
	 */
	public void enableBackup(HttpServletRequest request, HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		JSONObject jsonObject = new JSONObject();
		boolean isSuccess = false;
		int errorId = -3;
		try {
		    HttpSession session = request.getSession();
			JSONObject req = new JSONObject(request.getParameter("req"));
			String domainId = req.get("domainId").toString();
			String toSet = req.get("toSet").toString();
			// actionId becomes 3 when toSet is "true" in any case and 4 for every other value,
			// including text that is neither true nor false. It is recorded as ACTIVITY_TYPE_ID in
			// the audit entry.
			Long actionId = -1L;
			String dnName = "";
			String loginName = "";
			if (toSet.equalsIgnoreCase("true")) {
				actionId = 3L;
			}
			else {
				actionId = 4L;
			}
			boolean noDomainEnabled = false;
			// This can be null when the session has no username. It is filled from the request
			// principal only if the ES check later passes.
			loginName = (String) session.getAttribute("username");
			// True when disabling, or when enabling while no domain is enabled yet. For example,
			// toSet "TRUE" with 0 enabled domains gives true, so the license check below cannot
			// block it. toSet "yes" gives false.
			if ((toSet.equalsIgnoreCase("true") && DomainSettings.getEnabledDomainsCount() == 0) || toSet.equalsIgnoreCase("false")) {
				noDomainEnabled = true;
			}
			Properties domainDetails = RMPDomainHandler.getDomainDetailsById(Long.parseLong(domainId));
			dnName = domainDetails.getProperty("DOMAIN_NAME");
			LogWriter.general.info("Enable domain for backup: " + dnName);
			Properties domainProp = DomainHandler.getDomainDetails(domainDetails, false, rb);
			// An empty result skips the license check, the ES fetch and the enable step, but the
			// audit entry is still written.
			if (domainProp.isEmpty()) {
				errorId = -5;
			}
			else if ((LicenseUtil.getLicenseType().equals("F") && (!noDomainEnabled)) ||
				(LicenseUtil.getLicenseType().equals("R") && (!LicenseUtil.isRMPModuleLicensed()) && (!noDomainEnabled))) {
				// Reached for license type "F", or for type "R" without the module licensed, but
				// only while noDomainEnabled is false. So these license states never block a
				// disable or the first enable.
				errorId = -1;
			}
			else {
				// Check Elastic Search
				boolean isEsAvailable = false;
				if (CommonUtil.isElasticSearchAvailable()) {
					isEsAvailable = true;
				}
				else {
					// These streams are declared outside the try so the finally block can close
					// them if the download or the write fails partway.
					FileOutputStream fos = null;
					ReadableByteChannel rbc = null;
					try {
						File dir = new File(RmpPaths.ES_PATH);
						if (!dir.exists()) {
							// If the directory cannot be created, the FileOutputStream below
							// throws and the catch sets errorId to -4.
							dir.mkdirs();
						}
						URL esZipUrl = new URL("https://downloads.example/dnd/ES.zip");
						rbc = Channels.newChannel(esZipUrl.openStream());
						String esZipLocation = RmpPaths.ES_PATH + "\\ES.zip";
						fos = new FileOutputStream(esZipLocation);
						// Copies from the URL stream into the file starting at position 0, with
						// Long.MAX_VALUE as the byte limit.
						fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
						// The streams are closed before extraction so the archive on disk is
						// complete. The second close in finally has no effect on streams that are
						// already closed.
						fos.close();
						rbc.close();
						// Extract Zip file using SevenZipUtils
						String sevenZipPath = SevenZipUtils.get7zPath();
						// Runs the archive tool's x command on the zip. The working directory is
						// ES_PATH, so the contents are extracted there.
						List<String> params = Arrays.asList(sevenZipPath, "x", esZipLocation);
						ProcessBuilder processBuilder = new ProcessBuilder(params);
						processBuilder.directory(dir);
						File esOutputFile = new File((RmpPaths.RMP_ROOT_DIR + File.separator + "logs" + File.separator + "ESExtractOutput.txt"));
						// The output log has a fixed name and is appended across runs. The error
						// log name carries the current millisecond time, so each run starts with a
						// new, empty error file, and the length check below depends on that.
						File esErrorFile = new File((RmpPaths.RMP_ROOT_DIR + File.separator + "logs" + File.separator + "ESExtractError_" + System.currentTimeMillis() + ".txt"));
						esOutputFile.createNewFile();
						esErrorFile.createNewFile();
						processBuilder.redirectOutput(ProcessBuilder.Redirect.appendTo(esOutputFile));
						processBuilder.redirectError(ProcessBuilder.Redirect.appendTo(esErrorFile));
						Process process = processBuilder.start();
						// The request thread blocks here until extraction finishes.
						int errorCode = process.waitFor();
						// Success needs both exit code 0 and an empty error log. Any stderr
						// output, even with exit code 0, gives -6 and leaves the zip in place.
						if (errorCode == 0 && esErrorFile.length() <= 0) {
							FileUtil.deleteFile(esZipLocation);
							isEsAvailable = true;
						}
						else {
							isEsAvailable = false;
							errorId = -6;
						}
					} catch (Exception e) {
						e.printStackTrace();
						errorId = -4;
					}
					finally {
						if (fos != null) {
							fos.close();
						}
						if (rbc != null) {
							rbc.close();
						}
					}
				}
				// The domain is enabled or disabled only when ES is available. Otherwise errorId
				// keeps the value set by the fetch.
				if (isEsAvailable) {
					if (loginName == null) {
						loginName = request.getUserPrincipal().getName();
					}
					JSONObject obj = new JSONObject();
					obj.put("domain", domainDetails.getProperty("DOMAIN_NAME"));
					// "false" in any case is passed on as "false", and every other value is passed
					// on as "true". For example, toSet "no" records actionId 4 but passes "true"
					// here.
					if (toSet.equalsIgnoreCase("false")) {
						obj.put("toSet", "false");
					}
					else {
						obj.put("toSet", "true");
					}
					int tempError = DomainSettingsAction.enableDomain(obj);
					// Runs after every enableDomain call, whatever its result.
					LicenseUtil.setRMPLicense();
					// A result of 0 maps to errorId -3, a result of -1 maps to -2, and any other
					// value counts as success. This is the only place isSuccess becomes true.
					if (tempError == 0) {
						errorId = -3;
					}
					else if (tempError == -1) {
						errorId = -2;
					}
					else {
						if (toSet.equalsIgnoreCase("true")) {
							// Runs only when enabling. A true result sets errorId to 100; a false
							// result leaves -3 alongside isSuccess true.
							boolean firstTime = QuickBackupNow.enableDomainAdmp(domainDetails.getProperty("DOMAIN_NAME"), loginName);
							if (firstTime) {
								errorId = 100;
							}
						}
						isSuccess = true;
					}
				}
			}
			// Audit Log
			try {
				// Written for both success and failure. An error here is only printed, so the
				// reply below is still sent. This step is skipped if the outer try threw before
				// reaching it.
				JSONObject auditObject = new JSONObject();
				auditObject.put("STATUS", !isSuccess ? "Failed" : "Success");
				auditObject.put("CATEGORY_ID", 1L);
				auditObject.put("ACTIVITY_TYPE_ID", actionId);
				auditObject.put("DOMAIN_NAME", dnName);
				updateHDDAudit(auditObject);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// When the outer try failed, isSuccess stays false and errorId keeps its last value, -3 if
		// nothing changed it.
		jsonObject.put("isSuccess", isSuccess);
		jsonObject.put("errorId", errorId);
		response.setContentType("application/json");
		PrintWriter writer = response.getWriter();
		writer.print(jsonObject.toString());
	}

	/**
	 * Builds one audit row from a JSON description and hands it to TDHandler.backupAuditEntry.
	 * Returns ACTIVITY_TYPE_ID on success. Returns 0 if anything throws, such as a missing
	 * CATEGORY_ID or ACTIVITY_TYPE_ID, or a missing STATUS in categories 1, 2 and 3.
	 */
	public static long updateHDDAudit(JSONObject auditDetails) {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		Credential cred = AuthUtil.getUserCredential();
		Long loginID = null;
		String technicianName = null,moreInfo=null;
		try {
			// LOGIN_ID and TECHNICIAN_NAME are optional; when absent, null is passed to
			// backupAuditEntry.
			if(auditDetails.has("LOGIN_ID")) {
				loginID = Long.valueOf(auditDetails.get("LOGIN_ID").toString());
			}
			if(auditDetails.has("TECHNICIAN_NAME")) {
				technicianName = auditDetails.get("TECHNICIAN_NAME").toString();
			}
			String msg = null;
			int access_id=0,action_id=0;

			int event_type = 0;
			Long categoryId = auditDetails.getLong("CATEGORY_ID");
			Long activityId = auditDetails.getLong("ACTIVITY_TYPE_ID");
			String domain_name= "";
			// ACTIVITY_OBJECT takes priority over DOMAIN_NAME, both for the text after the message
			// and for the domain argument of the entry.
			if(auditDetails.has("ACTIVITY_OBJECT")){
				domain_name= auditDetails.getString("ACTIVITY_OBJECT");
			}
			else if(auditDetails.has("DOMAIN_NAME")){
				domain_name= auditDetails.getString("DOMAIN_NAME");
			}

			// This name is used as a resource key in category 1 and in the non-13 restore branch,
			// and it also fills the audit-name column.
			String audit_name = getAuditName(activityId);

			// For category 1, event_type is 16 only when STATUS is "Failed" and 8 otherwise. For
			// example, the "Success" status sent by enableBackup gives 8.
			if(categoryId.compareTo(1L) == 0) {
				//Audit message for the AD Backup
				if(auditDetails.getString("STATUS").equalsIgnoreCase("Failed")) {
					event_type = 16;
				}
				else {
					event_type = 8;
				}
				msg =rb.getString(audit_name)+ " - " + domain_name;
				access_id = 8;
				action_id = 4;
				moreInfo = getAuditInfo(auditDetails);
			}
			else if(categoryId.compareTo(3L) == 0){ //AD Restore
				// Only STATUS values Initiated, Failed, Interrupted and Completed set msg here.
				// Any other value leaves msg null and event_type 0.
				if(activityId.compareTo(13L) == 0){//Restore for User/Group
		            String reqInfo = "";
		            String objectName = "";
					String requestName = auditDetails.optString("REQUEST_NAME","");
		            JSONObject audit_param = (auditDetails.optJSONObject("AUDIT_PARAMS",null));
		            // normal_param is never null, so the has("more") checks below cannot fail on a
		            // missing NORMAL object.
		            JSONObject normal_param = audit_param != null ? (audit_param.optJSONObject("NORMAL", new JSONObject())) : new JSONObject();
		            objectName = auditDetails.optString("OBJECT_NAME","");
					if(!objectName.isEmpty()) {
						// A non-empty object name is wrapped as {label:name} using the localized
						// column label. An empty name stays empty and adds nothing to moreInfo.
						objectName = "{"+rb.getString("adap.AUDReportColumns.column_display_name.Object_Name")+":"+objectName+"}";
					}
					reqInfo = "{"+rb.getString("adap.reports.Request_Name")+":"+requestName+"}" ;

					if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Initiated")) {
							// Only the presence of RevertRequest matters; its value is never read.
							if(auditDetails.has("RevertRequest"))
								msg =rb.getString("adap.Audit.rmp.audit_revert_request_initiate")+ " - " +domain_name;
							else
								msg =rb.getString("adap.Audit.rmp.audit_restored")+ " - " +domain_name;
							moreInfo = reqInfo;
							event_type = 8;
					}

					if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Failed") || auditDetails.get("STATUS").toString().equalsIgnoreCase("Interrupted") ) {
							event_type = 16;
							if(auditDetails.has("RevertRequest"))
								msg =rb.getString("adap.Audit.rmp.audit_revert_request_initiate")+ " - " +domain_name;
							else
								msg =rb.getString("adap.TechnicianConfiguration.rmp.ad.audit_restore.Failed")+ " - " +domain_name;
							// With a "more" key, the text is "{request} - more". Without it, the
							// text is the request, the object name and the NORMAL JSON joined by
							// "," and "-". Without AUDIT_PARAMS it is null, which is later shown
							// as "-".
							moreInfo = (audit_param != null  ? (normal_param.has("more") ? reqInfo+" - "+normal_param.getString("more")  : reqInfo+","+objectName +"-"+audit_param.get("NORMAL").toString()) : null);
					}

					if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Completed") ) {
						msg =rb.getString("adap.TechnicianConfiguration.rmp.ad.audit_restore.completed")+ " - " +domain_name;
						event_type = 8;
						moreInfo = (audit_param != null  ? (normal_param.has("more") ? reqInfo+" - "+normal_param.getString("more")  : reqInfo+","+objectName +"-"+audit_param.get("NORMAL").toString()) : null);
					}
		        } else { //Restore for others,(Eg :OU)
					// Initiated gives a generic message with no moreInfo. Every other status
					// requires OBJECT_NAME; if it is missing, get throws and the method returns 0.
					if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Initiated")) {
						msg =rb.getString("adap.Audit.rmp.restored")+ " - " +domain_name;
					}
					else {
						moreInfo = getAuditInfo(auditDetails);
						msg = auditDetails.get("OBJECT_NAME").toString()+ " " +rb.getString(audit_name) + " - " +domain_name ;
					}
					if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Failed") || (auditDetails.get("STATUS").toString().equalsIgnoreCase("Interrupted"))) {
						event_type = 16;
					}
					else {
						event_type = 8;
					}
				}
				access_id = 8;
				action_id = 4;
			}
			else if(categoryId.compareTo(2L) == 0){
				if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Failed") || (auditDetails.get("STATUS").toString().equalsIgnoreCase("Interrupted"))) {
					event_type = 16;
				}
				else {
					event_type = 8;
				}
				msg = getAuditMessage(activityId.intValue(), auditDetails)+ " - " +domain_name ;
				access_id=4;
				action_id = 1;
			}
			// Any other category still writes an entry, with msg null and access_id, action_id and
			// event_type all 0.
			TDHandler.backupAuditEntry(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {cred,action_id,rb.getString("adap.ADAPUserRoleActions.rmp.AD_Backup"),msg,access_id,event_type,audit_name,moreInfo != null ? moreInfo : "-"}),loginID,domain_name,technicianName);
			return activityId;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}

	/**
	 * Returns the NORMAL object inside AUDIT_PARAMS as JSON text. AUDIT_PARAMS is reparsed from
	 * its string form, so it may arrive as an object or as JSON text. Returns null when
	 * AUDIT_PARAMS is missing, NORMAL is missing, or parsing fails.
	 */
	public static String getAuditInfo(JSONObject auditDetails) {
		try {
			if(!auditDetails.has("AUDIT_PARAMS") || auditDetails.get("AUDIT_PARAMS") == "") {
				return null;
			}
			JSONObject audit_params = new JSONObject(auditDetails.get("AUDIT_PARAMS").toString());
			JSONObject normal_params = new JSONObject(audit_params.get("NORMAL").toString());
			return normal_params.toString();
		}catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Only activities 7 and 8 produce text; any other id returns null. A status other than the
	 * four named ones falls to the partial_completed key.
	 */
	public static String getAuditMessage(int audit, JSONObject auditDetails) {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		String msg = null;
		switch (audit) {
			case 7:
				if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Initiated")){
					msg = rb.getString("adap.TechnicianConfiguration.rmp.full_backup.Initiated");
				}
				else if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Completed")) {
					msg = rb.getString("adap.TechnicianConfiguration.rmp.full_backup.completed");
				}
				else if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Failed")) {
					msg = rb.getString(("adap.TechnicianConfiguration.rmp.full_backup.completed"));
				}
				else if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Interrupted")) {
					msg = rb.getString(("adap.TechnicianConfiguration.rmp.full_backup.Interrupted"));
				}
				else {
					msg = rb.getString(("adap.TechnicianConfiguration.rmp.full_backup.partial_completed"));
				}
			break;
			case 8:
				if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Initiated")){
					msg = rb.getString("adap.TechnicianConfiguration.rmp.inc_backup.Initiated");
				}
				else if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Completed")) {
					msg = rb.getString("adap.TechnicianConfiguration.rmp.inc_backup.completed");
				}
				else if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Failed")) {
					msg = rb.getString(("adap.TechnicianConfiguration.rmp.inc_backup.Failed"));
				}
				else if(auditDetails.get("STATUS").toString().equalsIgnoreCase("Interrupted")) {
					msg = rb.getString(("adap.TechnicianConfiguration.rmp.inc_backup.Interrupted"));
				}
				else {
					msg = rb.getString(("adap.TechnicianConfiguration.rmp.inc_backup.partial_completed"));
				}
			break;
		}
		return msg;
	}

	/**
	 * Reads RMPAuditMapping rows matched against audit_id. If several rows match, the last one
	 * read wins. No match returns an empty string, and a query error returns null.
	 */
	public static String getAuditName(Long audit_id) {
		try {
			String auditName = "";
			SelectQuery query = new SelectQueryImpl(Table.getTable("RMPAuditMapping"));
			query.addSelectColumn(Column.getColumn("RMPAuditMapping", "*"));
			Criteria criteria = new Criteria(Column.getColumn("RMPAuditMapping","RMP_AUDIT_ID" ),audit_id,0);
			query.setCriteria(criteria);
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			Iterator iterator = dataObject.getRows("RMPAuditMapping");
			while(iterator.hasNext()) {
				Row row = (Row) iterator.next();
				auditName = (String) row.get("RMP_AUDIT_NAME");
			}
			return auditName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * A failure is only printed, so the caller cannot tell whether the delete happened.
	 */
	public static void deleteDomaininRMP(String domainName) {
		try {
			LogWriter.general.info("Deleting domain : " + domainName);
			 DomainSettings.deleteDomain(domainName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works on a clone, so the caller's Properties object is not changed. MESSAGE and dcList must
	 * be present, because Properties rejects null values; a null there makes put throw, and the
	 * catch then skips the add entirely.
	 */
	public static void addDomaininRMP(Properties domainDetails, ArrayList dcList) {
		try {
			Properties rmpProperties = (Properties)domainDetails.clone();
			rmpProperties.put("DOMAIN_DNS_ZONES", DomainDetailsAPI.getDomainDNSZone(rmpProperties.get("DOMAIN_NAME").toString()));
			rmpProperties.put("FOREST_DNS_ZONES", DomainDetailsAPI.getForestDNSZone(rmpProperties.get("DOMAIN_NAME").toString()));
			rmpProperties.put("DOMAIN_CONTROLLER_LIST", dcList);
			rmpProperties.put("STATUS_MESSAGE", domainDetails.get("MESSAGE"));
			LogWriter.general.info("Adding domain : " + rmpProperties.getProperty("DOMAIN_DNS_NAME").toLowerCase());
			RMPDomainHandler addDcsApi = new RMPDomainHandler();
			addDcsApi.addDetails(rmpProperties);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The DNS zones come from the domainName argument, not from the properties. DOMAIN_NAME is
	 * replaced with the lowercased DOMAIN_DNS_NAME before the update.
	 */
	public static void updateDomaininRMP(Properties properties, ArrayList dcDetails, String domainName) {
		try {
			Properties rmpProperties = (Properties)properties.clone();
			rmpProperties.put("DOMAIN_DNS_ZONES", DomainDetailsAPI.getDomainDNSZone(domainName));
			rmpProperties.put("FOREST_DNS_ZONES", DomainDetailsAPI.getForestDNSZone(domainName));
			rmpProperties.put("DOMAIN_CONTROLLER_LIST", dcDetails);
			rmpProperties.put("DOMAIN_NAME",  rmpProperties.getProperty("DOMAIN_DNS_NAME").toLowerCase());
			rmpProperties.put("STATUS_MESSAGE", rmpProperties.get("MESSAGE"));
			LogWriter.general.info("Updating domain : " + rmpProperties.getProperty("DOMAIN_DNS_NAME").toLowerCase());
			ADSDomainHandler.updateDomainDetails(rmpProperties,new boolean[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getDomainDetailsRMP rewrites domainDetails in place, so its return value is not needed here.
	 */
	public static void updateDCListinRMP(String domainName) {
		try {
			LogWriter.general.info("Updating DC List : " + domainName);
			Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1L);
			getDomainDetailsRMP(domainDetails);
			domainDetails.put("DOMAIN_NAME", domainDetails.getProperty("DOMAIN_DNS_NAME").toLowerCase());
			domainDetails.put("STATUS_MESSAGE", domainDetails.get("MESSAGE"));
			ADSDomainHandler.updateDomainDetails(domainDetails,new boolean[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the DOMAIN_CONTROLLER_LIST of names with Properties holding a name and a
	 * PRIORITY_ID, and returns the same object. DCs with no NativeError get 1, 2, 3 in list order,
	 * while DCs with an error are numbered from the end. For [A,B,C] with only B failing: A=1,
	 * B=3-1+1=3, C=2. With all three failing: A=3, B=2, C=1. The list must be present, or a
	 * NullPointerException escapes.
	 */
	public static Properties getDomainDetailsRMP(Properties domainDetails) {
		ArrayList dcs = new ArrayList();
		NativeError nativeError = new NativeError();
		ArrayList dcDetails = (ArrayList)domainDetails.remove("DOMAIN_CONTROLLER_LIST");
		int priorityId = 1;
		for(int i=0;i<dcDetails.size();i++) {
			String domainControllerName = (String)dcDetails.get(i);
			Hashtable error = nativeError.getError(domainControllerName);
			Properties p = new Properties();
			p.setProperty("DOMAIN_CONTROLLER_NAME", domainControllerName);
			if(error != null){
				p.put("MESSAGE",error.get("ERROR_MESSAGE"));
				p.put("PRIORITY_ID",(long) (dcDetails.size() - i + (priorityId - 1)));
			}
			else{
				p.put("PRIORITY_ID",(long)priorityId);
				priorityId++;
			}
			dcs.add(p);
		}
		domainDetails.put("DOMAIN_CONTROLLER_LIST",dcs);
		return domainDetails;
	}

	/**
	 * Matches tabName case-insensitively against each TAB_NAME in AVAILABLE_TABS. A missing auth
	 * object or tab list throws, and the catch turns that into false.
	 */
	public static boolean isTabDelegated(HttpSession session, String tabName){
		try {
				ADAPAuthObject authObject = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
				ArrayList availableTabs = (ArrayList)authObject.getAAADetails().get("AVAILABLE_TABS");
				for(int i=0;i<availableTabs.size();i++){
					Map tabRow = (Map)availableTabs.get(i);
					String delegatedTabs = (String) tabRow.get("TAB_NAME");
					if(delegatedTabs.equalsIgnoreCase(tabName)){
						return true;
					}
				}
			return false;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The DC list is added only when at least one controller row matches, so callers must handle
	 * its absence.
	 */
	public static JSONObject getDomainDetailswithDCList(String domainName) {
		JSONObject domainDetails = null;
		domainDetails = (DomainHandler.getDomainDetails(domainName));
	    List<String> dcList = getDCList("DOMAIN_NAME", domainDetails.getString("DOMAIN_NAME"));
	    if(!dcList.isEmpty()) {
	        domainDetails.put("DOMAIN_CONTROLLER_LIST", (Object) dcList);
	    }
		return domainDetails;
	}

	/**
	 * Loads every ADSMDCConfiguration row from cached persistence and filters them in memory on
	 * columnName equal to columnValue. The TreeMap orders names by ascending PRIORITY_ID, and a
	 * duplicate priority keeps the last row read. An exception returns whatever was added before
	 * it, usually nothing.
	 */
	public static List<String> getDCList(String columnName, String columnValue) {
		List<String> dcList = new ArrayList<>();
		try {
		DataObject dataObject = com.calvodex.ads.fw.util.CommonUtil.getCachedPersistence().get("ADSMDCConfiguration", (Criteria) null);
		Criteria criteria = new Criteria(Column.getColumn("ADSMDCConfiguration", columnName), columnValue, 0);
		Iterator iterator = dataObject.getRows("ADSMDCConfiguration", criteria);
		TreeMap map = new TreeMap();
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			map.put(row.get("PRIORITY_ID"), row.get("DOMAIN_CONTROLLER_NAME"));
		}
		Set keys = map.keySet();
		for (Iterator it = keys.iterator(); it.hasNext();) {
			dcList.add((String) map.get(it.next()));
		}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return dcList;
	}
	
	public static void setUserLocale() { //Sets the current user's locale, filling ADSLocaleDetails first if it is empty
		 try {
			 DataObject adsLocaleDetails = DataAccess.get("ADSLocaleDetails",(Criteria) null);
			 
			 // The target table is seeded only when it has no rows, so this copy runs once rather
			 // than on every call.
			 if(adsLocaleDetails.isEmpty()) {
				 updateRMPLocaleDetails();
			 }
			 
			 Long loginId = AuthUtil.getUserCredential().getLoginId();
			 // The locale id is looked up by login, so the user credential must be available on
			 // this thread.
			 Long localeId = ResourceBundleMgr.getUserLocaleId(loginId);
			 I18NUtil.setUserLocale(loginId, localeId);
			
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	/**
	 * Copies every LocaleDetails row into ADSLocaleDetails, mapping the LOCALE_ columns onto the
	 * shorter names, and saves them with a single add. An empty source table adds nothing.
	 */
	public static void updateRMPLocaleDetails() { 
		try {
			DataObject localeDetails = DataAccess.get("LocaleDetails",(Criteria) null);

			if(!localeDetails.isEmpty()) {
				DataObject adsLocaleDetailsDob =  CommonUtil.getPersistence().constructDataObject();

				Iterator itr = localeDetails.getRows("LocaleDetails");
				while(itr.hasNext()) {
					Row row = (Row)itr.next();

					Row adsLocaleDetails = new Row("ADSLocaleDetails");
					adsLocaleDetails.set("LOCALE_ID", row.get("LOCALE_ID"));
					adsLocaleDetails.set("LANGUAGE", row.get("LOCALE_LANGUAGE"));
					adsLocaleDetails.set("COUNTRY", row.get("LOCALE_COUNTRY"));
					adsLocaleDetails.set("DISPLAY_NAME", row.get("LOCALE_DISPLAY"));

					adsLocaleDetailsDob.addRow(adsLocaleDetails);
				}
				DataAccess.add(adsLocaleDetailsDob);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
