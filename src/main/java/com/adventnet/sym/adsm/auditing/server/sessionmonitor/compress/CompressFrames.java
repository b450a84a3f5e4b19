package com.adventnet.sym.adsm.auditing.server.sessionmonitor.compress;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMSettingConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMonitorTimeUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Logger;

/*************************************
* Compression of frames data captured
**************************************/

public class CompressFrames
{

	/*************************************
	 * Gets the directories/files to compress
	***************************************/
	private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
	/**
	 * Compresses each frames row not yet compressed that passes the day start time check, and
	 * marks each success so later runs skip it.
	 */
	public static void startCompressionOfFrames() throws Exception {
		//Current time
		Long currentTimeMillis = System.currentTimeMillis();
		// Get the day start time to the number of days live
		Long timeForLive = SMonitorTimeUtil.getNDaysBeforeInLong(currentTimeMillis,SMSettingConstants.noOfDaysAlive);
		Criteria criteria = DataObjectUtill.generateCriteria("AUDSMFramesMgmt", "COMPRESSION_STATUS", false,0);
		// The day start cutoff is noOfDaysAlive days before now.
		criteria = criteria.and(DataObjectUtill.generateCriteria("AUDSMFramesMgmt", "DAY_START_TIME", timeForLive,Integer.valueOf(7)));
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDSMFramesMgmt", criteria);
		if(!dataObject.isEmpty()) {
			Iterator<Row> iterator = dataObject.getRows("AUDSMFramesMgmt");
			Row row = null;
			// frames location of the row
			String outLocation,sourceDirecoty,outputZipLocation,compressDirectory;
			// Iterate the sm frames to compress
			while(iterator.hasNext()) {
				row = (Row) iterator.next();
				//TO get the details from the obtained row
				sourceDirecoty = (String) row.get("FRAMES_LOCATION");

				Path sourcePath = Paths.get(sourceDirecoty);
				sourcePath.getParent();
				
				// Every occurrence of the frames root is swapped for the compression root, so the
				// zip keeps the source layout. A path without that root stays unchanged.
				outLocation = sourceDirecoty.replace(SMSettingConstants.sm_FRAMES_LOCATION,SMSettingConstants.compressLocation);
				compressDirectory = sourceDirecoty;
				if(SMSettingConstants.needCompression)
				{
					// The trailing slash is needed because CompressWithQuality joins this
					// directory and each file name with no separator.
					compressDirectory = sourceDirecoty+"/compression/";
					CompressFramesUtil.CompressWithQuality(sourceDirecoty,compressDirectory);
				}	


				//Create compression location. ie create folders and output zip location
				outputZipLocation =	CompressFramesFileUtil.setOutputDirectory(outLocation);
				sMonitorLogger.info("COMPRESS : zipFileName :"+outputZipLocation);
				//compress the single directory
				boolean compreesionStatus = CompressFramesUtil.compressSingleDirectory(compressDirectory,outputZipLocation);
				//If compression success then update the below details
				if(compreesionStatus) {
					sMonitorLogger.info("COMPRESS : Success : "+outputZipLocation);
					//1. Marking the compression status as done
					row.set("COMPRESSION_STATUS", Boolean.valueOf(true));
					// This only changes the in-memory data object. Rows that fail keep status
					// false and are tried again on the next run.
					dataObject.updateRow(row);
					//2.To Update the compression of the table columns
					updateSMMetaTableDetails(row,outputZipLocation);
				}
				else {
					sMonitorLogger.info("COMPRESS : failed : "+outputZipLocation);
				}
			}
			// All status changes are written in one call after the loop, so an exception inside
			// the loop leaves every row of this run unwritten.
			CommonUtil.getPersistence().update(dataObject);
		}
	}

	/*************************************
	 * Delete the sm details when not in use
	***************************************/
	private static void deleteSMDetails(String objectGuid,Long dayStartTime,Long startDate)
	{
		// Errors are only printed, so the caller cannot tell whether any rows were deleted.
		try
		{
			sMonitorLogger.info("COMPRESS : SM : delete : GUID : "+objectGuid + " startDte :"+new Date(startDate));
			Criteria cri1 = DataObjectUtill.generateCriteria("AUDSMFramesMgmt", "OBJECT_GUID", objectGuid,0);
			cri1 = cri1.and(DataObjectUtill.generateCriteria("AUDSMFramesMgmt", "DAY_START_TIME", dayStartTime, Integer.valueOf(0)));
			cri1 = cri1.and(DataObjectUtill.generateCriteria("AUDSMFramesMgmt", "START_TIME", startDate, Integer.valueOf(0)));	
			CommonUtil.getPersistence().delete(cri1);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		} 
	}

	/*************************************
	 * Hook for updating the sm compression details; currently empty
	***************************************/
	private static void updateSMMetaTableDetails(Row smDetailsRow,String zipLocation) throws Exception {
	}

}
