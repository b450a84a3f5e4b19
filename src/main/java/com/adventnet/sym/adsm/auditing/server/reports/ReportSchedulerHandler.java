/*
 * Runs scheduled audit reports: loads a schedule's settings, exports its reports into a storage
 * folder, optionally zips them and mails them as attachments or as a link, then records the
 * outcome in the AUDSchedulerAuditMapping table keyed by audit id. The folder is resolved through
 * makeDirectory, which falls back to a default folder under the server's webapps directory when
 * the target cannot be created or written. getURL turns that folder into either a stored directory
 * name or a mail link. The same class also mails AlertMe status reports and an event-data size
 * alert, reusing the folder and mail helpers.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.AlertParamsHandler;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceHandler;
import com.adventnet.sym.adsm.common.server.admin.EventErrorAlert;
import com.adventnet.sym.adsm.common.server.admin.PrivacySettingsHandler;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.export.AdapExporterUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.HAUtil;
import com.adventnet.sym.adsm.common.server.util.ZipUtility;
import com.adventnet.sym.adsm.start.util.SDInstallUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.engine.node.DENode;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.MessagingException;
import javax.mail.SendFailedException;

import org.apache.commons.io.FileUtils;
import org.joda.time.Duration;

/**
 * Holds only static methods; the shared state is the logger and the resource bundle.
 */
public class ReportSchedulerHandler 
{
	private static Logger reportLogger = Logger.getLogger("ReportLogger");
    /**
     * Resolves status labels and mail text; runSchedulerReports resolves its status labels here
     * but stores its message keys unresolved.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	/**
	 * scheduleStatus starts as SUCCESS and message as the stored-key text; the catch blocks
	 * replace them with ERROR for file, null-pointer and general failures and WARNING for mail
	 * failures, and auditId keys the row written afterwards.
	 */
	public static void runSchedulerReports(Long scheduleId,Long auditId ) throws Exception
	{
		String scheduleStatus = rb.getString("adap.ReportSchedulerHandler.SUCCESS");
		String message = "adap.ReportSchedulerHandler.Successfully_stored";
		String storagePath = null;
		// Stays empty, and is stored that way, if the lookup below is never reached.
		String password = "";
		// sendMail and isZipFile are read after the try block to decide whether zip files get
		// deleted, so they live outside it.
		boolean sendMail = true;
		boolean isZipFile = true;
		ArrayList<String> filesList=new ArrayList<String>();
		try
		{
			Criteria criteria = new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
	        // The ScheduledReports personality returns the Schedule and AUDScheduler rows
	        // together; an empty result skips all export and mailing while the SUCCESS status is
	        // still recorded.
	        DataObject dataObject = CommonUtil.getPersistence().getForPersonality("ScheduledReports", criteria);
			if(!dataObject.isEmpty())
			{
				Row scheduleRow = dataObject.getFirstRow("Schedule");
				Row audSchedulerRow = dataObject.getFirstRow("AUDScheduler");
				
				String domainName = (String) audSchedulerRow.get("DOMAIN_NAME");
				String scheduleName = (String) scheduleRow.get("SCHEDULE_NAME");
				Boolean isSingleFolder = (Boolean)audSchedulerRow.get("IS_SINGLE_FOLDER");
				Long loginId = (Long) audSchedulerRow.get("LOGIN_ID");
				
				// The per-login export password wins; an empty one falls back to the global
				// EXPORT_PASSWORD setting.
				password = PrivacySettingsHandler.getInstance().getExportFilePassword(loginId);
				if(password.length() == 0){
					password = PrivacySettingsHandler.getInstance().getPassword("EXPORT_PASSWORD");  //Default password
				}

				String fileStoragePath = (String) audSchedulerRow.get("FILE_STORAGE_PATH");
				
				// A trailing separator lets makeDirectory append subfolders directly.
				if(!fileStoragePath.endsWith(File.separator)) {
					fileStoragePath += File.separator;
				}
				fileStoragePath = SecurityUtil.getNormalizedURI(fileStoragePath);
				// If normalization yields "/C:/reports/", dropping the first character gives
				// "C:/reports/" and the replace then gives "C:\reports\"; a UNC-style
				// "//host/share/" keeps both slashes and becomes "\\host\share\".
				if(!fileStoragePath.startsWith("//"))//No I18N
				{
					fileStoragePath = fileStoragePath.substring(1);
				}
				fileStoragePath = fileStoragePath.replace('/', '\\');//No I18N
				
				// Single-folder schedules write straight into the given path; others get domain,
				// schedule, date and time subfolders so each run has its own folder.
				storagePath = isSingleFolder ? makeDirectory(fileStoragePath, null ) : makeDirectory(scheduleId, scheduleName, fileStoragePath, domainName);
				reportLogger.log(Level.FINE,"storagePath is "+storagePath); //No I18N
				Boolean isReportsEmpty = (Boolean) audSchedulerRow.get("IS_REPORTS_EMPTY");
				isZipFile = (Boolean) audSchedulerRow.get("IS_ZIP_FILE");
				Boolean dontSendEmptyMail = (Boolean) audSchedulerRow.get("DONT_SEND_EMPTY_MAIL");
				Boolean isNotificationEnabled = (Boolean) audSchedulerRow.get("IS_NOTIFICATION_ENABLED");
				// Any SENDING_OPTIONS value other than ATTACHMENT makes the mail carry a link
				// instead of files.
				Boolean isAttachmentSent = ((String)audSchedulerRow.get("SENDING_OPTIONS")).equalsIgnoreCase("ATTACHMENT");
								
				// As read below, the returned list holds the file count at index 0, the last
				// element is the list of exported files, and the entries between are the names of
				// reports that came out empty.
				ArrayList emptyFileList =  AdapExporterUtil.exportScheduleReport(storagePath, domainName, (String) audSchedulerRow.get("REPORT_PERIOD"), (String) audSchedulerRow.get("FILE_FORMAT"), (String) audSchedulerRow.get("BUSINESS_HOUR"), dataObject, isReportsEmpty, isSingleFolder, scheduleName, password, isNotificationEnabled && isZipFile && isAttachmentSent, loginId);
				reportLogger.log(Level.INFO,"isNotificationEnabled "+isNotificationEnabled);
			    if(dontSendEmptyMail){
					int files_no = (Integer) emptyFileList.get(0);
					// The list is count + 2 long only when every report is empty, e.g. count 3
					// with [3, a, b, c, files] has size 5.
					if(emptyFileList.size() == files_no+2){ //DONOT send any mail
						sendMail = false;
					}
			    }
				if(isNotificationEnabled)
				{
					String note =" ";
					// 1 means every report was empty, 2 none empty, 3 some empty; the starting 1
					// also stands when isReportsEmpty is false, so that case takes the same
					// no-empty-list branches below.
					int sendflag = 1;
					if(isReportsEmpty)
					{
						int files_no = (Integer) emptyFileList.get(0);
						
						if(emptyFileList.size() == files_no+2)
						{ //No Reports available
							sendflag = 0;
							note = "\n\n\t"+rb.getString("adap.ReportSchedulerHandler.no_report_data_all")+" \n\t";
							for(int i = 1; i < emptyFileList.size()-1; i++)
							{
								String fileName = (String) emptyFileList.get(i);
								// Strips the storage-path prefix and turns underscores into
								// spaces, so with storagePath "C:\r\" the entry
								// "C:\r\Logon_Report.pdf" is listed as "1. Logon Report.pdf".
								note += i+". "+ fileName.substring(fileName.indexOf(storagePath)+storagePath.length()).replaceAll("_", " ")+"\n\t";
							}
						}else if(emptyFileList.size() == 2){ ////No data
							sendflag = 2;
						}else if(emptyFileList.size() > 2 && emptyFileList.size() < files_no+2){
							sendflag = 3;
							note = "\n\n\t"+rb.getString("adap.ReportSchedulerHandler.no_report_data")+"\n\t";
							for(int i = 1; i < emptyFileList.size()-1; i++)
							{
								String fileName = (String) emptyFileList.get(i);
								note += i+". "+ fileName.substring(fileName.indexOf(storagePath)+storagePath.length()).replaceAll("_", " ")+"\n\t";
							}	
						}
					}
					reportLogger.log(Level.FINE,"emptyfilelist is \n"+emptyFileList);
					reportLogger.log(Level.FINE,"isemptyreport is "+isReportsEmpty+" and sendflag is "+sendflag);
					HashMap sendMailMap = new HashMap();
					String toAddress = (String)audSchedulerRow.get("TO_MAIL_ADDRESS");
					// Recipients are comma separated and are not trimmed.
					String[] mailingAddress = toAddress.split(",");
					sendMailMap.put("toAddress", mailingAddress);
					sendMailMap.put("subject", (String)audSchedulerRow.get("MAIL_SUBJECT"));
					String mailContent = (String) audSchedulerRow.get("MAIL_CONTENT");
					String linkValue="";
					// The last element is the list of exported file names, used for attachments
					// and for cleanup.
					filesList = (ArrayList<String>) emptyFileList.get(emptyFileList.size()-1);
					
					if(isAttachmentSent){
						if(isZipFile)
						{
							// Spaces and dots become underscores, so domain "ad.test" and schedule
							// "Daily Run" start the name with "ad_test_Daily_Run_" before the
							// timestamp.
							String zipFileName = domainName+"_"+scheduleName+"_"+ new SimpleDateFormat("MMM-dd-yyyy-HH-mm-s").format(new Date(System.currentTimeMillis()));
							zipFileName = zipFileName.replaceAll(" ", "_").replaceAll("\\.", "_");
							
							if(sendflag == 2 || sendflag == 1){ //No Data and No Reports available
								ZipUtility.createZipFiles(storagePath, zipFileName,new ArrayList<String>(), filesList, password, true, false, false);
							}else{
								// The entries between the count and the file list are the empty
								// reports, passed to the zip step separately.
								ArrayList emptyList = new ArrayList<String>(emptyFileList.subList(1, emptyFileList.size()-1));
								ZipUtility.createZipFiles(storagePath, zipFileName,emptyList, filesList, password, true, false, false);
								// When every exported file is an empty report, no zip name is
								// kept, so no attachment is listed.
								if(emptyList.containsAll(filesList)){
									zipFileName = null;
								}
							}
							// filesList now holds only the zip name, so the cleanup after the try
							// block deletes that zip rather than the exported reports.
							filesList = new ArrayList<String>();
							if(zipFileName != null){
								filesList.add(zipFileName);
							}
							sendMailMap.put("filesList",filesList);
						}
						else
						{
							sendMailMap.put("filesList",filesList);
						}
						// The mail API receives the folder that holds the listed files.
						sendMailMap.put("attachment",storagePath);
					}else{
						// In link mode getURL is given a non-null urlStr, so it yields a web link
						// or anchor, and the body is reflowed for the mail content type.
						linkValue = rb.getString("adap.ReportSchedulerHandler.URL_of_the_published_report") + getURL(storagePath, "url");//No I18N
						mailContent = formMailContent(mailContent);
					}
					if(sendMail){
						// %link% is replaced by an empty string in attachment mode.
						mailContent = mailContent.replace("%link%", linkValue);  //No I18N
						mailContent = mailContent + note;
						sendMailMap.put("message",mailContent);
						reportLogger.log(Level.INFO,"mailContent is "+mailContent);
						
						boolean sendMailStatus;
						// Only flag 3 also hands the empty-report list to the mail API.
						if(sendflag == 2 || sendflag == 1){ //No Data and No Reports available
							sendMailStatus = SendMailAPI.getInstance().sendMail(sendMailMap);
						}else{
							sendMailStatus = SendMailAPI.getInstance().sendMail(sendMailMap,emptyFileList);
						}
						
						// A false result leaves the stored message unchanged.
						if(sendMailStatus)
						{
							message = "adap.ReportSchedulerHandler.Successfully_sent";
						}
					}
				}	
			}
		}catch (FileNotFoundException ex){
			reportLogger.log(Level.INFO,"Access Denied to access the file for scheduleId "+scheduleId+"   "+storagePath);
			scheduleStatus = rb.getString("adap.ReportSchedulerHandler.ERROR");
			message = ex.getMessage();
			ex.printStackTrace();
		}catch (NullPointerException ex){
			reportLogger.log(Level.INFO,"NullPointerException occurred at getting datas for scheduleId "+scheduleId);
			scheduleStatus = rb.getString("adap.ReportSchedulerHandler.ERROR");
			// A NullPointerException often has no message, so its toString is stored instead.
			message = ex.getMessage() == null ? ex.toString() : ex.getMessage();
			ex.printStackTrace();
		}catch(SendFailedException ex){	
			reportLogger.log(Level.INFO,"SendFailedException occurred for scheduleId "+scheduleId);
			scheduleStatus = rb.getString("adap.ReportSchedulerHandler.WARNING");
			message = ex.getMessage();
			ex.printStackTrace();
		}catch(MessagingException ex){
			reportLogger.log(Level.INFO,"MessagingException occurred for scheduleId "+scheduleId);
			scheduleStatus = rb.getString("adap.ReportSchedulerHandler.WARNING");
			message = ex.getMessage();
			ex.printStackTrace();
		}catch(Exception ex){
			reportLogger.log(Level.INFO,"Exception occurred for scheduleId "+scheduleId);
			scheduleStatus = rb.getString("adap.ReportSchedulerHandler.ERROR");
			// A query that exceeded the boolean clause limit gets its own message key so the
			// stored status explains it.
			if(ex.getMessage() != null && ex.getMessage().endsWith("too many boolean clauses")){
				message = "adap.AUDReports.error_while_executing_query_too_many_objects_selected";
			}else{
				message = "adap.ReportSchedulerHandler.Error_during_previous_run";
			}
			ex.printStackTrace();
		}
		// Runs after the catch blocks, so the status and message set by whichever handler ran are
		// the ones stored.
		updateReportFolderDetails(storagePath, message, auditId, scheduleStatus, password);	
		
		if(isZipFile && sendMail){
			for(String file : filesList){
				// Zip names are kept without extension, so ".zip" is appended here to find the
				// file.
				File zipFile = new File(storagePath+File.separator+file+".zip");
				zipFile.delete();
			}
		}
	}

	/**
	 * Formats epoch milliseconds in the JVM's default time zone as month abbreviation, day, a
	 * comma with no space, year and 12-hour time with an AM/PM marker.
	 */
	public static String getLocalTime(Long time){
	 
		Date today = new Date(time);
	    SimpleDateFormat crunchifyFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm a");//No I18N
	    String localTime = crunchifyFormat.format(today);
	    return localTime;
	}
	
	/**
	 * The relative part domain\schedule\date\time\ is also passed on, so a fallback to the default
	 * folder keeps the same subfolder layout; spaces are removed from the schedule name and the
	 * time uses 12-hour clock, unpadded seconds and an AM/PM marker.
	 */
	private static String makeDirectory(Long scheduleId, String scheduleName,
			String fileStoragePath, String domainName) throws Exception {
		String dir = "";
	    Date date = new Date(System.currentTimeMillis());
	    scheduleName = scheduleName.replaceAll(" ", "");//No I18N
	    String dateStr = new SimpleDateFormat("MMMddyyyy").format(date);  //No I18N
	    String timeStr = new SimpleDateFormat("hh-mm-s-aaa").format(date);  //No I18N
	    
	    dir = domainName+File.separator+scheduleName+File.separator+dateStr+File.separator+timeStr+File.separator;
		String  directoryName = fileStoragePath+dir;
		
		directoryName = makeDirectory(directoryName, dir);
		
		return directoryName;
	}

	/**
	 * Returns the total size in bytes of a folder under the server's eventdata directory.
	 */
	public static long getDirectorySize(String directory) {
		String path = System.getProperty("server.dir")+File.separator+"eventdata"+File.separator+directory; //No i18N
		long size = FileUtils.sizeOfDirectory(new File(path));
		return size;
	}
	
	/**
	 * Returns directoryName if it already exists and is writable or can be created; otherwise
	 * returns the default folder with dir appended, or the default root when dir is null.
	 */
	public static String makeDirectory(String directoryName, String dir){
		reportLogger.log(Level.INFO,"Directory Name :: "+directoryName); //No I18N
		reportLogger.log(Level.INFO,"  Extra Folder :: "+dir); //No I18N
		boolean isCustomDirCreated = true;
		
		File file = new File(directoryName);
		if (!file.exists()) {
			reportLogger.log(Level.INFO,"The given directory is not available, the dir is " + directoryName);
			// mkdirs also creates any missing parent folders.
			isCustomDirCreated = file.mkdirs();
			reportLogger.log(Level.INFO,"The directory Creation Status " + isCustomDirCreated);
			if (!isCustomDirCreated) {
				System.out.println("File is not existed");
				directoryName = storeInDefaultDir(dir);
			}
		} 
		else if(!Files.isWritable(Paths.get(directoryName))){
			reportLogger.log(Level.INFO,"Access denied for dir : "+directoryName);
			directoryName = storeInDefaultDir(dir);
		}
		
		reportLogger.log(Level.INFO,"Final Dir Name :: "+directoryName);
		return directoryName;
	}
	
	/**
	 * Builds server.dir\webapps\adap\schedule-reports, plus dir when given, and creates it on
	 * first use.
	 */
	private static String storeInDefaultDir(String dir)
	{
		String directoryName = System.getProperty("server.dir") + File.separator + "webapps" + File.separator + "adap" + File.separator
				+ "schedule-reports";
		directoryName = ( dir != null ) ? directoryName + File.separator + dir : directoryName +File.separator;
		File file = new File(directoryName);
		
		if (!file.exists()) {
			file.mkdirs();
			reportLogger.log(Level.INFO,"The dir created in Default Location "+directoryName);

			// If HA Mode then update in FOS
			if (HAUtil.isHAEnabled()) {
				HAUtil.updateFOSConf("repl.mirrorlist", "webapps/adap/schedule-reports");
			}
		}
		return directoryName;
	}

	/**
	 * Updates the mapping row for auditId if one exists, or adds a new one, storing the directory
	 * name, message, status and password.
	 */
	private static void updateReportFolderDetails(String storagePath, String message, Long auditId, String scheduleStatus, String password) throws Exception{
		// A null urlStr makes getURL return only the stored path form, never a link.
		String filePath = getURL(storagePath, null);
		
        Criteria criteria =	new Criteria(Column.getColumn("AUDSchedulerAuditMapping", "AUDIT_ID"), auditId, QueryConstants.EQUAL);
        DataObject dataObject = CommonUtil.getPersistence().get("AUDSchedulerAuditMapping", criteria);
        if(!dataObject.isEmpty()){
        	Row row  = dataObject.getFirstRow("AUDSchedulerAuditMapping");
        	row.set("AUDIT_ID",auditId);
        	row.set("DIRECTORY_NAME",filePath);
        	row.set("MESSAGE",message);
        	row.set("STATUS",scheduleStatus);
        	row.set("PASSWORD",password);
        	dataObject.updateRow(row);
        	CommonUtil.getPersistence().update(dataObject);
        }else{
        	Row row = new Row("AUDSchedulerAuditMapping");
        	row.set("AUDIT_ID",auditId);
        	row.set("DIRECTORY_NAME",filePath);
        	row.set("MESSAGE",message);
        	row.set("STATUS",scheduleStatus);
        	row.set("PASSWORD",password);
        	dataObject.addRow(row);
        	CommonUtil.getPersistence().add(dataObject);
        }

	}

	/**
	 * Default-folder paths are cut to start at "schedule-reports"; drive-letter paths such as
	 * "C:\..." and backslash-prefixed paths are kept as they are; any other path becomes an empty
	 * string.
	 */
	private static String getURL(String storagePath, String urlStr) throws Exception{
		
		String defaultPath = System.getProperty("server.dir") + File.separator + "webapps" + File.separator + "adap" + File.separator + "schedule-reports";
		boolean isDefaultPath = false;
		
		if(storagePath.startsWith(defaultPath))
		{
			storagePath = storagePath.substring(storagePath.indexOf("schedule-reports"));
			isDefaultPath = true;
		}
		
		else if(!storagePath.substring(1,2).equals(":") && !storagePath.startsWith("\\")){
		    storagePath = "";
		}
		
		if(urlStr !=  null){
			boolean isContentTypePlain = SendMailAPI.getInstance().getIsContentTypePlain();
			
			if(isDefaultPath)
			{
				String currentSecurityLevel = ADSMPersUtil.getCurrentSecurityLevel();
				Integer portNumber = SDInstallUtil.getWebServerPort();
				// The host name is read from the MAIL_LINK parameter and, when missing, resolved
				// from the local host once and saved for later runs.
				String hostName = AlertParamsHandler.getAlertParameter("MAIL_LINK");
				
				if(hostName == null){
					hostName = InetAddress.getLocalHost().getCanonicalHostName();
					AlertParamsHandler.setAlertParameter("MAIL_LINK", hostName, true);  //No I18N
				}
				
				reportLogger.log(Level.FINE,"hostName is "+hostName);
				
				boolean enableSSL = ADSMPersUtil.checkSSL();
				// With SSL on, both the port and the scheme switch to the SSL values.
				if(enableSSL){
					portNumber = SDInstallUtil.getSSLPort();
					currentSecurityLevel = "https";
				}
				storagePath = currentSecurityLevel.toLowerCase()+"://"+hostName+":"+portNumber+File.separator+storagePath;
			}
			// HTML mail wraps the path in an anchor whose text is the same path.
			if (!isContentTypePlain) {
				storagePath = "<a href='" + storagePath+ "'>" + storagePath + "</a>";
			}
			// Only web links under the default folder get forward slashes; drive and network paths
			// keep their backslashes.
			if(isDefaultPath)
				storagePath = storagePath.replace("\\", "/");
		}
		
		
		return storagePath;
	}

	/**
	 * Splits the content on the one-character delimiter built below; StringTokenizer skips empty
	 * tokens, so blank lines disappear in both forms.
	 */
	private static String formMailContent(String mailContent) throws Exception{
		boolean isContentTypePlain = SendMailAPI.getInstance().getIsContentTypePlain();
		String content = "";
		StringTokenizer token = new StringTokenizer(mailContent,new String(new byte[]{(byte)10}));
		if (isContentTypePlain) {
			// Plain mail joins the pieces with the delimiter removed.
			while (token.hasMoreTokens()) {
				content += token.nextToken();
			}
		} else {
			content = "<html><body><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">";
			reportLogger.log(Level.FINE,"total count token is "+token.countTokens());
			// HTML mail puts each piece in its own table row.
			while (token.hasMoreTokens()) {
				content += "<tr><td>" + token.nextToken() + "</td></tr>";
			}
			content += "</table></body></html>";
		}
		return content;
	
	}
	
	/**
	 * The service-auditing schedule goes to AlertMe.sendReport and every other schedule to
	 * sendStatusReports; an empty result sends nothing, and the outcome is only logged, never
	 * stored.
	 */
	public static void sendStatusReport(Long scheduleId) throws Exception   //send status of alertme report
	{
		ArrayList<String> exportedFilesList = null;
		if(scheduleId == ServiceHandler.getServiceScheduleId())
		{
			exportedFilesList = (ArrayList) AlertMe.sendReport(scheduleId);
		}
		else
		{
			exportedFilesList = (ArrayList) AlertMe.sendStatusReports(scheduleId);
		}
		
		if(!exportedFilesList.isEmpty()){
			String scheduleStatus = rb.getString("adap.ReportSchedulerHandler.SUCCESS");
			String message = rb.getString("adap.ReportSchedulerHandler.Successfully_stored");
			String storagePath = null;
			String mailContent = "";
			String toAddress = "";
			String mailSubject = "";
			try
			{
				HashMap<String, Object> sendMailMap = new HashMap<String, Object>();
				Boolean isZipFile = true;
				// The status-alert scheduler row supplies the zip flag and recipients; without
				// one, recipients come from the SystemParams row used for event error alerts.
				Criteria criteria = new Criteria(Column.getColumn("AUDAlertMeScheduler", "IS_STATUS_ALERT"), true, QueryConstants.EQUAL);
				DataObject dataObject = CommonUtil.getPersistence().get("AUDAlertMeScheduler", criteria);
				if(!dataObject.isEmpty())
				{
					Row audSchedulerRow = dataObject.getFirstRow("AUDAlertMeScheduler");
					isZipFile = (Boolean) audSchedulerRow.get("IS_ZIP_FILE");	
					toAddress = (String)audSchedulerRow.get("TO_MAIL_ADDRESS");
					mailSubject = rb.getString("adap.alertme.status_report.mail_subject");
				}
				else
				{
					DataObject dObj = EventErrorAlert.getDataObj();
					toAddress = dObj.getRow("SystemParams").get("PARAM_VALUE").toString();
					sendMailMap.put("subject", rb.getString("adap.alertme.status_report.mail_subject"));
				}
				
				mailContent = isZipFile ? rb.getString("adap.alertme.status_report.mail_zipped_content") : rb.getString("adap.alertme.status_report.mail_unzipped_content");
				// Two particular schedule ids, looked up by their unique value handles, replace
				// the subject with a failure-specific one.
				if(scheduleId.longValue() == DBObjectUtil.getUVHValues("Schedule", "Schedule:schedule_id:UVH@3481").longValue() ) //No I18N
				{
					mailSubject = rb.getString("adap.admin.alertme.eventcollection_failure");
				}
				
				if(scheduleId.longValue() == DBObjectUtil.getUVHValues("Schedule", "Schedule:schedule_id:UVH@3576").longValue() ) //No I18N
				{
					mailSubject = rb.getString("adap.alertme.status_report.mail_subject_serviceCollection_failure");
				}
				// This overwrites any subject put in the map earlier.
				sendMailMap.put("subject", mailSubject);
				String[] mailingAddress = toAddress.split(",");
				sendMailMap.put("toAddress", mailingAddress);
				
				// A null extra folder means a fallback lands in the default schedule-reports root.
				storagePath = makeDirectory(AlertMe.SAVEFOLDER,null);
			    reportLogger.log(Level.FINE,"storagePath is {0}",storagePath); //No I18N
				
				if(isZipFile)
				{
					// The zip name is "Status" plus a timestamp, and only that name is listed for
					// attaching.
					String zipFileName = "Status"+new SimpleDateFormat("-MMM-dd-yyyy-HH-mm-s").format(new Date(System.currentTimeMillis())); //No I18N
					ZipUtility.createZipFile(storagePath, zipFileName, false, exportedFilesList);
					
					ArrayList<String> filesList=new ArrayList<String>();
					filesList.add(zipFileName);
					sendMailMap.put("filesList",filesList);
				}
				else
				{
					sendMailMap.put("filesList",exportedFilesList);
				}
				sendMailMap.put("attachment",storagePath);
				String hostname = InetAddress.getLocalHost().getHostName();
				// The server's host name is appended so recipients can tell which server sent the
				// report.
				mailContent = mailContent + "\nServer Name "+hostname;
				sendMailMap.put("message",mailContent);
				reportLogger.log(Level.INFO,"mailContent is {0}",mailContent);
				
				boolean sendMailStatus = SendMailAPI.getInstance().sendMail(sendMailMap);
				if(sendMailStatus)
				{ 
					message = rb.getString("adap.ReportSchedulerHandler.Successfully_sent");
				}
				reportLogger.log(Level.INFO,"Send Mail status for alertme report with scheduled "+sendMailStatus+"  ID "+scheduleId);
		
			}catch (FileNotFoundException ex){
				reportLogger.log(Level.INFO,"Access Denied to access the file for scheduleId "+scheduleId+"   "+storagePath);
				scheduleStatus = rb.getString("adap.ReportSchedulerHandler.ERROR");
				message = ex.getMessage();
				ex.printStackTrace();
			}catch (NullPointerException ex){
				reportLogger.log(Level.INFO,"NullPointerException occurred at getting datas for scheduleId "+scheduleId);
				scheduleStatus = rb.getString("adap.ReportSchedulerHandler.ERROR");
				message = ex.getMessage();
				ex.printStackTrace();
			}catch(SendFailedException ex){	
				reportLogger.log(Level.INFO,"SendFailedException occurred for scheduleId "+scheduleId);
				scheduleStatus = rb.getString("adap.ReportSchedulerHandler.WARNING");
				message = ex.getMessage();
				ex.printStackTrace();
			}catch(MessagingException ex){
				reportLogger.log(Level.INFO,"MessagingException occurred for scheduleId "+scheduleId);
				scheduleStatus = rb.getString("adap.ReportSchedulerHandler.WARNING");
				message = ex.getMessage();
				ex.printStackTrace();
			}catch(Exception ex){
				reportLogger.log(Level.INFO,"Exception occurred for scheduleId "+scheduleId);
				scheduleStatus = rb.getString("adap.ReportSchedulerHandler.ERROR");
				message = rb.getString("adap.ReportSchedulerHandler.Error_during_previous_run");
				ex.printStackTrace();
			}
			
			reportLogger.log(Level.INFO,"Status of sending status mail reports {0} ",message);
			reportLogger.log(Level.INFO,"Schedule status {0}",scheduleStatus);
		}
	}	
	
	/**
	 * Mails the event-data size alert to the SystemParams recipients with configSize filled into
	 * the message; the value "no" turns the mail off, and exceptions are printed rather than
	 * thrown.
	 */
	public static void sendAlertMail(String configSize)
	{	
		HashMap<String, Object> sendMailMap = new HashMap<>();
		DataObject dObj = EventErrorAlert.getDataObj();
		if(!dObj.isEmpty())
		{
			Row row = null;
			try 
			{
				row = dObj.getRow("SystemParams");
				String toAddress = (String) row.get("PARAM_VALUE");
				if(!toAddress.equals("no"))
				{  
					// Reads the first data-engine node and its down time.
					DENode denode = (DENode) DE.deNodes().nodes().get(0);
					new Duration(denode.getDownTime());
					sendMailMap.put("toAddress", toAddress.split(","));
					sendMailMap.put("subject", rb.getString("adap.admin.alertme.eventdata_size_exceeded_mailsubject"));
					// The message template is formatted with configSize as its only argument.
					sendMailMap.put("message", rb.handleGetObject("adap.admin.alertme.eventdata_size_exceeded_message",new String[]{configSize}));
				
					boolean sendMailStatus = SendMailAPI.getInstance().sendMail(sendMailMap);
					reportLogger.log(Level.INFO,"Mail Status for EventData Directory Size exceeded ::: "+sendMailStatus);
				}
			}
			catch (DataAccessException e) 
			{
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		}
	}

}
