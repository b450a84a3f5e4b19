/*
 * Turns an alert profile's stored filter rows into filter maps, resolving lists of object GUIDs
 * into attribute values. getFilterDetails(Long,...) loads the rows in priority order and passes
 * them to the DataObject overload. That overload builds one map per row, using getFilterValue for
 * rows tied to an object class and getCustomValue for their custom values. The counters and
 * disable flag on the passed AlertProfileManager are shared state that these methods add to across
 * rows and calls, and once the flag is set the row loop stops.
 */
package com.adventnet.sym.adsm.auditing.server.alert.profilecache;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.AlertParamsHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditCategoryHandler;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportParamsAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance fields, so all per-profile counting lives on the AlertProfileManager argument.
 */
public class AlertFilterManager {
	private static Logger logger=Logger.getLogger(AlertFilterManager.class.getName());

	/**
	 * Limit for the manager's running GUID count, replaced in the static block by the
	 * MAXIMUM_ALERT_FILTER_VAUE alert parameter; if that value is missing or not a number, the
	 * default of 100000 stays.
	 */
	private static Integer max_count=100000;
	/**
	 * volatile so the unlocked null test in getInstance sees a fully built instance.
	 */
	private static volatile AlertFilterManager alertFilterManager = null;
	static {
		try{
			max_count=Integer.valueOf(AlertParamsHandler.getAlertParameter("MAXIMUM_ALERT_FILTER_VAUE"));
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	public static AlertFilterManager getInstance() {
		if ( alertFilterManager == null) {
			synchronized (AlertFilterManager.class) {
				if ( alertFilterManager == null) {
					alertFilterManager = new AlertFilterManager();
				}
			}
		}
		return alertFilterManager;
	}


	/**
	 * Rows are sorted by PRIORITY_ID ascending, so the returned LinkedHashMap keeps priority
	 * order; a failed query is printed and yields an empty map.
	 */
	public LinkedHashMap<Integer,HashMap<String,Object>> getFilterDetails(Long alertProfileId,Boolean addFilterCount,AlertProfileManager alertProfileManager){
		LinkedHashMap<Integer,HashMap<String,Object>> filterDetails = new LinkedHashMap<Integer,HashMap<String,Object>>();
		try{
			Table table = Table.getTable("AUDAlertProfileFilterMapping");
			SelectQuery selectQuery = new SelectQueryImpl(table);
			selectQuery.setCriteria(new Criteria(Column.getColumn("AUDAlertProfileFilterMapping","ALERT_PROFILE_ID"),alertProfileId,0));
			selectQuery.addSelectColumn(Column.getColumn("AUDAlertProfileFilterMapping","*"));
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDAlertProfileFilterMapping","PRIORITY_ID"),true));
			DataObject dataObject=CommonUtil.getPersistence().get(selectQuery);
			filterDetails = getFilterDetails(dataObject,addFilterCount,alertProfileManager);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return filterDetails;
	}
	/**
	 * Resolves the ';'-separated GUIDs in VALUE into ';'-separated values of the column's
	 * INPUT_VALUE attributes. Any exception, including a null VALUE failing at split, sets
	 * disableAlertProfile and returns whatever filterValue held at that moment.
	 */
	private String getFilterValue(Row row, String objectClass, AlertProfileManager alertProfileManager, Boolean addFilterCount, int relationOper, HashMap columnDetails) {
		String filterValue = "";
		String value = (String) row.get("VALUE");
		try {

			ArrayList guidLists = new ArrayList(Arrays.asList(value.split(";")));
			Boolean countExceeded = false;
			// Only lists of 10000 or more count toward the limit: 9999 GUIDs add nothing to count,
			// while 12000 add 12000.
			if (addFilterCount && (guidLists.size() >= 10000)) { 
				alertProfileManager.count = alertProfileManager.count + guidLists.size();
				countExceeded = true;
			}
			if (addFilterCount) {
				alertProfileManager.totalCount = alertProfileManager.totalCount + guidLists.size();
			}
			// countExceeded ties this exit to the current row, so a profile already over the limit
			// is not stopped here by a small list.
			if ((addFilterCount) && (alertProfileManager.count > max_count) && countExceeded) {
				alertProfileManager.disableAlertProfile = true;
				return "";
			}
			String combinedValue = "";
			// Checking the size of Filters.		
			int start = 0;                  // starting subset index
			int end = 10000;                // ending subset index
			int resultCount = 0;
			int guidListSize = guidLists.size();
			// Works in slices of 10000: 25000 GUIDs give [0,10000), [10000,20000) and
			// [20000,25000). An empty VALUE splits into one empty entry, so the loop runs once and
			// adds nothing.
			while (start < guidLists.size()) {
				if(end>guidLists.size()){
					end = guidLists.size();
				}
				ArrayList guidList = new ArrayList(guidLists.subList(start, end));
				start = end;
				end = end+10000;
				HashMap<String,Object> inputParams = ReportUtil.formMap(new String[]{"objectClass", "object_guid"},new Object[]{objectClass,guidList});
				HashMap inputParamsMap = new HashMap();
				String[] inputValues = new String[0];
				if(value!=null && !value.isEmpty()){
					inputValues = ((String)columnDetails.get("INPUT_VALUE")).split(",");
                    inputParams.put("inputValues",inputValues);
					inputParams.put("escape", false);
					AuditReportParamsAPI.getObjectValues(0L, inputParams,inputParamsMap);
					// formInputParamsMap gets the count and limit so it can flag the profile
					// itself; when it does, its count replaces the manager's and resolution stops
					// with "".
					inputParams.put("count", alertProfileManager.count);
					inputParams.put("max_count", max_count);
					inputParams.put("addCount", addFilterCount);
					inputParamsMap = ReportSchedulerUtil.formInputParamsMap((String)columnDetails.get("EXPECTED_OBJECT_CLASS"), inputParams, inputParamsMap);
					if(inputParamsMap.get("disableAlertProfile")!=null && ((Boolean)inputParamsMap.get("disableAlertProfile"))){
						alertProfileManager.disableAlertProfile = true;
						alertProfileManager.count = (Integer)inputParamsMap.get("count");
						return "";
					}
					if(inputValues.length>1){
						filterValue = "";
						for(int i=0;i<inputValues.length;i++){
							if (i != 0) { filterValue += ",";
							}
							filterValue += (String)inputParamsMap.get(inputValues[i]);
						}
					}else{
						filterValue = (String)inputParamsMap.get(inputValues[0]);
					}
					// resultCount is measured by splitting on ',' before quotes are removed; it
					// feeds only the log line below.
					if (addFilterCount) { 
						resultCount = resultCount + filterValue.split(",").length;
						alertProfileManager.totalRCount = alertProfileManager.totalRCount + filterValue.split(",").length;
					}
					filterValue = ReportUtil.removeQuotes(filterValue, ";","'");
					// relational operator 15 is a regex match
					if((CommonUtil.getDBServerName().equalsIgnoreCase("mssql") || CommonUtil.getDBServerName().equalsIgnoreCase("mysql")) && objectClass.equalsIgnoreCase("share") && relationOper == 15){
						filterValue = EscapeUtil.escRegExCharAsJavaString(filterValue);
					}
				}
				if(combinedValue.isEmpty()){
					combinedValue = filterValue;
				}else{
					combinedValue = combinedValue + ";"+filterValue;
				}
			}
			if (addFilterCount) { logger.log(Level.INFO, "Alert Profile: "+row.get("ALERT_PROFILE_ID")+" Filter Count:"+guidListSize+" Filter resultant Count:"+resultCount);}
			filterValue = combinedValue;
		}catch (Exception e) {
			alertProfileManager.disableAlertProfile = true;
			e.printStackTrace();
		}
		return filterValue;
	}
	/**
	 * Keys each row's map by PRIORITY_ID, so a repeated PRIORITY_ID replaces the earlier map. An
	 * error such as a COLUMN_ID missing from the columns map is printed, and the rows built so far
	 * are returned.
	 */
	public LinkedHashMap<Integer,HashMap<String,Object>> getFilterDetails(DataObject dataObject,Boolean addFilterCount,AlertProfileManager alertProfileManager){
		LinkedHashMap<Integer,HashMap<String,Object>> filterDetails = new LinkedHashMap<Integer,HashMap<String,Object>>();
		try{
			if(dataObject.size("AUDAlertProfileFilterMapping")>0){
				HashMap<Long,HashMap> columnMap=AuditCategoryHandler.getInstance().getColumnsMap();
				// Stays null here, so getCustomValue queries the monitor domain again for every
				// row with a custom value.
				String domainName=null;
				Iterator iterator = dataObject.getRows("AUDAlertProfileFilterMapping");
				while(iterator.hasNext()){
					Row row = (Row)iterator.next();
					HashMap columnDetails=columnMap.get((Long) row.get("COLUMN_ID"));
					HashMap<String,Object> filterMap = new HashMap<String,Object>();
					filterMap.put("COLUMN_NAME", columnDetails.get("COLUMN_NAME"));
					int relationOper = (int)(long)(Long)row.get("RELATIONAL_OPERATOR");
					filterMap.put("RELATIONAL_OPERATOR",relationOper);
					filterMap.put("LOGICAL_OPERATOR",row.get("LOGICAL_OPERATOR"));
					filterMap.put("COLUMN_DATA_TYPE",columnDetails.get("COLUMN_DATA_TYPE"));
					String objectClass = (String)row.get("OBJECT_CLASS");
					String customValue = (String)row.get("CUSTOM_VALUE");
					String value = ((String)row.get("VALUE"));
					if(objectClass!=null && !(objectClass.equalsIgnoreCase(""))){

						String filterValue = getFilterValue(row, objectClass,  alertProfileManager, addFilterCount, relationOper, columnDetails);
						// The flag lives on the shared manager and may have been set earlier. The
						// current row gets one empty-string value, and no further rows are read.
						if (alertProfileManager.disableAlertProfile) { 
							filterMap.put("VALUE", new ArrayList<String>() {{ add(""); }});
							filterDetails.put((Integer)row.get("PRIORITY_ID"), filterMap);
							return filterDetails;
						}
						// Appends custom values after the resolved ones: "a;b" with "c" gives
						// "a;b;c", and "" with "c" gives "c".
						if(customValue!=null && !customValue.equalsIgnoreCase("")){
							customValue = getCustomValue(customValue,columnDetails,objectClass,alertProfileManager,domainName,(Long)row.get("ALERT_PROFILE_ID"));
							if(!filterValue.equalsIgnoreCase("")){
								filterValue=filterValue + ';';
							}
							filterValue=filterValue + customValue;

						}
						filterMap.put("VALUE", ReportUtil.formList(filterValue.toString()));
					}else{
						filterMap.put("VALUE", ReportUtil.formList(value.toString()));
					}
					filterDetails.put((Integer)row.get("PRIORITY_ID"), filterMap);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return filterDetails;
	}
	/**
	 * Returns customValue unchanged when objectClass matches EXPECTED_OBJECT_CLASS (ignoring
	 * case). Otherwise it resolves the ';'-separated entries by name within the profile's monitor
	 * domain. A null result is only logged, and exceptions propagate.
	 */
	public static String getCustomValue(String customValue,HashMap columnDetails,String objectClass,AlertProfileManager alertProfileManager,String domainName,Long alertProfileId)throws Exception{
		String val = "";
		String expectedObjectClass=(String)columnDetails.get("EXPECTED_OBJECT_CLASS");
		if(!(objectClass.equalsIgnoreCase(expectedObjectClass))){
			HashMap<String,Object> inputParams = ReportUtil.formMap(new String[]{"objectClass", "object_guid"},new Object[]{objectClass,new ArrayList(Arrays.asList(customValue.split(";")))});
			HashMap inputParamsMap = new HashMap();
			inputParamsMap.put("checkForName", true);
			String[] inputValues = ((String)columnDetails.get("INPUT_VALUE")).split(",");
            inputParams.put("inputValues",inputValues);
			if(domainName==null){
				// Only the first AUDMonitor row joined through AUDAlertMonitorMap is used; with
				// none, domainName stays null.
				Criteria crit=new Criteria(Column.getColumn("AUDAlertMonitorMap", "ALERT_PROFILE_ID"), alertProfileId, 0);
				Join join = new Join(Table.getTable("AUDMonitor"), Table.getTable("AUDAlertMonitorMap"),new String [] {"MONITOR_ID"}, new String[] { "MONITOR_ID" }, 2 );
				SelectQuery sq = new SelectQueryImpl(Table.getTable("AUDMonitor"));
				sq.addJoin(join);
				sq.setCriteria(crit);
				sq.addSelectColumn(Column.getColumn("AUDMonitor", "*"));
				DataObject d = CommonUtil.getPersistence().get(sq);
				if(!d.isEmpty()){
					Row monitorRow=d.getFirstRow("AUDMonitor");
					domainName=(String)monitorRow.get("DOMAIN_NAME");
				}
			}
			inputParamsMap.put("domainDNSName", domainName);
			inputParamsMap=ReportSchedulerUtil.formInputParamsMap((String)columnDetails.get("EXPECTED_OBJECT_CLASS"), inputParams, inputParamsMap);
			// Exactly two attributes are joined with ','; any other count uses only the first.
			if(inputValues.length==2){
				val=((String)inputParamsMap.get(inputValues[0])) + "," + ((String)inputParamsMap.get(inputValues[1]));
			}else{
				 val=(String)inputParamsMap.get(inputValues[0]);
			}
			if(val!=null && !val.isEmpty()){
				val=ReportUtil.removeQuotes(val, ";", "'");
			}else if(val == null){
				logger.log(Level.INFO, "val is null for Alert_Profile_Id "+alertProfileId);
			}
		}else{
			val = customValue;
		}
		return val;
	}
}
