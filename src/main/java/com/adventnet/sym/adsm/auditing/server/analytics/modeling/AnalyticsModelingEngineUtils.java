/*
 * Gathers the database and file helpers that the analytics modeling code calls. Hour lists for
 * unusual-time modeling are archived per user and floor in one of two forms: as rows in a
 * per-report table AUDUnusualTimeArchive_<reportId>, or as text files under server.home. Both
 * forms store the list's toString text, and the readers parse that text back into lists of Doubles
 * from entries past a cutoff floor. Cleanup methods take twice the report's REPORTING_MONTH_PERIOD
 * as a cutoff to purge archive rows, meta entries and their lookup table instances, while others
 * clear normal behavior rows or truncate whole tables. Raw SQL builders pass input, name and SID
 * queries to AnalyticsInputEngine, quoting values through escapeSqlValue. Most methods catch and
 * log or print their own exceptions, so a failure shows up as an empty list, 0, null, false or
 * simply no change.
 */
package com.adventnet.sym.adsm.auditing.server.analytics.modeling;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.analytics.crunching.AnalyticsInputEngine;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility methods used by Analytics Modeling Engine.
 *
 */
public class AnalyticsModelingEngineUtils 
{
	
	/**
	 * Logger named "AnalyticsLogger"; AnalyticsTimeModelingEngine creates a logger with the same
	 * name, so both classes write to the same log.
	 */
	public static Logger logger = Logger.getLogger("AnalyticsLogger");
		
	/**
	 * Inserts or updates one archive row for a user and week floor in the report's own archive
	 * table. The lookup uses only USER_SID and WEEK_FLOOR, so a repeat call for the same pair
	 * overwrites TABLE_NAME and HOUR_VALUES on the existing row instead of adding another, and
	 * only the first matching row is changed. Failures are logged at INFO and not rethrown.
	 */
	public static void addListToAnalyticsArchiveTable(String userSid,String tableName, ArrayList hourListforUnusualTime,Long yestFloor, Long reportId){
	     
	    try {
	    	  // Each report has its own archive table, e.g. report 12 uses
	    	  // AUDUnusualTimeArchive_12; getArchivedArrayListFromTable builds the same name to
	    	  // read the rows back.
	    	  String timeArchiveTableName="AUDUnusualTimeArchive"+"_"+reportId;
            Criteria crit = new Criteria(Column.getColumn(timeArchiveTableName, "USER_SID"),userSid,
                    0);
            crit= crit.and(new Criteria(Column.getColumn(timeArchiveTableName,
                    "WEEK_FLOOR"), yestFloor, 0));

            DataObject dObj =DataAccess.get(timeArchiveTableName,crit);
            // No row yet for this user and floor: a fresh row is built in a new DataObject and
            // added.
            if(dObj.isEmpty()){
           			DataObject symParamDO = CommonUtil.getPersistence().constructDataObject();
           	        Row symParamRow = new Row(timeArchiveTableName);
           	        symParamRow=setValuesForTimeArchive(symParamRow, tableName, yestFloor, userSid, hourListforUnusualTime);
                    symParamDO.addRow(symParamRow);
                    CommonUtil.getPersistence().add(symParamDO);  
                   
            }else{
		       		// An existing row is rewritten through the same setter, so the insert path and
		       		// the update path store identical content.
		       		Row symParamRow = dObj.getFirstRow(timeArchiveTableName);
             		symParamRow=setValuesForTimeArchive(symParamRow, tableName, yestFloor, userSid, hourListforUnusualTime);
             		dObj.updateRow(symParamRow);
	        		CommonUtil.getPersistence().update(dObj);	
            }
        } catch (Exception ex) { 
            logger.log(Level.INFO, "Caught exception while updating Parameter in "+"AUDUnusualTimeArchive"+": tableName:"+ tableName+" and userSid:"+ userSid +  "and hourValues:" +hourListforUnusualTime+ " in DB.", ex);
        }
    }
	
	/**
	 * Sets values of time archive row
	 * @param symParamRow
	 * @param tableName
	 * @param yestFloor
	 * @param userSid
	 * @param hourListforUnusualTime
	 * @return
	 */
	private static Row setValuesForTimeArchive(Row symParamRow ,String tableName,Long yestFloor,String userSid,ArrayList hourListforUnusualTime){
		
		symParamRow.set("TABLE_NAME", tableName);
		symParamRow.set("WEEK_FLOOR", yestFloor);
		symParamRow.set("USER_SID", userSid);
		// The list is stored as its toString text, e.g. [9, 10, 14]; getArchivedArrayListFromTable
		// parses this bracketed, comma-separated form back into Doubles.
		symParamRow.set("HOUR_VALUES", hourListforUnusualTime.toString());
		
		return symParamRow;	
	}

    /**
     * Delete entries from archive table which are older than twice the reporting month period
     * @param archiveTableName
     * @param reportId
     */
    public static void deleteOldArchiveData(String archiveTableName, Long reportId){
        try {
        	// A period of 0 (no reference row, or a failed lookup) skips the delete entirely, but
        	// the log line below still reports a deletion.
        	int monthPeriod = getReportingMonthPeriodFromRefTable(reportId);
        	if(monthPeriod > 0) {
        		// Doubling keeps two reporting periods of history, e.g. a 3-month report gets a
        		// cutoff computed for 6 months.
        		monthPeriod *= 2;
        		long monthPeriodFloor = getUnixTimeForTheMonthPeriod(monthPeriod);
        		// Only WEEK_FLOOR is tested, with no user or table-name filter, so rows of every
        		// user in this archive table are removed in one call.
        		Criteria crit = new Criteria(Column.getColumn(archiveTableName, "WEEK_FLOOR"),monthPeriodFloor,7);
        		DataAccess.delete(archiveTableName, crit);	
        	}
        	logger.log(Level.INFO, "Analytics:Old Archive Data Deleted for table: " + archiveTableName + " for Report ID:" + reportId);
        }catch(Exception ex) {
        	logger.log(Level.WARNING, "Caught exception while deleting old archive in table: " + archiveTableName + " and reportId:"+ reportId +" in DB.", ex);
		}
    }

    /**
     * 
     * Deleting data from Meta table which is older than twice the configured time period
     * 
     * @param tableName - Archive table name, to get the end time for the meta table
     * @param reportId 
     */
    public static void deleteFromMetaTables(String tableName, Long reportId){
    	try {
    		// Same cutoff rule as deleteOldArchiveData: 0 means nothing is deleted, otherwise the
    		// period is doubled.
    		int monthPeriod = getReportingMonthPeriodFromRefTable(reportId);
    		if(monthPeriod > 0) {
    			monthPeriod *= 2;
    			long monthPeriodFloor = getUnixTimeForTheMonthPeriod(monthPeriod);
    			Criteria crit = new Criteria(Column.getColumn("AUDMetaTable", "END_TIME"),monthPeriodFloor,7);
    			// Only meta entries that belong to the given archive table are considered.
    			crit = crit.and(new Criteria(Column.getColumn("AUDMetaTable", "TABLE_NAME"),tableName,0));
    			DataObject symParamDO = CommonUtil.getPersistence().get("AUDMetaTable", crit);
    			if(!symParamDO.isEmpty()) {
    				// Drop the instance from meta lookup tables
    				Iterator<Row> iter = symParamDO.getRows("AUDMetaTable");
                	while(iter.hasNext()){
                		Row symParamRow = iter.next();  
                		String lookupTableName = (String)symParamRow.get("LOOKUP_TABLENAME");
                		// The name is split at its first underscore: "AUDLookup_42" gives template
                		// "AUDLookup" and instance "42"; any further underscores stay in the
                		// instance part.
                		String templateTableName = lookupTableName.substring(0,lookupTableName.indexOf('_'));
    					String instance = lookupTableName.substring(lookupTableName.indexOf('_')+1, lookupTableName.length());
    					logger.log(Level.INFO, "Analytics:lookupTableName to be dropped:"+lookupTableName);
    					DataAccess.dropTableInstance(templateTableName, instance);
                		
                	}
    				// Removes the matched rows from the DataObject with the same criteria;
    				// update() then persists the deletion.
    				symParamDO.deleteRows("AUDMetaTable", crit);
    				CommonUtil.getPersistence().update(symParamDO);
    			}
    		}
		} catch (Exception e) {
			// Errors are only printed to stderr, not written to the analytics logger.
			e.printStackTrace();
		}
    }

    /**
     * Fetching the report month period for the specific report id 
     * @param reportId
     * @return
     */
    public static Integer getReportingMonthPeriodFromRefTable(Long reportId){
    	// The default 0 is returned when no reference row exists or the lookup fails; the delete
    	// methods treat 0 as "do nothing".
    	int monthPeriod = 0;
    	try {
    		Column col = Column.getColumn("AUDAnalyticsReference", "REPORT_CV_ID");
        	Criteria criteria = new Criteria(col, reportId, 0);
            DataObject initialDO = CommonUtil.getPersistence().get("AUDAnalyticsReference", criteria);
            if(!initialDO.isEmpty()){
            	Iterator<Row> iter = initialDO.getRows("AUDAnalyticsReference");
            	// Only the first reference row for the report is used.
            	if(iter.hasNext()){
            		Row r = iter.next(); 
            		return	(Integer) r.get("REPORTING_MONTH_PERIOD");
            	}
            }
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	return monthPeriod;
    }
    
    /**
     * Updates settings table with status and lastModeledTime
     * @param domainName
     * @param activityId
     * @param statusMessage
     */
    public static void updateSettingsTable(String domainName, Integer activityId, String statusMessage){
        try {
            // Rows must match both ACTIVITY_ID and DOMAIN_NAME.
            Criteria crit =  new Criteria(Column.getColumn("AUDAnalyticsSettings",
                    "ACTIVITY_ID"),activityId,0);
            crit= crit.and( new Criteria(Column.getColumn("AUDAnalyticsSettings",
                    "DOMAIN_NAME"),domainName,
                    0));
            DataObject symParamDO = CommonUtil.getPersistence().get("AUDAnalyticsSettings",
                    crit);
            if(!symParamDO.isEmpty()){
            	Iterator<Row> iter = symParamDO.getRows("AUDAnalyticsSettings");
            	// Every matching row gets the status and a timestamp; the clock is read per row,
            	// so rows can differ by a millisecond.
            	while(iter.hasNext()){
            		Row symParamRow = iter.next(); 
            		symParamRow.set("LAST_MODELLED_TIME", System.currentTimeMillis()); 
                	symParamRow.set("STATUS", statusMessage);
                	symParamDO.updateRow(symParamRow);
            	}
                // A single update() persists all modified rows.
                CommonUtil.getPersistence().update(symParamDO);
                logger.log(Level.INFO, "Parameter updated in "+"AUDAnalyticsSettings"+":- tableName: "+ "AUDAnalyticsSettings"+" and activityId: "+ activityId);
            }else{
            	// No matching settings row is not an error; the call only logs.
            	logger.log(Level.INFO, "no entry available in the "+ "AUDAnalyticsSettings");
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while updating lastUpdatedTime in " + "AUDAnalyticsSettings"+": activityId" +activityId);
            ex.printStackTrace();
        }
    }

    /**
     * Writes the hour list of a user to a file under the "analytics_archive" folder, if not already written
     * @param userSid
     * @param tableName
     * @param hourListforUnusualTime
     * @param yestFloor
     */
    public static void addListToAnalyticsArchive(String userSid,String tableName, ArrayList hourListforUnusualTime,Long yestFloor)
    {
        try
        {
            // Layout is <server.home>/analytics_archive/<tableName>/<yestFloor>/, one folder per
            // floor; getArchivedArrayList later parses these folder names as numbers.
            String dirName = System.getProperty("server.home")+File.separator+"analytics_archive"+File.separator+tableName+File.separator+yestFloor.toString();
            File dirFolder = new File(dirName);
            if(!dirFolder.exists())
            {
            	logger.log(Level.INFO,"jdoe:create dir");
                // mkdirs also creates missing parent folders; its result is not checked, so a
                // failure surfaces when the file is created below.
                new File(dirName).mkdirs();
            }
            String fileLocation = dirName+File.separator+userSid+".txt";
            File filetobewritten = new File(fileLocation);
            // An existing file is kept as is: the first list written for a user and floor wins,
            // and later calls change nothing.
            if(!filetobewritten.exists())
            {
                filetobewritten.createNewFile();
                FileWriter fw=new FileWriter(filetobewritten.getAbsoluteFile());
                BufferedWriter bw=new BufferedWriter(fw);
                try
                {
                    // The whole list is written as a single line of toString text, which
                    // getArchivedArrayList reads back with one readLine.
                    bw.write(hourListforUnusualTime.toString());
                }
                catch(Exception e)
                {
                    // Write errors are dropped without logging; the finally block still closes the
                    // writer.
                    e.getMessage();
                }
                finally
                {
                    bw.close();
                }
            }
            
        }
        catch(Exception e)
        {
            // Any failure in creating folders or the file is swallowed silently.
            e.getMessage();
        }
    }
    
    

    /**
     * Fetching the ArrayList from Archive Table based on userSid and ReportingMonthPeriod
     * @param userSid
     * @param tableName
     * @param reportingMonthUnixTime
     * @return
     */
    public static ArrayList getArchivedArrayListFromTable(String userSid, String tableName, long reportingMonthUnixTime, long reportId){
        // Hours from all matching rows are concatenated into this one list, so values repeated
        // across weeks are kept.
        ArrayList<Double> archivedArrayList = new ArrayList<Double>();
        try {
        	String timeArchiveTableName="AUDUnusualTimeArchive"+"_"+reportId;
            Criteria criteria = new Criteria(Column.getColumn(timeArchiveTableName, "TABLE_NAME"),tableName,0);
            // "S-ALL" drops the user filter and merges the hour lists of every user for the table.
            if(!userSid.equalsIgnoreCase("S-ALL")){
            	criteria = criteria.and(new Criteria(Column.getColumn(timeArchiveTableName, "USER_SID"),userSid,0));
            }
            // WEEK_FLOOR is compared against reportingMonthUnixTime to limit which archived weeks
            // are read.
            criteria = criteria.and(new Criteria(Column.getColumn(timeArchiveTableName, "WEEK_FLOOR"),reportingMonthUnixTime,5));
            DataObject initialDO = CommonUtil.getPersistence().get(timeArchiveTableName, criteria);
            if(!initialDO.isEmpty()){
            	Iterator<Row> iter = initialDO.getRows(timeArchiveTableName);
            	while(iter.hasNext()){
            		Row archiveTablerow = iter.next(); 
            		String line = (String)archiveTablerow.get("HOUR_VALUES");
            		if(line != null && !line.equals("")){
                        // Keeps the text between the brackets: "[9, 10, 14]" becomes "9, 10, 14",
                        // which splits into "9", " 10" and " 14"; Double.parseDouble ignores the
                        // surrounding spaces and yields 9.0, 10.0 and 14.0.
                        line = line.substring(line.indexOf("[") +1, line.indexOf("]"));
                        // An empty list "[]" adds nothing instead of reaching the parser.
                        if(!line.trim().equals("")){
                            ArrayList<String> subArchivedArrayList = new ArrayList<String>(Arrays.asList(line.split(",")));
                            ArrayList<Double> subArchivedArrayListDouble = new ArrayList<Double>();
                            for(int i=0; i<subArchivedArrayList.size(); i++){
                            	subArchivedArrayListDouble.add(Double.parseDouble((String)subArchivedArrayList.get(i)));
                            }
                            archivedArrayList.addAll(subArchivedArrayListDouble);
                        }
            		}
            	}      
            }
        }catch(Exception e)
        {
        	// A parse or database failure ends the loop; values collected so far are still
        	// returned.
        	e.printStackTrace();
        }
        
        return archivedArrayList;
    }
    
    /**
     * Reading the data from the user particular file from the  "analytics_archive" folder "tableName" directory, "Floor" sub directory 
     * @param userSid
     * @param tableName
     * @param reportingMonthUnixTime
     * @return
     */
    public static ArrayList getArchivedArrayList(String userSid,String tableName, long reportingMonthUnixTime)
    {
        // Returned empty when the table folder is missing or holds no floor folders.
        ArrayList<Double> archivedArrayList = new ArrayList<Double>();
        try
        {
            String dirName = System.getProperty("server.home")+File.separator+"analytics_archive"+File.separator+tableName;
            File dirFolder = new File(dirName);
            // list() returns null for a missing folder, which the check below handles.
            String[] floorFolderArray = dirFolder.list();
            if(floorFolderArray != null && floorFolderArray.length>0)
            {
                for(String floorFolder : floorFolderArray)
                {
                    // Only floor folders above the cutoff are read, e.g. with cutoff 1000, folder
                    // "900" is skipped and "1200" is read. A folder name that is not a number
                    // throws here, ending the whole scan with what was collected so far.
                    if(Long.parseLong(floorFolder)>reportingMonthUnixTime)
                    {
                    	logger.log(Level.INFO,"jdoe:floorFolder:"+floorFolder);
                        if(new File(dirName+File.separator+floorFolder).isDirectory())
                        {
                            String filetobeRead = dirName+File.separator+floorFolder+File.separator+userSid+".txt";
                            File readingFile = new File(filetobeRead);
                            // A user with no file for a floor simply contributes nothing for that
                            // floor.
                            if(readingFile.exists())
                            {
                                BufferedReader br = new BufferedReader(new FileReader(filetobeRead));
                                try
                                {
                                    // Only the first line is read, matching the single line
                                    // written by addListToAnalyticsArchive.
                                    String line=br.readLine();
                                    if(line != null && line != "")
                                    {
                                        // Same bracket stripping and parsing as
                                        // getArchivedArrayListFromTable. Here "[]" is not skipped,
                                        // so parsing the empty text throws; the exception is
                                        // swallowed below and that floor adds nothing.
                                        line = line.substring(line.indexOf("[") +1, line.indexOf("]"));
                                        ArrayList<String> subArchivedArrayList = new ArrayList<String>(Arrays.asList(line.split(",")));
                                        ArrayList<Double> subArchivedArrayListDouble = new ArrayList<Double>();
                                        for(int i=0; i<subArchivedArrayList.size(); i++){
                                        	subArchivedArrayListDouble.add(Double.parseDouble((String)subArchivedArrayList.get(i)));
                                        }
                                        archivedArrayList.addAll(subArchivedArrayListDouble);
                                    }
                                }
                                catch(Exception e)
                                {
                                    e.getMessage();
                                }
                                finally
                                {
                                    // The reader is closed even when parsing fails.
                                    br.close();
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
             e.printStackTrace();
        }
        return archivedArrayList;
    }

    /**
     * Get Unix Time for the month period for the current time
     * @param reportingMonthPeriod
     * @return
     */
    public static long getUnixTimeForTheMonthPeriod(int reportingMonthPeriod){
    	// Returns the "FROM" entry of the map that TimeUtil.getLastNPeriod builds for the given
    	// number of periods; the delete methods use it as their cutoff floor.
    	HashMap<String, Long> periodMap = TimeUtil.getLastNPeriod(30, (long) reportingMonthPeriod);
    	return periodMap.get("FROM");
    }
 
    
    /**
     * Truncates the given table, if it exists
     * @param tableName
     */
    public static void deleteAllEntriesFromTable(String tableName){
    	Connection connection =null;
    	Statement statement =null;

    	try {
    		// The metadata check comes first, so an undefined table name only logs and no
    		// connection is opened.
    		if(MetaDataUtil.getTableDefinitionByName(tableName) != null){
        		RelationalAPI relAPI=RelationalAPI.getInstance();
    			connection=relAPI.getConnection();
    			statement=connection.createStatement();
    			// Truncation goes through the database adapter on a raw statement, removing all
    			// rows at once instead of through DataObject rows.
    			relAPI.getDBAdapter().truncateTable(statement,tableName);
    			logger.log(Level.INFO, "Analytics:deleted the table"+tableName);
        	}else{
        		logger.log(Level.INFO, "Analytics:the table you are trying to delete does not exist: table name:"+ tableName );
        	}
    	} catch (Exception ex) {
    		logger.log(Level.WARNING, "Caught exception while deleting the table:"+ tableName+" in DB.", ex);
    		ex.printStackTrace();
    	}finally {
            // Statement and connection are closed in separate try blocks, so a failure closing the
            // statement still lets the connection close.
            try {
            	if (statement != null) {
            		statement.close();
            	}
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
            try {
            	if (connection != null) {
            		connection.close();
            	}
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
    	}
    }
    
    /**
     * record deletion from Normal Behavior tables for particular reportId
     * @param reportId
     * @return
     */
    public static Boolean deleteDataFromNormalBehaviorTableForReport(long reportId, String domainName){
    	logger.log(Level.INFO, "Analytics:delete all for reportId:"+reportId);

    	// && short-circuits: if the count table delete fails, the time table is not touched and
    	// false is returned.
    	if(deleteReportDataFromTable(reportId, "AUDUnusualCountNormalBehavior", domainName) && deleteReportDataFromTable(reportId, "AUDUnusualTimeNormalBehavior", domainName)){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    /**
     * record deletion from Normal Behavior tables for particular reportId
     * @param reportId
     * @param tableName
     * @return
     */
    public static Boolean deleteReportDataFromTable(long reportId,String tableName, String domainName){
    	try {
            // Rows must match both REPORT_ID and DOMAIN_NAME.
            Criteria crit =  new Criteria(Column.getColumn(tableName,"REPORT_ID"),reportId,0);
            crit= crit.and( new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,
                    0));
            DataObject symParamDO = CommonUtil.getPersistence().get(tableName,
                    crit);
            // No matching rows still counts as success; only an exception returns false.
            if(!symParamDO.isEmpty()){
            	symParamDO.deleteRows(tableName, crit); 
                CommonUtil.getPersistence().update(symParamDO);
                logger.log(Level.INFO, "report data deleted from "+ tableName+", reportId:" +reportId+" ,domainName:"+domainName);
            }
    	}catch (Exception ex) { 
            logger.log(Level.WARNING, "Caught exception while deleting reportdata in from "+ tableName+": reportId:"+ reportId);
            ex.printStackTrace();
            return false;
    	}
		return true;
    }
    
    
    /**
     * fetch data from input table
     * @param tableName
     * @param userSid
     * @param userModelInput
     * @param referenceTableName
     */
    public static void getDataFromInputTable(String tableName, String userSid, ArrayList userModelInput, String referenceTableName){
    	// The table name is concatenated unchanged and only the SID passes through escapeSqlValue,
    	// so callers must pass a real table name.
    	String sqlQuery = "Select * from " + tableName;
    	// "S-1-0-0" filters with LIKE, "S-ALL" adds no WHERE clause and reads every row, and any
    	// other SID filters on account_sid equality. userSid must not be null, since
    	// equalsIgnoreCase is called on it.
    	if(userSid.equalsIgnoreCase("S-1-0-0")){
    		sqlQuery = sqlQuery+" where account_sid like '"+escapeSqlValue(userSid)+"'";
    	}else if(!userSid.equalsIgnoreCase("S-ALL")){
    		if(referenceTableName.equalsIgnoreCase("AUDFileAuditInfo")|| referenceTableName.equalsIgnoreCase("AUDUserMgmt")){
    			sqlQuery = sqlQuery+" where account_sid = '"+escapeSqlValue(userSid)+"'";
    		}else{
    			sqlQuery = sqlQuery+" where account_sid = '"+escapeSqlValue(userSid)+"'";
    		}
    	}
        // The query, output list and table name go to AnalyticsInputEngine.getRowsForQuery; no
        // exception is caught here.
        AnalyticsInputEngine.getInstance().getRowsForQuery(sqlQuery, userModelInput, tableName);
    }
    
    /**
     * fetch data from input table using name and hostname
     * @param tableName
     * @param name
     * @param hostNameValue
     * @param userModelInput
     */
    public static void getDataFromInputTablebyName(String tableName, String name, String hostNameValue, ArrayList userModelInput){
    	String sqlQuery = "Select * from " + tableName;
		// A row matches when its name equals either value, e.g. a user name or a host name.
		sqlQuery = sqlQuery+" where name = '"+ escapeSqlValue(name) +"' or name = '" + escapeSqlValue(hostNameValue) +"'";
        AnalyticsInputEngine.getInstance().getRowsForQuery(sqlQuery, userModelInput, tableName);
    }
    
    /**
     * get sid list from the given table for domain name
     * @param domainName
     * @param domainFlatName
     * @param domainDnsName
     * @param userSidList
     * @param tableName
     */
    public static void getSIDMapForDomain(String domainName,String domainFlatName,String domainDnsName, ArrayList userSidList,String tableName)
    {
    	// The default query groups by SID, DNS name and name, which collapses duplicate rows.
    	String sqlQuery = "SELECT SID_STRING,DNS_NAME,NAME FROM "+tableName+" WHERE DOMAIN_NAME='"+escapeSqlValue(domainName)+"' AND IS_DELETED in(0,2) GROUP BY SID_STRING,DNS_NAME,NAME";
    	// For ADSMUserGeneralDetails, SAM_ACCOUNT_NAME is selected under the alias NAME and
    	// DNS_NAME is left out, so consumers see a NAME column either way.
    	if(tableName.equalsIgnoreCase("ADSMUserGeneralDetails")){
    		 sqlQuery = "SELECT SID_STRING,SAM_ACCOUNT_NAME as NAME FROM "+tableName+" WHERE DOMAIN_NAME='"+escapeSqlValue(domainName)+"' AND IS_DELETED in(0,2) GROUP BY SID_STRING,SAM_ACCOUNT_NAME";
    	}
    	AnalyticsInputEngine.getInstance().getRowsForQuery(sqlQuery, userSidList, tableName);
    	
    }
    
    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal
     * @param value
     * @return
     */
    private static String escapeSqlValue(String value){
    	// Example: it's becomes it''s. A null value is returned unchanged, and string
    	// concatenation then puts the text null between the quotes.
    	return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * get domain id from domain table using domain name
     * @param domainName
     * @return
     */
    public static Long getDomainListEntry(String domainName) {
        logger.log(Level.INFO,"jdoe:getDomainListEntry");
        try {
            Column col = Column.getColumn("AUDDomainList", "DOMAIN_NAME");
            Criteria criteria = new Criteria(col, domainName, 0);
            DataObject sharefolderDO = CommonUtil.getPersistence().get("AUDDomainList", criteria);
            // null means no domain row, but it is also returned on failure, so callers cannot tell
            // the two apart.
            if (sharefolderDO.isEmpty()) {
                return null;
            }
            // Only the first matching row's DOMAIN_ID is returned.
            Row sfrow = sharefolderDO.getFirstRow("AUDDomainList");
            Long paramValue = (Long) sfrow.get("DOMAIN_ID");
            return paramValue;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving Parameter:"+ domainName+" from DB.", ex);
            return null;
        }
    }

}
