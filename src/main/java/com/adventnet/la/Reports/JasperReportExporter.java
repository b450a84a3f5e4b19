/*
 * Runs a worker loop that takes report jobs from a shared priority queue, fills each job's Jasper
 * template against a database connection, and hands the printed report to an export method chosen
 * by format. begin drives the steps in order: set the user and time limit on the status updater,
 * start a monitor, fill with a swap-file virtualizer, mark the fill done, look up the export class
 * and method for the format in the EventlogReportExporter table and call it by reflection, then
 * run the job's callback or zip a CSV with the user's export password. The virtualizer is cleaned
 * up whether or not these steps throw. The loop repeats until stopThread clears the volatile flag.
 */
package com.adventnet.la.Reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.util.PersistenceUtil;
import com.calvodex.ads.fw.common.security.SecurityFileUtil;
import com.calvodex.ads.fw.common.util.WhitelistedReflectionHandler;
import com.calvodex.ads.fw.util.CommonUtil;
import com.zoho.za.ela.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.AccessDeniedException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.fill.JRAbstractLRUVirtualizer;
import net.sf.jasperreports.engine.fill.JRSwapFileVirtualizer;
import net.sf.jasperreports.engine.util.JRSwapFile;

import org.apache.commons.lang3.StringUtils;

public class JasperReportExporter extends ExportThreadHandler {

	private static final Logger LOGGER = Logger.getLogger(JasperReportExporter.class.getName());

	/**
	 * Written by stopThread from another thread and read by run, so it is volatile to make the
	 * change visible to the loop.
	 */
	private volatile boolean flag = true;
	/**
	 * Counts failures in a row for logging: the first prints a stack trace, the second logs only
	 * the message, and later ones are silent until a job succeeds and resets it to 0.
	 */
	private int logFlag =0;
	/**
	 * The only method names the reflection handler may resolve in makeCallbyjavaReflection.
	 */
	private static final String SAFE_LIST[] = { "exportJasperPDF", "processJasperExporter", "exportJasperHtml" };
	/**
	 * Shared by all instances and ordered by ReportExportData.compareTo, so the job with the
	 * smallest priority value is taken first.
	 */
	static final BlockingQueue<ReportExportData> QUEUE = new PriorityBlockingQueue<ReportExportData>();
	private static final ArrayList<String> WHITELISTED_PATHS = new ArrayList<>();

	static {
		// Templates must lie under server.dir/lib/; if the property is unset the concatenation
		// yields a path starting with the text null.
		WHITELISTED_PATHS.add(
				System.getProperty("server.dir") + File.separator + "lib" + File.separator);
	}

	public void run() {

		while (flag) {
			try {
				// take blocks until a job arrives, so an idle thread waits here.
				begin(QUEUE.take());
				logFlag=0;
			} catch (Exception exp) {
				switch(logFlag) {
					case 0:
						exp.printStackTrace();
						logFlag=1;
						break;
					case 1:
						LOGGER.info("Exception in JasperExporter : " + exp.getMessage());
						logFlag=2;
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Any exception thrown inside the try is printed and swallowed so the worker goes on to the
	 * next job, and finalizeReportStatus then runs.
	 */
	public void begin(ReportExportData reportExportData) {

		HashMap params = reportExportData.getParams();

		ReportStatusUpdater statusUpdater = null;
		JRAbstractLRUVirtualizer virtualizer = null;

		// A caller may pass its own updater in the params to follow progress; otherwise a fresh
		// one is used.
		statusUpdater = (ReportStatusUpdater) params.get("STATUSUPDATER");
		if (statusUpdater == null) {
			statusUpdater = new ReportStatusUpdater();
		}
		// JSREPORTUSERID must be present: a missing key throws before the try, so
		// finalizeReportStatus is skipped and run's catch handles the failure.
		Long userID = Long.valueOf(params.get("JSREPORTUSERID").toString());
		statusUpdater.setUserId(userID);
		try {
			LOGGER.info("ReportExport Process started for Report : " + statusUpdater.getReportName());
			
			// The property is in minutes, so 5 becomes a 300-second limit; the default -1 leaves
			// the limit alone, and a non-numeric value throws into the catch below.
			long timeOut = Long.parseLong(System.getProperty("EC_reportTimeOut", "-1"));
			if(timeOut > 0) {
			    statusUpdater.setExportTimeLimit(timeOut*60);
			}
			ExportThreadMonitor reportMonitor = new ExportThreadMonitor(statusUpdater, this);
			reportMonitor.start();

			// Runs after the monitor starts and can replace the limit set above with a per-report
			// or per-schedule value.
			updateReportMaxTimeLimit(params, statusUpdater);

			virtualizer = createNewJasperVitualizer();
			// REPORT_VIRTUALIZER is the JasperReports fill parameter that makes the filler page
			// report pages out to the swap file.
			params.put("REPORT_VIRTUALIZER", virtualizer);
			LOGGER.info("Fill Process started for Report : " + statusUpdater.getReportName());
			JasperPrint jprint = fillJasperReport(statusUpdater, reportExportData);
			LOGGER.info("Fill Process Completed for Report " + statusUpdater.getReportName());
			// The fill is finished, so the virtualized pages are made read-only before the export
			// reads them.
			virtualizer.setReadOnly(true);
			statusUpdater.setFillcompleted(true);

			if (params.containsKey("JFONTDEFAULT")) {
				jprint.setDefaultStyle((JRStyle) params.get("JFONTDEFAULT"));
			}
			statusUpdater.setStatus(3);
			exportReportReportBytype(jprint, statusUpdater, reportExportData.getExporter(), params);
			checkForCallbackMethod(reportExportData, statusUpdater);
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			// Runs even when fill or export throws, so swap data from a failed job does not
			// remain.
			cleanupVitrualizer(virtualizer);
		}
		statusUpdater.finalizeReportStatus();
	}

	/**
	 * An explicit JSREPORTMAXTIMELIMIT in seconds wins; the scheduled task's TRANSACTION_TIME is
	 * consulted only when that key is absent, null or unparsable, and the local flag records which
	 * case applied. It also sets status 1.
	 */
	private void updateReportMaxTimeLimit(HashMap params, ReportStatusUpdater statusUpdater) {
		boolean flag = false;
		statusUpdater.setStatus(1);
		if (params.containsKey("JSREPORTMAXTIMELIMIT") && params.get("JSREPORTMAXTIMELIMIT") != null) {
			try {
				statusUpdater.setExportTimeLimit(Long.parseLong(params.get("JSREPORTMAXTIMELIMIT").toString()));
				LOGGER.info("Report export time limit : " + statusUpdater.getExportTimeLimit() + " seconds");
				flag = true;
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		if (!flag && params.containsKey("JSREPORTSCHEDULEID") && params.get("JSREPORTSCHEDULEID") != null) {
			// check the task object in table and get the timeout for the scheduled report.
			try {
				DataObject taskInputDO = null;
				taskInputDO = PersistenceUtil.getTaskInputDO(Long.parseLong(params.get("JSREPORTSCHEDULEID").toString()));
				if (!taskInputDO.isEmpty() && taskInputDO.containsTable("Scheduled_Task")) {
					Row schTaskRow = taskInputDO.getRow("Scheduled_Task");
					statusUpdater.setExportTimeLimit(Long.parseLong(schTaskRow.get("TRANSACTION_TIME").toString()));
					LOGGER.info("Report export time limit : " + schTaskRow.get("TRANSACTION_TIME").toString());
				}
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With a callback, the callback gets the callback arguments plus totalEntries; for a
	 * password-protected CSV the reported path becomes the .zip beside JSEXPORTFILE, e.g.
	 * JSEXPORTFILE /r/out/a.csv with saveReport Logon.csv gives /r/out/Logon.zip. Without a
	 * callback, the CSV at the updater's path is zipped here instead, e.g. /r/a.csv into /r/a.zip.
	 */
	private void checkForCallbackMethod(ReportExportData reportExportData, ReportStatusUpdater statusUpdater) {

		LOGGER.info("Entered Callback condn for Report : " + statusUpdater.getReportName());
		Long userId = (Long) reportExportData.getParams().get("JSREPORTUSERID");
		String exportPassword = Utils.getExportPasswordForUser(userId);

		Properties callBackArgs = reportExportData.getCallBackargs();
		callBackArgs.setProperty("totalEntries", statusUpdater.getTotalEntries()+"");
		if (reportExportData.getCallBack() != null) {
			Object obj = reportExportData.getCallBack().reportExportCallback(callBackArgs);
			if ("csv".equalsIgnoreCase((String) reportExportData.getParams().get("FORMAT")) && StringUtils.isNotEmpty(exportPassword)) {
				String saveReportName = (String) reportExportData.getCallBackargs().get("saveReport");
				String folderLocation = (String) reportExportData.getCallBackargs().get("JSEXPORTFILE");
				if (saveReportName != null && folderLocation != null) {
					folderLocation = folderLocation.substring(0, folderLocation.lastIndexOf(File.separator));
					saveReportName = saveReportName.substring(0, saveReportName.lastIndexOf(".csv")) + ".zip";
					String fileAbsolutePath = folderLocation + File.separator + saveReportName;
					statusUpdater.setFilePath(fileAbsolutePath);
				}
			}
			LOGGER.info("Return from callBack method : " + obj);
		} else if(reportExportData.getCallBack() == null && "csv".equalsIgnoreCase((String) reportExportData.getParams().get("FORMAT")) && StringUtils.isNotEmpty(exportPassword)) {
			LOGGER.log(Level.FINE, "csv export : " + statusUpdater.getFilePath());
			String fileAbsolutePath = statusUpdater.getFilePath();
			String zipFileAbsolutePath = fileAbsolutePath.substring(0, fileAbsolutePath.lastIndexOf(".csv")) + ".zip";
			try {
				File csvFile = new File(fileAbsolutePath);
				LOGGER.log(Level.FINE, "Arguments used in zip utils : "+ zipFileAbsolutePath+" & "+fileAbsolutePath);
				
				//Zipping csv using zip4j.jar
				ArrayList<File> zipFileIncludeList = new ArrayList<File>();
				zipFileIncludeList.add(csvFile);
				ZipFile zipFileObject = new ZipFile(zipFileAbsolutePath);
				ZipParameters zipParameters = new ZipParameters();
				zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
				zipParameters.setCompressionLevel(CompressionLevel.NORMAL);
				try{
					// A password of only spaces passes the outer isNotEmpty test but not this one,
					// so such a zip is written without encryption.
					if (exportPassword != null && exportPassword.trim().isEmpty() == false) {
						zipParameters.setEncryptFiles(true);
						zipParameters.setEncryptionMethod(EncryptionMethod.AES);
						zipParameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
						zipFileObject.setPassword(exportPassword.toCharArray());
					}
					zipFileObject.addFiles(zipFileIncludeList, zipParameters);
					statusUpdater.setFilePath(zipFileAbsolutePath);
					// The CSV is removed and the path repointed only after addFiles succeeds; on
					// failure the CSV stays and the path still names it.
					csvFile.delete();
				}catch(Exception e){
					LOGGER.log(Level.INFO, "Exception while creating zip file with password : {0}" , e.getMessage());
					e.printStackTrace();
				}
			}catch(Exception e) {
				LOGGER.log(Level.INFO, "Exception while creating zip file for csv : " + e.toString());
			}
		}
		LOGGER.info("Exited form Callback condn for Report : " + statusUpdater.getReportName());
	}

	private void cleanupVitrualizer(JRAbstractLRUVirtualizer virtualizer) {

		if (virtualizer != null) {
			try {
				virtualizer.cleanup();
			} catch (Exception eee) {
				eee.printStackTrace();
			}
		}
	}

	/**
	 * The export method receives the exporter, updater and printed report through Properties under
	 * JEREXPORTOBJECT, STATUSUPDATER and JPRINTOBJECT. An unknown JREPORTFORMAT is only logged,
	 * with no exception, so begin still goes on to the callback step.
	 */
	private void exportReportReportBytype(JasperPrint jprint, ReportStatusUpdater statusUpdater,
			JRExporter jrExporter, HashMap params) throws Exception {
		Properties parameters = new Properties();
		String exportType = params.get("JREPORTFORMAT").toString();
		if (jrExporter != null) {
			parameters.put("JEREXPORTOBJECT", jrExporter);
		}
		parameters.put("STATUSUPDATER", statusUpdater);
		parameters.put("JPRINTOBJECT", jprint);
		LOGGER.info("Export Process started for Report " + statusUpdater.getReportName());
		Criteria criteria = new Criteria(Column.getColumn("EventlogReportExporter", "EXPORT_TYPE"), exportType,
				0);
		DataObject dobj = DataAccess.get("EventlogReportExporter", criteria);
		if (!dobj.isEmpty()) {
			Row row = dobj.getFirstRow("EventlogReportExporter");
			makeCallbyjavaReflection(row.get("EXPORT_CLASS").toString(), row.get("EXPORT_METHOD").toString(),
					parameters);
		} else {
			LOGGER.info("Unsupported fileType : " + exportType);
		}
		LOGGER.info("Export Process Complted for Report " + statusUpdater.getReportName());
	}

	/**
	 * The class is resolved against the ReportExporterList name and SAFE_LIST; the method must
	 * take a single Properties argument and is invoked on a new instance, and any failure
	 * propagates to begin's catch.
	 */
	private void makeCallbyjavaReflection(String className, String methodName, Properties parameters) throws Exception {

        HashSet<String> allowedMethods = new HashSet<String>(Arrays.asList(SAFE_LIST));
		WhitelistedReflectionHandler dynamicClass = new WhitelistedReflectionHandler();
		dynamicClass.forName(className, "com.adventnet.la.Reports.ReportExporterList",allowedMethods);

		Method dynamicMethod = dynamicClass.getDeclaredMethod(methodName, new Class[] { Properties.class });
		dynamicMethod.invoke(dynamicClass.newInstance(), parameters);
	}

	private JasperPrint fillJasperReport(ReportStatusUpdater statusUpdater, ReportExportData exportD)
			throws JRException, IOException, SQLException, URISyntaxException {

		InputStream stream = null;
		Connection con = null;
		try {
			RelationalAPI rapi = RelationalAPI.getInstance();
			con = rapi.getConnection();
			URL jasper = exportD.getJasPertemplate();
			// The template is expected as a jar URL: for jar:file:/srv/lib/r.jar!/a.jasper the
			// scheme-specific part is file:/srv/lib/r.jar!/a.jasper, and splitting on file: leaves
			// /srv/lib/r.jar!/a.jasper to match against the whitelist. On Windows, splitting on
			// file:/ drops the slash before the drive letter. A URL without that prefix yields no
			// second element and throws.
			String regex = CommonUtil.isWindows() ? "file:/" : "file:";
				if (!SecurityFileUtil
						.isFilePathMatched(jasper.toURI().getSchemeSpecificPart().split(regex)[1], WHITELISTED_PATHS)) {
					throw new AccessDeniedException("File path not in Whitelist");
				}
			stream = jasper.openStream();
			// Status 1 marks the fill as running and 2, below, marks it done.
			statusUpdater.updateReportStatus(1);
			HashMap params = exportD.getParams();
			// The connection is also passed to the report as the connection parameter.
			params.put("connection", con);
			JasperPrint jprint = JasperFillManager.fillReport(stream, exportD.getParams(), con);
			statusUpdater.updateReportStatus(2);
			return jprint;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * JRSwapFile takes a block size and a minimum grow count, both 1024 here. The final true makes
	 * the virtualizer own the swap file, so cleanup also disposes of it.
	 */
	private JRAbstractLRUVirtualizer createNewJasperVitualizer() {

		// Getting the location from system property
		String tmpLoc = getSwapFileLocation();
		// Instantiates a swap file to store temporary JRSavePoint objects
		JRSwapFile swapFile = new JRSwapFile(tmpLoc, 1024, 1024);

		// Instantiates the virtualizer that will be set in the report filler
		// 100 items will be kept in memory, the rest of them will be saved on disk,
		// swapping
		// them with the least recently used in memory
		JRAbstractLRUVirtualizer virtualizer = new JRSwapFileVirtualizer(100, swapFile, true);

		return virtualizer;
	}

	/**
	 * Each call creates the directory server.home/server/reports/jasperSwapFile or empties it, so
	 * files left by an earlier job are removed before a new swap file is made.
	 */
	private String getSwapFileLocation() {

		String loc = System.getProperty("server.home") + File.separator + "server" + File.separator + "reports"
				+ File.separator + "jasperSwapFile";

		File fTmpLoc = new File(loc);

		if (!fTmpLoc.exists()) {
			fTmpLoc.mkdirs();
		} else {
			try {
				File files[] = fTmpLoc.listFiles();
				for (File file : files) {
					file.delete();
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}

		return loc;
	}

	/**
	 * The loop checks the flag only between jobs, so a thread blocked in take stops only after one
	 * more job arrives and finishes.
	 */
	public void stopThread() {
		flag = false;
	}
}
