/*
 * Runs one scheduled report job from start to finish. It finds the report id and schedule type in
 * the task input, works out the reporting time window and the SQL fragments for it, and hands the
 * export to ReportExporter. When the export calls back, it saves, zips and mails the result and
 * records the outcome. executeTask calls getReportIdAndScheduleType, then generateAndSendReport,
 * whose returned map feeds exportReportAndSendNotification; that step registers this instance as
 * the export callback, so reportExportCallback later reads fields such as schName, mailID,
 * startTime, tstamp and the localized mail strings set earlier in the run. The static persistence
 * field must be set, by getReportIdAndScheduleType or lazily by getDO, before updateStatus and
 * getValue use it.
 */
package com.adventnet.la;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.la.Reports.ReportsCallback;
import com.adventnet.la.util.DateFormatUtil;
import com.adventnet.la.util.DepartmentUtil;
import com.adventnet.la.util.Mailer;
import com.adventnet.la.util.PersistenceDBUtil;
import com.adventnet.la.util.ProductBundle;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.security.SecurityFileUtil;
import com.calvodex.ads.fw.util.JSONUtil;
import com.calvodex.ela.server.security.constants.SecurityConstants;
import com.zoho.za.ela.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportTask implements Task, ReportsCallback {

	private static final Logger LOGGER = Logger.getLogger(ReportTask.class.getName());

	DataObject tTaskInput				=	null;
	/**
	 * Set by getReportIdAndScheduleType to the ReportTaskInput row of this run; REPORTID and
	 * SCHEDULETYPE are read from it.
	 */
	Row tTaskInputRow					=	null;

	/**
	 * These values match the HOUR_RANGE_TYPE codes checked in generateAndSendReport: 1 selects the
	 * work-hour list, 2 the non-work-hour list, 3 a custom range given by start and end hours.
	 */
	public static final int ALL_HOUR = 0;
	public static final int WORK_HOUR = 1;
	public static final int NON_WORK_HOUR = 2;
	public static final int CUSTOM_HOUR = 3;

	/**
	 * Static, so it is shared by every instance; getReportIdAndScheduleType assigns it each run
	 * and getDO fills it only while it is still null.
	 */
	private static Persistence persistence = null;

	/**
	 * Written to SystemStatus.MODULE_NAME when updateStatus creates a new status row.
	 */
	protected String moduleName			= 	"FIREWALL";			// Module name
	protected String frmAddress			= 	"reportmailer@mailhost.example";
	/**
	 * Used as the default subject prefix and as the product name in the mail greeting; the failure
	 * mail's subject uses it too.
	 */
	protected String mailSubject		= 	"Eventlog Analyzer Reports";
	protected String team				= 	"EventlogAnalyzer Team";
	/**
	 * Indent inserted before values in the HTML mail body; generateAndSendReport also strips it
	 * from the report list.
	 */
	protected	String htmlTabSpace			=	"&nbsp;&nbsp;&nbsp;&nbsp;";

	//MailServerSettings
	String smtpMailHost = "smtp";
	String smtpMailPort = "25";
	String smtpUserName = null;
	String smtpPassword = null;
	String smtpTls = null;
	
	//ResourceBundle values
	String dear = "Dear";
	String resultOf = "This mail is the result of";
	String gEngine = "Generation Engine.";
	String fileAttach = "file is attached with this mail.";
	String saveLoc = "file is saved at location";
	String rDetails = "Report details:";
	String rName = "Report Name";
	String genTime = "Generated Time";
	String fromTime = "From";
	String toTime = "To";
	String rCriteria = "Report Criteria";
	String rIncluded = "Reports Included";
	String note = "Note";
	String noData = "There is no data available in the generated report.";

	/**
	 * Replaced in sendMail with the localized device label before each mail is built.
	 */
	protected	String	rptCategory	=	"<br/> Report for Devices: "+htmlTabSpace;
	/**
	 * Set by sendMail from ReportConfig.MAILID; the status message shows "-" when it is null or
	 * empty.
	 */
	protected	String	mailID;

	/**
	 * Taken when the instance is created, so every status row and compliance history row of this
	 * run uses this same start time.
	 */
	protected long startTime = System.currentTimeMillis();
	SimpleDateFormat displayFormat = new SimpleDateFormat(DateFormatUtil.getDisplayDateformat());
	Date date = new Date(startTime);
	/**
	 * Display-format form of startTime, used for $TIME in subjects and for the "Generated Time"
	 * line of the mail body.
	 */
	String tstamp = displayFormat.format(date);
	ReportUtil rptUtil = new ReportUtil();
	/**
	 * Starts as Schedule.SCHEDULE_NAME; generateAndSendReport replaces it with the mapped
	 * TaskToScheduleMap.TASKNAME, and updateStatus keys SystemStatus rows by its current value.
	 */
	String schName = null;

	/**
	 * True only when EMPTY_REPORT_MAIL_OPTIONS is exactly NO_MAIL; when the property is unset the
	 * default MAIL_WITHOUT_ATTACHMENT applies and this returns false.
	 */
	public static boolean isSkipEmptyReportMail(){
		String emptyReportConfig = System.getProperty("EMPTY_REPORT_MAIL_OPTIONS", "MAIL_WITHOUT_ATTACHMENT");
		return "NO_MAIL".equals(emptyReportConfig);
	}

	/**
	 * True for any value other than MAIL_WITHOUT_ATTACHMENT, NO_MAIL included; sendMail checks
	 * isSkipEmptyReportMail first, so for NO_MAIL an empty report never reaches this check.
	 */
	public static boolean isEmptyReportMailAttached(){
		String emptyReportConfig = System.getProperty("EMPTY_REPORT_MAIL_OPTIONS", "MAIL_WITHOUT_ATTACHMENT");
		return !"MAIL_WITHOUT_ATTACHMENT".equals(emptyReportConfig);
	}

	/**
	 * This method used to Generate(and save) report or export report to file and mail it to a desired user.
	 * <br>(TaskContext provides information of the TaskEngine within which our Task is running)
	 * @param context for Task.
	 */
	public void executeTask(TaskContext context) {
		ResourceBundle rb = ProductBundle.getInstance().getBundle();
		String scheduleType = null;
		// Stays 0, with scheduleType null, when getReportIdAndScheduleType returns null, and those
		// values are still passed to generateAndSendReport.
		Long reportId   = new Long(0);

		try{
			HashMap rMap = getReportIdAndScheduleType(context);

			if(rMap != null){
				reportId   = (Long)rMap.get("reportId");
				scheduleType = (String)rMap.get("scheduleType");
			}

			// Failures here are printed and recorded as a failed status.
			try{
				HashMap reportMap = generateAndSendReport(reportId,scheduleType);
				// Stored at the top level of the returned map, where
				// exportReportAndSendNotification looks for it and copies it into the export
				// parameters.
				reportMap.put("JSREPORTSCHEDULEID",context.getID());

				if(DateFormatUtil.getAdminDate()!=null){
					reportMap.put("ADMIN_DATE",DateFormatUtil.getAdminDate());
				}
				exportReportAndSendNotification(reportId,reportMap,scheduleType);
			}catch(Exception exp){
				// Any failure in generation or export records a failed status for the report id
				// resolved so far; updateStatus returns without writing when no ReportConfig row
				// matches that id.
				updateStatus(false,reportId,rb.getString("Exception.DataObject"),startTime);
				exp.printStackTrace();
			}
		}catch(Exception exp){
			updateStatus(false,reportId,rb.getString("Exception.DataObject"),startTime);
			exp.printStackTrace();
		}
	}

	/**
	 * Returns a map with reportId and scheduleType, or null when the change-management path
	 * already handled the schedule, when the task has no input, or when reading the input failed.
	 */
	protected HashMap getReportIdAndScheduleType(TaskContext context) throws Exception{

		ResourceBundle rb = ProductBundle.getInstance().getBundle();
		String scheduleType = null;
		Long reportId   = new Long(0);
		HashMap rMap = null;
		try{
			// This local hides the tTaskInput field, so the field is not changed here.
			DataObject tTaskInput = context.getTaskInputDO();
			// Assigns the static persistence used later by getValue and updateStatus, including
			// inside the change-management path just below.
			persistence         = PersistenceDBUtil.getPersistence();

			// check whether the report schedule created is for vdom in change mgmt
			if(LaUtil.shouldCheckForPsuedoQuery) { 
				try {
					boolean reportFinished = generateChangeMgmtReportForVdom(context, rb);
					if(reportFinished) {
						return rMap;
					}
				}
				catch (Exception ee) {
					LOGGER.log(Level.INFO,"Exception occurred while creating changemgmt scheduled report for vdom devices..."
							+ "for the task<->{0}",context);
					ee.printStackTrace();
				}
			}

			if(tTaskInput != null){
				// If the task input does not already hold a ReportTaskInput row, it is fetched
				// from persistence using the Task_Input row, and the first fetched row is used.
				if(!tTaskInput.containsTable("ReportTaskInput")){
					tTaskInputRow   = tTaskInput.getFirstRow("Task_Input");
					DataObject tempDO=persistence.get("ReportTaskInput",tTaskInputRow);
					tTaskInputRow = tempDO.getFirstRow("ReportTaskInput");
				}else{
					tTaskInputRow   = tTaskInput.getFirstRow("ReportTaskInput");
				}

				// A missing Schedule row throws here; the catch below records a failed status with
				// reportId still 0.
				schName = (String)tTaskInput.getFirstRow("Schedule").get("SCHEDULE_NAME");
				reportId   = (Long)tTaskInputRow.get("REPORTID");
				scheduleType = (String)tTaskInputRow.get("SCHEDULETYPE");

				rMap = new HashMap();
				rMap.put("reportId",reportId);
				rMap.put("scheduleType",scheduleType);
				return rMap;
			}else{
				LOGGER.log(Level.FINER, "Unable to run report task<->{0}", context);
			}
		}catch(Exception exp){
			updateStatus(false,reportId,rb.getString("Exception.DataObject"),startTime);
			exp.printStackTrace();
		}
		return rMap;
	}


	/**
	 * Returns true when the schedule was handled here: either the device is in mode 4 and one
	 * report has run per ChangeMgmtSchedules row, or no DeviceDetails rows came back. It returns
	 * false when the query is empty or the mode is anything else, so the caller goes on to the
	 * normal task input.
	 */
	private boolean generateChangeMgmtReportForVdom(TaskContext context, ResourceBundle rb) throws Exception {
		boolean reportFinished = false;
		boolean isVdom = false;
		DataObject doo = getDataObject(context);
		if(!doo.isEmpty()) {
			List tableNames = doo.getTableNames();
			if(tableNames.contains("DeviceDetails")) {				
				Long rID = (Long)doo.getFirstValue("DeviceDetails", "RID");
				Integer mode = (Integer) doo.getFirstValue("DeviceDetails", "MODE");
				// MODE is unboxed here, so a null MODE throws; the caller catches that, logs it
				// and continues with the normal path.
				if(mode == 4) {
					isVdom = true;
				}
				if(isVdom) {
					Iterator itr = doo.getRows("ChangeMgmtSchedules");
					while(itr.hasNext()) {
						Row cmSchRow = (Row)itr.next();
						rID = (Long)cmSchRow.get("RID");
						// Each schedule row's RID is mapped through ChangeMgmt2RptConfig to its
						// report id; getValue relies on persistence already set by the caller.
						Long reportId	= (Long) getValue(rID, "RID", "ChangeMgmt2RptConfig", "REPORTID");
						try{
							// These reports run with a null schedule type, so no timeFrame
							// parameter is added for them.
							HashMap rMap= generateAndSendReport(reportId,null);
							exportReportAndSendNotification(reportId,rMap,null);								
							if(mailID == null || "".equals(mailID) ){
								mailID="-";
							}
							updateStatus(true,reportId,rb.getString("Device.Details.Msg")+" "+mailID,startTime);
						}catch(Exception exp){
							// A failure in one report is only printed, and the loop goes on to the
							// next schedule row.
							exp.printStackTrace();
						}
					}
					reportFinished = true;
				}				
			}
			else {
				LOGGER.log(Level.INFO, "Unable to run vdom report task<->{0}", context);
				reportFinished = true;
			}
		}
		return reportFinished;
	}

	/**
	 * Loads the ChangeMgmtSchedules rows of this task's SCHEDULE_ID together with their device
	 * details, and from each device its credentials, resource (RID matched to RESOURCEID) and
	 * notifications. It also follows the profile chain DIPToResourcesMapping, DeviceInfoProfiles,
	 * DIPCredentials, selecting all columns of each table.
	 */
	private DataObject getDataObject (TaskContext context) throws Exception {
				
		DataObject tInput = context.getTaskInputDO();
		Row row = tInput.getFirstRow("Task_Input");
		Long scheduleId = (Long)row.get("SCHEDULE_ID");		
		SelectQueryImpl sql = new SelectQueryImpl(new Table("ChangeMgmtSchedules"));
		// DDID is the join column on both sides of the joins from ChangeMgmtSchedules to
		// DeviceDetails and from DeviceDetails to its credentials, notifications and profile
		// mapping.
		String[] frsVsfriCol = new String[]{"DDID"};
		Join frsVsfri = new Join("ChangeMgmtSchedules","DeviceDetails",frsVsfriCol,frsVsfriCol, 2);

		Join friVsDC = new Join("DeviceDetails","DeviceCredentials",frsVsfriCol,frsVsfriCol,1);
		Join friVsResources =  new Join("DeviceDetails","Resources", new String[]{"RID"},new String[]{"RESOURCEID"},1);
		Join friVsDDNotifications = new Join("DeviceDetails","DDNotifications",frsVsfriCol,frsVsfriCol,1);

		// Collecting the corresponding tables obtained on performing joins with DeviceDetails.
		String[] jCols = new String[]{"RID"};
		Join ddToMappingTable = new Join("DeviceDetails", "DIPToResourcesMapping", frsVsfriCol, frsVsfriCol, 1 );
		// DIPID links the mapping table to the profiles and the profiles to their credentials.
		String[] jCols_1 = new String[]{"DIPID"};

		Join dipToMappingTable = new Join("DIPToResourcesMapping", "DeviceInfoProfiles", jCols_1, jCols_1, 1);
		Join dpcToMappingTable = new Join("DeviceInfoProfiles", "DIPCredentials", jCols_1, jCols_1, 1);
		sql.addJoin(frsVsfri);
		sql.addJoin(friVsDC);
		sql.addJoin(friVsResources);
		sql.addJoin(friVsDDNotifications);
		sql.addJoin(ddToMappingTable);
		sql.addJoin(dipToMappingTable);
		sql.addJoin(dpcToMappingTable);

		sql.addSelectColumn(new Column("ChangeMgmtSchedules","*"));
		sql.addSelectColumn(new Column("Resources","*"));
		sql.addSelectColumn(new Column("DeviceDetails","*"));
		sql.addSelectColumn(new Column("DeviceCredentials","*"));
		sql.addSelectColumn(new Column("DDNotifications","*"));
		sql.addSelectColumn(new Column("DIPToResourcesMapping","*"));
		sql.addSelectColumn(new Column("DeviceInfoProfiles","*"));
		sql.addSelectColumn(new Column("DIPCredentials","*"));

		sql.setCriteria(new Criteria(new Column("ChangeMgmtSchedules","SCHEDULEID"),scheduleId, 0));
		return DataAccess.get(sql);
	}

	/**
	 * Writes at most one SystemStatus row per user, report and schName. It returns early when the
	 * report does not exist or is a compliance (SYSLOG-CN) report, and creates the row the first
	 * time. Every exception is caught and printed, so a status write never makes the caller fail.
	 */
	public void updateStatus(boolean status,Long reportId,String error,long time){
		try{
			DataObject dao = DataAccess.get("ReportConfig", new Criteria(Column.getColumn("ReportConfig", "REPORTID"), reportId,0));
			if(dao.isEmpty()){
				return;
			}
			String reportType = (String)dao.getFirstValue("ReportConfig", "REPORTTYPE");
			if("SYSLOG-CN".equals(reportType)){
				return;
			}

			SelectQueryImpl sq = new SelectQueryImpl(new Table("SystemStatus"));
			sq.addSelectColumn(new Column("SystemStatus","*"));

			// The owner is read from ReportConfig through getValue, which uses the static
			// persistence field.
			Long userId = (Long)getValue(reportId,"REPORTID","ReportConfig","USERID");

			Criteria crt = new Criteria(new Column("SystemStatus","USER_ID"),userId,0);
			crt =crt.and(new Criteria(new Column("SystemStatus","REPORT_ID"),reportId,0));
			crt =crt.and(new Criteria(new Column("SystemStatus","TASKNAME"),schName,0));
			sq.setCriteria(crt);
			DataObject statusDO = DataAccess.get(sq);
			Row statusRow	= null;
			if(statusDO.isEmpty()){
				// A new row gets the fixed identity columns once; later calls only change time,
				// status and errors.
				statusDO =persistence.constructDataObject();
				statusRow	= new Row("SystemStatus");
				statusRow.set("USER_ID",userId);
				statusRow.set("REPORT_ID",reportId);
				statusRow.set("TASKNAME",schName);
				statusRow.set("MODULE_NAME",moduleName);
				statusRow.set("OPERATION_NAME","Report Scheduling");
				statusDO.addRow(statusRow);
			}else{
				statusRow = statusDO.getFirstRow("SystemStatus");
			}
			// The time passed in, usually the instance's startTime, is stored rather than the
			// moment of the write.
			statusRow.set("PERFORMED_AT",DateFormatUtil.getCalendarDateString(new Date(time)));
			statusRow.set("STATUS",new Boolean(status));
			if(error!=null){
				statusRow.set("ERRORS",error);
			}else{
				// A null error clears any message left by an earlier failed run.
				statusRow.set("ERRORS",null);
			}
			statusDO.updateRow(statusRow);
			persistence.update(statusDO);
		}catch(Exception exp){
			LOGGER.log(Level.FINER, "[ReportTask] Exception while updating Status in DB. ");
			exp.printStackTrace();
		}
	}

	/**
	 * Selects every column of tableName where criteriaColumn equals the given value and returns
	 * reqColumnName from the first matching row only.
	 */
	private Object getValue(Object criteria,String criteriaColumn,String tableName,String reqColumnName)  throws Exception{
		SelectQueryImpl sql = new SelectQueryImpl(new Table(tableName));
		Column columns	=	new Column(tableName,"*");
		sql.addSelectColumn(columns);
		sql.setCriteria(new Criteria(new Column(tableName,criteriaColumn),criteria,0));
		DataObject userDo = persistence.get(sql);
		return userDo.getFirstValue(tableName,reqColumnName);
	}

	/**
	 * Returns the sub report parameters for the given report.
	 * @param map parameters for reports
	 * @param reportId to be exported
	 */
	public HashMap getReportParams(HashMap map,Long reportId) throws Exception{
		return new HashMap();
	}

	/**
	 * Builds the parameters for one export. The report config supplies the file name and format;
	 * the report type decides whether the window comes from the compliance export schedule or from
	 * TaskDetails. The window then becomes SQL fragments, and the result holds the export map, the
	 * sub-report params and the values the callback needs later.
	 */
	public HashMap generateAndSendReport(Long reportId,String scheduleType) throws Exception{
		ResourceBundle rb = ProductBundle.getInstance().getBundle();
		DataObject dobj	=	getDO(reportId,scheduleType);
		String reportName		=	(String)dobj.getFirstValue("ReportConfig","PROFILENAME" );
		String saveReport 		=	(String)dobj.getFirstValue("ReportConfig", "SAVEREPORTAS" );
		String reportFormat 	=	(String)dobj.getFirstValue("ReportConfig", "REPORTFORMAT" );
		String reportType		=	(String)dobj.getFirstValue("ReportConfig", "REPORTTYPE");
		String fileName=	"MyReport";

		// A missing, "-" or empty SAVEREPORTAS falls back to a fixed default name before it is
		// normalized.
		if(saveReport==null || saveReport.equals("-") || saveReport.equals("")){

			saveReport= "Cherry_Report";
		}

		saveReport = ReportExporter.normalizeReportName(saveReport);
		boolean isPdf = false;
		boolean isCsv = false;
		boolean rFormat = false;

		HashMap map = new HashMap();
		Date currentTime	= new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM_dd_yyyy_HH_mm_ss");
		// The base name gets the current time appended as month abbreviation, day, year, hour,
		// minute and second joined by underscores; this name without extension becomes
		// ReportFileNameTemp.
		fileName=	saveReport+"_"+dateFormat.format(currentTime);

		map.put("JSREPORTUSERID",dobj.getFirstValue("ReportConfig", "USERID"));
		// Only a case-insensitive "csv" gives a .csv name; every other format gets .pdf, and
		// rFormat is true in both cases.
		if (reportFormat.equalsIgnoreCase("csv")){
			isCsv=true;
			rFormat = true;
			saveReport= fileName+".csv";
			map.put("JSREDEFINEDREPORTFORMAT",dateFormat.format(currentTime));
		}
		else {
			isPdf=true;
			rFormat = true;
			saveReport= fileName+".pdf";
			map.put("JSREDEFINEDREPORTFORMAT",dateFormat.format(currentTime));
		}

		map.put("saveReportAs",File.separator+saveReport);

		if(isPdf) {
			//set reportFormat required for pdf export to true
			map.put("reportFormat","pdf");
		}
		else if(isCsv) {
			//set reportFormat required for csv export to csv
			map.put("reportFormat","csv");
		}
		else {
			//set reportFormat required for html export to html
			map.put("reportFormat", "html");
		}

		String startDate=null;
		String endDate=null;
		// -1 means no schedule data was found; it reaches the final else below, a rolling 30-day
		// window.
		int reportCriteria =-1;
		String nonworkHour="false";
		Long startHour= new Long(0);
		Long endHour = new Long(0); // Here we consider start hour as minimum and endhour as maximum for timing

		int stHr=0;
		int edHr=0;
		String advHourRange = null;
		String[] daysOfWeek = null;
		
		// Compliance reports take their settings from the newest export schedule, because
		// EXPORT_ID is sorted descending and only the first row is read; other reports read
		// TaskDetails.
		if("SYSLOG-CN".equals(reportType)){
			try {
				SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("ScheduledReports"));	
				sql.addSelectColumn(Column.getColumn("ScheduledReports", "*"));
				sql.addSelectColumn(Column.getColumn("ELATableExportSchedules", "*"));
				sql.addSelectColumn(Column.getColumn("ELAExportScheduleConfigurations", "*"));
				sql.addSortColumn(new SortColumn(Column.getColumn("ScheduledReports", "EXPORT_ID"), false));
				String[] exportId = {"EXPORT_ID"};
				Join join1 = new Join("ScheduledReports", "ELATableExportSchedules", exportId, exportId, 1);
				Join join2 = new Join("ELATableExportSchedules", "ELAExportScheduleConfigurations", exportId, exportId, 2);
				sql.addJoin(join1);
				sql.addJoin(join2);
				sql.setCriteria(new Criteria(Column.getColumn("ScheduledReports", "REPORT_ID"), reportId, 0));
				LOGGER.log(Level.FINE, "Query used for getting compliance schedule tables : {0}",RelationalAPI.getInstance().getSelectSQL(sql));
				DataObject scheduleDO = DataAccess.get(sql);
				
				if(!scheduleDO.isEmpty()){
					// EXPORT_TIME_TYPE is used directly as the window code, with the same meanings
					// as TaskDetails.REPORT_CRITERIA.
					reportCriteria = (Integer)scheduleDO.getFirstValue("ELATableExportSchedules", "EXPORT_TIME_TYPE");
					String additionalParams = 	(String)scheduleDO.getFirstValue("ELAExportScheduleConfigurations", "ADDITIONAL_PARAMS_STR");
					try
					{
						JSONObject additionalParamsJSON = new JSONObject(additionalParams);
						// START_TIME and END_TIME default to 0, and an end hour of 0 turns off the
						// hour filter built below.
						startHour = additionalParamsJSON.optLong("START_TIME", 0);
						endHour = additionalParamsJSON.optLong("END_TIME", 0);
						if(additionalParamsJSON.has("HOUR_RANGE_TYPE")){
							// Type 1 joins the work-hour list into advHourRange and type 2 the
							// non-work-hour list; type 3 leaves advHourRange null and relies on
							// the start and end hours.
							int hourType = Integer.parseInt(String.valueOf(additionalParamsJSON.get("HOUR_RANGE_TYPE")));
							nonworkHour = (hourType == 2) ?"true" :"false";
							String workHour = (hourType == 1) ? "true" :"false";
							String customHour = (hourType == 3) ? "true" :"false";

							if("true".equals(workHour)){
								advHourRange = StringUtils.join(DepartmentUtil.getWorkHourList(),",");
							}else if("true".equals(nonworkHour)){
								advHourRange = StringUtils.join(DepartmentUtil.getNonWorkHourList(),",");
							}
						}
						if(additionalParamsJSON.has("DAYS_OF_WEEK")) {
							JSONArray daysOfWeekJSONArray = additionalParamsJSON.getJSONArray("DAYS_OF_WEEK");
							daysOfWeek = JSONUtil.getStringArray(daysOfWeekJSONArray);							
						}
						
					}
					catch (Exception ex)
					{
						// A parse failure keeps whatever was read before it; the hours below still
						// come from startHour and endHour.
						LOGGER.severe("Exception while getting additionalParams from compliance schedule : "+ ex.toString());
						ex.printStackTrace();
					}
					
					stHr= startHour.intValue();
					edHr = endHour.intValue();
				}
			} catch (Exception e) {
				LOGGER.severe("Exception while fetching Compliance schedule table data : "+ e.toString());
				e.printStackTrace();
			}
		}else{
			try {
				// schName changes from the schedule name to the mapped task name, and stays as it
				// was when no mapping row exists; the TaskDetails lookup and later status rows use
				// the new value.
				DataObject scheduleDO = DataAccess.get("TaskToScheduleMap",new Criteria(new Column("TaskToScheduleMap","SCHEDULENAME"),schName,0));
				if(!scheduleDO.isEmpty()){
					schName=	(String)scheduleDO.getFirstValue("TaskToScheduleMap", "TASKNAME");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Table t = new Table("TaskDetails");
			SelectQueryImpl sql = new SelectQueryImpl(t);
			Column col = new Column("TaskDetails","REPORTID");
			Criteria crt = new Criteria(col,reportId,0);
			Criteria scheCrt = new Criteria(new Column("TaskDetails","TASKNAME"),schName,0);
			crt = crt.and(scheCrt);
			sql.setCriteria(crt);
			sql.addSelectColumn(new Column("TaskDetails","*"));
			DataObject dao = DataAccess.get(sql);

			@SuppressWarnings("unused")
			String type=	(String)dao.getFirstValue("TaskDetails", "TYPE" );
			// REPORT_CRITERIA is stored as text; a value that is not numeric throws
			// NumberFormatException, which leaves this method and reaches the catch in
			// executeTask.
			reportCriteria = (new Long((String)dao.getFirstValue("TaskDetails","REPORT_CRITERIA"))).intValue();
			nonworkHour = (String)dao.getFirstValue("TaskDetails", "NON_WORK_HOUR" );

			// Non-work-hour tasks use the department's non-work-hour list and keep start and end
			// hours at 0; other tasks parse their hours, using 0 for both when either cannot be
			// parsed.
			if("true".equals(nonworkHour)){
				advHourRange = StringUtils.join(DepartmentUtil.getNonWorkHourList(),",");
			}else{
				try{
					startHour	= new Long((String)dao.getFirstValue("TaskDetails", "REPORT_START_TIME" ));
					endHour =	new Long((String)dao.getFirstValue("TaskDetails", "REPORT_END_TIME" ));
				}
				catch(Exception e){
					startHour = new Long("0");
					endHour = new Long("0");
				}
			}
			stHr= startHour.intValue();
			edHr = endHour.intValue();
		}

		Date timeNow   =  new Date(System.currentTimeMillis());
		// This copies the current time to whole seconds, dropping milliseconds; despite its name,
		// dayStart is that instant, not midnight.
		Date datestart = new Date(timeNow.getYear(),timeNow.getMonth(),timeNow.getDate(),timeNow.getHours(),timeNow.getMinutes(),timeNow.getSeconds());
		long dayStart = datestart.getTime();
		long startFull=0;
		long endFull=0;

		String appendTimeCriteria = "";

		String weekDay="false";
		String DBType = System.getProperty("DBType","mysql");
		String hrString="";
		String wkString = "";

		// SQL expressions for the hour and weekday of the millisecond TIMESTAMP column, in local
		// time; for any DBType other than mysql or mssql both stay empty. The weekday expression
		// leaves a parenthesis open, closed by the "IN (2,3,4,5,6))" fragment.
		if("mysql".equals(DBType)){
			hrString =" HOUR(FROM_UNIXTIME(TIMESTAMP/1000)) ";
			wkString=" DAYOFWEEK(FROM_UNIXTIME(TIMESTAMP/1000) " ;
		}else if("mssql".equals(DBType)){
			hrString= " DATEPART(hh,DATEADD(ss, cast(TIMESTAMP as bigint)/1000+(DATEDIFF(ss,GETUTCDATE(),GETDATE())),'19700101')) ";
			wkString = " (DATEPART(dw,DATEADD(ss, cast(TIMESTAMP as bigint)/1000+(DATEDIFF(ss,GETUTCDATE(),GETDATE())),'19700101')) ";
		}

		// Both bounds are exclusive: a start of 9 and an end of 17 keep hours 10 to 16. The weekly
		// and monthly branches below that set a weekday filter replace this fragment instead of
		// adding to it.
		if(edHr>0 && reportCriteria!=2){
			appendTimeCriteria = " AND "+hrString+" > " + stHr + " AND "+hrString+" < "+edHr;
		}

		// Code 11 covers the previous clock hour: at 14:25 the window is 13:00:00 to 13:59:59. In
		// hour 0, the lenient calendar turns hour -1 into 23:00 of the previous day.
		if(reportCriteria==11){
			//hourly
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(timeNow);
			int temp = calendar.get(Calendar.HOUR_OF_DAY);
			calendar.set(Calendar.HOUR_OF_DAY,temp-1);

			calendar.set(Calendar.MINUTE,0);
			calendar.set(Calendar.SECOND,0);
			startFull = calendar.getTimeInMillis(); // last hour with 0 mins and secs

			calendar.clear(Calendar.MINUTE);
			calendar.set(Calendar.MINUTE,59);
			calendar.set(Calendar.SECOND,59);
			endFull= calendar.getTimeInMillis(); // last hour with 59 mins and secs
		}else if(reportCriteria==12){
			//per hour
			startFull = dayStart-3600000;
			endFull = dayStart;
		}else if(reportCriteria==1){
			//daily
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(timeNow);
			int temp = calendar.get(Calendar.DAY_OF_YEAR);
			calendar.set(Calendar.DAY_OF_YEAR,temp-1);
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,0);
			calendar.set(Calendar.MINUTE,0);
			calendar.set(Calendar.SECOND,0);
			startFull = calendar.getTimeInMillis();

			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,23);
			calendar.set(Calendar.MINUTE,59);
			calendar.set(Calendar.SECOND,59);
			endFull= calendar.getTimeInMillis();
		}else if(reportCriteria==2){
			// per day
			startFull = dayStart-86400000 ;
			endFull = dayStart;
		}else if(reportCriteria==3){
			//weekly
			Calendar calendar = new GregorianCalendar();
			calendar.add(Calendar.WEEK_OF_YEAR,-1);
			calendar.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,0);
			calendar.set(Calendar.MINUTE,0);
			calendar.set(Calendar.SECOND,0);
			startFull = calendar.getTimeInMillis();

			endFull= calendar.getTimeInMillis()+ 604800000L ;
			weekDay="true";
			appendTimeCriteria = " AND "+wkString+" IN (2,3,4,5,6))";
		}else if(reportCriteria==4){
			//per week
			startFull = dayStart-604800000L;
			endFull= dayStart;
			weekDay="true";
			appendTimeCriteria = " AND "+wkString+" IN (2,3,4,5,6))";
		}
		else if(reportCriteria==5){
			//weekly
			Calendar calendar = new GregorianCalendar();
			calendar.add(Calendar.WEEK_OF_YEAR,-1);
			calendar.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,0);
			calendar.set(Calendar.MINUTE,0);
			calendar.set(Calendar.SECOND,0);
			startFull= calendar.getTimeInMillis();

			endFull= calendar.getTimeInMillis()+ 604800000L ;
		}else if(reportCriteria==6){
			//per week
			startFull = dayStart-604800000L;
			endFull= dayStart;
		}
		else if(reportCriteria==7){
			// Code 7 covers the previous calendar month, from day 1 at 00:00:00 to its last day at
			// 23:59:59; in January the lenient calendar moves month -1 to December of the previous
			// year. The weekday filter applies.
			Calendar calendar = new GregorianCalendar();
			int temp = calendar.get(Calendar.MONTH);
			calendar.set(Calendar.MONTH,temp-1);
			calendar.set(Calendar.DAY_OF_MONTH,1);
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,0);
			calendar.set(Calendar.MINUTE,0);
			calendar.set(Calendar.SECOND,0);
			startFull= calendar.getTimeInMillis();

			calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,23);
			calendar.set(Calendar.MINUTE,59);
			calendar.set(Calendar.SECOND,59);
			endFull= calendar.getTimeInMillis();
			weekDay="true";
			appendTimeCriteria = " AND "+wkString+" IN (2,3,4,5,6))";
		}else if(reportCriteria==8){
			//per month
			startFull = dayStart-2592000000L;
			endFull = dayStart;
			weekDay="true";
			appendTimeCriteria = " AND "+wkString+" IN (2,3,4,5,6))";
		}else if(reportCriteria==9){
			//monthly
			Calendar calendar = new GregorianCalendar();
			int temp = calendar.get(Calendar.MONTH);
			calendar.set(Calendar.MONTH,temp-1);
			calendar.set(Calendar.DAY_OF_MONTH,1);
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,0);
			calendar.set(Calendar.MINUTE,0);
			calendar.set(Calendar.SECOND,0);
			startFull= calendar.getTimeInMillis();

			calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			calendar.clear(Calendar.HOUR);
			calendar.set(Calendar.HOUR_OF_DAY,23);
			calendar.set(Calendar.MINUTE,59);
			calendar.set(Calendar.SECOND,59);
			endFull= calendar.getTimeInMillis();
		}else{
			// Any other code, including -1 when nothing was found, gets a rolling 30 days with no
			// weekday filter.
			startFull= dayStart - 2592000000L ; //per month
			endFull=dayStart ;
		}

		// The window is formatted as calendar strings for the HOUR filter and the mail, then
		// parsed back by getTimeCriteria into epoch milliseconds for the TIMESTAMP filter.
		startDate=DateFormatUtil.getCalendarDateString(new Date(startFull));
		endDate=DateFormatUtil.getCalendarDateString(new Date(endFull));
		String timeC=getTimeCriteria(startDate,endDate);
		String hrTimeCriteria = "";

		if(startDate!=null && endDate!=null){
			// This filter compares the HOUR column against the quoted formatted dates.
			hrTimeCriteria = " AND HOUR BETWEEN '"+ startDate +"' AND '"+ endDate +"' ";
			map.put("HourTimeCriteria",hrTimeCriteria);
		}
		timeC = timeC + appendTimeCriteria;

		if(timeC!=null && timeC.length()>0){
			map.put("TimeCriteria",timeC);
		}
		map.put("startDate",startDate);
		map.put("endDate",endDate);

		//Sub report parameters. - These parameters will be used internally for generating reports.
		HashMap subreportParams = getReportParams(map,reportId);
		subreportParams.put("reportFormat", (String)map.get("reportFormat"));

		if(startDate!=null && endDate!=null){
			subreportParams.put("HourTimeCriteria",hrTimeCriteria);
		}

		if(timeC!=null && timeC.length()>0){
			subreportParams.put("TimeCriteria",timeC);
		}

		if(subreportParams == null){
			subreportParams= new HashMap();
		}

		Map criteriaMap = getCriteriaMap(reportId, subreportParams);

		if(criteriaMap!=null){
			map.put("resourceNames",(String)criteriaMap.get("resourceName"));
			map.put("criteriaConfigured",(String)criteriaMap.get("criteria"));
			String rptList=(String)criteriaMap.get("reportList");
			// Converts the HTML list into a comma list: "<br/>" plus tab space before A and again
			// before B becomes " A, B".
			rptList=rptList.replaceFirst("<br/>"+htmlTabSpace," ");
			rptList=rptList.replaceAll("<br/>"+htmlTabSpace,", ");
			map.put("reportList",rptList);

			map.put("pdfHome_ReportName",(String)criteriaMap.get("pdfHome_ReportName"));
			map.put("pdfHome_GroupName",(String)criteriaMap.get("pdfHome_GroupName"));
			map.put("pdfHome_Devices",(String)criteriaMap.get("pdfHome_Devices"));
			map.put("pdfHome_GenTime",(String)criteriaMap.get("pdfHome_GenTime"));
			map.put("pdfHome_FromTime",(String)criteriaMap.get("pdfHome_FromTime"));
			map.put("pdfHome_ToTime",(String)criteriaMap.get("pdfHome_ToTime"));
			map.put("pdfHome_ReportList",(String)criteriaMap.get("pdfHome_ReportList"));
			map.put("pdfHome_Criteria",(String)criteriaMap.get("pdfHome_Criteria"));
			map.put("pdf_NoData",(String)criteriaMap.get("pdf_NoData"));
			map.put("pdf_To",(String)criteriaMap.get("pdf_To"));
			map.put("pdf_Of",(String)criteriaMap.get("pdf_Of"));
			map.put("pdf_Applicable",(String)criteriaMap.get("pdf_Applicable"));
			map.put("pdf_LogType",(String)criteriaMap.get("pdf_LogType"));
						
			map.put("pdf_Compliance",(String)criteriaMap.get("pdf_Compliance"));
			map.put("pdf_RFM",(String)criteriaMap.get("pdf_RFM"));
		}

		if(map.get("isExporting")==null){
			String rowcount = LaUtil.getPdfRowCount();
			// A null or "10" row count from LaUtil falls back to the pdf.rowcount system property,
			// capped at 100, so "250" becomes "100"; any other LaUtil value is used as is. A
			// non-numeric property throws NumberFormatException.
			if ( rowcount == null || "10".equals(rowcount)) {
				rowcount = System.getProperty("pdf.rowcount", "10");
				if ( Integer.parseInt(rowcount) > 100 )
					rowcount = "100";
			}

			map.put("rowCount",rowcount);
			subreportParams.put("rowCount",rowcount);
		}

		map.put("applyTimeCriteria","true");
		subreportParams.put("applyTimeCriteria","true");
		if(scheduleType!=null){
			map.put("timeFrame",scheduleType);
			subreportParams.put("timeFrame",scheduleType);
		}
		map.put("reportName",reportName);
		map.put("resourceName",criteriaMap.get("resourceName"));

		map.put("startHour",startHour);
		map.put("endHour",endHour);
		map.put("weekDay",weekDay);
		map.put("nonworkHour",nonworkHour);

		//Internal params for generating reports
		subreportParams.put("StartDate", startDate);
		subreportParams.put("EndDate",endDate);
		subreportParams.put("startHour",startHour);
		subreportParams.put("endHour",endHour);
		subreportParams.put("weekDay",weekDay);
		subreportParams.put("reportName",reportName);
		subreportParams.put("resourceName",criteriaMap.get("resourceName"));
		subreportParams.put("nonworkHour",nonworkHour);

		try
		{
			// These localized strings go into instance fields because sendMail, which reads them,
			// runs later from the export callback.
			this.dear = rb.getString("reportmail.Dear");
			this.resultOf = rb.getString("reportmail.resultof");
			this.gEngine = rb.getString("reportmail.GE");
			this.fileAttach = rb.getString("reportmail.fileattach");
			this.saveLoc = rb.getString("reportmail.saveLoc");
			this.rDetails = rb.getString("reportmail.RD");
			this.rName = rb.getString("pdfHome_ReportName");
			this.genTime = rb.getString("reportmail.GT");
			this.fromTime = rb.getString("AddSchedule.FromTime");
			this.toTime = rb.getString("WebPage.ToTime");
			this.rCriteria = rb.getString("reportmail.RC");
			this.rIncluded = rb.getString("viewAppReport.ReportsIncluded");
			this.noData = rb.getString("ela.exportmail.body.empty_report");
		}
		catch(Exception exp)
		{
			LOGGER.log(Level.WARNING, "Exception while setting the ResourceBundle ", exp);
		}

		if(rb!=null){
			map.put("resourceBundle",rb);
		}

		// Clears the previous run's .pdf, .zip and .csv files from server/reports/<reportId>
		// before the new export writes there.
		deleteExistingReport(reportId);
		//		This if loop is set for change management reports that requires clear criteria and data retrieval from another
		//Table non horizonal alerts.
		Long changeRbbgId = rptUtil.checkRbbgidForReportConfig(reportId);
		if(changeRbbgId.equals(new Long(0))){
			map.put("rCrit","1=1");
		}else{
			String rCrit = rptUtil.getresCritForChangeMgmt(reportId);
			map.put("rCrit",rCrit);
		}
		HashMap returnMap = new HashMap();

		// The predefined flag is copied to the top level, where exportReportAndSendNotification
		// reads it to choose the export call.
		if("true".equals((String)subreportParams.get("predef_new_report"))){
			returnMap.put("predef_new_report","true");
		}
		LOGGER.fine("daysOfWeek is 1:"+daysOfWeek);
		if(!"".equals(daysOfWeek))
		{
			map.put("daysOfWeek", daysOfWeek);
			subreportParams.put("daysOfWeek", daysOfWeek);
			returnMap.put("daysOfWeek", daysOfWeek);
		}
		//set Advanced hour range to use in queries
		map.put("advancedHourRange", advHourRange);
		subreportParams.put("advancedHourRange", advHourRange);
		returnMap.put("advancedHourRange", advHourRange);
		// The result holds the export parameters under "map", the internal ones under
		// "subreportParams", and the values that getCallBackargList copies into the callback
		// arguments.
		returnMap.put("subreportParams", subreportParams);
		returnMap.put("map", map);
		returnMap.put("reportName", reportName);
		returnMap.put("reportType", reportType);
		returnMap.put("reportFormat", reportFormat);
		returnMap.put("saveReport", saveReport);
		returnMap.put("rFormat", rFormat);
		returnMap.put("criteriaMap", criteriaMap);
		returnMap.put("startDate", startDate);
		returnMap.put("endDate", endDate);
		returnMap.put("ReportFileNameTemp", fileName);
		LOGGER.fine("Map returned : "+returnMap);
		return returnMap;
	}
	
	/**
	 * Prepares the output directory and callback arguments, fills the export map with path, file
	 * name, callback and identifiers, then starts the export with either the predefined-report
	 * call or the general one.
	 */
	private void exportReportAndSendNotification(Long reportId, HashMap rMap, String scheduleType) throws Exception {
		HashMap reportMap = (HashMap)rMap.get("map");
		if(reportMap == null){
			reportMap = new HashMap();
		}
		// Builds ReportHistory/schedule_<reportId>/ and, except for compliance reports, empties it
		// first.
		String defaultdir = getReportDefaultDirectory(reportId,(String)rMap.get("reportType"));
 		rMap.get("ReportFileNameTemp");
		// Built before the export starts, so only the six listed keys, with the schedule type and
		// id, reach the callback from rMap.
		Properties callBackargs = getCallBackargList(reportId,rMap,scheduleType);

		reportMap.put("JSREDEFINEDPATH",defaultdir);
		// The timestamped base name without extension, which the exporter uses as the output file
		// name.
		reportMap.put("JSREDEFINEDFILENAME",rMap.get("ReportFileNameTemp"));
		// The callback is this ReportTask, so instance fields set during this run are seen by it.
		// That covers schName, the localized mail strings and tTaskInputRow, as well as startTime
		// and tstamp.
		reportMap.put("JSREPORTCALLBACK",this);
		reportMap.put("JSREPORTCALLBACKARGS",callBackargs);
		reportMap.put("JSREPORTMAXTIMELIMIT",rMap.get("JSREPORTMAXTIMELIMIT"));

		reportMap.put("JSREDEFINEDREPORTFORMATSH","SCH_"+reportId);

		// generateAndSendReport puts the user id in the inner map, so that value is already there;
		// this copies a top-level value only if a caller added one.
		if(rMap.containsKey("JSREPORTUSERID") && rMap.get("JSREPORTUSERID")!=null){
			reportMap.put("JSREPORTUSERID",rMap.get("JSREPORTUSERID"));

		}

		if(rMap.containsKey("JSREPORTSCHEDULEID") && rMap.get("JSREPORTSCHEDULEID")!=null){
			reportMap.put("JSREPORTSCHEDULEID",rMap.get("JSREPORTSCHEDULEID"));

		}
		if(rMap.containsKey("JSREDEFINEDREPORTFORMAT") && rMap.get("JSREDEFINEDREPORTFORMAT")!=null){
			reportMap.put("JSREDEFINEDREPORTFORMAT",rMap.get("JSREDEFINEDREPORTFORMAT"));
		}

		// The predefined path lists the generated files afterwards and stores them in the same
		// criteriaMap object that the callback arguments already reference.
		if("true".equals((String)rMap.get("predef_new_report"))){
			ReportExporter.getInstance().preDefinedexportToFile(reportId,(HashMap)rMap.get("subreportParams"),reportMap);
			String allReports = generatedReportsList(rMap,reportId);
			HashMap map = (HashMap)rMap.get("criteriaMap");
			map.put("reportList",allReports);
			rMap.put("criteriaMap",map);
		}else{
			ReportExporter.getInstance().exportReportToFile(reportId,(HashMap)rMap.get("subreportParams"),reportMap,false);
		}
	}

	/**
	 * The path is server.home/ReportHistory/schedule_<reportId>/. Compliance reports keep earlier
	 * files, because their history rows point to download paths in this folder; other reports have
	 * the folder's direct entries deleted, or the folder created when missing. Errors are printed
	 * and the path is still returned.
	 */
	private String getReportDefaultDirectory(Long reportId, String reportType)
	{
		String defaultdir = System.getProperty("server.home")+File.separator+"ReportHistory"+File.separator;
		defaultdir = defaultdir+"schedule_"+reportId+File.separator ;
		if(!"SYSLOG-CN".equals(reportType)){
			try{
				File file = SecurityFileUtil.getFile(defaultdir, SecurityConstants.WHITELISTED_PATHS);
				if( file.exists() ) {
					if(file.isDirectory()){
						File[] files = file.listFiles();
						for(File curntFile:files){
						curntFile.delete();
						}
					}
				}
				else {
					file.mkdirs();
				}
			}
			catch (Exception exp){
				exp.printStackTrace();
			}
		}
		return defaultdir;
	}

	/**
	 * Properties is a Hashtable and rejects null values, so each key is copied only when it is
	 * present and not null. EC_ReportSave defaults to "mail", and the completed-parts counter
	 * starts at 0.
	 */
	private Properties getCallBackargList(Long reportId, HashMap rMap, String scheduleType) {
		Properties prop = new Properties();
		prop.put("EC_ReportSave", System.getProperty("EC_ReportSave","mail"));
		String[] list = { "saveReport", "rFormat", "criteriaMap", "startDate",
				"endDate", "reportName" };
		for ( String key : list ) {
			if ( rMap.containsKey(key) && rMap.get(key) != null )
				prop.put(key, rMap.get(key));
		}
		if ( scheduleType != null )
			prop.put("scheduleType", scheduleType);
		if ( reportId != null )
			prop.put("reportId", reportId);
		prop.put("JSREPORTTCOMPREPORTS", 0);
		return prop;
	}

	/**
	 * Callback invoked after a report export. Saves and/or mails the exported report
	 * and updates the report status.
	 */
	public Object reportExportCallback(Properties args) {

		if(args.containsKey("JSREPORTTCOMPREPORTS") && args.containsKey("JSREPORTTSUBREPORTS") ){
			Integer completed = Integer.parseInt(args.get("JSREPORTTCOMPREPORTS").toString());
			Integer Total = Integer.parseInt(args.get("JSREPORTTSUBREPORTS").toString());

			if( completed < Total-1){
				completed++;
				args.put("JSREPORTTCOMPREPORTS",completed);
				return null;
			}
		}
		
		// Custom Fwa_ReportSavePath
		String fwa_SavePath = LaUtil.getReportSavePath();

		ResourceBundle rb = ProductBundle.getInstance().getBundle();
		try{
			String reportSave		= args.get("EC_ReportSave").toString();
			DataObject dobj= getDO((Long)args.get("reportId"),(String)args.get("scheduleType"));
			String Url		= (String)args.get("JSEXPORTFILE");

			String reportType = (String)dobj.getFirstValue("ReportConfig", "REPORTTYPE" );

			// The zip password belongs to the report's owner, read from the AaaUser row loaded by
			// getDO.
			String exportPassword = Utils.getExportPasswordForUser((Long) dobj.getFirstValue("AaaUser", "USER_ID"));

			boolean isComplianceReport = "SYSLOG-CN".equalsIgnoreCase(reportType);
			boolean isPredefinedReport = "SYSLOG-PRE".equalsIgnoreCase(reportType);
			
			boolean isEmptyReport = false;
			String totalEntries = args.getProperty("totalEntries");
			// Only an exact "0" marks the report empty; a missing totalEntries counts as not
			// empty.
			if(totalEntries != null && totalEntries.equals("0")) {
				isEmptyReport = true;
			}

			// "save" zips predefined reports in place and copies the output to the save location
			// without mailing; "mailsave" or a custom path both saves and mails; any other mode
			// only mails.
			if ( reportSave.equals("save") ){
				if(isPredefinedReport) {
					String profileName = (String)dobj.getFirstValue("ReportConfig","PROFILENAME" );
					String userName = (String)dobj.getFirstValue("AaaUser", "FIRST_NAME" );
					String saveReport = (String)args.get("saveReport");

					createZip(Url, saveReport, profileName, userName, isComplianceReport, exportPassword);
				}
				saveCustomReport((String)args.get("reportName"), Url, fwa_SavePath, isPredefinedReport);
			}else if ( reportSave.equals("mailsave") || fwa_SavePath !=null){

				saveCustomReport((String)args.get("reportName"), Url, fwa_SavePath, isPredefinedReport);
				sendMail(dobj, Url, (String)args.get("saveReport"),(Boolean)args.get("rFormat"), (Map)args.get("criteriaMap"), (String)args.get("startDate"),(String)args.get("endDate"),exportPassword, isEmptyReport);
			}else{
				sendMail(dobj, Url, (String)args.get("saveReport"),(Boolean)args.get("rFormat"),(Map)args.get("criteriaMap"), (String)args.get("startDate"),(String)args.get("endDate"),exportPassword, isEmptyReport);
			}
			// Records the file name minus its four-character extension as the report's latest
			// generated output.
			updateLatestGenReport((Long)args.get("reportId"), (String)args.get("saveReport"));

    		// Compliance exports also get a history row from the run's startTime to now, pointing
    		// at the file in the schedule folder.
    		if("SYSLOG-CN".equals(reportType)){
				
    			SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("ScheduledReports"));	
    			sql.addSelectColumn(Column.getColumn("ScheduledReports", "*"));
    			Criteria complianceScheduledCriteria = new Criteria(Column.getColumn("ScheduledReports", "REPORT_ID"), (Long)args.get("reportId"), 0);
    			sql.setCriteria(complianceScheduledCriteria);
    			LOGGER.fine("query is : "+ RelationalAPI.getInstance().getSelectSQL(sql));
				DataObject complianceScheduleDO = DataAccess.get(sql);
    			if(!complianceScheduleDO.isEmpty()){
    				long exportId = (Long)complianceScheduleDO.getFirstValue("ScheduledReports", "EXPORT_ID");
        			LOGGER.fine("ExportId obtained is : "+ exportId);
        			DataObject dataObject = PersistenceDBUtil.getPersistence().constructDataObject();
        			Row row = new Row("ELATableExportScheduleHistory");
        			row.set("EXPORT_ID", exportId);
        			row.set("EXPORT_START_TIME", startTime);
        			row.set("EXPORT_END_TIME", System.currentTimeMillis());
        			// Each listed character becomes an underscore, so "A:B-1.csv" becomes
        			// "A_B_1.csv"; dots are kept.
        			String filenameWithoutUnsupportedCharacters = ((String)args.get("saveReport")).replaceAll("[\\[\\]\\\\~#%&*{}/:<>?|\"-]", "_");
        			String filename = System.getProperty("server.home")+ File.separator+"ReportHistory"+File.separator+"schedule_"+(Long)args.get("reportId")+File.separator+filenameWithoutUnsupportedCharacters;

        			// password protected csv exports that were zipped are stored as zip
        			if(filename.endsWith(".csv") && StringUtils.isNotEmpty(exportPassword)) {
        				String zipName = filename.substring(0, filename.lastIndexOf(".csv"))+".zip";
        				if(new File(zipName).exists()) {
        					filename = zipName;
        				}
        			}

        			row.set("DOWNLOAD_PATH", filename);
        			dataObject.addRow(row);
        			PersistenceDBUtil.getPersistence().add(dataObject);
        		}
			}
			if(mailID == null || "".equals(mailID) ){
				mailID="-";
			}
			// This runs after sendMail, so for the same SystemStatus row it replaces any failed
			// status that sendMail wrote for a mail that could not be sent.
			updateStatus(true,(Long)args.get("reportId"),rb.getString("Device.Details.Msg")+" "+mailID,startTime);
			
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return null;
	}

	/**
	 * Names the non-zip files in <location>/<reportId>, using the server/reports folder under
	 * server.home when rMap has no location; two files a.pdf and b.csv give "a.pdf, b.csv". A
	 * separator follows an entry unless it is the last item in the listing.
	 */
	private String generatedReportsList(HashMap rMap, Long reportId) throws IOException,BaseStatusCode {
		String reportLocation = (String)rMap.get("location");
		StringBuffer allReports = new StringBuffer();
		if(reportLocation == null){
			reportLocation = System.getProperty("server.home");
			reportLocation = reportLocation+File.separator+"server"+File.separator+"reports"+File.separator;
		}
		File reportFolder = SecurityFileUtil.getFile(reportLocation+File.separator+reportId, null, SecurityConstants.BLACKLISTED_PATHS);
		if(reportFolder.exists()){
			File[] listOfFiles = reportFolder.listFiles();
			int counter=0;
			for (int i = 0; i < listOfFiles.length; i++) {
				counter++;
				if (listOfFiles[i].isFile() && !listOfFiles[i].getName().endsWith(".zip"))
				{
					allReports.append(listOfFiles[i].getName());
					if(listOfFiles.length != counter){
						allReports.append(", ");
					}
				}
			}
		}
		return allReports.toString();
	}

	/**
	 * Predefined reports copy the whole folder that holds the exported file; other reports copy
	 * just that file, under its own name. The target is <save path>/<reportName>, where the save
	 * path is EC_reportSavePath, or server.home/reports when that property is unset or "reports",
	 * or the custom path when given. Errors are printed and not thrown.
	 */
	protected  void saveCustomReport(String reportName,String url,String fwa_ReportSavePath, boolean isPredefinedReport)
	{
		try
		{
			if(isPredefinedReport) {
				url = url.substring(0, url.lastIndexOf(File.separator));
			}

			String defaultLocation = System.getProperty("server.home")+File.separator+"reports";
			String path = System.getProperty("EC_reportSavePath",defaultLocation);
			if ( "reports".equals(path) ) {
				path = defaultLocation;
			}

			// Custom Save->
			if(fwa_ReportSavePath != null){
				path = fwa_ReportSavePath;
			}
			// <-Custom Save

			String reportLocation = path+File.separator+reportName;
			LOGGER.log(Level.INFO, "source path is  !!!! {0}",url);
			LOGGER.log(Level.INFO,"destination path is  !!!! {0}",reportLocation);

			File src= new File(url);
			File dst = null;
			File reportLocationDirectory = SecurityFileUtil.getFile(reportLocation, SecurityConstants.WHITELISTED_PATHS);
			if(!reportLocationDirectory.exists()) {
				reportLocationDirectory.mkdirs();
			}
			if(isPredefinedReport) {
				dst = reportLocationDirectory;
			}
			else {
				dst = new File(reportLocation, url.substring(url.lastIndexOf(File.separator)));
			}

			// The flag tells copyDirectory to recurse into the source folder instead of treating
			// the source as a single file.
			copyDirectory(src,dst,isPredefinedReport);
		}
		catch (IOException ioe)
		{
			System.out.println(ioe.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Recurses only when the source is a directory and copyEntireDirectory is true, creating each
	 * missing target folder; otherwise it streams the single source to the target in 1024-byte
	 * chunks. A missing source is logged and skipped. Both streams open through the
	 * whitelisted-path checks and close automatically.
	 */
	public void copyDirectory(File srcPath, File dstPath, boolean copyEntireDirectory) throws IOException,BaseStatusCode{

		if (srcPath.isDirectory() && copyEntireDirectory){
			if (!dstPath.exists()) {
				dstPath.mkdirs();
			}
			String files[] = srcPath.list();
			for (int i = 0; i < files.length; i++) {
				copyDirectory(new File(srcPath, files[i]), new File(dstPath, files[i]), copyEntireDirectory);
			}
		} else{
			if(!srcPath.exists()){
				LOGGER.log(Level.INFO, "File or directory does not exist.");
				return;
			}
			else{
				try (InputStream in = SecurityFileUtil.getFileInputStream(srcPath, SecurityConstants.WHITELISTED_PATHS);
						OutputStream out = SecurityFileUtil.getFileOutputStream(dstPath, SecurityConstants.WHITELISTED_PATHS)) {
					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				}
			}
		}
		LOGGER.log(Level.INFO, "Directory copied.");
	}

	//To Delete existing pdf, zip and csv reports
	private void deleteExistingReport(Long reportid) throws  BaseStatusCode,	IOException  {
		String reportLocation = System.getProperty("server.home");
		reportLocation			= reportLocation+File.separator+"server"+File.separator+"reports"+File.separator+reportid;
		File reportDir	= new File(reportLocation);
		if ( reportDir.exists() ) {
			String[] fileContents	= reportDir.list();
			for (int fi=0; fi < fileContents.length; fi++) {
				String fileName		= fileContents[fi];
				if ( fileName.endsWith(".pdf") || fileName.endsWith(".zip") || fileName.endsWith(".csv") ) {
					SecurityFileUtil.getFile(reportDir + File.separator + fileName, SecurityConstants.WHITELISTED_PATHS).delete();
				}
			}
		}
	}

	/**
	 * Stores the name minus its last four characters, so "Rep_x.pdf" is saved as "Rep_x"; a null
	 * or shorter name throws, which is caught and printed.
	 */
	private void updateLatestGenReport(Long reportId, String latestReportName)
	{
		try
		{
			int fileLength = latestReportName.length();
			String fileName = latestReportName.substring(0, fileLength - 4);

			DataObject doo = DataAccess.get("ReportConfig", new Criteria(new Column("ReportConfig", "REPORTID"), reportId, 0));
			Row row = doo.getFirstRow("ReportConfig");
			row.set("LAST_GENERATED_REPORT", fileName);
			doo.updateRow(row);
			PersistenceDBUtil.getPersistence().update(doo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected HashMap getCriteriaMap(Long reportId,Map subReportParams){
		return LaUtil.getInstance().getCriteriaMap(reportId,subReportParams);
	}
	
	/**
	 * Loads the report's ReportConfig row joined with its AaaUser row, then merges in every
	 * MailServerSettings row. Persistence is set here if still null, since the export callback can
	 * reach this first. On failure it records a mail-server status and rethrows.
	 */
	protected DataObject getDO(Long reportId,String scheduleType) throws Exception{
		ResourceBundle rb = ProductBundle.getInstance().getBundle();
		DataObject doo = null;
		try
		{
			if(persistence == null){
				persistence = PersistenceDBUtil.getPersistence();
			}
			ArrayList criteria = new ArrayList();
			Row row1 = new Row("ReportConfig");
			row1.set("REPORTID", reportId);
			criteria.add(row1);
			ArrayList tableNames = new ArrayList();
			tableNames.add("ReportConfig");
			tableNames.add("AaaUser");
			boolean[] boolArray = {false, false};

			SelectQuery sq = QueryConstructor.get(tableNames, boolArray, QueryConstructor.formCriteria(criteria));
			doo = persistence.get(sq);

						Table table = new Table("MailServerSettings");
						sq = new SelectQueryImpl(table);
						Column col = new Column("MailServerSettings","*");

			sq.addSelectColumn(col);
					DataObject mailObject = persistence.get(sq);
					doo.merge(mailObject);
		}
		catch(Exception exp)
		{
			updateStatus(false, reportId, rb.getString("Exception.Mail.Server")+ " " + reportId, startTime);
			throw exp;
		}
		return doo;
	}

	/**
	 * Builds and sends the HTML report mail, then chooses which attachment to add, a file or a
	 * zip. It returns without mailing when empty-report mail is switched off, or when the report
	 * has no mail address. If sending fails, it records a failed status and sends a shorter
	 * notice.
	 */
	protected void sendMail(DataObject dobj,String url, String saveReport, boolean rFormat, Map criteriaMap, String startDate, String endDate, String exportPassword, Boolean isEmptyReport) throws Exception{

		if(isSkipEmptyReportMail() && isEmptyReport) {
			LOGGER.log(Level.INFO, "Mail Skipped for Empty Reports");
			return;
		}

		ResourceBundle rb = ProductBundle.getInstance().getBundle();
		String defaultLocation = System.getProperty("server.home")+File.separator+"reports";

		String path = System.getProperty("EC_reportSavePath",defaultLocation);
		if ( "reports".equals(path) ) {
			path = defaultLocation;
		}

		String reportFormat = (String)dobj.getFirstValue("ReportConfig", "REPORTFORMAT" );
		String reportType = (String)dobj.getFirstValue("ReportConfig", "REPORTTYPE" );

		// Stored in the field before the empty check, so the callback's status message uses this
		// value or "-".
		mailID =       (String)dobj.getFirstValue("ReportConfig", "MAILID" );
		if(mailID==null || "".equals(mailID) ){
			return;
		}
		
		String subject = (String)dobj.getFirstValue("ReportConfig", "SUBJECT" );
		String mailComment=	(String)dobj.getFirstValue("ReportConfig", "NOTE" );

		String profileName	=	(String)dobj.getFirstValue("ReportConfig","PROFILENAME" );
		String userName=(String)dobj.getFirstValue("AaaUser", "FIRST_NAME" );
		Long reportId = (Long)dobj.getFirstValue("ReportConfig","REPORTID");
		HashMap rmap = new HashMap();
		rptCategory = "<br/> "+rb.getString("Mail.Report.Device.Details")+": "+ htmlTabSpace;

		rmap.put("report",rptCategory);

		boolean isComplianceReport = "SYSLOG-CN".equalsIgnoreCase(reportType);

		// Attachments are sent by default; only the "mailsave" mode with EC_Attachment set to
		// something other than "true" replaces the attachment with the save location.
		String isMailAttachment = "true";
		String reportSave   =   System.getProperty("EC_ReportSave","mail");
		if (reportSave.equals("mailsave")){
			String isAttachment = System.getProperty("EC_Attachment","true");
			if(isAttachment!=null && !"true".equals(isAttachment)){
				isMailAttachment ="false";
			}else{
				isMailAttachment ="true";
			}
		}

		// specific subject line or global subject line
		if(subject != null && !"".equals(subject)){
			if( subject.indexOf("$RNAME") != -1 ) {
				subject = subject.replaceAll("\\$RNAME", profileName);
			}
			if( subject.indexOf("$DEVICES") != -1 ) {
				String dev = (String)criteriaMap.get("resourceName");
				subject = subject.replaceAll("\\$DEVICES", dev);
			}
			if( subject.indexOf("$TIME") != -1 ) {
				subject = subject.replaceAll("\\$TIME", tstamp);
			}
			if( subject.indexOf("$CRITERIA") != -1 ) {
				String crt = (String)criteriaMap.get("criteria");
				subject = subject.replaceAll("\\$CRITERIA", crt);
			}
		}else{
			subject = mailSubject + " - " + profileName;
		}

		StringBuffer messageA = new StringBuffer();
		StringBuffer messageB = new StringBuffer();
		StringBuffer messageC = new StringBuffer();
		StringBuffer messageD = new StringBuffer();
		StringBuffer comMessage =	new StringBuffer();

		// messageA is the greeting, reused in the failure mail; messageB adds the file status and
		// messageC the report details, and the mail body is B followed by C.
		messageA.append(dear + " ");
		messageA.append(userName); // FirstName
		messageA.append(", <br/><br/>  "+ resultOf + " ");
		messageA.append(mailSubject); // Product Name
		messageA.append(" "+gEngine);
		messageB.append(messageA.toString());

		// Names the file for the message; the closing "]" matches the "[" that messageB opens.
		if ( rFormat ) {
			comMessage.append(saveReport);
		} else {
			comMessage.append(profileName);
			comMessage.append(".zip");
		}
		comMessage.append("]");

		// A null url means the export produced no file, so the generation-problem text is used and
		// nothing is attached later.
		if ( url == null ) {
			messageB.append(" <br/>"+rb.getString("Gen.Report.Problem1")+".[");
			messageB.append(comMessage.toString());
			messageB.append(" <br/><br/>"+rb.getString("Gen.Report.Problem2")+":");
		} else {
			if(isEmptyReport) {
				messageB.append("<br/>"+noData);
			}
			// Empty reports name the file only when empty-report attachments are configured;
			// non-empty reports always do.
			if(!isEmptyReport || isEmptyReportMailAttached()) {
				messageB.append("<br/> [");
				messageB.append(comMessage.toString());
				if("true".equals(isMailAttachment)){
					messageB.append(" "+fileAttach);
				}else{
					messageB.append(" "+saveLoc);
					messageB.append(" : "+path);
				}
			}
			messageB.append(" <br/><br/>"+rDetails);
		}
		Object criteria	=	criteriaMap.get("criteria");

		messageC.append("<br/><br/> "+rName+": "+htmlTabSpace);
		messageC.append(profileName);
		// rmap holds only the localized device label, and removing it returns that label for the
		// body.
		messageC.append(rmap.remove("report"));
		messageC.append(criteriaMap.get("resourceName"));
		messageC.append("<br/> "+genTime+": "+htmlTabSpace);
		messageC.append(tstamp);

		messageC.append("<br/> "+fromTime+": "+htmlTabSpace);
		// The window strings are converted from yyyy-MM-dd HH:mm:ss to the display format.
		startDate= DateFormatUtil.convertToFormat(startDate,"yyyy-MM-dd HH:mm:ss",DateFormatUtil.getDisplayDateformat());
		messageC.append(startDate);
		messageC.append("<br/> "+toTime+": "+htmlTabSpace);
		endDate= DateFormatUtil.convertToFormat(endDate,"yyyy-MM-dd HH:mm:ss",DateFormatUtil.getDisplayDateformat());
		messageC.append(endDate);
		if ( criteria != null ) {
			messageC.append("<br/><br/> "+rCriteria+" :- <br/>");
			messageC.append(criteriaMap.get("criteria"));
		}

		messageC.append("<br/> <br/> "+rIncluded+" :-<br/>");
		messageC.append(criteriaMap.get("reportList"));

		if(mailComment != null && !"".equals(mailComment)) {
			messageC.append("<br/> <br/> "+rb.getString("ResolveDNS.Note")+" :"+htmlTabSpace);
			messageC.append(mailComment);
		}
		messageD.append(messageB);
		messageD.append(messageC);

		Mailer mailer = new Mailer(mailID,subject,messageD.toString(),true);

		if ( url != null ) {
			String isPdfStr = System.getProperty("pdfReport", "false");
			// pdfReport wins when it is anything but "false"; otherwise EC_pdfReport decides, and
			// both default to "false".
			isPdfStr = ("false".equals(isPdfStr)) ? System.getProperty("EC_pdfReport","false"):isPdfStr;
			if ( rFormat ) {
				if ( "true".equals(isPdfStr) ) {
					if ( "true".equals(isMailAttachment) ) {
						LOGGER.log( Level.FINER, "EXPORT AS PDF-REPORT");
						// Predefined reports are zipped first. The folder listing then includes
						// that zip, so more than two entries means other files besides the report
						// and its zip; in that case, or for a password-protected csv, the zip is
						// attached, otherwise the single file.
						if("SYSLOG-PRE".equals(reportType)) {
							String zipUrl = createZip(url, saveReport, profileName, userName, isComplianceReport, exportPassword);
							int index = url.lastIndexOf(File.separator);
							String filePath=url.substring(0, index);
							File directory = new File(filePath);
							if ( directory.isDirectory() ) {
								File[] arr = directory.listFiles();
								if(!isEmptyReport || isEmptyReportMailAttached()) {
									if(arr.length > 2 || (StringUtils.isNotEmpty(exportPassword) && url.indexOf(".csv")>=0)) {
										LOGGER.log(Level.FINER, "Creating zip for predefined reports though attach report is configured as pdf");
										mailer.addAttachment(zipUrl, "ZIP");
									}
									else {
										mailer.addAttachment(url, "FILE");
									}
								}
							}
						}
						else if(StringUtils.isNotEmpty(exportPassword) && reportFormat.equalsIgnoreCase("csv")) {
							String zipUrl = createZip(url, saveReport, profileName, userName, isComplianceReport, exportPassword);
							if(!isEmptyReport || isEmptyReportMailAttached()) {
								mailer.addAttachment(zipUrl,"ZIP");
							}
						}
						else if(!isEmptyReport || isEmptyReportMailAttached()) {
							mailer.addAttachment(url,"FILE");
						}
					}else{
						LOGGER.log(Level.FINER, "PDF-REPORT, without attachment");
					}
				} else {
					if ( "true".equals(isMailAttachment) ) {
						if(!isEmptyReport || isEmptyReportMailAttached()) {
							LOGGER.log( Level.FINER, "EXPORT AS ZIP-REPORT");
							// Outside pdf mode, the zip is forced with isZipReport true, so
							// compliance reports are zipped too.
							mailer.addAttachment(createZip(url, saveReport, profileName, userName, isComplianceReport, exportPassword, true),"ZIP");
						}
					}else{
						LOGGER.log(Level.FINER, "ZIP-REPORT, without attachment");
					}
				}
			} else {
				if ( "true".equals(isMailAttachment) ) {
					if(!isEmptyReport || isEmptyReportMailAttached()) {
						mailer.addAttachment(createZip(url, saveReport, profileName, userName, isComplianceReport, exportPassword),"ZIP");
					}
				}else{
					LOGGER.log(Level.FINER, "No attachment");
				}

			}
		}

		// The notice reuses the greeting, file name and details but has no attachment, and its own
		// send result is not checked.
		if (!mailer.sendMail()) {
			String msg = rb.getString("Report.Scheduler.Msg")+" "+profileName+" "+rb.getString("Report.Scheduler.Mail")+" "+mailID;
			LOGGER.log(Level.FINER, msg);
			updateStatus(false, reportId, msg,startTime);
			StringBuffer failMessage= new StringBuffer();
			failMessage.append(messageA);
			failMessage.append(" <br/>"+rb.getString("Send.Report.Problem")+".[");

			failMessage.append(comMessage);
			failMessage.append(" "+rb.getString("File.Size.Problem"));
			failMessage.append(" <br/><br/>"+rb.getString("Gen.Report.Problem2")+":");
			failMessage.append(messageC);
			new Mailer(mailID, mailSubject + " - " + profileName, failMessage.toString(),true).sendMail();
		}
	}

	/**
	 * Treats the report as non-compliance and leaves isZipReport false.
	 */
	protected String createZip(String filePath, String saveReport, String profileName, String userName, String exportPassword) {
		return createZip(filePath, saveReport, profileName, userName, false, exportPassword);
	}

	/**
	 * Leaves isZipReport false.
	 */
	protected String createZip(String filePath, String saveReport, String profileName, String userName, boolean isComplianceReport, String exportPassword) {
		return createZip(filePath, saveReport, profileName, userName, isComplianceReport, exportPassword, false);
	}


	/**
	 * The zip goes beside the file as saveReport minus a 4-character extension plus ".zip". For
	 * example, ".../Rep_x.pdf" with saveReport "Rep_x.pdf" gives ".../Rep_x.zip". A name
	 * ending in ".pdf" is never encrypted. Returns the zip path, or filePath on
	 * unexpected errors.
	 */
	protected String createZip(String filePath, String saveReport, String profileName, String userName, boolean isComplianceReport, String exportPassword, boolean isZipReport)
	{
		String url = filePath;

		int index = url.lastIndexOf(File.separator);
		String basePath = url.substring(0,index);
		String fileName = url.substring(index+1);
		String preZipName=	saveReport;

		boolean usePasswordProtectionInZip = true;
		// Names with ".pdf" or containing "csv" lose their last four characters; any other name is
		// used whole, so "Rep" gives "Rep.zip".
		if ( saveReport.endsWith(".pdf") ) {
			int nameLen	=	saveReport.length();
			preZipName	=	saveReport.substring(0, nameLen-4);
			usePasswordProtectionInZip = false;
		}
		else if ( saveReport.indexOf("csv") != -1 ) {
			int nameLen	=	saveReport.length();
			preZipName	=	saveReport.substring(0, nameLen-4);
		}

		String zipFile = basePath + File.separator + preZipName + ".zip";

		File baseFile = new File(url);
		String baseFileName = fileName;

		ProductBundle.getInstance().getString("mail.ZipEncoding");


		try
		{
			HashMap map = new HashMap();
			map.put(baseFileName, baseFile);

			ArrayList<File> zipFileIncludeList = new ArrayList<File>();
			File directory = new File(basePath);

			//Directory has only one file in case of CSV and large data in PDF reports. In that case it adds only that file.
			//In case of small data, it has two files for PDF, so it adds all files and zips all files.


			if ( (!isComplianceReport || usePasswordProtectionInZip || isZipReport))
			{

				zipFileIncludeList.add(new File(url));
				// Non-compliance reports zip every entry in the file's folder; compliance reports
				// zip only the file itself.
				if ( directory.isDirectory() && !isComplianceReport )
				{
					LOGGER.log(Level.FINE, "Added url in zipFileIncludeList : {0}", url); // No I18N
					File[] arr = directory.listFiles();
					for ( int i=0;i<arr.length;i++ ) {
						String elementName = arr[i].getName();
						map.put(elementName, arr[i]);
						if ( !url.equals(arr[i].getAbsolutePath()) ) {
							zipFileIncludeList.add(new File(arr[i].getAbsolutePath()));
						}
					}
				}

				ZipFile zipFileObject = new ZipFile(zipFile);
				ZipParameters zipParameters = new ZipParameters();
				zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
				zipParameters.setCompressionLevel(CompressionLevel.NORMAL);

				// AES-256 encryption is used only for a name not ending in ".pdf" and a password
				// that is not blank.
				if (usePasswordProtectionInZip && exportPassword != null && !exportPassword.trim().isEmpty()) {
					zipParameters.setEncryptFiles(true);
					zipParameters.setEncryptionMethod(EncryptionMethod.AES);
					zipParameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);

					zipFileObject.setPassword(exportPassword.toCharArray());
				}

				try {
					zipFileObject.addFiles(zipFileIncludeList, zipParameters);
					LOGGER.log(Level.FINE, "Created zip");
					// Deleting the sources leaves only the zip. The compliance DOWNLOAD_PATH in
					// reportExportCallback is renamed to .zip when this zip exists.
					if(usePasswordProtectionInZip && StringUtils.isNotEmpty(exportPassword)) {
						for (File filePathValue : zipFileIncludeList) {
							Files.deleteIfExists(filePathValue.toPath());
						}
						LOGGER.log(Level.FINE, "Deleted zipped files");
					}
				} catch (ZipException ze) {
					LOGGER.log(Level.INFO, "Exception while creating zip : "+ze.getMessage());
					ze.printStackTrace();
				}
			}
			return zipFile;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LOGGER.log( Level.INFO,"[ Report Scheduler ]: Unable to create zip profile [ {0}]mail to [{1}]", new Object[] { profileName,userName });
		}
		// Other errors return the original file path, so callers fall back to the unzipped file.
		return url;
	}

	/**
	 * Nothing is done on stop; a running export is not interrupted here.
	 */
	public void stopTask(){}

	/**
	 * Converts the formatted window back to epoch milliseconds: a start of 1000 and an end of 2000
	 * give " AND TIMESTAMP BETWEEN 1000 AND 2000". A parse failure returns null.
	 */
	private String getTimeCriteria(String startDate,String endDate){
		try {
			String start = ""+DateFormatUtil.getCalendarDate(startDate).getTime();
			String end = ""+DateFormatUtil.getCalendarDate(endDate).getTime();
			return " AND TIMESTAMP BETWEEN "+start+" AND "+end;
		}
		catch (ParseException pExp) {
			pExp.printStackTrace();
			return null;
		}
	}

}
