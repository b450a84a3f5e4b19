/*
 * Builds the input data for anomaly analytics. For each configured domain, it reads the enabled
 * reference and configuration rows and pulls aggregated event rows for a time window, either
 * through the DE search API or through SQL made by the query builder. The rows are written to the
 * reference row's table through FileWriterObject. analyticsTaskCrunch drives the run,
 * analyticDomainCruncher fills the input map, and defaultAnalyticsCruncher picks the window(s) and
 * the query route. After each report, LAST_UPDATED_TIME in AUDAnalyticsReference moves to the
 * window end so the next run starts there. Timing, batch settings and per-report details are
 * static and shared by every caller; clearCrunchSavedTime resets the timing state at the start of
 * each crunch.
 */
package com.adventnet.sym.adsm.auditing.server.analytics.crunching;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.analytics.AnalyticsServerHandler;
import com.adventnet.sym.adsm.auditing.server.analytics.checking.AnalyticsCheckingEngine;
import com.adventnet.sym.adsm.auditing.server.analytics.modeling.AnalyticsModelingEngineUtils;
import com.adventnet.sym.adsm.auditing.server.compliance.DataCruncher;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.FileWriterObject;
import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilder;
import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilderAPI;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.commons.datarepository.DRQueryType;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.net.ConnectException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsInputEngine {

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a reference to a
	 * half-built instance.
	 */
	private volatile static AnalyticsInputEngine instance = null;
	/**
	 * Static, but set only by the private constructor, so it is populated once getInstance has
	 * created the instance; the SQL paths in getMinValueFromTheTable and defaultAnalyticsCruncher
	 * rely on it.
	 */
	private static QueryBuilder queryBuilder= null;
	public static Logger logger = Logger.getLogger("AnalyticsLogger");
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	/**
	 * Maps a lower-cased table name to two comma-separated column names.
	 * deleteAlreadyPresentDuplicateInputValues combines these with REPORT_ID and DOMAIN_NAME to
	 * find rows to replace.
	 */
	public static HashMap deletionColumnTable = new HashMap<>();
	/**
	 * Start, end and total of the last crunch, in seconds since the epoch, not milliseconds; all
	 * three are zeroed by clearCrunchSavedTime.
	 */
	public static long startTimeForCrunch = 0;
        public static long endTimeForCrunch = 0;
        public static long totalTimeForCrunch = 0;
        /**
         * The 10000 default is replaced in the static block. The value is used as the JDBC fetch
         * size, as the row count that triggers a flush in getAndPutRowsForQuery, and as the DE
         * page size.
         */
        public static int batchSize= 10000;
        public static Boolean isBatchEnabled = false;
        public static Boolean istestingMode = false;
        /**
         * Grows with one entry per domain and report during a crunch and is emptied at the start
         * of the next one, so it holds only the latest run.
         */
        public static StringBuilder reportwiseCrunchDetails = new StringBuilder();
	static
	{
		deletionColumnTable.put("audusualusercomputermapping", "USERNAME,SERVER_NAME");
		deletionColumnTable.put("audusualclientservermapping", "CLIENT_NAME,SERVER_NAME");
		deletionColumnTable.put("audusualprocesses", "SOURCE,PROCESS_NAME");
                // Runs once at class load. A missing or non-numeric analyticsBatchSize makes
                // Integer.parseInt throw, which fails class initialization. Boolean.parseBoolean
                // treats null or any text other than "true" as false.
                batchSize = Integer.parseInt(AnalyticsServerHandler.getInstance().getAnalyticsParams("common","analyticsBatchSize"));
                isBatchEnabled = Boolean.parseBoolean(AnalyticsServerHandler.getInstance().getAnalyticsParams("common","analyticsBatchEnabled"));
                istestingMode = Boolean.parseBoolean(AnalyticsServerHandler.getInstance().getAnalyticsParams("common","testingMode"));
	}
	public static AnalyticsInputEngine getInstance() {

		// Double-checked locking: the unsynchronized test skips the lock once the instance exists,
		// and the second test inside the lock stops two threads that both saw null from building
		// two instances.
		if (instance == null) {
			synchronized (AnalyticsInputEngine.class) {
				if (instance == null) {
					instance = new AnalyticsInputEngine();
				}
			}
		}
		return instance;
	}

	private AnalyticsInputEngine(){
		queryBuilder = QueryBuilderAPI.getInstance().getQueryBuilder();
	}
	
	/**
	 * Returns false only while a domain is still too new. Both parameters are parsed as longs and
	 * default to 0 when absent. The added time is in milliseconds, since it is compared with
	 * currentTimeMillis. Example: added at T with a 7-day minimum gives false until T + 7*86400000
	 * = T + 604800000 ms. A missing or zero added time always returns true.
	 */
	public Boolean domainAddedAfterDaysCheckSatsified(String domainName){
		logger.log(Level.INFO,"Analytics:domainAddedAfterDaysCheckSatsified:domainName:"+domainName);
		Long domainCrunchMinDays = 0L;
		Long domainAddedTime = 0L;
		
		String temp=AnalyticsServerHandler.getInstance().getAnalyticsParams("common", "domainCrunchMinDays");
		if(temp!=null){
			logger.log(Level.INFO,"Analytics:domainAddedAfterDaysCheckSatsified:domainCrunchMinDays:string:"+temp);
			domainCrunchMinDays=Long.parseLong(temp);
		}
		
		temp=AnalyticsServerHandler.getInstance().getAnalyticsParams(domainName, "domainAddedTime");
		if(temp!=null){
			logger.log(Level.INFO,"Analytics:domainAddedAfterDaysCheckSatsified:domainAddedTime:string:"+temp);
			domainAddedTime=Long.parseLong(temp);	
		}
		// The domainAddedTime>0L guard makes domains with no recorded add time pass immediately,
		// whatever the minimum day count.
		if(domainAddedTime>0L && (domainAddedTime+86400000L*domainCrunchMinDays)>System.currentTimeMillis()){
			logger.log(Level.INFO,"Analytics:domainAddedAfterDaysCheckSatsified:return false");
			return false;
		}
		return true;
	}
	
	/**
	 * Reads IS_ENABLED from the first AUDAnalyticsSettings row whose REF_UNIQUE_ID matches.
	 * Returns false when there is no such row or when the lookup throws; the exception is printed,
	 * not rethrown.
	 */
	public Boolean isProfileEnabled(Long refId){
		try{
			Criteria crit = new Criteria(Column.getColumn("AUDAnalyticsSettings","REF_UNIQUE_ID"),refId,QueryConstants.EQUAL);
			DataObject dObj = DataAccess.get("AUDAnalyticsSettings", crit);
			if(!dObj.isEmpty()){
				Row sfrow = dObj.getFirstRow("AUDAnalyticsSettings");
				Boolean isEnabled = (Boolean) sfrow.get("IS_ENABLED");
				logger.log(Level.INFO,"Analytics:isProfileEnabled for setting id:"+refId+" ,is:"+isEnabled);
				return isEnabled;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
    
	
	/**
	 * Entry point for a full crunch. It resets the timing state, reads the first-time flag once,
	 * walks each configured domain that passes the age check, and crunches each enabled reference
	 * row of that domain. It clears the first-time flag only after every domain has been handled,
	 * then records the end and total time in seconds.
	 */
	public void analyticsTaskCrunch(){
		logger.log(Level.INFO,"Analytics: Crunching Initiated");
                clearCrunchSavedTime();
                startTimeForCrunch = (System.currentTimeMillis()/1000);
		// Read once before the loop so every domain in this run gets the same first-time four-week
		// backfill. A missing parameter parses to false.
		Boolean firstTimeAnalyticCrunch=Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("firstTimeAnalyticCrunch"));
		
		// The three lists are read by the same index i, so they are assumed to be parallel and of
		// equal length; a shorter flat or DNS list throws inside the per-domain try.
		HashMap<String,ArrayList<String>> domainMap=DomainHandler.getConfiguredDomainsList();
		ArrayList<String> DomainNameList=domainMap.get("DomainNameList");
		ArrayList<String> DomainDnsNameList=domainMap.get("domainDnsNameList");
		ArrayList<String> DomainFlatNameList=domainMap.get("DomainFlatNameList");

		// Declared outside the domain loop, so it collects table names from every domain handled
		// so far in this run, not just the current one. Only UNUSUAL TIME rows consult it.
		ArrayList<String> categories = new ArrayList<String>();
		for( int i=0;i<DomainNameList.size();i++)	{
			// Each domain has its own try, so an exception in one domain is printed and the loop
			// moves on to the next.
			try {
				Boolean domainCheckResult = domainAddedAfterDaysCheckSatsified(DomainNameList.get(i));
				if(domainCheckResult){
					// The join query is not filtered by domain. It loads every reference row with
					// its configuration, and the per-domain selection happens in memory on the
					// DataObject below.
					SelectQuery sq = new SelectQueryImpl(Table.getTable("AUDAnalyticsReference"));
					Join join = new Join("AUDAnalyticsReference", "AUDAnalyticsInitialConf",new String[]{"CONF_ID"}, new String[]{"CONF_ID"} , Join.INNER_JOIN);
					sq.addJoin(join);
					sq.addSelectColumn(Column.getColumn("AUDAnalyticsReference","*"));
					sq.addSelectColumn(Column.getColumn("AUDAnalyticsInitialConf","*"));
					
					DataObject dob = DataAccess.get(sq);
					if(!dob.isEmpty()){
						//Filter tables in AUDAnalyticsReference for each domain.
						Column col = Column.getColumn("AUDAnalyticsReference","DOMAIN_NAME");
						Criteria criteria = new Criteria(col,DomainNameList.get(i),QueryConstants.EQUAL);
						Iterator iter = dob.getRows("AUDAnalyticsReference",criteria);
						while(iter.hasNext()){
							Row referenceTablerow = (Row)iter.next();
							String tableName = (String)referenceTablerow.get("TABLE_NAME");
							//Get confRow
							Column col2 = Column.getColumn("AUDAnalyticsInitialConf","CONF_ID");
							Criteria criteria2 = new Criteria(col2,(Long)referenceTablerow.get("CONF_ID"),QueryConstants.EQUAL);
							Iterator iter2 = dob.getRows("AUDAnalyticsInitialConf",criteria2);
							// next() is called without hasNext(). The inner join means each
							// reference row in the DataObject has a configuration row with the
							// same CONF_ID.
							Row initialConfRow = (Row)iter2.next();
							String anomalyType = (String)initialConfRow.get("ANOMALY_TYPE");
							if(isProfileEnabled((Long) referenceTablerow.get("REF_UNIQUE_ID"))){
								//An UNUSUAL TIME table already covered for this domain is not crunched again
								if(!(anomalyType.equalsIgnoreCase("UNUSUAL TIME") && categories.contains(tableName))){
									categories.add(tableName);
									analyticDomainCruncher(DomainNameList.get(i),DomainFlatNameList.get(i),DomainDnsNameList.get(i),referenceTablerow,initialConfRow,firstTimeAnalyticCrunch);
								}
								// This runs for enabled UNUSUAL RESOURCE rows even when the crunch
								// above was skipped. The cast to int needs ACTIVITY_ID to come
								// back as an Integer.
								if(anomalyType.startsWith("UNUSUAL RESOURCE")){
									updateLastModelledTimeInSettings(DomainNameList.get(i),(int)initialConfRow.get("ACTIVITY_ID"));
								}
							}
						}
					}
					logger.log(Level.INFO,"Analytics:categories:"+categories);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reset only after all domains, so a failure in one domain still leaves the flag cleared
		// and the next run will not repeat the backfill.
		if(firstTimeAnalyticCrunch==true){
			ADSMPersUtil.updateSyMParameter("firstTimeAnalyticCrunch","false");
		}
		logger.log(Level.INFO,"Analytics: Crunching Completed");
                endTimeForCrunch = (System.currentTimeMillis()/1000);
                // Difference of two second-resolution stamps, so a crunch that finishes within the
                // same second reports 0.
                totalTimeForCrunch = endTimeForCrunch - startTimeForCrunch;
	}
        
        /**
         * Logs the previous run's totals and report details before zeroing them;
         * analyticsTaskCrunch calls it first so the values describe only the current run.
         */
        public void clearCrunchSavedTime(){
            logger.log(Level.INFO,"Analytics: Crunching: StartTime: "+startTimeForCrunch+" EndTime: "+endTimeForCrunch+" TotalTime "+totalTimeForCrunch);
            logger.log(Level.INFO,"Analytics: Crunching: ReportWise: "+reportwiseCrunchDetails);
            startTimeForCrunch=0;
            endTimeForCrunch=0;
            totalTimeForCrunch=0;
            reportwiseCrunchDetails.setLength(0);
        }    
        
        /**
         * Reflects whatever the static fields hold: the last finished run, or a run in progress
         * (end and total still 0), or zeros if nothing has run since a clear.
         */
        public String getCrunchSavedTime(){
            String crunchTimeDetails = "";
            crunchTimeDetails = "Crunching: \n"+"\tStartTime: "+startTimeForCrunch+" \n"+"\tEndTime: "+endTimeForCrunch+" \n\tTotalTime "+totalTimeForCrunch;
            return crunchTimeDetails;
        }
        
        public String getReportwiseCrunchSavedTime(){
            return reportwiseCrunchDetails.toString();
        }
	
        
	/*
	 * This method is used to update the last modelled details in AUDAnalyticsSettings
	 * @param domainName and the activity id
	 */
	   public void updateLastModelledTimeInSettings(String domainName,int activityId){
	       try {
	           // Matches every settings row for this activity and domain. All of them get the same
	           // timestamp and status and are written in one DataAccess.update; failures are only
	           // logged, so a failed write leaves the old values.
	           Criteria crit = new Criteria(Column.getColumn("AUDAnalyticsSettings", "ACTIVITY_ID"), activityId, QueryConstants.EQUAL);
	           crit = crit.and(new Criteria(Column.getColumn("AUDAnalyticsSettings", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL));
	           
	           DataObject symParamDO= DataAccess.get("AUDAnalyticsSettings", crit);   
	           if(!symParamDO.isEmpty()){
	               for (Iterator<Row> iter= symParamDO.getRows("AUDAnalyticsSettings"); iter.hasNext();) {
	                   Row symParamRow= iter.next();
	                   // LAST_MODELLED_TIME is stored in milliseconds, while LAST_UPDATED_TIME in
	                   // AUDAnalyticsReference is kept in seconds.
	                   symParamRow.set("LAST_MODELLED_TIME", System.currentTimeMillis());
	                   
			   String statusMessage = rb.getString("adap.adanalytics.status.modelling_success");
			   symParamRow.set("STATUS",statusMessage);		
			   
	                   symParamDO.updateRow(symParamRow);
	               }
	               DataAccess.update(symParamDO);
	               logger.log(Level.INFO, "Parameter updated in AUDAnalyticsSettings:- domainName: "+domainName+" and activityId: "+activityId);
	           }
	           else {
	               logger.log(Level.INFO, "no entry available in the AUDAnalyticsSettings for :- domainName: "+domainName+" and activityId: "+activityId);
	           }
	       } catch (Exception ex) {
	           logger.log(Level.WARNING, "Caught exception while updating lastUpdatedTime in AUDAnalyticsSettings: domainName: "+domainName+" and activityId: "+activityId);
	       }
	   }
	   
	/**
	 * Turns one reference row and its configuration row into the string-keyed input map that
	 * defaultAnalyticsCruncher reads. On a first-time crunch it also writes a starting
	 * LAST_UPDATED_TIME before crunching. Any exception is printed and ends this report only.
	 */
	public void analyticDomainCruncher(String domainName, String domainFlatName, String domainDnsName,
			Row referenceTablerow, Row initialConfRow, Boolean firstTimeAnalyticCrunch ){
		logger.log(Level.INFO, "Analytics:adanalytics:unusualCountCruncher");
		HashMap inputMap = new HashMap();

		try {
                    logger.log(Level.INFO, "adanalytics schedule for " + domainName + " and for " + referenceTablerow);
                    reportwiseCrunchDetails.append("\n DomainName: "+domainName+" ");
                    String tempTableName = (String) referenceTablerow.get("TABLE_NAME");
                    // Equivalent to "checker enabled OR table is not AUDUsualUserComputerMapping",
                    // so AUDUsualUserComputerMapping is crunched only while the user-computer
                    // resource checker is enabled; every other table always goes through.
                    if(!(AnalyticsCheckingEngine.getUserCompResourceCheckerEnabled()==false) || !tempTableName.equalsIgnoreCase("AUDUsualUserComputerMapping")){
                        inputMap.put("referenceTable", (String) initialConfRow.get("REFERENCE_TABLE"));
                        inputMap.put("tableName", (String) referenceTablerow.get("TABLE_NAME"));

                        inputMap.put("domainFlatName", domainFlatName);
                        inputMap.put("domainDNSName", domainDnsName);
                        inputMap.put("domainName", domainName);

                        // MONITOR_IDS_STRING is put inside IN (...) as is, so it must already be a
                        // comma-separated list. Example: monitors "4,9" and extra criteria "X=1"
                        // give "MONITOR_ID IN (4,9) AND (X=1)". A null or empty EXTRA_CRITERIA
                        // leaves just the IN clause.
                        String sCrit = "MONITOR_ID IN (" + (String) referenceTablerow.get("MONITOR_IDS_STRING") + ")";

                        if (initialConfRow.get("EXTRA_CRITERIA")!= null) {
                            if (!((String) initialConfRow.get("EXTRA_CRITERIA")).equals("")) {
                                sCrit = sCrit + " AND (" + (String) initialConfRow.get("EXTRA_CRITERIA") + ")";
                            }
                        }

                        inputMap.put("searchCriteria", sCrit);
                        // The map values are strings because defaultAnalyticsCruncher and
                        // getDEParamsForAnalytics parse them with Long.parseLong. A null column
                        // here throws and skips this report.
                        inputMap.put("reportId", ((Long) referenceTablerow.get("REPORT_CV_ID")).toString());
                        inputMap.put("conf_id", ((Long) referenceTablerow.get("CONF_ID")).toString());
                        inputMap.put("cvId", ((Long) referenceTablerow.get("CRUNCH_QUERY_ID")).toString());

                        inputMap.put("lastUpdatedTime", ((Long) referenceTablerow.get("LAST_UPDATED_TIME")).toString());

			// First-time path. It looks up a cvId through DBObjectUtil, logs a separate map
			// describing the reference table, and stores the value from
			// getUnixTimeForTheMonthPeriod(1) both in AUDAnalyticsReference and in inputMap as the
			// starting lastUpdatedTime.
			if (firstTimeAnalyticCrunch) {
                            HashMap firstTimeAnalyticCrunchMap = new HashMap();
                            firstTimeAnalyticCrunchMap.put("tableName", (String) initialConfRow.get("REFERENCE_TABLE"));

                            firstTimeAnalyticCrunchMap.put("domainFlatName", domainFlatName);
                            firstTimeAnalyticCrunchMap.put("domainDNSName", domainDnsName);
                            firstTimeAnalyticCrunchMap.put("domainName", domainName);
				
                            String getMinCvIdValue = "AUDCVConfig:cv_id:130000";
                            Long getMinReportId = DBObjectUtil.getUVHValues("AUDCVConfig",getMinCvIdValue);
		
                            firstTimeAnalyticCrunchMap.put("cvId", getMinReportId.toString());
                            firstTimeAnalyticCrunchMap.put("ANALYTICINPUTTABLE", "TABLE:" + (String) initialConfRow.get("REFERENCE_TABLE"));
                            logger.log(Level.INFO, "Analytics:firstTimeAnalyticCrunchMap:" + firstTimeAnalyticCrunchMap);

                            long nextDayFloor = AnalyticsModelingEngineUtils.getUnixTimeForTheMonthPeriod(1);
                            logger.log(Level.INFO, "Analytics:nextDayFloor:" + nextDayFloor);

                            // Written before crunching, so the stored time changes even if
                            // defaultAnalyticsCruncher later fails before its own final update.
                            updateLastUpdatedTime((String) referenceTablerow.get("TABLE_NAME"), domainName, nextDayFloor);

                            inputMap.put("lastUpdatedTime", Long.toString(nextDayFloor));
                        }
                        logger.log(Level.INFO, "Analytics:unusualCountCruncher:inputMap:" + inputMap);

			defaultAnalyticsCruncher(inputMap,firstTimeAnalyticCrunch);
                    }
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds SQL from the map's cvId with no extra search criteria and runs it through
	 * getRowsForQuery. Returns TIME_GENERATED from the first row, which must be a Long, or 0 when
	 * there are no rows or anything throws.
	 */
	public long getMinValueFromTheTable(HashMap inputMap ){
		try {
			String sqlQuery = queryBuilder.getSQLString(Long.parseLong((String) inputMap.get("cvId")), 0L, "", inputMap, "", new HashMap(), 0);
			logger.log(Level.INFO,"Analytics:getMinValueFromTheTable:sqlQuery:"+sqlQuery);
			ArrayList rowsList = new ArrayList();
			getRowsForQuery(sqlQuery,rowsList,inputMap.get("tableName").toString());
			if (rowsList.size()>0) {
				Row inputRow = (Row) rowsList.get(0);
				long minTime = (long) inputRow.get("TIME_GENERATED");
				return minTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Sets LAST_UPDATED_TIME on every AUDAnalyticsReference row for this table and domain and
	 * saves them in one update. No match is only logged. An exception is logged without
	 * rethrowing, so the caller cannot tell the time was not moved.
	 */
	public void updateLastUpdatedTime(String tableName, String domainName, Long newUpdatedTime) {
		try {
			Criteria crit = new Criteria(
					Column.getColumn("AUDAnalyticsReference", "TABLE_NAME"), tableName, QueryConstants.EQUAL);
			crit = crit.and(new Criteria(Column.getColumn("AUDAnalyticsReference", "DOMAIN_NAME"), domainName,
					QueryConstants.EQUAL));

			DataObject symParamDO = DataAccess.get("AUDAnalyticsReference", crit);
			if (!symParamDO.isEmpty()) {
				for (Iterator<Row> iter = symParamDO.getRows("AUDAnalyticsReference"); iter.hasNext();) {
					Row symParamRow = iter.next();

					symParamRow.set("LAST_UPDATED_TIME", newUpdatedTime);
					symParamDO.updateRow(symParamRow);
				}
				DataAccess.update(symParamDO);
				logger.log(Level.INFO,
						"Parameter updated in AUDAnalyticsReference:- tableName: " + tableName
								+ " and newUpdatedTime: " + newUpdatedTime);
			} else {
				logger.log(Level.INFO, "no entry available in the AUDAnalyticsReference for :- tableName: "
						+ tableName );
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while updating lastUpdatedTime in AUDAnalyticsReference: tableName: "
					+ tableName + " and newUpdatedTime: " + newUpdatedTime);
		}
	}
	
	/**
	 * Works out the crunch window(s) in seconds, fetches rows for each window by DE or SQL, writes
	 * them, and finally stores toTimeFinal as the new LAST_UPDATED_TIME. The map must hold cvId,
	 * domainName, lastUpdatedTime and tableName as strings, and parseLong throws if cvId or
	 * lastUpdatedTime is missing.
	 */
	public void defaultAnalyticsCruncher(HashMap inputMap,Boolean firstTimeAnalyticCrunch){
		logger.log(Level.INFO,"Analytics:defaultAnalyticsCruncher");
                reportwiseCrunchDetails.append("\n\t"+" CONF_ID: "+inputMap.get("conf_id"));
                reportwiseCrunchDetails.append("\n\t"+" START_TIME: "+(System.currentTimeMillis()/1000));
		Long cvId = Long.parseLong((String) inputMap.get("cvId"));
		String domainName = (String) inputMap.get("domainName");
		Long lastUpdatedTime = Long.parseLong((String) inputMap.get("lastUpdatedTime"));
		logger.log(Level.INFO,"Analytics:lastUpdatedTime:"+lastUpdatedTime);
		// In testing mode the stored time is used unchanged. Otherwise a 0 or 86400 value becomes
		// yesterday's floor, and on normal runs the start is held back to at most one week before
		// today's floor.
		if(istestingMode==false){
				
		if (lastUpdatedTime == null || lastUpdatedTime == 0 || lastUpdatedTime==86400) {
			logger.log(Level.INFO,"Analytics:lastUpdatedTime is null or 0");
			lastUpdatedTime = TimeUtil.getTodayFloor() - 86400;
		}
		else if(firstTimeAnalyticCrunch==false) {
			// Example with today's floor T: a stored L = T - 10*86400 is older than
			// getWeekFloor(1) = T - 604800, so the window starts at T - 604800 instead. L = T -
			// 86400 is kept.
			if ((lastUpdatedTime) < (getWeekFloor(1L))) {
				lastUpdatedTime = getWeekFloor(1L);
			}
		}
		}
		
		Long fromTimefinal = lastUpdatedTime;
		Long toTimeFinal = TimeUtil.getTodayFloor();
		
		// A first-time crunch splits the last four weeks into four windows. With W(n) =
		// getWeekFloor(n) they are W(4)..W(3)-1, W(3)..W(2)-1, W(2)..W(1)-1 and W(1)..today floor.
		// The windows touch without overlap, and the last one ends at today's floor.
		int crunchTimes=1;
		if(firstTimeAnalyticCrunch==true)
			crunchTimes=4;
		
		logger.log(Level.INFO,"Analytics:crunchTimes:"+crunchTimes);
		for(int i=0;i<crunchTimes;i++)
		{
			if(firstTimeAnalyticCrunch==true)
			{
				fromTimefinal = getWeekFloor((4L)-i);
				if(i==(crunchTimes-1)){
					toTimeFinal=TimeUtil.getTodayFloor();
				}
				else
					toTimeFinal = getWeekFloor((4L)-(1+i))-1;
			}
			logger.log(Level.INFO,"Analytics:defaultAnalyticsCruncher:fromTimefinal:"+fromTimefinal+" ,toTimeFinal:"+toTimeFinal);
		
			// An empty or reversed window is skipped. Example: LAST_UPDATED_TIME already equals
			// today's floor, so from == to and nothing is fetched; the stored time is still
			// rewritten after the loop.
			if(fromTimefinal < toTimeFinal) {
				long startTime = System.currentTimeMillis();
				ArrayList rowsList = new ArrayList();
				inputMap.put("FROM",fromTimefinal.toString());
				inputMap.put("TO",toTimeFinal.toString());
                                String tableName = inputMap.get("tableName").toString();
				logger.log(Level.INFO,"Analytics:defaultAnalyticsCruncher:inputmap before query:"+inputMap);
                                // The DE path pages through grouped results. totalUserSidCount
                                // starts at 20000 only as a bound for the first pass and is
                                // replaced by total_groups from each response. Example with
                                // batchSize 10000: startValue goes 1, 10002, 20003, and the loop
                                // stops once startValue reaches total_groups.
                                if (DE.deLegacyViewHandler().isDEView(cvId)) {
                                    try {
                                        logger.log(Level.INFO,"Analytics:DE called for cvId:"+cvId);
                                        Long totalUserSidCount = 20000L;
                                        Integer startValue = 1;
                                        Integer range = batchSize;
                                        while(startValue < totalUserSidCount) {
                                            logger.log(Level.INFO,"Analytics:File Crunch DE:totalUserSidCount:"+totalUserSidCount+" ,startValue:"+startValue+" ,range:"+range);
                                            inputMap.put("startValue", startValue);
                                            inputMap.put("rangeValue", range);
                                            DEParams deParams = getDEParamsForAnalytics(inputMap);
                                            HashMap<String, Object> resultMap = DE.DR().nodeActions().executeSearchQuery(deParams);
                                            JSONObject aggrObj = (JSONObject) resultMap.get("aggrResult");
                                            aggrObj.getJSONArray("terms");
                                            totalUserSidCount = aggrObj.getLong("total_groups");
                                            // Each page is converted and written straight away;
                                            // insertRowsToDB clears rowsList after a successful
                                            // dump, so the list does not build up across pages.
                                            getDERowsForQuery(deParams, resultMap, rowsList, tableName, inputMap);
                                            insertRowsToDB(rowsList, inputMap);
                                            startValue = startValue + range + 1;
                                        }
                                    } catch (ConnectException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
				}else {
					// The SQL path asks the query builder for the report's query with the map's
					// FROM/TO and search criteria, fills in the database-specific placeholders,
					// then streams and writes the rows in batches.
					String sqlQuery = queryBuilder.getSQLString(cvId, 0L, "", inputMap, (String) inputMap.get("searchCriteria"), new HashMap(), 0);
                                        sqlQuery = replaceAnalyticsSqlStringPattern(sqlQuery, inputMap);
                                        logger.log(Level.INFO, "Analytics:final2 sql query:" + sqlQuery);
                                        getAndPutRowsForQuery(sqlQuery, rowsList, inputMap.get("tableName").toString(), inputMap);
                                        logger.log(Level.INFO, "Analytics:final2 rowsList came");
				}
				long stopTime = System.currentTimeMillis();
				long elapsedTime = stopTime - startTime;
				logger.log(Level.INFO,"Analytics:elapsedTime for crunch:"+elapsedTime+" for domain:"+domainName);
			} else {
				logger.log(Level.INFO, "analytics:info:no past data");
			}
		}
                reportwiseCrunchDetails.append("\n\t"+" END_TIME: "+(System.currentTimeMillis()/1000)+"\n");
		// After the first-time loop, toTimeFinal is today's floor from the last window, so the
		// next normal run starts from today's floor.
		updateLastUpdatedTime(inputMap.get("tableName").toString(), domainName, toTimeFinal);		
	}
        
        /**
         * Writes the collected rows to inputMap's tableName and then clears the list. For the
         * three mapping tables, the matching existing rows are deleted first so a re-crunched pair
         * replaces its old row. An exception is printed and leaves the list as it was. An empty
         * list does nothing.
         */
        public void insertRowsToDB(ArrayList rowsList, HashMap inputMap) {
        try {
            if (rowsList.size() > 0) {
                if ((inputMap.get("tableName").toString().contains("AUDUsualUserComputerMapping")) || (inputMap.get("tableName").toString().contains("AUDUsualClientServerMapping")) || (inputMap.get("tableName").toString().contains("AUDUsualProcesses"))) {
                    deleteAlreadyPresentDuplicateInputValues((String) inputMap.get("tableName"), rowsList);
                }
                logger.log(Level.INFO, "Analytics:writing rowsList to table:" + inputMap.get("tableName")+" RowList Size: " + rowsList.size());
                FileWriterObject.getInstance().dumpRows((String) inputMap.get("tableName"), rowsList, System.currentTimeMillis());
                rowsList.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }
        
        /**
         * Translates the input map into DE view parameters. page_size and row_from default to
         * 20000 and 1, sorting is on USER_SID (descending unless sortOrder is given), and FROM/TO
         * must already be in the map as second strings. Comma-separated domain values become OR
         * expressions.
         */
        public DEParams getDEParamsForAnalytics(HashMap inputMap) {
        DEParams deParams = new DEParams();
        deParams.viw.element_id = Long.parseLong((String) inputMap.get("cvId"));
        deParams.viw.rtable.page_size = inputMap.containsKey("rangeValue") ? (Integer) inputMap.get("rangeValue") : 20000;
        deParams.viw.rtable.row_from = inputMap.containsKey("startValue") ? (Integer) inputMap.get("startValue") : 1;
        String sortCol = "USER_SID";
        deParams.viw.query.sort_col_list.add(sortCol);
        deParams.viw.query.sort_col_order.add(inputMap.containsKey("sortOrder") ? (String) inputMap.get("sortOrder") : "desc");
        deParams.viw.from_time = Long.parseLong((String) inputMap.get("FROM"));
        deParams.viw.to_time = Long.parseLong((String) inputMap.get("TO"));
        deParams.viw.domain_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputMap.get("domainName"), "OR", true, true);
        deParams.viw.domain_dns_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputMap.get("domainDNSName"), "OR", true, true);
        deParams.viw.domain_flat_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputMap.get("domainFlatName"), "OR", true, true);
        deParams.viw.business_hour = 0;
        deParams.viw.query.search_text = (String) inputMap.get("searchCriteria");
        deParams.viw.time_zone_id = TimeUtil.getTimeZoneId();
        try {
            // If building the query object throws, the failure is only printed and query.obj is
            // left as DEParams created it, which getDERowsForQuery then reads.
            deParams.viw.query.obj = DE.deLegacyViewHandler().buildDRQuery(deParams.viw.element_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.log(Level.INFO, "Analytics:DE Params:" + deParams);
        return deParams;
    }

	/**
	 * Returns today's floor minus weekTime weeks, in seconds. Example: weekTime 1 gives T -
	 * 7*86400 = T - 604800. The Date round trip only converts to milliseconds and back, so the
	 * result keeps the floor's time of day.
	 */
	public Long getWeekFloor(Long weekTime) {

		Date dt1 = new Date();
		Long todayFloor = TimeUtil.getTodayFloor();
		long dateOffset=1000L*86400*(weekTime*7);
		dt1.setTime((todayFloor*1000L)-dateOffset);
		return Long.valueOf(dt1.getTime())/1000L;
	}
	
	/**
	 * For each new row, this deletes stored rows that share the table's two configured columns
	 * plus REPORT_ID and DOMAIN_NAME, all compared as strings. The column pair comes from
	 * deletionColumnTable by the lower-cased table name. A row missing one of these values throws
	 * inside the per-row try, is logged, and the loop continues.
	 */
	public void deleteAlreadyPresentDuplicateInputValues(String tableName, ArrayList rowsList) {
		try {
			String columnNames = (String)deletionColumnTable.get(tableName.toLowerCase());
			String[] columnList = columnNames.split(",");
			
			DataObject symParamDO = null;
			for(int listEntry = 0; listEntry < rowsList.size(); listEntry++) {
				Row row = (Row)rowsList.get(listEntry);
				try {
					Criteria crit = new Criteria(Column.getColumn(tableName, columnList[0]), row.get(columnList[0]).toString(), QueryConstants.EQUAL);
					crit= crit.and(new Criteria(Column.getColumn(tableName, columnList[1]), row.get(columnList[1]).toString(), QueryConstants.EQUAL));
					crit= crit.and(new Criteria(Column.getColumn(tableName, "REPORT_ID"), row.get("REPORT_ID").toString(), QueryConstants.EQUAL));
					crit= crit.and(new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), row.get("DOMAIN_NAME").toString(), QueryConstants.EQUAL));
					symParamDO= DataAccess.get(tableName, crit);
					if(!symParamDO.isEmpty()) {
						symParamDO.deleteRows(tableName, crit);
					}
				} catch (Exception ex) {
					logger.log(Level.WARNING, "Caught exception while deleting input from table:"+tableName, ex);
				}
			}
			if(symParamDO != null) {
				DataAccess.update(symParamDO);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
        
        /**
         * Replaces the query template's placeholders with expressions for the detected database:
         * mysql, mssql, or otherwise PostgreSQL-style functions. HOURVALUE and DAYOFWEEKVALUE come
         * from TIME_GENERATED seconds, and PROCESSNAME keeps the part of APPLICATION_NAME after
         * its last backslash. On an exception, the query is returned with whatever replacements
         * were done so far.
         */
        public String replaceAnalyticsSqlStringPattern(String sqlQuery, HashMap inputMap) {
        logger.log(Level.INFO, "Analytics:replaceAnalyticsSqlStringPattern starting sqlQuery:" + sqlQuery);
        try {
            String dbName = CommonUtil.getDBServerName();
            logger.log(Level.INFO, "Analytics:replaceAnalyticsSqlStringPattern:dbname:" + dbName);
            if (dbName.equalsIgnoreCase("mysql")) {
                sqlQuery = sqlQuery.replace("${HOURVALUE}", "HOUR(FROM_UNIXTIME(TIME_GENERATED))");
                sqlQuery = sqlQuery.replace("${DAYOFWEEKVALUE}", "DAYOFWEEK(FROM_UNIXTIME(TIME_GENERATED))");
                // The backslash counts differ between branches because each database has its own
                // string-literal and LIKE escaping; the Java escaping doubles them again.
                sqlQuery = sqlQuery.replace("${PROCESSNAME}", "(CASE WHEN APPLICATION_NAME LIKE '%\\\\\\\\%' THEN SUBSTRING_INDEX(APPLICATION_NAME, '\\\\', -1) ELSE APPLICATION_NAME END)");
            } else if (dbName.equalsIgnoreCase("mssql")) {
                // The DATEDIFF between GETUTCDATE and GETDATE adds the server's UTC offset in
                // seconds before the epoch is turned into a date, so the hour and weekday are in
                // server local time.
                sqlQuery = sqlQuery.replace("${HOURVALUE}", "DATEPART(HH,DATEADD(ss,TIME_GENERATED+(DATEDIFF(ss,GETUTCDATE(),GETDATE())),'19700101'))");
                sqlQuery = sqlQuery.replace("${DAYOFWEEKVALUE}", "DATEPART(DW,DATEADD(ss,TIME_GENERATED+(DATEDIFF(ss,GETUTCDATE(),GETDATE())),'19700101'))");
                sqlQuery = sqlQuery.replace("${PROCESSNAME}", "(CASE WHEN APPLICATION_NAME LIKE '%\\%' THEN (RIGHT(APPLICATION_NAME, CHARINDEX('\\', REVERSE(APPLICATION_NAME))-1)) ELSE APPLICATION_NAME END)");
            } else {
	            sqlQuery = sqlQuery.replace("${HOURVALUE}", "DATE_PART('HOUR', TO_TIMESTAMP(TIME_GENERATED))");
	            // PostgreSQL's DOW counts Sunday as 0, so the +1 gives 1..7 with Sunday as 1, the
	            // same numbering as MySQL's DAYOFWEEK.
	            sqlQuery = sqlQuery.replace("${DAYOFWEEKVALUE}", "DATE_PART('DOW', TO_TIMESTAMP(TIME_GENERATED))+1");
	            sqlQuery = sqlQuery.replace("${PROCESSNAME}", "(CASE WHEN APPLICATION_NAME LIKE '%\\\\%' THEN RIGHT(application_name, POSITION('\\' IN REVERSE(APPLICATION_NAME)) -1 ) ELSE APPLICATION_NAME  END)");
            }

            //Common for all DBs
            sqlQuery = sqlQuery.replace("${REPORT_ID}", (String) inputMap.get("reportId"));
            // REPORT_ID is inserted bare, as a number, while the domain name is wrapped in single
            // quotes as a string literal.
            sqlQuery = sqlQuery.replace("${DOMAIN_NAME}", "'" + (String) inputMap.get("domainName") + "'");

            if (sqlQuery.contains("${TIMEFLOOR}")) {
                sqlQuery = sqlQuery.replace("${TIMEFLOOR}", ADAPSQLQueryAPI.getInstance().getMinCrunchTimeValue("TIME_GENERATED", TimeUtil.getTimeZoneOffset(), 0));
            }
            logger.log(Level.INFO, "Analytics:replaceAnalyticsSqlStringPattern:sqlQuery:" + sqlQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sqlQuery;
    }
        
        /**
         * Fills the row by position: valueList element i goes to column position i + 2 of the
         * table. columnList is not read, so valueList must follow the table's column order from
         * that position on.
         */
        public Row setRowWithValueList(String tableName,ArrayList<Object> valueList,ArrayList<String> columnList){
        Row row = new Row(tableName);

        for (int i = 0; i < valueList.size(); i++) {
            row.set((i + 2), valueList.get(i));
        }
        return row;
    }
    
    /**
     * Converts one DE result page into Rows for tableName. Date-histogram queries produce one row
     * per group per time bucket; other aggregate queries produce one row per record. The column
     * list is read from INFORMATION_SCHEMA using the lower-cased table name, leaving out UNIQUE_ID
     * and any name containing "extra". The connection, statement and result set are closed in
     * finally.
     */
    public boolean getDERowsForQuery(DEParams deParams,HashMap<String, Object> resultMap,ArrayList rowsList, String tableName,HashMap inputMap)
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		boolean result=false;
		
		try{
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
            String sql = "SELECT * FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?";
            statement  = connection.prepareStatement(sql);
            statement.setString(1, tableName.toLowerCase());
            resultSet = statement.executeQuery();
			
			ArrayList<String> columnList = new ArrayList<String>();
            while (resultSet.next())
            {
                String columnName = resultSet.getString("COLUMN_NAME");
                
                if (!columnName.equalsIgnoreCase("UNIQUE_ID") && !columnName.contains("extra")) {
                    columnList.add(columnName);
                }
            }
			
        	
			Long cvId = deParams.viw.element_id;
			ArrayList<String> groupByColList = deParams.viw.query.obj.getGroupByColList();
		    int groupByColLen = groupByColList.size();
		    boolean termsDateHistogram = false;
		    if (deParams.viw.query.obj.getQueryType() == DRQueryType.AGGR_TERMS_DATE_HISTOGRAM) {
		    	termsDateHistogram = true;
		    }
		    JSONObject grpObj = (JSONObject) resultMap.get("aggrResult");
		    JSONArray jTermsGroupArr = grpObj.getJSONArray("terms");
		    int totalCount = jTermsGroupArr.length();
		    for (int i = 0; i < totalCount; i++) {
		    	ArrayList<Object> groupByValues = new ArrayList<Object>();
		    	// Histogram groups without a "term" are logged and produce no rows. With a single
		    	// group-by column, term is one value; with several columns, term is an array read
		    	// by position. USER_SID values are normalized through sidFormatChecker.
		    	if (termsDateHistogram) {
		        	JSONObject rowGroupObject = (JSONObject) jTermsGroupArr.getJSONObject(i);
				           if(!rowGroupObject.has("term")){
				                logger.log(Level.INFO,"Analytics: SID Missing: " + inputMap);
				        }else{
				           if (groupByColLen == 1) {
				               for (int j1 = 0; j1 < groupByColLen; j1++) {
									if(groupByColList.get(j1).equalsIgnoreCase("USER_SID")){
										groupByValues.add(AnalyticsServerHandler.sidFormatChecker(rowGroupObject.optString("term")));
									}else{
										groupByValues.add(rowGroupObject.optString("term"));	
									}
									
								}
							
		                    } else {
							for (int j1 = 0; j1 < groupByColLen; j1++) {
								if(groupByColList.get(j1).equalsIgnoreCase("USER_SID")){
									groupByValues.add(AnalyticsServerHandler.sidFormatChecker(rowGroupObject.getJSONArray("term").optString(j1)));
								}else{
									groupByValues.add(rowGroupObject.getJSONArray("term").optString(j1));
								}
								
							}
		                     }
			             JSONArray floorArray = rowGroupObject.getJSONArray("histogram");
			             for (int j2 = 0; j2 < floorArray.length(); j2++) {
			                     ArrayList<Object> valueList = new ArrayList<Object>();
			                     // The empty-string slot sits before the value when the single
			                     // group-by column contains SID and after it otherwise. This lines
			                     // the value up with the table's column order. Example with
			                     // USER_SID: "", sid, time, hour, day, count.
			                     if (groupByColLen == 1 && (groupByColList.get(0).contains("SID"))) {
			                             valueList.add("");
			                     }
			                     for (Object colValues : groupByValues) {
			                             valueList.add(colValues);
			                     }
			                     if (groupByColLen == 1 && !(groupByColList.get(0).contains("SID"))) {
			                         valueList.add("");
			                     }
			                     JSONArray floorCountArray = floorArray.getJSONArray(j2);
				             // Bucket element 0 is an epoch in milliseconds, so it is divided by
				             // 1000 to give seconds, and hour and day of week are derived from
				             // that second value. Element 1 is the bucket's count.
				             valueList.add(Long.valueOf((floorCountArray.getLong(0)) / 1000));			
				             valueList.add(TimeUtil.getHourFromTimeGenerated(Long.valueOf((floorCountArray.getLong(0)) / 1000)));
				             valueList.add(TimeUtil.getDayOfWeek(Long.valueOf((floorCountArray.getLong(0)) / 1000)));
				             valueList.add(floorCountArray.getLong(1));
				             Row row = setRowWithValueList(tableName, valueList, columnList);
				             rowsList.add(row);
				    }
		        }
		    } else {
				// Non-histogram records are positional: the group-by values come first as strings,
				// then one value that is read and stepped over, then one string per stats alias.
				JSONArray recArr = jTermsGroupArr.getJSONArray(i);
				int index = 0;
				ArrayList<Object> valueList = new ArrayList<Object>();
				for (String groupByColName : groupByColList) {
					valueList.add(recArr.get(index++).toString());
		        }
				Object floor =  recArr.get(index++);
				ArrayList<String> statsColAlias = deParams.viw.query.obj.getStatsColAliasList();
				if (statsColAlias != null) {
					for (int istats = 0; istats < statsColAlias.size(); istats++) {
						valueList.add(recArr.getString(index++));
		            }
		        }
				//Adding Report Id, Activity Type, Activity Id and Domain Name
				if(tableName.equalsIgnoreCase("AUDUsualUserComputerMapping")) {
					valueList.add(inputMap.get("reportId"));
					valueList.add(3);
					valueList.add(rb.getString("adap.adanalytics.unusual_logon_resource_by_user"));
					valueList.add(inputMap.get("domainName"));
				}
				Row row = setRowWithValueList(tableName, valueList, columnList);
		        	rowsList.add(row);
		        	
		        }
		    }
		    
		}catch(Exception ex){
			result = false;
			ex.printStackTrace();
		}
		finally
		{
			try{
					if(resultSet!=null)
					{
						resultSet.close();
					}
			}
			catch(SQLException se){
				se.printStackTrace();
			}
			try{
				if(statement!=null)
				{
					statement.close();
				}
			}
			catch(SQLException se){
				se.printStackTrace();
			}
			try{
				if(connection!=null)
				{
					connection.close();
				}
			}
			catch(SQLException se){
				se.printStackTrace();
			}
		}
		return result;
		
	}
	
	/**
	 * Runs the SQL and collects every row in memory, with no batching. Columns are keyed by their
	 * upper-cased, trimmed labels. Returns true even when there are no rows, and false when
	 * anything throws; the connection, statement and result set are closed through
	 * DataCruncher.closeConnection.
	 */
	public boolean getRowsForQuery(String sqlQuery,ArrayList rowsList, String tableName)
	{
		Connection connection = null;
		ResultSet resultSet = null;
		PreparedStatement pstatement = null;
		boolean result=false;
		Object ret=null;
		
		try{
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
			
			pstatement = connection.prepareStatement(sqlQuery);
			resultSet = pstatement.executeQuery();
			
			if(resultSet.next()){
				ResultSetMetaData rsMetaData = resultSet.getMetaData();
				int columnCount = rsMetaData.getColumnCount();
				ArrayList<String> headerList = new ArrayList<String>();
				for (int i= 1; i<= columnCount; i++) {
					headerList.add(rsMetaData.getColumnLabel(i).trim());
				}
				do {
					Row row = new Row(tableName);
					for (int i= 0; i < headerList.size(); i++) {
						// Labels containing NAME, SID, SOURCE or PROCESS_PATH are read as strings,
						// and SID values are normalized. Every other column is tried as a long
						// first, where JDBC turns SQL NULL into 0, and falls back to a string if
						// that read throws.
						if (headerList.get(i).toUpperCase().contains("NAME") || headerList.get(i).toUpperCase().contains("SID") 
							||headerList.get(i).toUpperCase().contains("SOURCE")
							||headerList.get(i).toUpperCase().contains("PROCESS_PATH")) {
							if(headerList.get(i).toUpperCase().contains("SID")){
								row.set(headerList.get(i).toUpperCase(), AnalyticsServerHandler.sidFormatChecker(resultSet.getString(headerList.get(i).toUpperCase())));
							}else{
								row.set(headerList.get(i).toUpperCase(),resultSet.getString(headerList.get(i).toUpperCase()));
							}
							
						} else {
							try {
								row.set(headerList.get(i).toUpperCase(),(Long)resultSet.getLong(headerList.get(i).toUpperCase()));
							} catch (Exception ex) {
								logger.log(Level.INFO, headerList.get(i) + " is not LONG. so getting it as string");
								row.set(headerList.get(i).toUpperCase(), resultSet.getString(headerList.get(i).toUpperCase()));
							}
						}
					}
					//Adding Activity Id and Activity Type to rows
					if(tableName.equalsIgnoreCase("AUDUsualUserComputerMapping")) {
						row.set("ACTIVITY_ID", 3);
						row.set("ACTIVITY_TYPE", rb.getString("adap.adanalytics.unusual_logon_resource_by_user"));
					}
					if(tableName.equalsIgnoreCase("AUDUsualClientServerMapping")) {
						row.set("ACTIVITY_ID", 6);
						row.set("ACTIVITY_TYPE", rb.getString("adap.adanalytics.unusual_remote_access_host"));
					}
					if(tableName.equalsIgnoreCase("AUDUsualProcesses")) {
						row.set("ACTIVITY_ID", 11);
						row.set("ACTIVITY_TYPE", rb.getString("adap.adanalytics.unusual_process_activity_host"));
					}
					/**
					 * Note: Rows with the null SID S-1-0-0 are named Bad Username
					 */
					if(tableName.startsWith("AUDUnusualCountInput") && row.get("ACCOUNT_SID")!=null && ((String)row.get("ACCOUNT_SID")).equalsIgnoreCase("S-1-0-0")){
						row.set("NAME","Bad Username");
					}
					rowsList.add(row);
				} while(resultSet.next());
			}
			
			result = true;
		}
		catch(Exception ex){
			result = false;
			logger.log(Level.INFO,"error executing query :   "+sqlQuery);
			ex.printStackTrace();
		}
		finally
		{
			DataCruncher.closeConnection(connection,pstatement,resultSet);
		}
		return result;
	}
        
        /**
         * Same row mapping as getRowsForQuery, but it writes as it reads. The fetch size is set to
         * batchSize when batching is enabled. The list is flushed through insertRowsToDB whenever
         * it grows past batchSize, and once more after the last row.
         */
        public boolean getAndPutRowsForQuery(String sqlQuery, ArrayList rowsList, String tableName, HashMap inputMap) {
        Connection connection = null;
        ResultSet resultSet = null;
        PreparedStatement pstatement = null;
        boolean result = false;
        Object ret = null;
        try {
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();

            pstatement = connection.prepareStatement(sqlQuery);
            if(isBatchEnabled)
                pstatement.setFetchSize(batchSize);
            resultSet = pstatement.executeQuery();

            if (resultSet.next()) {
                ResultSetMetaData rsMetaData = resultSet.getMetaData();
                int columnCount = rsMetaData.getColumnCount();
                ArrayList<String> headerList = new ArrayList<String>();
                for (int i = 1; i <= columnCount; i++) {
                    headerList.add(rsMetaData.getColumnLabel(i).trim());
                }
                do {
                    Row row = new Row(tableName);
                    for (int i = 0; i < headerList.size(); i++) {
                        if (headerList.get(i).toUpperCase().contains("NAME") || headerList.get(i).toUpperCase().contains("SID") || headerList.get(i).toUpperCase().contains("SOURCE") || headerList.get(i).toUpperCase().contains("PROCESS_PATH")) {
                            if (headerList.get(i).toUpperCase().contains("SID")) {
                                row.set(headerList.get(i).toUpperCase(), AnalyticsServerHandler.sidFormatChecker(resultSet.getString(headerList.get(i).toUpperCase())));
                            } else {
                                row.set(headerList.get(i).toUpperCase(), resultSet.getString(headerList.get(i).toUpperCase()));
                            }

                        } else {
                            try {
                                row.set(headerList.get(i).toUpperCase(), (Long) resultSet.getLong(headerList.get(i).toUpperCase()));
                            } catch (Exception ex) {
                                logger.log(Level.INFO, headerList.get(i) + " is not LONG. so getting it as string");
                                row.set(headerList.get(i).toUpperCase(), resultSet.getString(headerList.get(i).toUpperCase()));
                            }
                        }
                    }
                    //Adding Activity Id and Activity Type to rows
                    if (tableName.equalsIgnoreCase("AUDUsualUserComputerMapping")) {
                        row.set("ACTIVITY_ID", 3);
                        row.set("ACTIVITY_TYPE", rb.getString("adap.adanalytics.unusual_logon_resource_by_user"));
                    }
                    if (tableName.equalsIgnoreCase("AUDUsualClientServerMapping")) {
                        row.set("ACTIVITY_ID", 6);
                        row.set("ACTIVITY_TYPE", rb.getString("adap.adanalytics.unusual_remote_access_host"));
                    }
                    if (tableName.equalsIgnoreCase("AUDUsualProcesses")) {
                        row.set("ACTIVITY_ID", 11);
                        row.set("ACTIVITY_TYPE", rb.getString("adap.adanalytics.unusual_process_activity_host"));
                    }
                    /**
                     * Note: Rows with the null SID S-1-0-0 are named Bad Username
                     */
                    if (tableName.startsWith("AUDUnusualCountInput") && row.get("ACCOUNT_SID") != null && ((String) row.get("ACCOUNT_SID")).equalsIgnoreCase("S-1-0-0")) {
                        row.set("NAME", "Bad Username");
                    }
                    rowsList.add(row);
                    /* Insert rows into DB in batches */
                    if (rowsList.size() > batchSize) {
                        insertRowsToDB(rowsList, inputMap);
                    }
                } while (resultSet.next());
                /* Insert rows into DB in batches */
                insertRowsToDB(rowsList, inputMap);
            }
            result = true;
        } catch (Exception ex) {
            result = false;
            logger.log(Level.INFO, "error executing query :   " + sqlQuery);
            ex.printStackTrace();
        } finally {
            DataCruncher.closeConnection(connection, pstatement, resultSet);
        }
        return result;
    }
	
	/**
	 * Returns LAST_UPDATED_TIME from the first AUDAnalyticsReference row for this report view and
	 * domain. Returns null when no row matches or the lookup throws, and the exception is logged
	 * at WARNING.
	 */
	public Long getLastUpdatedTimeforCvId(Long cvId,String domainName) {
		logger.log(Level.INFO,"Analytics:getLastUpdatedTimeforCvId");
		try {
			Criteria crit = new Criteria(Column.getColumn("AUDAnalyticsReference","REPORT_CV_ID"),cvId,QueryConstants.EQUAL);
			crit = crit.and(new Criteria(Column.getColumn("AUDAnalyticsReference","DOMAIN_NAME"),domainName,QueryConstants.EQUAL));
			DataObject dObj = DataAccess.get("AUDAnalyticsReference", crit);
			if(dObj.isEmpty()) {
				return null;
			} else {
				Row sfrow = dObj.getFirstRow("AUDAnalyticsReference");
				logger.log(Level.INFO,"Analytics:getLastUpdatedTimeforCvId:sfrow:"+sfrow);
				Long paramValue = (Long)sfrow.get("LAST_UPDATED_TIME");
				logger.log(Level.INFO,"Analytics:getLastUpdatedTimeforCvId:paramValue:"+paramValue);
				return paramValue;
			}
		} catch(Exception ex) {
			logger.log(Level.WARNING, "Caught exception while retrieving Parameter:"+cvId+" from DB.", ex);
			return null;
		}
	}
	
	
}
