/*
 * Serves the SIEM and application-log integration admin screens, with each static method reading
 * request parameters and writing one JSON reply through JsonResponse. getData gathers the current
 * SIEM state, categories, config, disabled list, app-log data and ELA test data from
 * SIEMConfigUtil and AppLogUtil. setData saves categories or SIEM config and records an audit
 * entry for each outcome. updateStatus triggers the SIEM scheduler task. setAppLogData saves
 * app-log targets and, for an enabled ELA target, first tests the connection and fetches syslog
 * settings from it.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.siem.SIEMConfigUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.adventnet.taskengine.internal.SchedulerBean;
import com.calvodex.ads.fw.api.RestAPI;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.ads.fw.util.jumpto.JumpToHandler;

import java.net.InetAddress;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SIEMHandler {

	private static final Logger LOGGER = Logger.getLogger(SIEMHandler.class
			.getName());

	/**
	 * Volatile so that a thread seeing a non-null value also sees a fully built instance under the
	 * double-checked lock below.
	 */
	private static volatile SIEMHandler instance = null;

	public static SIEMHandler getInstance() {
		if (instance == null) {
			synchronized (SIEMHandler.class) {
				// Checked again inside the lock because two threads can both pass the outer check
				// before either enters the block.
				if (instance == null) {
					instance = new SIEMHandler();
				}
			}
		}
		return instance;
	}

	public static void getData(HttpServletRequest request, HttpServletResponse response) {

		JSONObject ret = new JSONObject();

		try {
			ret.put("isSIEMEnabled",SIEMConfigUtil.getInstance().isEnabled);
			// Both flags get the same current enabled value here, so they are equal in every reply
			// this method sends.
			ret.put("wasSIEMEnabled", SIEMConfigUtil.getInstance().isEnabled);
			ret.put("SIEMCategories", SIEMConfigUtil.getInstance().getCategories());
			ret.put("SIEMConfig", SIEMConfigUtil.getInstance().getSIEMConfig());
			ret.put("SIEMDisableConfig", SIEMConfigUtil.getDisabledSIEM());
			ret.put("AppLogData", AppLogUtil.getAppLogData());
			ret.put("ELATestData",AppLogUtil.getELATestData());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}

	public static void setData(HttpServletRequest request, HttpServletResponse response) {
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		try {
			// The error text is set first so that any exception before the end of the try leaves
			// it in the reply, and "success" is then absent.
			ret.put("message", rb.getString("adap.admin.sieminteg.save.error"));
			String strData = request.getParameter("data");
			JSONObject data = new JSONObject(strData);
			String type = request.getParameter("type");

			// A missing "type" parameter makes this call throw, which lands in the catch below.
			if (type.equals("categories")) {
				SIEMConfigUtil.getInstance().setCategories(data);
				// The audit row values are matched by position to TDConstants.AUDIT_COLUMNS, so
				// their order must follow that column list.
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{
					request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.getString("adap.admin.sieminteg.save.siemcategories.success"), 8, 8,"adap.ADAPUserAuditSeverities.audit_name.data_updated", "-"}));
			}
			else if (type.equals("siem")) {
				SIEMConfigUtil.getInstance().setSIEMConfig(data);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{
					request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.getString("adap.admin.sieminteg.save.siemconfig.success"), 8, 8,"adap.ADAPUserAuditSeverities.audit_name.data_updated", "-"}));
			}
		        // Reached only if parsing and the chosen save did not throw.
		        ret.put("success", true);
			ret.put("message", rb.getString("adap.admin.sieminteg.save.success"));	
		}catch (Exception e){
			e.printStackTrace();
			try{
				// This failure audit entry differs from the success entries only in its message
				// and in the sixth value (16 instead of 8).
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{
					request.getSession().getAttribute("CREDENTIAL"), 4, "Admin", rb.getString("adap.admin.sieminteg.save.error"), 8, 16,"adap.ADAPUserAuditSeverities.audit_name.data_updated", "-"}));
				// The exception text is appended, so the reply reads as the localized error, then
				// " : ", then the cause.
				ret.put("message", rb.getString("adap.admin.sieminteg.save.error")+ " : " + e.getMessage());
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	public static void updateStatus(HttpServletRequest request, HttpServletResponse response)
	{
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		try
		{
			// Stays as the error text unless a TASK_INPUT row is found for the scheduler task.
			ret.put("message", rb.getString("adap.admin.sieminteg.check.error"));
			SchedulerBean sb = new SchedulerBean();
			// The task ID of "SIEMScheduler" selects its TASK_INPUT row, and that row's
			// INSTANCE_ID is what preponeTask receives.
			Long taskId = SchedulerUtil.getTaskID("SIEMScheduler");
			DataObject dataObject = DataObjectUtill.getDataObject("TASK_INPUT", "TASK_ID", taskId, 0);
			// With no row, nothing is triggered and the reply carries only the error message, with
			// no "success" key.
			if(!dataObject.isEmpty())
			{
				Row taskInputRow = dataObject.getFirstRow("TASK_INPUT");
				Long temp = (Long) taskInputRow.get("INSTANCE_ID");
				sb.preponeTask(temp);
				ret.put("success",  true);
				ret.put("message", rb.getString("adap.admin.sieminteg.check.success"));
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());	
	}

	public static void setAppLogData(HttpServletRequest request, HttpServletResponse response){
		
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		// Set before the try, so any failure, or an ELA test that returns false, leaves this error
		// text unless a later save has replaced it.
		ret.put("message", rb.getString("adap.admin.apploginteg.check.error"));
		try{
			JSONObject data = new JSONObject(request.getParameter("data"));
			String option = request.getParameter("OPERATION");
			
			if(option.equals("applogdata")){
				// If "AppLogConfig" is absent, optJSONArray gives null, the length call throws,
				// and the catch only logs it.
				JSONArray appLogConfig = data.optJSONArray("AppLogConfig");
				for(int i = 0; i < appLogConfig.length(); ++i){
					JSONObject config = appLogConfig.getJSONObject(i);
					// A disabled target is saved as it arrives, with no connection test. This
					// call's return value is not assigned to ret, unlike the other saves.
					if(!config.optBoolean("isEnabled")){
						AppLogUtil.setAppLogData(config, ret, rb);
					} else {
						String name = config.optString("NAME");
						if(name.equals("ela")){
							JSONObject elaTestData = data.optJSONObject("elaTestData");
							// The ELA product ID and the host from the config are added to the
							// test data before the connection test. The URL used to register with
							// ELA below is also built from them.
							Long productID = CommonUtil.getProductIdByTagName("ELA");
							elaTestData.put("PRODUCT_ID", productID);
							elaTestData.put("HOST", config.optString("HOST"));
							boolean isVersionCompatible = JumpToHandler.testConnection(elaTestData, true);
							// When the test returns false, this ELA entry is neither saved nor
							// registered, and the loop moves on to the next entry.
							if(isVersionCompatible){						
								JSONObject propObject = new JSONObject();
								propObject.put("USERNAME", elaTestData.optString("USERNAME"));
								propObject.put("PORT", elaTestData.optString("PORT"));
								propObject.put("PROTOCOL", elaTestData.optString("PROTOCOL"));
								AppLogUtil.saveProductDetails(propObject,name);
								
								// Posts this host's name with GET_SYSLOG_PORT set. The JSON
								// reply's "response" object supplies the syslog PORT and protocol
								// that are copied into the config before it is saved.
								RestAPI api = new RestAPI();
								Properties prop = new Properties();
								prop.put("APP_NAME", "ADAP");
								prop.put("DEVICE_NAME", InetAddress.getLocalHost().getHostName());
								prop.put("GET_SYSLOG_PORT", true);
								prop.put("method", "post");
								api.execute(AppLogUtil.getAddMeAppUrl(productID, config.optString("HOST")), prop);
								
								JSONObject syslogSettings = api.getResponseJSON();
								// If there is no reply JSON, the config is not saved and a
								// localized "unable to fetch" message is returned instead.
								if(syslogSettings != null){
									config.put("PORT", syslogSettings.optJSONObject("response").optString("PORT"));
									config.put("protocol", syslogSettings.optJSONObject("response").optString("protocol"));
									// ret is replaced by each save's return value, so after
									// several entries the reply reflects the last save.
									ret = AppLogUtil.setAppLogData(config, ret, rb);
								} else {
									LOGGER.log(Level.SEVERE, "Exception while fetching ELA Log forwarding details");
									ret.put("message",rb.getString("adap.admin.apploginteg.unabletofetcheladata"));
								}					
							}
						} else {
							ret = AppLogUtil.setAppLogData(appLogConfig.optJSONObject(i), ret, rb);
						}
					}
				}
			} else if (option.equals("applogcategories")) {
				// Categories are saved from the whole data object rather than per entry.
				ret = AppLogUtil.setAppLogCategories(data, ret, rb);
			}			
		} catch(Exception e){
			// Only the exception message is logged, and the reply still goes out with whatever
			// message was set last.
			LOGGER.log(Level.SEVERE, "Exception while executing SIEMHandler.setAppLogData() : {0}", e.getMessage());
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
}
