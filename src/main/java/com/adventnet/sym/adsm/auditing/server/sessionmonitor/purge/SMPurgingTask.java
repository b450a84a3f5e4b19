/*
 * Removes session-monitor recordings older than a configured number of days, first deleting their
 * directories on disk and then the database rows that point at them. startPurgingTask drives the
 * run: it stores the cutoff in the shared static purgeTime, then handles frame data and recorder
 * data in turn. For each kind it works first through the underscore tables listed in the meta
 * table and then through the live management table. A row is deleted only after its directory was
 * removed, so a failed directory delete leaves the row for a later run. Underscore tables left
 * empty are dropped and unregistered from the meta table.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.purge;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMSettingConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMonitorTimeUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db.SMRelationalAPI;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db.SMRelationalAPITypeUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db.SMTableUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class SMPurgingTask {

	private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
	/**
	 * Cutoff in epoch milliseconds, read by every purge step; it stays null until purgeTimeSetter
	 * runs, so the steps rely on startPurgingTask setting it first.
	 */
	private static Long purgeTime;
	
	public static Long getPurgeTime() {
		return SMPurgingTask.purgeTime;
	}

	public static void setPurgeTime(Long purgeTime) {
		SMPurgingTask.purgeTime = purgeTime;
	}

	public static void startPurgingTask()
	{
		try 
		{
			// Must run before anything else, because each later step reads getPurgeTime.
			purgeTimeSetter();
			sMonitorLogger.info("PURGE : time : "+ReportUtil.formatDate(null, getPurgeTime().toString(), null, null));
			// Frames are purged before recorders. An exception from any step except
			// purgeFramesFromLiveTable, which catches its own, skips the remaining steps and is
			// only printed.
			purgeSMFromUnderscoreTable("AUDSMFramesMgmt",true);	
			purgeFramesFromLiveTable();
			purgeSMFromUnderscoreTable("AUDSMRecorderMgmt",false);
			purgeSMRecordersFromLiveTable();
			purgeSMCompressFrames();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void purgeTimeSetter() throws Exception
	{
		// The cutoff is N days before now, with N taken from
		// SMSettingConstants.purgeRecordedSession.
		setPurgeTime(SMonitorTimeUtil.getNDaysBeforeInLong(System.currentTimeMillis(),SMSettingConstants.purgeRecordedSession));
	}

	/**
	 * Processes each underscore table registered under tableName in the meta table; isSMFrames
	 * picks the frame columns and delete method, otherwise the recorder ones. A null table list
	 * means nothing is purged.
	 */
	private static void purgeSMFromUnderscoreTable(String tableName, Boolean isSMFrames) throws Exception
	{
		// Getting all tables from SM meta table 
		ArrayList<String> metaTableList = SMTableUtil.getAllMetaTables(tableName);
		Iterator<String> iterator;
		if (metaTableList!=null)
		{
			for(int i=0;i<metaTableList.size();i++)
			{
				// Getting all locations from the underscore table based on purge time
				HashSet<String> locations = getUnderscoreTableDetails(metaTableList.get(i),isSMFrames);
				iterator = locations.iterator();
				while(iterator.hasNext())
				{
					String purgeLocation = (String) iterator.next();
					// Purges SMFrames from directory or Recorders from SR directory from Underscore tables
						boolean purged = purgeDirectory(purgeLocation);
						// Rows are removed only when the directory delete succeeded, and that
						// delete matches every row whose location starts with the purged path, so
						// all entries under one day directory go in a single statement.
						if(purged)
						{
							if (isSMFrames)
							{
								SMPurgingTaskUtil.deleteFromSMFramesTable(metaTableList.get(i),purgeLocation);
							}
							else
							{
								SMPurgingTaskUtil.deleteFromSMRecorderTable(metaTableList.get(i),purgeLocation);
							}
						}
					}
					// The count runs even when some directories failed to purge. A table that
					// still has rows is kept and retried on the next run, while an empty one is
					// dropped and its meta-table entry removed so later runs no longer list it.
					if(QueryUtil.getRowsCount("select count(*) from "+metaTableList.get(i))==0)
					{
						SMPurgingTaskUtil.dropUnderscoreTable(metaTableList.get(i));
						// Updating meta table
						SMPurgingTaskUtil.deleteTableFromMetatable(metaTableList.get(i));
					}	
				}
		}
	}

	/**
	 * Purges each location in order and stops at the first failure, returning false. It returns
	 * true only if every location was removed, and false for an empty list.
	 */
	private static boolean purgeDirectories(ArrayList<String> locations) throws Exception 
	{
		boolean purged = false;
		for(int i=0;i<locations.size();i++)
		{
			purged = purgeDirectory(locations.get(i));
			if (!purged)
			{
				return purged;
			}
		}
		
		return purged;
	}

	private static void purgeFramesFromLiveTable() 
	{
		try
		{
			// 7 : less than
			Criteria criteria = DataObjectUtill.generateCriteria("AUDSMFramesMgmt", "DAY_START_TIME", getPurgeTime(), 7);
			// Selects live frame rows whose DAY_START_TIME is before the cutoff; exceptions are
			// printed here, so the later steps still run.
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDSMFramesMgmt", criteria);
			purgeSMFrames(dataObject,"AUDSMFramesMgmt");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static HashSet<String> getUnderscoreTableDetails(String tableName,boolean isSMFrames) throws Exception 
	{
		SMRelationalAPI smRelationalAPI = null;
		ResultSet resultSet=null;
		HashSet<String> locations = new HashSet<String>();
		try 
		{
			ArrayList<Object> criteriaList = new ArrayList<Object>();
			ArrayList<SMRelationalAPITypeUtil> criteriaTypeList = new ArrayList<SMRelationalAPITypeUtil>();

			criteriaTypeList.add(SMRelationalAPITypeUtil.LONG);
			criteriaList.add(getPurgeTime());
			
			// Selects rows at or before the cutoff, with the time bound as a LONG parameter.
			smRelationalAPI = new SMRelationalAPI("select * from "+tableName+" where day_start_time<=?", "Getting underscore tables", criteriaList, criteriaTypeList);
			resultSet = smRelationalAPI.runRelationalAPI();
			while (resultSet.next())
			{
				// Each stored file location is cut back to its day directory, and the set merges
				// rows that share a directory so each directory is purged once.
				String location = resultSet.getString(isSMFrames ? "FRAMES_LOCATION":"RECORDER_LOCATION");
				Long dayStartTime = resultSet.getLong("DAY_START_TIME");
				String path = makeDirectoryPath(location,dayStartTime);		
				locations.add(path);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			try 
			{
				if(resultSet!=null){
					resultSet.close();	
				}
			} 
			catch(SQLException se){
				se.printStackTrace();
			}
			smRelationalAPI.closeConnection();
		}
		return locations;
	}
	
	private static boolean purgeSMFramesFromUnderscoreTable(String directory)
	{
		return purgeDirectory(directory);
	}

	/**
	 * Cuts location just after the last occurrence of dayStartTime, giving the day directory: for
	 * /data/sm/1500/g1/f.jpg and 1500 the result is /data/sm/1500. Returns null when the number
	 * does not appear in location.
	 */
	private static String makeDirectoryPath(String location, Long dayStartTime) throws Exception 
	{
		String directory = null;
		int index = location.lastIndexOf(String.valueOf(dayStartTime));
		if (index!=-1)
		{
			directory = location.substring(0,index+String.valueOf(dayStartTime).length());
		}
		return directory;
	}
	
	/**
	 * Purges the directories which contain SMFrames and deletes the corresponding rows from the given table
	 * @param dataObject
	 * @param tableName
	 * @throws Exception 
	 */
	private static void purgeSMFrames(DataObject dataObject,String tableName) throws Exception {
		HashSet<Long> dayStartTimeList = new HashSet<Long>();  
		HashSet<String> objectGuidList = new HashSet<String>();
		if (!dataObject.isEmpty()) 
		{
			Iterator<Row> iterator = dataObject.getRows(tableName);
			while (iterator.hasNext()) 
			{
				Row row = (Row) iterator.next();
				// A location that lacks its own day start time gives null, and that row is
				// skipped, so it is neither purged nor deleted.
				String directory = makeDirectoryPath((String)row.get("FRAMES_LOCATION"),(Long) row.get("DAY_START_TIME"));
				// Purges SMFrames from directory from Live table
				if (directory!=null)
				{
					boolean purged = purgeDirectory(directory);
					if(purged)
					{
						// Guids and day start times go into separate sets, and the later delete
						// removes rows whose guid is in one set and whose time is in the other.
						dayStartTimeList.add((Long) row.get("DAY_START_TIME"));
						objectGuidList.add((String) row.get("OBJECT_GUID"));
					}
				}
			}
		}
		// Deleting entries from SMFramesMgmt table
		SMPurgingTaskUtil.deleteFromSMTable(tableName,objectGuidList,dayStartTimeList);
	}

	/**
	 * Purges the Recorders older than the purge time from Live table
	 * @throws Exception 
	 */
	private static void purgeSMRecordersFromLiveTable() throws Exception 
	{
		// Recorders, 7 : less than
		Criteria criteria = DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "DAY_START_TIME", getPurgeTime(), 7);
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDSMRecorderMgmt", criteria);
		HashSet<String> objectGuidList = new HashSet<String>();
		HashSet<Long> dayStartTimeList = new HashSet<Long>(); 
		if(!dataObject.isEmpty())
		{
			Iterator<Row> iterator = dataObject.getRows("AUDSMRecorderMgmt");
			while (iterator.hasNext()) 
			{
				Row row = (Row) iterator.next();
				// Recorder rows take their path from RECORDING_NAME and trim it to the day
				// directory in the same way as frames.
				String path = (String) row.get("RECORDING_NAME");
				Long dayStartTime = (Long) row.get("DAY_START_TIME");
				String objectGuid = (String) row.get("OBJECT_GUID");
				String finalPath = makeDirectoryPath(path,dayStartTime);
				// Delete folder
				boolean purged = purgeDirectory(finalPath);
				if(purged)
				{
					// Deleting entries from SR table
					objectGuidList.add(objectGuid);
					dayStartTimeList.add(dayStartTime);
				}
			}	
			// Runs only when rows were selected, and uses the same two-set matching as for frames.
			SMPurgingTaskUtil.deleteFromSRTable(objectGuidList,dayStartTimeList);
		}
	}

	public static void purgeSMCompressFrames() 
	{}

	/**
	 * Any exception is printed and reported as false, so callers keep the rows of directories that
	 * could not be removed.
	 */
	private static boolean purgeDirectory(String directoryName) 
	{
		boolean success = false;
		try 
		{
			sMonitorLogger.info("PURGE : directory :"+directoryName);
			SMPurgingUtil smPurgingUtil = new SMPurgingUtil(directoryName);
			success = smPurgingUtil.purgeDirectory();
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return success;
	}

	/**
	 * Purges each map value as a directory path. Keys are not read, results are not checked, and
	 * the first exception ends the loop.
	 */
	private static void purgeDirectories(HashMap<Long, String> purgeMap) {
		try {
			Iterator it = purgeMap.entrySet().iterator();
	        while (it.hasNext()) {
	            @SuppressWarnings("unchecked")
				Map.Entry<Long, String> pair = (Map.Entry) it.next();
	            sMonitorLogger.info("Going to purge directory :"+pair.getValue());
				SMPurgingUtil smPurgingUtil = new SMPurgingUtil(pair.getValue());
				smPurgingUtil.purgeDirectory();
	        }
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
