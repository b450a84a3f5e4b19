/*
 * Backs the report and alert settings page. showSettingsPage gathers chart export, user work hours
 * export, the script data limit, alert toggles, ACL change fetching, deleted-object display and
 * the mail link choices into JSON. saveSettings passes the posted settings object through a fixed
 * run of ReportAlertSettingsUtil updates. Both record an audit entry through TDHandler with the
 * session's CREDENTIAL attribute, using different values on failure. showSettingsPage rethrows
 * after logging and sends nothing, while saveSettings returns the exception message as
 * errorMessage.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import com.adventnet.sym.adsm.auditing.server.aclindexer.AclIndexConstants;
import com.adventnet.sym.adsm.auditing.server.alert.AlertParamsHandler;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.ReportAlertSettingsUtil;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableFactory;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableNames;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportAlertSettingsHandler
{
	
	private static Logger logger = java.util.logging.Logger.getLogger(ReportAlertSettingsHandler.class.getName());
	
	private static volatile ReportAlertSettingsHandler instance = null;

    public static ReportAlertSettingsHandler getInstance(){
    	
    	if(instance == null){
    		synchronized (ReportAlertSettingsHandler.class) {
    			if(instance == null){
    				instance = new ReportAlertSettingsHandler();
				}
			}
		}
		return instance;
	}
	
	public static void showSettingsPage(HttpServletRequest request,HttpServletResponse response)throws Exception
	{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject resultantJson = new JSONObject();

		try
		{
			resultantJson.put("UWH_DETAILS_EXPORT",Boolean.valueOf(UWHReportHandler.getCurrentUWHSettings()));
			// ExportReport and graphReport both follow ADSMPersUtil.graphValue: true gives Graph
			// and true, false gives NoGraph and false.
			resultantJson.put("ExportReport",ADSMPersUtil.graphValue?"Graph":"NoGraph");

			if(ADSMPersUtil.graphValue)
			{
				resultantJson.put("ExportReport", "Graph");
				resultantJson.put("graphReport", true);
			}
			else
			{
				resultantJson.put("ExportReport", "NoGraph");
				resultantJson.put("graphReport", false);
			}

			resultantJson.put("scriptDataLimit",TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("PS_SCRIPT_DATA_SIZE"));

			// Each flag is true only when the stored string equals true, with case ignored. If a
			// lookup returns null, the call throws and control moves to the catch.
			resultantJson.put("auditPolicyAlert", ADSMPersUtil.getAlertParameter("AUDIT_POLICY_ALERT").equalsIgnoreCase("true"));
			resultantJson.put("objectLevelAuditAlert", ADSMPersUtil.getAlertParameter("OBJECT_LEVEL_AUDITING_ALERT").equalsIgnoreCase("true"));
			resultantJson.put("privilegedDomainUserAlert", ADSMPersUtil.getAlertParameter("PRIVILEGED_DOMAIN_USER_ALERT").equalsIgnoreCase("true"));
			resultantJson.put("ACLChangesOn", AclIndexConstants.getParam("ENABLE_DYNAMIC_FETCHING").equalsIgnoreCase("true"));
            resultantJson.put("showDelObjects",ADSMPersUtil.getSyMParameter("SHOW_DELETED_OBJECTS").equalsIgnoreCase("true"));

			JSONArray mailLinkOptions = new JSONArray();

			// The labels and values arrays are paired by index, so they must stay the same length
			// and order. The third entry's label comes from the bundle and its value is custom.
			String fqdn				= InetAddress.getLocalHost().getCanonicalHostName();
			String flatName			= InetAddress.getLocalHost().getHostName();
			String[] mailLinks		= new String[] {fqdn, flatName, rb.getString("adap.admin.general.personalize.custom_link")};
			String[] mailLinkVals	= new String[] {fqdn, flatName, "custom"};

			for (int j = 0; j < mailLinks.length; j++)
			{
				JSONObject mailLinkObject = new JSONObject();
				mailLinkObject.put("name", mailLinks[j]);
				mailLinkObject.put("value", mailLinkVals[j]);

				mailLinkOptions.put(mailLinkObject);
			}

			String mailLink = AlertParamsHandler.getAlertParameter("MAIL_LINK");

			// With no stored MAIL_LINK, the canonical host name becomes the default and is written
			// back, so viewing the page can change stored settings.
			if (mailLink == null)
			{
				mailLink = fqdn;
				AlertParamsHandler.setAlertParameter("MAIL_LINK", fqdn, true);
			}

			// A stored link that matches neither host name (case ignored) selects the custom
			// option, and the real value goes in customMailLink.
			if (!(mailLink.equalsIgnoreCase(fqdn) || mailLink.equalsIgnoreCase(flatName)))
			{
				resultantJson.put("customMailLink", mailLink);
				mailLink = "custom";
			}
			else
			{
				resultantJson.put("customMailLink", "");
			}
			resultantJson.put("productMailLink", mailLink);

            resultantJson.put("productMailLinkOptions", mailLinkOptions);

			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS , new Object[] { request.getSession().getAttribute("CREDENTIAL"), 
					1, "Admin", rb.getString("adap.audit_entry.report_alert_settings_viewed"), 4, 8, 
					"adap.ADAPUserAuditSeverities.audit_name.server_settings_viewed", "-" }));

		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception while loading Report/Alert Settings page", e);

			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS , new Object[] { request.getSession().getAttribute("CREDENTIAL"), 
					1, "Admin", rb.getString("adap.audit_entry.report_alert_settings_viewed"), 4, 16,
					"adap.ADAPUserAuditSeverities.audit_name.personalize_page_viewed", "-" }));

			// The original exception is logged above and replaced by a generic one, so the caller
			// gets no JSON.
			throw new Exception ("Exception while loading Report/Alert Settings page");
		}

		JsonResponse.getInstance().sendResponse(response,resultantJson.toString());

	}

	public static void saveSettings(HttpServletRequest request,HttpServletResponse response)throws Exception
	{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

		String settingsDetails = request.getParameter("settingsDetails");
		// Parsing happens outside the try, so a malformed or missing settingsDetails throws to the
		// caller with no response or audit entry.
		JSONObject settingsDetailsObject = new JSONObject(settingsDetails);

		StringBuffer buf = new StringBuffer();
		JSONObject resultantJson = new JSONObject();
		try
		{
			// The updates share one settings object and run in this order. An exception in any of
			// them skips the rest but leaves the earlier ones applied.
			ReportAlertSettingsUtil.getInstance().updateChartExportOption(request,settingsDetailsObject,rb);
			ReportAlertSettingsUtil.getInstance().displayDrilldownOnUWHExport(request,settingsDetailsObject,rb);
            ReportAlertSettingsUtil.getInstance().mailLinkUpdate(request,settingsDetailsObject,rb);
			ReportAlertSettingsUtil.getInstance().auditPolicyAlertToggle(request,settingsDetailsObject,rb);
			ReportAlertSettingsUtil.getInstance().objectLevelAuditingAlertToggle(request,settingsDetailsObject,rb);
			ReportAlertSettingsUtil.getInstance().privilegedDomainUserAlertToggle(request,settingsDetailsObject,rb);
            ReportAlertSettingsUtil.getInstance().showDelObjectsToggle(request,settingsDetailsObject,rb);

			ReportAlertSettingsUtil.getInstance().ACLChangesToggle(request,settingsDetailsObject,rb);

			if(buf.length() != 0)
			{
				buf.append(".");
				buf.insert(0, rb.getString("adap.ChangePasswordAction.Successfully_updated_the_Report_Alert_settings"));
				resultantJson.put("errorMessage",buf.toString());

				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS , new Object[] { request.getSession().getAttribute("CREDENTIAL"),
						4, "Admin", buf.toString(), 8, 8,
						"adap.ADAPUserAuditSeverities.audit_name.server_settings_viewed", "-" }));
			}

		}
		catch(Exception e)
		{
			// On failure the exception message is returned and audited. Without an exception and
			// with buf empty, the response is an empty JSON object.
			resultantJson.put("errorMessage",e.getMessage());

			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS , new Object[] { request.getSession().getAttribute("CREDENTIAL"),
					4, "Admin", e.getMessage(), 8, 16,
					"adap.ADAPUserAuditSeverities.audit_name.server_settings_viewed", "-" }));
		}

		JsonResponse.getInstance().sendResponse(response,resultantJson.toString());


	}
}
