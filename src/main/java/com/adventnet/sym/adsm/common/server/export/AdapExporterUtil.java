/*
 * Prepares and runs report exports. It decides whether a view goes through the JSON-driven
 * AdapExporter path or the legacy ExportUtil/MatrixExportUtil path, and parses the lines that the
 * database writes out, with the delimiter chosen by database server. It also derives header names
 * and removes paging from generated SQL. For the new path, exportScheduleReport builds one
 * JSONObject per view and fills it in a fixed order: addSaveFolderDetails, then addRBStrings, then
 * addColumnList, and only then hands it to AdapExporter.processExport. The static dbServer value,
 * read once when the class loads, decides the CSV delimiter, the temp folder location and how
 * TOP/LIMIT paging is removed.
 */
package com.adventnet.sym.adsm.common.server.export;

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
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintHandler;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportParamsAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ExportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.MatrixExportUtil;
import com.adventnet.sym.adsm.common.server.admin.BusinessServerSettings;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.ReportInterface;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.sql.ADAPGraphSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.sym.adsm.common.server.util.ZipUtility;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;
import com.opencsv.CSVParser;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapExporterUtil {
    
    /**
     * java.util.logging returns one shared instance per name, so every class that asks for this
     * name writes to the same logger.
     */
    protected static Logger logger = Logger.getLogger("ExportLogger");
    
    /**
     * Read once when the class is loaded. A later change to the configured database server is not
     * seen here.
     */
    static String dbServer = CommonUtil.getDBServerName();
    
    /**
     * Reads the JSONString request parameter and passes cvId, reportType and exportType to the
     * overload below. Any failure returns false, which selects the legacy path: a missing
     * parameter, malformed JSON, a missing tabInputParams or inputParams object, or a missing
     * cvId.
     */
    public static boolean isNewExport(HttpServletRequest request) {
        
        boolean ret = false;
        
        try {
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject tabInputParams = reportReqData.getJSONObject("tabInputParams");
            JSONObject reportInputParams = reportReqData.getJSONObject("inputParams");
            // getLong throws when cvId is absent, unlike the optString calls below, which fall
            // back to an empty string.
            Long cvId = tabInputParams.getLong("cvId");
            String reportType = reportInputParams.optString("reportType");
            String exportType = reportReqData.optString("exportType");
            ret = isNewExport(cvId, reportType, exportType);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    /**
     * The checks run in order and the first match wins. Two views fetched by their AUDCVConfig
     * keys always use the legacy path. A matrix report that is not a DE view also uses the legacy
     * path. Any DE view, matrix or not, uses the new path. Every other view follows the global
     * use_new_export setting. Any exception, such as a null reportType reaching equalsIgnoreCase,
     * returns false.
     */
    public static boolean isNewExport(Long cvId, String reportType, String exportType) {

        boolean ret = false;
        
        try {
            if(cvId!=null && (cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15050")) || cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15080")))) {
                return false;
            } else if (reportType.equalsIgnoreCase("matrix") && !DE.deLegacyViewHandler().isDEView(cvId)){
            	return false;
            }else if(DE.deLegacyViewHandler().isDEView(cvId)){
            	return true;
            }else {

                // Reads the single ExportParams row named use_new_export. If the row is missing or
                // its value is null, the resulting exception falls into the catch and the method
                // returns false.
                DataObject exportParams = CommonUtil.getPersistence().get("ExportParams", new Criteria(Column.getColumn("ExportParams", "PARAM_NAME"), "use_new_export", 0));
                Row r = exportParams.getFirstRow("ExportParams");
                String value = (String) r.get("PARAM_VALUE");

                // Only the exact text "1" turns the new exporter on. Values such as "true" or " 1"
                // keep the legacy path.
                return value.equals("1");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    /**
     * The format depends on the database that wrote the file. For mssql, fields are separated by
     * the literal "|**|" and quotes are not interpreted. For mysql, opencsv splits on '^' with '"'
     * quotes and '\' escapes. Every other server uses comma-separated fields with '"' quotes and
     * no escape character ('\0'). The last argument, strictQuotes false, keeps any text found
     * outside the quotes of a field.
     */
    public static String[] parseLine(String csvLine) throws Exception{
		String[] result = new String[0];
		if(dbServer.equals("mssql")) {
			result=customLineParser(csvLine,"\\|\\*\\*\\|");
		}else if(dbServer.equals("mysql")) {
			result= new CSVParser('^','"', '\\',false).parseLine(csvLine);
		}else {
			result = new CSVParser(',', '"','\0', false).parseLine(csvLine);
		}
		return result;
	}
	  
   /**
    * The separator is a regular expression, so any special characters in it must already be
    * escaped, as parseLine does. A null or empty line returns zero fields rather than one empty
    * field. The limit of -1 keeps trailing empty fields, so "x|**||**|" gives three fields: "x",
    * "", "". That keeps the field count aligned with the header.
    */
   public static String[] customLineParser(String csvLine, String separator) throws Exception {
	      String[] result = new String[]{};
	      if(csvLine == null || csvLine.isEmpty()) {
	    	  	return result;
	      }
	      result = csvLine.split(separator, -1);
	      return result;
   }
	
   /**
    * Derives output column names from the text of a SELECT statement. It takes the list between
    * the first "SELECT " and the first " FROM ", keeps whatever follows the last " as " or " AS "
    * in each item, and trims the result. Example: "SELECT a.NAME as Name, COUNT(*) AS Total FROM
    * t" gives ["Name", "Total"]. Items without an alias keep their whole trimmed expression.
    */
   public static String[] getHeaderColumns(String query) throws Exception {
	   // Removes an outer "SELECT * FROM" wrapper, so that the next SELECT found is the one that
	   // holds the real column list.
	   query = query.replaceAll("SELECT *\\* *FROM", " ");
	   // If " FROM " does not occur after the select list, the end index is -1 and substring
	   // throws.
	   query = query.substring(query.indexOf("SELECT ") + 7, query.indexOf(" FROM "));
	   // Removes commas that are followed by a digit, so that numeric arguments do not split an
	   // item. Example: "ROUND(x,2) as R, y" becomes "ROUND(xTEMP) as R, y", which then splits
	   // into the aliases "R" and "y".
	   query = query.replaceAll(",[0-9]", "TEMP");
	   String[] columns = query.split(",");
	   for(int i=0; i<columns.length; i++) {
		   if(columns[i].contains(" as ")) {
			   columns[i] = columns[i].substring(columns[i].lastIndexOf(" as ")+4);
		   } else if(columns[i].contains(" AS ")) {
			   columns[i] = columns[i].substring(columns[i].lastIndexOf(" AS ")+4);
		   }
		   columns[i] = columns[i].trim();
	   }
	   return columns;
   }
  	
   /**
    * Gives a view's header names from its stored column configuration rather than from SQL text.
    * Only columns with VISIBLE true are included, in ascending COLUMNINDEX order. The array is
    * sized from the row count, so a view with no visible columns gives an empty array.
    */
   public static String[] getHeaderColumns(Long cvId) throws DataAccessException {
	   
	    SelectQuery query = new SelectQueryImpl(Table.getTable("AUDColumnConfiguration"));
	    Criteria criteria = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvId, 0);
	    criteria = criteria.and(new Criteria(Column.getColumn("AUDColumnConfiguration", "VISIBLE"), true, 0));	    
	    SortColumn sortColumn = new SortColumn(Column.getColumn("AUDColumnConfiguration", "COLUMNINDEX"), true);
	    query.addSelectColumn(Column.getColumn("AUDColumnConfiguration", "*"));
	    query.setCriteria(criteria);
	    query.addSortColumn(sortColumn);
	    DataObject dataObject = CommonUtil.getPersistence().get(query);
	    String[] headerColumns = new String[dataObject.size("AUDColumnConfiguration")];
	    int index=0;
	    for(Iterator iterator = dataObject.getRows("AUDColumnConfiguration"); iterator.hasNext(); ) {
	    	 Row row = (Row) iterator.next();
	    	 headerColumns[index++] = (row.getString("COLUMNALIAS"));	 
	    }
	    return headerColumns;
	}


    /**
     * Creates the folders and writes saveFolder, tempFolder, saveFileFinal and saveFile into
     * exportObject. Strings are joined directly, so saveFolder must end with a file separator.
     * isSchedule is unboxed, so it must not be null. A saveFolder value that is already present is
     * kept, while tempFolder and both file names are always overwritten.
     */
    public static void addSaveFolderDetails(JSONObject exportObject, String saveFolder, String saveFile, Boolean isSchedule) throws Exception {

        File saveFolderPath = new File(saveFolder);
        if(!saveFolderPath.exists()) {
            saveFolderPath.mkdirs();
        }

        String tempFolder = saveFolder;
        // Interactive exports stage their files in a "temp" subfolder. Scheduled exports stage
        // directly in the save folder.
        if(!isSchedule) {
            tempFolder += "temp" + File.separator;
        }

        // For postgres, mysql and mssql, the earlier temp folder is replaced by an
        // adap_export_temp folder inside that database's own directory. The path comes from the
        // working directory with "\bin" swapped for the database folder name. Example: a working
        // directory of C:\app\bin with postgres gives C:\app\pgsql\data\adap_export_temp\. The
        // regex matches only a backslash, so paths using forward slashes are left as they are.
        if(dbServer.equals("postgres")) {
            tempFolder = (System.getProperty("user.dir").replaceAll("\\\\bin", "\\\\pgsql")) + File.separator + "data" + File.separator + "adap_export_temp" + File.separator;
        } else if(dbServer.equals("mysql")) {
            tempFolder = (System.getProperty("user.dir").replaceAll("\\\\bin", "\\\\mysql")) + File.separator + "adap_export_temp" + File.separator; 
        } else if (dbServer.equals("mssql")) {
            tempFolder = (System.getProperty("user.dir").replaceAll("\\\\bin", "\\\\mssql")) + File.separator + "adap_export_temp" + File.separator;
        }

        File tempFolderPath = new File(tempFolder);
        if(!tempFolderPath.exists()) {
            tempFolderPath.mkdirs();
        }

        if(!exportObject.has("saveFolder")) {
            exportObject.put("saveFolder", saveFolder);
        }    

        exportObject.put("tempFolder", tempFolder);
        // This is the readable name used for the final or zip file. Backslash, slash, ?, %, *, :,
        // |, ", <, >, dot and space each become an underscore. Example: "Logon Report 1.0" becomes
        // "Logon_Report_1_0".
        exportObject.put("saveFileFinal", saveFile.replaceAll("[\\\\\\/?%*:|\"<>. ]", "_"));
        // The internal working name keeps only letters, digits and underscores, is cut to 50
        // characters, and then gets a suffix.
        saveFile = saveFile.replaceAll("[^a-zA-Z0-9_]", "");
        if(saveFile.length() > 50) saveFile = saveFile.substring(0, 50);
        // The thread id, plus the current time for schedules, keeps simultaneous exports of the
        // same report from writing to the same file. Example: "User_Logons" on thread 42,
        // interactive, becomes "User_Logons_42".
        if(isSchedule) {
            saveFile += ("_" + System.currentTimeMillis() + "_" + Thread.currentThread().getId());  
        } else {
            saveFile += ("_" + Thread.currentThread().getId());
        }
        exportObject.put("saveFile", saveFile);

        logger.log(Level.FINER, "save folder = " + saveFolder);
        logger.log(Level.FINER, "temp folder = " + tempFolder);
        logger.log(Level.FINER, "save file = " + saveFile);
    }

    /**
     * Adds the fixed and localized label texts that the exporters print.
     */
    public static void addRBStrings(JSONObject exportObject, AdventNetResourceBundle rb) throws Exception {

        exportObject.put("Text_CalvoDex", "CalvoDex");
        exportObject.put("Text_ADAuditPlus", "ADAuditPlus");
        // Must come after the two defaults above, because it only overwrites them when the stored
        // rebranding name differs from the default.
        changeCompanyName(exportObject);
        exportObject.put("Text_Page", rb.getString("adap.reports.export.page"));
        exportObject.put("Text_No_Data_Available", rb.getString("adap.reports.export.nodata"));
        exportObject.put("Text_Continued", rb.getString("adap.reports.export.continued"));
        exportObject.put("Text_Generated_At", rb.getString("adap.reports.export.generatedat"));
        exportObject.put("Text_Business_Hour_Setting", rb.getString("adap.reports.export.businesssetting"));
        exportObject.put("Text_Business_Hour", rb.getString("adap.reports.export.business"));
        exportObject.put("Text_Non_Business_Hour", rb.getString("adap.reports.export.nonbusiness"));
        exportObject.put("Text_Object_Names", rb.getString("adap.reports.export.objectnames"));
        exportObject.put("Text_Number_Of_Records", rb.getString("adap.reports.export.count"));
        exportObject.put("Text_Annotation", rb.getString("adap.reports.export.annotation"));
        // A domain label that the caller has already set wins over the bundle text. Putting it
        // back under the same key leaves it unchanged.
        if(exportObject.has("Text_Domain_Name")) {
            exportObject.put("Text_Domain_Name", exportObject.getString("Text_Domain_Name"));
        } else {
            exportObject.put("Text_Domain_Name", rb.getString("adap.reports.export.domain"));
        }
        exportObject.put("Text_Details", rb.getString("adap.reports.export.details"));
        exportObject.put("Text_Filter", rb.getString("adap.reports.export.filter"));
        exportObject.put("Text_Report_Name", rb.getString("adap.reports.export.reportName"));
        exportObject.put("Text_Time_Period", rb.getString("adap.reports.export.period"));
        exportObject.put("Text_All", rb.getString("adap.reports.export.all"));
        exportObject.put("Text_Description", rb.getString("adap.reports.export.description"));
        exportObject.put("Text_Search_Query", rb.getString("adap.common.advanced_search.search_query"));
    }
    
    /**
     * When the rebranding row holds a name other than "CalvoDex ADAuditPlus", that name
     * replaces the company text and the product text is blanked. Any failure, including a missing
     * row, leaves the defaults in place.
     */
    public static void changeCompanyName(JSONObject exportObject) {
        try {
            DataObject dataObject = CommonUtil.getPersistence().get("Rebranding",
                                    (Criteria)new Criteria(Column.getColumn("Rebranding", "NAME"),"New_ME_AD", 0));
            Row r = dataObject.getRow("Rebranding");
            String companyname = (String) r.get("VALUE");
            if(!companyname.equals("CalvoDex ADAuditPlus")) {
                exportObject.put("Text_CalvoDex", companyname);
                exportObject.put("Text_ADAuditPlus", "");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the view's visible columns under columnList. The revert flag is taken from the
     * report's own settings. The list must actually be an ArrayList, or the cast throws. The five
     * ExportUtil calls then each remove particular columns from that same list in place, before it
     * is stored.
     */
    public static void addColumnList(JSONObject exportObject, Long cvId) throws Exception {
        ArrayList columnList = (ArrayList)AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(true), true, null, false, AuditReportAPI.getInstance().isRevertEnabledReport(cvId), false); //No I18N
        ExportUtil.removecolumnadfs(columnList);
        ExportUtil.removeColumnComputers(columnList);
        ExportUtil.removeColumnAlerts(columnList);
        ExportUtil.removeColumnEmailAndId(columnList);
        ExportUtil.removecolumnThreatId(columnList);
        exportObject.put("columnList", (Object) columnList);
        
    }

	/**
	 * Removes the paging that the SQL builder adds, so that the export covers every row.
	 * noOfObjects and sortOrder must match the values used to build sqlString, or the text
	 * patterns will not match. The patterns are passed to replaceAll, so they are matched as
	 * regular expressions.
	 */
	public static String sqlStringChangeForExport(HashMap<String, Object> addionalSQLPropsMap, String sqlString) throws Exception {
		String orderByType, orderByOpp, topLine = "", limitLine = "LIMIT "+addionalSQLPropsMap.get("noOfObjects");
		String orderByLine = "ORDER BY "+addionalSQLPropsMap.get("sortColumn");
		Long cvId = null;
		if (addionalSQLPropsMap.containsKey("cvId")) {
            cvId = (Long)addionalSQLPropsMap.get("cvId");
        }
		
		// Only the exact, case-sensitive "ASC" counts as ascending. Any other value, including
		// "asc", is treated as DESC. The result wrapper is expected to sort in the opposite
		// direction.
		if(addionalSQLPropsMap.get("sortOrder").equals("ASC")){
			orderByType = " ASC ";
			orderByOpp = " DESC ";
		}else{
			orderByType = " DESC ";
			orderByOpp= " ASC ";
		}
		
        // SQL Server pages with TOP n instead of LIMIT n. So LIMIT is blanked and every "TOP 10 "
        // (for noOfObjects 10) is cut out of the statement.
        if(dbServer.equals("mssql")) {
        	limitLine = "";
        	topLine = "TOP " + addionalSQLPropsMap.get("noOfObjects") ;
        	sqlString = sqlString.replaceAll(topLine+" ", "");
		}
        // For the one view fetched by this AUDCVConfig key, the builder adds a secondary
        // LOGON_FAILURE_COUNT sort. The same three removals are therefore done first with that
        // suffix in place.
        if(cvId != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30105"))) {
			sqlString = sqlString.replaceAll("as innerTable "+orderByLine+orderByType+",LOGON_FAILURE_COUNT DESC "+limitLine, "as innerTable");
		    sqlString = sqlString.replaceAll("as resultTable "+orderByLine+orderByOpp+",LOGON_FAILURE_COUNT ASC "+limitLine, "as resultTable");
			sqlString = sqlString.replaceAll(orderByLine+orderByType+",LOGON_FAILURE_COUNT DESC "+limitLine,  orderByLine+orderByType+",LOGON_FAILURE_COUNT DESC ");
		}
		
			// Example with sortColumn TIME, ASC and 10 rows. "as innerTable ORDER BY TIME ASC
			// LIMIT 10" becomes "as innerTable". "as resultTable ORDER BY TIME DESC LIMIT 10"
			// becomes "as resultTable". The outer "ORDER BY TIME ASC LIMIT 10" keeps its order and
			// becomes "ORDER BY TIME ASC ".
			sqlString = sqlString.replaceAll("as innerTable "+orderByLine+orderByType+limitLine, "as innerTable");
			sqlString = sqlString.replaceAll("as resultTable "+orderByLine+orderByOpp+limitLine, "as resultTable");
			sqlString = sqlString.replaceAll(orderByLine+orderByType+limitLine, orderByLine+orderByType);
			// SQL Server does not accept ORDER BY inside a derived table once TOP has been
			// removed, so an ORDER BY that sits just before a closing parenthesis is dropped.
			if(dbServer.equals("mssql")) {
				sqlString = sqlString.replaceAll(orderByLine+orderByType+" *\\)", ")");
			}
			
        return sqlString;
    }

     /**
      * Turns a "RID::" reference into a full SID by replacing the prefix with the domain SID and a
      * dash. Example: domain SID S-1-5-21-1-2-3 and "RID::1105" give S-1-5-21-1-2-3-1105. It then
      * looks up that object by SID_STRING. inputParams must hold domainName and objectClass.
      */
     public static Row getObjectRow(String matchStr, HashMap inputParams) throws Exception {
            
            String domainSID = AuditReportAPI.getInstance().getDomainSIDString((String)inputParams.get("domainName"));
            String callerSID = matchStr.replace("RID::", domainSID + "-");
            Row objectRow = DirectoryObjectAPI.getInstance().getObjectRow((String)inputParams.get("domainName"), callerSID, "SID_STRING", (String)inputParams.get("objectClass"));
            
            return objectRow;
    }

    /**
     * Exports every report mapped to a schedule, once for each of the report's views, and zips
     * outputs where needed. The result is built only when AUDReportSchedulerMap has rows;
     * otherwise it is empty. Element 0 is the count of files produced. It is followed by the path
     * of each file whose export was empty, and the last element is the full list of output paths.
     * storagePath must end with a separator, and password must be non-null; an empty string means
     * no password.
     */
    public static ArrayList<Object> exportScheduleReport(String storagePath,String domainName,String inputDays,String fileFormat,String business,DataObject dataObject, Boolean isReportsEmpty, Boolean isSingleFolder, String schedulerName, String password, boolean isZipFile, Long loginId) throws Exception{
        AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle();
        ArrayList<String> filesList = new ArrayList<String>();
        ArrayList<String> zipFileList = new ArrayList<String>();
        ArrayList zipEmptyFileList = new ArrayList();
        if(!dataObject.isEmpty() && dataObject.size("AUDReportSchedulerMap")>0) {
            int files_count = 0 , index = 0, reportIdCount = 0;
            Iterator reportIter = dataObject.getRows("AUDReportSchedulerMap");
            while(reportIter.hasNext()){
                Row reportRow=(Row)reportIter.next();
                boolean deEnabled = false;
                Long reportId = (Long)reportRow.get("AUDIT_REPORT_ID");
                logger.log(Level.INFO, "ScheduleReportExport :: AuditReportId : "+reportId);
                // Each report starts with fresh inputs. The domain and day range are shared by all
                // reports in the schedule.
                HashMap inputParams=new HashMap();
                inputParams.put("domainName",domainName);
                inputParams.put("inputDays",inputDays);
            	boolean isPrinterObject=false;
                ArrayList inputList=null;
                String objectName=null;
                Criteria crit=new Criteria(Column.getColumn("AUDSchedulerInputMap", "AUDIT_REPORT_ID"), reportId, 0);
                Iterator inputIter=dataObject.getRows("AUDSchedulerInputMap", crit);
                while(inputIter.hasNext()){
                    Row inputRow=(Row)inputIter.next();
                    String guidStr=(String)inputRow.get("INPUT_PARAM");
                    // A new value list starts when this INPUT_PARAM has no entry yet. Otherwise
                    // the value is added to the list started most recently, so rows for one
                    // parameter are expected to come one after another.
                    if(inputParams.get(guidStr)==null){
                        inputList=new ArrayList();
                    }
                    inputList.add((String)inputRow.get("INPUT_PARAM_VALUE"));

                    // Records that all objects were chosen. For DE views this later becomes "*"
                    // for both object-name filters.
                    if(((String)inputRow.get("INPUT_PARAM_VALUE")).equalsIgnoreCase("allobjects")){  //No I18N
                        inputParams.put("allObjectSelected","true");  //No I18N
                    }

                    inputParams.put(guidStr,inputList);
                    String objectClass = (String)inputRow.get("OBJECT_CLASS");
                    // When several input rows exist, the last row's OBJECT_CLASS is the one kept.
                    // isPrinterObject becomes true if any row is a printer.
                    inputParams.put("objectClass",inputRow.get("OBJECT_CLASS"));
                	if(objectClass != null  && objectClass.equalsIgnoreCase("printer")) {
                		isPrinterObject=true;
                		
                	}

                }
                logger.log(Level.FINE, "ScheduleReportExport :: inputParams : "+inputParams);
                

               // Each entry describes one view of the report, with keys cvID and name. Whether the
               // report counts as DE is judged from the first view only.
               ArrayList countResultList = AUDCustomViewAPI.getInstance().getReportCVIdArray(reportId);  //No I18N
               if(countResultList!=null && countResultList.size()>0)
               {
            	   HashMap cvIdMap=(HashMap)countResultList.get(0);
                   deEnabled = DE.deLegacyViewHandler().isDEView((Long)cvIdMap.get("cvID"));
                   inputParams.put("deEnabled", deEnabled);
               }
                HashMap inputParamsMap = AuditReportParamsAPI.getInputParamsValues(inputParams, reportId);

                objectName = (String) inputParamsMap.get("objectName");
                // The order of these escaping steps matters. On mysql, printer names first have
                // their backslashes doubled. escapeRevert runs next. For DE views, doubled
                // backslashes are then collapsed back to single ones.
                if(isPrinterObject && CommonUtil.getDBServerName().equalsIgnoreCase("mysql")) {
                	objectName = objectName!=null?objectName.replace("\\", "\\\\"):objectName;
                }
                objectName = objectName!=null?PrintHandler.escapeRevert(objectName):objectName;
                objectName = objectName!=null && deEnabled?objectName.replaceAll("\\\\\\\\", "\\\\"):objectName;
                inputParamsMap.put("objectName", objectName);
                // This value is taken before formInputParamsMap may rebuild the map. It is what
                // the export shows as the object name.
                String inputObjectName = (String) inputParamsMap.get("objectName");
                inputParamsMap = ReportSchedulerUtil.formInputParamsMap(inputParams, inputParamsMap, reportId);
                logger.log(Level.INFO, "ScheduleReportExport :: schedulerName : "+schedulerName);
                logger.log(Level.INFO, "ScheduleReportExport :: inputParamsMap : "+inputParamsMap);

               HashMap reportMap = AuditReportAPI.getInstance().getReportDetailsMap(reportId);
               HashMap tableViewConfig = AuditReportAPI.getInstance().getTableViewConfig(reportId);
               // IS_REVERT_ENABLED is unboxed, so it must be present. It is passed on as
               // removeUniqueId for the new exporter.
               boolean isReverEnabled = (boolean)reportMap.get("IS_REVERT_ENABLED");
               int isEmpty = 0;
                for(int cvIdCount=0;cvIdCount<countResultList.size();cvIdCount++)
                {
                    // The title is recomputed for each view, so suffixes added in earlier passes
                    // do not pile up.
                    String reportName=rb.getString((String)reportMap.get("TITLE"));
                    HashMap cvIdMap=(HashMap)countResultList.get(cvIdCount);
                    Long cvId=(Long)cvIdMap.get("cvID");
                    logger.log(Level.INFO, "ScheduleReportExport :: cvId : "+cvId+ " :: reportName : "+reportName);
                    
                    HashMap<String, Object> addionalSQLPropsMap = new HashMap<String, Object>();
                    addionalSQLPropsMap.put("sortColumn", (String)tableViewConfig.get("SORTCOLUMN"));
                    addionalSQLPropsMap.put("sortOrder", (String)tableViewConfig.get("SORTORDER"));
                    ArrayList<HashMap<String, Object>> columnList = AuditReportAPI.getInstance().getVisibleColumnList(cvId);
                    // If the configured sort column is not among the visible aliases, the first
                    // visible column with SORTENABLED true is used instead. Example: configured
                    // TIME_GENERATED is hidden and the columns are NAME (not sortable) and TIME
                    // (sortable), so TIME is used. With no visible or sortable columns, the
                    // configured value stays.
                    for(int i = 0; i < columnList.size(); i++){
                        if(addionalSQLPropsMap.get("sortColumn").toString().equalsIgnoreCase(columnList.get(i).get("COLUMNALIAS").toString())){
                            break;
                        }
                        if(i == columnList.size()-1){
                            for(int j = 0; j < columnList.size(); j++){
                                if(columnList.get(j).get("SORTENABLED").toString().equalsIgnoreCase("true")){
                                    addionalSQLPropsMap.put("sortColumn", columnList.get(j).get("COLUMNALIAS").toString());
                                    break;
                                }
                            }
                        }
                    }

                    // Reports with several views get the view's localized name added to their
                    // title, so that the file names differ.
                    if(countResultList.size()>1) reportName += "-"+rb.getString((String)cvIdMap.get("name"));
					Long scheduleId = (Long)reportRow.get("SCHEDULE_ID");

                    // Reports from different schedules can share one folder, so the title adds the
                    // scheduler name without spaces, the date and the schedule id.
                    reportName = isSingleFolder ? reportName+"_"+schedulerName.replace(" ", "")+"_"+TimeUtil.getSimpleDateFormat(new Date(System.currentTimeMillis()))+"_sch"+scheduleId : reportName;
                    
   // For this view, the SID filter is taken from the string form in objectSIDStr.
   long cloudCvID = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:41007");
        	if(cvId.equals(cloudCvID)){
        		inputParamsMap.put("objectSID", inputParamsMap.get("objectSIDStr"));
        	}
		// For this view, % characters are removed from guidStr before the query is built.
		Long gpoCvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:7016");
		if(cvId.equals(gpoCvId)){
		    String guidStr = (String)inputParamsMap.get("guidStr");
		    if(guidStr != null){
			guidStr = guidStr.replaceAll("\\%", "");
			inputParamsMap.put("guidStr", guidStr);
		    }
                }

                boolean searchBusinessCondition = false;
                String businessHourStr = "0";
                String searchCriteria = null;
                HashMap<String, String> businessAlertValues = BusinessServerSettings.getBusinessHourSettings();
                String fromTime = businessAlertValues.isEmpty() ? "" : businessAlertValues.get("FromTime");
                String bhName = "";
                // Business-hour filtering applies only when a business value is given and a
                // FromTime is configured. Otherwise businessHourStr stays "0" and searchCriteria
                // stays null.
                if(business != null && !fromTime.equalsIgnoreCase("")){
                    // map legacy misspelled values to the current ones
                    if(business.equalsIgnoreCase("nonbussiness")){    //No I18N
                        business = "nonbusiness"; //No I18N
                    }
                    if(business.equalsIgnoreCase("bussiness")){          //No I18N
                          business = "business"; //No I18N
                    }
                    // DE views receive business hours through deParams below, so their SQL
                    // criteria are left null. For other views, the word "business" or
                    // "nonbusiness" itself is carried forward as the criteria.
                    searchBusinessCondition = business.equalsIgnoreCase("business") || business.equalsIgnoreCase("nonbusiness");
                    if(DE.deLegacyViewHandler().isDEView(cvId)){
                        searchCriteria = null;
                    }else{
                        searchCriteria = searchBusinessCondition ? business : null;
                    }

                    // "2" means non-business and "1" means business. deParams.viw.business_hour
                    // below reads the same codes.
                    if(business.equalsIgnoreCase("nonbusiness")){
                            businessHourStr = "2";      //No I18N
                    }
                    if(business.equalsIgnoreCase("business")){
                            businessHourStr = "1";        //No I18N
                    }
                    bhName = businessAlertValues.get("BH_DISPLAY_NAME"); 
                }
                // Uses the same character set as saveFileFinal in addSaveFolderDetails, so the
                // file names from both paths agree.
                reportName=reportName.replaceAll("[\\\\\\/?%*:|\"<>. ]", "_");
				String saveFileFinal = reportName.replaceAll(" ", "_");
					String tileName=(String)reportMap.get("TILE_NAME");
					// The report's tile name is what decides matrix versus non-matrix inside
					// isNewExport.
					Boolean isNewExport=AdapExporterUtil.isNewExport(cvId, tileName, fileFormat);
				String imagePathHtml = ""; 
				JSONArray exportedFiles = new JSONArray();                    
				if(!isNewExport){
                    
                    String saveFile = "";
                    if(tileName.equalsIgnoreCase("matrix")){
                        // The legacy exporters are told to protect the file when a password is set
                        // or a zip file was requested.
                        inputParamsMap.put("isPasswordProtected", password.length() > 0 || isZipFile);
                        reportName=rb.getString(reportName);
                        // Matrix exports receive SQL criteria built from the business-hour word
                        // instead of the word itself.
                        if((business.equalsIgnoreCase("business") || business.equalsIgnoreCase("nonbusiness"))){searchCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(searchCriteria, false);}   //No I18N
                        isEmpty=MatrixExportUtil.exportReport(storagePath,reportName,(Long)reportRow.get("SCHEDULE_ID"),reportId,inputParamsMap,searchCriteria,addionalSQLPropsMap,cvId,fileFormat,new Long(1),"simple", password);
                        saveFile = reportName.replaceAll(" ", "_");
                        
                    }
                    else{
                        inputParamsMap.put("isPasswordProtected", password.length() > 0 || isZipFile);
                        isEmpty = ExportUtil.exportReport(cvId, inputParamsMap, addionalSQLPropsMap, searchCriteria, domainName, reportName, reportMap, fileFormat, storagePath, isReportsEmpty, "");
                        saveFile = reportName.replaceAll(" ", "_");
                    }
                    
					// The legacy exporters are expected to write storagePath + name + "." +
					// format, with the name being the title with spaces changed to underscores.
					zipFileList.add(storagePath+saveFile+"."+fileFormat);
               }   
                else{
                    //New Export//
                    JSONObject exportObject = new JSONObject();

                    String inputDataTemp="";
                    String searchCriteria1 = "";
                    String sqlString = "";
   			        String[] CriteriaArray=new String[2];
                    // The chart helper is loaded by class name at run time and must implement
                    // ReportInterface. Its graph map tells whether the criteria came from a graph.
                    Class classToInvoke1 = Class.forName("com.adventnet.sym.adsm.common.webclient.graphs.util.ReportChartUtil");
                    ReportInterface reportInterface = (ReportInterface)classToInvoke1.newInstance();
   			        HashMap graphMap=reportInterface.getReportGraphSQLString(cvId, inputParamsMap, null);
					if(searchCriteria != null){
						searchBusinessCondition = searchCriteria.equalsIgnoreCase("business") || searchCriteria.equalsIgnoreCase("nonbusiness");
						// Criteria that are a business-hour word, or that already hold the
						// business query-days text, are changed into business-hour SQL. The graph
						// branch and the plain branch leave searchCriteria unchanged.
						if(searchBusinessCondition || searchCriteria.contains(BusinessServerSettings.getQueryDays())){
							inputDataTemp = searchBusinessCondition ? searchCriteria : (searchCriteria.contains("not between") ? (String)rb.handleGetObject("adap.BusinessReports.ReportsNonBusiness") : (String)rb.handleGetObject("adap.BusinessReports.ReportsBusiness")) +" "+((String)rb.handleGetObject("adap.BusinessReports.ReportsHours")).toLowerCase(); //No I18N
							searchCriteria = searchBusinessCondition ? ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(searchCriteria, false) : searchCriteria;
							sqlString = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap, 0);
							sqlString = sqlString.replace("${GROUP_BY}", "");	   //No I18N
						}
						else if(graphMap.size()>0 ){ 
							
					   // The split on "AND" is case-sensitive. The first part is used only to
					   // count the graph's rows. The text after "xcolumn = ", with quotes removed,
					   // is treated as the selected graph value.
					   CriteriaArray=searchCriteria.split("AND");
					   searchCriteria1= CriteriaArray[0];
					   inputDataTemp = searchCriteria.replace((String)graphMap.get("xcolumn") +" = ", ""); //No I18N
					   searchCriteria=searchCriteria == "" ? "1=1" : searchCriteria;
					   searchCriteria1=searchCriteria1 == "" ? "1=1" : searchCriteria1;
					   inputDataTemp=inputDataTemp.replace("'", "");
					   int count=AuditReportAPI.getInstance().getRowsCount(cvId, (Long)graphMap.get("graphOptID"),inputDataTemp,inputParamsMap,searchCriteria1);
					   sqlString = ADAPGraphSQLQueryAPI.getInstance().getSQLString(cvId, (Long)graphMap.get("graphOptID"),inputDataTemp,inputParamsMap,searchCriteria,addionalSQLPropsMap,count);
				    	sqlString = sqlString.replace("${GROUP_BY}", ""); //No I18N
					   if(searchCriteria1.contains((String)graphMap.get("xcolumn")))
					   {
					       inputDataTemp = searchCriteria1.replace((String)graphMap.get("xcolumn") +" = ", ""); //No I18N
  				   	   inputDataTemp=inputDataTemp.replace("'", "");
					   }
				    	else
					   {
					   inputDataTemp="";
				    	}
				  
				}  
						else{
							 sqlString = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap, 0); 
							}
					}
                    inputParamsMap.put("removeUniqueId", isReverEnabled);
                    // Building with 10 rows from index 1 produces the "LIMIT 10" or "TOP 10" text
                    // that sqlStringChangeForExport then removes.
                    addionalSQLPropsMap.put("startIndex", 1);
                    addionalSQLPropsMap.put("noOfObjects", 10);
                    sqlString = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap, 0);
                    sqlString=AdapExporterUtil.sqlStringChangeForExport(addionalSQLPropsMap,sqlString);

                    String timePeriod = "";
					// FROM and TO are stored in seconds and are multiplied by 1000 for formatting.
					// Example: "60" becomes 60000 ms. With no TO, the period text stays empty.
					if((String)inputParamsMap.get("TO")!=null) timePeriod = rb.handleGetObject("adap.ExportUtil.Period_From_To", new String[]{TimeUtil.formatDate(Long.parseLong((String)inputParamsMap.get("FROM")) * 1000,"",loginId), TimeUtil.formatDate(Long.parseLong((String)inputParamsMap.get("TO")) * 1000,"",loginId)});
					
					
            // The parameters are filled only for DE views. Other views still get an empty DEParams
            // stored in the export object.
            DEParams deParams = new DEParams();
            if(DE.deLegacyViewHandler().isDEView(cvId)){
            	deParams.viw.element_id = cvId;
	            // Comma-separated lists of domains, objects and machines are converted with
	            // parseCommaToLogicalOperator using OR.
	            deParams.viw.domain_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator(domainName, "OR", true, true);
	            deParams.viw.domain_dns_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("domainDNSName"), "OR", true, true);
	            deParams.viw.domain_flat_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("domainFlatName"), "OR", true, true);
            		if((String)inputParamsMap.get("TO")!=null){
	            		// Unlike the display text above, DE receives the raw values in seconds.
	            		deParams.viw.from_time = Long.parseLong((String)inputParamsMap.get("FROM"));
	            		deParams.viw.to_time = Long.parseLong((String)inputParamsMap.get("TO"));
	            	}
	            	if(tableViewConfig.get("SORTCOLUMN")!=null){
						String sortCol =  (String)tableViewConfig.get("SORTCOLUMN") ;
						if(sortCol!=null && !sortCol.isEmpty())
						{
	            	  	deParams.viw.query.sort_col_list.add((String)tableViewConfig.get("SORTCOLUMN"));
	            	  	deParams.viw.query.sort_col_order.add((String)tableViewConfig.get("SORTORDER"));
						}
	            	}
	            	// The window and weekdays are set only for codes 1 and 2. For code 0 they keep
	            	// their defaults.
	            	deParams.viw.business_hour = Integer.parseInt(businessHourStr);
	            	if(deParams.viw.business_hour == 1 || deParams.viw.business_hour == 2){
		            	deParams.viw.business_hour_from = Integer.parseInt(businessAlertValues.get("FromTime"));
		            	deParams.viw.business_hour_to = Integer.parseInt(businessAlertValues.get("ToTime"));
		            	deParams.viw.business_days = BusinessServerSettings.getDEQueryDays();
	            	}
            
	            	// objectNameNE takes priority over objectName. allObjectSelected, checked
	            	// afterwards, overrides both name filters with "*".
	            	if(inputParamsMap.containsKey("objectNameNE")){
	            		deParams.viw.extra_params.put("OBJECT_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectNameNE"), "OR", true, true));
	            	}else if(inputParamsMap.containsKey("objectName")){
	            		deParams.viw.extra_params.put("OBJECT_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectName"), "OR", true, true));
	            	} 
					if(inputParamsMap.containsKey("objectDNSName")){
	            		deParams.viw.extra_params.put("OBJECT_DNS_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectDNSName"), "OR", true, true));
	            	}
	            	if(inputParamsMap.containsKey("allObjectSelected")){
	            		deParams.viw.extra_params.put("OBJECT_NAMES", "*");
	            		deParams.viw.extra_params.put("OBJECT_DNS_NAMES", "*");
	            	}

					if(inputParamsMap.containsKey("objectClass")){
	            		deParams.viw.extra_params.put("OBJECT_CLASS", (String)inputParamsMap.get("objectClass"));
	            	}else{
	            		deParams.viw.extra_params.put("OBJECT_CLASS", "");  
	            	}
	            	if(inputParamsMap.containsKey("client_mc_name")){
	            		deParams.viw.extra_params.put("CLIENT_MC_NAMES", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("client_mc_name"), "OR", true, true));
	            	} 

					// A non-null objectSIDStr takes priority over objectSID.
					if(inputParamsMap.containsKey("objectSIDStr") && inputParamsMap.get("objectSIDStr") != null){
	            		deParams.viw.extra_params.put("OBJECT_SID", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectSIDStr"), "OR", true, true));
	            	}
					else if(inputParamsMap.containsKey("objectSID") && inputParamsMap.get("objectSID") != null){
	            		deParams.viw.extra_params.put("OBJECT_SID", DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectSID"), "OR", true, true));
	            		}

	            	deParams.viw.rtable.type = tileName!=null && tileName.equals("matrix") ? "matrix" : "classic-table";
	            	deParams.viw.export.exportType = fileFormat;
	            	deParams.viw.viw_name = rb.getString((String)reportMap.get("TITLE"));
	            	deParams.viw.viw_annotation = rb.getString((String)reportMap.get("DESCRIPTION"));
					deParams.viw.display_type = rb.getString((String)reportMap.get("DISPLAY_TYPE"));
					deParams.viw.time_text = timePeriod;
	            	// Matrix views ask for one page of up to 10000000 rows starting at row 1, so
	            	// the whole matrix comes back together.
	            	if(deParams.viw.rtable.type.equals("matrix")){
	            		deParams.viw.rtable.page_size = 10000000;
	            		deParams.viw.rtable.row_from = 1;
	            	}
            }

                    // Very long object lists are cut at the last comma before 32760 characters,
                    // and "..." is appended, so that no name is left half shown.
                    if(inputObjectName != null && inputObjectName.length() > 32760){
                        String tempObjectName = inputObjectName.substring(0, 32760);
                        int lastIndex = tempObjectName.lastIndexOf(',');
                        inputObjectName = tempObjectName.substring(0, lastIndex);
                        inputObjectName += "...";
                    }
                    
                    // Populate input data into JSON Object
                    exportObject.put("deEnabled", DE.deLegacyViewHandler().isDEView(cvId.longValue()));
                    exportObject.put("sqlString", sqlString);
                    exportObject.put("exportType", fileFormat);
                    exportObject.put("reportId", reportId);
                    exportObject.put("reportName", rb.getString((String)reportMap.get("TITLE")));
                    exportObject.put("displayType", rb.getString((String)reportMap.get("DISPLAY_TYPE")));
                    exportObject.put("timeString", timePeriod);
                    exportObject.put("reportType", tileName);
                    exportObject.put("domainName", domainName);
                    exportObject.put("annotation", rb.getString((String)reportMap.get("DESCRIPTION")));
                    exportObject.put("objectName", inputObjectName);
                    exportObject.put("businessHour", businessHourStr);
                    exportObject.put("bhName", bhName);
                    exportObject.put("rb", rb);
                    exportObject.put("cvId", cvId);
                    exportObject.put("password", password);
                    exportObject.put("deParams", deParams);
					exportObject.put("generatedTime",TimeUtil.formatDate(System.currentTimeMillis(),"",loginId));
                    exportObject.putOpt("inputParamsMap", inputParamsMap);
					exportObject.put("searchCriteria",searchCriteria);
					exportObject.put("loginId", loginId);
					exportObject.put("loggedOnUserId", 1L);
					// Each new-path export takes the next value of the shared
					// AdapExporter.exportId counter.
					exportObject.put("exportId", ++AdapExporter.exportId);

                    String saveFile = reportName.replaceAll(" ", "_");
                    // Scheduled mode gives the working name a time and thread-id suffix.
                    // saveFileFinal is read back so that the zip below uses the readable name.
                    AdapExporterUtil.addSaveFolderDetails(exportObject, storagePath, saveFile, true);
                    saveFileFinal = exportObject.optString("saveFileFinal");
                    AdapExporterUtil.addRBStrings(exportObject, rb);
                    AdapExporterUtil.addColumnList(exportObject, cvId);

                    AdapExporter exporter = new AdapExporter();
                    // The background task is built around the same exportObject. processExport
                    // returns 1 for an empty result and writes the produced file names into
                    // exportedFiles, with the main file first.
                    exporter.exportTask = new AdapExporterBgTask(exportObject, exporter);
                    isEmpty = exporter.processExport(exportObject);
                    exportedFiles = exportObject.getJSONArray("exportedFiles");                     
                    zipFileList.add(storagePath+exportedFiles.get(0).toString());
                    // A chart image path is present only when the exporter wrote one. In that case
                    // the output is zipped below.
                    imagePathHtml = exportObject.has("imageFilePath") ? exportObject.optString("imageFilePath") : null;
                }
                // filesList and zipFileList each gain exactly one entry per view, so reportIdCount
                // points to this view's entry in both.
                filesList.add(saveFileFinal);
                ++files_count;  
                // Non-PDF output is zipped when a password is set, when there are several files,
                // or when imagePathHtml is non-null. In the legacy branch imagePathHtml stays "",
                // which is non-null, so every legacy non-PDF export is zipped.
                if(!fileFormat.equalsIgnoreCase("pdf") && (password.length() > 0 || (imagePathHtml != null) || exportedFiles.length() > 1)) {
                    ArrayList list = new ArrayList();
                    // The view's main file is taken out of the list, and any extra files are
                    // added. For HTML, the image file is added too. The zip path then goes back in
                    // at the same index.
                    list.add(zipFileList.remove(reportIdCount));
                    for (int i=1;i<exportedFiles.length();i++) list.add(storagePath+exportedFiles.get(i));
                    if(fileFormat.equalsIgnoreCase("html") && imagePathHtml != null && !imagePathHtml.equalsIgnoreCase("")) list.add(imagePathHtml);
                    ZipUtility.createZipFiles(storagePath, filesList.get(reportIdCount), new ArrayList(),list, password, true, false, true);
                    zipFileList.add(reportIdCount, storagePath+filesList.get(reportIdCount)+".zip");
                }
                // The empty view's final path, which may be its zip, is recorded in order after
                // the earlier empty paths.
                if(isEmpty == 1){
                    zipEmptyFileList.add(index, zipFileList.get(reportIdCount));
                    ++index;
                }
                ++reportIdCount;
            }   
        }
        // Inserting the count at index 0 shifts the empty paths to start at index 1. The full path
        // list then goes last.
        zipEmptyFileList.add(0,files_count);
        zipEmptyFileList.add(zipEmptyFileList.size(),zipFileList);
    }
    return zipEmptyFileList;
}
       
/**
 * Returns false when a sub-report row should be left out for certificate and CA views, and true
 * for any other view. The views are matched by fixed AUDCVConfig keys, or by the view ids of
 * monitor profiles in one category. additionalParams must hold Integer referenceColIdx and/or
 * certUniqueIdColIdx as valid indexes into reportData. Each call runs four lookups.
 */
public static boolean checkIfCurrentSubReportNeeded(Long reportCVId,String subReportDBColumnName,String[] reportData,String subReportData,HashMap<String,Object> additionalParams){
    String domainName=additionalParams.getOrDefault("domainName","").toString();
    // The same category is used with four different unique ids. A missing domainName falls back to
    // "".
    ArrayList<Long> certStatusReportCvId=getCvIdForMonitorProfiles(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:38"), 170,domainName);
    ArrayList<Long> certChangesReportCvId=getCvIdForMonitorProfiles(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:38"), 171,domainName);
    ArrayList<Long> templateReportCvId=getCvIdForMonitorProfiles(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:38"), 173,domainName);
    ArrayList<Long> caPropertiesReportCvId=getCvIdForMonitorProfiles(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:38"), 174,domainName);

    if(reportCVId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:55154"))||(templateReportCvId.contains(reportCVId))){
        // For template views, a row is skipped when the sub-report column matches its reference
        // type, or when there is no sub-report data.
        if((subReportDBColumnName.equalsIgnoreCase("EXTRA_COLUMN10") && ((reportData[((int)additionalParams.get("referenceColIdx"))]).equalsIgnoreCase("NT-Security-Descriptor"))) || (subReportDBColumnName.equalsIgnoreCase("HANDLE_ID") && ((reportData[((int)additionalParams.get("referenceColIdx"))]).equalsIgnoreCase("PKI-Certificate-Template"))) || ((subReportData==null || subReportData.isEmpty())) ){
            return false;
        }
    }
    else if(reportCVId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:55155"))||(caPropertiesReportCvId.contains(reportCVId))){
        // The null and empty test on subReportData comes before the equalsIgnoreCase calls on it.
        // Short-circuit || therefore keeps a null value from reaching those calls.
        if((subReportDBColumnName.equalsIgnoreCase("ATTRIBUTES_VALUE") && ((reportData[((int)additionalParams.get("certUniqueIdColIdx"))]).equalsIgnoreCase("Manager_Setting"))) || (subReportDBColumnName.equalsIgnoreCase("HANDLE_ID") && ((reportData[((int)additionalParams.get("certUniqueIdColIdx"))]).equalsIgnoreCase("CS_Permission")))
          || ((subReportData==null || subReportData.isEmpty())) || (subReportData.equalsIgnoreCase("CS_Permission")) || (subReportData.equalsIgnoreCase("Manager_Setting")) || reportData[((int)additionalParams.get("certUniqueIdColIdx"))].isEmpty()){
            return false;
        }
    }
    else if(reportCVId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:55151"))||reportCVId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:55152"))||certChangesReportCvId.contains(reportCVId)||certStatusReportCvId.contains(reportCVId)){ 
        // For certificate views, a row is skipped when the certificate id is empty or "-", or when
        // the reference column is empty.
        if( ( reportData[((int)additionalParams.get("certUniqueIdColIdx"))].isEmpty() || reportData[((int)additionalParams.get("certUniqueIdColIdx"))].equalsIgnoreCase("-") || reportData[((int)additionalParams.get("referenceColIdx"))].isEmpty() ) )                    {
            return false;}
    }
    return true;
}

    /**
     * Gives the CV_ID of every report linked, through AUDMonitorReportMap, to monitors with this
     * category and unique id. Unless domainName is "All" in any case, only monitors for that
     * domain count. If a DataAccessException occurs, it is logged and whatever was already
     * collected, usually nothing, is returned.
     */
    private static ArrayList<Long> getCvIdForMonitorProfiles(long categoryId, int uniqueId,String domainName) {
        ArrayList<Long> generatedCvIds = new ArrayList();
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDReportCVMapping"));
        query.addSelectColumn(new Column("AUDReportCVMapping", "AUDIT_REPORT_ID"));
        query.addSelectColumn(new Column("AUDReportCVMapping", "CV_ID"));

        Join join1 = new Join("AUDReportCVMapping", "AUDMonitorReportMap", new String[] { "AUDIT_REPORT_ID" }, new String[] { "AUDIT_REPORT_ID" }, 2);
        Join join2 = new Join("AUDMonitorReportMap", "AUDMonitor", new String[] { "MONITOR_ID" }, new String[] { "MONITOR_ID" }, 2);
        query.addJoin(join1);
        query.addJoin(join2);
        Criteria criteria = new Criteria(new Column("AUDMonitor", "CATEGORY_ID"), Long.valueOf(categoryId), 0);
        criteria = criteria.and(new Criteria(new Column("AUDMonitor", "UNIQUE_ID"), Integer.valueOf(uniqueId), 0));
        if (!"All".equalsIgnoreCase(domainName))
            criteria = criteria.and(new Criteria(new Column("AUDMonitor", "DOMAIN_NAME"), domainName, 0));
        query.setCriteria(criteria);
        try {
            // The cached persistence is used because checkIfCurrentSubReportNeeded calls this four
            // times for every row it checks.
            DataObject dataObject = CommonUtil.getCachedPersistence().get(query);
            for (Iterator<?> rowIterator = dataObject.getRows("AUDReportCVMapping"); rowIterator.hasNext(); ) {
                Row row = (Row)rowIterator.next();
                long generatedCvId = row.getLong("CV_ID");
                generatedCvIds.add(Long.valueOf(generatedCvId));
            } 
        } catch (DataAccessException e) {
            logger.warning("Error getting generated CvIds " + e.getMessage());
        } 
        return generatedCvIds;
    }
}
