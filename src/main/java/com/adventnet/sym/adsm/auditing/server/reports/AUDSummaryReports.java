/*
 * Computes per-domain audit summary counts, stores them in a result table, and emails them as an
 * HTML digest. fillSummaryReports records the time interval and a running flag in a single-row
 * configuration table. For each configured domain it runs every enabled summary mapping, either
 * through the DE view engine or through the legacy report API, and saves one result row per count.
 * getSummaryReports then joins mappings, results and categories into a nested domain-to-category
 * map. constructMailContent renders that map as HTML, and sendMail sends it. Every step shares the
 * configuration row through getParameter and updateParameter, and the static table names.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AUDSummaryReports {

	/**
	 * One shared resource bundle localizes both the labels written into the result table and the
	 * text of the mail.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	/**
	 * Result table that summaryReport fills and getSummaryReports reads back, with one row per
	 * domain, report and display label.
	 */
	private static String resultantTableName = "AUDSummaryReports";
	/**
	 * Mapping table listing each summary report, with its view id, category, enabled flag, report
	 * category type and whether it yields several rows.
	 */
	private static String mappingTableName = "AUDSummaryReportMapping";
	private static String categoryTableName = "AUDSummaryReportCategories";
	private static String timeInterval = "Yesterday";
	/**
	 * Starts as the raw text "Yesterday" and stays so until setTimeToSay replaces it with a
	 * localized label.
	 */
	private static String timeToDisplay = "Yesterday";

	/**
	 * Configuration table read and written through getParameter and updateParameter, which only
	 * ever touch its first row.
	 */
	private static final String SUMMARY_VIEW_CONFIG = "AUDSummaryViewConfiguration";

	private static Logger reportLogger = Logger.getLogger("ReportLogger");

	/**
	 * Deletes result rows matched by a not-equal-to-null test on DOMAIN_NAME, the same form this
	 * class uses elsewhere to mean "any domain".
	 */
	public static void truncateOldData() throws Exception{
		Criteria crit = new Criteria(Column.getColumn(resultantTableName, "DOMAIN_NAME"), null, QueryConstants.NOT_EQUAL);
		CommonUtil.getPersistenceLite().delete(crit);	
	}	

	/**
	 * Replaces the default display text with the localized "last 24 hours" label, which
	 * getTimeToSay returns afterwards.
	 */
	public static void setTimeToSay(){
		timeToDisplay  = rb.getString("adap.ReportSchedulerBean.Last_24_Hours");
	}
	public static String getTimeToSay(){
		return timeToDisplay;
	}

	/**
	 * Resolves the schedule id from its UVH string, then reads SCHEDULE_TIME from the Task_Input
	 * row for that schedule. Any failure along the way, including a missing row, is printed and
	 * makes the method return null.
	 */
	public static Date getScheduleTime(){
		Date date = null;
		try{
			String uvhString = "Schedule:schedule_id:UVH@10004";
			Long scheduleId = DBObjectUtil.getUVHValues("Schedule", uvhString);
			SelectQuery query = new SelectQueryImpl(Table.getTable("Task_Input"));
			Criteria crit = new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
			query.setCriteria(crit);
			query.addSelectColumn(Column.getColumn("Task_Input", "*"));
			DataObject dObj = CommonUtil.getPersistence().get("Task_Input", crit);
			Row r = dObj.getRow("Task_Input");
			date = (Date)r.get("SCHEDULE_TIME");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return date;
	}

	/**
	 * A Daily repeat frequency always summarizes "Yesterday". Any other frequency reuses the
	 * TIME_INTERVAL already stored in the configuration row. getParameter returns an empty string
	 * on a failed lookup, so the equals test then picks the stored interval.
	 */
	public static void fillSummaryReports() throws Exception{
		String timeInterval = ((String) getParameter("REPEAT_FREQUENCY")).equals("Daily") ? "Yesterday" : (String) getParameter("TIME_INTERVAL");
		fillSummaryReports(timeInterval);
	}

	/**
	 * Returns one "name;;;type" string per configured domain, sorted by domain name in ascending
	 * order. Callers split on ";;;" to recover the two parts. If the read fails, the error is
	 * printed and an empty list is returned.
	 */
	public static ArrayList<String> getConfiguredDomainList(){

		ArrayList<String> list = new ArrayList<String>();

		try{
			DataObject dobj = CommonUtil.getPersistenceLite().get("ADSMDomainConfiguration", (Criteria) null);
			SortColumn sortDomain = new SortColumn("ADSMDomainConfiguration", "DOMAIN_NAME",true);
			dobj.sortRows("ADSMDomainConfiguration", new SortColumn[]{sortDomain});
			Iterator itr = dobj.getRows("ADSMDomainConfiguration");
			while(itr.hasNext()){
				Row row = (Row) itr.next();
				list.add(row.get("DOMAIN_NAME").toString()+";;;"+row.get("DOMAIN_TYPE").toString());
			}
		}catch (DataAccessException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Drives one full run. The interval is stored first, because setTimePeriod later reads it back
	 * from the configuration row to label the mail.
	 */
	public static void fillSummaryReports(String inputDays) throws Exception{

		updateParameter("TIME_INTERVAL", inputDays);
		// RUNNING_STATUS is 1 for the length of the run and is reset to 0 below only if every
		// earlier step returns normally.
		updateParameter("RUNNING_STATUS", Integer.valueOf(1));
		CommonUtil.getDBServerName();
		DomainHandler.getConfiguredList(new Long(1));
		// Enabled summary mappings are loaded once and shared by every domain in this run.
		LinkedHashMap<Long, HashMap> summaryReportMap = getSummaryReportMap();
		ArrayList<String> domainName = getConfiguredDomainList();

		for(String domain:domainName){
			// Each domain collects its rows in a fresh DataObject. summaryReport persists that
			// object, so domains never share pending rows.
			DataObject dObj = CommonUtil.getPersistence().constructDataObject();
			summaryReport(domain.split(";;;")[0], inputDays, dObj, summaryReportMap);
		}
		// Stored in seconds, not milliseconds. For example, 1700000000123 ms is stored as
		// 1700000000.
		Long currTime = System.currentTimeMillis()/1000;
		updateParameter("LAST_SCHEDULE_AT", currTime);
		updateParameter("RUNNING_STATUS", Integer.valueOf(0));
		// The mail is built last, so getSummaryReports sees the rows that the loop above has just
		// added.
		sendMail();
	}

	/**
	 * Fills dObj with result rows for one domain, one mapping at a time, then adds them all in a
	 * single persistence call. Exceptions are printed rather than thrown, so one failing domain
	 * does not stop the caller's loop. A failure partway through the loop means none of that
	 * domain's rows are added, because the add comes after the loop.
	 */
	public static void summaryReport(String domainName, String inputDays, DataObject dObj, LinkedHashMap<Long, HashMap> summaryReportMap){

		try{
			HashMap<String, String> inputParamsMap = new HashMap<String, String> ();
			// The time window and domain names are resolved once per domain and reused by every
			// mapping below.
			setInputParamsMap(inputParamsMap, domainName, inputDays);
			Set keys = summaryReportMap.keySet();
			for(Iterator iterator = keys.iterator(); iterator.hasNext();) {
				Long obj = (Long)iterator.next();
				HashMap summaryReportDetails = (HashMap) summaryReportMap.get(obj);
				reportLogger.log(Level.INFO, "Summary Report Details is "+summaryReportDetails);
				Long cvId = (Long) summaryReportDetails.get("CV_ID");
				Boolean isMultilineOutput = (Boolean) summaryReportDetails.get("IS_MULTI_LINE_OUTPUT");
				// Chooses the engine per view id. DE views go through the DE parameter objects,
				// and all other views go through the legacy report API. Both receive "1=1" as the
				// search criteria.
				if (DE.deLegacyViewHandler().isDEView(cvId)){
					fetchDESummaryReports(dObj, obj, cvId, domainName, isMultilineOutput, "1=1",summaryReportDetails, inputParamsMap);
				}else{
					fetchLegacySummaryReports(dObj, obj, cvId, domainName, isMultilineOutput, "1=1",summaryReportDetails, inputParamsMap);
				}

			}
			CommonUtil.getPersistence().add(dObj);
		}catch(DataAccessException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * For a multi-line mapping, this fetches only the first page of the view, using the page
	 * length and sort configured for it. Each row contributes a label from its first column and a
	 * count from its second. For example, [{COLUMN_VALUE:"Admin"},{COLUMN_VALUE:"12"}] becomes the
	 * label "Admin" with the count 12. Otherwise, one row is written holding the total match count
	 * under the mapping's SUMMARY_REPORT_NAME.
	 */
	private static void fetchLegacySummaryReports(DataObject dObj, Long summaryReportId, Long cvId, String domainName, Boolean isMultilineOutput, String searchCriteria, HashMap summaryReportDetails, HashMap<String, String> inputParamsMap) throws Exception{

		if(isMultilineOutput){
			HashMap tableViewConfig = AUDCustomViewAPI.getInstance().getTableViewConfig(cvId);
			ArrayList rowsList = AuditReportAPI.getInstance().getReportRows(cvId, searchCriteria, inputParamsMap, (String)tableViewConfig.get("SORTCOLUMN"), (String)tableViewConfig.get("SORTORDER"), new Integer(1), ((Integer)tableViewConfig.get("PAGELENGTH")).intValue(), null, new Integer(0), false);
			if(rowsList.size() > 0){
				for(int size = 0; size < rowsList.size(); size++){
					ArrayList list = (ArrayList) rowsList.get(size);
					HashMap map = (HashMap) list.get(0);
					// A null first column is shown as "-". The second column is parsed with
					// Long.valueOf on its text, so it must hold an integer string.
					String displayName = (map.get("COLUMN_VALUE") != null) ? map.get("COLUMN_VALUE").toString() : "-";
					map = (HashMap) list.get(1);
					Long value = Long.valueOf(map.get("COLUMN_VALUE").toString());
					addRowToDO(dObj, domainName, summaryReportId, displayName, value);
				}
			}
		}else{
			Integer count = AuditReportAPI.getInstance().getReportCount(cvId, searchCriteria, inputParamsMap);
			addRowToDO(dObj, domainName, summaryReportId, (String) summaryReportDetails.get("SUMMARY_REPORT_NAME"), count.longValue());
		}
	}

	/**
	 * The DE counterpart of fetchLegacySummaryReports. It fills DEParams with the view id, the
	 * FROM/TO window and the domain names, then takes either the first page of rows or a single
	 * count.
	 */
	private static void fetchDESummaryReports(DataObject dObj, Long summaryReportId, Long cvId, String domainName, Boolean isMultilineOutput, String searchCriteria, HashMap summaryReportDetails, HashMap<String, String> inputParamsMap) throws Exception{

		DEParams deParams = new DEParams();
		deParams.viw.element_id = cvId;
		// FROM and TO were stored as strings by setInputParamsMap, so they are parsed back to long
		// here.
		deParams.viw.from_time = Long.parseLong(inputParamsMap.get("FROM"));
		deParams.viw.to_time = Long.parseLong(inputParamsMap.get("TO"));
		// Each domain value is passed through parseCommaToLogicalOperator with "OR", so a
		// comma-separated value becomes an OR of its parts.
		deParams.viw.domain_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator(domainName, "OR", true, true);

		deParams.viw.domain_dns_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator(inputParamsMap.get("domainDNSName"), "OR", true, true);;
		deParams.viw.domain_flat_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator(inputParamsMap.get("domainFlatName"), "OR", true, true);;
		

		if(isMultilineOutput){
			HashMap<String, Object> tableViewConfig = AUDCustomViewAPI.getInstance().getTableViewConfig(cvId);
			ArrayList<HashMap<String,Object>> columnList =  AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, true);

			// Only the first page is read, starting at row 1, with the view's configured page
			// length and its single sort column and order.
			deParams.viw.rtable.page_size = (Integer)tableViewConfig.get("PAGELENGTH");
			deParams.viw.rtable.row_from = 1;

			deParams.viw.query.sort_col_list.add((String)tableViewConfig.get("SORTCOLUMN"));
			deParams.viw.query.sort_col_order.add((String)tableViewConfig.get("SORTORDER"));

			HashMap<String,Object> resultMap = DE.reportViewActions().getQueryResult(deParams, columnList);

			ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> rowsList = (ArrayList)resultMap.get("rowsList");
			if(rowsList.size() > 0){
				for(int index = 0; index < rowsList.size(); index++){
					HashMap<String, ArrayList<HashMap<String,Object>>> rowMap = rowsList.get(index);
					ArrayList<HashMap<String,Object>> rowList = rowMap.get("columnValues");
					HashMap<String, Object> colMap1 = rowList.get(0);
					Object valueObj = colMap1.get("columnValue");
							
					// A null value, a blank value or the literal text "null" all become "-". Any
					// other value is used as it is.
					String displayName = (   (valueObj != null) && (!valueObj.toString().trim().isEmpty()) && (!valueObj.toString().equals("null")))  ? valueObj.toString() : "-";
					HashMap<String, Object> colMap2 = rowList.get(1);
					// The second column must be an integer string, because it is parsed with
					// Long.valueOf.
					Long value = Long.valueOf(colMap2.get("columnValue").toString());
	
					addRowToDO(dObj, domainName, summaryReportId, displayName, value);
				} 
			}
		}else{
			// The int count is widened to long to match the SUMMARY_RESULT_COUNT value stored by
			// addRowToDO.
			int count = DE.reportViewActions().getQueryResultCount(deParams);
			addRowToDO(dObj, domainName, summaryReportId, (String) summaryReportDetails.get("SUMMARY_REPORT_NAME"), (long)count);
		}
	}

	/**
	 * Queues one result row in dObj without persisting it. A null label becomes "-", and REMARKS
	 * stores the label after passing it through the resource bundle as a key.
	 */
	private static void addRowToDO(DataObject dObj, String domainName, Long summaryReportId, String summaryReportName, Long summaryReportCount) throws Exception{
		if(summaryReportName == null){
			summaryReportName = "-";
		}
		Row row = new Row(resultantTableName);
		row.set("DOMAIN_NAME", domainName);
		row.set("SUMMARY_REPORT_ID", summaryReportId);
		row.set("REMARKS", rb.getString(summaryReportName));
		row.set("SUMMARY_RESULT_COUNT", summaryReportCount);
		dObj.addRow(row);
	}

	/**
	 * Fills the parameter map shared by both report engines. FROM and TO come from
	 * TimeUtil.getTimePeriod for the interval and are stored as text. The domain's flat name, DNS
	 * name and root naming context are looked up, and allObjectSelected is always set to "true".
	 */
	private static void setInputParamsMap(HashMap<String, String> inputParamsMap, String domainName, String timeInterval) throws Exception{
		HashMap periodMap = TimeUtil.getTimePeriod(timeInterval);
		inputParamsMap.put("FROM",periodMap.get("FROM").toString());
		inputParamsMap.put("TO",periodMap.get("TO").toString());
		inputParamsMap.put("domainFlatName", DomainDetailsAPI.getDomainFlatName(domainName, true));
		inputParamsMap.put("domainDNSName", DomainDetailsAPI.getDomainDNSName(domainName));
		inputParamsMap.put("RDNC", DomainDetailsAPI.getRootDomainNamingContext(domainName));
		inputParamsMap.put("allObjectSelected", "true");
	}

	/**
	 * Returns the enabled mappings with a non-null SUMMARY_REPORT_ID, keyed by that id in the
	 * order they were read. Each value maps every column name of the row to its value, so
	 * summaryReport can read CV_ID, IS_MULTI_LINE_OUTPUT and SUMMARY_REPORT_NAME directly. An
	 * empty table gives an empty map.
	 */
	private static LinkedHashMap getSummaryReportMap() throws Exception{

		LinkedHashMap<Long, HashMap> summaryReportMap = new LinkedHashMap<Long, HashMap>();
		Criteria crit = new Criteria(Column.getColumn(mappingTableName, "SUMMARY_REPORT_ID"), null, QueryConstants.NOT_EQUAL);
		crit = crit.and(new Criteria(Column.getColumn(mappingTableName, "IS_ENABLED"), true,QueryConstants.EQUAL));
		DataObject dObj = CommonUtil.getPersistence().get(mappingTableName, crit);
		if(!dObj.isEmpty()){
			Iterator iter = dObj.getRows(mappingTableName);
			while(iter.hasNext()){
				Row row = (Row) iter.next();
				HashMap<String, Object> summaryReportDetails = new HashMap<String, Object> ();
				for(Object object : row.getColumns()){
					summaryReportDetails.put((String)object, row.get((String)object));
				}
				summaryReportMap.put((Long)row.get("SUMMARY_REPORT_ID"), summaryReportDetails);
			}
		}
		return summaryReportMap;
	}

	/**
	 * A report category type of 0 adds no type filter, and the two nulls match any category and
	 * any domain.
	 */
	private static LinkedHashMap getSummaryReports() throws Exception{
		return getSummaryReports(0, null, null);
	}

	public static LinkedHashMap getSummaryReport(Long summaryCategoryId, String domainName) {
		return getSummaryReports(1, summaryCategoryId, domainName);
	}

	public static LinkedHashMap getSummaryReports(int reportCategoryType){
		return getSummaryReports(reportCategoryType, null, null);
	}

	public static LinkedHashMap getSummaryReports(int reportCategoryType, String domainName){
		return getSummaryReports(reportCategoryType, null, domainName);
	}

	/**
	 * Builds a map of domain, then category id, then {summaryReportName, resultantReportsList}. A
	 * null category or domain becomes a not-equal-to-null test that matches any value. A
	 * reportCategoryType of 0 skips the type filter. Errors are printed, and whatever was built so
	 * far is returned.
	 */
	public static LinkedHashMap getSummaryReports(int reportCategoryType, Long summaryCategoryId, String domainName){

		LinkedHashMap<String, LinkedHashMap>summaryReportMap = new LinkedHashMap<String, LinkedHashMap>();
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable(mappingTableName));
			// Mappings are joined to their results on SUMMARY_REPORT_ID and to their categories on
			// SUMMARY_CATEGORY_ID, so one DataObject holds all three tables for the in-memory
			// filtering below.
			Join leftJoin = new Join(Table.getTable(mappingTableName),	Table.getTable(resultantTableName),	new String[] { "SUMMARY_REPORT_ID"}, new String[] {	"SUMMARY_REPORT_ID"}, 2);
			query.addJoin(leftJoin);
			Join cateJoin = new Join(Table.getTable(mappingTableName),	Table.getTable(categoryTableName),	new String[] { "SUMMARY_CATEGORY_ID"}, new String[] { "SUMMARY_CATEGORY_ID"}, 2);
			query.addJoin(cateJoin);

			int domainQC = (domainName != null) ? QueryConstants.EQUAL : QueryConstants.NOT_EQUAL;
			int sumCatIdQC = (summaryCategoryId != null) ? QueryConstants.EQUAL : QueryConstants.NOT_EQUAL;
			Criteria criteria = new Criteria(Column.getColumn(resultantTableName, "DOMAIN_NAME"), domainName, domainQC);
			criteria = criteria.and(new Criteria(Column.getColumn(mappingTableName, "IS_ENABLED"), true, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn(mappingTableName, "SUMMARY_CATEGORY_ID"), summaryCategoryId, sumCatIdQC));
			if(reportCategoryType != 0){
				criteria = criteria.and(new Criteria(Column.getColumn(mappingTableName, "REPORT_CATEGORY_TYPE"), reportCategoryType, QueryConstants.EQUAL));
			}
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn(resultantTableName, "*"));
			query.addSelectColumn(Column.getColumn(mappingTableName, "*"));
			query.addSelectColumn(Column.getColumn(categoryTableName, "*"));

			ArrayList<SortColumn> sortList = new ArrayList<SortColumn>();
			SortColumn sortColumn1= new SortColumn(Column.getColumn(mappingTableName,"SUMMARY_CATEGORY_ID"), true);
			sortList.add(sortColumn1);
			SortColumn sortColumn2= new SortColumn(Column.getColumn(mappingTableName,"SUMMARY_REPORT_ID"), true);
			sortList.add(sortColumn2);
			// Results are sorted by descending count within each report, so the multi-line lists
			// below list the largest counts first.
			SortColumn sortColumn3= new SortColumn(Column.getColumn(resultantTableName,"SUMMARY_RESULT_COUNT"), false);
			sortList.add(sortColumn3);	
			query.addSortColumns(sortList);

			DataObject dObj = CommonUtil.getPersistence().get(query);
			if(!dObj.isEmpty()){
				// The filtering below walks every configured domain. domainName is reassigned
				// here, so after the query it names the domain of the current pass.
				ArrayList<String> domainList = getConfiguredDomainList();
				for(String domain:domainList){
					String[] a = domain.split(";;;");
					domainName = a[0];
					// Cloud domains show only report category types 2 and 3. Every other domain
					// shows all types except 3.
					boolean isCloud = a[1].equalsIgnoreCase("cloud") ? true : false;
					Integer[] reportcategories = {2,3};
					Criteria crit = new Criteria(Column.getColumn(mappingTableName, "SUMMARY_CATEGORY_ID"), null, QueryConstants.NOT_EQUAL);
					if(isCloud){
						crit = crit.and(new Criteria(Column.getColumn(mappingTableName, "REPORT_CATEGORY_TYPE"), reportcategories, QueryConstants.IN));
					}else{
						crit = crit.and(new Criteria(Column.getColumn(mappingTableName, "REPORT_CATEGORY_TYPE"), 3, QueryConstants.NOT_EQUAL));
					}
					LinkedHashMap<Long, HashMap>categoryMap = new LinkedHashMap<Long, HashMap>();
					// Iterates over mapping rows, not distinct categories. A category with several
					// reports is rebuilt once per report. Because categoryMap is a LinkedHashMap,
					// the key keeps its first position and takes the last value built.
					for(Iterator iterator = dObj.getRows(mappingTableName,crit); iterator.hasNext();){
						Row mappingRow = (Row) iterator.next();
						summaryCategoryId= (Long)mappingRow.get("SUMMARY_CATEGORY_ID");
						Criteria crit1 = new Criteria(Column.getColumn(mappingTableName, "SUMMARY_CATEGORY_ID"),summaryCategoryId, QueryConstants.EQUAL);
						if(isCloud){
							crit1 = crit1.and(new Criteria(Column.getColumn(mappingTableName, "REPORT_CATEGORY_TYPE"), reportcategories, QueryConstants.IN));
						}else{
							crit1 = crit1.and(new Criteria(Column.getColumn(mappingTableName, "REPORT_CATEGORY_TYPE"), 3, QueryConstants.NOT_EQUAL));
						}
						HashMap summaryReportDetails = new HashMap();
						Criteria cateCrit = new Criteria(Column.getColumn(categoryTableName, "SUMMARY_CATEGORY_ID"), summaryCategoryId, QueryConstants.EQUAL);
						Row categoryRow = dObj.getRow(categoryTableName, cateCrit);
						// The category heading is looked up in the category rows of the same
						// DataObject and localized through the bundle.
						summaryReportDetails.put("summaryReportName", rb.getString((String)categoryRow.get("SUMMARY_CATEGORY_NAME")));
						ArrayList list = new ArrayList();
						for(Iterator iter = dObj.getRows(mappingTableName,crit1); iter.hasNext();){
							HashMap reportMap = new HashMap();
							Row row1 = (Row)iter.next();
							Long summaryReportId = (Long)row1.get("SUMMARY_REPORT_ID");
							Boolean isMultipleRow = (Boolean)row1.get("IS_MULTI_LINE_OUTPUT");
							reportMap.put("SUMMARY_REPORT_ID", summaryReportId);
							reportMap.put("IS_MULTI_LINE_OUTPUT", isMultipleRow);
							Criteria crit2 = new Criteria(Column.getColumn(resultantTableName, "SUMMARY_REPORT_ID"), summaryReportId, QueryConstants.EQUAL);
							crit2 = crit2.and(new Criteria(Column.getColumn(resultantTableName, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL));
							// A multi-line report lists every result row for this report and
							// domain, in the query's descending-count order.
							if(isMultipleRow){
								reportMap.put("SUMMARY_REPORT_NAME", rb.getString((String)row1.get("SUMMARY_REPORT_NAME")));
								ArrayList list1 = new ArrayList();
								for(Iterator iter1 = dObj.getRows(resultantTableName,crit2);iter1.hasNext();){
									Row row2 = (Row)iter1.next();
									if(row2 != null){
										HashMap subReportMap = new HashMap ();
										subReportMap.put("REMARKS", row2.get("REMARKS"));
										subReportMap.put("SUMMARY_RESULT_COUNT", row2.get("SUMMARY_RESULT_COUNT"));
										list1.add(subReportMap);
									}
								}
								reportMap.put("reportRowList", list1);
							}
							else{
								// A single-line report takes one result row. If there is none, it
								// falls back to the localized report name with a count of 0, so
								// the report still appears in the mail.
								Row row2 = dObj.getRow(resultantTableName,crit2);
								reportMap.put("AUDIT_REPORT_ID", row1.get("AUDIT_REPORT_ID"));
								if(row2 != null){
									reportMap.put("REMARKS", row2.get("REMARKS"));
									reportMap.put("SUMMARY_RESULT_COUNT", row2.get("SUMMARY_RESULT_COUNT"));
								}else{
									reportMap.put("REMARKS", rb.getString((String)row1.get("SUMMARY_REPORT_NAME")));
									reportMap.put("SUMMARY_RESULT_COUNT",new Long(0L));
								}
							}
							list.add(reportMap);	
						}
						summaryReportDetails.put("resultantReportsList", list);
						categoryMap.put(summaryCategoryId, summaryReportDetails);
					}
					summaryReportMap.put(domainName, categoryMap);
				}
			}else{
				reportLogger.log(Level.INFO,"Handle for empty dataobject");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return summaryReportMap;
	}

	/**
	 * Renders the HTML mail body. The time-period header comes first, then one block per domain,
	 * each holding one table per category. The data comes from getSummaryReports with no filters.
	 */
	private static String constructMailContent() throws Exception{

		StringBuffer messageBuffer = new StringBuffer();
		messageBuffer.append("<html><head><meta content=\"text/plain; charset=UTF-8\" http-equiv=\"Content-Type\"></head>&nbsp;&nbsp;<body>");
		LinkedHashMap summaryReportMap = getSummaryReports();
		Set keys = summaryReportMap.keySet();
		setTimePeriod(messageBuffer);
		for(Iterator iterator = keys.iterator(); iterator.hasNext();) {
			Object obj = iterator.next();
			messageBuffer.append("<div style=\"width:100%\">");
			messageBuffer.append("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\" align=\"center\" >");
			messageBuffer.append("<tr height=\"15px\"><td style=\"");
			messageBuffer.append("color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 11px; font-weight: bold; text-decoration: none");
			messageBuffer.append("\">");
			messageBuffer.append(rb.getString("adap.SummaryView.Summary_Report_for_the_Domain"));
			messageBuffer.append(obj);
			messageBuffer.append("</td></tr></table>");
			LinkedHashMap reportCategoryMap = (LinkedHashMap) summaryReportMap.get(obj);
			Set cateKey= reportCategoryMap.keySet();
			for(Iterator iter = cateKey.iterator(); iter.hasNext();){
				Object val = iter.next();
				HashMap reportMap = (HashMap) reportCategoryMap.get(val);
				ArrayList list = (ArrayList) reportMap.get("resultantReportsList");
				String summaryCategoryName = (String) reportMap.get("summaryReportName");
				messageBuffer.append("<table width=\"98%\" cellpadding=\"5\" cellspacing=\"0\" border=\"0\" align=\"center\" style=\"");
				messageBuffer.append("background:#ececec;  border:1px solid #dcdcdc; border-radius:5px 5px 0 0; border-bottom:none; line-height:20px; text-shadow: 1px 1px 0 #FFFFFF; height:23px;margin-top: 5px; padding-left:0px;\">");
				messageBuffer.append("<tr height=\"25px\">");
				messageBuffer.append("<td style=\"");
				messageBuffer.append("color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 11px; font-weight: bold; text-decoration: none");
				messageBuffer.append("\" colspan=\"4\">");
				messageBuffer.append(summaryCategoryName);
				messageBuffer.append("</td></tr>");
				// Opens the first table row of the category. Single-line entries below fill it two
				// at a time.
				messageBuffer.append("<tr style=\"");
				messageBuffer.append("font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 10px;font-weight: normal;text-decoration: none;background-color: #FFFFFF;padding: 10px 7px;border-bottom: 1px solid #E8E8E8;height: 25px");
				messageBuffer.append("\">");
				int k =0;
				// Single-line entries are laid out two per row. Index 0 and every odd index
				// continue the open row, and each even index above 0 opens a new row. An odd index
				// closes its row. A last entry at an even index pads two empty cells and closes
				// the row. Example with 3 entries: 0 and 1 share the first row, which 1 closes; 2
				// opens a new row and is padded and closed.
				for(int i =0 ; i < list.size(); i++){
					HashMap resultMap = (HashMap) list.get(i);
					Boolean isMultiline = (Boolean) resultMap.get("IS_MULTI_LINE_OUTPUT");
					// A multi-line entry becomes one half-width cell holding a nested table with a
					// name heading and one row per label and count.
					if (isMultiline){
						messageBuffer.append("<td width=\"50%\" valign=\"top\">");
						messageBuffer.append("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\" align=\"left\">");
						messageBuffer.append("<tr colspan=\"2\" width=\"50%\">");
						messageBuffer.append("<td style=\"");
						messageBuffer.append("color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 12px; font-weight: bold; text-decoration: none");
						messageBuffer.append("\">");
						messageBuffer.append(resultMap.get("SUMMARY_REPORT_NAME"));
						messageBuffer.append("&nbsp;:&nbsp;</td></tr>");
						ArrayList reportRowList = (ArrayList) resultMap.get("reportRowList");
						for(int size = 0; size < reportRowList.size(); size++){
							HashMap reportRowMap = (HashMap) reportRowList.get(size);
							messageBuffer.append("<tr style=\"");
							messageBuffer.append("font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 10px;font-weight: normal;text-decoration: none;background-color: #FFFFFF;padding: 10px 7px;border-bottom: 1px solid #E8E8E8;height: 25px");
							messageBuffer.append("\">");
							messageBuffer.append("<td style=\"");
							messageBuffer.append("color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 10px; text-decoration: none");
							messageBuffer.append("\" width=\"80%\">");
							messageBuffer.append(reportRowMap.get("REMARKS"));
							messageBuffer.append("</td><td style=\"");
							messageBuffer.append("color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 10px; text-decoration: none");
							messageBuffer.append("\" width=\"20%\">");
							messageBuffer.append(reportRowMap.get("SUMMARY_RESULT_COUNT"));
							messageBuffer.append("</td></tr>");
						}
						messageBuffer.append("</table></td>");
					}
					else{ 
						if(i == 0 || (i %2 != 0)){
							//Do nothing just allow
						}else{
							k++;
							messageBuffer.append("<tr style=\"");
							messageBuffer.append("font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 10px;font-weight: normal;text-decoration: none;background-color: #FFFFFF;padding: 10px 7px;border-bottom: 1px solid #E8E8E8;height: 25px");
							messageBuffer.append("\">");
						}
						messageBuffer.append("<td style=\"");
						messageBuffer.append("color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 10px; text-decoration: none");
						messageBuffer.append("\" width=\"40%\">");
						messageBuffer.append(resultMap.get("REMARKS"));
						messageBuffer.append("</td><td style=\"");
						messageBuffer.append("color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 10px; text-decoration: none");
						messageBuffer.append("\" width=\"10%\">");
						messageBuffer.append(resultMap.get("SUMMARY_RESULT_COUNT"));
						messageBuffer.append("</td>");
						// The padding case only fires when the list size is odd, that is, when the
						// last entry sits alone at an even index.
						if(i == (list.size() -1) && list.size()%2 == 1){
							messageBuffer.append("<td colspan=\"2\"></td></tr>");
						}else if(!(i == 0) && (i%2 != 0)){
							messageBuffer.append("</tr>");
						}
					}
				}
				messageBuffer.append("</table>");
				messageBuffer.append("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"3\" style=\"");
				messageBuffer.append("background:#ffffff;  border:1px solid #dcdcdc; border-radius:0 0 5px 5px; border-top:none; height:5px; overflow:hidden");
				messageBuffer.append(";margin-top: 0px; margin-bottom: 5px; border: 1px solid rgb(225, 225, 225); border-top:0px;\" align=\"center\"><tr><td></td></tr></table><br/>");
			}
			messageBuffer.append("</div>");
		}
		messageBuffer.append("</body></html>");
		return messageBuffer.toString();
	}

	/**
	 * A MAIL_ADDRESS of "no" turns off sending. Any other value is split on commas into separate
	 * recipients.
	 */
	private static void sendMail() throws Exception{
		HashMap sendMailMap = new HashMap();
		String toAddress = (String)getParameter("MAIL_ADDRESS");
		if(!toAddress.equals("no")){
			StringBuffer buffer = new StringBuffer();
			buffer.append(rb.getString("adap.AUDSummaryReports.Summary_Reports"));
			String mailContent = constructMailContent();
			// The full HTML body is logged at INFO before it is sent.
			reportLogger.log(Level.INFO, mailContent);
			sendMailMap.put("toAddress", toAddress.split(","));
			sendMailMap.put("subject",buffer.toString());
			sendMailMap.put("message",mailContent);
			sendMailMap.put("isSummary","yes");
			SendMailAPI.getInstance().sendMail(sendMailMap);
		}
	}

	/**
	 * Writes the time-period header. The label is "Yesterday" unless the stored interval is
	 * "twfourhours", in which case it reads "last 24 hours". The FROM and TO range is then shown
	 * for the same stored interval.
	 */
	private static void setTimePeriod(StringBuffer messageBuffer) throws Exception{

		String timeStr = rb.getString("adap.AudSelectElementAttr.Yesterday");
		String timeInterval = (String)getParameter("TIME_INTERVAL");
		if(timeInterval.equals("twfourhours")){ timeStr= rb.getString("adap.AudSelectElementAttr.Last_24_Hours"); }
		HashMap timeMap = TimeUtil.getTimePeriod(timeInterval);
		messageBuffer.append("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\" align=\"center\" ><tr height=\"15p\"><td class=\"");
		messageBuffer.append("color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 10px; text-decoration: none");
		messageBuffer.append("\">");
		messageBuffer.append(rb.getString("adap.SummaryView.TimePeriod"));
		messageBuffer.append("&nbsp;:&nbsp;");
		messageBuffer.append(timeStr);
		messageBuffer.append("&nbsp;(");	
		messageBuffer.append(rb.getString("adap.tab.talkback.text.from"));
		messageBuffer.append("&nbsp;");
		// TimeUtil supplies FROM and TO in seconds, and Date needs milliseconds. For example,
		// 86400 becomes 86400000.
		messageBuffer.append(TimeUtil.getSimpleDateFormat(new Date(((Long)timeMap.get("FROM"))*1000)));
		messageBuffer.append("&nbsp;");
		messageBuffer.append(rb.getString("adap.tab.talkback.text.to"));
		messageBuffer.append("&nbsp;");
		messageBuffer.append(TimeUtil.getSimpleDateFormat(new Date(((Long)timeMap.get("TO"))*1000)));
		messageBuffer.append(")</td></tr></table>");
	}

	/**
	 * Sets one column on the first configuration row and writes it back. Failures are printed and
	 * not thrown, so callers cannot tell whether the update was stored.
	 */
	public static void updateParameter(String parameterName, Object parameterValue){

		try{
			DataObject dObj = CommonUtil.getPersistence().get(SUMMARY_VIEW_CONFIG, (Criteria)null);
			Row row = dObj.getFirstRow(SUMMARY_VIEW_CONFIG);
			row.set(parameterName, parameterValue);
			dObj.updateRow(row);
			CommonUtil.getPersistence().update(dObj);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the named column from the first configuration row. The value may itself be null, and
	 * an empty string is returned if the read throws.
	 */
	public static Object getParameter(String parameterName){

		Object paramValue = "";
		try{
			DataObject dObj = CommonUtil.getPersistence().get(SUMMARY_VIEW_CONFIG, (Criteria)null);
			Row row = dObj.getFirstRow(SUMMARY_VIEW_CONFIG);
			paramValue = row.get(parameterName);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return paramValue;
	}
}
