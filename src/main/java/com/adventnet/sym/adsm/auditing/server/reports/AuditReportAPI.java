/*
 * Serves audit reports to the web layer. It looks up report metadata and builds SQL through the
 * shared query APIs, then runs that SQL for report rows, counts and graph drill-downs. It also
 * manages favourites, dashboard graphs, frequently viewed reports, custom periods and access
 * checks. Callers get the single instance through getInstance, whose construction loads the global
 * report list, the custom period rows and the file-creation report ids. A static block fills the
 * object-class, tab and sub-report tables and the revert-enabled cache when the class loads.
 * Per-report details are cached in reportsDetailsMap: getReports fills it lazily, and
 * addORUpdateReportDetails and removeReportDetails replace or drop entries.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.model.table.CVTableModel;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainAction;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.GraphGenerator;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.sql.ADAPGraphSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilder;
import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilderAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.ads.fw.layout.CustomizationHandler;
import com.calvodex.ads.fw.layout.LayoutBean;
import com.calvodex.ads.fw.layout.customization.WidgetsHandler;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.rmp.db.dbutil.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazily created singleton for instance calls; many helpers are static and share the class-level
 * caches declared below, so they work without an instance.
 */
public class AuditReportAPI {

	private static Logger reportLogger = Logger.getLogger("ReportLogger");
	private static Logger queryLogger = Logger.getLogger("QueryLogger");
	/**
	 * Holds the singleton built by getInstance; it stays null until the first getInstance call.
	 */
	private static AuditReportAPI reportAPI= null;
	/**
	 * Cache keyed by AUDIT_REPORT_ID whose values are HashMaps of AUDReports columns. getReports
	 * and addORUpdateReportDetails write it, getReportDetailsMap reads it, and removeReportDetails
	 * evicts from it.
	 */
	private static ConcurrentHashMap<Long, Object> reportsDetailsMap= new ConcurrentHashMap<Long, Object>();
	/**
	 * Global list of report summary maps rebuilt by setReportsDetails; it stays null until a query
	 * returns at least one qualifying report.
	 */
	private static ArrayList reportsDetails = null;
	/**
	 * Guards the rebuild in setReportsDetails so two concurrent rebuilds do not interleave their
	 * writes to reportsDetails.
	 */
	private static Object reportsDetailsLock = new Object();
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	/**
	 * Captures the text between "${TABLE:" and the next "}"; for example, "${TABLE:Events}"
	 * matches with group 1 equal to "Events". getTableNames uses it on union queries.
	 */
	private static Pattern tableNamePattern = Pattern.compile("\\$\\{TABLE:([^\\}]*)\\}");
	/**
	 * Unique-value-holder patterns that the constructor resolves to numeric report ids through
	 * DBObjectUtil.getUVHValues.
	 */
	private static String[] fileCreationReports = {
                "AUDReports:audit_report_id:10101",
                "AUDReports:audit_report_id:10201",
                "AUDReports:audit_report_id:10301"
        };
	/**
	 * Resolved report ids for fileCreationReports, filled once in the constructor and returned as
	 * the live list by getFileCreationReports.
	 */
	private ArrayList<Long> fileCreationReportIdList = null;

	/**
	 * Maps an LDAP object class name to the cv id that getFavouritesInput passes to
	 * DirectoryObjectAPI when every object of that class was selected.
	 */
	private static HashMap<String,Long> objectClassCvidMap = new HashMap<String,Long>();
	/**
	 * Maps REPORT_CATEGORY_TYPE to the tab name returned by getReportTab; categories without an
	 * entry fall back to "reports" there.
	 */
	private static HashMap<Integer,String> serverTabMap = new HashMap<Integer,String>();
	/**
	 * Public list of cv ids resolved from unique-value-holder patterns in the static block, so it
	 * is filled before any other code can read it.
	 */
	public static ArrayList<Long> subReportList = new ArrayList<Long>();
	/**
	 * Cache of cv id to the IS_REVERT_ENABLED flag of its report. It is filled for all mapped
	 * views at class load and extended per cv id by isRevertEnabledReport; it is a plain HashMap
	 * with no locking.
	 */
	private static HashMap<Long,Boolean> revertEnabledCVIDMap = new HashMap();
	/**
	 * Lazily built table of report id to ACTION_ID for reports that have an action.
	 * isReportAccessible fills it once, and no shown code refreshes it afterwards.
	 */
	private static Hashtable<Long,Long> reportAccessMapping = null;

	/**
	 * Snapshot of all AUDCustomPeriod rows. setCustomTimePeriodDO reloads it, which
	 * saveUDCustomPeriod does after each insert, so getCustomPeriodDO returns the latest stored
	 * periods.
	 */
	private static DataObject customPeriodDO = null;

	static {
		// The object-class keys are matched exactly against the OBJECT_CLASS stored on a
		// favourite, so a class outside these five yields a null cv id.
		objectClassCvidMap.put("printer", 100005L);
		objectClassCvidMap.put("group", 5L);
		objectClassCvidMap.put("computer", 2L);
		objectClassCvidMap.put("user", 1L);
		objectClassCvidMap.put("organizationalUnit", 7L);
		serverTabMap.put(1, "reports");
		serverTabMap.put(2, "fileAudit");
		serverTabMap.put(3, "serverAudit");

		// Each pattern resolves to one cv id through the same unique-value-holder lookup used for
		// report ids.
		subReportList.add(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:66"));
		subReportList.add(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15051"));
		subReportList.add(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15081"));
		subReportList.add(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30111"));
		// Loads the revert flag for every mapped view up front, so isRevertEnabledReport usually
		// hits the cache.
		loadRevertEnabledCvidMap();
	}

	/**
	 * Private so instances come only from getInstance. The constructor fills the global report
	 * list, the custom period snapshot and the file-creation id list, in that order.
	 */
	private AuditReportAPI() {
		setReportsDetails();
		setCustomTimePeriodDO();
		fileCreationReportIdList = new ArrayList<Long>();
		// Resolves all three patterns in one call; the resulting ids keep the order of
		// fileCreationReports.
		Long[] ids = DBObjectUtil.getUVHValues("AUDReports", fileCreationReports);
		for(Long id : ids) {
			fileCreationReportIdList.add(id);
		}
	}
	/**
	 * Full load: passing -1 skips the cv id criteria below, so rows for every report-to-view
	 * mapping are read.
	 */
	private static void loadRevertEnabledCvidMap(){

		loadRevertEnabledCvidMap(-1L);
	}
	/**
	 * Reads AUDReports joined to AUDReportCVMapping and stores IS_REVERT_ENABLED per CV_ID; a null
	 * or negative cvId loads every mapping, while a non-negative one loads only that view.
	 */
	private static void loadRevertEnabledCvidMap(Long cvId){

		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDReports"));
			query.addSelectColumn(Column.getColumn("AUDReports","AUDIT_REPORT_ID"));
			query.addSelectColumn(Column.getColumn("AUDReports","IS_REVERT_ENABLED"));
			query.addSelectColumn(Column.getColumn("AUDReportCVMapping","CV_ID"));
			// Joins on AUDIT_REPORT_ID so each row pairs a report's revert flag with one of its
			// view ids.
			query.addJoin(new Join("AUDReports","AUDReportCVMapping",new String[]{"AUDIT_REPORT_ID"},new String[]{"AUDIT_REPORT_ID"},2));
			query.addSortColumn(new SortColumn("AUDReportCVMapping","AUDIT_REPORT_ID",true));
			query.setRange(new Range(1,-1));
			if(cvId != null && cvId >= 0){

				Criteria criteria = new Criteria(Column.getColumn("AUDReportCVMapping","CV_ID"),cvId,QueryConstants.EQUAL);
				query.setCriteria(criteria);
			}
			// The model columns follow the select order: 0 is AUDIT_REPORT_ID, 1 is
			// IS_REVERT_ENABLED and 2 is CV_ID, which the indexes in the loop depend on.
			CVTableModel model = DBUtil.getCVTableModel(query);
			int rowcount = model.getRowCount();
			for(int i=0; i < rowcount ; i++){
				boolean isRevertEnabledData = (Boolean)model.getValueAt(i,1);
				Long cvIdData = (Long)model.getValueAt(i,2);
				// When one cv id is mapped to several reports, the row that comes last in the
				// AUDIT_REPORT_ID sort decides the cached flag.
				revertEnabledCVIDMap.put(cvIdData,isRevertEnabledData);
			}
		}catch(Exception excep){
			excep.printStackTrace();
		}
	}
	/**
	 * Replaces customPeriodDO with a fresh read of every AUDCustomPeriod row (null criteria). On
	 * failure the old snapshot stays in place and the error is only printed.
	 */
	public static void setCustomTimePeriodDO(){
		try {
			customPeriodDO = CommonUtil.getPersistence().get("AUDCustomPeriod",(Criteria)null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Double-checked lazy creation: the unsynchronized null test skips the lock once the instance
	 * exists, and the second test inside the lock stops two threads from both constructing.
	 */
	public static AuditReportAPI getInstance() {
		if(reportAPI==null)
		{
			synchronized(AuditReportAPI.class){
				if(reportAPI==null){
					reportAPI = new AuditReportAPI();
				}
			}
		}
		return reportAPI;
	}

	/**
	 * Returns the internal list itself, so a caller that changes it changes what later callers
	 * see.
	 */
	public ArrayList<Long> getFileCreationReports() {
		return fileCreationReportIdList;
	}

	/**
	 * Fills the cache through getReports on a miss. A report id with no AUDReports row stays
	 * uncached, and the method then returns null.
	 */
	public HashMap getReportDetailsMap(long reportId){
		if(reportsDetailsMap.get(reportId)==null){
			getReports(reportId);
		}
		return (HashMap) reportsDetailsMap.get(reportId);
	}

	/**
	 * Overwrites column col with value on the AUDGraphOptions rows matching cv_id. col is used
	 * directly as the column name, and failures are printed, not thrown.
	 */
	public void changeChartDefault(String col,String value,Long cv_id){
		try {
			UpdateQuery s=new UpdateQueryImpl("AUDGraphOptions");
			Criteria c=new Criteria(Column.getColumn("AUDGraphOptions", "CV_ID"), cv_id, 0);
			s.setCriteria(c);
			s.setUpdateColumn(col,value);
			CommonUtil.getPersistence().update(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//To get the report details for the given report ID
	public HashMap<String, Object> getReportDetails(Long reportId) {
		// Copies every column of the AUDReports row by name, including AUDIT_REPORT_ID, into the
		// map. The map stays empty when no row matches or the lookup fails.
		HashMap<String, Object> reportMap = new HashMap<String, Object>();
		try {
			Criteria criteria = new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"),reportId,QueryConstants.EQUAL); 
			DataObject dataObject = CommonUtil.getPersistence().get("AUDReports", criteria);
			if(!dataObject.isEmpty()) {
				Row row = dataObject.getRow("AUDReports");
				List list = row.getColumns();
				for(Object object : list) {
					String string = (String) object;
					reportMap.put(string, (Object) row.get(string));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return reportMap;
	}

	/**
	 * Returns 0 on failure by default. It returns -1 only when inputParamsMap has catchException
	 * set to "false", which lets callers tell a failed count from an empty result.
	 */
	public int getReportCount(Long cvId, String searchCriteria, HashMap inputParamsMap) {
		Integer count = 0;
		try{
			// ADAPSQLQueryAPI builds the COUNT statement from the view definition, the search
			// criteria and the input parameters, and getRowsCountX executes it.
			String countSqlString = ADAPSQLQueryAPI.getInstance().getSQLCountString(cvId, searchCriteria, inputParamsMap);
			queryLogger.info("Count SQL String ::: "+countSqlString);
			count = QueryUtil.getRowsCountX(countSqlString);
		}catch(Exception e){
			e.printStackTrace();
			if(inputParamsMap.containsKey("catchException") && inputParamsMap.get("catchException").toString().equalsIgnoreCase("false")){
				count=-1;
			}

		}
		return count;
	}

	/**
	 * Same as the three-argument count, but hands the pre-built union count SQL to the builder;
	 * the failure rule of -1 versus 0 is identical.
	 */
	public int getReportCount(Long cvId, String searchCriteria, HashMap inputParamsMap, String countUnionSqlString) {
		Integer count = 0;
		try{
			String countSqlString = ADAPSQLQueryAPI.getInstance().getSQLCountString(cvId, searchCriteria, inputParamsMap,countUnionSqlString);
			queryLogger.info("Count SQL String ::: "+countSqlString);
			count = QueryUtil.getRowsCountX(countSqlString);
		}catch(Exception e){
			e.printStackTrace();
			if(inputParamsMap.containsKey("catchException") && inputParamsMap.get("catchException").toString().equalsIgnoreCase("false")){
				count=-1;
			}

		}
		return count;
	}


	/**
	 * Asks for visible columns only, and hides the unique-id column when the view belongs to a
	 * revert-enabled report.
	 */
	public ArrayList getVisibleColumnList(Long cvId)
	{
		ArrayList columnList = new ArrayList();
		try {

			Boolean visible=true;
			boolean removeUniqueId= isRevertEnabledReport(cvId);
			columnList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, visible, true, null, false, removeUniqueId,false);
						
		} catch (Exception e) {
			e.printStackTrace();
		}
		return columnList;
	}

	/**
	 * Resolves the report's cv id first and then reads that view's table settings; any failure
	 * returns an empty map.
	 */
	public HashMap<String, Object> getTableViewConfig(Long reportId) {
		HashMap<String, Object> tableViewConfig = new HashMap<String, Object>();
		try {
			Long cvId=AUDCustomViewAPI.getInstance().getReportCVId(reportId);
			tableViewConfig = AUDCustomViewAPI.getInstance().getTableViewConfig(cvId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tableViewConfig;
	}


	/**
	 * Maps the report's REPORT_CATEGORY_TYPE through serverTabMap. For example, type 2 gives
	 * "fileAudit" and type 7 gives "reports". Missing reports, unmapped types and failures all
	 * yield "reports".
	 */
	public String getReportTab(Object auditReportId) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("AUDReports","AUDIT_REPORT_ID"), auditReportId, QueryConstants.EQUAL);
			DataObject dObj = CommonUtil.getPersistence().get("AUDReports",criteria);
			if(dObj.isEmpty()){
				return "reports";
			}
			Row row   = dObj.getFirstRow("AUDReports");
			Integer reportCategory = (Integer)row.get("REPORT_CATEGORY_TYPE");
			if(serverTabMap.get(reportCategory) == null){
				return "reports";
			}
			return serverTabMap.get(reportCategory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "reports"; //NO I18N	
	}

	/**
	 * Delegates with restoreRequestEnabled false.
	 */
	public ArrayList getReportRows(Long cvId, String searchCriteria, HashMap inputParamsMap, String sortColumn, String sortOrder, int startIndex, int noOfObjects, String unionSqlString, int count, Boolean isEmber) throws Exception {
		return getReportRows(cvId, searchCriteria, inputParamsMap, sortColumn, sortOrder, startIndex, noOfObjects, unionSqlString, count, isEmber,false);
	}
	/**
	 * Picks the column set, builds the SQL with paging and sorting props, and runs it through
	 * QueryUtil.getRows. When catchException is "false", failures are rethrown; otherwise they
	 * give an empty list.
	 */
	public ArrayList getReportRows(Long cvId, String searchCriteria, HashMap inputParamsMap, String sortColumn, String sortOrder, int startIndex, int noOfObjects, String unionSqlString, int count, Boolean isEmber,boolean restoreRequestEnabled) throws Exception {
		ArrayList reportRowsList = new ArrayList();
		try{
			Boolean visible=true;
			HashMap addionalSQLPropsMap = new HashMap();
			addionalSQLPropsMap.put("sortColumn", sortColumn); //NO I18N
			addionalSQLPropsMap.put("sortOrder", sortOrder); //NO I18N
			addionalSQLPropsMap.put("startIndex", startIndex); //NO I18N               
			addionalSQLPropsMap.put("noOfObjects", noOfObjects); //NO I18N

			String sqlString=null;
			ArrayList columnList=null;
			// Reads the flag from either a Boolean or a string value, since toString covers both;
			// a missing key means false.
			boolean isRevertEnabled = inputParamsMap.get("isRevertEnabled") == null ? false : Boolean.parseBoolean(inputParamsMap.get("isRevertEnabled").toString()); // No I18N
			// getAllColumns must be the string "true", because equals against a String fails for a
			// Boolean true.
			if(inputParamsMap.containsKey("getAllColumns") && "true".equals(inputParamsMap.get("getAllColumns"))) {
				columnList = AUDCustomViewAPI.getInstance().getAllColumns(cvId);
			} else if(!inputParamsMap.containsKey("requestedColumns")) {
				columnList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, visible, true, null, false,isRevertEnabled,restoreRequestEnabled);
			} else if(inputParamsMap.get("requestedColumns") != null) {
				StringBuffer columnQuery = new StringBuffer();
				HashSet<String> requestedViewColumns = (HashSet<String>) inputParamsMap.get("requestedColumns");
				ArrayList<HashMap> allColumnList = AUDCustomViewAPI.getInstance().getColumnList(cvId);
				ArrayList requestedColumnList = new ArrayList();
				for(int i = 0; i < allColumnList.size(); i++) {
					HashMap column = allColumnList.get(i);
					// Output order follows the view's column list, not the request set. For
					// example, requesting {b, a} from columns a, c, b yields a and then b, with
					// their SQL fragments joined by ", ".
					if(requestedViewColumns.contains(column.get("COLUMNALIAS"))) {
						requestedColumnList.add(column);
						if(columnQuery.length() != 0) {
							columnQuery.append(", "); // No I18N
						}
						columnQuery.append(ADAPSQLQueryUtil.getColumnQueryString(column));
					}
				}
				// The SQL builder uses this comma-joined fragment as the select list in place of
				// the view's default columns.
				addionalSQLPropsMap.put("requestedColumnQuery", columnQuery.toString());
				columnList = requestedColumnList;
				// Removed from the caller's map so the builder does not see it. A later call with
				// the same map then falls into the visible-column branch.
				inputParamsMap.remove("requestedColumns");
			}
			// Sets removeUniqueId on the caller's map before the SQL is built, so the generated
			// select also leaves out the unique id.
			if(isRevertEnabled) {
				inputParamsMap.put("removeUniqueId",true); //No I18N   
			}
			// A union SQL string switches to the union-aware builder; otherwise the view's own
			// query is used.
			if(unionSqlString != null){		
				sqlString = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap, unionSqlString, count);
			}
			else{					
				sqlString = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap, count);
				// Strips one wrapping pair of parentheses. For example, "(SELECT a FROM t)"
				// becomes "SELECT a FROM t". It assumes the last character closes the first.
				if (sqlString.startsWith("(")) { //NO I18N
					sqlString = sqlString.substring(1, sqlString.length() - 1);
				}
			}

			queryLogger.info("SQL String ::: "+sqlString);
			reportRowsList = QueryUtil.getRows(sqlString, columnList, inputParamsMap, isEmber);
		 }
   		catch (Exception e)
    	   {
    		 // Only the string "false" (any case) rethrows; a missing key or any other value logs
    		 // the failure and returns the empty list.
    		 if(inputParamsMap.containsKey("catchException") && inputParamsMap.get("catchException").toString().equalsIgnoreCase("false")){
    		 throw e;
    		 }
	   		 e.printStackTrace();
	    	 
	    	}
		return reportRowsList;
	}

	/**
	 * Returns the graph SQL text for the view, domain and day range rather than running it.
	 */
	public String getGraphReportRows(Long cvID, String domainName,
			Long graphOptID, Long noofday, boolean isHomeGraph) throws DataAccessException {
		ArrayList reportsList = new ArrayList();
		String sqlString = ADAPGraphSQLQueryAPI.getInstance().getGraphSQLString(cvID, domainName, graphOptID, noofday, isHomeGraph);


		return sqlString;
	}

	/**
	 * Returns the value unchanged for every data type except 1004, which is converted as described
	 * below.
	 */
	public Object getValue(int dataType, Object value){
		if(dataType == 1001){
			return value;
		}
		
		// values of type 1004 are seconds, formatted as milliseconds
		if(dataType == 1004){
			return TimeUtil.formatDate((Long)value * 1000l);
		}
		return value;
	}
	/**
	 * Returns two lists under "visibleList" and "nonVisibleList", built by the same column call
	 * with the visible flag true and then false.
	 */
	public HashMap getCustomVisibleList(Long cvId)
	{
		HashMap customColumnMap = new HashMap();
		ArrayList visibleList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(true), false, null, false);	
		customColumnMap.put("visibleList", visibleList);
		ArrayList nonVisibleList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(false), false, null, false);	
		customColumnMap.put("nonVisibleList", nonVisibleList);

		return customColumnMap;
	}

	/**
	 * Sets VISIBLE to "1" for the view's columns whose COLUMN_CONF_ID is in col_id. It returns
	 * false if any step throws; rows updated before the failure stay updated.
	 */
	public Boolean setVisibleColumnList(Long cvID, String[] col_id)
	{
		Boolean retAction = true;
		try {
			Criteria criteria = new Criteria(Column.getColumn("AUDColumnConfiguration","CV_ID"), cvID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("AUDColumnConfiguration","COLUMN_CONF_ID"), col_id, QueryConstants.IN));
			DataObject dObj = CommonUtil.getPersistence().get("AUDColumnConfiguration",criteria);
			if(!dObj.isEmpty()) {
				Iterator iterator = dObj.getRows("AUDColumnConfiguration");
				while(iterator.hasNext()) {
					Row row = (Row) iterator.next();
					row.set("VISIBLE", "1");
					dObj.updateRow(row);
					DataAccess.update(dObj);
				}
			}

		} catch (Exception ex) {
			retAction = false;
			ex.printStackTrace();
		}
		return retAction;
	}

	/**
	 * Sets VISIBLE to "0" for every column of the view not in col_id. Passing the same array here
	 * and to setVisibleColumnList makes exactly the listed columns visible.
	 */
	public Boolean setNonVisibleColumnList(Long cvID, String[] col_id)
	{
		Boolean retAction = true;
		try {
			Criteria criteria = new Criteria(Column.getColumn("AUDColumnConfiguration","CV_ID"), cvID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("AUDColumnConfiguration","COLUMN_CONF_ID"), col_id, QueryConstants.NOT_IN));
			DataObject dObj = CommonUtil.getPersistence().get("AUDColumnConfiguration",criteria);
			if(!dObj.isEmpty()) {
				Iterator iterator = dObj.getRows("AUDColumnConfiguration");
				while(iterator.hasNext()) {
					Row row = (Row) iterator.next();
					row.set("VISIBLE", "0");
					dObj.updateRow(row);
					DataAccess.update(dObj);
				}
			}
		} catch (Exception ex) {
			retAction = false;
			ex.printStackTrace();
		}
		return retAction;
	}

	/**
	 * Graph drill-down count: the graph builder turns the clicked input into criteria. Failures
	 * return 0, and there is no catchException handling here.
	 */
	public int getRowsCount(Long cvID, Long graphOptID, String inputData, HashMap inputParamsMap, String searchCriteria) {
		Integer count = 0;
		String countSqlString = null;
		try{
			countSqlString = ADAPGraphSQLQueryAPI.getInstance().getSQLCountString(cvID, graphOptID, inputData, inputParamsMap, searchCriteria);
			count = QueryUtil.getRowsCount(countSqlString);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return count;
	}
	/**
	 * Delegates with restoreRequestEnabled false.
	 */
	public ArrayList getReportRows(Long cvID, Long graphOptID, String inputData,HashMap inputParamsMap,
			String searchCriteria, String sortColumn, String sortOrder, int startIndex, int noOfObjects, int count, Boolean isEmber) {
		return getReportRows(cvID, graphOptID, inputData, inputParamsMap, searchCriteria, sortColumn, sortOrder, startIndex, noOfObjects, count, isEmber,false);
	}

	/**
	 * Graph drill-down rows. Unlike the cv-only variant, this one swallows every failure and
	 * returns the rows collected so far, or an empty list, whatever catchException says.
	 */
	public ArrayList getReportRows(Long cvID, Long graphOptID, String inputData,HashMap inputParamsMap,
			String searchCriteria, String sortColumn, String sortOrder, int startIndex, int noOfObjects, int count, Boolean isEmber,boolean restoreRequestEnabled) {
		ArrayList reportRowsList = new ArrayList();
		Boolean visible=true;
		String sqlString = null;
		try{
			HashMap addionalSQLPropsMap = new HashMap();
			addionalSQLPropsMap.put("sortColumn", sortColumn); //NO I18N
			addionalSQLPropsMap.put("sortOrder", sortOrder); //NO I18N
			addionalSQLPropsMap.put("startIndex", startIndex); //NO I18N
			addionalSQLPropsMap.put("noOfObjects", noOfObjects); //NO I18N

			ArrayList columnList=null;
			boolean isRevertEnabled = inputParamsMap.get("isRevertEnabled") == null ? false : Boolean.parseBoolean(inputParamsMap.get("isRevertEnabled").toString()); // No I18N
			// Must happen before getSQLString so the builder drops the unique-id column, matching
			// the column list built with the same flag.
			if(isRevertEnabled){
				inputParamsMap.put("removeUniqueId",true); //No I18N
			}
			sqlString = ADAPGraphSQLQueryAPI.getInstance().getSQLString(cvID, graphOptID, inputData, inputParamsMap, searchCriteria, addionalSQLPropsMap,count);
			queryLogger.info("SQL String ::: "+sqlString);
			columnList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvID, visible, true, null, false,isRevertEnabled,restoreRequestEnabled);
			reportRowsList = QueryUtil.getRows(sqlString, columnList, inputParamsMap, isEmber);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return reportRowsList;
	}

	/**
	 * Turns a clicked graph element into search criteria. It returns null when the view has no
	 * graph options, when a DE time-series or line graph is clicked, or on failure.
	 */
	public String getXColumnValue(Long cvID, Long graphOptID, String inputData)
	{
		String searchCriteria = null;
		try{
			Criteria criteria = new Criteria(Column.getColumn("AUDGraphOptions","GRAPH_OPT_ID"), graphOptID, QueryConstants.EQUAL);
			DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvID);
			if(cvDO.size("AUDGraphOptions") > 0){
				Row graphRow = cvDO.getRow("AUDGraphOptions",criteria);
				String xColumn = (String)graphRow.get("XCOLUMN");
                QueryBuilder queryBuilder = QueryBuilderAPI.getInstance().getQueryBuilder();
                xColumn = queryBuilder.replaceFunctionPattern(xColumn);
				// The measure column is appended after a ";;;" separator. For example, XCOLUMN "x"
				// with MCOLUMN "m" gives "x;;;m", with only the XCOLUMN part passed through
				// replaceFunctionPattern.
				xColumn = xColumn + ((graphRow.get("MCOLUMN") != null) ? ";;;" + (String)graphRow.get("MCOLUMN") : "");
				String graphType = (String)graphRow.get("GRAPH_TYPE");
				// DE views use their own criteria builder; the other views use the SQL one.
				if(DE.deLegacyViewHandler().isDEView(cvID)){
					//Time series and line graphs get no criteria for DE views
					if(!(graphType.equals("timeseries") || graphType.equals("line"))){
						searchCriteria = ADAPSQLQueryUtil.getDEXColumnValue(xColumn,inputData,graphType);
					}
				} 
				else {
					searchCriteria = ADAPSQLQueryUtil.getXColumnValue(xColumn,inputData,graphType);		
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return searchCriteria;
	}

	/**
	 * A null desc leaves the report untouched; any other value, including an empty string,
	 * overwrites DESCRIPTION.
	 */
	public void updateDescription(Long reportId,String desc)
	{
		try{
			if(desc!=null)
			{	
				UpdateQuery query=new UpdateQueryImpl("AUDReports");				
				Criteria crit=new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"),reportId,QueryConstants.EQUAL);
				query.setCriteria(crit);
				query.setUpdateColumn("DESCRIPTION",desc);
				CommonUtil.getPersistence().update(query);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();   			
		}

	}
	/**
	 * Reads SID_STRING for the domain. If no stored details exist, it first has DomainAction add
	 * them and then reads again. It returns an empty string on any failure.
	 */
	public String getDomainSIDString(String domainName) {
		String objSID = "";
		try {
			Criteria criteria = new Criteria(Column
					.getColumn("ADSMDomainGeneralDetails", "NAME"), domainName,
					QueryConstants.EQUAL);
			DataObject dataObject = CommonUtil.getPersistence().get(
					"ADSMDomainGeneralDetails", criteria);
			// Fetches and stores the domain details on first use, so the second read below can
			// find the row.
			if (dataObject.isEmpty()) {
				DomainAction.addDomainGeneralDetails(domainName);
				reportLogger
				.info("Domain SID Details not available, so getting the details froom native.");
				dataObject = CommonUtil.getPersistence().get(
						"ADSMDomainGeneralDetails", criteria);
			}
			Row row = dataObject.getRow("ADSMDomainGeneralDetails");
			objSID = (String) row.get("SID_STRING");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return objSID;
	}
	/**
	 * Runs the drill-down query for a graph element and maps rows with the view's visible columns.
	 * Both the SQL and the columns leave out the unique id for revert-enabled reports.
	 */
	public ArrayList getGraphUnderlyingData(Long cvID,Long graphOptId, String domainName, String inputElement, Integer fromIndex,Integer range, Long noofday,String graphType, Integer count, Boolean isEmber, String searchCrit, String sortColumn, String sortOrder)
	{
		ArrayList reportsList=new ArrayList();
		boolean visible=true;
		try
		{
			// Computed once so the column list and the SQL builder agree on whether the unique id
			// is present.
			boolean removeUniqueId= isRevertEnabledReport(cvID);
			ArrayList columnList=AUDCustomViewAPI.getInstance().getVisibleColumnList(cvID, Boolean.valueOf(visible), true, null, false,removeUniqueId,false);

			String sqlString=ADAPGraphSQLQueryAPI.getInstance().getGraphReportSQLString(cvID,graphOptId,domainName,inputElement,fromIndex,range,noofday,graphType,count,searchCrit,sortColumn, sortOrder,removeUniqueId);	
			reportsList=QueryUtil.getRows(sqlString, columnList, new HashMap(), isEmber);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return reportsList;	
	}

	/**
	 * Counts the rows behind a graph element with the same inputs as getGraphUnderlyingData minus
	 * paging; failures return 0.
	 */
	public int getGraphUnderlyingDataCount(Long cvID, Long graphOptId, String domainName, String inputElement, Long noofday,String graphType, String searchCrit)
	{
		int dataCount=0;
		try
		{
			String countSqlString=ADAPGraphSQLQueryAPI.getInstance().getGraphReportCountSQLString(cvID,graphOptId,domainName,inputElement,noofday,graphType,searchCrit);	
			dataCount = QueryUtil.getRowsCount(countSqlString);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return dataCount;
	}
	/**
	 * Loads a report with all its configuration tables in one DataObject; all listed tables except
	 * AUDReports are left-joined, so a report with no views or graphs still comes back.
	 */
	public static DataObject getReportsDO(Object reportId) throws Exception {

		ArrayList tablesList = new ArrayList();
		tablesList.add("AUDReports");
		tablesList.add("AUDReportElementMap");	
		tablesList.add("AUDReportCVMapping");
		tablesList.add("AUDCVConfig");
		tablesList.add("AUDColumnConfiguration");
		tablesList.add("AUDTableViewConfig");
		tablesList.add("AUDSQLQuery");
		tablesList.add("AUDUnionQuery");
		tablesList.add("AUDUnionQueryVsOUPattern");
		tablesList.add("AUDGraphOptions");


		ArrayList leftJoinList = new ArrayList();
		leftJoinList.add("AUDReportElementMap");
		leftJoinList.add("AUDReportCVMapping");
		leftJoinList.add("AUDCVConfig");
		leftJoinList.add("AUDColumnConfiguration");
		leftJoinList.add("AUDTableViewConfig");
		leftJoinList.add("AUDSQLQuery");
		leftJoinList.add("AUDUnionQuery");
		leftJoinList.add("AUDUnionQueryVsOUPattern");
		leftJoinList.add("AUDGraphOptions");

		Criteria criteria = null;
		// A null reportId switches to "id not equal to null", which loads every report.
		if(reportId!= null)
			criteria = new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), reportId, QueryConstants.EQUAL);
		else
			criteria = new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), null, QueryConstants.NOT_EQUAL);

		DataObject dataObject = CommonUtil.getPersistence().get(tablesList, leftJoinList, criteria);

		return dataObject;
	}

	/**
	 * Caches the AUDReports columns except AUDIT_REPORT_ID for a report not yet cached. An
	 * existing entry is kept as is, even one that carries a cvIDMapping list.
	 */
	public void getReports(long reportId){
		try{
			if(reportsDetailsMap.get(reportId)==null){
				DataObject dataObject = CommonUtil.getPersistence().get("AUDReports", 
						new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), reportId, QueryConstants.EQUAL));		
				Row audReportRow = dataObject.getFirstRow("AUDReports");
				HashMap valueMap = new HashMap();
				List audReportsList = audReportRow.getColumns();
				for (Object object : audReportsList) {
					String columnName = (String) object;					
					// The id is left out because it is already the cache key.
					if (!columnName.equalsIgnoreCase("AUDIT_REPORT_ID")) {
						valueMap.put(columnName, audReportRow.get(columnName));
					}
				}
				reportsDetailsMap.put(reportId, valueMap);
			}
			reportLogger.log(Level.FINE,"reportsDetailsMap is "+reportsDetailsMap);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds the cache entry from the full report DataObject and adds the view list under
	 * "cvIDMapping". Nothing changes when the report no longer exists.
	 */
	public void addORUpdateReportDetails(Long reportId) throws Exception{        	
		DataObject dataObject = getReportsDO(reportId);
		if(dataObject.size("AUDReports")>0){
			Row audReportRow = dataObject.getRow("AUDReports");
			HashMap valueMap = new HashMap();
			List audReportsList = audReportRow.getColumns();
			for (Object object : audReportsList) {
				String columnName = (String) object;					
				if (!columnName.equalsIgnoreCase("AUDIT_REPORT_ID")) {
					valueMap.put(columnName, audReportRow.get(columnName));
				}
			}
			// Adds the "cvIDMapping" list of the report's views to valueMap and returns the same
			// map.
			valueMap = getReportsCVMap(reportId,dataObject,valueMap);
			reportLogger.log(Level.INFO,"the added/updated report is "+valueMap);
			reportLogger.log(Level.INFO,"the added/updated report's id is "+reportId);
			// Any old entry is replaced by the fresh map built above.
			if(reportsDetailsMap.get(reportId)!=null){
				reportsDetailsMap.remove(reportId);
			}			
			reportsDetailsMap.put(reportId,valueMap);
			reportLogger.log(Level.FINE,"reportsDetailsMap is "+reportsDetailsMap);
		}
	}

	/**
	 * Evicts the cached entry; the next getReportDetailsMap call reloads it through getReports,
	 * which does not add cvIDMapping.
	 */
	public void removeReportDetails(Long reportId) throws Exception{		
		reportLogger.log(Level.INFO,"the removed report's id is "+reportId);
		HashMap valueMap =(HashMap) reportsDetailsMap.remove(reportId);        
		reportLogger.log(Level.INFO,"the removed report is "+valueMap);
	}

	/**
	 * Adds a "cvIDMapping" list with one map per AUDReportCVMapping row of the report, each
	 * holding "cvID" and, when AUDCVConfig rows exist, "name".
	 */
	public HashMap getReportsCVMap(Long reportId,DataObject dataObject,HashMap valueMap) throws Exception{        
		if(dataObject.size("AUDReportCVMapping")>0){
			ArrayList countResultList = new ArrayList();
			Criteria reportCVCrit = new Criteria(Column.getColumn("AUDReportCVMapping", "AUDIT_REPORT_ID"), reportId, QueryConstants.EQUAL);			
			// Filters on the report id because the DataObject can hold mappings of several reports
			// when loaded without an id.
			Iterator cvMapIterator = dataObject.getRows("AUDReportCVMapping", reportCVCrit);
			while (cvMapIterator.hasNext()) {
				HashMap countMap = new HashMap();
				Row row = (Row) cvMapIterator.next();
				countMap.put("cvID",(Long)row.get("CV_ID"));
				if(dataObject.size("AUDCVConfig")>0){
					Row descRow = dataObject.getRow("AUDCVConfig");
					countMap.put("name",(String)descRow.get("CV_NAME"));
				}
				countResultList.add(countMap);
			}
			valueMap.put("cvIDMapping", countResultList);
		}
		return valueMap;
	}


	/**
	 * Stores a favourite row and one AUDFavouritesInputMap row per selected object in a single add
	 * call. It returns the localized success message, and failures propagate to the caller.
	 */
	public String addToFavorites(Long reportId, String favName, HashMap inputParams, Long loginId) throws Exception {
		String message=rb.getString("adap.AuditReports.Already_added_to_Favourites");
		DataObject dataObject = null;
		Row row	= null;
		dataObject = CommonUtil.getPersistence().constructDataObject();
		row = new Row("AUDFavourites");
		row.set("FAVOURITE_NAME", favName);
		row.set("AUDIT_REPORT_ID", reportId);
		row.set("LOGIN_ID", loginId);
		row.set("DOMAIN_NAME", (String)inputParams.get("domainName"));
		row.set("REPORT_PERIOD", (String)inputParams.get("inputDays"));
		// The start and end time and hour are stored only for a custom period ("customPeriod" in
		// any case); other periods keep just REPORT_PERIOD.
		if(inputParams.get("inputDays") != null && ((String)inputParams.get("inputDays")).equalsIgnoreCase("customPeriod")) {
			row.set("START_TIME", inputParams.get("startTime"));
			row.set("END_TIME", inputParams.get("endTime"));
			row.set("START_HOUR", inputParams.get("startHour"));
			row.set("END_HOUR", inputParams.get("endHour"));				
		}
		
		if(inputParams.get("objectClass") != null) {
			row.set("OBJECT_CLASS", inputParams.get("objectClass"));
			row.set("ALL_OBJECT_SELECTED", inputParams.get("allObjectSelected"));
			// Object GUIDs take precedence; printer reports pass names under printer_name instead,
			// and getFavouritesInput restores them under the same key.
			ArrayList list = (ArrayList)inputParams.get("object_guid");
			if(list == null){
				list = (ArrayList)inputParams.get("printer_name");
			}
			if (list != null) {	
				for (int size = 0; size < list.size(); size++) {
					Row inputRow = new Row("AUDFavouritesInputMap");
					// Each input row takes the favourite's FAVOURITE_ID from the favourite row,
					// and both rows are added in the same DataObject.
					inputRow.set("FAVOURITE_ID", row.get("FAVOURITE_ID"));
					inputRow.set("OBJECT_GUID_VALUE", list.get(size));
					inputRow.set("OBJECT_CLASS", inputParams.get("objectClass"));
					dataObject.addRow(inputRow);
				}	
			}
		}	
		dataObject.addRow(row);
		CommonUtil.getPersistence().add(dataObject);
		message=rb.getString("adap.AuditReportAPI.Successfully_added_to_Favourites");
		return message;
	}

	/**
	 * Deletes the favourite matching favouriteId. Failures give a localized error message instead
	 * of an exception.
	 */
	public static String removeFavourites(Long favouriteId) throws Exception{

		String message = rb.getString("adap.AuditReportAPI.Successfully_removed_from_My_Reports");
		try {
			Criteria criteria = new Criteria(Column.getColumn("AUDFavourites", "FAVOURITE_ID"), favouriteId, QueryConstants.EQUAL);
			CommonUtil.getPersistenceLite().delete(criteria);
		} catch (Exception ex) {
			ex.printStackTrace();
			message = rb.getString("adap.AuditReportAPI.Exception_while_removing_from_My_Reports");
		}
		return message;
	}

	/**
	 * Builds one map per favourite with duplicate keys for different UI consumers. For example,
	 * FAVOURITE_ID also appears as favouriteId and modelId, and FAVOURITE_NAME as
	 * AUDIT_REPORT_NAME and name.
	 */
	public static ArrayList getFavourites() throws Exception{
		ArrayList list = new ArrayList();
		try { 
			DataObject dataObject = getFavouriteObjects();
			if(!dataObject.isEmpty()){
				Iterator reportIterator = dataObject.getRows("AUDFavourites");
				while (reportIterator.hasNext()) {
					Row row = (Row) reportIterator.next();
					HashMap favMap = new HashMap();
					favMap.put("FAVOURITE_ID",(Long)row.get("FAVOURITE_ID"));
					favMap.put("FAVOURITE_NAME",(String)row.get("FAVOURITE_NAME"));
					favMap.put("AUDIT_REPORT_NAME",(String)row.get("FAVOURITE_NAME"));
					favMap.put("AUDIT_REPORT_ID",(Long)row.get("AUDIT_REPORT_ID"));
					favMap.put("name",(String)row.get("FAVOURITE_NAME"));
					favMap.put("isFavourite",(boolean)true);
					favMap.put("favouriteId",(Long)row.get("FAVOURITE_ID"));
					favMap.put("routeName","reports.myreport"); // No I18N
					favMap.put("modelId",(Long)row.get("FAVOURITE_ID"));
					favMap.put("reportId",(Long)row.get("AUDIT_REPORT_ID"));
					list.add(favMap);
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Loads every favourite with its input rows; the left join keeps favourites that have no
	 * stored objects.
	 */
	public static DataObject getFavouriteObjects() throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable("AUDFavourites"));
		Join leftJoin = new Join(Table.getTable("AUDFavourites"), Table.getTable("AUDFavouritesInputMap"),new String[] {
				"FAVOURITE_ID" }, new String[] { "FAVOURITE_ID" }, Join.LEFT_JOIN);
		query.addJoin(leftJoin);
		query.addSelectColumn(Column.getColumn("AUDFavourites", "*"));
		query.addSelectColumn(Column.getColumn("AUDFavouritesInputMap", "*"));
		DataObject dataObject = CommonUtil.getPersistence().get(query);
		return dataObject;
	}

	/**
	 * Rebuilds the report input parameters saved by addToFavorites for one favourite. The
	 * favourite must exist for the report, because row is used without a null check.
	 */
	public static HashMap getFavouritesInput(Long reportId, Long favouriteId) throws Exception {

		DataObject dObj = getFavouriteObjects();
		Criteria criteria = new Criteria(Column.getColumn("AUDFavourites","FAVOURITE_ID"), favouriteId, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("AUDFavourites","AUDIT_REPORT_ID"), reportId, QueryConstants.EQUAL));
		Row row = dObj.getRow("AUDFavourites", criteria); 
		HashMap inputParams = new HashMap();
		inputParams.put("domainName",(String)row.get("DOMAIN_NAME"));
		inputParams.put("inputDays",(String)row.get("REPORT_PERIOD"));
		// START_TIME and END_TIME are exposed twice, as FROM/TO and as startTime/endTime, for
		// consumers that expect either naming.
		inputParams.put("FROM",(String)row.get("START_TIME"));
		inputParams.put("TO",(String)row.get("END_TIME"));
		inputParams.put("startHour",(String)row.get("START_HOUR"));
		inputParams.put("endHour",(String)row.get("END_HOUR"));
		inputParams.put("startTime",(String)row.get("START_TIME"));
		inputParams.put("endTime",(String)row.get("END_TIME"));
		if(row.get("OBJECT_CLASS") != null) {
			inputParams.put("objectClass",(String)row.get("OBJECT_CLASS"));
			inputParams.put("allObjectSelected",row.get("ALL_OBJECT_SELECTED"));
			Criteria crit = new Criteria(Column.getColumn("AUDFavouritesInputMap","FAVOURITE_ID"), favouriteId, QueryConstants.EQUAL);
			ArrayList list = new ArrayList();
			Iterator iter = dObj.getRows("AUDFavouritesInputMap", crit);
			while(iter.hasNext()) {				
				Row inputRow = (Row)iter.next();
				list.add((String) inputRow.get("OBJECT_GUID_VALUE"));
			}
			
			// When all objects were selected, the stored list is replaced by a fresh directory
			// query, so objects added after saving are included.
			if(inputParams.get("allObjectSelected") != null && ((String)inputParams.get("allObjectSelected")).equalsIgnoreCase("true")) {
				String objectClass = (String) row.get("OBJECT_CLASS");
				Long cvId = (Long)objectClassCvidMap.get(objectClass);
				String domainName = (String) row.get("DOMAIN_NAME");
				String defaultNamingContext = DomainDetailsAPI.getDefaultNamingContext((String) row.get("DOMAIN_NAME"));
				// The cv id comes from objectClassCvidMap using the stored class name.
				ArrayList objectsList = DirectoryObjectAPI.getInstance().getObjects(domainName, defaultNamingContext, objectClass,null, -1, 0, cvId, 0l);
				list = new ArrayList();
				for(int i=0;i<objectsList.size();i++) {
					HashMap listMap = (HashMap)objectsList.get(i);
					// Printers are identified by NAME; every other class is identified by
					// OBJECT_GUID.
					list.add(objectClass.equalsIgnoreCase("printer") ? (String)listMap.get("NAME"): (String)listMap.get("OBJECT_GUID"));
				}
			}
			
			// The key choice mirrors addToFavorites: printer lists go under printer_name and all
			// others under object_guid.
			if(((String)row.get("OBJECT_CLASS")).equalsIgnoreCase("printer")) {
				inputParams.put("printer_name",list);
			}else {
				inputParams.put("object_guid",list);
			}
		}

		return inputParams;

	}

	/**
	 * Adds or re-shows a graph on the dashboard, updates its title, and optionally stores its
	 * object inputs. inputMap must hold GRAPH_OPT_ID, GRAPH_TITLE and a Boolean IS_INPUT_NEEDED.
	 */
	public static String addToDashBoard(HashMap inputMap, HashMap inputParamsMap) throws Exception {

		String status = rb.getString("adap.domain_settings.policy_status.statusmsg.successfully_configured");
		DataObject dObj = getDataObject("AUDGraphOptions", "GRAPH_OPT_ID", inputMap.get("GRAPH_OPT_ID"), QueryConstants.EQUAL);
		DataObject dataObj = getDataObject("AUDHomeGraphs", "GRAPH_OPT_ID", inputMap.get("GRAPH_OPT_ID"), QueryConstants.EQUAL);

		// First addition: every AUDHomeGraphs column is copied from inputMap by name, and the row
		// is added to dObj so the update below writes it together with the title.
		if(dataObj.isEmpty()){
			Row row = new Row("AUDHomeGraphs");
			for(Object object :row.getColumns()) {  //preparing row for the corresponding DO
				row.set((String)object, inputMap.get((String)object));
			}
			dObj.addRow(row);
		} else {
			Row row = dataObj.getFirstRow("AUDHomeGraphs");
			row.set("FIRST_GRAPH_DURATION", inputMap.get("FIRST_GRAPH_DURATION"));
			row.set("SECOND_GRAPH_DURATION", inputMap.get("SECOND_GRAPH_DURATION"));
			row.set("VISIBLE", (boolean)true);
			dataObj.updateRow(row);
			DataAccess.update(dataObj);
		}

		Row graphRow = dObj.getRow("AUDGraphOptions");
		graphRow.set("GRAPH_TITLE", inputMap.get("GRAPH_TITLE"));
		dObj.updateRow(graphRow);
		CommonUtil.getPersistence().update(dObj);   	//Updating the AUDGraphOptions DO

		// Casting to boolean unboxes, so a missing IS_INPUT_NEEDED entry throws here after the
		// graph row is already saved.
		if((boolean)inputMap.get("IS_INPUT_NEEDED")) {
			addToInputMap(inputParamsMap, (Long)inputMap.get("GRAPH_OPT_ID"));     //add input to AUDHomeGraphInputMap table
		}
		return status;
	}

	/**
	 * Reads every row of tableName where columnName compares to columnValue with the given
	 * operator constant.
	 */
	private static DataObject getDataObject(String tableName, String columnName,
			Object columnValue, int constantValue)throws Exception {
		Criteria crit = new Criteria(Column.getColumn(tableName, columnName),
				columnValue, constantValue);
		DataObject dObj = CommonUtil.getPersistence().get(tableName,
				crit);
		return dObj;
	}

	/**
	 * Returns one more than the largest PRIORITY_ID in AUDHomeGraphs. For example, a highest
	 * priority of 4 gives 5.
	 */
	public Long getPriorityId(int reportCateType) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable("AUDHomeGraphs"));
		query.addSelectColumn(Column.getColumn("AUDHomeGraphs","*"));
       	// Sorting with the flag false puts the highest PRIORITY_ID first, so getFirstValue reads
       	// the current maximum.
       	query.addSortColumn(new SortColumn(Column.getColumn("AUDHomeGraphs", "PRIORITY_ID"), false));           	
       	DataObject dataObject = CommonUtil.getPersistence().get(query);
		return (Long)dataObject.getFirstValue("AUDHomeGraphs", "PRIORITY_ID") + 1;  		
	}
	/**
	 * Regenerates a home graph for every configured domain at both stored durations through a
	 * generator class loaded by name.
	 */
	private static void refreshGraph(Object graph_opt_id) throws Exception {
		DataObject dObj = getDataObject("AUDHomeGraphs", "GRAPH_OPT_ID", graph_opt_id, QueryConstants.EQUAL);
		Row row = dObj.getRow("AUDHomeGraphs");
		ArrayList domainList = DomainHandler.getConfiguredList(1L);

		// The class is loaded once; a failure here propagates, while generator failures per domain
		// are only printed so other domains still run.
		Class classToInvoke = Class.forName("com.adventnet.sym.adsm.common.webclient.graphs.schedule.DefaultGraphGenerator");
		for(Object object : domainList) {
			Properties properties = (Properties)object;
			String domainName = properties.getProperty("DOMAIN_NAME");
			// A new generator instance per domain keeps state from leaking between domains.
			try {
				GraphGenerator generator = (GraphGenerator) classToInvoke.newInstance();
				generator.generateGraph((Long)row.get("GRAPH_OPT_ID"), domainName, (Long)row.get("FIRST_GRAPH_DURATION"),new ArrayList());
				generator.generateGraph((Long)row.get("GRAPH_OPT_ID"), domainName, (Long)row.get("SECOND_GRAPH_DURATION"),new ArrayList());
			} catch (Exception ex) {
				ex.printStackTrace(); 
			}
		}
	
	}

	/**
	 * Hides the home graph instead of deleting it, then removes its stored inputs and cached graph
	 * data. The kept row lets addToDashBoard take its update branch later.
	 */
	public String removeFromDashBoard(Object graphOptId) throws Exception {
		DataObject dObj = getDataObject("AUDHomeGraphs", "GRAPH_OPT_ID", graphOptId, QueryConstants.EQUAL);
		Row row = dObj.getRow("AUDHomeGraphs");
		row.set("VISIBLE", (boolean)false);
		dObj.updateRow(row);
		DataAccess.update(dObj);
		// Clears the object inputs so a later addToDashBoard with IS_INPUT_NEEDED starts from an
		// empty set instead of adding duplicates.
		Criteria crit = new Criteria(Column.getColumn("AUDHomeGraphInputMap", "GRAPH_OPT_ID"), graphOptId, QueryConstants.EQUAL);
		CommonUtil.getPersistence().delete(crit);
		deleteHomeGraphData(graphOptId);
		return "Success";
	}
	/**
	 * Deletes every cached AUDHomeGraphsData row for the graph.
	 */
	private void deleteHomeGraphData(Object graphOptId) throws Exception {
		Criteria crit = new Criteria(Column.getColumn("AUDHomeGraphsData", "GRAPH_OPT_ID"), graphOptId, QueryConstants.EQUAL);
		CommonUtil.getPersistence().delete(crit);
	}

	/**
	 * Writes one AUDHomeGraphInputMap row per GUID, all tagged with INPUT_PARAM "object_guid" and
	 * the same objectClass. inputParamsMap must contain an object_guid list.
	 */
	private static void addToInputMap(HashMap inputParamsMap, Long graphOptId) throws Exception{
		ArrayList guidList = (ArrayList) inputParamsMap.get("object_guid");		
		DataObject dataObject = CommonUtil.getPersistence().constructDataObject();

		for(int i=0; i< guidList.size(); i++) {
			Row row = new Row("AUDHomeGraphInputMap");
			row.set("GRAPH_OPT_ID", graphOptId);
			row.set("INPUT_PARAM", "object_guid"); //NO I18N
			row.set("INPUT_PARAM_VALUE", guidList.get(i));
			row.set("OBJECT_CLASS", inputParamsMap.get("objectClass"));
			dataObject.addRow(row);			
		}
		CommonUtil.getPersistence().add(dataObject);
	}

	/**
	 * Restores a home graph's object inputs into inputParamsMap and returns that same, now
	 * mutated, map.
	 */
	public static HashMap getInputMap(Long graphOptId, HashMap inputParamsMap, Long reportId) throws Exception {
		DataObject dataObject = getDataObject("AUDHomeGraphInputMap", "GRAPH_OPT_ID", graphOptId, QueryConstants.EQUAL);
		ArrayList<String> objectGuid = new ArrayList();
		String objectClass = "";
		Iterator iterator = dataObject.getRows("AUDHomeGraphInputMap");
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			objectGuid.add((String)row.get("INPUT_PARAM_VALUE"));
			// Every row of a graph shares one class because addToInputMap writes the same
			// objectClass, so keeping the last row's class loses nothing.
			objectClass = (String) row.get("OBJECT_CLASS");
		}
		HashMap inputParams = new HashMap();
		inputParams.put("objectClass", objectClass);
		inputParamsMap.put("objectClass", objectClass);
		inputParams.put("object_guid", objectGuid);	
		// Without a report id, the id is found by walking from the graph option through its view
		// to the report mapping; the first match wins.
		if(reportId == null) {
			Criteria criteria = new Criteria (Column.getColumn("AUDHomeGraphs", "GRAPH_OPT_ID"),graphOptId, QueryConstants.EQUAL);
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDReportCVMapping"));
			query.addSelectColumn(Column.getColumn("AUDReportCVMapping", "*"));
			query.addJoin(new Join ("AUDReportCVMapping","AUDGraphOptions", new String[]{"CV_ID"},new String[]{"CV_ID"},Join.INNER_JOIN));
			query.addJoin(new Join ("AUDGraphOptions","AUDHomeGraphs", new String[]{"GRAPH_OPT_ID"},new String[]{"GRAPH_OPT_ID"},Join.INNER_JOIN));
			query.setCriteria(criteria);
			DataObject d = CommonUtil.getPersistence().get(query);
			if(!d.isEmpty()) {
				Row r = d.getFirstRow("AUDReportCVMapping");
				reportId = (Long) r.get("AUDIT_REPORT_ID");
			}
		}
		AuditReportParamsAPI.getObjectValues(inputParams, inputParamsMap, reportId);
		// No stored inputs means the graph covers all objects, which the caller reads from
		// allObjectSelected.
		if(dataObject.isEmpty()) {
			inputParamsMap.put("allObjectSelected", "true");
		}
		
		// RDNC is added only when the caller already supplied a domain name.
		String domainName = (String)inputParamsMap.get("domainName");
		if(domainName != null) {
			inputParamsMap.put("RDNC",DomainDetailsAPI.getRootDomainNamingContext(domainName));
		}
		return inputParamsMap;		
	}

	/**
	 * True only for a home graph row that is still visible; graphs hidden by removeFromDashBoard
	 * count as not added.
	 */
	public static boolean isThisGraphAdded(Long graphOptId) throws Exception {
		boolean status = false;
		Criteria crit	= new Criteria(Column.getColumn("AUDHomeGraphs","GRAPH_OPT_ID"), graphOptId, QueryConstants.EQUAL);
		crit	= crit.and(new Criteria(Column.getColumn("AUDHomeGraphs","VISIBLE"), true, QueryConstants.EQUAL));
		DataObject dObj = CommonUtil.getPersistence().get("AUDHomeGraphs",crit);
		if(!dObj.isEmpty()) {
			status = true;
		}
		return status;
	}

	/**
	 * Reads IS_INPUT_NEEDED from the graph's first AUDHomeGraphs row; the row must exist.
	 */
	public static Boolean isInputNeeded(Long graphOptId) throws Exception {
		DataObject dataObject = getDataObject("AUDHomeGraphs", "GRAPH_OPT_ID", graphOptId, QueryConstants.EQUAL);
		Row row		= dataObject.getFirstRow("AUDHomeGraphs");
		return (Boolean) row.get("IS_INPUT_NEEDED");
	}

	/**
	 * Reads IS_THIS_REPORT_GRAPH from the graph's first AUDHomeGraphs row; the row must exist.
	 */
	public static Boolean isReportGraph(Long graphOptId) throws Exception {
		DataObject dataObject = getDataObject("AUDHomeGraphs", "GRAPH_OPT_ID", graphOptId, QueryConstants.EQUAL);
		Row row		= dataObject.getFirstRow("AUDHomeGraphs");
		return (Boolean) row.get("IS_THIS_REPORT_GRAPH");
	}

	/**
	 * Removes the widget container and clears the cached layout session before the graph removal.
	 * A null graphOptId removes only the widget.
	 */
	public String removeFromDashBoard(HttpServletRequest request, Object graphOptId, Long conId) throws Exception {
		WidgetsHandler.removeComponent(conId);
		new LayoutBean(request).removeSession();
		if(graphOptId != null) {
			removeFromDashBoard(graphOptId);
		}
		return "Success";
	}

	/**
	 * Saves the new layout containers and drops the cached layout session before adding the graph,
	 * so the next page load rebuilds the layout.
	 */
	public String modifyDashBoard(HttpServletRequest request, HashMap inputMap,HashMap inputParamsMap, JSONObject containerDetails) throws Exception {
		CustomizationHandler.setLayoutContainers(containerDetails);
		new LayoutBean(request).removeSession();
		String status = addToDashBoard(inputMap, inputParamsMap);
		return status;
	}

	
	/**
	 * Rebuilds the global report summary list used by search: one map per report outside
	 * categories 5, 6 and 0, with its domain taken from a linked monitor.
	 */
	public void setReportsDetails() {
		try {
			synchronized(reportsDetailsLock)
			{
				SelectQuery query = new SelectQueryImpl(Table.getTable("AUDReports"));
				query.addSelectColumns(getColumnList("AUDReports",new String[]{"AUDIT_REPORT_ID","AUDIT_REPORT_NAME","TITLE","DESCRIPTION","REPORT_CATEGORY_TYPE","LICENSE_TYPE","LABELS","ACTION_ID"}));
				query.addSelectColumns(getColumnList("AUDMonitor",new String[]{"MONITOR_ID","DOMAIN_NAME"}));
				query.addSelectColumn(Column.getColumn("AUDMonitorReportMap", "*"));
				query.addSortColumn(new SortColumn(Column.getColumn("AUDReports","AUDIT_REPORT_ID"),false));
				Join reportJoin=new Join(Table.getTable("AUDReports"), Table.getTable("AUDMonitorReportMap"),
						new String[] {"AUDIT_REPORT_ID"}, new String[] { "AUDIT_REPORT_ID" }, Join.LEFT_JOIN);
				Join monitorJoin=new Join(Table.getTable("AUDMonitorReportMap"), Table.getTable("AUDMonitor"),
						new String[] {"MONITOR_ID"}, new String[] { "MONITOR_ID" }, Join.LEFT_JOIN);

				query.addJoin(reportJoin);
				query.addJoin(monitorJoin);
				Criteria criteria=new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_TYPE"), new Long[]{5l,6l,0l}, QueryConstants.NOT_IN); /* report categories 5, 6 and 0 are left out */
				query.setCriteria(criteria);
				DataObject dataObject = CommonUtil.getPersistence().get(query);

				// With no qualifying reports the previous list, or null, is kept rather than being
				// replaced by an empty one.
				if(dataObject.size("AUDReports")>0){
					reportsDetails = new ArrayList();
					Iterator iterator = dataObject.getRows("AUDReports");				
					while (iterator.hasNext()) {
						HashMap reportMap = new HashMap();
						Row audReportRow = (Row) iterator.next();
						getRowDetails(reportMap,audReportRow);
						Long auditReportId = (Long) audReportRow.get("AUDIT_REPORT_ID");
						// Reports without a monitor mapping get the domain "all"; mapped ones take
						// the monitor's DOMAIN_NAME.
						String domainName="all";
						// Uses the report's first AUDMonitorReportMap row from the joined data; a
						// report linked to several monitors shows only one domain.
						Row r=dataObject.getRow("AUDMonitorReportMap", new Criteria(Column.getColumn("AUDMonitorReportMap", "AUDIT_REPORT_ID"), auditReportId, QueryConstants.EQUAL));
						if(r!=null){
							Long monitorId=(Long) r.get("MONITOR_ID");
							domainName=(String) dataObject.getRow("AUDMonitor",new Criteria(Column.getColumn("AUDMonitor","MONITOR_ID"), monitorId, QueryConstants.EQUAL)).get("DOMAIN_NAME");
						}
						reportMap.put("DOMAIN_NAME", domainName);
						reportsDetails.add(reportMap);
					}

				}
				reportLogger.info("Global Search - Updating reports list "+reportsDetails.size());
			}				
		} catch (Exception e) { 			
			e.printStackTrace(); 
		}

	}
	/**
	 * Builds the list on first use. It can still return null when no qualifying report exists.
	 */
	public ArrayList getReportsDetails()
	{
		if(reportsDetails ==  null){ 
			setReportsDetails();
		}
		return reportsDetails;
	}
	/**
	 * Turns column names into Column objects for the table, keeping the given order.
	 */
	private static ArrayList getColumnList(String tableName,String[] cols) throws Exception{
		ArrayList list = new ArrayList();
		for(int i=0;i<cols.length;i++) {
			list.add(Column.getColumn(tableName,cols[i]));
		}
		return list;
	}
	/**
	 * Copies the eight summary columns into reportMap and adds DISPLAYNAME, which is the
	 * translated TITLE.
	 */
	private static void getRowDetails(HashMap reportMap,Row row) throws Exception{
		String[] columnNames = {"AUDIT_REPORT_ID","AUDIT_REPORT_NAME","TITLE","DESCRIPTION","REPORT_CATEGORY_TYPE","LICENSE_TYPE","LABELS","ACTION_ID"};
		for(int i=0;i<columnNames.length;i++){
			String string = columnNames[i];
			// NCHAR columns hold resource keys, so they are translated and lowercased for
			// case-insensitive search; a null value becomes "".
			if(row.getColumnType(string).equalsIgnoreCase("NCHAR")){
				reportMap.put(string, (Object)(row.get(string) != null ? rb.getString((String)row.get(string)).toLowerCase() : "" ));
			}else {
				reportMap.put(string, (Object) row.get(string));
			}
			// DISPLAYNAME keeps the translation's original case, unlike the lowercased NCHAR
			// values.
			reportMap.put("DISPLAYNAME",(String)rb.getString((String)row.get("TITLE")));
		}
	}

	/**
	 * Stores a user-defined custom period and refreshes the shared snapshot so getCustomPeriodDO
	 * includes it at once.
	 */
	public static String saveUDCustomPeriod(String displayName, HashMap inputParams) throws Exception {
		String message = rb.getString("adap.AUDReports.status_message.Successfully_Configured_CustomPeriod");
		DataObject dataObject = null;
		Row row	= null;
		dataObject = CommonUtil.getPersistence().constructDataObject();
		row = new Row("AUDCustomPeriod");
		row.set("CLIENT_NAME", displayName);
		// The server name is derived from the display name. For example, "Last Quarter" becomes
		// "UD_Last_Quarter". Only spaces are replaced.
		row.set("SERVER_NAME", "UD_"+((String)displayName).replace(" ", "_"));
		row.set("START_TIME", inputParams.get("startTime"));
		row.set("END_TIME", inputParams.get("endTime"));
		row.set("START_HOUR", inputParams.get("startHour"));
		row.set("END_HOUR", inputParams.get("endHour"));
		dataObject.addRow(row);
		CommonUtil.getPersistence().add(dataObject);
		setCustomTimePeriodDO();
		message = rb.getString("adap.AUDReports.status_message.Successfully_Configured_CustomPeriod");
		return message;
	}
	/**
	 * Returns the cached snapshot; it is null if the load in setCustomTimePeriodDO has never
	 * succeeded.
	 */
	public static DataObject getCustomPeriodDO() throws Exception {
		return customPeriodDO;
	}
	/**
	 * Records a view of a report by a user: the first view inserts COUNT 1, and each later view
	 * adds one and stamps REPORT_VIEW_TIME with the current time.
	 */
	public void updateFrequentViewReports(Long reportId, Long loginId) throws Exception{
		Criteria crit = new Criteria(Column.getColumn("AUDFrequentlyViewedReports", "AUDIT_REPORT_ID"), reportId,
				QueryConstants.EQUAL);
		crit	= crit.and(new Criteria(Column.getColumn("AUDFrequentlyViewedReports", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
		DataObject dObj = CommonUtil.getPersistence().get("AUDFrequentlyViewedReports", crit);
		if(dObj.isEmpty()) {
			Row row = ReportUtil.formRow("AUDFrequentlyViewedReports", new String[] {"AUDIT_REPORT_ID", "LOGIN_ID", "REPORT_VIEW_TIME", "COUNT"},
					new Object[] {reportId, loginId, System.currentTimeMillis(), new Long(1)});
			dObj.addRow(row);
			CommonUtil.getPersistence().add(dObj);
		} else {
			Row row = dObj.getFirstRow("AUDFrequentlyViewedReports");
			// For example, a stored COUNT of 4 becomes 5; the id columns are rewritten with the
			// same values.
			row = ReportUtil.formRow(row, new String[] {"AUDIT_REPORT_ID", "LOGIN_ID", "REPORT_VIEW_TIME", "COUNT"},
					new Object[] {reportId, loginId, System.currentTimeMillis(), ((Long) row.get("COUNT")).longValue()+1});
			dObj.updateRow(row);
			CommonUtil.getPersistence().update(dObj);
		}
	}

	/**
	 * Lists up to size reports for the user, ordered by view count when isFrequently is true, else
	 * by latest view time.
	 */
	public static ArrayList getFrequentlyViewedReports(Long loginId, boolean isFrequently, int size){
		ArrayList<HashMap> freqReportsList = new ArrayList<HashMap>();
		try{
			Criteria crit = new Criteria(Column.getColumn("AUDFrequentlyViewedReports", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDFrequentlyViewedReports"));
			Join innerJoin = new Join(Table.getTable("AUDFrequentlyViewedReports"), Table.getTable("AUDReports"),
					new String[] {"AUDIT_REPORT_ID"}, new String[] { "AUDIT_REPORT_ID" }, Join.INNER_JOIN);
			query.addJoin(innerJoin);
			query.addSelectColumn(Column.getColumn("AUDFrequentlyViewedReports", "*"));
			query.addSelectColumn(Column.getColumn("AUDReports", "*"));
			query.setCriteria(crit);
			if(isFrequently){
				query.addSortColumn(new SortColumn(Column.getColumn("AUDFrequentlyViewedReports", "COUNT"), false));
			} else {
				query.addSortColumn(new SortColumn(Column.getColumn("AUDFrequentlyViewedReports", "REPORT_VIEW_TIME"), false));
			}
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			if(!dataObject.isEmpty()){
				// i counts the rows added, and the loop stops right after the size-th row. For
				// example, size 3 returns at most three reports; size 0 or less never matches, so
				// all rows are returned.
				int i=1;
				Iterator iter = dataObject.getRows("AUDFrequentlyViewedReports");
				while(iter.hasNext()){
					Row row = (Row) iter.next();
					Row reportRow = dataObject.getRow("AUDReports", new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), (Long)row.get("AUDIT_REPORT_ID"), QueryConstants.EQUAL));
					HashMap<String, Object> reportDetails = new HashMap<String, Object>();
					reportDetails.put("AUDIT_REPORT_NAME", (Object)reportRow.get("AUDIT_REPORT_NAME"));
					reportDetails.put("AUDIT_REPORT_ID", (Object)reportRow.get("AUDIT_REPORT_ID"));
					reportDetails.put("REPORT_CATEGORY_ID", (Object)reportRow.get("REPORT_CATEGORY_ID"));
					reportDetails.put("REPORT_CATEGORY_TYPE", (Object)reportRow.get("REPORT_CATEGORY_TYPE"));
					freqReportsList.add(reportDetails);
					if(i == size){
						break; 
					}
					i++;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return freqReportsList;
	}

	/**
	 * Appends one category object to reportList whose "list" holds up to size frequently or
	 * recently viewed reports, each carrying a route name.
	 */
	public void getFrequentlyViewedReportsEmber(JSONArray reportList, HttpServletRequest request, HttpServletResponse response, Long loginId, boolean isFrequently, int size, AdventNetResourceBundle rb) throws Exception{
		ArrayList<HashMap> freqReportsList = new ArrayList<HashMap>();
		JSONObject	reportCategoriesMap = new JSONObject();
		try{
			List<JSONObject> reports = new ArrayList<JSONObject>();
			reportCategoriesMap.put("name", rb.getString("adap.FrequentlyViewedReports.Frequently_Viewed_Reports"));
			reportCategoriesMap.put("hasDropdown",(boolean)true);
			reportCategoriesMap.put("SR_NAME",rb.getString("adap.FrequentlyViewedReports.Frequently_Viewed_Reports"));
			Criteria crit = new Criteria(Column.getColumn("AUDFrequentlyViewedReports", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDFrequentlyViewedReports"));
			Join innerJoin = new Join(Table.getTable("AUDFrequentlyViewedReports"), Table.getTable("AUDReports"),
					new String[] {"AUDIT_REPORT_ID"}, new String[] { "AUDIT_REPORT_ID" }, Join.INNER_JOIN);
			query.addJoin(innerJoin);
			query.addSelectColumn(Column.getColumn("AUDFrequentlyViewedReports", "*"));
			query.addSelectColumn(Column.getColumn("AUDReports", "*"));
			query.setCriteria(crit);
			if(isFrequently){
				query.addSortColumn(new SortColumn(Column.getColumn("AUDFrequentlyViewedReports", "COUNT"), false));
			} else {
				query.addSortColumn(new SortColumn(Column.getColumn("AUDFrequentlyViewedReports", "REPORT_VIEW_TIME"), false));
			}
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			if(!dataObject.isEmpty()){
				int i=1;
				Iterator iter = dataObject.getRows("AUDFrequentlyViewedReports");
				while(iter.hasNext()){
					Row row = (Row) iter.next();
					JSONObject reportDetails = new JSONObject();
					Row reportRow = dataObject.getRow("AUDReports", new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), (Long)row.get("AUDIT_REPORT_ID"), QueryConstants.EQUAL));
					reportDetails.put("AUDIT_REPORT_NAME", (Object)reportRow.get("AUDIT_REPORT_NAME"));
					reportDetails.put("AUDIT_REPORT_ID", (Object)reportRow.get("AUDIT_REPORT_ID"));
					reportDetails.put("REPORT_CATEGORY_ID", (Object)reportRow.get("REPORT_CATEGORY_ID"));
					reportDetails.put("REPORT_CATEGORY_TYPE", (Object)reportRow.get("REPORT_CATEGORY_TYPE"));
					// rb here is the parameter, which shadows the static bundle, so names use the
					// caller's locale.
					reportDetails.put("name", rb.getString((String)reportRow.get("AUDIT_REPORT_NAME")));
					reportDetails.put("modelId",(Object)reportRow.get("AUDIT_REPORT_ID"));									
					// Translates the category type into a client route through getRouteName.
					reportDetails.put("routeName", getRouteName(((Integer)reportRow.get("REPORT_CATEGORY_TYPE")).intValue()));
					reports.add(reportDetails);
					if(i == size){
						break; 
					}
					i++;
				}
			}
			// The category object is appended even when the user has no viewed reports, with an
			// empty list.
			reportCategoriesMap.put("list",reports);
			reportList.put(reportCategoriesMap);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Maps a report category type to a client route. For example, 82 gives
	 * "endpoint.audit.report", and unlisted types such as 1 fall back to "reports.audit.report".
	 */
	public String getRouteName(int reportCategoryType){
		switch(reportCategoryType) {
		case 2:
			return "fileaudit.audit.report";
		case 3:
			return "serveraudit.report";
		case 7:
			return "analytics.reports.report";
		case 8: // No I18N
			return "analytics.riskassessment.report";
		case 9: // No I18N
			return "azuread.audit.report";
		case 10:
			return "analytics.customreports.report";
		case 11:
			return "reports.threats.report";
		case 12:
			return "azuread.risk.report";
		case 82:
			return "endpoint.audit.report"; 
		case 81:
			return "endpoint.file.report";
		case 85:
			return "endpoint.process.report"; 
		case 86:
			return "endpoint.network.report";
		default:			
			return "reports.audit.report";
		}
	}
	/**
	 * Returns up to 8 most-viewed reports under FrequentReports and up to 8 most recent under
	 * RecentReports; a failure leaves the object partly or fully empty.
	 */
	public JSONObject getFavouriteReports(Long loginId, AdventNetResourceBundle rb) throws Exception {
		JSONObject ret = new JSONObject();
		try{
			ret.put("FrequentReports",getFavouriteReports(loginId,rb,true,8));
			ret.put("RecentReports",getFavouriteReports(loginId,rb,false,8));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Lists up to limit viewed reports for the user as JSON, ordered by count or by view time,
	 * leaving out the two reports resolved from unique-value-holder patterns.
	 */
	public JSONArray getFavouriteReports(Long loginId, AdventNetResourceBundle rb, Boolean isFrequent, int limit) throws Exception {
		JSONArray ret = new JSONArray();
		SelectQuery query = new SelectQueryImpl(Table.getTable("AUDFrequentlyViewedReports"));
		Criteria crit = new Criteria(Column.getColumn("AUDFrequentlyViewedReports", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
		crit = crit.and(new Criteria(Column.getColumn("AUDFrequentlyViewedReports", "AUDIT_REPORT_ID"), DBObjectUtil.getUVHValues("AUDReports",new String[] {"AUDReports:audit_report_id:15591", "AUDReports:audit_report_id:15592"}), QueryConstants.NOT_IN));
		Join innerJoin = new Join(Table.getTable("AUDFrequentlyViewedReports"), Table.getTable("AUDReports"),
				new String[] {"AUDIT_REPORT_ID"}, new String[] { "AUDIT_REPORT_ID" }, Join.INNER_JOIN);
		query.addJoin(innerJoin);
		query.addSelectColumn(Column.getColumn("AUDFrequentlyViewedReports", "*"));
		query.addSelectColumn(Column.getColumn("AUDReports", "*"));
		query.setCriteria(crit);
		if(isFrequent){
			query.addSortColumn(new SortColumn(Column.getColumn("AUDFrequentlyViewedReports", "COUNT"), false));
		} else {
			query.addSortColumn(new SortColumn(Column.getColumn("AUDFrequentlyViewedReports", "REPORT_VIEW_TIME"), false));
		}
		DataObject dataObject = CommonUtil.getPersistence().get(query);
		if(!dataObject.isEmpty()){
			int i=1;
			Iterator iter = dataObject.getRows("AUDFrequentlyViewedReports");
			while(iter.hasNext()){
				Row row = (Row) iter.next();
				Row reportRow = dataObject.getRow("AUDReports", new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), (Long)row.get("AUDIT_REPORT_ID"), QueryConstants.EQUAL));
				JSONObject reportDetails = new JSONObject();
				reportDetails.put("AUDIT_REPORT_NAME", (Object)reportRow.get("AUDIT_REPORT_NAME"));
				reportDetails.put("AUDIT_REPORT_ID", (Object)reportRow.get("AUDIT_REPORT_ID"));
				reportDetails.put("REPORT_CATEGORY_ID", (Object)reportRow.get("REPORT_CATEGORY_ID"));
				reportDetails.put("REPORT_CATEGORY_TYPE", (Object)reportRow.get("REPORT_CATEGORY_TYPE"));
				reportDetails.put("name", rb.getString((String)reportRow.get("AUDIT_REPORT_NAME")));
				reportDetails.put("modelId",(Object)reportRow.get("AUDIT_REPORT_ID"));
				Integer reportCategoryType = (Integer)reportRow.get("REPORT_CATEGORY_TYPE");
				// Sets the client route from the category type. For example, 2 gives
				// "fileaudit.audit.report", and a type without a case falls back to
				// "reports.audit.report".
				switch(reportCategoryType) {
				case 2:
					reportDetails.put("routeName", "fileaudit.audit.report");
					break;
				case 3:
					reportDetails.put("routeName", "serveraudit.report");
					break;
				case 7:
					reportDetails.put("routeName", "analytics.reports.report");
					break;
				case 8:
					reportDetails.put("routeName", "analytics.riskassessment.report");
					break;
				case 9:
					reportDetails.put("routeName", "azuread.audit.report");
					break;
				case 11:
					reportDetails.put("routeName", "reports.threats.report");
					break;
				case 12:
					reportDetails.put("routeName", "azuread.risk.report");	
					break;
				case 82:
					reportDetails.put("routeName", "endpoint.audit.report");
					break;
				case 81:
					reportDetails.put("routeName", "endpoint.file.report");
					break;
				case 85:
					reportDetails.put("routeName", "endpoint.process.report");
					break;
				case 86:
					reportDetails.put("routeName", "endpoint.network.report");
					break;

				default:
					reportDetails.put("routeName", "reports.audit.report");
				}
				ret.put(reportDetails);
				// Stops once limit entries are added; a limit of 0 or less never matches, so every
				// row is returned.
				if(i == limit) break;
				i++;
			}
		}
		return ret;
	}	

	/**
	 * Returns the DOMAIN_NAME of the report's AUDCustomReports row, or an empty string when the
	 * query finds nothing.
	 */
	public String getDomainName(Long reportId)throws Exception
	{
		StringBuilder sb=new StringBuilder();
		DataObject dObj = CommonUtil.getPersistence().get(ReportUtil.getSelectQuery(new String[] { "AUDReports","AUDCustomReports" }, new boolean[] { false, false }, new Criteria(
				Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), reportId, QueryConstants.EQUAL)));
		if(!dObj.isEmpty()) {
			Row row =dObj.getFirstRow("AUDCustomReports");
			sb.append((String)row.get("DOMAIN_NAME"));
		}

		return 	sb.toString();
	}
	/**
	 * Collects the table names referenced as "${TABLE:name}" in the union queries of all the
	 * report's views; duplicates are kept.
	 */
	public static ArrayList getTableNames(Long reportId)throws Exception {
		ArrayList cvIDList		= AUDCustomViewAPI.getInstance().getReportCVIdArray(reportId);
		// Copies the cvID of each view map into an array for the IN criteria.
		Long[] cvId = new Long[cvIDList.size()];
		for(int i =0 ; i < cvIDList.size() ; i++){
			HashMap map = (HashMap)cvIDList.get(i);
			cvId[i] = (Long)map.get("cvID");
		}
		SelectQuery query = ReportUtil.getSelectQuery(new String[]{"AUDSQLQuery", "AUDUnionQuery"}, new boolean[]{true,true}, new Criteria(Column.getColumn("AUDSQLQuery", "CV_ID"), cvId,QueryConstants.IN));
		DataObject dObj = CommonUtil.getPersistence().get(query);
		Iterator iter =dObj.getRows("AUDUnionQuery");
		ArrayList<String> list	= new ArrayList<String>();
		while(iter.hasNext()) {
			Row row = (Row)iter.next();
			Matcher match = tableNamePattern.matcher((String)row.get("UNION_QUERY"));
			while(match.find())
			{
				String matchStr=	match.group();
				// Strips the marker text. For example, "${TABLE:Logon}" becomes "Logon".
				String tableName = matchStr.replace("${TABLE:", "");
				tableName = tableName.replace("}", "");
				list.add(tableName);
			}
		}
		return list;
	}
	/**
	 * Gathers the reference data repositories of the report's DE-enabled queries from their
	 * comma-separated DE_REF_DATA_REPOSITORIES values.
	 */
	public static JSONArray getDERefDataRepositories(Long reportId) throws Exception{
		ArrayList cvIDList = AUDCustomViewAPI.getInstance().getReportCVIdArray(reportId);
		Long[] cvId = new Long[cvIDList.size()];
		for(int i =0 ; i < cvIDList.size() ; i++){
			HashMap map = (HashMap)cvIDList.get(i);
			cvId[i] = (Long)map.get("cvID");
		}
		Criteria criteria = new Criteria(Column.getColumn("AUDSQLQuery", "DE_ENABLED"), true, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("AUDSQLQuery", "CV_ID"), cvId, QueryConstants.IN));
		DataObject dataObj = CommonUtil.getPersistence().get("AUDSQLQuery", criteria);
		JSONArray refDataRepositoryList = new JSONArray();
		if(dataObj != null && !dataObj.isEmpty()){
			Iterator iterator = dataObj.getRows("AUDSQLQuery");
			while(iterator.hasNext())
			{
				Row row = (Row) iterator.next();
				String refDataRepositoryListStr = (String)row.get("DE_REF_DATA_REPOSITORIES");
				if(refDataRepositoryListStr != null){
					// Each entry is trimmed and blanks are dropped. For example, " a, ,b " yields
					// "a" and "b".
					String [] repoArr = refDataRepositoryListStr.split(",");
					int len = repoArr.length;
					for(int i = 0; i < len; i++){
						if(repoArr[i] != null && (!repoArr[i].trim().isEmpty())){
							refDataRepositoryList.put(repoArr[i].trim());
						}
					}
				}
			}
		}
		return refDataRepositoryList;
	}
	
	/**
	 * Like getReportDetails, but TITLE, AUDIT_REPORT_NAME and DESCRIPTION are replaced by their
	 * translations from the given bundle.
	 */
	public HashMap<String, Object> getReportDetailsEmber(Long reportId, AdventNetResourceBundle rb){
		HashMap<String, Object> reportMap = new HashMap<String, Object>();
		try {
			Criteria criteria = new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"),reportId,QueryConstants.EQUAL); 
			DataObject dataObject = CommonUtil.getPersistence().get("AUDReports", criteria);
			if(!dataObject.isEmpty()) {
				Row row = dataObject.getRow("AUDReports");
				List list = row.getColumns();
				for(Object object : list) {
					String string = (String) object;
					if(string.equals("TITLE") || string.equals("AUDIT_REPORT_NAME") || string.equals("DESCRIPTION")){
						reportMap.put(string, (Object)rb.getString((String)row.get(string)));
					}else{
						reportMap.put(string, (Object) row.get(string));
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return reportMap;
	}
	/**
	 * Sets the stored inputDays parameter of a favourite report. It returns "success", or the
	 * exception message when anything fails, including a missing row.
	 */
	public String setDefaultTimePeriodForFav(Long reportId,String inputValue) {
		String status = "Failure Occured";
		try {
				Criteria criteria = new Criteria(Column.getColumn("ADSMyFavReportParams", "FAV_REP_ID"), reportId, QueryConstants.EQUAL);
				// Only the inputDays parameter row of the favourite is updated.
				criteria = criteria.and(Column.getColumn("ADSMyFavReportParams", "PARAM_NAME"),"inputDays",QueryConstants.EQUAL);
				Table baseTable = Table.getTable("ADSMyFavReportParams");
				SelectQuery selectQuery= new SelectQueryImpl(baseTable);	
				selectQuery.addSelectColumn(Column.getColumn("ADSMyFavReportParams", "*"));
				selectQuery.setCriteria(criteria);
				DataObject dataobject = CommonUtil.getPersistence().get(selectQuery);
			
				Row r = dataobject.getFirstRow("ADSMyFavReportParams");
				r.set("PARAM_VALUE", inputValue);
				dataobject.updateRow(r);			
				CommonUtil.getPersistence().update(dataobject);
				status = "success";
		} catch(Exception e) {
			status = e.getMessage();
			e.printStackTrace();
		}
		return status;
	}
	/**
	 * Sets the default inputDays value of a report by updating its AUDReportElementMap row for the
	 * element named inputDays.
	 */
	public String setDefaultTimePeriod(Long reportId,String inputValue) {
		String status = "Failure Occured";
		try {
				Criteria criteria = new Criteria(Column.getColumn("AUDReportElementMap", "AUDIT_REPORT_ID"), reportId, QueryConstants.EQUAL);
				criteria = criteria.and(Column.getColumn("AudElement", "NAME"),"inputDays",QueryConstants.EQUAL);
				Table baseTable = Table.getTable("AudElement");
				Table refTable = Table.getTable("AUDReportElementMap");
				SelectQuery selectQuery= new SelectQueryImpl(baseTable);
				// The join on ELEMENT_ID lets the element name select the report's mapping row.
				Join join = new Join(baseTable, refTable, new String[] { "ELEMENT_ID" }, new String[] { "ELEMENT_ID" }, Join.INNER_JOIN); 
				selectQuery.addSelectColumn(Column.getColumn("AUDReportElementMap", "*"));
				selectQuery.addJoin(join);
				selectQuery.setCriteria(criteria);
				DataObject dataobject = CommonUtil.getPersistence().get(selectQuery);
			
				Row r = dataobject.getFirstRow("AUDReportElementMap");
				r.set("INPUT_VALUE", inputValue);
				dataobject.updateRow(r);			
				CommonUtil.getPersistence().update(dataobject);
				status = "success";
		} catch(Exception e) {
			status = e.getMessage();
			e.printStackTrace();
		}
		return status;
	}
	/**
	 * Decides whether the user may open a report. Non-customizable reports are checked against
	 * their action, and customizable ones against the custom-folder action. A missing
	 * IS_CUSTOMIZABLE allows access.
	 */
	public Boolean isReportAccessible(Long reportId, HashMap<String, Object> reportMap, ADAPAuthObject authObject) throws Exception {
		if(reportMap == null){
			reportMap = getInstance().getReportDetailsEmber(reportId,rb);
		}
		Long reportCategoryId = (Long) reportMap.get("REPORT_CATEGORY_ID");
		Integer reportCategoryType = (Integer) reportMap.get("REPORT_CATEGORY_TYPE");
		Boolean isCustomizable = (Boolean) reportMap.get("IS_CUSTOMIZABLE");
		ArrayList<Long> actionList = authObject.getUserActins();
		// Non-customizable reports are checked against delegated actions, either the profile or My
		// Reports actions or the report's own ACTION_ID.
		if(isCustomizable != null && !isCustomizable) {
			// Loaded once from all reports that have an ACTION_ID and reused for later checks.
			if(reportAccessMapping == null) {
				reportAccessMapping = new Hashtable();
				Criteria criteria = new Criteria(Column.getColumn("AUDReports", "ACTION_ID"),null,QueryConstants.NOT_EQUAL);
				DataObject dob = CommonUtil.getPersistence().get("AUDReports",criteria);
				if(!dob.isEmpty()) {
					Iterator iter = dob.getRows("AUDReports");
					while(iter.hasNext()) {
						Row r = (Row)iter.next();
						reportAccessMapping.put((Long)r.get("AUDIT_REPORT_ID"),(Long)r.get("ACTION_ID"));
					}
				}
			}
			// Category id 1 grants access through either of two profile actions instead of a
			// per-report action.
			if(reportCategoryId == 1) {
				return actionList.contains(TDConstants.PROFILE_BASED_REPORTS) || actionList.contains(TDConstants.MY_REPORTS);
			} else {
				// A report without a mapped action yields null here, and the contains check then
				// fails unless the user's action list holds null.
				Long actionId = reportAccessMapping.get(reportId);
				return actionList.contains(actionId);
			}
		} else if(isCustomizable != null && isCustomizable) {
			// Category type 9 uses its own custom folder action; every other customizable report
			// uses CUSTOM_REPORT_FOLDER.
			if(reportCategoryType == 9) {
				return actionList.contains(TDConstants.AZURE_CUSTOM_REPORT_FOLDER);
			} else {
				return actionList.contains(TDConstants.CUSTOM_REPORT_FOLDER);
			}
		}
		// Reached only when IS_CUSTOMIZABLE is null.
		return true;
	}
	
	/**
	 * Returns the cached revert flag for a view, loading it on a miss. A view with no report
	 * mapping is never cached, so each call for it queries again and returns false.
	 */
	public boolean isRevertEnabledReport(Long cvId){
		try{
			// A miss loads just this view's mappings into the shared cache.
			if(!revertEnabledCVIDMap.containsKey(cvId)){
				loadRevertEnabledCvidMap(cvId);
			}
			return revertEnabledCVIDMap.getOrDefault(cvId,false);
		} catch(Exception excep){
			excep.printStackTrace();
		}
		return false;
	}
}
