/*
 * Builds a new saved search report by copying an existing report's definition from a DataObject
 * and putting the user's search criteria into its queries; it also lists report categories with
 * localized names. saveSearchReportsResult loads the source report. It then gathers the AUDReports
 * fields, one map per AUDSQLQuery row (with union queries, graph options, view name and column
 * configuration), a fixed table view config and the element mappings, and passes them all to
 * AuditReportHandler.saveNewReportDetails. The helpers read the same source DataObject, while
 * getMaxPriority runs its own MAX query on a separate connection. The class holds no state besides
 * its lazily created singleton.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * This class is used to get the category information
 * and to save the details of search reports result in database
 */
public class SearchReports {
	private static Logger reportLogger = Logger.getLogger("com.adventnet.sym.adsm.auditing.server.reports.SearchReports.class");
	/**
	 * Volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile SearchReports searchReports = null;

	private SearchReports() {
		//private constructor
	}

	public static SearchReports getInstance() {
		if(searchReports == null){
			synchronized(SearchReports.class){
				// This second check, made while holding the lock, stops two threads that both
				// passed the first check from creating two instances.
				if(searchReports == null){
					searchReports = new SearchReports();
				}
			}
		}
		return searchReports;
	}

	/**
	 * Maps each category id to its localized NAME, in the DataObject's row order because a
	 * LinkedHashMap is used, and returns an empty map when there are no category rows. It passes
	 * false where getAllCategoriesEmber passes isCloudReport.
	 */
	public static LinkedHashMap getAllCategories(HttpServletRequest request) throws Exception {
		AdventNetResourceBundle rb= ResourceBundleMgr.getInstance().getBundle(request);
		LinkedHashMap<Long,String> categoryMap = new LinkedHashMap<Long,String>();
		DataObject dObj = CustomReportUtil.getReportCategoriesDO(null, false);

		if (!dObj.isEmpty()) {
			Iterator iterator = dObj.getRows("AUDReportCategories");
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				categoryMap.put((Long)row.get("REPORT_CATEGORY_ID"),rb.getString((String)row.get("NAME")));
			}            
		}
		return categoryMap;
	}
        /**
         * Returns the categories as a JSON array of objects holding "value" (the id) and "name"
         * (the localized SR_NAME), in row order, or an empty array when there are no rows. It
         * reads SR_NAME, not the NAME column used by getAllCategories.
         */
        public JSONArray getAllCategoriesEmber(HttpServletRequest request, boolean isCloudReport) throws Exception {
		AdventNetResourceBundle rb= ResourceBundleMgr.getInstance().getBundle(request);
                JSONArray reportCategoryList = new JSONArray();
		DataObject dObj = CustomReportUtil.getReportCategoriesDO(null, isCloudReport);

		if (!dObj.isEmpty()) {
			Iterator iterator = dObj.getRows("AUDReportCategories");
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
                                JSONObject categoryMap = new JSONObject();
                                categoryMap.put("value", (Long)row.get("REPORT_CATEGORY_ID"));
                                categoryMap.put("name", rb.getString((String)row.get("SR_NAME")));
                                reportCategoryList.put(categoryMap);
			}            
		}
		return reportCategoryList;
	}

	/*
	 * Method to save the details of search reports into database.
	 */
	public Long saveSearchReportsResult(Long categoryId, String reportName, String description, Long currReportId, String searchCriteria, Long loginId, AdventNetResourceBundle rb) throws Exception {
		AuditReportAPI.getInstance();
		// The DataObject of the report the search was run on is the template for every part of the
		// new report. It must hold AUDReports, AUDSQLQuery and AUDTableViewConfig rows, since
		// later steps read them without null checks.
		DataObject dObj = AuditReportAPI.getReportsDO(currReportId);

		HashMap<String, Object> reportDetailsMap = new HashMap<String, Object>();
		boolean bothDbnDE = false;

		// For these two source reports the criteria are rewritten between LIKE and colon syntax in
		// getAUDSQLQueryDetails, so the DE query and the SQL queries each get their own form.
		if(currReportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:8014")) || currReportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:8015"))){
			bothDbnDE = true;
		}

		//To save details into AUDReports table.
		reportDetailsMap.put("AUDReports", getAUDReportsDetails(dObj, categoryId, reportName, description, loginId));

		//To save details into AUDSQLQuery table.
		reportDetailsMap.put("AUDSQLQuery", getAUDSQLQueryDetails(dObj, searchCriteria, reportName, bothDbnDE));

		// The new view takes its sort column and order from the source view, but its page length
		// is always 25 and its empty-result message key is fixed.
		Row viewRow =dObj.getFirstRow("AUDTableViewConfig");
		HashMap<String, Object> viewConfigMap=new HashMap<String, Object>();
		viewConfigMap.put("EMPTY_TABLE_MESSAGE", "adap.AudMonitorReportHandler.No_Result_Found");//No I18N
		viewConfigMap.put("PAGELENGTH", 25);
		viewConfigMap.put("SORTCOLUMN",viewRow.get("SORTCOLUMN"));
		viewConfigMap.put("SORTORDER",viewRow.get("SORTORDER"));
		reportDetailsMap.put("AUDTableViewConfig", viewConfigMap);

		// Every map is built before saveNewReportDetails is called, so an exception in any helper
		// stops the method before anything is passed on to be saved.
		HashMap elementMap = getElementMap(dObj);
		Long reportId = AuditReportHandler.saveNewReportDetails(reportDetailsMap, elementMap, rb);
		return reportId;
	}
	/*
	 * Method to get report details.
	 */
	private static HashMap getAUDReportsDetails(DataObject dObj, Long categoryId, String reportName, String description, Long loginId) throws Exception {
		// Reads the single AUDReports row and the first AUDSQLQuery row; the CV_ID of that first
		// query decides whether the display type is forced to TABLE.
		Row row = dObj.getRow("AUDReports");
		Row cvRow = dObj.getFirstRow("AUDSQLQuery");
		Long cvId = (Long)cvRow.get("CV_ID");
		String displayTye = (String) row.get("DISPLAY_TYPE");
		if(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092").equals(cvId)){
				displayTye = "TABLE";
		}
		// keys and values are positional pairs handed to ReportUtil.formMap, so a new field must
		// go in at the same index in both arrays.
		String[] keys = {"REPORT_CATEGORY_TYPE", "REPORT_CATEGORY_ID", "AUDIT_REPORT_NAME", "DISPLAY_TYPE", "TITLE", "DESCRIPTION",
				"TILE_NAME", "PRIORITY", "IS_INPUT_NEEDED", "JASPER_NAME", "LOGIN_ID", "DOMAIN_DISPLAY_TYPE", "IS_CUSTOMIZABLE", "IS_REVERT_ENABLED"};

		// Category 7 gets type 10 directly instead of ReportUtil.getCategoryType. The title
		// repeats the report name, and a null description falls back to the source's. Priority is
		// one above the current maximum in the target category: a maximum of 4 gives 5, and an
		// empty category gives 1. IS_CUSTOMIZABLE is stored as the string "true", while
		// IS_INPUT_NEEDED is a Boolean.
		Object[] values = {categoryId.equals(Long.valueOf(7L))? 10 : ReportUtil.getCategoryType(categoryId), 
				categoryId, reportName, displayTye, reportName, description != null ? description : (String) row.get("DESCRIPTION"),
						row.get("TILE_NAME"), getMaxPriority(categoryId) + 1, true, "UserDetails.xml", loginId, row.get("DOMAIN_DISPLAY_TYPE"), "true", row.get("IS_REVERT_ENABLED")};
		HashMap<String, Object> audReportsMap = ReportUtil.formMap(keys, values);
		// EXPECTED_OBJECT_CLASS is copied only when the source has one, so otherwise the key is
		// absent rather than null.
		if(row.get("EXPECTED_OBJECT_CLASS") != null){
			audReportsMap.put("EXPECTED_OBJECT_CLASS", row.get("EXPECTED_OBJECT_CLASS"));
		}
		return audReportsMap;
	}
	/*
	 * Method to get SQL string to save into AUDSQLQuery table,
	 */
	private static ArrayList getAUDSQLQueryDetails(DataObject dObj, String searchCriteria, String reportName, boolean bothDbnDE) throws Exception {
		ArrayList<HashMap> queryList = new ArrayList<HashMap>();
		SortColumn sortColumn = new SortColumn(Column.getColumn("AUDSQLQuery", "QUERY_ID"), true);
		// Sorting by QUERY_ID ascending makes the returned list follow query order.
		dObj.sortRows("AUDSQLQuery", new SortColumn[]{sortColumn});
		Iterator iter = dObj.getRows("AUDSQLQuery");
		while (iter.hasNext()) {
			Row row = (Row) iter.next();
			HashMap<String, Object> sqlQueryMap = new HashMap<String, Object>();
			// The placeholder is replaced by the criteria followed by the placeholder itself, so
			// the saved query keeps ${SCRITERIA} for later filters. With criteria "A='x'", "WHERE
			// ${SCRITERIA}" becomes "WHERE A='x' AND ${SCRITERIA}". String.replace substitutes
			// every occurrence.
			sqlQueryMap.put("SQL_STRING", ((String)row.get("SQL_STRING")).replace("${SCRITERIA}", searchCriteria + " AND ${SCRITERIA}"));
			sqlQueryMap.put("COUNT_SQL_STRING", ((String)row.get("COUNT_SQL_STRING")).replace("${SCRITERIA}", searchCriteria + " AND ${SCRITERIA}"));
			sqlQueryMap.put("GROUPBYUSED", row.get("GROUPBYUSED"));
			sqlQueryMap.put("GROUP_BY", row.get("GROUP_BY"));
			sqlQueryMap.put("UNION_USED", row.get("UNION_USED"));
			//In DB & DE Assets - Application removal search case, DB query does not support ":" operator and DE does not support "LIKE" operator.
			if(bothDbnDE && searchCriteria.indexOf("LIKE") != -1){
				String[] conditions = searchCriteria.split(" AND ");
				String tempString = ""; // No I18N
				for(int i=0; i<conditions.length; i++){
					String[] temp = conditions[i].split(" LIKE ");
					tempString += temp[0] + ":*" + temp[1].replace("%","").replace("'","") + "*"; // No I18N
					if(i != conditions.length-1){
						tempString += " AND "; // No I18N
					}
				}
				searchCriteria = tempString;
			}
			// DE_ENABLED must be non-null. DE_QUERY_1 gets the criteria appended after AND rather
			// than put in a placeholder, and DE_QUERY_2 is copied unchanged.
			if((Boolean)(row.get("DE_ENABLED"))){
				sqlQueryMap.put("DE_ENABLED", true);
				sqlQueryMap.put("DE_QUERY_1", row.get("DE_QUERY_1")+ " AND " + searchCriteria); // No I18N
				sqlQueryMap.put("DE_QUERY_2", row.get("DE_QUERY_2"));
				sqlQueryMap.put("DE_REF_DATA_REPOSITORIES", row.get("DE_REF_DATA_REPOSITORIES"));
			}
			else{
				sqlQueryMap.put("DE_ENABLED", false);
			}
			//In DB & DE Assets - Application removal search case, DB query does not support ":" operator and DE does not support "LIKE" operator.
			if(bothDbnDE && searchCriteria.indexOf(":") != -1){
				String[] conditions = searchCriteria.split(" AND ");
				String tempString = ""; // No I18N
				for(int i=0; i<conditions.length; i++){
					String[] temp = conditions[i].split(":");
					tempString += temp[0] + " LIKE '" + temp[1].replace("*","%") + "'"; // No I18N
					if(i != conditions.length-1){
						tempString += " AND "; // No I18N
					}
				}
				searchCriteria = tempString;
			}
			ArrayList<HashMap> uqList = new ArrayList<HashMap>();
			// Union queries are matched to this query by QUERY_ID and get the same placeholder
			// substitution, using the criteria as rewritten above. PATTERN_ID is added only when
			// an OU pattern row links to the union query.
			Iterator iterator = dObj.getRows("AUDUnionQuery", new Criteria(Column.getColumn("AUDUnionQuery", "QUERY_ID"), (Long)row.get("QUERY_ID"), QueryConstants.EQUAL));
			while (iterator.hasNext()) {
				Row uqRow = (Row) iterator.next();
				HashMap<String, Object> uqMap = new HashMap<String, Object>();
				uqMap.put("UNION_QUERY", ((String)uqRow.get("UNION_QUERY")).replace("${SCRITERIA}", searchCriteria + " AND ${SCRITERIA}"));
				uqMap.put("UNION_COUNT_QUERY", ((String)uqRow.get("UNION_COUNT_QUERY")).replace("${SCRITERIA}", searchCriteria + " AND ${SCRITERIA}"));
				Row uqopRow = dObj.getRow("AUDUnionQueryVsOUPattern", new Criteria(Column.getColumn("AUDUnionQueryVsOUPattern", "UNION_QUERY_ID"), (Long)uqRow.get("UNION_QUERY_ID"), QueryConstants.EQUAL));
				if(uqopRow != null){
					uqMap.put("PATTERN_ID", uqopRow.get("PATTERN_ID"));
				}
				uqList.add(uqMap);
			}
			sqlQueryMap.put("AUDUnionQuery", uqList);
			Long cvId = (Long)row.get("CV_ID");
			// The view's graph options are copied column by column, except the CV_ID and
			// GRAPH_OPT_ID columns. No AUDGraphOptions key is set when the view has none.
			Row graphRow = dObj.getRow("AUDGraphOptions", new Criteria(Column.getColumn("AUDGraphOptions", "CV_ID"), cvId, QueryConstants.EQUAL));
			if(graphRow != null){
				HashMap<String, Object> graphMap = new HashMap<String, Object>();
				List list = graphRow.getColumns();
				for (Object obj : list) {
					String str = (String) obj;
					if(!str.equalsIgnoreCase("CV_ID") && !str.equalsIgnoreCase("GRAPH_OPT_ID")){
						graphMap.put(str, graphRow.get(str));
					}
				}
				sqlQueryMap.put("AUDGraphOptions", graphMap);
			}

			// An AUDCVConfig row must exist for every query's CV_ID, because its CV_NAME is read
			// without a null check.
			Row cvConfigRow=dObj.getRow("AUDCVConfig",new Criteria(Column.getColumn("AUDCVConfig","CV_ID"),cvId,QueryConstants.EQUAL));
			HashMap<String,String> cvConfigMap=new HashMap<String,String>();
			cvConfigMap.put("CV_NAME",(String)cvConfigRow.get("CV_NAME"));
			sqlQueryMap.put("AUDCVConfig",cvConfigMap);

			// A non-null cvId selects the column configuration by view, and columnNames is then
			// ignored.
			sqlQueryMap.put("AUDColumnConfiguration", getColumnMap(dObj, cvId, null));
			queryList.add(sqlQueryMap);
		}
		return queryList;
	}
	/*
	 * Method to get element ids.
	 */
	private static HashMap getElementMap(DataObject dObj) throws Exception {
		// Builds three parallel lists from the AUDReportElementMap rows, so index i in each list
		// describes the same element. All three lists are empty when the source has no element
		// rows.
		HashMap<String, ArrayList> elementMap = new HashMap<String, ArrayList>();
		ArrayList<Long> elementId = new ArrayList<Long>();
		ArrayList<Long> priorityId = new ArrayList<Long>();
		ArrayList<Boolean> isScheInput = new ArrayList<Boolean>();
		Iterator iter = dObj.getRows("AUDReportElementMap");
		while (iter.hasNext()) {
			Row row = (Row) iter.next();
			elementId.add((Long)row.get("ELEMENT_ID"));
			priorityId.add((Long)row.get("PRIORITY_ID"));
			isScheInput.add((Boolean)row.get("IS_SCHEDULER_INPUT"));
		}
		elementMap.put("ELEMENT_ID", elementId);
		elementMap.put("PRIORITY_ID", priorityId);
		elementMap.put("IS_SCHEDULER_INPUT", isScheInput);
		return elementMap;
	}
	/**
	 * Gets details from the passed dataobject to save it in AUDColumnConfiguration 
	 * @param dObj 
	 * @param cvId
	 * @param columnNames column aliases to match when cvId is null
	 * @return columnMap
	 */
	public static HashMap getColumnMap(DataObject dObj, Long cvId, String columnNames[]) throws Exception {
		HashMap<Long, HashMap> columnMap = new HashMap<Long, HashMap>();
		// The CV_ID criteria is built first and replaced when cvId is null, so a null cvId filters
		// by COLUMNALIAS IN columnNames instead.
		Criteria criteria = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvId, QueryConstants.EQUAL);
		if(cvId==null){
			criteria = new Criteria(Column.getColumn("AUDColumnConfiguration", "COLUMNALIAS"), columnNames, QueryConstants.IN);			
		}

		Iterator iter = dObj.getRows("AUDColumnConfiguration", criteria);
		while (iter.hasNext()) {
			Row colRow = (Row) iter.next();
			// The result is keyed by the source COLUMN_CONF_ID, and each value holds every column
			// of the row except CV_ID and COLUMN_CONF_ID.
			Long columnId = (Long) colRow.get("COLUMN_CONF_ID");
			List list = colRow.getColumns();
			HashMap<String, Object> columnDetailsMap = new HashMap<String, Object>();
			for (Object obj : list) {
				String str = (String) obj;
				if(!str.equalsIgnoreCase("CV_ID") && !str.equalsIgnoreCase("COLUMN_CONF_ID")){
					columnDetailsMap.put(str, colRow.get(str));
				}
			}
			columnMap.put(columnId, columnDetailsMap);
		}
		return columnMap;
	}
	/*
	 * Method to get priority id from AUDReports table.
	 */
	public static Long getMaxPriority(Long categoryId) throws Exception {
		DataSet dataSet = null;
		Connection connection = null;
		// Returns 0 when the category has no reports, when MAX is null, or when the query throws,
		// since exceptions are printed and not rethrown.
		Long priorityId = 0L;
		try {
			Column maxColumn = Column.getColumn("AUDReports", "PRIORITY").maximum();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDReports"));
			selectQuery.addSelectColumn(maxColumn);
			Criteria crit = new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_ID"), categoryId, QueryConstants.EQUAL);
			selectQuery.setCriteria(crit);
			connection = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
			if(dataSet != null){
				// The aggregate yields one row; if there were more, the loop would keep the value
				// from the last row read.
				while(dataSet.next()){
					priorityId = (dataSet.getValue(1) != null) ? (Long)dataSet.getValue(1) : 0L;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The DataSet and then the connection are closed in separate try blocks, so a failure
			// closing the first still lets the second close.
			try {
				if (dataSet != null) {
					dataSet.close();
				}
			}catch(SQLException se){
				se.printStackTrace();
			}
			try {
				if (connection != null){
					connection.close();
				}
			}catch(SQLException se){
				se.printStackTrace();
			}		
		}
		return priorityId;
	}
}
