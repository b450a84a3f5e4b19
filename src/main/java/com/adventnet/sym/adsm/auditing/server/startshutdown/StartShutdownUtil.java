/*
 * Builds start/shutdown report rows from event rows and drives collection of non-security log
 * events for domain controllers. getReportRows keys each row by its EVENT_NUMBER value,
 * correlateMap groups the keyed rows so that a group closes at each 6005 row with any trailing
 * rows forming a last group, and addRowInList turns each group into one output row in reportsList,
 * using getTimegenerated, getParentList and getTimeGeneratedString for times and durations.
 * runOtherDCLogData queries the configured domain controllers and hands each one to
 * getOtherLogEventData, which decides per log file whether to fetch events. getExportRowsList and
 * getSubReportList flatten report rows into alias-to-value maps for export. reportsList and
 * currTime live on the shared singleton and are reset by each getReportRows call.
 */
package com.adventnet.sym.adsm.auditing.server.startshutdown;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.eventcollection.FetchMsEventData;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.auditing.server.useractivity.UserActivityUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.FileAuditIpResolverUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableFactory;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableNames;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

public class StartShutdownUtil {
	
	/**
	 * Output of the current getReportRows call; addRowInList appends to it, so getReportRows must
	 * run first to create the list.
	 */
	ArrayList reportsList = null;
	/**
	 * Current time in epoch seconds, captured at most once per getReportRows call; 0 means not yet
	 * captured.
	 */
	Long currTime = 0l;
	private static StartShutdownUtil startShutdownUtil = null;
	private static Logger logger = Logger.getLogger("EventLogger");
	 private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	 
	 /**
	  * Lazily creates the shared instance on first use; all callers share its reportsList and
	  * currTime.
	  */
	 public static StartShutdownUtil getInstance() {
        if (startShutdownUtil == null) {
            synchronized (StartShutdownUtil.class) {
            	startShutdownUtil = new StartShutdownUtil();
            }
        }
        return startShutdownUtil;
    }
	public ArrayList<HashMap<String, ArrayList>>  getReportRows(ArrayList<HashMap<String, ArrayList>> rowList){
		try{
			// Resetting currTime lets this call's first single-row group capture a fresh current
			// time.
			currTime = 0l;
			 reportsList = new ArrayList<HashMap<String,ArrayList>>();
			 ArrayList<HashMap<String,ArrayList>> iteList = new ArrayList<HashMap<String,ArrayList>>();
			 if(null!=rowList && !rowList.isEmpty()){
			 for(HashMap<String, ArrayList> map: rowList){
				 ArrayList<HashMap> list = map.get("columnValues");
				 for(HashMap subMap: list){
					 String columnAlias = (String) subMap.get("columnalias");
					 // Only the EVENT_NUMBER column becomes the key, with the row's whole column
					 // list as the value, giving single-entry maps such as "6005" to its columns;
					 // a row without that column is dropped.
					 if(columnAlias.equalsIgnoreCase("EVENT_NUMBER")){
						 Object val = subMap.get("columnValue");
						 HashMap<String,ArrayList> iteMap = new HashMap<String,ArrayList>();
						 iteMap.put(val.toString(),list);
						 iteList.add(iteMap);
					 }
				 }
			 }
			 
				// Skipped for null or empty input, so the returned list is then empty.
				correlateMap(iteList);
			 }
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		// On an exception, the rows added before it are still returned.
		return reportsList;
	}
	public void correlateMap(ArrayList<HashMap<String,ArrayList>> list){
		try{
			ArrayList<HashMap<String,ArrayList>> iteList = new ArrayList<HashMap<String,ArrayList>>();
			// i is the current map's index, passed to addRowInList as j; it stays 0 for a
			// one-element list, so a lone matching row takes the single-row path.
			Integer i = 0;
			for(HashMap<String,ArrayList> map: list){
				// Example with event numbers 6006, 1074, 6005, 6005: the first three form one
				// group flushed with j 2, and the last 6005, finding no pending rows, is flushed
				// alone with j 3. Maps with other event numbers are ignored.
				if(map.containsKey("6005") && iteList.isEmpty()){
					iteList.add(map);
					addRowInList(iteList,i);
					iteList = new ArrayList<HashMap<String,ArrayList>>();
				}
				else if(map.containsKey("6006") || map.containsKey("1074") || map.containsKey("6008") ||
						(map.containsKey("6005") && !iteList.isEmpty()) ){
					iteList.add(map);
					if(map.containsKey("6005")){
						addRowInList(iteList,i);
						iteList = new ArrayList<HashMap<String,ArrayList>>();
					}
				}
				if(list.size() != 1){
					i++;
				}
			}
			// Rows with no closing 6005 are flushed as a final group, with j equal to the list
			// size, or 0 for a one-element list.
			if(!iteList.isEmpty()){
				addRowInList(iteList, i);
				iteList = new ArrayList<HashMap<String,ArrayList>>();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void addRowInList(ArrayList<HashMap<String,ArrayList>> rowList,Integer j){
		try{
			HashMap<String,ArrayList<HashMap>> parentMap = new HashMap<String, ArrayList<HashMap>>();
			// The single-row path applies only when the group holds one map and j is 0; every
			// other group goes to the else branch.
			if(rowList.size() == 1 && j==0){
				HashMap<String, ArrayList> map = rowList.get(0);
				ArrayList<HashMap> parentList = new ArrayList<HashMap>();
				ArrayList<HashMap> list = new ArrayList<HashMap>();
				// Each keyed map has one key, so this picks its column list.
				for (String key : map.keySet()) {
					list = map.get(key);
				}
				String duration = "-";
				Long firstRowDurtn = 0l, firstRowTime = 0l;
				for(HashMap subMap: list){
					HashMap subMap1 = new HashMap();
					String columnAlias = (String) subMap.get("columnalias");
					// Cloning leaves the caller's maps unchanged for the two rewritten columns;
					// other columns are added as the same objects.
					HashMap cloneMap = (HashMap) subMap.clone();
					Object val = cloneMap.get("columnValue");
					if(columnAlias.equalsIgnoreCase("EVENT_NUMBER")){
						// firstRowTime holds TIME_GENERATED only if that column came earlier in
						// the list, otherwise it is still 0. Example: time 1000 and now 4600 give
						// 3600 seconds for getDayString. Once currTime is set, later rows keep
						// "-".
						if(currTime == 0){
							currTime = System.currentTimeMillis() / 1000;
							firstRowDurtn = currTime - firstRowTime;
							duration = UserActivityUtil.getInstance().getDayString(firstRowDurtn);
						}
						cloneMap.put("columnValue",duration);
						parentList.add(cloneMap);
					}
					else if(columnAlias.equalsIgnoreCase("TIME_GENERATED")){
						// The cast expects a Long of epoch seconds, which getTimeGeneratedString
						// multiplies by 1000.
						firstRowTime = (Long) val;
						cloneMap.put("columnValue",getTimeGeneratedString(firstRowTime));
						parentList.add(cloneMap);
					}
					else{
						parentList.add(subMap);
					}
				}
				parentMap.put("columnValues", parentList);
				reportsList.add(parentMap);
			}
			else{
			ArrayList<HashMap> subList = null;
			Long startTime = 0l, shutdownTime = 0l;
			int i = 0;
			// A 6005 row supplies startTime, and a 6006 or 6008 row supplies shutdownTime, with
			// the later one winning; the output columns come from the 1074 row.
			for(HashMap<String,ArrayList> map: rowList){
				if(map.containsKey("1074")){
					subList = map.get("1074");
				}
				else if (map.containsKey("6005")){
					startTime = getTimegenerated(map.get("6005"));
				}
				else if(map.containsKey("6006")){
					shutdownTime = getTimegenerated(map.get("6006"));
				}
				else if(map.containsKey("6008")){
					shutdownTime = getTimegenerated(map.get("6008"));
				}
				++i;
				// Without a 1074 row, the last map's column list supplies the output columns.
				if(rowList.size() == i && subList == null){
					for (String key : map.keySet()) {
						subList = map.get(key);
					}
				}
			}
				ArrayList<HashMap> parentList = getParentList(subList,startTime,shutdownTime);
				parentMap.put("columnValues", parentList);
				reportsList.add(parentMap);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the last TIME_GENERATED value in the column list, or 0 if there is none or the cast
	 * fails.
	 */
	public Long getTimegenerated(ArrayList<HashMap> list){
		Long timeGenerated = 0l;
		try {
			for(HashMap rowMap: list){
				String columnAlias = (String)rowMap.get("columnalias");
				if(columnAlias.equalsIgnoreCase("TIME_GENERATED")){
					timeGenerated = (Long)rowMap.get("columnValue");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeGenerated;
	}
	
	/**
	 * Rewrites the given column maps in place, so the source rows passed to getReportRows are
	 * changed too.
	 */
	public ArrayList<HashMap> getParentList(ArrayList<HashMap> list,Long startTime,Long shutdownTime){
		ArrayList<HashMap> parentList = new ArrayList<HashMap>();
		try {
			
			for(HashMap rowMap: list){
				String columnAlias = (String)rowMap.get("columnalias");
				if(columnAlias.equalsIgnoreCase("TIME_GENERATED")){
					rowMap.put("columnValue", getTimeGeneratedString(startTime));
				}
				else if(columnAlias.equalsIgnoreCase("SHUTDOWN_CODE_TEMP")){
					rowMap.put("columnValue", getTimeGeneratedString(shutdownTime));
				}
				else if(columnAlias.equalsIgnoreCase("EVENT_NUMBER")){
					Long duration = 0l;
					// A missing time leaves the duration at 0; for example a startTime of 1000 and
					// a shutdownTime of 4600 give 3600 seconds.
					if(shutdownTime != 0 && startTime != 0){
						duration = shutdownTime - startTime;
					}
					rowMap.put("columnValue", UserActivityUtil.getInstance().getDayString(duration));
				}
				parentList.add(rowMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parentList;
	}
	
	/**
	 * Formats epoch seconds in the configured time zone, returning "-" for zero, negative or null
	 * input, since unboxing null throws and is caught.
	 */
	public String getTimeGeneratedString(Long timeGenerated){
		String dateString = "-";
		try {
			String timeZoneId = TimeUtil.getTimeZoneId();
			String dateFormat = "MMM dd,yyyy hh:mm:ss a";
			// The value is in seconds, so it is scaled to milliseconds before formatting.
			dateString = timeGenerated > 0 ? TimeUtil.formatDate(timeGenerated * 1000l, dateFormat, timeZoneId) : "-" ;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return dateString;
	}
	
	public void runOtherDCLogData(){
		try {
			// The criteria select the scheduled event readers that are not agents, joined through
			// Schedule_ID to their reader rows and then by DC id to the DC configuration rows.
			Criteria ScCriteria = new Criteria(Column.getColumn("Scheduled_Task", "ADMIN_STATUS"), 3, 0);
			ScCriteria = ScCriteria.and(new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), "_Events_Scheduler", 11));
			Criteria criteria = new Criteria(new Column("AUDDCEventRead", "EVENT_FETCH_MODE"), 3, 0);
			criteria = criteria.and(new Criteria(new Column("AUDDCEventRead", "IS_AGENT"), false, 0));
			ScCriteria = ScCriteria.and(criteria);
			Table table1 = new Table("Schedule");
			SelectQuery sq = new SelectQueryImpl(table1);
			sq.setCriteria(ScCriteria);
			Join join = new Join("Schedule", "Scheduled_Task",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},2);
			sq.addJoin(join);
			join = new Join("Schedule", "AUDDCEventRead",new String[] {"SCHEDULE_ID"},new String[] {"SCHEDULE_ID"},2);
			sq.addJoin(join);

			join = new Join("AUDDCEventRead", "ADSMDCConfiguration",new String[] {"DOMAIN_CONTROLLER_ID"},new String[] {"DOMAIN_CONTROLLER_ID"},2);
			sq.addJoin(join);

			ArrayList colList = new ArrayList();
			colList.add(Column.getColumn("AUDDCEventRead", "*"));
			colList.add(Column.getColumn("ADSMDCConfiguration", "*"));
			sq.addSelectColumns(colList);		
			DataObject dataObj = CommonUtil.getPersistence().get(sq);
			if(!dataObj.isEmpty()){
				Iterator iter = dataObj.getRows("ADSMDCConfiguration");
				// The try surrounds the whole loop, so an exception for one DC stops processing of
				// the remaining DCs.
				while (iter.hasNext()) {
					Row row = (Row) iter.next();

					// Getting DC Details
					String domainName = row.get("DOMAIN_NAME").toString();
					String dcName = row.get("DOMAIN_CONTROLLER_NAME").toString();
					Long dcId = (Long) row.get("DOMAIN_CONTROLLER_ID");

					// Getting DC Event Details
					Criteria crit = new Criteria(new Column("AUDDCEventRead", "DOMAIN_CONTROLLER_ID"), dcId,  0);
					// Each DC's reader row is found by DC id inside the already fetched
					// DataObject, without a new query.
					Row dcEventRow = dataObj.getRow("AUDDCEventRead", crit);
					// A missing OS version becomes an empty string, while a missing GUID stays
					// null.
					String osVersion = dcEventRow.get("OS_VERSION") != null ? dcEventRow.get("OS_VERSION").toString() : "";
					String objectGuid = dcEventRow.get("OBJECT_GUID") != null ? dcEventRow.get("OBJECT_GUID").toString() : null;

					Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1l);

					logger.info("Going to fetch Non-Secuiry Log Event Data for Real-time DC :: " + dcName);
					getOtherLogEventData(domainDetails,dcName,osVersion,objectGuid);

					Integer isFIMEnabled = EventDataUtil.isFIMEnabled(dcName, domainName);
					// File audit table checks run only when FIM is enabled for this DC, its domain
					// and the machine type.
					if(isFIMEnabled == 1 && FileIntegrityManager.getInstance().isFIMEnabledInDomain(domainName) && FileIntegrityManager.getInstance().isFIMEnabledForMachineType(domainName, 1l)){
						FileAuditIpResolverUtil.getInstance().tableCountCheck(domainName, dcName);
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Fetches events from each non-security log tracked for the DC whose collection rule passes.
	 */
	public void getOtherLogEventData(Properties domainDetails,String dcName,String osVersion,String objectGuid){
		try{
			String domainName = domainDetails.getProperty("DOMAIN_NAME");
			DataObject dObj = NonSecurityLogUtil.getDataObjects(domainName, dcName, objectGuid, new int[]{  NonSecurityLogUtil.SYSTEM_LOG_ID, NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,NonSecurityLogUtil.POWERSHELL_LOG_ID, NonSecurityLogUtil.AZURE_PASSWORD_PROTECTION_LOG_ID,NonSecurityLogUtil.DNS_SERVER_LOG_ID,NonSecurityLogUtil.DETAILED_DNS_SERVER_LOG_ID,NonSecurityLogUtil.SYSMON_LOG_ID});
			if(!dObj.isEmpty()){
				Iterator iter = dObj.getRows("AUDNonSecurityLogEventRead");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					if(row!=null){
						// The details row supplies the log file name and DLL name used for logging
						// and for the fetch.
						Row logRow = dObj.getRow("AUDNonSecurityLogDetails",new Criteria(Column.getColumn("AUDNonSecurityLogDetails", "LOG_FILE_ID"),row.get("LOG_FILE_ID"),0));
						Integer logFileId = (Integer) row.get("LOG_FILE_ID");
						Boolean isCollectData = false;
						if(logFileId.equals(NonSecurityLogUtil.POWERSHELL_LOG_ID)){
							// Boolean.parseBoolean yields false for a missing setting, so this
							// flag is on only when the setting reads "true".
							Boolean isPsEnabledForDC = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_EVENT_FROM_DC"));
							// When the threat flag is set, the row's own collection setting is not
							// consulted.
							isCollectData = ThreatCommonUtil.isThreatEnabled || (((Boolean) row.get("EVENT_COLLECTION_ENABLED")) && isPsEnabledForDC);
						}else if(logFileId.equals(NonSecurityLogUtil.DETAILED_DNS_SERVER_LOG_ID) || logFileId.equals(NonSecurityLogUtil.DNS_SERVER_LOG_ID)){
							// Both DNS logs also require the edition check from LicenseUtil.
							isCollectData = LicenseUtil.isProfEdn() && ((Boolean) row.get("EVENT_COLLECTION_ENABLED"));
						} else if(logFileId.equals(NonSecurityLogUtil.SYSMON_LOG_ID)){
							Boolean issysmonEnabledForDC = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_SYSMON_EVENT_FROM_DC"));
							isCollectData = ThreatCommonUtil.isThreatEnabled || (((Boolean) row.get("EVENT_COLLECTION_ENABLED")) && issysmonEnabledForDC);						
						}
						else{
							if((Boolean) row.get("EVENT_COLLECTION_ENABLED")){
								isCollectData = true;
							}
						}
						if(isCollectData){
							logger.info("Going to fetch "+logRow.get("LOG_FILE_NAME")+" events for the machine " +"- "+dcName);
							// A new fetcher is built for each log file that passes.
							FetchMsEventData fetchMSEventData = new FetchMsEventData(domainDetails, osVersion);
							fetchMSEventData.fetchDataFromNonSecuirtyLog(domainName, dcName, (String)logRow.get("LOG_FILE_NAME"), 1l,row,(String)logRow.get("DLL_NAME"));
							}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Flattens each row's column maps into one map keyed by column alias.
	 */
	public ArrayList<HashMap> getExportRowsList(ArrayList<ArrayList<HashMap>> rowsList){
		ArrayList<HashMap> list = new ArrayList<HashMap>();
		try {
			for(ArrayList<HashMap> rowList: rowsList){
				HashMap rowMap = new HashMap();
				for(HashMap map: rowList){
					Object val = map.get("COLUMN_VALUE");
					// Only a value whose class is exactly ArrayList counts as a nested report; it
					// is stored under SUBREPORT, so with several such columns the last one wins.
					if(val != null && val.getClass().equals(ArrayList.class)){
						rowMap.put("SUBREPORT",getSubReportList((ArrayList)val));
					}
					else{
						// Falls back to the upper-case COLUMNALIAS key when the lower-case one is
						// absent.
						String key = (map.get("columnalias") != null) ? map.get("columnalias").toString() : map.get("COLUMNALIAS").toString();
						rowMap.put(key,val);
					}
				}
				list.add(rowMap);
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Reads the same "columnValues" shape that addRowInList writes, turning each entry into an
	 * alias-to-value map.
	 */
	public ArrayList<HashMap> getSubReportList(ArrayList<HashMap> list){
		ArrayList<HashMap> retList = new ArrayList<HashMap>();
		try {
			for(HashMap map: list){
				HashMap subMap = new HashMap();
				ArrayList<HashMap> subList = (ArrayList)map.get("columnValues");
				for(HashMap subValMap: subList){
					String key = subValMap.get("columnalias").toString();
					// Values are stored as strings, so a null value throws and ends the loop,
					// returning the entries built before it.
					String value = subValMap.get("columnValue").toString();
					subMap.put(key, value);
				}
				retList.add(subMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retList;

	}
	
}
