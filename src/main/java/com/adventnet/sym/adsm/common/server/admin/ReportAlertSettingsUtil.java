/*
 * Applies report and alert settings posted as a JSON object, one setting per public method,
 * through a lazily created shared instance. Each method reads its key from the JSON, compares it
 * with the currently stored value and writes the new value only when they differ. A write is
 * followed by an audit entry that carries the session's CREDENTIAL attribute and a localized
 * message, and then a log line with that same message. Every method catches all exceptions and
 * only prints the stack trace, so callers get no failure signal and the later methods still run.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.sym.adsm.auditing.server.aclindexer.AclIndexConstants;
import com.adventnet.sym.adsm.auditing.server.alert.AlertParamsHandler;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHReportHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Holds no instance state, so one shared instance can serve concurrent requests; all values are
 * read and written through static stores such as ADSMPersUtil, AlertParamsHandler,
 * UWHReportHandler and AclIndexConstants.
 */
public class ReportAlertSettingsUtil{
	/**
	 * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
	 * object to threads that skip the synchronized block.
	 */
	private static volatile ReportAlertSettingsUtil instance = null;
	private static Logger logger = Logger.getLogger(ReportAlertSettingsUtil.class.getName());

	public static ReportAlertSettingsUtil getInstance(){
	//double checked locking
		if(instance == null){
			synchronized(ReportAlertSettingsUtil.class){
				// Checked again inside the lock because two threads can both pass the outer check;
				// only the first to take the lock creates the instance.
				if(instance == null){
					instance = new ReportAlertSettingsUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Saves the link used in alert mails. The caller picks a product link or sets productMailLink
	 * to "custom" and supplies customMailLink.
	 */
	public void mailLinkUpdate(HttpServletRequest request, JSONObject settingsDetailsObject, AdventNetResourceBundle rb){
		try{
			String mailLink = settingsDetailsObject.getString("productMailLink");
			// Matched case-insensitively, so "Custom" also selects customMailLink; any other value
			// is stored as the link itself.
			if(mailLink.equalsIgnoreCase("custom")){
				mailLink = settingsDetailsObject.getString("customMailLink");
			}
			String mailLinkDB = AlertParamsHandler.getAlertParameter("MAIL_LINK");
			// A null stored value counts as a change, so the first save always writes and audits.
			// The comparison ignores case, so a link that differs only in letter case is not saved
			// again.
			if(mailLinkDB == null || !mailLinkDB.equalsIgnoreCase(mailLink)){
				AlertParamsHandler.setAlertParameter("MAIL_LINK", mailLink, true);
				// The value array sits beside TDConstants.AUDIT_COLUMNS, and every method in this
				// class uses the same layout; only the message key changes.
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
					request.getSession().getAttribute("CREDENTIAL"),
					1,
					"Report/Alert Settings",
					rb.getString("adap.ReportAlert.Successfully_updated_mailLink"),
					8,
					8,
					"adap.ADAPUserAuditSeverities.audit_name.data_updated",
					"-"
				}));
				logger.log(Level.INFO, rb.getString("adap.ReportAlert.Successfully_updated_mailLink"));
			}
		}catch(Exception e){
			// A missing JSON key or a failing store call ends up here. Depending on where it
			// fails, nothing is written, or the value is written but no audit entry follows.
			e.printStackTrace();
		}
	}

	public void showDelObjectsToggle(HttpServletRequest request, JSONObject settingsDetailsObject, AdventNetResourceBundle rb){
		try{
			// org.json getBoolean accepts a boolean or the strings "true"/"false" and throws for a
			// missing key or any other value, which aborts the whole update.
			Boolean showDelObjects = settingsDetailsObject.getBoolean("showDelObjects");
			// The stored parameter is text; any value other than a case-insensitive "true" reads
			// as false.
			Boolean showDelObjectsDb = (ADSMPersUtil.getSyMParameter("SHOW_DELETED_OBJECTS").equalsIgnoreCase("true")) ? true : false;
			// An unchanged value leaves the store alone and produces no audit entry or log line.
			if(showDelObjects != showDelObjectsDb){
				ADSMPersUtil.updateSyMParameter("SHOW_DELETED_OBJECTS", showDelObjects.toString());
				// The branch only picks the audit and log message, "showed" or "hid"; the write
				// above is the same for both.
				if(showDelObjects){
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
						request.getSession().getAttribute("CREDENTIAL"),
						1,
						"Report/Alert Settings",
						rb.getString("adap.RunQuery.Successfully_showed_deletedObjects"),
						8,
						8,
						"adap.ADAPUserAuditSeverities.audit_name.data_updated",
						"-"
					}));
					logger.log(Level.INFO, rb.getString("adap.RunQuery.Successfully_showed_deletedObjects"));
				}else{
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
						request.getSession().getAttribute("CREDENTIAL"),
						1,
						"Report/Alert Settings",
						rb.getString("adap.RunQuery.Successfully_hid_deletedObjects"),
						8,
						8,
						"adap.ADAPUserAuditSeverities.audit_name.data_updated",
						"-"
					}));
					logger.log(Level.INFO, rb.getString("adap.RunQuery.Successfully_hid_deletedObjects"));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The chart option is not persisted through a named parameter here; the current state comes
	 * from the static flag ADSMPersUtil.graphValue and changes go through setGraphValue.
	 */
	public void updateChartExportOption(HttpServletRequest request, JSONObject settingsDetailsObject, AdventNetResourceBundle rb){
		try{
			String chartOption = settingsDetailsObject.getString("ExportReport");
			// Maps the flag to the form values. For example, graphValue true gives "Graph", so a
			// request of "NoGraph" calls setGraphValue("NoGraph"), while "graph" is treated as
			// unchanged.
			String chartOptionDB = (ADSMPersUtil.graphValue) ? "Graph" : "NoGraph";
			if(!chartOption.equalsIgnoreCase(chartOptionDB)){
				ADSMPersUtil.setGraphValue(chartOption);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
					request.getSession().getAttribute("CREDENTIAL"),
					1,
					"Report/Alert Settings",
					rb.getString("adap.ReportAlert.Successfully_updated_chartExportOption"),
					8,
					8,
					"adap.ADAPUserAuditSeverities.audit_name.data_updated",
					"-"
				}));
				logger.log(Level.INFO, rb.getString("adap.ReportAlert.Successfully_updated_chartExportOption"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Controls whether drill-down details are included when user work hours reports are exported;
	 * both the read and the write go through UWHReportHandler.
	 */
	public void displayDrilldownOnUWHExport(HttpServletRequest request, JSONObject settingsDetailsObject, AdventNetResourceBundle rb){
		try{
			Boolean drillDownExport = settingsDetailsObject.getBoolean("UWH_DETAILS_EXPORT");
			Boolean drillDownExportDB = UWHReportHandler.getCurrentUWHSettings();
			if(drillDownExport != drillDownExportDB){
				UWHReportHandler.displayDrilldownOnExport(drillDownExport);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
					request.getSession().getAttribute("CREDENTIAL"),
					1,
					"Report/Alert Settings",
					rb.getString("adap.ReportAlert.Successfully_updated_displayDrillDownUWHExport"),
					8,
					8,
					"adap.ADAPUserAuditSeverities.audit_name.data_updated",
					"-"
				}));
				logger.log(Level.INFO,
					rb.getString("adap.ReportAlert.Successfully_updated_displayDrillDownUWHExport"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads and writes go through ADSMPersUtil alert parameters, not the AlertParamsHandler store
	 * used by mailLinkUpdate.
	 */
	public void auditPolicyAlertToggle(HttpServletRequest request, JSONObject settingsDetailsObject, AdventNetResourceBundle rb){
		try{
			Boolean auditPolicyAlert = settingsDetailsObject.getBoolean("auditPolicyAlert");
			// Like the other toggles, only a case-insensitive "true" in the store counts as
			// enabled.
			Boolean auditPolicyAlertDb = (ADSMPersUtil.getAlertParameter("AUDIT_POLICY_ALERT").equalsIgnoreCase("true")) ? true : false;
			if(auditPolicyAlert != auditPolicyAlertDb){
				ADSMPersUtil.updateAlertParameter("AUDIT_POLICY_ALERT",auditPolicyAlert.toString());
				if(auditPolicyAlert){
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
						request.getSession().getAttribute("CREDENTIAL"),
						1,
						"Report/Alert Settings",
						rb.getString("adap.ReportAlert.Successfully_enabled_showAuditPolicyAlert"),
						8,
						8,
						"adap.ADAPUserAuditSeverities.audit_name.data_updated",
						"-"
					}));
					logger.log(Level.INFO,
						rb.getString("adap.ReportAlert.Successfully_enabled_showAuditPolicyAlert"));
				}else{
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
						request.getSession().getAttribute("CREDENTIAL"),
						1,
						"Report/Alert Settings",
						rb.getString("adap.ReportAlert.Successfully_disabled_showAuditPolicyAlert"),
						8,
						8,
						"adap.ADAPUserAuditSeverities.audit_name.data_updated",
						"-"
					}));
					logger.log(Level.INFO,
						rb.getString("adap.ReportAlert.Successfully_disabled_showAuditPolicyAlert"));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Works the same way as auditPolicyAlertToggle but on the PRIVILEGED_DOMAIN_USER_ALERT
	 * parameter, with its own enable and disable messages.
	 */
	public void privilegedDomainUserAlertToggle(HttpServletRequest request, JSONObject settingsDetailsObject, AdventNetResourceBundle rb){
		try{
			Boolean privilegedDomainUserAlert = settingsDetailsObject.getBoolean("privilegedDomainUserAlert");
			Boolean privilegedDomainUserAlertDb = (ADSMPersUtil.getAlertParameter("PRIVILEGED_DOMAIN_USER_ALERT").equalsIgnoreCase("true")) ? true : false;
			if(privilegedDomainUserAlert != privilegedDomainUserAlertDb){
				ADSMPersUtil.updateAlertParameter("PRIVILEGED_DOMAIN_USER_ALERT",privilegedDomainUserAlert.toString());
				if(privilegedDomainUserAlert){
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
						request.getSession().getAttribute("CREDENTIAL"),
						1,
						"Report/Alert Settings",
						rb.getString("adap.ReportAlert.Successfully_enabled_privilegedDomainUserAlert"),
						8,
						8,
						"adap.ADAPUserAuditSeverities.audit_name.data_updated",
						"-"
					}));
					logger.log(Level.INFO,
						rb.getString("adap.ReportAlert.Successfully_enabled_privilegedDomainUserAlert"));
				}else{
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
						request.getSession().getAttribute("CREDENTIAL"),
						1,
						"Report/Alert Settings",
						rb.getString("adap.ReportAlert.Successfully_disabled_privilegedDomainUserAlert"),
						8,
						8,
						"adap.ADAPUserAuditSeverities.audit_name.data_updated",
						"-"
					}));
					logger.log(Level.INFO,
						rb.getString("adap.ReportAlert.Successfully_disabled_privilegedDomainUserAlert"));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the other alert toggles, for the OBJECT_LEVEL_AUDITING_ALERT parameter.
	 */
	public void objectLevelAuditingAlertToggle(HttpServletRequest request, JSONObject settingsDetailsObject, AdventNetResourceBundle rb){
		try{
			Boolean objectLevelAuditAlert = settingsDetailsObject.getBoolean("objectLevelAuditAlert");
			Boolean objectLevelAuditAlertDb = (ADSMPersUtil.getAlertParameter("OBJECT_LEVEL_AUDITING_ALERT").equalsIgnoreCase("true")) ? true : false;
			if(objectLevelAuditAlert != objectLevelAuditAlertDb){
				ADSMPersUtil.updateAlertParameter("OBJECT_LEVEL_AUDITING_ALERT", objectLevelAuditAlert.toString());
				if(objectLevelAuditAlert){
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
						request.getSession().getAttribute("CREDENTIAL"),
						1,
						"Report/Alert Settings",
						rb.getString("adap.ReportAlert.Successfully_enabled_showObjectLevelAuditingAlert"),
						8,
						8,
						"adap.ADAPUserAuditSeverities.audit_name.data_updated",
						"-"
					}));
					logger.log(Level.INFO,
						rb.getString("adap.ReportAlert.Successfully_enabled_showObjectLevelAuditingAlert"));

				}else{
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
						request.getSession().getAttribute("CREDENTIAL"),
						1,
						"Report/Alert Settings",
						rb.getString("adap.ReportAlert.Successfully_disabled_showObjectLevelAuditingAlert"),
						8,
						8,
						"adap.ADAPUserAuditSeverities.audit_name.data_updated",
						"-"
					}));
					logger.log(Level.INFO,
						rb.getString("adap.ReportAlert.Successfully_disabled_showObjectLevelAuditingAlert"));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other toggles, this reads the stored state before the request value and handles
	 * the two transitions in separate branches. When the request matches the stored state, neither
	 * branch runs.
	 */
	public void ACLChangesToggle(HttpServletRequest request, JSONObject settingsDetailsObject, AdventNetResourceBundle rb){
		try{
			boolean isEnabled = AclIndexConstants.getParam("ENABLE_DYNAMIC_FETCHING").equalsIgnoreCase("true") ? true : false;
			Boolean ACLChangesOn = settingsDetailsObject.getBoolean("ACLChangesOn");
			if(ACLChangesOn && !isEnabled){
				AclIndexConstants.setParam("ENABLE_DYNAMIC_FETCHING", "true");
				// Runs after setParam, so the reset sees the value just written.
				AclIndexConstants.getInstance().resetEnabled();
				logger.log(Level.INFO,
					rb.getString("adap.RunQuery.Successfully_enabled_acl_dynamic_fetch"));
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
					request.getSession().getAttribute("CREDENTIAL"),
					1,
					"Report/Alert Settings",
					rb.getString("adap.RunQuery.Successfully_enabled_acl_dynamic_fetch"),
					8,
					8,
					"adap.ADAPUserAuditSeverities.audit_name.data_updated",
					"-"
				}));
			}else if(!ACLChangesOn && isEnabled){
				// Turning the feature off follows the same order: write the parameter, then reset,
				// then audit and log.
				AclIndexConstants.setParam("ENABLE_DYNAMIC_FETCHING", "false");
				AclIndexConstants.getInstance().resetEnabled();
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
					request.getSession().getAttribute("CREDENTIAL"),
					1,
					"Report/Alert Settings",
					rb.getString("adap.RunQuery.Successfully_disabled_acl_dynamic_fetch"),
					8,
					8,
					"adap.ADAPUserAuditSeverities.audit_name.data_updated",
					"-"
				}));
				logger.log(Level.INFO,
					rb.getString("adap.RunQuery.Successfully_disabled_acl_dynamic_fetch"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
