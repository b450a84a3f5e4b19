/*
 * Manages cloud directory tenant accounts: adding one stores a 30-minute event schedule, a
 * configuration row and per-API mapping rows, then builds monitors, alert profiles, views and
 * reports from an XML template. Removal works from the schedule id and clears the configuration,
 * domain, monitor and schedule rows along with file shares and in-memory caches. Other methods
 * read tenant status for display, fetch tenant properties over REST, record directory-sync
 * accounts per tenant and report license counts. Shared state is the static tables here, static
 * fields of CDSConstants loaded when the class initialises, and a tenant-name JSON array held by a
 * lazily built singleton.
 */
package com.adventnet.sym.adsm.auditing.server.cloudaudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.client.AzureFsConfigHandler;
import com.adventnet.sym.adsm.auditing.server.alert.AudColumnConfig;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditMonitorHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.ManagedADHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.adventnet.taskengine.util.ScheduleUtil;
import com.calvodex.dataengine.controller.DE;

import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDSAccountsAPI {

	/**
	 * Static, so every instance and the static methods log through one logger; rb turns resource
	 * keys into localized text for errors, descriptions and status labels.
	 */
	private static Logger logger = Logger.getLogger(CDSAccountsAPI.class.getName());
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	/**
	 * Keyed by tenant name; each value is either the joined principal names of the sync accounts
	 * found or a fixed status text, written by the three updateSyncUser methods.
	 */
	public static Hashtable<String, String> syncUserTableDetails = new Hashtable<String, String>();
	public static Hashtable<String, String> userDetails = new Hashtable<String, String>();
	static {
		// Runs once at class initialisation, so the CloudSystemParams values are in CDSConstants
		// before any method of this class runs; an exception is printed and swallowed so class
		// loading still completes.
		try {
			setSystemParams();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * One {name, value} object per configured tenant, both set to CDS_NAME; filled from the
	 * database in the constructor and then kept in step by addTenantToCache and
	 * deleteTenantFromCache.
	 */
	private JSONArray tenantList;
    
    /**
     * volatile so a thread that sees a non-null instance in getInstance's unlocked check also sees
     * the constructor's completed tenantList.
     */
    private static volatile CDSAccountsAPI instance = null;

    /**
     * Each construction reads every AUDCDSConfiguration row to build tenantList, so getInstance
     * keeps that query to a single run.
     */
    public CDSAccountsAPI() {
    	setTenantList();
    }

    /**
     * Double-checked locking: the outer check skips the lock once built, the inner one stops two
     * threads that both saw null from each creating an instance.
     */
    public static CDSAccountsAPI getInstance() {
        if (instance == null) {
            synchronized (CDSAccountsAPI.class) {
                if (instance == null) {
                    instance = new CDSAccountsAPI();
                }
            }
        }
        return instance;
    }
    
	/**
	 * Order matters: schedule rows come first because the configuration row stores their
	 * SCHEDULE_ID, the configuration row is added before the API mappings because they need its
	 * generated CDS_ID, and monitors come last. Returns the Task_Input INSTANCE_ID;
	 * checkIfTenantExists either returns false or throws, so a clash surfaces as its exception
	 * rather than a zero result.
	 */
	public Long addCDSAccount(String cdsName, String username, String password, Long cdsTypeId, long planType, String domainNames, String tenantId) throws Exception {
		Long instanceId = 0L;
		Long scheduleId = 0L;
		try { 
			logger.info("Cloud Directory :: Adding new CDS :: Name "+cdsName+" "+cdsTypeId);
			if (checkIfTenantExists(cdsName, cdsTypeId)) {
				return instanceId;
			}
			// Creating scheduler
			DataObject schDo = CommonUtil.getPersistence().constructDataObject();
			Row schRow = new Row("Schedule");
			schRow.set("SCHEDULE_NAME", cdsName+"_cdsSchedule");
			schRow.set("DESCRIPTION", "Scheduler for getting events from "+cdsName);
			schDo.addRow(schRow);
			
			Row periodicRow = new Row("Periodic");
			periodicRow.set("SCHEDULE_ID", schRow.get("SCHEDULE_ID"));
			periodicRow.set("TIME_PERIOD", 30L);
			periodicRow.set("UNIT_OF_TIME", "Minutes");
			// 1*30*60*1000 = 1,800,000 ms, so the first run is 30 minutes after creation, matching
			// the 30-minute period set above.
			periodicRow.set("START_DATE", new Timestamp(System.currentTimeMillis()+(1*30*60*1000)));
			schDo.addRow(periodicRow);
			
			Row taskRow = new Row("Scheduled_Task");
			// 3 is the value enableDisableScheduler writes for "Enable" and the one
			// getEnabledCloudSchedulerCount counts, so new tenants start counted as enabled.
			taskRow.set("ADMIN_STATUS", 3);
			taskRow.set("AUDIT_FLAG", true);
			taskRow.set("SCHEDULE_ID", schRow.get("SCHEDULE_ID"));
			taskRow.set("TASK_ID", SchedulerUtil.getTaskID("EventUpdate"));
			taskRow.set("TRANSACTION_TIME", -1);
			schDo.addRow(taskRow);

			Row task_input_row = new Row("Task_Input");
			task_input_row.set("SCHEDULE_ID", schRow.get("SCHEDULE_ID"));
			task_input_row.set("TASK_ID", SchedulerUtil.getTaskID("EventUpdate"));
			// Computed from schDo after the Periodic row is in it, so the next run time comes from
			// the 30-minute settings just built.
			Long time = ScheduleUtil.calculateNextScheduleTime(schDo, -1L, false);
			task_input_row.set("SCHEDULE_TIME", new Timestamp(time));
			schDo.addRow(task_input_row);

			CommonUtil.getPersistence().add(schDo);
			// Read after the add because that is when the persistence layer fills INSTANCE_ID and
			// SCHEDULE_ID.
			instanceId = (Long) task_input_row.get("INSTANCE_ID");
			logger.info("Cloud Directory :: Scheduler data added");
			scheduleId = (Long) schRow.get("SCHEDULE_ID");
			 
			DataObject dob = new WritableDataObject(); 
			Row r = new Row("AUDCDSConfiguration"); 
			
			// Keys and values are matched by position, so a new column must go into both arrays at
			// the same index.
			String[] addKeys = { "CDS_NAME", "CDSTYPE_ID", "PLAN_ID", "USERNAME", "PASSWORD", "SCHEDULE_ID", "DOMAIN_NAMES", "TENANT_ID"};
			Object[] addValues = { cdsName, cdsTypeId, planType, username, password, schRow.get("SCHEDULE_ID"), domainNames, tenantId};
			CDSUtil.setValues(r, addKeys, addValues, "row");
			
			dob.addRow(r);
			CommonUtil.getPersistence().add(dob);
			//Add APIs to Configuration
			ArrayList<Long> apiList=new CDSUtil().getApiIdFromCdsTypeId(cdsTypeId,planType);
			for(Long api:apiList) {
				DataObject dobj= new WritableDataObject();
				Row  rw =new Row("AUDCDSAPIMapping");
				rw.set("CDS_ID", r.get("CDS_ID"));
				rw.set("API_ID", api);
				dobj.addRow(rw);
				CommonUtil.getPersistence().add(dobj);
			}
			addMonitor(cdsName, cdsTypeId);
			ArrayList<Long> monitorList = null;
			MonitorManager.getInstance().getMonitors(monitorList);
			// The domain map is updated only after every database step succeeds, so a failed add
			// leaves no cache entry behind.
			CDSConstants.tenantDomainsMap.put(cdsName, domainNames);
			logger.info("Cloud Directory :: Finished "+cdsName);
		}catch(Exception e) {
			deleteTenants(scheduleId);
			e.printStackTrace();
			throw e;
		}
		return instanceId;
	}
	
	//Checks whether Tenant already added
	public boolean checkIfTenantExists(String cdsName, Long cdsTypeId) throws Exception {
		Criteria cdsCrit = new Criteria(Column.getColumn("AUDCDSConfiguration", "CDS_NAME"), cdsName, QueryConstants.EQUAL, false);
		Criteria domainCrit = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_NAME"), cdsName, QueryConstants.EQUAL, false);
		DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", cdsCrit);
		DataObject domainDataObj = DataObjectUtill.getDataObjectFromCriteria("ADSMDomainConfiguration", domainCrit);
		if(dataObj.isEmpty() && domainDataObj.isEmpty()) {
			return false;
		}else if(!dataObj.isEmpty()){
			// Only the first matching configuration row is checked for its type.
			Row rw = dataObj.getRow("AUDCDSConfiguration");
			Long typeId = (Long) rw.get("CDSTYPE_ID");
			if(typeId.equals(cdsTypeId)) {
				throw new Exception(rb.getString("adap.DomainHandler.Tenant_Already_Exists"));
			} else if(!typeId.equals(CDSConstants.azureADCDSTypeId) && !typeId.equals(CDSConstants.microsoftAPICDSTypeId)) {
				throw new Exception(rb.getString("adap.DomainHandler.Tenant_Already_Exists_Through_O365"));
			} else {
				throw new Exception(rb.getString("adap.DomainHandler.Tenant_Already_Exists_Through_AzureAD"));
			}
		}else {
			throw new Exception(rb.getString("adap.DomainHandler.Tenant_Already_Exists"));
		}
	}
	
	/**
	 * Looks the row up by CDS_NAME and overwrites username, password and domain names in one
	 * update; returns "success" or, when no row matches, a resource key for the caller to
	 * localize.
	 */
	public String modifyCDSAccount(String cdsName, String username, String password, String domainNames) throws Exception {
		String res = "success";
		
		Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDS_NAME", cdsName, QueryConstants.EQUAL);
		DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
		
		if (!listObj.isEmpty()) {
			Row rw = listObj.getRow("AUDCDSConfiguration");
			rw.set("CDS_NAME", cdsName);
			rw.set("USERNAME", username);
			rw.set("PASSWORD", password);
			rw.set("DOMAIN_NAMES", domainNames);
			listObj.updateRow(rw);
			CommonUtil.getPersistence().update(listObj);
		}else {
			res = "adap.CloudAuditConfigHandler.Enter_valid_tenant";
		}
		return res;
	}
	
	/**
	 * Builds one Hashtable per configured tenant with HTML status and last-event strings for
	 * display; PASSWORD is always blanked. Any exception stops the loop and the rows built so far
	 * are returned. Every tenant needs at least one event-read entry, since the first entry is
	 * read in both branches.
	 */
	public  ArrayList getCDSAccounts() {
		ArrayList<Hashtable<String, Object>> cdsList = new ArrayList<Hashtable<String, Object>>();
		try {
			DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", (Criteria) null);
			Iterator<?> it = listObj.getRows("AUDCDSConfiguration");
			Row rw = null;
			while (it.hasNext()) {
				rw = (Row) it.next();
				Long cdsType = (Long) rw.get("CDSTYPE_ID");
				Hashtable<String, Object> cdsDetails = new Hashtable<>();
				ArrayList eventReadArr = CDSUtil.getInstance().getEventReadFromCdsId((Long) rw.get("CDS_ID"));
				String recentEventTime;
				Long timeRead;
				String status;
				// This type shows a single status taken from the first event-read entry; all other
				// types show one line per API.
				if (cdsType.equals(CDSConstants.o365APICDSTypeId)) {
					JSONObject eventRead = (JSONObject) eventReadArr.get(0);
					recentEventTime = ReportUtil.formatDate("", eventRead.optString("RECENT_EVENT_TIME"), rb, null);
					status = "<span class='" + ReportUtil.getStatusCssClass(rb.getString(eventRead.optString("STATUS")), rb) + "' >" + rb.getString(eventRead.optString("STATUS")) + "</span><br>";
					timeRead = (Long) eventRead.get("TIME_READ");
				} else {
					// Example: APIs A and B give status "<div ...> A : <span ...>label</span><br>B
					// : <span ...>label</span><br></div>", and recentEventTime is built the same
					// way with formatted dates.
					recentEventTime = "<div style='white-space:nowrap'> ";
					status = "<div style='white-space:nowrap'> ";
					for (Object obj : eventReadArr) {
						JSONObject eventRead = (JSONObject) obj;
						String key = eventRead.getString("API_NAME");
						status += key + " : " + "<span class='" + ReportUtil.getStatusCssClass(rb.getString(eventRead.optString("STATUS")), rb) + "' >" + rb.getString(eventRead.optString("STATUS")) + "</span><br>";
						recentEventTime += key + " : " + ReportUtil.formatDate("", eventRead.optString("RECENT_EVENT_TIME"), rb, null) + "<br>";
					}
					recentEventTime += "</div>";
					status += "</div>";
					// TIME_READ always comes from the first entry, even when several APIs are
					// listed.
					timeRead = (Long) ((JSONObject) eventReadArr.get(0)).get("TIME_READ");
				}
 				Long timInterval = CDSUtil.getInstance().getEventFetchIntervalFromCdsId((Long) rw.get("CDS_ID"));
				Boolean bool = CDSUtil.getInstance().isEnabledFromScheduleId((Long) rw.get("SCHEDULE_ID"));
				cdsDetails.put("CDS_ID", rw.get("CDS_ID"));
				cdsDetails.put("SCHEDULE_ID", rw.get("SCHEDULE_ID"));
				cdsDetails.put("TIME_INTERVAL", timInterval);
				cdsDetails.put("CDS_NAME", (String) rw.get("CDS_NAME"));
				cdsDetails.put("USERNAME", (String) rw.get("USERNAME"));
				cdsDetails.put("PLAN_ID", (Long) rw.get("PLAN_ID"));
				cdsDetails.put("PASSWORD", "");
				cdsDetails.put("CDSTYPE_ID", rw.get("CDSTYPE_ID"));
				cdsDetails.put("IS_ENABLED", bool);
				cdsDetails.put("TIME_READ", timeRead);
				cdsDetails.put("RECENT_EVENT_TIME", recentEventTime);
				cdsDetails.put("STATUS", status);

				// TIME_PERIOD is read from the Periodic row, in whatever unit it stores; rows
				// created by addCDSAccount use minutes.
				cdsDetails.put("TIME_PERIOD", getEventFetch((Long) rw.get("SCHEDULE_ID")));
				cdsList.add(cdsDetails);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return cdsList;
	}
	
	/**
	 * Loads the template from a path relative to the working directory, fills in the tenant name,
	 * stores everything, then substitutes generated monitor ids into the stored queries and stores
	 * again. Failures are rethrown so addCDSAccount can clean up.
	 */
	public void addMonitor(String cdsName, Long cdsType) throws Exception {
		try {
			logger.info("Cloud Directory :: Monitors Creation Started  :"+cdsName);
			String fileName = "..\\conf\\adap\\NonDomainMonitor.xml";
			DataObject dataObject = Xml2DoConverter.transform(fileName);
			// The template and cdsType go to CDSManager.deleteMonitorFromDO before any row is
			// edited, so only rows left in the DataObject afterwards are personalised and stored.
			CDSManager.deleteMonitorFromDO(dataObject,cdsType);
			Iterator<?> iterator = dataObject.getRows("AUDMonitor");
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				row.set("CREATION_TIME", System.currentTimeMillis());
				row.set("MODIFICATION_TIME", System.currentTimeMillis());
				// DOMAIN_NAME and CV_NAME hold %tenantName%, while localized descriptions and
				// titles hold %domainName%; both become cdsName. Example: "%tenantName%" with
				// tenant1 becomes "tenant1".
				String stringValue = (String) row.get("DOMAIN_NAME");
				stringValue = stringValue.replaceAll("%tenantName%", cdsName);
				row.set("DOMAIN_NAME", stringValue);
				stringValue = rb.getString((String) row.get("MONITOR_DESCRIPTION"));
				stringValue = stringValue.replaceAll("%domainName%", cdsName);							
				row.set("MONITOR_DESCRIPTION", stringValue);
			}
			// Each domain row gets the tenant name as both names and type CLOUD; deleteTenants
			// later removes only CLOUD rows with this name.
			Iterator<?> iterator1 = dataObject.getRows("ADSMDomainConfiguration");
			while (iterator1.hasNext()) {
				Row row = (Row) iterator1.next();
				row.set("DOMAIN_NAME", cdsName);
				row.set("DOMAIN_DNS_NAME", cdsName);
				row.set("USER_DOMAIN_DNS_NAME", "-");
				row.set("DOMAIN_TYPE", "CLOUD");	
			}
			Iterator<?> iterator2 = dataObject.getRows("AUDAlertProfile");
			while (iterator2.hasNext()) {
				Row row = (Row) iterator2.next();
				row.set("ALERT_MESSAGE", (String) row.get("ALERT_MESSAGE"));
				row.set("CREATION_TIME", System.currentTimeMillis());
				row.set("MODIFICATION_TIME", System.currentTimeMillis());
				String stringValue = rb.getString((String) row.get("ALERT_PROFILE_DESCRIPTION"));
				stringValue = stringValue.replaceAll("%domainName%", cdsName);
				row.set("ALERT_PROFILE_DESCRIPTION", stringValue);
			}
			Iterator<?> iterator3 = dataObject.getRows("AUDCDSMonitorApis");
			while (iterator3.hasNext()) {
				Row row = (Row) iterator3.next();
				row.set("TENANT_NAME", cdsName);
			}
			Iterator<?> iterator4 = dataObject.getRows("AUDCVConfig");
			while (iterator4.hasNext()) {
				Row row = (Row) iterator4.next();
				String stringValue = (String) row.get("CV_NAME");
				stringValue = stringValue.replaceAll("%tenantName%", cdsName);
				row.set("CV_NAME", stringValue);
			}
			Iterator<?> iterator5 = dataObject.getRows("AUDReports");
			while (iterator5.hasNext()) {
				Row row = (Row) iterator5.next();
				String stringValue = rb.getString((String) row.get("TITLE"));
				stringValue = stringValue.replaceAll("%domainName%", cdsName);
				row.set("TITLE", stringValue);
				stringValue = (String) row.get("DESCRIPTION");
				stringValue = stringValue.replaceAll("%domainName%", cdsName);
				row.set("DESCRIPTION", stringValue);
			}
			// The first update stores the personalised rows so that the MONITOR_ID values read in
			// the next loop are the stored ones before they are written into the SQL.
			CommonUtil.getPersistence().update(dataObject);
			Iterator<?> iterator6 = dataObject.getRows("AUDMonitorReportMap");
			while (iterator6.hasNext()) {
				Row row = (Row) iterator6.next();
				Long reportId = (Long) row.get("AUDIT_REPORT_ID");
				Long monitorId = (Long) row.get("MONITOR_ID");
				Criteria reportCVCriteria = DataObjectUtill.generateCriteria("AUDReportCVMapping", "AUDIT_REPORT_ID", reportId, QueryConstants.EQUAL);
				// Every report in the map must have a report-view row and an SQL row in the
				// template; getRow gives null when none matches, as the union check below shows,
				// and here that ends in an exception and a rollback by the caller.
				Row reportCVRow = dataObject.getRow("AUDReportCVMapping", reportCVCriteria);
				Long cvIdHolder = (Long) reportCVRow.get("CV_ID");
				Criteria sqlCriteria = DataObjectUtill.generateCriteria("AUDSQLQuery", "CV_ID", cvIdHolder, QueryConstants.EQUAL);
				Row sqlRow = dataObject.getRow("AUDSQLQuery", sqlCriteria);
				String sqlString = (String) sqlRow.get("SQL_STRING");
				// A literal replace of every occurrence: with monitor id 42, each ${monitorId} in
				// both the query and the count query becomes 42.
				sqlString = sqlString.replace("${monitorId}", Long.toString(monitorId));
				String countSqlString = (String) sqlRow.get("COUNT_SQL_STRING");
				countSqlString = countSqlString.replace("${monitorId}", Long.toString(monitorId));
				sqlRow.set("SQL_STRING", sqlString);
				sqlRow.set("COUNT_SQL_STRING", countSqlString);
				// DE_ENABLED is unboxed, so the template must give it a value.
				boolean deEnabled = (Boolean) sqlRow.get("DE_ENABLED");
				if(deEnabled == true) {
					DE.deLegacyViewHandler().updateDEViewId(cvIdHolder, deEnabled);
				}
				String deQueryString  = (String) sqlRow.get("DE_QUERY_1");
				// DE_QUERY_1 may be null and is stored as null.
				deQueryString = deQueryString == null ? null : deQueryString.replace("${monitorId}", Long.toString(monitorId));
				sqlRow.set("DE_QUERY_1", deQueryString);
				dataObject.updateRow(sqlRow);
				Long sqlQueryId = (Long) sqlRow.get("QUERY_ID");
				Criteria unionCriteria = DataObjectUtill.generateCriteria("AUDUnionQuery", "QUERY_ID", sqlQueryId, QueryConstants.EQUAL);
				Row unionRow = dataObject.getRow("AUDUnionQuery", unionCriteria);
				// Only some queries have a union row; those without one are left as they are.
				if(unionRow != null) {
					String unionString = (String) unionRow.get("UNION_QUERY");
					unionString = unionString.replace("${monitorId}", Long.toString(monitorId));
					String countUnionString = (String) unionRow.get("UNION_COUNT_QUERY");
					countUnionString = countUnionString.replace("${monitorId}", Long.toString(monitorId));
					unionRow.set("UNION_QUERY", unionString);
					unionRow.set("UNION_COUNT_QUERY", countUnionString);
					dataObject.updateRow(unionRow);
				}
				
			}
			// The second update stores the monitor-id substitutions made in the loop above.
			CommonUtil.getPersistence().update(dataObject);
			// Called after both updates so these lookups read the newly stored reports, views and
			// columns.
			AUDCustomViewAPI.getInstance().getReportCVIds();
			AUDCustomViewAPI.getInstance().getCvIdReportIds();
			AudColumnConfig.getInstance().getColumnAliasDisplayNames();
			logger.info("Cloud Directory :: Monitors Creation Finished  :"+cdsName);
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * "Enable" in any letter case writes ADMIN_STATUS 3; any other status text writes 4. Only the
	 * first Scheduled_Task row for the schedule is changed, and errors are rethrown after
	 * printing.
	 */
	public static void enableDisableScheduler(Long schedulerId, String status) throws Exception {
		try {
			Criteria c = DataObjectUtill.generateCriteria("Scheduled_Task", "SCHEDULE_ID", schedulerId, QueryConstants.EQUAL);
			DataObject dob = DataObjectUtill.getDataObjectFromCriteria("Scheduled_Task", c);
			Row rw = dob.getRow("Scheduled_Task");
			if (status.equalsIgnoreCase("Enable")) {
				rw.set("ADMIN_STATUS", 3);
			} else {
				rw.set("ADMIN_STATUS", 4);
			}
			dob.updateRow(rw);
			CommonUtil.getPersistence().update(dob);
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Does nothing unless a configuration row has this schedule id. Otherwise it collects the
	 * tenant's schedules and file-share object GUIDs first, because those are read from rows that
	 * the later deletes remove, then deletes the file shares, schedule, configuration, CLOUD
	 * domain, monitor and view rows, and clears the tenant from both caches.
	 */
	public static void deleteTenants(Long schedulerId) throws Exception {
		logger.info("Deleting tenant with scheduler ID: " + schedulerId);
		try {
			Criteria crit = DataObjectUtill.generateCriteria("Schedule", "SCHEDULE_ID", schedulerId, QueryConstants.EQUAL);
			Criteria crit1 = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "SCHEDULE_ID", schedulerId, QueryConstants.EQUAL);
			DataObjectUtill.getDataObjectFromCriteria("Schedule", crit);
			DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit1);
			if (!listObj.isEmpty()) {
				Row rw = listObj.getRow("AUDCDSConfiguration");
				String tenant = (String) rw.get("CDS_NAME");
				logger.info("Deleting tenant: " + tenant);
				
				// LIKE with tenant + "*" gathers schedules whose names start with the tenant name,
				// such as the tenant1_cdsSchedule created by addCDSAccount.
				Criteria criteria = new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), tenant + "*",QueryConstants.LIKE);
				DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("Schedule", criteria);
				ArrayList<Long> deleteScheduleIds = new ArrayList<Long>();
				Iterator iter = dataObject.getRows("Schedule");
				while(iter.hasNext()) {
					Row scheduleRow = (Row)iter.next();
					deleteScheduleIds.add((Long)scheduleRow.get("SCHEDULE_ID"));
				}
				ArrayList<String> objectGuids = new ArrayList<>();
				// The GUIDs come from event-read rows of all collected schedules and are passed to
				// AzureFsConfigHandler.deleteAzureFileShare as one array.
				Criteria crit2 = DataObjectUtill.generateCriteria("AUDComputerEventRead", "SCHEDULE_ID", deleteScheduleIds.toArray(),  QueryConstants.IN);
				DataObject guidObj = DataObjectUtill.getDataObjectFromCriteria("AUDComputerEventRead", crit2);
				Iterator iter1 = guidObj.getRows("AUDComputerEventRead");
				while(iter1.hasNext()) {
					Row guidRow = (Row)iter1.next();
					objectGuids.add((String)guidRow.get("OBJECT_GUID"));
				}
				AzureFsConfigHandler.deleteAzureFileShare(objectGuids.toArray(new String[objectGuids.size()]));
				CommonUtil.getPersistence().delete(crit); 
				// Called through getInstance, so the tenant list is built first if no instance
				// exists yet.
				getInstance().deleteTenantFromCache(tenant);
				crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "SCHEDULE_ID", schedulerId, QueryConstants.EQUAL);
				CommonUtil.getPersistence().delete(crit); 
				crit = DataObjectUtill.generateCriteria("ADSMDomainConfiguration", "DOMAIN_NAME", tenant, QueryConstants.EQUAL);
				// Restricted to DOMAIN_TYPE CLOUD, so a non-cloud domain row with the same name is
				// kept.
				crit= crit.and(DataObjectUtill.generateCriteria("ADSMDomainConfiguration", "DOMAIN_TYPE", "CLOUD", QueryConstants.EQUAL));
				CommonUtil.getPersistence().delete(crit);
				crit = DataObjectUtill.generateCriteria("AUDMonitor", "DOMAIN_NAME", tenant, QueryConstants.EQUAL);
				CommonUtil.getPersistence().delete(crit);
				// Reuses the AUDMonitor criteria just used for the delete, so profile-based view
				// configs are matched by the tenant name as well.
				AuditMonitorHandler.getInstance().deleteProfileBasedCVConfig(crit);
				crit = DataObjectUtill.generateCriteria("SCHEDULE","SCHEDULE_ID",deleteScheduleIds.toArray(),QueryConstants.IN);
				CommonUtil.getPersistenceLite().delete(crit);
				MonitorManager.getInstance().clearMonitorCache(tenant);
				logger.info("Deleting tenant " + tenant + " finished.");
			}
		}catch(Exception e) {
			logger.severe("Error deleting tenant with scheduler ID: " + schedulerId + ": " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Sets only TIME_PERIOD; the unit stays as stored, so for rows made by addCDSAccount a value
	 * of 60 means every 60 minutes.
	 */
	public static void setEventFetch(Long schedulerId, Long timePeriod) throws Exception {
		try {
			Criteria crit = DataObjectUtill.generateCriteria("Periodic", "SCHEDULE_ID", schedulerId, QueryConstants.EQUAL);
			DataObject dob = DataObjectUtill.getDataObjectFromCriteria("Periodic", crit);
			Row rw = dob.getRow("Periodic");
			rw.set("TIME_PERIOD", timePeriod);
			dob.updateRow(rw);
			CommonUtil.getPersistence().update(dob);
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Reads TIME_PERIOD of the schedule's Periodic row; errors pass straight to the caller.
	 */
	public static Long getEventFetch(Long schedulerId) throws Exception {
		try {
			Criteria crit = DataObjectUtill.generateCriteria("Periodic", "SCHEDULE_ID", schedulerId, QueryConstants.EQUAL);
			DataObject dob = DataObjectUtill.getDataObjectFromCriteria("Periodic", crit);
			Row rw = dob.getRow("Periodic");
			Long fetchInterval = (Long) rw.get("TIME_PERIOD");
			return fetchInterval;
		}catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Always returns a JSON object with mcType and mcName; failures go into ERROR_CODE instead of
	 * being thrown, so a partly filled object can come back. A host lookup failure gives a
	 * localized message, any other error its message text, and success the success resource key.
	 * Types outside the handled ones get only mcType and mcName.
	 */
	public static JSONObject getCdsProp(String cdsName) throws Exception{
		 
		JSONObject cdsPropsJson = new JSONObject();
		try {
			Long cdsType = CDSUtil.getCdsTypeFromCdsName(cdsName);
			if(cdsType.equals(CDSConstants.o365CDSTypeId)) {
				O365Manager.getInstance().getCdsPropsFromCmdlts(cdsName, cdsPropsJson, rb);
			}else if(cdsType.equals(CDSConstants.azureADCDSTypeId) || cdsType.equals(CDSConstants.microsoftAPICDSTypeId) || cdsType.equals(CDSConstants.o365APICDSTypeId)){
				JSONObject tenantDetailsObj = null;
				if(cdsType.equals(CDSConstants.azureADCDSTypeId)) {
					// The azureADCDSTypeId path fills ${CDS_NAME} in the URL; the other path uses
					// the URL as stored for the tenant's plan.
					String access_token = AzureAPI.getInstance().getOauthToken(cdsName, CDSConstants.azureADCDSTypeId, CDSConstants.DEFAULT_PLAN.longValue());
					String url = CDSManager.getInstance().getCdsUrl(CDSConstants.azureADCDSTypeId, CDSConstants.DEFAULT_PLAN, "tenantDetails");
					HashMap responseMap = CDSEventFetch.getInstance().executeRestAPI(url.replace("${CDS_NAME}",cdsName), access_token);
					String responseString = (String) responseMap.get("responseString");
					// Any status other than 200 uses the response body as the exception message,
					// which then ends up in ERROR_CODE.
					if ((Integer) responseMap.get("responseCode") != 200) {
						logger.info("Get tenant properties failed with error :" + responseString);
						throw new Exception(responseString);
					}
					JSONObject responseObj = new JSONObject(responseString);
					// Only the first element of "value" is read; an empty array throws and is
					// reported through ERROR_CODE.
					tenantDetailsObj = responseObj.getJSONArray("value").getJSONObject(0);
					cdsPropsJson.put("OBJECT_ID", tenantDetailsObj.get("objectId"));
					cdsPropsJson.put("LAST_DIR_TIME", tenantDetailsObj.get("companyLastDirSyncTime"));
					cdsPropsJson.put("DIRSYNC_ENABLED", tenantDetailsObj.get("dirSyncEnabled"));
				} else {
					long planType = CDSUtil.getPlanTypeFromCdsName(cdsName);
					String access_token = AzureAPI.getInstance().getOauthToken(cdsName, CDSConstants.microsoftAPICDSTypeId, planType);
					String url = CDSManager.getInstance().getCdsUrl(CDSConstants.microsoftAPICDSTypeId, planType, "tenantDetails");
					HashMap responseMap = CDSEventFetch.getInstance().executeRestAPI(url, access_token);
					String responseString = (String) responseMap.get("responseString");
					if ((Integer) responseMap.get("responseCode") != 200) {
						logger.info("Get tenant properties failed with error :" + responseString);	
						throw new Exception(responseString);
					}
					JSONObject responseObj = new JSONObject(responseString);
					tenantDetailsObj = responseObj.getJSONArray("value").getJSONObject(0);
					cdsPropsJson.put("OBJECT_ID", tenantDetailsObj.get("id")); 
				}
				cdsPropsJson.put("DISPLAY_NAME", tenantDetailsObj.get("displayName"));
				JSONArray provisionedPlans = tenantDetailsObj.getJSONArray("provisionedPlans");
				String temp = "";
				// Each list is joined with a trailing comma, e.g. services A and B give "A,B,"; a
				// missing service field adds an empty entry, while a missing array throws.
				for(int i=0;i<provisionedPlans.length();i++){
					JSONObject job = provisionedPlans.getJSONObject(i);
					temp = temp.concat(job.optString("service")+",");
				}
				cdsPropsJson.put("PROPLAN", temp);
				
				JSONArray technicalNotificationMails = tenantDetailsObj.getJSONArray("technicalNotificationMails");
				temp = "";
				for(int i=0;i<technicalNotificationMails.length();i++) {
					temp = temp.concat((String) technicalNotificationMails.get(i)+",");
				}
				cdsPropsJson.put("TECH_MAILS", temp);
				JSONArray assignedPlans = tenantDetailsObj.getJSONArray("assignedPlans");
				temp = "";
				for(int i=0; i<assignedPlans.length();i++) {
					JSONObject job = assignedPlans.getJSONObject(i);
					temp = temp.concat(job.optString("service")+",");
				}
				cdsPropsJson.put("ASSPLA", temp);
				JSONArray verifiedDomains = tenantDetailsObj.getJSONArray("verifiedDomains");
				temp = "";
				for(int i=0; i<verifiedDomains.length();i++){
					JSONObject job = verifiedDomains.getJSONObject(i);
					temp = temp.concat((String) job.get("name")+",");
				}
				String[] addKeys = { "VERIFIED_DOMAINS", "POSTAL_CODE", "STATE", "STREET", "PREF_LAN", "COUNTRY", "COUNTRY_CODE", "ERROR_CODE"};
				Object[] addValues = { temp, tenantDetailsObj.get("postalCode"), tenantDetailsObj.get("state"), tenantDetailsObj.get("street"), tenantDetailsObj.get("preferredLanguage"), tenantDetailsObj.get("country"), 
						tenantDetailsObj.get("countryLetterCode"), "adap.common.text.status_msg.success"};
				CDSUtil.setValues(cdsPropsJson, addKeys, addValues, "jsonObject");
			}
		}catch(UnknownHostException e) {
			e.printStackTrace();
			cdsPropsJson.put("ERROR_CODE", rb.getString("adap.CloudAuditConfigHandler.Unable_Connect_Server"));
		}catch(Exception e) {
			e.printStackTrace();
			cdsPropsJson.put("ERROR_CODE", e.getMessage());
		}
		cdsPropsJson.put("mcType","azure");
		cdsPropsJson.put("mcName",cdsName);
		return cdsPropsJson;
	}

	/**
	 * Returns the cached array itself, so callers share the instance that addTenantToCache and
	 * deleteTenantFromCache change.
	 */
	public JSONArray getTenantList() {
		return tenantList;
	}
	
	/**
	 * Returns true when at least one sync account is found; any failure, including a non-200
	 * reply, is printed and gives false, with the tenant's entry left unchanged.
	 */
	private boolean updateSyncUserFromAzureGraphAPI(String tenant, String access_token) {
		boolean flag = false;
		try {
			String logurl = CDSManager.getInstance().getCdsUrl(CDSConstants.azureADCDSTypeId, CDSConstants.DEFAULT_PLAN, "users");
			logurl = logurl.concat("&");
			String filter = "$";
			// URLEncoder turns "$" into "%24" and spaces into "+", so the suffix is
			// "&%24filter=displayName+eq+%27On-Premises+Directory+Synchronization+Service+Account%27".
			logurl = logurl.concat(URLEncoder.encode(filter, "UTF-8"));
			logurl = logurl.concat("filter=");
			filter = "displayName eq 'On-Premises Directory Synchronization Service Account'";
			logurl = logurl.concat(URLEncoder.encode(filter, "UTF-8"));
		
			HashMap responseMap = CDSEventFetch.getInstance().executeRestAPI(logurl, access_token);
			String responseString = (String) responseMap.get("responseString");
			if ((Integer) responseMap.get("responseCode") != 200) {
				throw new Exception(responseString);
			}
			JSONObject jobj = new JSONObject(responseString);
			JSONArray jarr = jobj.getJSONArray("value"); 
			if(jarr.length() > 0) {
				StringBuilder syncAccounts = new StringBuilder();
				for(int i =0 ; i < jarr.length(); i++) {
					jobj = jarr.getJSONObject(i);
					// Names are appended with no separator, so "a@x" and "b@x" become "a@xb@x".
					syncAccounts = syncAccounts.append(jobj.optString("userPrincipalName"));
				}
				syncUserTableDetails.put(tenant, syncAccounts.toString());
				flag = true;
			}else {
				syncUserTableDetails.put(tenant, "AzureADConnect Not Synchred From OnPrem");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Unlike the Azure variant, no "&" is added, so the stored users URL for this type and plan
	 * must already end where the parameter can follow. Every exception is caught here, so false is
	 * returned and nothing is thrown.
	 */
	public boolean updateSyncUserFromMicrosoftGraphAPI(String tenant, String access_token, Long planType) throws Exception {
		boolean flag = false;
		try {
			String logurl = CDSManager.getInstance().getCdsUrl(CDSConstants.microsoftAPICDSTypeId, planType, "users");
			String filter = "$";
			logurl = logurl.concat(URLEncoder.encode(filter, "UTF-8"));
			logurl = logurl.concat("filter=");
			filter = "displayName eq 'On-Premises Directory Synchronization Service Account'";
			logurl = logurl.concat(URLEncoder.encode(filter, "UTF-8"));

			HashMap responseMap = CDSEventFetch.getInstance().executeRestAPI(logurl, access_token);
			String responseString = (String) responseMap.get("responseString");
			if ((Integer) responseMap.get("responseCode") != 200) {
				throw new Exception(responseString);
			}
			JSONObject jobj = new JSONObject(responseString);
			JSONArray jarr = jobj.getJSONArray("value");
			if(jarr.length() > 0) {
				StringBuilder syncAccounts = new StringBuilder();
				for(int i =0 ; i < jarr.length(); i++) {
					jobj = jarr.getJSONObject(i);
					syncAccounts = syncAccounts.append(jobj.optString("userPrincipalName"));
				}
				syncUserTableDetails.put(tenant, syncAccounts.toString());
			flag = true;
			}else {
				syncUserTableDetails.put(tenant, "AzureADConnect Not Synchred From OnPrem");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	
	/**
	 * azureADCDSTypeId and o365CDSTypeId have their own paths; every other type, including
	 * o365APICDSTypeId, uses the Microsoft API query with planType.
	 */
	public boolean updateSyncUserDetails(String tenant, String access_token, Long cdsType, long planType) throws Exception{
		boolean flag;
		if(cdsType.equals(CDSConstants.azureADCDSTypeId)) {
			flag = updateSyncUserFromAzureGraphAPI(tenant, access_token);
		} else if(cdsType.equals(CDSConstants.o365CDSTypeId)) {
			flag = updateSyncUserDetailsO365(tenant);
		} else {
			flag = updateSyncUserFromMicrosoftGraphAPI(tenant, access_token, planType);
		}
		return flag;
	}
	
	/**
	 * Reads the stored credentials and runs a cmdlet when ManagedADHandler reports it installed;
	 * otherwise records a not-installed text and returns false. A non-null but empty result gives
	 * an empty string and true.
	 */
	public boolean updateSyncUserDetailsO365(String tenant) throws Exception {
		boolean flag = false;
		Properties tenantDetails = new Properties();
		Long cdsId = CDSUtil.getCdsIdFromCdsName(tenant);
		Row rw2 = CDSUtil.getTenantDetailsFromCdsId(cdsId);
		tenantDetails.put("USERNAME", rw2.get("USERNAME"));
		tenantDetails.put("PASSWORD", rw2.get("PASSWORD"));
		tenantDetails.put("TENANT_NAME", rw2.get("CDS_NAME"));
	
		if (ManagedADHandler.isAzureADInstalled) {
			ArrayList<Hashtable<String, Object>> companyInfo = ManagedADHandler.runAzureADCmdlet(tenantDetails, "Get-AzureADUser -Filter \"displayName eq 'On-Premises Directory Synchronization Service Account'\" | Select-Object *", CDSConstants.AZUREADUSER_COLUMNS);
			if (companyInfo != null ) {
				StringBuilder 	syncAccounts = new StringBuilder();
				for (Hashtable<String, Object> ht : companyInfo) {
					syncAccounts = syncAccounts.append((String) ht.get("UserPrincipalName")); 
				}
				syncUserTableDetails.put(tenant, syncAccounts.toString());
				flag = true;
			} else {
				syncUserTableDetails.put(tenant, "AzureADConnect Not Synchred From OnPrem");
			}	
		}else {
			syncUserTableDetails.put(tenant, "AzureAD Not Installed");
		}
		return flag;
	}
	
	/**
	 * Counts tenants whose scheduled task has ADMIN_STATUS 3; any query error is printed and 0 is
	 * returned.
	 */
	public static int getEnabledCloudSchedulerCount() {
		int count = 0;

		try {
			String query = "select count(*) from audcdsconfiguration join scheduled_task on audcdsconfiguration "
					+ ".schedule_id = scheduled_task.schedule_id where scheduled_task.admin_status = 3";
			count = QueryUtil.getRowsCount(query);
			logger.log(Level.INFO,"Count of Enabled Schedulers for Cloud Directory :"+count );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Returns the license's cloud directory count, except that license types R and T with no count
	 * or "0" get "5" while the CloudDirectoryAdded time is under thirty days old and "0"
	 * otherwise, and type F always gets "0". A NullPointerException while reading the property is
	 * treated as no count.
	 */
	public String getLicenseCount(String module, String property) throws Exception {
		String cloudAccountsCount = "0";
		boolean status = false;
		Long startingTime = 0L;
		Long currentTime = System.currentTimeMillis();
		String licenseType = LicenseUtil.getLicenseType();
		try{
		    cloudAccountsCount = LicenseUtil.getLicenseProperty("CloudDirectory", "NumberOfCloudDirectory");	
		}catch(NullPointerException ex){
			cloudAccountsCount = null;
		}
		if(licenseType != null && (licenseType.equals("R") || licenseType.equals("T")) && (cloudAccountsCount == null || cloudAccountsCount.equals("0"))) {
			SelectQuery query = new SelectQueryImpl(Table.getTable("SystemParams"));
			Criteria criteria = DataObjectUtill.generateCriteria("SystemParams", "PARAM_NAME", "CloudDirectoryAdded", QueryConstants.EQUAL);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn("SystemParams", "*"));
			DataObject dataObj = DataObjectUtill.getDataObjectByQuery(query);
			if(!dataObj.isEmpty()) {
				Row row = dataObj.getRow("SystemParams");
				// PARAM_VALUE holds epoch seconds, compared with the current time divided by 1000:
				// a start 2,591,999 seconds ago gives "5", one 2,592,000 seconds ago gives "0". A
				// value that is not a number throws to the caller.
				startingTime = Long.parseLong((String)row.get("PARAM_VALUE"));
				Long timeDiff = (currentTime/1000) - startingTime;
				// thirty days in seconds
				if(timeDiff < 2592000L) {
						status = true;
				}
			}
			if(status) {
				cloudAccountsCount = "5";
			}else {
				cloudAccountsCount = "0";
			}
		}else if(licenseType != null && licenseType.equals("F")) {
			cloudAccountsCount = "0" ;
		}
		return cloudAccountsCount;
	}
	
	/**
	 * Copies each known CloudSystemParams row into its CDSConstants field; unknown names are
	 * ignored and only the exact text "true" counts as true. A bad number stops the rest of the
	 * rows and the proxy check, and the error is printed, not thrown.
	 */
	public static void setSystemParams() throws Exception{
		try {
			Row row;
			Iterator<Row> iterator;
			DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria("CloudSystemParams", (Criteria)null);
			String paramName,paramValue;
			if(!dataObj.isEmpty()) {
				iterator = dataObj.getRows("CloudSystemParams");
				while(iterator.hasNext()) {
					row = iterator.next();
					paramName = (String) row.get("PARAM_NAME");
					paramValue = (String) row.get("PARAM_VALUE");
					switch(paramName) {
						case "IS_ONPREM_NEED":		CDSConstants.isOnpremNeeded = paramValue.equals("true");
													logger.log(Level.INFO, "isOnpremNeeded : {0} ",CDSConstants.isOnpremNeeded);
													break;
						case "IS_PROP_NEWOLDVALUE_NEEDED":	CDSConstants.isNewOldValueNeeded = paramValue.equals("true");
																logger.log(Level.INFO, "isNewOldValueNeeded : {0} ",CDSConstants.isNewOldValueNeeded);
																break;
						case "OAUTH_EXPIRED_RETRY_COUNT":	CDSConstants.oAuthTokenExpiredRetryCount = Integer.parseInt(paramValue);
															logger.log(Level.INFO, "oAuthTokenExpiredRetryCount : {0} ",CDSConstants.oAuthTokenExpiredRetryCount);
															break;
						// Tokens are appended to the list: "a,b" adds "a" and "b", and
						// StringTokenizer skips empty tokens such as the one between two commas.
						case "DISABLE_ALERT_FOR_STATUS":	StringTokenizer stringTokenizer = new StringTokenizer(paramValue, ",");
															while(stringTokenizer.hasMoreTokens()) {
																CDSConstants.disableAlertForCloudStatusList.add(stringTokenizer.nextToken());
															}
															logger.log(Level.INFO, "disableAlertForCloudStatusList : {0} ",CDSConstants.disableAlertForCloudStatusList);
															break;
						// Minutes to milliseconds: "5" gives 5*60*1000 = 300,000.
						case "MINIMUM_INTERVAL_DELAY_MINS":CDSConstants.eventFetchDelayTimeInMillis = Integer.parseInt(paramValue)*60*1000;
															logger.log(Level.INFO, "eventFetchDelayTimeInMillis : {0} ",CDSConstants.eventFetchDelayTimeInMillis);
															break;
						case "USE_MICROSOFT_API":	CDSConstants.useMicrosoftGraphAPI = paramValue.equals("true");
													logger.log(Level.INFO, "useMicrosoftGraphAPI : {0} ",CDSConstants.useMicrosoftGraphAPI);
													break;
						case "READ_TIMEOUT":	CDSConstants.readTimeout = Integer.parseInt(paramValue);
												logger.log(Level.INFO, "readTimeout : {0} ",CDSConstants.readTimeout);
												break;
						
						default:
					}
				}
				// The proxy flag is set only when the table has at least one row.
				CDSConstants.isProxyConfigured = AzureAPI.isProxyConfigured();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fills tenantDomainsMap from every configuration row and configuredDomainsList from domain
	 * rows whose DNS name lacks "onmicrosoft". The returned flag stays false; a failure is
	 * reported only by the rethrown exception.
	 */
	public static boolean setCloudConstants() throws Exception {
		boolean result = false;
		try {
			DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", (Criteria) null);
			Iterator<?> it = listObj.getRows("AUDCDSConfiguration");
			Row rw = null;
			while (it.hasNext()) {
				rw = (Row) it.next();
				CDSConstants.tenantDomainsMap.put((String) rw.get("CDS_NAME"), (String) rw.get("DOMAIN_NAMES"));
			}
			listObj = DataObjectUtill.getDataObjectFromCriteria("ADSMDomainConfiguration", (Criteria) null);
			it = listObj.getRows("ADSMDomainConfiguration");
			rw = null;
			while (it.hasNext()) {
				rw = (Row) it.next();
				String domainName = (String) rw.get("DOMAIN_DNS_NAME");
				if(!domainName.contains("onmicrosoft")) {
					CDSConstants.configuredDomainsList.add((String) rw.get("DOMAIN_DNS_NAME"));	
				}
			}
		}catch(Exception e) {
			throw e;
		}
		return result;
	}
	
	/**
	 * When domainName contains "Cloud Directory", each cached tenant name is appended after a
	 * comma: "Cloud Directory" with tenants t1 and t2 gives "Cloud Directory,t1,t2". The list
	 * comes from the singleton, not from this instance.
	 */
	public String checkAddCloudTenants(String domainName) {
		if (domainName.contains("Cloud Directory")) {
			JSONArray tenantList = CDSAccountsAPI.getInstance().getTenantList();
			for (int i = 0; i < tenantList.length(); i++) {
				String cloudName = tenantList.getJSONObject(i).getString("name");
				domainName = domainName + "," + cloudName;
			}
		}
		return domainName;
	}
	/**
	 * Starts from an empty array, so on a read error the list holds only the tenants added before
	 * the failure.
	 */
	private void setTenantList() {
		tenantList = new JSONArray();
		try {
			DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", (Criteria)null);
			Iterator<?> it = listObj.getRows("AUDCDSConfiguration");			
			Row row = null;
			while(it.hasNext()){
				JSONObject jo = new JSONObject();
				row = (Row) it.next();
				jo.put("name", row.getString("CDS_NAME"));
				jo.put("value", row.getString("CDS_NAME"));
				tenantList.put(jo);				
			}
			logger.info("TenantList initialized successfully....");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends without checking for an existing entry, so adding a name twice lists it twice.
	 */
	public void addTenantToCache(String cdsName) {
		JSONObject object = new JSONObject();
		object.put("name", cdsName);
		object.put("value", cdsName);
		tenantList.put(object);
		logger.info("Tenant "+cdsName+ " Added successfully into TenantList");
	}
	
	/**
	 * Removes only the first entry with this name; the break also stops the loop, because remove
	 * shifts later entries down one index.
	 */
	public void deleteTenantFromCache(String cdsName) {
		JSONObject object;
		for(int index = 0; index < tenantList.length(); index++) {
			object = tenantList.getJSONObject(index);
			if(object.getString("name").equals(cdsName)) {
				tenantList.remove(index);
				logger.info("Tenant "+cdsName+ "  Deleted successfully from TenantList");
				break;
			}
		}
	}
}
