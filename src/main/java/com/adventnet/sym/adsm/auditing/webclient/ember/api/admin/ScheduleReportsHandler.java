/*
 * Serves the JSON endpoints of the scheduled-report admin screen: listing schedules, showing run
 * history, enabling, disabling, deleting, copying and saving schedules, and building the report
 * picker and form options. The request handlers read a JSON string from the "data" request
 * parameter, work through the persistence layer and report utilities, and send their reply through
 * JsonResponse; most of them still reply after catching an exception. Handlers that view or change
 * schedules also write audit entries through TDHandler. Editing runs in a fixed order:
 * getScheduleReportConfig takes form defaults from getConfigData, loads a stored schedule through
 * getReportData, which also fills a shared reportInputs map, and then passes that map to
 * getReportProfiles to mark the selected reports. saveScheduleReport writes the form back into the
 * Schedule, AUDScheduler, Periodic or Calendar and mapping rows that getReportData reads, and adds
 * the task rows.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportCategoryHandler;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportParamsAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportHandler;
import com.adventnet.sym.adsm.auditing.server.util.ADAPFilterBox;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.CustomReportConfigUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.auditing.webclient.reports.scheduler.SchedulerBeanUtil;
import com.adventnet.sym.adsm.common.server.admin.BusinessServerSettings;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.hacksaw.PathTraversal;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MailServerUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.adventnet.taskengine.internal.SchedulerBean;
import com.adventnet.taskengine.util.ScheduleUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared instance is reached through getInstance. Its only fields are that instance and the
 * logger, so each handler depends only on its arguments and the stored data.
 */
public class ScheduleReportsHandler {

	/**
	 * Declared volatile so that a thread that sees a non-null value in getInstance's
	 * unsynchronized first check also sees a fully constructed object.
	 */
	private static volatile ScheduleReportsHandler instance = null;
	private static Logger logger = Logger.getLogger(ScheduleReportsHandler.class.getName());
	/**
	 * Double-checked locking. The outer null test skips the lock once the instance exists. The
	 * inner test, made while holding the class lock, stops two threads that both saw null from
	 * each creating an instance.
	 */
	public static ScheduleReportsHandler getInstance() {
		if (instance == null) {
			synchronized (ScheduleReportsHandler.class) {
				if (instance == null) {
					instance = new ScheduleReportsHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns one page of schedules as table data. Sort, paging and search values come from the
	 * request, with table defaults filling any gaps. Search and sort keys are translated to
	 * table-alias form before ReportSchedulerUtil is queried. An audit entry is written only when
	 * the whole page was built.
	 */
	public void getList(HttpServletRequest request,HttpServletResponse response) {
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

		try {
			// Key of the table configuration in EmberTableConfig. The same key selects the default
			// sort, the column list and the final rendering, so all three stay consistent.
			String cvid = "15010";
			Boolean isSearch = false;
			String strData = request.getParameter("data");
			JSONObject data = new JSONObject(strData);
			String sortColumn = data.optString("sortColumn",null);
			String sortOrder = data.optString("sortOrder",null);
			JSONObject searchData = data.optJSONObject("searchData");
			HashMap tableDetails = EmberTableConfig.getInstance().getTableDetails(cvid);

			if(sortColumn == null){
				sortColumn = (String)tableDetails.get("SORTCOLUMN");
			}
			if(sortOrder == null){
				sortOrder = (String)tableDetails.get("SORTORDER");
			}
			JSONObject addnParamsMap = new JSONObject();
			// optString returns an empty string for a missing key, so the null tests never fire
			// and an absent value falls to the defaults: first row 1 and 25 rows per page. A
			// non-numeric value makes parseInt throw, and the catch then leaves ret empty, so an
			// empty object is sent.
			String perPage = data.optString("rangeValue");
			String startValue = data.optString("startValue");
			if(startValue != null && !startValue.equalsIgnoreCase("")){
				addnParamsMap.put("startValue", Integer.parseInt(startValue));
			}else{
				addnParamsMap.put("startValue", 1);
			}
			if(perPage != null && !perPage.equalsIgnoreCase("")){
				addnParamsMap.put("rangeValue", Integer.parseInt(perPage));
			}else{
				addnParamsMap.put("rangeValue", 25);
			}
			// At this point sortColumn still holds the plain alias. The loop below may prefix it,
			// and only the prefixed form goes into sortCol.
			addnParamsMap.put("sortColumn", sortColumn);
			addnParamsMap.put("sortOrder", sortOrder);
			addnParamsMap.put("readOnly", request.getAttribute("readOnly"));


			// Stays null when the client sent no searchData, and is passed as null to
			// getSchedulersList in that case.
			JSONObject searchObj = null;
			if (searchData != null) {
				isSearch = true;
				searchObj = new JSONObject();
			}

			// Each column's alias is compared with the sort column and with the search keys. A
			// match is rewritten as tableAlias-columnAlias; for example, table alias S and column
			// NAME give S-NAME. Once sortColumn has been rewritten, later columns no longer match
			// it by their plain alias.
			ArrayList columnsList = EmberTableConfig.getInstance().getColumnsList(cvid, rb, false);
			for (int i=0; i<columnsList.size();i++) {
				HashMap columnMap = (HashMap)columnsList.get(i);
				String columnAlias = (String)columnMap.get("columnalias");
				if (columnAlias.equals(sortColumn)) {
					String tableAlias = (String)columnMap.get("tablealias");
					sortColumn = tableAlias+"-"+sortColumn;
				}
				if (searchData != null && searchData.has(columnAlias)) {
					String tableAlias = (String)columnMap.get("tablealias");
					searchObj.put(tableAlias+"-"+columnAlias, searchData.get(columnAlias));
				}
			}

			addnParamsMap.put("sortCol", sortColumn);
			HashMap schedulerMap = (HashMap) ReportSchedulerUtil.getSchedulersList(request, addnParamsMap, searchObj);
			ArrayList schedulerReportsList = (ArrayList)schedulerMap.get("schedulersList");
			
			JSONArray perPageItems = new JSONArray();
			// Page-size choices are 25, 50, 75 and 100, from 25*(i+1) for i = 0 to 3.
			for (int i=0;i<4; i++) {
				JSONObject job = new JSONObject();
				job.put("value", 25*(i+1));
				perPageItems.put(job);
			}
			addnParamsMap.put("totalCount", schedulerMap.get("schedulersCount"));
			addnParamsMap.put("rangeList", perPageItems);
			addnParamsMap.put("isSearch", isSearch);
			// The search data is echoed back in its original, unprefixed form, not as the
			// translated searchObj.
			addnParamsMap.put("searchData", data.optJSONObject("searchData"));
			// getEmberTableData builds the whole reply from the rows and the paging values. The
			// audit entry that follows runs only if every step above succeeded.
			ret = EmberTableConfig.getInstance().getEmberTableData(cvid, schedulerReportsList, addnParamsMap, rb);


			//audit
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[]{request.getSession().getAttribute("CREDENTIAL"),1,"Admin",rb.getString("adap.ViewReportScheduler.Schedule_Report_page_viewed"),8,8,"adap.ADAPUserAuditSeverities.audit_name.report_scheduler_viewed","-"}));
		} catch(Exception e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	/**
	 * Returns the run history of one schedule under reportsList. The list is put into ret before
	 * the Schedule row is read for the audit text, so a failed lookup or audit still leaves the
	 * history in the reply. scheduleId must be present; otherwise getLong throws and an empty
	 * object is sent.
	 */
	public void viewReportsHistory(HttpServletRequest request, HttpServletResponse response) {
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

		try {
			String data = request.getParameter("data");
			JSONObject reqData = new JSONObject(data);

			Long scheduleId = reqData.getLong("scheduleId");

			JSONArray historyList = ReportSchedulerUtil.getReportSchedulerHistory2(scheduleId);

			ret.put("reportsList",historyList);

			Row row = ReportUtil.getFirstRow("Schedule", "SCHEDULE_ID",scheduleId, 0);
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[]{request.getSession().getAttribute("CREDENTIAL"),1,"Admin",rb.handleGetObject("adap.ViewReportScheduler.Schedule_Report_hist_Viewed",new String[]{(String)row.get("SCHEDULE_NAME")}),4,8,"adap.ADAPUserAuditSeverities.audit_name.report_scheduler_history_viewed","-"}));

		}catch(Exception e) {
			e.printStackTrace();
		}

		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}

	/**
	 * Reads DOMAIN_NAME from the AUDScheduler row of the given schedule. It returns an empty
	 * string when no row matches or when any exception occurs.
	 */
	public String getScheduleDomainName(Long scheduleId) {
		String domainName = "";

		try{
			Criteria crit = new Criteria(Column.getColumn("AUDScheduler", "SCHEDULE_ID"), scheduleId, 0);
			DataObject d = CommonUtil.getPersistence().get("AUDScheduler", crit);
			
			if(!d.isEmpty()){

				Row r = d.getFirstRow("AUDScheduler");
				domainName = r.getString("DOMAIN_NAME");
			}
		}catch(Exception e){
			e.printStackTrace();
		}


		return domainName;
	}

	/**
	 * Turns a schedule on or off, replies with a localized message, and audits the outcome either
	 * way.
	 */
	public void enableDisableScheduleReport(HttpServletRequest request,HttpServletResponse response){
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

		try {

			String data = request.getParameter("data");
			JSONObject reqData = new JSONObject(data);

			Long scheduleId = reqData.getLong("scheduleId");
			String status = reqData.optString("status");

			// The failure text is set first and replaced only after enableDisableScheduler
			// returns. success is added only at that point, so a reply without success means the
			// change did not complete.
			ret.put("message", rb.getString("adap.ReportScheduler.audit_entry.Problem_while_enabling_disabling_schedule_reports"));

			// Only the label shown to the user depends on this test. Any status other than Enable,
			// ignoring case and including an empty one, is reported as disabled. The raw status
			// string is what enableDisableScheduler receives.
			String retStatus = rb.getString("adap.common.text.manage_link.disable");
			if(status.equalsIgnoreCase("Enable")){
				retStatus = rb.getString("adap.common.text.manage_link.enable");
			}

			SchedulerUtil.enableDisableScheduler(scheduleId, status);

			ret.put("success", true);
			ret.put("message", rb.handleGetObject("adap.ReportScheduler.Successfully_requestgetParameterstatusd_the_scheduled_report",new String[]{retStatus}));

			// Read after the change only to put the schedule name into the audit text.
			Row row = ReportUtil.getFirstRow("Schedule", "SCHEDULE_ID",scheduleId, 0);
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[]{request.getSession().getAttribute("CREDENTIAL"),4,"Admin",rb.handleGetObject("adap.ReportScheduler.Successfully_requestgetParameterstatusd_the_scheduled_report",new String[]{retStatus})+(String)row.get("SCHEDULE_NAME"),8,8,"adap.ADAPUserAuditSeverities.audit_name.modify_report_scheduler","-"}));


		}catch(Exception e) {
			e.printStackTrace();
			// The catch replaces the message with the exception's own text and writes a failure
			// audit. The nested try keeps a failing audit from escaping the handler.
			try {
				ret.put("message", e.getMessage());
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[]{request.getSession().getAttribute("CREDENTIAL"),4,"Admin",rb.getString("adap.ReportScheduler.audit_entry.Problem_while_enabling_disabling_schedule_reports"),8,16,"adap.ADAPUserAuditSeverities.audit_name.modify_report_scheduler","-"}));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}

	/**
	 * Deletes one schedule, reports success with a localized message, and audits the outcome
	 * either way.
	 */
	public void deleteScheduleReport(HttpServletRequest request,HttpServletResponse response){
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try{
			String data = request.getParameter("data");
			JSONObject reqData = new JSONObject(data);

			Long scheduleId = reqData.getLong("scheduleId");

			// The Schedule row is read before deleteScheduler runs, so the success audit uses the
			// name as it was before deletion.
			Row row = ReportUtil.getFirstRow("Schedule", "SCHEDULE_ID",scheduleId, 0);

			ReportSchedulerUtil.deleteScheduler(scheduleId);	

			ret.put("success", true);
			ret.put("message", rb.getString("adap.DeleteReportScheduler.Successfully_Deleted_the_Scheduler_Report"));

			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[]{request.getSession().getAttribute("CREDENTIAL"),8,"Reports", rb.handleGetObject("adap.DeleteReportScheduler.audit_entry.Successfully_deleted",new String[]{(String)row.get("SCHEDULE_NAME")}),16,8,"adap.ADAPUserAuditSeverities.audit_name.delete_scheduled_reports","-"}));

		}catch(Exception e) {
			e.printStackTrace();
			// The failure audit embeds the exception message in the localized failed-to-delete
			// text.
			try {
				ret.put("message", e.getMessage());
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[]{request.getSession().getAttribute("CREDENTIAL"),8,"Reports", rb.handleGetObject("adap.DeleteReportScheduler.audit_entry.Failed_to_delete",new String[]{e.getMessage()}),16,16,"adap.ADAPUserAuditSeverities.audit_name.delete_scheduled_reports","-"}));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}

	/**
	 * Filters the report picker by a search string. The value is lowercased here because
	 * getReportProfiles also lowercases category and report names before its contains test, which
	 * makes the match case-insensitive. The client's current choices travel in reportInputs under
	 * reportIds, so matching reports come back with state added.
	 */
	public void searchReports(HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject returnListMap = new JSONObject();
		try{
			String strData = request.getParameter("data");
			JSONObject reqData = new JSONObject(strData);
			String domainName = (String)reqData.get("domainName");
			String searchString = (String)reqData.get("searchValue");
			JSONArray reportIds = reqData.getJSONArray("reportIds");
			
			if(searchString != null ){
				searchString = searchString.toLowerCase();
				HashMap reportInputs = new HashMap();
				reportInputs.put("searchValue", searchString);
				reportInputs.put("reportIds", reportIds);
				JSONObject result = getReportProfiles(request,domainName,reportInputs);
				returnListMap.put("reportCategories", result.getJSONArray("reportCategories"));
				returnListMap.put("reportIds", result.getJSONArray("reportIds"));
				
			}

			JsonResponse.getInstance().sendResponse(response,returnListMap.toString());

		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Lists the schedulable report categories of a domain. The empty input map means no search, no
	 * preselected reports and an empty reportIds, so every listed report has state add.
	 */
	public static void getAvailableReports(HttpServletRequest request, HttpServletResponse response) {
		JSONObject ret = new JSONObject();
		try {
			
			String strData = request.getParameter("data");
			JSONObject reqData = new JSONObject(strData);
			String domainName = (String) reqData.get("domainName");

			JSONObject result = getReportProfiles(request, domainName, new HashMap());
			ret.put("reportCategories", result.getJSONArray("reportCategories"));

		} catch (Exception e) {
			e.printStackTrace();
		} 
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Builds everything the schedule form needs: option lists from getConfigData, current values
	 * in reportData, and the report picker. A new schedule gets defaults; an existing one, named
	 * by scheduleId, gets its stored settings and selections.
	 */
	public void getScheduleReportConfig(HttpServletRequest request,HttpServletResponse response) {
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		
		try {
			String strData = request.getParameter("data");
			JSONObject reqData = new JSONObject(strData);
			
			//get domains list
			String domainName = (String)reqData.get("domainName");

			// start of config data
			JSONObject configData = new JSONObject();
			// Defaults for a new schedule: daily at 00:00 for Yesterday, PDF, zipped attachment,
			// no mail and all hours. They apply only when no scheduleId is sent; otherwise
			// getReportData replaces the whole object.
			JSONObject reportData = new JSONObject();
			configData = getConfigData(rb);
			String fileStoragePath = ReportSchedulerUtil.getFileStoragePath();
			reportData.put("fileStoragePath", fileStoragePath);
			reportData.put("hoursValue", 0);
			reportData.put("minsValue", 0);
			reportData.put("forValue", "Yesterday");
			reportData.put("onValue", "");
			reportData.put("selectedFreq", "daily");
			reportData.put("formatValue", "pdf");
			reportData.put("isMailNotify", false);
			reportData.put("mailAddress", "");
			reportData.put("mailContent", "Content");
			reportData.put("mailSubject", "ADAudit Plus - Schedule Reports");
			reportData.put("sendingOptions", "ATTACHMENT");
			reportData.put("isZipFile", true);
			reportData.put("dontSendEmptyMail", false);
			reportData.put("BUSINESS_HOUR", "false");
			reportData.put("isReportsEmpty", true);
			reportData.put("isSingleFolder", false);
			
			// For an existing schedule, getReportData returns the stored settings and fills
			// reportInputs with each mapped report's selected objects. The domain is then taken
			// from the stored schedule rather than from the request, so the picker is built for
			// the schedule's own domain. A non-numeric scheduleId makes parseLong throw.
			String scheduleIdStr = reqData.optString("scheduleId",null);
			HashMap reportInputs = new HashMap();
			
			if(scheduleIdStr != null){
				Long scheduleId = Long.parseLong(scheduleIdStr);

				reportData = getReportData(scheduleId,reportInputs);
				JSONObject domainData = reportData.getJSONObject("domainData");
				domainName = domainData.optString("selectedDomain");
			}
			
			
			// Must run after getReportData, because the selected-report marking and
			// selectedReportCategories come from the reportInputs that getReportData filled.
			JSONObject result = getReportProfiles(request,domainName,reportInputs);
			// The stored path is masked for display with getCanonicalPathMask. saveScheduleReport
			// reverses this with unMaskProductLocation before it validates the path.
			String storagePath = CommonUtil.getCanonicalPathMask(reportData.getString("fileStoragePath"));
			reportData.put("fileStoragePath", storagePath);

			configData.put("reportCategories", result.getJSONArray("reportCategories"));
			configData.put("reportIds", result.get("reportIds"));

			reportData.put("selectedReportCategories", result.getJSONArray("selectedReportCategories"));
			ret.put("configData", configData);
			ret.put("reportData", reportData);

		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception Request: " + request.getParameter("data"));
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	/**
	 * Builds the report picker for a domain. reportCategories holds each category with its
	 * reports, each carrying state add or added. selectedReportCategories holds only reports whose
	 * ids are keys in reportInputs. reportIds lists the ids treated as chosen. reportInputs mixes
	 * key types: the strings reportIds and searchValue, and Long report ids mapped to that
	 * report's selected objects as built by getReportData. Any exception is printed and the result
	 * is returned with only the keys already put, which is none when the failure comes before the
	 * final puts.
	 */
	public static JSONObject getReportProfiles(HttpServletRequest request,String domainName,HashMap reportInputs) {

		JSONObject result = new JSONObject();
		try {
			JSONArray reportCategories = new JSONArray();
			JSONArray selectedReportCategories = new JSONArray();
			JSONArray reportIds = new JSONArray();
			// When the caller passes reportIds, that same JSONArray is used and appended to below,
			// so the caller's array grows as well.
			if (reportInputs.containsKey("reportIds")) {
				reportIds = (JSONArray) reportInputs.get("reportIds");
			}
			String searchValue = (String)reportInputs.get("searchValue");
			LinkedHashMap reportMap = AuditReportCategoryHandler.getReportCategories(domainName, null, request, false);

			// Read once for all categories: the AUDReportElementMap rows whose IS_SCHEDULER_INPUT
			// is true. A report without such a row gets no form elements, and so has no tabs, no
			// icon class and no inputNeeded flag.
			DataObject dObj = CommonUtil.getPersistence().get("AUDReportElementMap", new Criteria(Column.getColumn("AUDReportElementMap", "IS_SCHEDULER_INPUT"), true, 0));
			if(!reportMap.isEmpty()){
				Set keys = reportMap.keySet();
				Iterator iter = keys.iterator();
				while(iter.hasNext()){
					Object object = iter.next();
					HashMap reportCategoryMap = (HashMap)reportMap.get(object);
					ArrayList reportCategoryList = (ArrayList)reportCategoryMap.get("CATEGORY_REPORTS");
					Long divId = (Long)reportCategoryMap.get("REPORT_CATEGORY_ID");
					// isSearch decides whether the category is added to reportCategories. With no
					// search it stays true. With a search it starts false and becomes true when
					// the category name, or any of its report names, contains the lowercased
					// search value.
					Boolean isSearch = true;
					if(searchValue != null){
						isSearch = false;
					}
					// Categories 85 and 86 are left out entirely, from both the picker and the
					// selected list.
					if (divId != 85 && divId != 86){
						JSONObject reportCategoryObject = new JSONObject();
						reportCategoryObject.put("categoryId",divId);
						reportCategoryObject.put("categoryName",reportCategoryMap.get("SR_NAME"));

						// addCat is true when the category name itself matches. All of that
						// category's reports are then kept, and the per-report name test is
						// skipped.
						Boolean addCat = false;
						if(searchValue != null){
							addCat = false;
							if(reportCategoryMap.get("SR_NAME").toString().toLowerCase().contains(searchValue)){
								isSearch = true;
								addCat = true;
							}
						}

						JSONArray reportsArray = new JSONArray();
						JSONArray selectedReportsArray = new JSONArray();

						// A category with an empty report list is never added, even when there is
						// no search.
						if(!reportCategoryList.isEmpty()){
							// Category 1 is laid out differently and takes the else branch below.
							// Every other category holds a flat list of report maps.
							if(!((Long)reportCategoryMap.get("REPORT_CATEGORY_ID")==1)){
								for(int j=0;j<reportCategoryList.size();j++){
									HashMap reportDetailsMap = (HashMap)reportCategoryList.get(j);
									Long reportId = (Long) reportDetailsMap.get("AUDIT_REPORT_ID");
									String reportName = (String) reportDetailsMap.get("AUDIT_REPORT_NAME");

									Boolean searchSuccess = true;
									if(searchValue != null && addCat != true){
										searchSuccess = false;
										if(reportName.toLowerCase().contains(searchValue)){
											isSearch = true;
											searchSuccess = true;
										}
									}
									if(searchSuccess){
										JSONObject report = new JSONObject();
										ArrayList formElement = new ArrayList();
										Row row = dObj.getRow("AUDReportElementMap",new Criteria(Column.getColumn("AUDReportElementMap", "AUDIT_REPORT_ID"), reportId, 0));
										if(row!=null){
											formElement = AuditReportParamsAPI.getReportFormElements(reportId, true);
										}
										Long elementId = -1L;
										String className = "";

										JSONArray tabsArray = new JSONArray();
										// Only the first form element is read, and its onclick
										// attribute carries the tab data. The text from "(this"
										// onward is split on commas: the second field lists cvids
										// and the third lists object classes. Whitespace and &#34
										// entity text are removed from both, and each is then
										// split on semicolons.
										if(formElement.size() > 0){
											report.put("inputNeeded",true);
											HashMap eleMap = (HashMap)formElement.get(0);

											elementId = (Long)eleMap.get("elementId");
											Properties attrProps = (Properties)eleMap.get("attributeProps");

											String onClickStr = (String) attrProps.get("onclick");
											onClickStr = onClickStr.substring(onClickStr.indexOf("(this"));
											String cvidStr = onClickStr.split(",")[1];
											String objClassStr = onClickStr.split(",")[2];

											cvidStr = cvidStr.replaceAll("\\s", "").replaceAll("&#34","");
											objClassStr = objClassStr.replaceAll("\\s", "").replaceAll("&#34","");
											String[] cvid = cvidStr.split(";");
											String[] objClass = objClassStr.split(";");

											// Each non-empty cvid becomes a tab. It takes the
											// object class at the same index, or the first class
											// when the class list is shorter, plus that class's
											// display text from DirectoryObjectAPI. Single quotes
											// are stripped from the class name first.
											for(int c=0;c<cvid.length;c++){

												if(!cvid[c].equals("")) {
													JSONObject tab = new JSONObject();
													tab.put("cv_id",cvid[c]);
													if(objClass.length > c){
														String objectClassStr = objClass[c].replaceAll("\'", "");
														tab.put("objectClass", objectClassStr);
														ObjectClass objectClass = DirectoryObjectAPI.getInstance().getObjectClass(objectClassStr);
														tab.put("displayText", objectClass.getDisplayText());
													}
													else{
														String objectClassStr = objClass[0].replaceAll("\'", "");
														tab.put("objectClass", objectClassStr);
														ObjectClass objectClass = DirectoryObjectAPI.getInstance().getObjectClass(objectClassStr);
														tab.put("displayText", objectClass.getDisplayText());
													}
													tabsArray.put(tab);
												}

												// The icon class is chosen once, from the first
												// object class, or from the second when the first is
												// empty. The tests run in order and the first
												// contained keyword wins, so groupPolicyContainer
												// must be tested before group, which it also
												// contains. activity gets the same icon as share.
												if(c==0) {
													String resObjectClass = objClass[0];
													if(resObjectClass.equals(""))
														resObjectClass = objClass[1];
													if(resObjectClass.contains("'user'") || resObjectClass.contains("user")){
														className = "adap-icon icn-users";
													}
													else if(resObjectClass.contains("'computer'") || resObjectClass.contains("computer")){
														className = "adap-icon icn-computer";
													}
													else if(resObjectClass.contains("'share'") || resObjectClass.contains("share")){
														className = "adap-icon icn-share-plus";
													}
													else if(resObjectClass.contains("'printer'") || resObjectClass.contains("printer")){
														className = "adap-icon icn-printer";
													}
													else if(resObjectClass.contains("'organizationalUnit'") || resObjectClass.contains("organizationalUnit")){
														className = "adap-icon icn-ou";
													}
													else if(resObjectClass.contains("'groupPolicyContainer'") || resObjectClass.contains("groupPolicyContainer")){
														className = "adap-icon icn-gpo";
													}
													else if(resObjectClass.contains("'group'") || resObjectClass.contains("group")){
														className = "adap-icon icn-group";
													}
													else if(resObjectClass.contains("'activity'") || resObjectClass.contains("activity")){
														className = "adap-icon icn-share-plus";
													}
												}
											}
										}

										// Reports that carry a FAVOURITE_ID are skipped in this
										// branch; only reports without one are listed.
										if(reportDetailsMap.get("FAVOURITE_ID") == null){
											int i=100;
											report.put("AUDIT_REPORT_ID",reportId);
											report.put("ELEMENT_ID",elementId);
											report.put("AUDIT_REPORT_NAME",reportName);
											report.put("class", className);
											report.put("tabsArray", tabsArray);

											// A report counts as selected when reportInputs has
											// its id as a key, even if the mapped value is null,
											// as getReportData stores for reports without input
											// rows. Its id is then appended to reportIds, and a
											// copy with its selected objects goes into the
											// selected list.
											if(reportInputs.containsKey(reportId)){
												reportIds.put(reportId);
												report.put("state", "added");
												JSONObject selectedReport = new JSONObject();
												selectedReport.put("AUDIT_REPORT_ID",reportId);
												selectedReport.put("ELEMENT_ID",elementId);
												selectedReport.put("AUDIT_REPORT_NAME",reportName);
												selectedReport.put("class", className);
												selectedReport.put("tabsArray", tabsArray);
												JSONObject objectsMap = (JSONObject)reportInputs.get(reportId);
												selectedReport.put("selectedObjects", objectsMap);
												selectedReportsArray.put(selectedReport);
											} else {
												// Otherwise the id is looked up as a whole element
												// in the text form of reportIds. For [3,15], id 15
												// matches ",15]", while id 5 matches none of "[5]",
												// ",5,", "[5," or ",5]".
												if(reportIds.toString().contains("["+reportId+"]") || reportIds.toString().contains(","+reportId+",") || reportIds.toString().contains("["+reportId+",") || reportIds.toString().contains(","+reportId+"]")){
													report.put("state", "added");
												}else{
													report.put("state", "add");
												}
											}
											reportsArray.put(report); 

										}
									}
								}
							}else{
								// Category 1 holds a single map from domain name to sub-category
								// name to a list of report maps, and the current domain must be
								// one of its keys. These reports get only id, name and state, with
								// no tabs, icon or element id, and FAVOURITE_ID is not checked.
								HashMap monitorsMap =	(HashMap)reportCategoryList.get(0);
								if(!monitorsMap.isEmpty()){
									HashMap categoryMap = (HashMap)monitorsMap.get(domainName);
									Set cateKey = categoryMap.keySet();
									Iterator ite = cateKey.iterator();
									while(ite.hasNext()){
										String cateName = (String)ite.next();
										ArrayList monitorsList = (ArrayList)categoryMap.get(cateName);
										for(int len=0;len<monitorsList.size();len++){
											HashMap detailsMap = (HashMap)monitorsList.get(len);
											ArrayList formElement = (ArrayList)detailsMap.get("INPUT_PARAMS");
											Long rId = (Long)detailsMap.get("AUDIT_REPORT_ID");

											Boolean searchSuccess = true;
											String reportName = (String)detailsMap.get("AUDIT_REPORT_NAME");
											if(searchValue != null && addCat != true){
												searchSuccess = false;
												if(reportName.toLowerCase().contains(searchValue)){
													isSearch = true;
													searchSuccess = true;
												}
											}
											if(searchSuccess){
												JSONObject report = new JSONObject();
												
												report.put("AUDIT_REPORT_ID",rId);
												report.put("AUDIT_REPORT_NAME",reportName);
												if(reportInputs.containsKey(rId)){
													reportIds.put(rId);
													report.put("state", "added");
													JSONObject selectedReport = new JSONObject();
													selectedReport.put("AUDIT_REPORT_ID",rId);
													selectedReport.put("AUDIT_REPORT_NAME",reportName);
													selectedReportsArray.put(selectedReport);
												} else {
													// Same whole-element test as above, written with
													// startsWith and endsWith. On the text of a flat
													// array of numbers these give the same result as the
													// contains checks.
													if(reportIds.toString().contains("["+rId+"]") || reportIds.toString().contains(","+rId+",") || reportIds.toString().startsWith("["+rId+",") || reportIds.toString().endsWith(","+rId+"]")){
														report.put("state", "added");
													}else{
														report.put("state", "add");
													}
												}
												reportsArray.put(report); 
											}
										}
									}
								}
							}
							reportCategoryObject.put("reports",reportsArray);
							
							// Whether or not the category is listed, its selected reports are
							// still gathered below.
							if(isSearch){
								reportCategories.put(reportCategoryObject);
							}
							// A category appears in selectedReportCategories whenever it has
							// selected reports, regardless of the search result.
							if(selectedReportsArray.length() > 0){
								JSONObject selectedReportCategoryObject = new JSONObject();
								selectedReportCategoryObject.put("categoryId",divId);
								selectedReportCategoryObject.put("categoryName",reportCategoryMap.get("SR_NAME"));
								selectedReportCategoryObject.put("reports",selectedReportsArray);
								selectedReportCategories.put(selectedReportCategoryObject);
							}
						}
					}
				}
			}
			result.put("reportCategories", reportCategories);
			result.put("selectedReportCategories", selectedReportCategories);
			result.put("reportIds", reportIds);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Builds the option lists and defaults for the schedule form. Hour choices are 0 to 23 and
	 * minute choices run 0 to 55 in steps of 5, giving 12 values, with name and value equal. The
	 * for lists of each frequency come from AUDReportScheduleFrequency rows read once, sorted on
	 * PRIORITY_ID. On any exception the object is returned with only the keys put so far.
	 */
	public JSONObject getConfigData(AdventNetResourceBundle rb) {
		JSONObject configData = new JSONObject();
		try {
			Integer[] hourOfDay = { 0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23 };
			Integer[] minutes = { 0,5,10,15,20,25,30,35,40,45,50,55 };

			JSONArray hourOfDayArray = new JSONArray();
			for(int i=0; i<hourOfDay.length; i++){
				JSONObject hourObject = new JSONObject();
				hourObject.put("name", hourOfDay[i]);
				hourObject.put("value", hourOfDay[i]);
				hourOfDayArray.put(hourObject);
			}

			JSONArray minutesArray = new JSONArray();
			for(int i=0; i<minutes.length; i++){
				JSONObject minObject = new JSONObject();
				minObject.put("name", minutes[i]);
				minObject.put("value", minutes[i]);
				minutesArray.put(minObject);
			}
			configData.put("freqHours", hourOfDayArray);
			configData.put("freqMins", minutesArray);
			// One query serves all four frequencies; each getScheduleReportFrequency call gets the
			// same DataObject with a different frequency name.
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDReportScheduleFrequency"));
			query.addSelectColumn(Column.getColumn("AUDReportScheduleFrequency", "*"));
			query.addSortColumn(new SortColumn(Column.getColumn("AUDReportScheduleFrequency", "PRIORITY_ID"),false));
			DataObject dObj = CommonUtil.getPersistence().get(query);
			JSONArray hourlyForArray = CustomReportConfigUtil.getScheduleReportFrequency(dObj,"Hourly",rb);
			JSONObject hourlyData = new JSONObject();
			hourlyData.put("for", hourlyForArray);
			configData.put("freqHourlyData", hourlyData);
			JSONArray dailyForArray = CustomReportConfigUtil.getScheduleReportFrequency(dObj,"Daily",rb);
			JSONObject dailyData = new JSONObject();
			dailyData.put("for", dailyForArray);
			configData.put("freqDailyData", dailyData);
			JSONArray weeklyForArray = CustomReportConfigUtil.getScheduleReportFrequency(dObj,"Weekly",rb);

			JSONArray weeklyOnArray = new JSONArray();
			String[] daysOfWeek = { rb.getString("adap.ReportSchedulerBean.Sunday"),rb.getString("adap.ReportSchedulerBean.Monday"),rb.getString("adap.ReportSchedulerBean.Tuesday"),rb.getString("adap.ReportSchedulerBean.Wednesday"),rb.getString("adap.ReportSchedulerBean.Thursday"),rb.getString("adap.ReportSchedulerBean.Friday"),rb.getString("adap.ReportSchedulerBean.Saturday") };
			// Weekday values run from 1 for Sunday to 7 for Saturday, in the order of the names.
			// saveScheduleReport stores the chosen number as the Calendar row's DAY_OF_WEEK.
			Integer[] daysOfWeekValues = { 1,2,3,4,5,6,7 };
			String Sunday = rb.getString("adap.ReportSchedulerBean.Sunday");
			for(int i=0; i<daysOfWeek.length; i++){
				JSONObject onObject = new JSONObject();
				onObject.put("name", rb.getString(daysOfWeek[i]));
				onObject.put("value", daysOfWeekValues[i]);
				weeklyOnArray.put(onObject);
			}
			JSONObject weeklyData = new JSONObject();
			weeklyData.put("for", weeklyForArray);
			weeklyData.put("on", weeklyOnArray);
			configData.put("freqWeeklyData", weeklyData);

			JSONArray monthlyForArray = CustomReportConfigUtil.getScheduleReportFrequency(dObj,"Monthly",rb);
			JSONArray monthlyOnArray = new JSONArray();
			// All dates from 1 to 31 are offered for monthly schedules, whatever the month's
			// length.
			Integer[] datesOfMonth = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31};
			for(int i=0; i<datesOfMonth.length; i++){
				JSONObject onObject = new JSONObject();
				onObject.put("name", datesOfMonth[i]);
				onObject.put("value", datesOfMonth[i]);
				monthlyOnArray.put(onObject);
			}
			JSONObject monthlyData = new JSONObject();
			monthlyData.put("for", monthlyForArray);
			monthlyData.put("on", monthlyOnArray);
			configData.put("freqMonthlyData", monthlyData);

			// Per-frequency defaults are midnight with a matching for value. onValue is empty for
			// hourly and daily, and 1 for weekly (Sunday) and monthly (the 1st).
			JSONObject defhourly = new JSONObject();
			defhourly.put("hoursValue", "0");
			defhourly.put("minsValue", "0");
			defhourly.put("onValue", "");
			defhourly.put("forValue", "lastHour");

			JSONObject defdaily = new JSONObject();
			defdaily.put("hoursValue", "0");
			defdaily.put("minsValue", "0");
			defdaily.put("onValue", "");
			defdaily.put("forValue", "Yesterday");

			JSONObject defWeekly = new JSONObject();
			defWeekly.put("hoursValue", "0");
			defWeekly.put("minsValue", "0");
			defWeekly.put("onValue", "1");
			defWeekly.put("forValue", "lastWeek");

			JSONObject defMonthly = new JSONObject();
			defMonthly.put("hoursValue", "0");
			defMonthly.put("minsValue", "0");
			defMonthly.put("onValue", "1");
			defMonthly.put("forValue", "Last_Month");

			JSONObject defValues = new JSONObject();
			defValues.put("hourly", defhourly);
			defValues.put("daily", defdaily);
			defValues.put("weekly", defWeekly);

			defValues.put("monthly", defMonthly);
			configData.put("freqDefaultValues", defValues);

			// When business hours have a display name, it is appended in brackets to every option
			// label; a name of Office gives " [Office]". The values false, Business and
			// NonBusiness are the same strings that getReportData normalizes a stored
			// BUSINESS_HOUR to, so a stored choice matches one of these options.
			HashMap<String, String> bhSttngValue = BusinessServerSettings.getBusinessHourSettings();
			String bhName = "";
			if(bhSttngValue.containsKey("BH_DISPLAY_NAME")) {
				bhName = " ["+bhSttngValue.get("BH_DISPLAY_NAME")+"]";
			}
			JSONArray bussinessHoursArray = new JSONArray();

			String[] bussinessHours = { rb.getString("adap.BusinessReports.ReportsAllHours"), rb.getString("adap.BusinessReports.ReportsBusiness"), rb.getString("adap.BusinessReports.ReportsNonBusiness") };
			String[] bussinessHoursValues = { "false","Business","NonBusiness" };
			for(int i=0; i<bussinessHours.length; i++){
				JSONObject onObject = new JSONObject();
				onObject.put("name", bussinessHours[i]+bhName);
				onObject.put("value", bussinessHoursValues[i]);
				bussinessHoursArray.put(onObject);
			}
			configData.put("bussinessHours", bussinessHoursArray);

			JSONArray fileFormatsArray = new JSONArray();
			String[] fileFormats = {"pdf", "xls", "csv", "html"};
			for(int i=0; i<fileFormats.length; i++){
				JSONObject onObject = new JSONObject();
				onObject.put("name", fileFormats[i]);
				onObject.put("value", fileFormats[i]);
				fileFormatsArray.put(onObject);
			}
			configData.put("fileFormats", fileFormatsArray);

			// bussinessHourConfigured is false when the settings map is empty or its FromTime is
			// empty. mailServerNotConfigured is the inverse of mailServerConfig's result.
			boolean mailConficCheck = MailServerUtil.mailServerConfig();
			HashMap<String, String> settingsMap = BusinessServerSettings.getBusinessHourSettings();
			String fromTime = settingsMap.isEmpty() ? "" : settingsMap.get("FromTime");
			if(fromTime.equals("")){
				configData.put("bussinessHourConfigured", false);
			} else {
				configData.put("bussinessHourConfigured", true);
			}
			configData.put("mailServerNotConfigured", !mailConficCheck);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return configData;
	}
	/**
	 * Loads one stored schedule through the ScheduledReports personality and converts it into form
	 * fields. As a side effect it puts each mapped report id, a Long, into reportInputs. The
	 * mapped value is that report's selected objects, or null when the report has no input rows.
	 * getReportProfiles later uses these keys to mark reports as selected. On any exception the
	 * partly filled object is returned.
	 */
	public JSONObject getReportData(Long scheduleId,HashMap reportInputs) {

		JSONObject reportData = new JSONObject();
		try {
			Criteria crit = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), scheduleId, 0);
			DataObject schedulerDO = CommonUtil.getPersistence().getForPersonality("ScheduledReports",crit);
			
			Row scheduleRow = schedulerDO.getRow("Schedule");
			reportData.put("scheduleId", scheduleId);
			reportData.put("scheduleName", (String)scheduleRow.get("SCHEDULE_NAME"));
			reportData.put("description", (String)scheduleRow.get("DESCRIPTION"));

			Row audSchedulerRow = schedulerDO.getRow("AUDScheduler");
			// The domain list holds only the schedule's own domain, which is also selectedDomain.
			JSONObject domainData = new JSONObject();
			JSONArray retArray = new JSONArray();
			JSONObject jo = new JSONObject();
			jo.put("name",(String)audSchedulerRow.get("DOMAIN_NAME"));
			jo.put("value",(String)audSchedulerRow.get("DOMAIN_NAME"));
			retArray.put(jo);
			domainData.put("domainsList", retArray);
			domainData.put("selectedDomain", (String)audSchedulerRow.get("DOMAIN_NAME"));
			reportData.put("domainData", domainData);
			reportData.put("fileStoragePath", (String)audSchedulerRow.get("FILE_STORAGE_PATH"));
			reportData.put("formatValue", (String)audSchedulerRow.get("FILE_FORMAT"));
			reportData.put("isMailNotify", (Boolean)audSchedulerRow.get("IS_NOTIFICATION_ENABLED"));
			reportData.put("mailAddress", (String)audSchedulerRow.get("TO_MAIL_ADDRESS"));
			reportData.put("mailContent", (String)audSchedulerRow.get("MAIL_CONTENT"));
			reportData.put("mailSubject", (String)audSchedulerRow.get("MAIL_SUBJECT"));
			reportData.put("sendingOptions", (String)audSchedulerRow.get("SENDING_OPTIONS"));
			reportData.put("isZipFile", (Boolean)audSchedulerRow.get("IS_ZIP_FILE"));
			reportData.put("dontSendEmptyMail", (Boolean)audSchedulerRow.get("DONT_SEND_EMPTY_MAIL"));
			
			// Stored values spelled nonbussiness or bussiness, in any case, are mapped to
			// NonBusiness and Business to match getConfigData's option values; other values pass
			// through unchanged. The row must carry BUSINESS_HOUR, or equalsIgnoreCase throws.
			String businessHour = (String)audSchedulerRow.get("BUSINESS_HOUR");
			if(businessHour.equalsIgnoreCase("nonbussiness")){
				businessHour = "NonBusiness";
			}
			if(businessHour.equalsIgnoreCase("bussiness")){
				businessHour = "Business";
			}
			reportData.put("BUSINESS_HOUR", businessHour);
			// IS_REPORTS_EMPTY is stored inverted. saveScheduleReport writes the negation of
			// isReportsEmpty, and this line negates it back, so the form sees the value it sent.
			reportData.put("isReportsEmpty", !(Boolean)audSchedulerRow.get("IS_REPORTS_EMPTY"));
			reportData.put("isSingleFolder", (Boolean)audSchedulerRow.get("IS_SINGLE_FOLDER"));
			
			//Schedule Time for Relative Hourly

			String timePeriod = (String)audSchedulerRow.get("REPORT_PERIOD");
			// A Periodic row marks an hourly schedule, and its START_DATE supplies the hour and
			// minute. Any other schedule is read from its Calendar row.
			if (schedulerDO.size("Periodic")>0){
				Row periodicRow = schedulerDO.getRow("Periodic");
				Date dateObj = (Date) periodicRow.get("START_DATE");
				reportData.put("hoursValue", dateObj.getHours());
				reportData.put("minsValue", dateObj.getMinutes());
				reportData.put("forValue", timePeriod);
				reportData.put("selectedFreq", "hourly");
			}
			else{
				// TIME_OF_DAY counts minutes after midnight and is split with /60 and %60; for
				// example, 570 gives 9 and 30. A REPEAT_FREQUENCY other than daily, weekly or
				// monthly leaves the time fields and selectedFreq unset.
				Row calendarRow = schedulerDO.getRow("Calendar");
				if (((String)calendarRow.get("REPEAT_FREQUENCY")).equalsIgnoreCase("daily"))
				{
					reportData.put("hoursValue", ((Long)calendarRow.get("TIME_OF_DAY")).intValue()/60);
					reportData.put("minsValue", ((Long)calendarRow.get("TIME_OF_DAY")).intValue()%60);
					reportData.put("forValue", timePeriod);
					reportData.put("selectedFreq", "daily");
				}
				else if (((String)calendarRow.get("REPEAT_FREQUENCY")).equalsIgnoreCase("weekly"))
				{
					reportData.put("onValue",((Integer)calendarRow.get("DAY_OF_WEEK")));
					reportData.put("hoursValue", ((Long)calendarRow.get("TIME_OF_DAY")).intValue()/60);
					reportData.put("minsValue", ((Long)calendarRow.get("TIME_OF_DAY")).intValue()%60);
					reportData.put("forValue", timePeriod);
					reportData.put("selectedFreq", "weekly");
				}
				else if (((String)calendarRow.get("REPEAT_FREQUENCY")).equalsIgnoreCase("monthly"))
				{
					reportData.put("onValue",((Integer)calendarRow.get("DATE_OF_MONTH")));
					reportData.put("hoursValue", ((Long)calendarRow.get("TIME_OF_DAY")).intValue()/60);
					reportData.put("minsValue", ((Long)calendarRow.get("TIME_OF_DAY")).intValue()%60);
					reportData.put("forValue", timePeriod);
					reportData.put("selectedFreq", "monthly");
				}
			}
			HashMap categoryMap = new HashMap();
			// Each AUDReportSchedulerMap row is one report of the schedule. Its input rows are
			// selected from the same DataObject by AUDIT_REPORT_ID.
			Iterator iter = schedulerDO.getRows("AUDReportSchedulerMap");
			while (iter.hasNext()) {
				ArrayList formElement = new ArrayList<>();
				Row auditRow = (Row) iter.next();
				Long reportId = (Long) auditRow.get("AUDIT_REPORT_ID"); 

				SchedulerBeanUtil.getReportDetails(categoryMap, reportId);
				
				Criteria inputMapCrit = new Criteria(Column.getColumn("AUDSchedulerInputMap", "AUDIT_REPORT_ID"), reportId, 0);
				ArrayList objectGuid = new ArrayList();
				String objectClass = "";
				String guidName = "";
				String selectedObjectNames = "";
				JSONObject inputMap = null;
				Iterator iterator = schedulerDO.getRows("AUDSchedulerInputMap",inputMapCrit);
				// INPUT_PARAM_VALUE allobjects means the whole class was chosen. It yields
				// topSelectedObj [All Objects] and objectGuid [allobjects], and the break stops
				// reading further input rows of that report.
				while(iterator.hasNext()){
					Row inputRow = (Row)iterator.next();
					objectClass = (String)inputRow.get("OBJECT_CLASS");
					guidName = (String)inputRow.get("INPUT_PARAM");
					if(!((String)inputRow.get("INPUT_PARAM_VALUE")).equals("allobjects")){
						objectGuid.add((String)inputRow.get("INPUT_PARAM_VALUE"));
					}
					else{
						selectedObjectNames = "[All Objects]";
						inputMap = new JSONObject();
						JSONArray objectGuidArray = new JSONArray();
						objectGuidArray.put("allobjects");
						inputMap.put("objectClass", objectClass);
						inputMap.put("topSelectedObj", selectedObjectNames);
						inputMap.put("objectGuid", objectGuidArray);

						break;
					}
				}
				// Specific objects are resolved to display names through DirectoryObjectAPI.
				// Shares and printers are identified by LOCATION and PRINTER_NAME, which serve as
				// both name and id; other classes use NAME and OBJECT_GUID. When the lookup
				// returns no iterator, the stored values serve as both names and ids. Names are
				// joined with semicolons into topSelectedObj.
				if(!objectGuid.isEmpty()){
					Iterator<Row> objectRows = DirectoryObjectAPI.getInstance().getObjectRows(null, objectGuid, objectClass);
					String guids = "";
					ArrayList nameList = new ArrayList();
					JSONArray objectGuidArray = new JSONArray();
					if (objectRows != null) {
						while(objectRows.hasNext()){
							Row objectRow = objectRows.next();
							if(!selectedObjectNames.isEmpty()){
								selectedObjectNames = selectedObjectNames+";";
							}
							String name = "";
							String guid = "";
							if(objectClass.equalsIgnoreCase("share")){
								name = (String)objectRow.get("LOCATION");
								guid = (String)objectRow.get("LOCATION");
							}
							else if(objectClass.equalsIgnoreCase("printer")){
								name = (String)objectRow.get("PRINTER_NAME");
								guid = (String)objectRow.get("PRINTER_NAME");
							}
							else{
								name = (String)objectRow.get("NAME");
								guid = (String)objectRow.get("OBJECT_GUID");
							}
							selectedObjectNames = selectedObjectNames+name;
							guids = guids !="" ? guids+";"+guid : guid;
							nameList.add(name);
							objectGuidArray.put(guid);
						}
					}
					else {
						for(String objGuid : (ArrayList<String>)objectGuid){
							if(!selectedObjectNames.isEmpty()){
								selectedObjectNames = selectedObjectNames+";";
							}
							selectedObjectNames = selectedObjectNames+objGuid;
							guids = guids !="" ? guids+";"+objGuid : objGuid;
							nameList.add(objGuid);
							objectGuidArray.put(objGuid);
						}
					}

					// guids is split back on semicolons into an array for setFilterValue, running
					// parallel to the name array.
					String[] nameArray = (String[])nameList.toArray(new String[nameList.size()]);
					JSONObject objects = ADAPFilterBox.setFilterValue("scheduleRep",null, nameArray,objectClass,false,guids.split(";"),null,null);
					inputMap = new JSONObject();
					inputMap.put("objectClass", objectClass);
					inputMap.put("topSelectedObj", selectedObjectNames);
					inputMap.put("objectGuid", objectGuidArray);
					inputMap.put("objects", objects);
				}
				// A report with no input rows is stored with a null value; the key still counts as
				// selected in getReportProfiles.
				reportInputs.put(reportId,inputMap);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return reportData;
	}

	
	/**
	 * Copies a schedule under a new, sanitized name and, optionally, into another domain. All new
	 * rows go into one DataObject that is added in a single call at the end. When domainChanged is
	 * true, the mapping query keeps only the reports that pass an extra REPORT_CATEGORY_ID
	 * condition, and a report with inputs keeps one input row set to allobjects, so no object
	 * chosen in the source domain is carried over. If no report qualifies, nothing is saved and
	 * the client's schedulereportslist object is sent back with a message.
	 */
	public void copyScheduleReport(HttpServletRequest request,HttpServletResponse response)throws Exception{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		
		JSONObject ret = new JSONObject();

		try{
			JSONObject reportReqData = new JSONObject(request.getParameter("data"));

			Long oldScheduleReportId = reportReqData.getLong("scheduleId");
			String reportName = CommonUtil.sanitizeInputUsingCrit(reportReqData.optString("newName"), true, false, true);
			String domainName = reportReqData.optString("newDomainName");
			Boolean domainChanged = reportReqData.getBoolean("domainChanged");

			DataObject copySRDO = CommonUtil.getPersistence().constructDataObject();
			Criteria crit = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), oldScheduleReportId, 0);
			DataObject schedulerDO = CommonUtil.getPersistence().getForPersonality("ScheduledReports",crit);
			// The new Schedule row has no SCHEDULE_ID set. Each copied row is handed to
			// setScheduleRowDetails together with it, and the task rows take its SCHEDULE_ID
			// value.
			Row scheRow = new Row("Schedule");
			scheRow.set("SCHEDULE_NAME", reportName);
			scheRow.set("DESCRIPTION", schedulerDO.getFirstRow("Schedule").get("DESCRIPTION"));

			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDReportSchedulerMap"));
			Criteria criteria = new Criteria(Column.getColumn("AUDReportSchedulerMap", "SCHEDULE_ID"), oldScheduleReportId, 0);
			// The extra condition applies to the joined AUDReports table, which is why the query
			// joins AUDReports even though it selects only mapping columns.
			if(domainChanged){
				criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_ID"), 1, 1));
			}
			Join join = new Join(Table.getTable("AUDReportSchedulerMap"),Table.getTable("AUDReports"), new String[]{"AUDIT_REPORT_ID"}, new String[]{"AUDIT_REPORT_ID"}, 2);
			query.addSelectColumn(Column.getColumn("AUDReportSchedulerMap", "*"));
			query.addJoin(join);
			query.setCriteria(criteria);
			DataObject d = CommonUtil.getPersistence().get(query);
			Boolean isScheduleReportAvailable = false;

			if(!d.isEmpty()){
				Iterator iter = d.getRows("AUDReportSchedulerMap");
				while(iter.hasNext()){
					Row repScheRow = (Row)iter.next();

					Long auditReportId = (Long)repScheRow.get("AUDIT_REPORT_ID");
					Criteria cri = new Criteria(Column.getColumn("AUDSchedulerInputMap", "AUDIT_REPORT_ID"),auditReportId , 0);
					Iterator it = schedulerDO.getRows("AUDSchedulerInputMap",cri);

					if(it.hasNext()){
						if(domainChanged){
							Row oldIpRow = (Row) it.next();
							Row newIpRow = new Row("AUDSchedulerInputMap");
							// Each copied input row gets the UNIQUE_ID of a freshly created row in
							// place of the source row's value.
							oldIpRow.set("UNIQUE_ID", newIpRow.get("UNIQUE_ID"));
							oldIpRow.set("INPUT_PARAM_VALUE","allobjects");
							CustomReportHandler.setScheduleRowDetails("AUDSchedulerInputMap", copySRDO, oldIpRow, scheRow);
						}else{
							// Without a domain change, every input row of the report is copied as
							// it is, apart from UNIQUE_ID.
							while(it.hasNext()){
								Row oldIpRow = (Row) it.next();
								Row newIpRow = new Row("AUDSchedulerInputMap");
								oldIpRow.set("UNIQUE_ID", newIpRow.get("UNIQUE_ID"));
								CustomReportHandler.setScheduleRowDetails("AUDSchedulerInputMap", copySRDO, oldIpRow, scheRow);
							}
						}
					}

					// Becomes true once any mapping row qualifies, whether or not that report has
					// inputs.
					isScheduleReportAvailable = true;
					CustomReportHandler.setScheduleRowDetails("AUDReportSchedulerMap", copySRDO, repScheRow, scheRow);
				}
			}

			if(!isScheduleReportAvailable){
				JSONObject schedulereportslist = reportReqData.getJSONObject("schedulereportslist");
				schedulereportslist.put("message","no report without inputs.So not copied into different domain");

				JsonResponse.getInstance().sendResponse(response,schedulereportslist.toString());
				return;
			}

			copySRDO.addRow(scheRow);

			// The source AUDScheduler row is edited in memory with the new domain and the current
			// times, then handed over as the copy's row. schedulerDO itself is never written back.
			Row scheRepRow = schedulerDO.getFirstRow("AUDScheduler");
			if(domainChanged){
				scheRepRow.set("DOMAIN_NAME", domainName);
			}
			scheRepRow.set("CREATION_TIME", System.currentTimeMillis());
			scheRepRow.set("MODIFICATION_TIME", System.currentTimeMillis());
			CustomReportHandler.setScheduleRowDetails("AUDScheduler", copySRDO, scheRepRow, scheRow);

			// Schedule_Task ,Schedule and Calender or Periodic Rows

			if(schedulerDO.size("Periodic")>0){
				// Exactly one of Periodic or Calendar is copied, using the same Periodic test as
				// getReportData.
				CustomReportHandler.setScheduleRowDetails("Periodic", copySRDO, schedulerDO.getFirstRow("Periodic"), scheRow);
			}else{
				CustomReportHandler.setScheduleRowDetails("Calendar", copySRDO, schedulerDO.getFirstRow("Calendar"), scheRow);
			}

			// The copy's first run time is now. AUDIT_FLAG, TRANSACTION_TIME -1 and
			// SKIP_MISSED_SCHEDULE match what saveScheduleReport writes.
			Long time = System.currentTimeMillis();
			Row taskInputRow = ReportUtil.formRow("Task_Input",new String[]{"SCHEDULE_ID","TASK_ID","SCHEDULE_TIME"},new Object[]{scheRow.get("SCHEDULE_ID"),SchedulerUtil.getTaskID("ReportScheduler"),new Timestamp(time)});
			copySRDO.addRow(taskInputRow);

			Row taskRow = ReportUtil.formRow("Scheduled_Task",new String[]{"SCHEDULE_ID","AUDIT_FLAG","TASK_ID","TRANSACTION_TIME","SKIP_MISSED_SCHEDULE"},new Object[]{scheRow.get("SCHEDULE_ID"),true,SchedulerUtil.getTaskID("ReportScheduler"),-1,true});
			
			copySRDO.addRow(taskRow);

			CommonUtil.getPersistence().add(copySRDO);
			
			//audit
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[]{request.getSession().getAttribute("CREDENTIAL"),8,"Reports",rb.handleGetObject("adap.audit_entry.Successfully_copied_schedule_report")+" , Schedule Name is "+CommonUtil.sanitizeInputUsingCrit(reportReqData.optString("newName"), Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true)),8,8,"adap.ADAPUserAuditSeverities.audit_name.copied_scheduled_reports","-"}));
	
			ret.put("success", true);
			ret.put("message", rb.handleGetObject("adap.audit_entry.Successfully_copied_schedule_report",new String[]{CommonUtil.sanitizeInputUsingCrit(reportReqData.optString("newName"), Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true))}));

		} catch(Exception ex) {
			ex.printStackTrace();

			String message = ex.getMessage();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			String stktrc = sw.toString();
			// A duplicate schedule name is recognized from the exception text: Duplicate entry in
			// the message or duplicate key anywhere in the stack trace. It is replaced by the
			// localized already-configured message. For any other error, the exception's own
			// message is sent and audited.
			if(message.indexOf("Duplicate entry") != -1 || stktrc.indexOf("duplicate key") != -1) { 
				message = rb.getString("adap.CreateReportScheduler.The_Schedule_Name_Already_Configured");
			}
			ret.put("failure", true);
			ret.put("message", message);
			//audit
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
					new Object[]{request.getSession().getAttribute("CREDENTIAL"),8,"Reports",message,8,16,"adap.ADAPUserAuditSeverities.audit_name.copied_scheduled_reports","-"}));	

		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	/**
	 * Creates the schedule when isSave is true and updates it otherwise. The handler unmasks and
	 * checks the storage path and the name, and requires the directory to exist and be writable.
	 * It then builds all rows in one DataObject: Schedule, Periodic for hourly or Calendar
	 * otherwise, Task_Input, Scheduled_Task and AUDScheduler, plus one AUDReportSchedulerMap row
	 * per selected report and one AUDSchedulerInputMap row per selected object id. When testNow is
	 * true, the task is also preponed after saving.
	 */
	public void saveScheduleReport(HttpServletRequest request,HttpServletResponse response) {
		JSONObject ret = new JSONObject();
		String scheduleName = "";
		Boolean isSave = false;
		boolean isValidPath = true;
		boolean isValidScheduleName = false;
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			String strData = request.getParameter("data");
			JSONObject data = new JSONObject(strData);
			ret.put("success", true);

			// The client sends the masked path from getScheduleReportConfig. It is unmasked first,
			// and the unmasked path is both validated and stored.
			String indexPath = CommonUtil.unMaskProductLocation(data.getString("fileStoragePath"));
			data.put("fileStoragePath", indexPath);

			// Both the path and the schedule name go through pathTraversalChecker. A failure
			// throws, and the generic catch shows the path error only when the path failed, so a
			// bad name is reported with the general failure text rather than its own message.
			isValidPath = PathTraversal.pathTraversalChecker(indexPath);
			isValidScheduleName = PathTraversal.pathTraversalChecker(data.getString("scheduleName"));

			boolean isFileWritable = false;
			boolean fileCheck = true;
			if (isValidPath && isValidScheduleName) {
				boolean isDirectoryExists = CommonUtil.checkIfpathexists(indexPath);
				if(!isDirectoryExists){
					fileCheck = false;
				} else {
					isFileWritable = CommonUtil.checkWriteAccess(indexPath);
					if (!isFileWritable) {
						fileCheck = false;
					}
				}
			}
			else {
				if (!isValidPath) {
					throw (new Exception(rb.getString("adap.general.settings_update_path_error")));
				} else if (!isValidScheduleName) {
					throw (new Exception (rb.getString("adap.general.settings_update_schedule_name_error")));
				}
			}
			// A missing or read-only directory ends the request with success false and a general
			// failure message, and writes no audit entry.
			if(!fileCheck){
				ret.put("success", false);
				String message = rb.getString("adap.CreateReportScheduler.Failure_occurred");
				ret.put("message", message);
				JsonResponse.getInstance().sendResponse(response,ret.toString());
				return;
			}

			Integer timePeriod = 0;
			String reportPeriod = null;
			DataObject scheduleDO = CommonUtil.getPersistence().constructDataObject();
			Row scheduleRow = new Row("Schedule");
			isSave = data.getBoolean("isSave");
			// Only an update sets SCHEDULE_ID from the request. Every other row copies whatever
			// scheduleRow.get returns, so all rows refer to the same schedule.
			if(!isSave){
				scheduleRow.set("SCHEDULE_ID", Long.parseLong(String.valueOf(data.get("scheduleId"))));
			}
			// The name is sanitized twice: once for the stored row, and once as the plain string
			// used in messages and audit text.
			scheduleRow.set("SCHEDULE_NAME", CommonUtil.sanitizeInputObjUsingCrit(data.get("scheduleName"), true, false, true));
			scheduleName = CommonUtil.sanitizeInputUsingCrit(data.optString("scheduleName"), true, false, true);
			scheduleRow.set("DESCRIPTION", data.get("description"));
			scheduleDO.addRow(scheduleRow);
				//Schedule Time for Relative Hourly
			if (((String)data.get("reportType")).equalsIgnoreCase("hourly")){
				reportPeriod = (String)data.get("forValue");
				Row periodicRow = new Row("Periodic");
				periodicRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
				periodicRow.set("TIME_PERIOD", 1L);
				periodicRow.set("UNIT_OF_TIME","Hours");
				
				Date dateObj = new Date();
				dateObj.setHours(Integer.parseInt(data.optString("hoursValue")));
				dateObj.setMinutes(Integer.parseInt(data.optString("minsValue")));
				dateObj.setSeconds(0);
				periodicRow.set("START_DATE", new Timestamp(dateObj.getTime()));
				scheduleDO.addRow(periodicRow);
			}
			else{
				// Calendar schedules store TIME_OF_DAY in minutes after midnight; hours 9 and
				// minutes 30 give 9*60+30 = 570. Weekly adds DAY_OF_WEEK from onValue and monthly
				// adds DATE_OF_MONTH. An unrecognized reportType still adds a Calendar row holding
				// only SCHEDULE_ID and leaves REPORT_PERIOD null.
				Row calendarRow = new Row("Calendar");
				calendarRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
				if (((String)data.get("reportType")).equalsIgnoreCase("daily")){
					reportPeriod = (String)data.get("forValue");
					timePeriod = (Integer.parseInt(data.optString("hoursValue"))*60)+Integer.parseInt(data.optString("minsValue"));
					calendarRow.set("TIME_OF_DAY", timePeriod.longValue());
					calendarRow.set("UNIT_OF_TIME","Minutes");
					calendarRow.set("REPEAT_FREQUENCY","Daily");
				}
				else if (((String)data.get("reportType")).equalsIgnoreCase("weekly")){
					reportPeriod = (String)data.get("forValue");
					timePeriod = (Integer.parseInt(data.optString("hoursValue"))*60)+Integer.parseInt(data.optString("minsValue"));
					calendarRow.set("DAY_OF_WEEK",Integer.parseInt(data.optString("onValue")));
					calendarRow.set("TIME_OF_DAY", timePeriod.longValue());
					calendarRow.set("UNIT_OF_TIME","Minutes");
					calendarRow.set("REPEAT_FREQUENCY","Weekly");
				}
				else if (((String)data.get("reportType")).equalsIgnoreCase("monthly")){
					reportPeriod = (String)data.get("forValue");
					timePeriod = (Integer.parseInt(data.optString("hoursValue"))*60)+Integer.parseInt(data.optString("minsValue"));
					calendarRow.set("DATE_OF_MONTH",Integer.parseInt(data.optString("onValue")));
					calendarRow.set("TIME_OF_DAY", timePeriod.longValue());
					calendarRow.set("UNIT_OF_TIME","Minutes");
					calendarRow.set("REPEAT_FREQUENCY","Monthly");
				}
				scheduleDO.addRow(calendarRow);
			}
			Row taskInputRow = new Row("Task_Input");
			taskInputRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
			taskInputRow.set("TASK_ID", SchedulerUtil.getTaskID("ReportScheduler"));
			// The first run defaults to two minutes from now (120 * 1000 ms). Only an explicit
			// testNow of false replaces it with the next time computed from the timing rows
			// already in scheduleDO, so those rows must be added before this call. A missing
			// testNow keeps the two-minute value.
			Long time =  System.currentTimeMillis() + (120 * 1000);
			if(data.has("testNow") && data.getBoolean("testNow") == false){
				time = ScheduleUtil.calculateNextScheduleTime(scheduleDO, -1L, false);
			}
			taskInputRow.set("SCHEDULE_TIME", new Timestamp(time));
			scheduleDO.addRow(taskInputRow);

			Row taskRow = new Row("Scheduled_Task");
			taskRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
			taskRow.set("AUDIT_FLAG", true);
			taskRow.set("TASK_ID", SchedulerUtil.getTaskID("ReportScheduler"));
			taskRow.set("TRANSACTION_TIME", -1);
			taskRow.set("SKIP_MISSED_SCHEDULE", true);
			scheduleDO.addRow(taskRow);
			
			//Scheduled Reports
			Row schedulerRow = new Row("AUDScheduler");
			schedulerRow.set("SCHEDULE_ID",scheduleRow.get("SCHEDULE_ID"));
			// LOGIN_ID comes from the current user's credential through AuthUtil, not from the
			// request data.
			schedulerRow.set("LOGIN_ID", AuthUtil.getUserCredential().getLoginId());
			schedulerRow.set("CREATION_TIME", System.currentTimeMillis());
			schedulerRow.set("MODIFICATION_TIME", System.currentTimeMillis());
			schedulerRow.set("DOMAIN_NAME", (String)data.get("domainName"));
			schedulerRow.set("REPORT_PERIOD", reportPeriod);
			schedulerRow.set("FILE_FORMAT", (String)data.get("formatValue"));
			schedulerRow.set("FILE_STORAGE_PATH", (String)data.get("fileStoragePath"));
			schedulerRow.set("IS_NOTIFICATION_ENABLED", (Boolean)data.get("isMailNotify"));
			schedulerRow.set("TO_MAIL_ADDRESS", (String)data.get("mailAddress"));
			schedulerRow.set("MAIL_SUBJECT", (String)data.get("mailSubject"));
			schedulerRow.set("MAIL_CONTENT", (String)data.get("mailContent"));
			schedulerRow.set("SENDING_OPTIONS", (String)data.get("sendingOptions"));
			schedulerRow.set("IS_ZIP_FILE", (Boolean)data.get("isZipFile"));
			// Stored as the negation of the form's isReportsEmpty; getReportData negates it back.
			schedulerRow.set("IS_REPORTS_EMPTY", !(Boolean)data.get("isReportsEmpty"));
			schedulerRow.set("BUSINESS_HOUR", (String)data.get("BUSINESS_HOUR"));
			schedulerRow.set("IS_SINGLE_FOLDER", (Boolean)data.get("isSingleFolder"));
			schedulerRow.set("DONT_SEND_EMPTY_MAIL", (Boolean)data.get("dontSendEmptyMail"));
			scheduleDO.addRow(schedulerRow);
			//Scheduler Report Map

			JSONArray selectedReportCategories = data.getJSONArray("selectedReportCategories");
			// Each report under each selected category gets a mapping row. Each entry of its
			// selectedObjects objectGuid, including allobjects, becomes its own input row with
			// INPUT_PARAM object_guid, which is the layout getReportData reads back.
			for(int c=0;c<selectedReportCategories.length();c++){
				JSONArray reports = selectedReportCategories.getJSONObject(c).getJSONArray("reports");
				for(int j=0;j<reports.length();j++){
					JSONObject report = reports.getJSONObject(j);
					Row reportMapRow = new Row("AUDReportSchedulerMap");
					reportMapRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
					reportMapRow.set("AUDIT_REPORT_ID", report.getLong("AUDIT_REPORT_ID"));
					scheduleDO.addRow(reportMapRow) ;

					JSONObject selectedObjects = report.optJSONObject("selectedObjects");
					if(selectedObjects != null && selectedObjects.length() > 0){
						JSONArray objectGuidList = selectedObjects.getJSONArray("objectGuid");
						for(int i = 0; i<objectGuidList.length(); i++){
							Row inputRow = new Row("AUDSchedulerInputMap");
							inputRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
							inputRow.set("AUDIT_REPORT_ID", report.getLong("AUDIT_REPORT_ID"));
							inputRow.set("INPUT_PARAM", "object_guid");
							inputRow.set("INPUT_PARAM_VALUE", objectGuidList.get(i));
							inputRow.set("OBJECT_CLASS", selectedObjects.get("objectClass"));
							scheduleDO.addRow(inputRow);
						}
					}
				}
			}
			

			// A missing testNow takes the else branches and gets the test-now wording, because the
			// normal message requires testNow to be present and false.
			if(isSave) {
				ReportSchedulerUtil.createScheduler(scheduleDO);
				String message = "";
				if(data.has("testNow") && data.getBoolean("testNow") == false){
					message = rb.getString("adap.CreateReportScheduler.Successfully_created_the_scheduled_Report");
				} else {
					message = rb.getString("adap.CreateReportScheduler.created_test_now");
				}

				ret.put("message", message);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[]{request.getSession().getAttribute("CREDENTIAL"),4,"Reports",message+" , Schedule Name is "+scheduleName,512,8,"adap.ADAPUserAuditSeverities.audit_name.schedule_report_created","-"}));

			} else {
				ReportSchedulerUtil.updateScheduler(scheduleDO, Long.parseLong(String.valueOf(data.get("scheduleId"))), (String) data.get("reportType"));

				String message = "";
				if(data.has("testNow") && data.getBoolean("testNow") == false){
					message = (String) rb.handleGetObject("adap.ModifyReportScheduler.Successfully_updated_the_scheduled_report");
				} else {
					message = rb.getString("adap.ModifyReportScheduler.update_test_now");
				}
				ret.put("message", message);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[]{request.getSession().getAttribute("CREDENTIAL"),4,"Reports", rb.handleGetObject("adap.ModifyReportScheduler.audit_entry.Successfully_updated",new String[]{scheduleName}),8,8,"adap.ADAPUserAuditSeverities.audit_name.modify_report_scheduler","-"}));
			}
			// After persistence, the Task_Input row's INSTANCE_ID may be held as a
			// UniqueValueHolder or as a Long. Either form is unwrapped and passed to preponeTask;
			// any other value leaves res null.
			if(data.has("testNow") && data.getBoolean("testNow") == true){
				SchedulerBean sb = new SchedulerBean();
				Object temp = taskInputRow.get("INSTANCE_ID");
				Long res = null;
				if (temp instanceof UniqueValueHolder) {
					res = (Long) ((UniqueValueHolder) temp).getValue();
				} else if (temp instanceof Long) {
					res = (Long) temp;
				}
				sb.preponeTask(res);
			}

		} catch(DataAccessException ex) {
			// Persistence errors are checked for a duplicate name in the message or the stack
			// trace; all others get the general failure text. Create and update write different
			// audit entries. scheduleName is still empty when the failure happened before the name
			// was read.
			logger.log(Level.INFO,"Exception while adding the scheduler");
			ex.printStackTrace();

			String message = ex.getMessage();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			String stktrc = sw.toString();
			if(message.indexOf("Duplicate entry") != -1 || stktrc.indexOf("duplicate key") != -1) { 
				message = rb.getString("adap.CreateReportScheduler.The_Schedule_Name_Already_Configured");
			} else {
				message = rb.getString("adap.CreateReportScheduler.Failure_occurred");
			}
			try {
				ret.put("success", false);
				ret.put("message", message);
				if(isSave){
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
							new Object[]{request.getSession().getAttribute("CREDENTIAL"),2,"Reports", rb.handleGetObject("adap.CreateReportScheduler.audit_entry.Problem_crating_schedule_name",new String[]{message,scheduleName}),8,16,"adap.ADAPUserAuditSeverities.audit_name.failed_to_create_report_scheduler","-"}));

				}else{
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
							new Object[]{request.getSession().getAttribute("CREDENTIAL"),4,"Reports", message+" , "+rb.handleGetObject("adap.audit_entry_addn.Schedule_Report_name",new String[]{scheduleName}),8,16,"adap.ADAPUserAuditSeverities.audit_name.modify_report_scheduler","-"}));
				}
			} catch(Exception e1) {
				e1.printStackTrace();
			}
		} catch(Exception ex) {
			// Every other failure, including a rejected path or name, gets success false and
			// either the path error or the general failure text, and is audited as a create or an
			// update according to isSave.
			ex.printStackTrace();
			try {
				ret.put("success", false);
				String message;
				if(!isValidPath) {
					message = rb.getString("adap.general.settings_update_path_error");
					ret.put("message", message);
				} else {
					message = rb.getString("adap.CreateReportScheduler.Failure_occurred");
					ret.put("message", message);
				}

				if(isSave){
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
							new Object[]{request.getSession().getAttribute("CREDENTIAL"),2,"Reports", rb.handleGetObject("adap.CreateReportScheduler.audit_entry.Problem_crating_schedule_name",new String[]{message,scheduleName}),8,16,"adap.ADAPUserAuditSeverities.audit_name.failed_to_create_report_scheduler","-"}));

				}else{
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
							new Object[]{request.getSession().getAttribute("CREDENTIAL"),4,"Reports", message+" , "+rb.handleGetObject("adap.audit_entry_addn.Schedule_Report_name",new String[]{scheduleName}),8,16,"adap.ADAPUserAuditSeverities.audit_name.modify_report_scheduler","-"}));
				}
			} catch(Exception e1) {
				e1.printStackTrace();
			}
		}

		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
}
