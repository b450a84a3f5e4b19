/*
 * Builds an hourly activity-count model for one SID and report: a Mean row and a Threshold row
 * holding 24 hourly columns. createUnusualCountModel reads earlier per-hour statistics from the
 * report's archive table and merges rows for the same hour. It combines them with the mean and
 * standard deviation of the current hourly counts through findCombinedMean and
 * findCombinedStandardDeviation. It sets each hour's threshold to the mean plus three standard
 * deviations. It can also archive the current statistics for the present week floor, and it saves
 * the model only when some hour has a positive mean.
 */
package com.adventnet.sym.adsm.auditing.server.analytics.modeling;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.analytics.AnalyticsServerHandler;
import com.adventnet.sym.adsm.auditing.server.analytics.modeling.classification.NormalDistributionHelper;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AnalyticsCountModelingEngine {
	public static Logger logger = Logger.getLogger("AnalyticsLogger");
	
	/**
	 * Method to create the hourly based normal behavior model 
	 * @param tableName
	 * @param userSid
	 * @param name
	 */
	public static void createUnusualCountModel(Hashtable userHourBasedCount,String tableName,String userSid,
			String name,Long reportId,String domainName,Boolean transferFromTable,String reportObjectGroup,
			int reportingMonthPeriod,long reportingMonthUnixTime,int activityId,String activityType){
		try{
			String normalBehaviourTable = "AUDUnusualCountNormalBehavior";
			Row meanTableRow = new Row(normalBehaviourTable);
			Row thresholdTableRow = new Row(normalBehaviourTable);
			// Stays true unless an existing model is found, which decides between add and update
			// at the end.
			Boolean insertNewRow = true;
			Criteria crit = new Criteria(Column.getColumn(normalBehaviourTable, "SID"), userSid, 0);
			crit = crit.and(new Criteria(Column.getColumn(normalBehaviourTable, "REPORT_ID"), reportId, 0));
			DataObject normalBehaviorDO = CommonUtil.getPersistence().get(normalBehaviourTable, crit);
			// An existing model is taken to have both a Mean row and a Threshold row; those rows
			// are reused and overwritten in place.
			if (!normalBehaviorDO.isEmpty()) {
				insertNewRow = false;
				Criteria meanCrit = crit.and(new Criteria(Column.getColumn(normalBehaviourTable, "STAT_TYPE"), "Mean", 0));
				Iterator<Row> iter = normalBehaviorDO.getRows(normalBehaviourTable, meanCrit);
				meanTableRow = iter.next();
				Criteria threshCrit = crit.and(new Criteria(Column.getColumn(normalBehaviourTable, "STAT_TYPE"), "Threshold", 0));
				Iterator<Row> iter2 = normalBehaviorDO.getRows(normalBehaviourTable, threshCrit);
				thresholdTableRow = iter2.next();
			}
			meanTableRow.set("REPORT_ID", (Object)reportId);
			meanTableRow.set("SID", userSid);
			meanTableRow.set("NAME", name);
			meanTableRow.set("STAT_TYPE", "Mean");
			meanTableRow.set("REPORT_TYPE", reportObjectGroup);
			meanTableRow.set("MONTH_PERIOD", reportingMonthPeriod);
			meanTableRow.set("DOMAIN_NAME", domainName);
			meanTableRow.set("ACTIVITY_ID", activityId);
			meanTableRow.set("ACTIVITY_TYPE", activityType);
			thresholdTableRow.set("REPORT_ID", (Object)reportId);
			thresholdTableRow.set("SID", userSid);
			thresholdTableRow.set("NAME", name);
			thresholdTableRow.set("STAT_TYPE", "Threshold");
			thresholdTableRow.set("REPORT_TYPE", reportObjectGroup);
			thresholdTableRow.set("MONTH_PERIOD", reportingMonthPeriod);
			thresholdTableRow.set("DOMAIN_NAME", domainName);
			thresholdTableRow.set("ACTIVITY_ID", activityId);
			thresholdTableRow.set("ACTIVITY_TYPE", activityType);
			
			// Archived statistics keyed by hour 0 to 23, each holding MEAN, STANDARD_DEVIATION and
			// N_COUNT.
			HashMap<Integer, HashMap> archivedUserMap = new HashMap<Integer, HashMap>();
			String archiveTableName = "AUDUnusualCountArchive_"+reportId;
			try{
				double mean;
				double sd;
				long count;
				Criteria criteria = new Criteria(Column.getColumn(archiveTableName, "TABLE_NAME"), tableName, 0);
				// For S-ALL there is no user filter, so every user's archive rows for this table
				// feed the aggregate model.
				if(!userSid.equalsIgnoreCase("S-ALL")){
					criteria = criteria.and(new Criteria(Column.getColumn(archiveTableName, "USER_SID"), userSid, 0));
				}
				criteria = criteria.and(new Criteria(Column.getColumn(archiveTableName, "WEEK_FLOOR"),reportingMonthUnixTime, 5));
				DataObject initialDO = CommonUtil.getPersistence().get(archiveTableName, criteria);
				if (!initialDO.isEmpty()) {
					Iterator<Row> iter = initialDO.getRows(archiveTableName);
					while(iter.hasNext()){
						Row archiveTablerow = iter.next();
						mean =  ((BigDecimal)archiveTablerow.get("MEAN")).doubleValue();;
						sd = ((BigDecimal)archiveTablerow.get("STANDARD_DEVIATION")).doubleValue();;
						count =  (Long)archiveTablerow.get("N_COUNT");
						// Several archive rows for the same hour, for example from different weeks
						// or users, are folded into one running pooled mean, standard deviation
						// and count.
						if(archivedUserMap.containsKey((int)archiveTablerow.get("HOUR"))){
							HashMap archivedPreviousFloorMap = archivedUserMap.get((int)archiveTablerow.get("HOUR"));
							Double previousMean = (Double)archivedPreviousFloorMap.get("MEAN");
							Double previousSD = (Double)archivedPreviousFloorMap.get("STANDARD_DEVIATION");
							long previousCount = (Long)archivedPreviousFloorMap.get("N_COUNT");
							Double currentMean = findCombinedMean(mean, count, previousMean, previousCount);	
							sd = findCombinedStandardDeviation(mean, sd, count, previousMean, previousSD, previousCount, currentMean);
							count = count + previousCount;
							mean = currentMean ;
							
						}
						HashMap archivedHourMap = new HashMap();
						archivedHourMap.put("MEAN", mean);
						archivedHourMap.put("STANDARD_DEVIATION", sd);
						archivedHourMap.put("N_COUNT", count);
						archivedUserMap.put((int)archiveTablerow.get("HOUR"),archivedHourMap);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			
			double totalMean = 0;
			for(int hourIterator = 0;hourIterator <= 23;hourIterator++){
				// The input table is keyed by Long hours, so Integer keys would not match.
				ArrayList hourCountInput = (ArrayList)userHourBasedCount.get((long)hourIterator);
				double tableMean = 0;
				double tableStandardDeviation = 0 ;
				long tableN = 0;
				double archiveMean = 0;
				double archiveStandardDeviation = 0 ;
				long archiveN = 0;
				// An hour with no counts contributes mean 0 and n 0, which leaves only the archive
				// values for that hour.
				if(hourCountInput != null && hourCountInput.size() > 0) {
					JSONObject tableMeanSd = NormalDistributionHelper.getInstance().calculateMeanAndSDForInput(hourCountInput);
					tableMean = (double)tableMeanSd.get("mean");
					tableStandardDeviation = (double)tableMeanSd.get("standardDeviation");
					tableN = hourCountInput.size();
				}
				
				if(archivedUserMap.containsKey(hourIterator)) {
					HashMap archiveMap = archivedUserMap.get(hourIterator);
					archiveMean = (double)archiveMap.get("MEAN");
					archiveStandardDeviation = (double) archiveMap.get("STANDARD_DEVIATION");
					archiveN = (long) archiveMap.get("N_COUNT");
				}
				
				double finalMean =  findCombinedMean(tableMean, tableN, archiveMean, archiveN);
				double finalStandardDeviation = findCombinedStandardDeviation(tableMean,tableStandardDeviation,tableN,archiveMean,archiveStandardDeviation,archiveN,finalMean);
				// For example, mean 6 with standard deviation 2 gives a threshold of 12. Both
				// values are rounded to whole counts.
				double finalThreshold = finalMean + (3 * finalStandardDeviation);
				totalMean = totalMean + finalMean;
				meanTableRow.set("HOUR_"+hourIterator+"_COUNT", Math.round(finalMean));
				thresholdTableRow.set("HOUR_"+hourIterator+"_COUNT", Math.round(finalThreshold));
				// Archives this table's own statistics, not the combined ones, for the current
				// week floor. It updates the existing row for that user, hour and floor if there
				// is one, and inserts a new row otherwise.
				if(transferFromTable && (tableN>0)){
					Criteria archiveCrit = new Criteria(Column.getColumn(archiveTableName, "USER_SID"), (Object)userSid, 0);
					archiveCrit = archiveCrit.and(new Criteria(Column.getColumn(archiveTableName, "HOUR"), (Object)hourIterator, 0));
					archiveCrit = archiveCrit.and(new Criteria(Column.getColumn(archiveTableName, "WEEK_FLOOR"), (Object)TimeUtil.getFromFloor(0), 0));
					DataObject dObj = DataAccess.get(archiveTableName, archiveCrit);
					if(dObj.isEmpty()){
						Row archiveInsertRow = new Row(archiveTableName);
						archiveInsertRow = setValuesForCountArchive(archiveInsertRow,tableName,userSid,hourIterator,tableMean,tableStandardDeviation,tableN);
						AnalyticsServerHandler.insertDataInToTable(archiveInsertRow);
					}else{
						Row archiveInsertRow = dObj.getFirstRow(archiveTableName);
						archiveInsertRow = setValuesForCountArchive(archiveInsertRow,tableName,userSid,hourIterator,tableMean,tableStandardDeviation,tableN);
						dObj.updateRow(archiveInsertRow);
						CommonUtil.getPersistence().update(dObj);
					}
				}
			}
			// A zero total means no activity in any hour, so the model is not saved. Archive rows
			// written above stay written.
			if(totalMean > 0){
				if (insertNewRow) {
					normalBehaviorDO.addRow(meanTableRow);
					normalBehaviorDO.addRow(thresholdTableRow);
					CommonUtil.getPersistence().add(normalBehaviorDO);
				} else {
					normalBehaviorDO.updateRow(meanTableRow);
					normalBehaviorDO.updateRow(thresholdTableRow);
					CommonUtil.getPersistence().update(normalBehaviorDO);
				}
			}
		}catch(Exception e){
			logger.log(Level.INFO, "analytics:exception while creating unusual count model for userSid:"+userSid);
			e.printStackTrace();
		} 
	}

	/**
	 * Count-weighted mean: mean 4 with n 2 and mean 10 with n 1 give (8+10)/3 = 6. When both
	 * counts are 0, 0/0 gives NaN, which is returned as 0.
	 */
	public static double findCombinedMean(double tableMean,long tableN, double archiveMean,long archiveN) {
		double mean = ((tableMean*tableN) + (archiveMean*archiveN))/(tableN+archiveN);
		return  !Double.isNaN(mean) ? mean : 0.0;
	}
	
	/**
	 * Pooled sample variance: each group's (n-1)·sd² plus n times its squared distance to the
	 * combined mean, divided by total n minus 1. For means 4 (n 2) and 10 (n 1), both with sd 0
	 * and combined mean 6, this is (8+16)/2 = 12, so about 3.46. A single sample overall gives
	 * 0/0, which returns 0.
	 */
	public static double findCombinedStandardDeviation(double tableMean,double tableStandardDeviation,long tableN,double archiveMean,double archiveStandardDeviation,long archiveN,double combinedMean) {
	
		double combinedVariance = (((tableN - 1) * (tableStandardDeviation * tableStandardDeviation)) + ((archiveN - 1) * (archiveStandardDeviation * archiveStandardDeviation)) + (tableN * Math.pow((tableMean - combinedMean), 2)) + (archiveN * Math.pow((archiveMean - combinedMean), 2)))/((tableN + archiveN - 1));
		double sqrt = Math.sqrt(combinedVariance);
		return !Double.isNaN(sqrt) ? sqrt : 0.0;
	}
	
	/**
	 * Fills the archive key columns and this table's statistics. WEEK_FLOOR takes the same current
	 * floor that the lookup before the update uses.
	 */
	private static Row setValuesForCountArchive(Row archiveInsertRow,String tableName,String userSid,int hourIterator, double tableMean, double tableStandardDeviation, long tableN) {
		archiveInsertRow.set("TABLE_NAME", tableName);
		archiveInsertRow.set("WEEK_FLOOR", TimeUtil.getFromFloor(0));
		archiveInsertRow.set("USER_SID", userSid);
		archiveInsertRow.set("HOUR", hourIterator);
		archiveInsertRow.set("MEAN", tableMean);
		archiveInsertRow.set("STANDARD_DEVIATION", tableStandardDeviation);
		archiveInsertRow.set("N_COUNT", tableN);
		return archiveInsertRow;
	}
	
}
