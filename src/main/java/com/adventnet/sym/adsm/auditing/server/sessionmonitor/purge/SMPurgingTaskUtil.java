/*
 * Database side of the purge: deletes live frame and recorder rows by guid and day start time,
 * deletes underscore-table rows by location prefix, drops underscore tables and removes their
 * meta-table entries. Each method builds one criteria or SQL statement, logs it and runs it at
 * once.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.purge;

import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashSet;
import java.util.logging.Logger;

public class SMPurgingTaskUtil {

	private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
	/**
	 * Deletes recorder rows whose OBJECT_GUID is in objectGuidList and whose DAY_START_TIME is in
	 * dayStartTimeList. The two IN conditions are joined with and, not paired per row.
	 */
	public static void deleteFromSRTable(HashSet<String> objectGuidList, HashSet<Long> dayStartTimeList) throws Exception 
	{
		sMonitorLogger.info("PURGE : SR : dayStartTimes :"+ dayStartTimeList);
		// 8 : in
		Criteria criteria = DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "OBJECT_GUID", objectGuidList.toArray(), 8);
		criteria = criteria.and(DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "DAY_START_TIME", dayStartTimeList.toArray(), 8));
		CommonUtil.getPersistence().delete(criteria);
	}
	
	public static void deleteFromSMTable(String tableName,HashSet<String> objectGuidList,HashSet<Long> dayStartTimeList) throws Exception 
	{
		sMonitorLogger.info("PURGE : SM : dayStartTimes :"+ dayStartTimeList);
		// 8 : in
		Criteria criteria = DataObjectUtill.generateCriteria(tableName, "OBJECT_GUID", objectGuidList.toArray(), 8);
		criteria = criteria.and(DataObjectUtill.generateCriteria(tableName, "DAY_START_TIME", dayStartTimeList.toArray(), 8));
		CommonUtil.getPersistence().delete(criteria);		
	}
	
	/**
	 * Removes the AUDMetaTable rows whose LOOKUP_TABLENAME equals the given name, so the table is
	 * no longer listed for purging.
	 */
	public static void deleteTableFromMetatable(String lookupTableName) throws Exception 
	{
		sMonitorLogger.info("PURGE : lookupTableName :"+lookupTableName+" :delete");
		// Updating meta table, 0 : equal
		Criteria criteria = DataObjectUtill.generateCriteria("AUDMetaTable", "LOOKUP_TABLENAME", lookupTableName, 0);
		CommonUtil.getPersistence().delete(criteria);
	}
	
	public static Boolean deleteFromSMFramesTable(String tableName, String location)throws Exception
	{
		sMonitorLogger.info("PURGE : SMFrames : Location :"+location);
		boolean success = false;
		// Backslashes and single quotes are doubled so the path stays intact inside the string
		// literal, and the trailing % makes it a prefix match: C:\sm\1500 becomes like
		// 'C:\\sm\\1500%', removing every row under that directory.
		String query = "delete from "+tableName+" where frames_location like '"+location.replace("\\", "\\\\").replace("'", "''")+"%'";
		sMonitorLogger.info("PURGE : tableName :"+tableName+" : query :"+query);
		// Returns whatever executeSingleQuery reports for the statement.
		success = QueryUtil.executeSingleQuery("Going to delete locations from SMFrames",query );
		return success;
	}
	
	public static Boolean deleteFromSMRecorderTable(String tableName, String location) throws Exception
	{
		sMonitorLogger.info("PURGE : SMRecorder : Location :"+location);
		boolean success = false;
		String query = "delete from "+tableName+" where recorder_location like '"+location.replace("\\", "\\\\").replace("'", "''")+"%'";
		sMonitorLogger.info("PURGE : tableName :"+tableName+" : query :"+query);
		success = QueryUtil.executeSingleQuery("Going to drop UAM unserscore table",query );
		return success;
	}
	
	/**
	 * Drops the whole table; the task calls this only after a count shows no rows remain.
	 */
	public static boolean dropUnderscoreTable(String tableName) throws Exception 
	{
		boolean success = false;
		// Dropping the underscore table
		String query = "drop table "+tableName;
		sMonitorLogger.info("PURGE : tableName :"+tableName+" : query :"+query);
		success = QueryUtil.executeSingleQuery("Going to drop UAM unserscore table",query );
		return success;
	}
}
