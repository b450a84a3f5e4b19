/*
 * Builds report exports as background tasks and serves the finished files. addExportTask fills a
 * shared JSON export object with the zip password, the user id, an incrementing export id, folder
 * details and resource-bundle strings, then starts an AdapExporterBgTask that holds this exporter.
 * For classic views, processClassicExport dumps the SQL to a temp CSV with a database-specific
 * method (MySQL INTO OUTFILE, PostgreSQL COPY, or SQL Server bcp or an archive helper) and records
 * the row count as numberOfRecords; exportReport then streams those rows into a pdf, csv, xls or
 * html writer, and deleteCSV removes the dump. For DE views, rows come in batches or as a matrix
 * and go to the same writers. Progress and cancellation go through exportTask, which addExportTask
 * must set before any process method runs.
 */
package com.adventnet.sym.adsm.common.server.export;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.cp.WrappedConnection;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.MatrixReportHandler;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.MatrixReportParams;
import com.adventnet.sym.adsm.common.server.admin.PrivacySettingsHandler;
import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTaskManager;
import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTaskState;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mysql.tools.ChangeDBServer;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MssqlUtil;
import com.adventnet.sym.adsm.common.server.util.ZipUtility;
import com.calvodex.dataengine.commons.datarepository.DRQueryType;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;
import com.opencsv.CSVReader;
import com.zoho.cp.LogicalConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

public class AdapExporter {

	/**
	 * Shared by all instances. Messages about timings and steps use logLevel, not always INFO.
	 */
	protected static Logger logger = Logger.getLogger("ExportLogger");
	/**
	 * Static and shared by all instances. addExportTask pre-increments it, so the first task gets
	 * id 0.
	 */
	static int exportId = -1;
	/**
	 * Built by replacing "\bin" in user.dir with "\webapps" and appending adap\report_export\, so
	 * C:\App\bin becomes C:\App\webapps\adap\report_export\. Each user's exports go in a subfolder
	 * named by user id.
	 */
	static String exportParentFolder = System.getProperty("user.dir").replaceAll("\\\\bin", "\\\\webapps") + File.separator + "adap" + File.separator + "report_export" + File.separator;

	// Config Params
	public int use_new_export;
	/**
	 * setExportParams fills these fields by reflection. Each PARAM_NAME in the ExportParams table
	 * must match a field name exactly, and every non-String field here must be an int, because its
	 * value is set with setInt after Integer.parseInt.
	 */
	public int export_with_subreport;
	public int split_files_global_switch;
	public int pdf_flush_rows_at;
	public int pdf_split_file_at;
	public String pdf_paper_size;
	public String pdf_font_file;
	public String pdf_font_encoding;
	public int pdf_font_size;
	public int pdf_rundir_rtl;
	public int xls_flush_rows_at;
	public int xls_split_sheet_at;
	public int xls_split_file_at;
	public int csv_split_file_at;
	public int csv_insertHeaders;
	public String csv_encoding;
	public int max_boolean_clause_count;
	/**
	 * Used as the page size and the step of row_from in exportDEReport. With a value of zero and
	 * at least one record, the block count division throws ArithmeticException.
	 */
	public int de_export_batch_size;
	public int html_split_file_at;

	/**
	 * Set only by addExportTask. The process and export methods read it to report progress and to
	 * check for CANCELLING, so they throw NullPointerException if it is still null.
	 */
	AdapExporterBgTask exportTask = null;
	
	/**
	 * Level for detail messages such as timings and dump markers. These appear only when
	 * ExportLogger passes INFO.
	 */
	static Level logLevel = Level.INFO;
	
	/**
	 * Read once when the class loads. The values "mssql", "mysql" and "postgres" each choose a
	 * dump method, a temp folder and a way of parsing the CSV; any other value leaves the dump
	 * undone.
	 */
	static String dbServer = CommonUtil.getDBServerName();


	public AdapExporterBgTask getExportTask() {
		return exportTask;
	}

	/**
	 * With no request and an "rb" entry, the bundle is taken from exportObject and both user id
	 * and login id stay 1, so the zip password comes from the settings for login 1. Otherwise the
	 * bundle and credentials come from the request and AuthUtil.
	 */
	public void addExportTask(HttpServletRequest request,JSONObject exportObject){
		logger.log(Level.INFO, "Adding Export Task From UI");
		try {
			Long loggedOnUserId = 1L;
			Long loginId = 1L;
			AdventNetResourceBundle rb;
			if(request == null && exportObject.has("rb")) {
				rb = (AdventNetResourceBundle) exportObject.get("rb");
			} else {
				rb = ResourceBundleMgr.getInstance().getBundle(request);
				loggedOnUserId = AuthUtil.getUserCredential().getUserId();
				loginId = AuthUtil.getUserCredential().getLoginId();
			}
			//Get the Password for Export Zip from Privacy Settings
			String password = PrivacySettingsHandler.getInstance().getExportFilePassword(loginId);
			// An empty result means this login has no export password of its own.
			if(password.length() == 0) {
				// Reading the global priv setting if there is no user priv setting available..
				password = PrivacySettingsHandler.getInstance().getPassword("EXPORT_PASSWORD");
			}
			//Add Password and Logged User ID
			exportObject.put("password", password);
			exportObject.put("loggedOnUserId", loggedOnUserId);
			//Add Export Task ID
			exportObject.put("exportId", ++exportId);
			//Add Folder Details : saveFolder, saveFile, tempFolder
			String saveFolder = exportParentFolder + loggedOnUserId + File.separator;
			// The millisecond suffix keeps exports of the same report made at different times from
			// sharing a file name, e.g. "Logons_123456".
			String saveFile = exportObject.get("reportName") + "_" + System.currentTimeMillis();
			AdapExporterUtil.addSaveFolderDetails(exportObject,saveFolder,saveFile,false);
			//Add i18n Resource Bundle strings
			AdapExporterUtil.addRBStrings(exportObject, rb);
			
			//Start the Export as BG Task
			exportTask = new AdapExporterBgTask(exportObject, this);
			// An ASA alert with no multithreading flag, or with the flag false, has startTask
			// called directly on this thread. Every other export is handed to BgTaskManager.
			if(exportObject.has("isASAAlert") && (!exportObject.has("isMultiThreadingNeeded") || !exportObject.getBoolean("isMultiThreadingNeeded"))) {
				exportTask.startTask();
			}
			else {
				BgTaskManager.getInstance().addTaskAndStart(exportTask);
			}
			logger.log(Level.INFO, "Completed Adding Export Task");
		} catch (Exception e) {
			// Any failure is printed and swallowed, so the caller gets no sign that no task was
			// started.
			e.printStackTrace();
		}
	}

	/**
	 * Only the first entry of exportedFiles names the download. Further entries reach the client
	 * only inside a zip. The content type starts as PDF and changes by extension. When a zip is
	 * made, the served name becomes the first file's base name plus ".zip", e.g. "Rep_1.csv"
	 * becomes "Rep_1.zip".
	 */
	public void getExportFile(JSONObject exportObject, HttpServletResponse response, String downloadType) throws Exception{
		JSONArray exportedFiles = exportObject.getJSONArray("exportedFiles");
		String saveFolder = exportObject.optString("saveFolder");
		String fileName = exportedFiles.get(0).toString();
		// A name with "..", a backslash or a slash is refused, so fileName can only be a plain
		// entry name appended to saveFolder.
		if(fileName.contains("..") || fileName.contains("\\") || fileName.contains("/")) {
			throw new Exception("Invalid File Name");
		}
		if(saveFolder.contains("..")) {
			throw new Exception("Invalid Folder Path");
		}
		String contentType = "application/pdf";
		if(fileName.endsWith(".xlsx")) {
			contentType = "application/zip";

			// A zip is made only when an export password is set. When none is, the xlsx file
			// itself is served under the zip content type chosen above.
			if(protectFilesWithPassword(response, saveFolder, fileName, false, null,exportedFiles)){
				fileName = fileName.substring(0, fileName.lastIndexOf("."))+".zip";
			}
		}
		else if(fileName.endsWith(".html")) {
			 // An HTML export is zipped even with no password when an image file goes with it or
			 // there is more than one page file. One plain HTML file with no password is served as
			 // it is.
			 contentType = "application/html";
			 String imagePath = null;
			 Boolean alwaysZip = false;
			 if(exportObject.has("imageFilePath")) { //move to final zip
				 contentType = "application/zip";
				 imagePath = exportObject.optString("imageFilePath");
				 alwaysZip = true;
			 }
			 if(exportedFiles.length() > 1) {
				 contentType = "application/zip";
				 alwaysZip = true;
			 }
			if(protectFilesWithPassword(response, saveFolder, fileName, alwaysZip, imagePath,exportedFiles)){
				fileName = fileName.substring(0, fileName.lastIndexOf("."))+".zip";
			}
		}
		else if(fileName.endsWith(".csv")) {
			contentType = "application/zip";

			if(protectFilesWithPassword(response, saveFolder, fileName, false, null,exportedFiles)){
				fileName = fileName.substring(0, fileName.lastIndexOf("."))+".zip";
			}
		}
		// The result of the zipping step decides only the file name used below. The bytes always
		// come from saveFolder plus that name.
		URL exportFile = null;
		URLConnection urlConn = null;
		ServletOutputStream stream = null;
		BufferedInputStream buf = null;

		try {
			// The URL is plain concatenation, so saveFolder must end with a separator. The file
			// name is URL-encoded only after this, so the encoded form reaches only the
			// Content-Disposition header.
			exportFile = new URL("file:///"+saveFolder+fileName);
			stream = response.getOutputStream();
			fileName=URLEncoder.encode(fileName,"UTF-8");
			response.setContentType(contentType);
			// downloadType is written in as the disposition type, such as "attachment" or
			// "inline".
			response.addHeader("Content-Disposition",downloadType+"; filename=\""+fileName+"\"");
			urlConn = exportFile.openConnection();
			response.setContentLength(urlConn.getContentLength());
			buf = new BufferedInputStream(urlConn.getInputStream());
			int readBytes = 0;

			//read from the file; write to the ServletOutputStream
			while ((readBytes = buf.read()) != -1) {
				stream.write(readBytes);
			}
		} catch (IOException ioe) {
			// Only the message of the IOException is kept. Its stack trace is lost in the
			// ServletException.
			throw new ServletException(ioe.getMessage());
		} finally {
			if (stream != null) {
				stream.close();
			}
			if (buf != null) {
				buf.close();
			}
		}
	}

	/**
	 * Collects the full path of every exported file, plus the image path if there is one. It reads
	 * the password the same way addExportTask does: per login first, then the global setting. If a
	 * password is set or alwaysZip is true, it writes a zip named after fileName up to its last
	 * dot into saveFolder and returns true. Otherwise it writes nothing and returns false.
	 */
	private boolean protectFilesWithPassword(HttpServletResponse response,String saveFolder, String fileName, Boolean alwaysZip, String imagePath,
			JSONArray exportedFiles) throws Exception {
		ArrayList<String> fileList = new ArrayList<String>();
		boolean isZip = false;
		for(int i=0;i<exportedFiles.length();i++) {
			String file = exportedFiles.get(i).toString();
			fileList.add(saveFolder + file);
		}
		if(imagePath!=null) { //move to final zip
			fileList.add(imagePath);
		}
		Long loginId = AuthUtil.getUserCredential().getLoginId();

		// Reading the user priv setting for EXPORT_PASSWORD
		String password = PrivacySettingsHandler.getInstance().getExportFilePassword(loginId);
		if(password.length() == 0) {
			// Reading the global priv setting if there is no user priv setting available..
			password = PrivacySettingsHandler.getInstance().getPassword("EXPORT_PASSWORD");
		}
		if( (password.length() > 0) || (alwaysZip) ) {
			ZipUtility.createZipFiles(saveFolder, fileName.substring(0, fileName.lastIndexOf(".")), new ArrayList<String>(), fileList, password, true, false, true);
			isZip = true;
		}
		return isZip;
	}



	/**
	 * Counts occurrences of the lowercase text "union all" and adds one. "a union all b union all
	 * c" gives 3, and an empty string gives 1. The match is case-sensitive, so "UNION ALL" is not
	 * counted. The result is used only in a log line.
	 */
	public int getNumberOfTablesFromSqlString(String sqlString) throws Exception {
		int count=0;
		int lastIndex=0;
		while(lastIndex != -1){
			lastIndex = sqlString.indexOf("union all",lastIndex);

			if(lastIndex != -1){
				count++;
				lastIndex += "union all".length();
			}
		}
		return count+1;
	}

	/**
	 * Reads every row of ExportParams and sets the field named by PARAM_NAME. A String field takes
	 * the value as it is, and any other field takes Integer.parseInt of it. One try wraps the
	 * whole loop, so an unknown name or a non-numeric value stops the loop there: rows already
	 * applied keep their values and later rows are skipped. Each process method calls this, so
	 * table changes take effect on the next export.
	 */
	public void setExportParams() {
		try {
			DataObject exportParams = CommonUtil.getPersistence().get("ExportParams", (Criteria) null);
			Iterator<Row> iter = exportParams.getRows("ExportParams", (Criteria) null);
			while(iter.hasNext()) {
				Row exportParam = iter.next();
				String key = exportParam.get("PARAM_NAME").toString();
				String value = exportParam.get("PARAM_VALUE").toString();
				Field field = this.getClass().getDeclaredField(key);
				if(field.getType().equals(Class.forName("java.lang.String"))) {
					field.set(this, value);
				}
				else {
					field.setInt(this, Integer.parseInt(value));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// Main Controller which gets the appropriate Data Fetcher based on CV -> Classic or DE
	// If it is classic, it follows existing flow
	// If it is DE, fetches the input data from DE and converts it.
	public int processExport(JSONObject exportObject) throws Exception {
		Long cvId = exportObject.getLong("cvId");
		// Only the view id decides the path. DE views skip the temp CSV entirely.
		if(DE.deLegacyViewHandler().isDEView(cvId)) {
			return processDEExport(exportObject);
		}
		else {
			return processClassicExport(exportObject);
		}
	}
	
	
	// For Classic Exports
	public int processClassicExport(JSONObject exportObject) throws Exception {
		// Returned as 1 when the export found no records and 0 otherwise. Progress is 5% before
		// the dump, 50% after it, 50% to 100% inside exportReport, and 100% at the end.
		int isEmpty = 0;
		Long totalTime = System.currentTimeMillis();
		try {
			//Check if Cancelled
			if(exportTask.getExecutionState() == BgTaskState.CANCELLING) {
				throw new Exception("Export Task Cancelled");
			}
			
			logger.log(Level.INFO, "Started Processing Export ");
			logger.log(Level.INFO, "ReportName : "+exportObject.get("reportName"));
			logger.log(logLevel, "Quering from "+getNumberOfTablesFromSqlString(exportObject.optString("sqlString"))+" tables");
			// Loaded before the dump so that exportReport and the writers see current table
			// values.
			setExportParams();

			exportTask.getTaskEstimator().setTaskCompletePercent(5, -1); //5 percent

			Long csvTime=System.currentTimeMillis();
			copyToCsv(exportObject);
			csvTime=System.currentTimeMillis() - csvTime;
			logger.log(logLevel, "CSV Time : "+csvTime/1000+ " secs");
			
			exportTask.getTaskEstimator().setTaskCompletePercent(50, -1); //50 percent

			//Check if Cancelled
			if(exportTask.getExecutionState() == BgTaskState.CANCELLING) {
				throw new Exception("Export Task Cancelled");
			}

			Long expTime=System.currentTimeMillis();
			exportReport(exportObject);
			expTime=System.currentTimeMillis() - expTime;
			logger.log(logLevel, "EXP Time : "+expTime/1000+ " secs");

		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			// Runs on success, failure and cancellation alike, so no temp dump is left behind by
			// this path.
			deleteCSV(exportObject);
		}
		
		exportTask.getTaskEstimator().setTaskCompletePercent(100); //100 percent

		totalTime = System.currentTimeMillis() - totalTime;
		logger.log(Level.INFO, "Total time taken :  "+totalTime/1000+ " secs");
		// getInt throws if no dump method stored numberOfRecords, for example when dbServer
		// matched none of the three servers.
		isEmpty= (exportObject.getInt("numberOfRecords")==0)? 1:0;
		return isEmpty; 
	}
	
	// For DE Exports
	public int processDEExport(JSONObject exportObject) throws Exception {
		// Unlike the classic path, there is no temp CSV and no progress step before the writer.
		// Progress is reported inside the two DE export methods. A report whose rtable type is
		// "matrix" is pivoted; any other type is exported row by row.
		logger.log(Level.INFO, "Started Processing Export Job");
		logger.log(Level.INFO, "ReportName : "+exportObject.get("reportName"));
		
		setExportParams();

		//Check if Cancelled
		if(exportTask.getExecutionState() == BgTaskState.CANCELLING) {
			throw new Exception("Export Task Cancelled");
		}

		DEParams deParams = (DEParams) exportObject.get("deParams");
		if("matrix".equals(deParams.viw.rtable.type)) {
			exportDEMatrixReport(exportObject);
		}
		else {
			exportDEReport(exportObject);
		}

		int isEmpty = (exportObject.getInt("numberOfRecords")==0) ? 1:0;
		return isEmpty; 
	}

	public static void copyToCsv(JSONObject exportObject) throws Exception {
		logger.log(logLevel, "CSV DUMP STARTED");
		String sqlString = exportObject.optString("sqlString");
		// A blank query is replaced by a fixed query on systemparams, so every dump method still
		// has a statement to run.
		if(sqlString.trim().equals("")) {
			sqlString = "select * from systemparams where param_name = 'return_empty'";
		}
		// SQL Server receives the bare query. The other two servers get a dump statement built
		// around it.
		if(dbServer.equals("mssql")) {
			mssqlCopyToCsv(exportObject,sqlString);
		}
		else {
			String tempFolder  = exportObject.optString("tempFolder");
			String saveFile = exportObject.optString("saveFile");
			String copyQuery = "";

			if(dbServer.equals("mysql")) {
				// Backslashes are doubled because the path goes inside a double-quoted MySQL
				// string, where a backslash escapes. C:\tmp\ becomes C:\\tmp\\.
				tempFolder = tempFolder.replaceAll("\\\\", "\\\\\\\\");	
				// Removes the first and last character whenever the query starts with "(". It
				// assumes the closing ")" is last.
				if(sqlString.startsWith("(")){
					sqlString = sqlString.substring(1, sqlString.length()-1)	;
				}
				// INTO OUTFILE makes the MySQL server write the file, so tempFolder must be a path
				// on the database host. MySQL refuses to overwrite an existing file. Fields are
				// split by '^' and lines by newline, which matches the '^' CSVReader used in
				// getRecordsCount and exportReport.
				copyQuery = sqlString+" INTO OUTFILE \""+tempFolder+saveFile+"_temp.csv\" FIELDS TERMINATED BY '^' OPTIONALLY ENCLOSED BY '\"' LINES TERMINATED BY '\n' ;";
				copyToCsv(exportObject,copyQuery);
			}
			else if(dbServer.equals("postgres")) {
				// COPY ... TO STDOUT sends the rows through the client connection, not to a
				// server-side file. Nulls become empty fields and FORCE QUOTE * quotes every
				// non-null value.
				copyQuery = "COPY ("+sqlString+") TO STDOUT WITH NULL '' csv escape '\\' force quote *";
				postgresCopyToCsv(exportObject,copyQuery);
			}
		}
		logger.log(logLevel, "CSV DUMP COMPLETED :: "+ exportObject.get("numberOfRecords"));
	}


	/**
	 * CopyManager needs the driver's own connection, so the pooled connection is unwrapped:
	 * through getConnection(0) when it is a WrappedConnection, then getPhysicalConnection. copyOut
	 * returns the number of rows written, and that becomes numberOfRecords. Errors are printed and
	 * not rethrown, so after a failure numberOfRecords keeps whatever value it had before.
	 */
	public static void postgresCopyToCsv(JSONObject exportObject,String copyQuery) throws Exception {
		Long count = 0L;
		Connection connection = null;
		CopyManager copyManager = null;
		FileWriter fw = null;
		String tempFolder  = exportObject.optString("tempFolder");
		String saveFile = exportObject.optString("saveFile");

		try{
			connection = RelationalAPI.getInstance().getConnection();
			BaseConnection baseConnection = null;
			if(connection instanceof WrappedConnection){
				LogicalConnection logicalConnection = (LogicalConnection)((WrappedConnection)connection).getConnection(0);
				baseConnection = (BaseConnection) logicalConnection.getPhysicalConnection();
			}
			else{
				LogicalConnection logicalConnection = (LogicalConnection)connection;
				baseConnection = (BaseConnection) logicalConnection.getPhysicalConnection();
			}
			// FileWriter uses the platform default charset. exportReport reads this file back with
			// FileReader, which uses the same default.
			fw = new FileWriter(tempFolder+saveFile+"_temp.csv");

			copyManager = new CopyManager(baseConnection);
			count = copyManager.copyOut(copyQuery, fw);
			exportObject.put("numberOfRecords", count.intValue());
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try {
				if(fw != null){
					fw.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if(connection != null){
					connection.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Used for MySQL. The statement itself writes the temp file, so the record count is taken
	 * afterwards by parsing that file. Failures are logged with the query and rethrown, which lets
	 * processClassicExport stop the export.
	 */
	public static void copyToCsv(JSONObject exportObject,String copyQuery) throws Exception {
		Connection connection = null;
		Statement statement = null;
		try{
			connection = RelationalAPI.getInstance().getConnection();
			statement = connection.createStatement();
			statement.execute(copyQuery);
			
			String tempFolder  = exportObject.optString("tempFolder");
			String saveFile = exportObject.optString("saveFile");
			int numberOfRecords = getRecordsCount(tempFolder,saveFile);
			
			exportObject.put("numberOfRecords", numberOfRecords);
		}catch(Exception e){
			logger.info("CopyToCSV Failed for Query :: "+copyQuery);
			e.printStackTrace();
			throw e;
		}
		finally{
			if(connection != null){
				connection.close();
			}
			if(statement != null){
				statement.close();
			}
		}
	}
	
	/**
	 * Counts parsed CSV records, not physical lines, so a quoted value that spans lines counts
	 * once. For SQL Server neither branch runs and the result is 0. A missing or unreadable file
	 * is printed and gives the count reached so far.
	 */
	private static int getRecordsCount(String tempFolder, String saveFile) {
		int count = 0;
		try {
			Path path = Paths.get(tempFolder, saveFile+"_temp.csv");
			FileReader fileReader = null;
			CSVReader csvReader = null;
			if(dbServer.equals("postgres") || dbServer.equals("mysql")){
				fileReader = new FileReader(path.toString());
				if(dbServer.equals("postgres")){
					csvReader = new CSVReader(fileReader);
				}
				else if(dbServer.equals("mysql")){
					csvReader = new CSVReader(fileReader,'^');
				}
				try {
					while(csvReader.readNext() != null) {
						count++;
					}
				}
				finally {
					csvReader.close();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Writes the SQL Server dump in one of two ways. With bcp, a temporary procedure wraps the
	 * query, bcp.exe runs it with queryout, and the count comes from bcp's output or else from the
	 * file. Without bcp, MssqlUtil.archiveTablesForSQLServer writes the file and returns the
	 * count. Both produce UTF-16 text whose rows end with "|***|", which exportReport expects.
	 */
	public static void mssqlCopyToCsv(JSONObject exportObject,String copyQuery) throws Exception {

		BufferedReader bufReader = null;
		BufferedReader errReader = null;
		try{
			Process p;
			ProcessBuilder proc = null;
			// The returned instance is discarded. exportReport makes the same call before reading
			// getIsBCPNeeded.
			MssqlUtil.getInstance();
			if(MssqlUtil.getIsBCPNeeded()) {
				// server.dir with its backslashes doubled, plus two backslashes and "bin". With
				// the exe name appended below, C:\S gives C:\\S\\bin\bcp.exe.
				String bcpDir = System.getProperty("server.dir").replace("\\","\\\\")+"\\\\bin";
				Boolean isWinAuth = ChangeDBServer.isWinAuthType();
				HashMap dbparams = ChangeDBServer.getDBDetails("mssql");
				// This local hides the static dbServer field for the rest of the block. Here it
				// holds the database host name.
				String dbServer = (String)dbparams.get("HOST");
				String dbName = (String)dbparams.get("DATABASE");
				String dbUser = (String)dbparams.get("USERNAME");
				String dbPass = (String)dbparams.get("PASSWORD");
				String instanceName = (String)dbparams.get("INSTANCENAME");
				String dbPort = (String)dbparams.get("PORT");
				String tempFolder  = exportObject.optString("tempFolder");
				String saveFile = exportObject.optString("saveFile");

				// Millisecond time and thread id give each run its own procedure name. bcp
				// queryout runs "exec" of this procedure rather than the raw query text.
				String spname = "adap_export_sp_"+System.currentTimeMillis()+"_"+Thread.currentThread().getId();
				// Create temporary stored procedure for bcp to execute
				QueryUtil.executeSingleQuery("Create export procedure","create procedure "+spname+" as "+copyQuery);

				// The server argument is host\instance when an instance name is set, else
				// host,port when a port is set, else the host alone. -T uses Windows
				// authentication and -U a SQL login. -t and -r set the "|**|" field and "|***|"
				// row terminators. -w writes Unicode characters, which is why the file is later
				// read as UTF-16.
				proc = new ProcessBuilder(bcpDir+"\\bcp.exe" );
				proc.command().add("\"exec "+spname+"\"");
				proc.command().add("queryout");
				proc.command().add("\""+tempFolder+saveFile+"_temp.csv\"");
				proc.command().add("-S");
				if(instanceName != null && !instanceName.equals("")){
					proc.command().add(dbServer+"\\"+instanceName);
				}
				else if(dbPort != null && !dbPort.equals("")){
					proc.command().add(dbServer+","+dbPort);
				}
				else{
					proc.command().add(dbServer);
				}
				if(isWinAuth){
					proc.command().add("-T");
				}
				else{
					proc.command().add("-U");
					proc.command().add(dbUser);
				}
				proc.command().add("-t");
				proc.command().add("\"|**|\"");
				proc.command().add("-r");
				proc.command().add("\"|***|\\n\"");
				proc.command().add("-d");
				proc.command().add("\""+dbName+"\"");
				proc.command().add("-w");
				proc.command().add("-E");
				proc.command().add("-q");
				p = proc.start();

				BufferedWriter bufWriter = null;
				// bcp with -U and no password option asks for the password on standard input. This
				// check and the password written use MssqlUtil's static isWinAuth and dbPass, not
				// the local values read above.
				if(!MssqlUtil.isWinAuth) {
					bufWriter = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
					bufWriter.write(MssqlUtil.dbPass + "\n");
					bufWriter.flush();
				}
				bufReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
				errReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
				String line = null;
				int numberOfRecords = -1;
				StringBuffer bcpConsoleOp = new StringBuffer();
				// Standard output is read to the end before standard error. A line such as "1234
				// rows copied." gives 1234 once every non-digit is removed.
				while ((line = bufReader.readLine()) != null) {
					if(line.contains(" rows copied.")){
						numberOfRecords = Integer.parseInt(line.replaceAll("[^0-9]", ""));
					}
					else if(line.contains("Error") || line.contains("Warning")){
						logger.info("CopyToCSV :: BCP Process Error :: "+line);
					}
					bcpConsoleOp.append(line+" :: ");
				}
				while ((line = errReader.readLine()) != null) {
					logger.info("CopyToCSV :: ErrorStream :: "+line);
				}
				// waitFor comes after both streams are fully read. The procedure is dropped only
				// when the run reaches this point without an exception.
				p.waitFor();
				QueryUtil.executeSingleQuery("Drop export procedure","drop procedure "+spname);
				// When bcp printed no row count, records are counted from the file itself.
				// Physical lines are joined until one ends with "|***|", so a value that contains
				// a line break still counts as one record.
				if(numberOfRecords == -1){
					logger.info("CopyToCSV :: Trying to get numberOfRecords from file");
					BufferedReader reader = null;
					try{
						int count = 0;
						Path path = Paths.get(tempFolder,saveFile+"_temp.csv");
						Charset charset = Charset.forName("utf16");
						reader = Files.newBufferedReader(path, charset);
						while ((line = reader.readLine()) != null) {
							while(! line.endsWith("|***|")){
								line += reader.readLine();
							}
							count++;
						}
						numberOfRecords = count;
					}catch(Exception e){
						e.printStackTrace();
					}
					finally{
						if(reader != null) {
							reader.close();
						}
						if(bufWriter != null){
							bufWriter.close();
						}
					}
				}
				exportObject.put("numberOfRecords", numberOfRecords);
				// -1 means neither bcp nor the file gave a count. The bcp output is logged and the
				// export fails.
				if(numberOfRecords == -1) {
					logger.info("CopyToCSV :: BCP Output :: "+bcpConsoleOp.toString()); 
					throw new Exception("CopyToCSV MSSQL Failed");
				}
			}
			else {
				int numberOfRecords = -1;
				String tempFolder  = exportObject.optString("tempFolder");
				String saveFile = exportObject.optString("saveFile");
				String fileName = tempFolder+saveFile+"_temp.csv";
				// The -1 failure value is logged but not thrown on this path, so the export goes
				// on with numberOfRecords set to -1.
				numberOfRecords = MssqlUtil.archiveTablesForSQLServer(null, copyQuery, fileName, 25000, "UTF-16LE", "|***|", true);
				logger.info("Total Row Count ::"+numberOfRecords);
				if(numberOfRecords == -1){
					logger.info("CopyToCSV Failed for Query :: "+copyQuery);
				}
				exportObject.put("numberOfRecords", numberOfRecords);
			}
		}
		catch (Exception ex) {
			logger.info("CopyToCSV Failed for Query :: "+copyQuery);
			ex.printStackTrace();
			throw ex;
		}
		finally {
			if(bufReader != null ) {
				bufReader.close();
			}
			if(errReader != null) {
				errReader.close();
			}
		}
	}

	/**
	 * File.delete returns false rather than throwing when the file is missing. That result is
	 * ignored, so this never fails because of a missing dump.
	 */
	public void deleteCSV(JSONObject exportObject) throws Exception {
		try {
			String tempFolder  = exportObject.optString("tempFolder");
			String saveFile = exportObject.optString("saveFile");
			File f = new File(tempFolder+saveFile+"_temp.csv");
			f.delete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * exportType must be pdf, csv, xls or html. The writer is used in both the body and the
	 * finally block, so an unknown type ends in NullPointerException. The writer's running row
	 * count from addRow drives progress from 50% to 100%. Progress updates and cancellation checks
	 * happen only when that count hits a multiple of blockSize.
	 */
	public void exportReport(JSONObject exportObject) throws Exception {
		String exportType = exportObject.optString("exportType");
		logger.log(logLevel, "Writing to "+exportType);
		String tempFolder = exportObject.optString("tempFolder");
		String saveFile = exportObject.optString("saveFile");
		int numberOfRecords = exportObject.getInt("numberOfRecords");
		String line = "";
		String[] lineVariables = null;
		//Percent Complete				
		int blockSize = 100000;
		if(numberOfRecords < 200000) {
			blockSize = 20000;
		}
		int numberOfBlocks = (numberOfRecords/blockSize)+1;
		int numberOfCompletedBlocks = 0;
		long timeTakenForOneBlock = System.currentTimeMillis();
		long blockStart = System.currentTimeMillis();

		int totalRowCounter = 0;
		Path path = Paths.get(tempFolder, saveFile+"_temp.csv");
		Charset charset = Charset.forName("UTF-8");
		// The charset matters only for the SQL Server branch below. PostgreSQL and MySQL files are
		// read through FileReader with the platform default. SQL Server files are read as "utf16"
		// for bcp output and as UTF-16LE for the archive helper, to match how each was written.
		if(dbServer.equals("mssql")) {
			MssqlUtil.getInstance();
			if(MssqlUtil.getIsBCPNeeded()) {
				charset = Charset.forName("utf16");
			}
			else {
				charset = Charset.forName("utf-16le");
			}
		}
		BufferedReader reader = null;
		FileReader fileReader = null;
		CSVReader csvReader = null;
		AdapExporterInterface exporter = null;
		
		try {
			if(exportType.equals("pdf")) {
				exporter = new AdapPdfExporter(exportObject, exportTask);
			}
			else if(exportType.equals("csv")) {
				exporter = new AdapCsvExporter(exportObject, exportTask);
			}
			else if(exportType.equals("xls")) {
				exporter = new AdapXlsExporter(exportObject, exportTask);
			}
			else if(exportType.equals("html")) {
				exporter = new AdapHtmlExporter(exportObject, exportTask);
			}
			exporter.initWriter();
			

			if(dbServer.equals("postgres") || dbServer.equals("mysql")){
				fileReader = new FileReader(path.toString());
				if(dbServer.equals("postgres")){
					csvReader = new CSVReader(fileReader);
				}
				else if(dbServer.equals("mysql")){
					csvReader = new CSVReader(fileReader,'^');
				}
				while ((lineVariables = csvReader.readNext()) != null) {
					totalRowCounter = exporter.addRow(lineVariables);
					if (totalRowCounter % blockSize == 0 && totalRowCounter != 0) {
						timeTakenForOneBlock = System.currentTimeMillis() - blockStart;
						blockStart = System.currentTimeMillis();
						numberOfCompletedBlocks++;
						int percentCompleted = 50 + ((numberOfCompletedBlocks * 50) / numberOfBlocks);
						long remainingTime = ((numberOfBlocks - numberOfCompletedBlocks) * timeTakenForOneBlock);
						exportTask.getTaskEstimator().setTaskCompletePercent(percentCompleted , remainingTime);
						if (exportTask.getExecutionState() == BgTaskState.CANCELLING) {
							throw new Exception("Export Task Cancelled");
						}
					}
				} 
			}
			else {
				// Physical lines are joined until the row terminator is reached. The line breaks
				// inside a value are dropped. The last five characters, "|***|", are then cut off,
				// so "a|**|b|***|" becomes "a|**|b" before parseLine.
				reader = Files.newBufferedReader(path, charset);
				while ((line = reader.readLine()) != null) {
					while(! line.endsWith("|***|")){
						line += reader.readLine();
					}
					line = line.substring(0 , line.length()-5);
					lineVariables = AdapExporterUtil.parseLine(line);
					totalRowCounter = exporter.addRow(lineVariables);
					if (totalRowCounter % blockSize == 0 && totalRowCounter != 0) {
						timeTakenForOneBlock = System.currentTimeMillis() - blockStart;
						blockStart = System.currentTimeMillis();
						numberOfCompletedBlocks++;
						int percentCompleted = 50 + ((numberOfCompletedBlocks * 50) / numberOfBlocks);
						long remainingTime = ((numberOfBlocks - numberOfCompletedBlocks) * timeTakenForOneBlock);
						exportTask.getTaskEstimator().setTaskCompletePercent(percentCompleted , remainingTime);
						if (exportTask.getExecutionState() == BgTaskState.CANCELLING) {
							throw new Exception("Export Task Cancelled");
						}
					}
				} 
			}
			// closeWriter runs only when every row was written. unInitWriter runs in the finally
			// block on every outcome.
			exporter.closeWriter();
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if(reader != null) {
					reader.close();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			try {
				if(fileReader != null) {
					fileReader.close();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			try {
				if(csvReader != null) {
					csvReader.close();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			exporter.unInitWriter();
		}

		logger.log(logLevel, exportType+" Export Completed");
	}

	/**
	 * A stored export_with_subreport of 2 is changed to 1 on this instance and stays 1 until
	 * setExportParams runs again. Rows are fetched in pages of de_export_batch_size.
	 * DE.reportViewActions().export receives deParams carrying the writer, and this loop never
	 * calls addRow itself. totalRowCounter keeps the value returned by the last page.
	 */
	public void exportDEReport(JSONObject exportObject) throws Exception {
		String exportType = exportObject.optString("exportType");

		int totalRowCounter = 0;
		if(export_with_subreport == 2) {
			export_with_subreport = 1;
		}
		
		AdapExporterInterface exporter = null;
		long exportTime=System.currentTimeMillis();

		try {
			exportTask.getTaskEstimator().setTaskCompletePercent(1, 3L*60*1000);	// Approx Time = 3 min

			DEParams deParams = (DEParams) exportObject.get("deParams");

			logger.log(logLevel, "DE EXPORT :: Going to query DE for report export data");
			int numberOfRecords = DE.reportViewActions().getQueryResultCount(deParams);
			logger.log(logLevel, "DE EXPORT :: Total records : " + numberOfRecords);
			exportObject.put("numberOfRecords",numberOfRecords);
			exportObject.put("de_export", true);

			// Rounds up. 2500 records with a batch of 1000 gives (2499)/1000 + 1 = 3. Zero records
			// gives 0 blocks, so no page is fetched, but the writer is still opened and closed.
			int numberOfBlocks = (numberOfRecords == 0) ? 0 : (numberOfRecords-1)/de_export_batch_size + 1;
			int numberOfCompletedBlocks = 0;
			
			int blockStartRow = 1;
			
			// With 3 blocks this sets 1 + 99/4 = 25%. Each finished block then sets 1 +
			// (done+1)*99/4, which gives 50, 75 and 100.
			exportTask.getTaskEstimator().setTaskCompletePercent(1 + 99/(numberOfBlocks+1));

			if(exportType.equals("pdf")) {
				exporter = new AdapPdfExporter(exportObject, exportTask);
			}
			else if(exportType.equals("csv")) {
				exporter = new AdapCsvExporter(exportObject, exportTask);
			}
			else if(exportType.equals("xls")) {
				exporter = new AdapXlsExporter(exportObject, exportTask);
			}
			else if(exportType.equals("html")) {
				exporter = new AdapHtmlExporter(exportObject, exportTask);
			}
			
			HashMap<String, Object> deBusinessHour = new HashMap<String,Object>();
			deBusinessHour.put("business_hour", deParams.viw.business_hour);
			deBusinessHour.put("business_days", deParams.viw.business_days);
			deBusinessHour.put("business_hour_from", deParams.viw.business_hour_from);
			deBusinessHour.put("business_hour_to", deParams.viw.business_hour_to);
			
			((HashMap<String, HashMap<String,Object>>)exportObject.get("inputParamsMap")).put("de_business_map", deBusinessHour);
			
			exporter.initWriter();

			// The writer travels to the DE export call on deParams.viw.exportHandle.
			deParams.viw.exportHandle = exporter;

			//Apply the primary sort column to the query
			{
				// The primary sort is added only when both column and order are present. It goes
				// at the end of the sort lists, after any sorts already there.
				String primSortCol = (String) deParams.viw.extra_params.get("SORT_COL");
				String primSortOrder = (String) deParams.viw.extra_params.get("SORT_ORDER");

				if(primSortCol != null && primSortOrder != null) {
					deParams.viw.query.sort_col_list.add(primSortCol);
					deParams.viw.query.sort_col_order.add(primSortOrder);
				}
				
				if(deParams.viw.query.obj.getQueryType() == DRQueryType.SEARCH_ONLY) {
					// Clear search_after for search-only queries
					deParams.viw.query.search_after = null;
				}
				else {

					// When the group-by list holds the upper-cased form of the first sort column,
					// that column is removed and put back at index 0. The list from
					// getGroupByColList is changed in place.
					if(deParams.viw.query.sort_col_list.size() > 0) {
						ArrayList<String> groupByColList = deParams.viw.query.obj.getGroupByColList();	// should be modifiable
						primSortCol = deParams.viw.query.sort_col_list.get(0);
						if(groupByColList.contains(primSortCol.toUpperCase())) {
							groupByColList.remove(primSortCol);
							groupByColList.add(0,primSortCol);
						}
					}
				}
			}
			
			// Select columns follow the order of the column list, using each COLUMNALIAS.
			ArrayList<HashMap<String,Object>> columnsList = (ArrayList<HashMap<String,Object>>) exportObject.get("columnList");
			JSONArray jSelectFields = new JSONArray();
			for(HashMap<String,Object> columnMap : columnsList) {
				jSelectFields.put(columnMap.get("COLUMNALIAS"));
			}
			
			deParams.viw.rtable.select_cols = jSelectFields;

			// row_from is 1-based and steps by the batch size, so with 1000 the pages start at 1,
			// 1001 and 2001. page_size is reset on every pass.
			for(int blockNo = 1; blockNo <= numberOfBlocks; blockNo++) {

				deParams.viw.rtable.page_size = de_export_batch_size;
				deParams.viw.rtable.row_from = blockStartRow;

				totalRowCounter = DE.reportViewActions().export(deParams, columnsList);
				numberOfCompletedBlocks++;
				
				int percentCompleted = 1 + ((numberOfCompletedBlocks+1) * 99 / (numberOfBlocks+1));
				exportTask.getTaskEstimator().setTaskCompletePercent(percentCompleted);

				if (exportTask.getExecutionState() == BgTaskState.CANCELLING) {
					throw new Exception("Export Task Cancelled!");
				}
				
				blockStartRow += de_export_batch_size;
			}
			
			exporter.closeWriter();
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(exporter != null) {
				exporter.unInitWriter();
			}
		}
		logger.log(logLevel, "DE EXPORT :: Export Completed! [Total Records : "+totalRowCounter + "] [Export Type : "+exportType+"]"
				+" [Export Time : "+(System.currentTimeMillis()-exportTime)/1000+ " secs]");

		exportTask.getTaskEstimator().setTaskCompletePercent(100);
	}

	/**
	 * Builds a pivot from a single generateDEMatrixReport call. Each row is the first-column
	 * value, one count per column name (0 when absent), and then that value's total from
	 * firstColMap. A last row holds each column's sum and the sum of those sums. Rows A {x:2,y:1}
	 * with total 3 and B {x:4} with total 4 give A,2,1,3 and B,4,0,4, then total,6,1,7. Progress
	 * goes 5%, then 80%, then 100%.
	 */
	public void exportDEMatrixReport(JSONObject exportObject) throws Exception {
		String exportType = exportObject.optString("exportType");

		int totalRowCounter = 0;
		AdapExporterInterface exporter = null;
		long queryTime=System.currentTimeMillis();
		long exportTime=System.currentTimeMillis();
		try {
			exportTask.getTaskEstimator().setTaskCompletePercent(5, 3L*60*1000);	// Approx Time = 3 min
			
			Long cvId = exportObject.getLong("cvId");
			Long reportId = exportObject.getLong("reportId");
			DEParams deParams = (DEParams) exportObject.get("deParams");
			
			logger.log(logLevel, "DE EXPORT :: Going to query DE for matrix export data");

			MatrixReportParams matrixReportParams = 
					MatrixReportHandler.generateDEMatrixReport(reportId,cvId,deParams);
			
			logger.log(logLevel, "DE EXPORT :: Got data for matrix export in "+(System.currentTimeMillis()-queryTime)/1000+ " secs!");
			
			ArrayList<String> columnNameList = matrixReportParams.getColumnNamesList();
			ArrayList<String> firstColValList = matrixReportParams.getFirstColValList();
			HashMap<String,Long> firstColMap = matrixReportParams.getFirstColMap();
			HashMap<String,Long> lastCountRowMap = new HashMap<String,Long>();
			matrixReportParams.getColumnDetails();
			LinkedHashMap<Object, HashMap<String, Object>> pivotDetails = matrixReportParams.getPivotDetails();

			// Row count comes from firstColMap, while values are taken by index from
			// firstColValList. The list must have at least that many entries.
			int numberOfRecords = (firstColMap == null) ? 0 : firstColMap.size();
			// Two more columns than names: one for the first-column value and one for the row
			// total.
			int numberOfCols = columnNameList.size()+2;

			exportObject.put("numberOfRecords", numberOfRecords);

			String[] headerColumns = new String[columnNameList.size()];
			int i=0;
			for(String colName : columnNameList){
				headerColumns[i++] = colName;
			}
			// headerColumns holds only the pivot column names, without the first and last columns.
			exportObject.put("headerColumns",headerColumns);

			if (exportTask.getExecutionState() == BgTaskState.CANCELLING) {
				throw new Exception("Export Task Cancelled!");
			}
			
			exportTask.getTaskEstimator().setTaskCompletePercent(80);

			if(exportType.equals("pdf")){
				exporter = new AdapPdfExporter(exportObject, exportTask);
			}
			else if(exportType.equals("csv")){
				exporter = new AdapCsvExporter(exportObject, exportTask);
			}
			else if(exportType.equals("xls")){
				exporter = new AdapXlsExporter(exportObject, exportTask);
			}
			else if(exportType.equals("html")) {
				exporter = new AdapHtmlExporter(exportObject, exportTask);
			}

			exporter.initWriter();

			for (int recNo = 0; recNo < numberOfRecords; recNo++) {
				String[] cellValues = new String[numberOfCols];

				cellValues[0] = firstColValList.get(recNo);

				HashMap<String, Object> pivotEntry = pivotDetails.get(cellValues[0]);
				int cellIndex = 1;
				for (String colName : columnNameList) {
					cellValues[cellIndex] = (pivotEntry != null && pivotEntry.containsKey(colName)) ?
					(((Long) pivotEntry.get(colName))+""):"0";
					lastCountRowMap.put(colName,
					(lastCountRowMap.containsKey(colName)? lastCountRowMap.get(colName) + Long.parseLong(cellValues[cellIndex])
					:Long.parseLong(cellValues[cellIndex])));
					cellIndex++;
				}
				cellValues[cellIndex] = (firstColMap.get(cellValues[0])+"");

				totalRowCounter=exporter.addRow(cellValues);
			}

			//for the Last Row   
			String[] lastRowValues = new String[numberOfCols];
			// exportObject must hold an AdventNetResourceBundle under "rb" for the total-row
			// label.
			AdventNetResourceBundle rb = (AdventNetResourceBundle)exportObject.get("rb");
			lastRowValues[0] = rb.getString("adap.AUDColumnConfiguration.displayname.total_count");
			int cellIndex = 1;
			long grandTotal = 0;
			for(String colName : columnNameList){
				lastRowValues[cellIndex++] =lastCountRowMap.get(colName)+"";
				// The grand total is the sum of the column sums, not of the per-row totals taken
				// from firstColMap.
				grandTotal += lastCountRowMap.get(colName);
			}
			lastRowValues[cellIndex] = grandTotal+"";
			exporter.addRow(lastRowValues);

			exporter.closeWriter();
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if(exporter!=null) {
				exporter.unInitWriter();
			}
		}

		logger.log(logLevel, "DE EXPORT :: Export Completed! [Total Records : "+totalRowCounter + "] [Export Type : "+exportType+"]" 
				+" [Export Time : "+(System.currentTimeMillis()-exportTime)/1000+ " secs]");

		exportTask.getTaskEstimator().setTaskCompletePercent(100);
	}



	/**
	 * Picks the temp folder by database server by replacing "\bin" in user.dir:
	 * pgsql\data\adap_export_temp for PostgreSQL, and mysql\adap_export_temp or
	 * mssql\adap_export_temp for the others. For any other server the folder stays an empty string
	 * when passed to deleteFilesOlderThan.
	 */
	public static void deleteAllTempFiles() {
		String tempFolder = "";
		if(dbServer.equals("postgres")) {
			tempFolder = System.getProperty("user.dir").replaceAll("\\\\bin", "\\\\pgsql") + File.separator + "data" + File.separator + "adap_export_temp" + File.separator;
		}
		else if(dbServer.equals("mysql")) {
			tempFolder = System.getProperty("user.dir").replaceAll("\\\\bin", "\\\\mysql") + File.separator + "adap_export_temp" + File.separator;
		}
		else if(dbServer.equals("mssql")) {
			tempFolder = System.getProperty("user.dir").replaceAll("\\\\bin", "\\\\mssql") + File.separator + "adap_export_temp" + File.separator;
		}
		CommonUtil.deleteFilesOlderThan(tempFolder, -5);
	}

}
