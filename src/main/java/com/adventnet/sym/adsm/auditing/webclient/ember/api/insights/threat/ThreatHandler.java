/*
 * Serves the threat pages of the web client. Each public handler reads a JSON request parameter,
 * queries either DE through DEParams or the persistence layer through Criteria and SelectQuery,
 * shapes the rows into maps and lists, and sends one JSON response. The detail flow runs getData
 * and then getHistoryData: getData fills ret and historyInputParamsMap, and the history step reads
 * both back. Table endpoints share one sequence: resolve a custom-view id, load its
 * AUDTableViewConfig row for the table id and default sort, add paging with getRangeList, fetch
 * the visible columns, then format through EmberTableConfig. Attack-profile handlers update
 * AUDThreatInfo rows, copy each change into the static maps of ThreatEventActionMapper, and write
 * audit entries; dashboard and chart handlers fill one shared input map and hand it to
 * ThreatDashboardUtil.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.insights.threat;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertAPI;
import com.adventnet.sym.adsm.auditing.server.config.GlobalExcludeConfig;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatEventActionMapper;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;
import com.adventnet.sym.adsm.auditing.server.threat.transformer.DefaultThreatEvidenceTransformer;
import com.adventnet.sym.adsm.auditing.server.threat.transformer.ThreatEvidenceTransformer;
import com.adventnet.sym.adsm.auditing.server.threat.transformer.ThreatEvidenceTransformerUtil;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatDashboardUtil;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatDataUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandlerUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.MailServerUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;
import com.microsoft.sqlserver.jdbc.SQLServerClob;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.jtds.jdbc.ClobImpl;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.postgresql.util.PGobject;

/**
 * The static members are called directly; the instance returned by getInstance serves the instance
 * handlers near the end, such as getThreatsDashboardData and the chart endpoints.
 */
public class ThreatHandler {

	/**
	 * Declared volatile so that the double-checked locking in getInstance hands other threads a
	 * fully constructed instance.
	 */
	private static volatile ThreatHandler instance = null;

	/**
	 * Registered under the class name of ThreatFlyweightConstants, so this class logs through that
	 * logger's handlers and level.
	 */
	private static Logger logger = Logger.getLogger(ThreatFlyweightConstants.class.getName());
	
	/**
	 * Double-checked lazy creation. The unsynchronized null test keeps later calls free of
	 * locking, and the second test inside the lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static ThreatHandler getInstance() {
		if (instance == null) {
	        synchronized (ThreatHandler.class) {
	            if (instance == null) {
	                instance = new ThreatHandler();
	            }
	        }
	    }
	    return instance;
	}
	
	/**
	 * Adds a page-size chooser and a first page to params that lack them. If rangeList is already
	 * present it returns at once and leaves the client's rangeValue and startValue as sent.
	 * Otherwise the page is 25 rows starting at row 1, and the options are 25, 50, 75 and 100
	 * (pagelength times 1 to 4). getDEParams and the SQL page fetchers read rangeValue and
	 * startValue, so this must run before them.
	 */
	public static void getRangeList(JSONObject inputParams) throws JSONException {
		if(inputParams.has("rangeList")){
			return;
		}
		Integer pagelength=25;
		inputParams.put("rangeValue",25);
		inputParams.put("startValue",1);
    	JSONArray rangeList=new JSONArray();
		for(int i=1; i<=4; i++) {
			JSONObject rangevalue=new JSONObject();
			rangevalue.put("value", pagelength*i);
			rangeList.put(rangevalue);
		}
		inputParams.put("rangeList",rangeList);
	}
	
	/**
	 * Maps a severity word to its resource key, ignoring case. Any value other than low or medium,
	 * including an unknown one, maps to the High key, and a null level throws.
	 */
	private static String getSeverityLevel(String level){
		if(level.equalsIgnoreCase("low")){
			return "adap.AUDSQLQuery.sql_string.Low";
		}
		else if(level.equalsIgnoreCase("medium")){
			return "adap.AUDSQLQuery.sql_string.Medium";
		}
		else{
			return "adap.AUDSQLQuery.sql_string.High";
		}
    }
	
	/**
	 * Fills overviewDetails for the threat header and appends it to overviewDetailsList. The raw
	 * THREAT_NAME is stored first and survives only when no AUDThreatInfo row matches. A match
	 * replaces it with the localized DISPLAY_NAME and localizes DESCRIPTION and DEFINITION,
	 * because those columns hold resource keys.
	 */
	private static void setOverviewUIDetails(HashMap overviewDetails, ArrayList<HashMap<String, Object>> overviewDetailsList, HashMap<String, Object> row, AdventNetResourceBundle rb) throws Exception {
		
    	overviewDetails.put("threatName", (String)row.get("THREAT_NAME"));
    	
        Table table = new Table("AUDThreatInfo");
		SelectQuery query = new SelectQueryImpl(table);
        Criteria crit = new Criteria(Column.getColumn("AUDThreatInfo", "THREAT_NAME"), (String)row.get("THREAT_NAME"), 0);
		query.setCriteria(crit);			
		query.addSelectColumn(Column.getColumn(null, "*"));
			
		// An empty DataObject sends control to the fallback branch; otherwise only the first
		// matching info row is read.
		DataObject dataObj = CommonUtil.getPersistence().get(query);
		
		if(!dataObj.isEmpty()){
			Row actionInfoRow = dataObj.getFirstRow("AUDThreatInfo");
			overviewDetails.put("description", rb.getString(actionInfoRow.getString("DESCRIPTION")));
			overviewDetails.put("definition", rb.getString(actionInfoRow.getString("DEFINITION")));
			overviewDetails.put("techniqueName", actionInfoRow.getString("TECHNIQUE_NAME"));
			// DISPLAY_NAME is a resource key, so it is localized before it replaces the raw name
			// stored above.
			overviewDetails.put("threatName", rb.getString((String)actionInfoRow.get("DISPLAY_NAME")));
		}else{
			// Fixed, unlocalized placeholder text for a threat with no info row; techniqueName
			// stays unset in that case.
			overviewDetails.put("description", "This will contain Description of Threat");
			overviewDetails.put("definition", "This will contain Definition of Threat");
		}
    	
    	
		overviewDetails.put("detectedTime", row.get("TIME_GENERATED") );
		// THREAT_SEVERITY must be non-null because toString is called on it. The test ignores
		// case, and anything other than Low or Medium is treated as High, so the risk bar reads
		// 20, 40 or 100 percent.
		String level = row.get("THREAT_SEVERITY").toString();
		if(level.equalsIgnoreCase("Low")){
			overviewDetails.put("severitylevel", "Low" );
			overviewDetails.put("severityicon", "icn-alert-yellow-lg" );
			overviewDetails.put("progressbar", "progress-bar-low" );
			overviewDetails.put("risklevel", "20" );
			overviewDetails.put("riskper", "20%" );
			overviewDetails.put("statusclass", "statusLow" );
			overviewDetails.put("historyseverityicon", "icn-circle-yellow" );
		}
		else if(level.equalsIgnoreCase("Medium")){
			overviewDetails.put("severitylevel", "Medium" );
			overviewDetails.put("severityicon", "icn-alert-orange-lg" );
			overviewDetails.put("progressbar", "progress-bar-medium" );
			overviewDetails.put("risklevel", "40" );
			overviewDetails.put("riskper", "40%" );
			overviewDetails.put("statusclass", "statusMed" );
			overviewDetails.put("historyseverityicon", "icn-circle-orange" );
		}
		else{
			overviewDetails.put("severitylevel", "High" );
			overviewDetails.put("severityicon", "icn-alert-red-lg" );
			overviewDetails.put("progressbar", "progress-bar-high" );
			overviewDetails.put("risklevel", "100" );
			overviewDetails.put("riskper", "100%" );
			overviewDetails.put("statusclass", "statusHigh" );
			overviewDetails.put("historyseverityicon", "icn-circle-red" );
		}
		// Each call adds one entry. getThreatDetailsTableData later reads element 0 back, and
		// addHistoryDetail copies its historyseverityicon into the history rows.
		overviewDetailsList.add(overviewDetails);
	}
	/**
	 * Appends one label/value pair, keyed col and Data, to the given detail list.
	 */
	private static void setList(String col,String data, ArrayList historysubDetailsList1){
		HashMap<String, Object> historySubDetails = new HashMap<>();
		historySubDetails.put("col", col);
		historySubDetails.put("Data", data);
		historysubDetailsList1.add(historySubDetails);	
		return;
	}
	
	
	private static void setHistoryDetailsSubList(HashMap<String,String> row) throws Exception {	
		ArrayList<HashMap<String, Object>> historysubDetailsList1 = new ArrayList<HashMap<String, Object>>();
		ArrayList<String> col = new ArrayList<String>(Arrays.asList(new String[]{"Time", "UserName", "Operation Status", "Account Name", "Facility", "Accessed from","Remote Device","Operation Type","Device","Operation Time","Source"}));
		ArrayList<String> data = new ArrayList<String>(Arrays.asList(new String[]{row.get("TIME_GENERATED"), row.get("CALLER_USER_NAME"), row.get("ERROR_CODE_HEX"), row.get("TARGET_ACCOUNT_NAME"), row.get("OBJECT_ATTRIBUTE_LDAP_DISPLAY_NAME"), row.get("TARGET_OBJECT_DN"), row.get("TARGET_OBJECT_DN"), row.get("EVENT_MACHINE_NAME"), row.get("CALLER_USER_SID"), row.get("EVENT_MACHINE_NAME"), row.get("TIME_GENERATED"), row.get("EVENT_MACHINE_NAME")}));
		for(int i=0;i<col.size();i++){
			setList(col.get(i), data.get(i), historysubDetailsList1);
		}
		return ;	
	}
	
	/**
	 * Builds one actor entry and one evidence entry for a detail row and appends one to each list,
	 * so both lists stay index-aligned with the rows of dataList. The transformer is looked up by
	 * category name in ThreatEvidenceTransformerUtil.threatClsMap, with a new
	 * DefaultThreatEvidenceTransformer when no entry exists. That transformer supplies the object
	 * class, the actor name, the link value and the evidence map itself.
	 */
	private static void setThreatActorEvidentUIDetails(HashMap<String,String> row, ArrayList<HashMap<String, Object>> evidenceDetailsList, ArrayList<HashMap<String, Object>> actorDetailsList, String categoryName, AdventNetResourceBundle rb) throws Exception {
		HashMap<String, Object> actorDetails = new HashMap<String, Object>();
		HashMap<String, Object> evidenceDetails = new HashMap<String, Object>();
	
		//TO check and get the right transformer for threat
		ThreatEvidenceTransformer threatEvidenceTransformer = ThreatEvidenceTransformerUtil.threatClsMap.getOrDefault(categoryName, new DefaultThreatEvidenceTransformer());
		//Transform the data to object class and actor name
		String objectClass = threatEvidenceTransformer.getObjectClass(row);
		String actorName = threatEvidenceTransformer.getActorName(row);
		String linkValue = threatEvidenceTransformer.getLinkValue(row);
		//Put the icons
		switch(objectClass) {
			case "computer": 
				actorDetails.put("actorIcon", "icn-monitor-blue1" );
				break;
			case "user": 
				actorDetails.put("actorIcon", "icn-user-blue" );
				break;
			case "file": 
				actorDetails.put("actorIcon", "icn-file-blue" );
				break;
			case "process": 
				actorDetails.put("actorIcon", "icn-cog-blue" );
				break;
			case "container": 
				actorDetails.put("actorIcon", "icn-books-blue" );
				break;
			default:
				actorDetails.put("actorIcon", "icn-tree-blue" );
		}
		actorDetails.put("actorName", actorName);
		actorDetails.put("displayActorName", actorName);
		actorDetails.put("attackTime", row.get("TIME_GENERATED") );
		// The transformer's evidence map replaces the empty map created above, and actorName and
		// linkValue are then added to it.
		evidenceDetails = threatEvidenceTransformer.getEvidenceMap(row, rb);
		evidenceDetails.put("actorName", actorName);
		evidenceDetails.put("linkValue", linkValue);
		// Only the display copy is shortened, to its first 20 characters; actorName keeps the full
		// value. A 23-character name keeps characters 0 to 19.
		String displayActorName = actorDetails.get("displayActorName").toString();
		if(displayActorName.length() > 20) {
			actorDetails.put("displayActorName", displayActorName.substring(0, 20));
		}
		actorDetailsList.add(actorDetails);
		evidenceDetailsList.add(evidenceDetails);
	}
	
	/**
	 * Routes one history value by its COLUMNALIAS. SOURCE sets the entry's actorName and also adds
	 * a Source pair, FORMAT_MESSAGE sets the entry's message, and five other aliases each add a
	 * labelled pair. Other aliases, such as ACCOUNT_NAME or the ATTRIBUTES columns, are ignored
	 * here, and TIME_GENERATED is handled by the caller.
	 */
	private static void setHistoryVal(HashMap<String, Object> col, String val, HashMap<String, Object> historyDetails, ArrayList<HashMap<String, Object>> historySubDetails) {
		if(col.get("COLUMNALIAS").equals("SOURCE")) {
			historyDetails.put("actorName", val);
			setList("Source",val, historySubDetails);
		}else if(col.get("COLUMNALIAS").equals("FORMAT_MESSAGE")) {
			historyDetails.put("message", val);
		}else if(col.get("COLUMNALIAS").equals("CALLER_USER_NAME")) {
			setList("UserName",val, historySubDetails);
		}else if(col.get("COLUMNALIAS").equals("EVENT_TYPE_TEXT")) {
			setList("Operation Status",val, historySubDetails);
		}else if(col.get("COLUMNALIAS").equals("ACCOUNT_DOMAIN")) {
			setList("Facility",val, historySubDetails);
		}else if(col.get("COLUMNALIAS").equals("CALLER_USER_DOMAIN")) {
			setList("Accessed from",val, historySubDetails);
		}else if(col.get("COLUMNALIAS").equals("USER_MGMT_TYPE")) {
			setList("Operation Type",val, historySubDetails);
		}
	}
	
	/**
	 * Turns one SQL result row into one history summary map and one list of label/value pairs. The
	 * row is a list of column maps that hold COLUMNALIAS and COLUMN_VALUE, and the two results are
	 * appended at the same position of the two output lists.
	 */
	private static void addHistoryDetail(ArrayList<HashMap<String, Object>> row, String[] columnList, HashMap overviewDetails, ArrayList historyDetailsList, ArrayList historySubDetailsList) throws Exception {
        HashMap<String, Object> historyDetails = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> historySubDetails = new ArrayList<HashMap<String, Object>>();
		
		for(HashMap<String, Object> col : row) {
			
			// Converts the value to a String according to its driver type: a PostgreSQL PGobject
			// through getValue, SQL Server and jTDS CLOBs by reading their whole text, and any
			// other object through toString. A null value skips this chain.
			if(col.get("COLUMN_VALUE") != null && col.get("COLUMN_VALUE") instanceof org.postgresql.util.PGobject) {
				setHistoryVal(col, ((PGobject)col.get("COLUMN_VALUE")).getValue(), historyDetails, historySubDetails);
				
			}else if(col.get("COLUMN_VALUE") != null && col.get("COLUMN_VALUE") instanceof com.microsoft.sqlserver.jdbc.SQLServerClob) {
				SQLServerClob clobVal = (SQLServerClob)col.get("COLUMN_VALUE");
				// Clob positions start at 1, so getSubString(1, length) returns the full text. The
				// int cast limits the length to Integer.MAX_VALUE characters.
				String val = clobVal.getSubString(1, (int) clobVal.length());
				setHistoryVal(col, val, historyDetails, historySubDetails);
			}else if(col.get("COLUMN_VALUE") != null && col.get("COLUMN_VALUE") instanceof net.sourceforge.jtds.jdbc.ClobImpl) {
				ClobImpl clobVal = (ClobImpl)col.get("COLUMN_VALUE");
				String val = clobVal.getSubString(1, (int) clobVal.length());
				setHistoryVal(col, val, historyDetails, historySubDetails);
			}
			else if(col.get("COLUMN_VALUE") != null && col.get("COLUMN_VALUE") instanceof Object) {
				String val = col.get("COLUMN_VALUE").toString();
				setHistoryVal(col, val, historyDetails, historySubDetails);
			}
			
			// TIME_GENERATED is taken as epoch seconds in a Long and scaled to milliseconds, so it
			// must be a non-null Long here. The formatted time is split into its first 11
			// characters and everything from index 12 on, which drops the character at index 11.
			// The whole string is also stored under Time and under Operation Time.
			if(col.get("COLUMNALIAS").equals("TIME_GENERATED")) {
				historyDetails.put("attackTimeSpan1", TimeUtil.getSimpleDateFormat(new Date(((Long)col.get("COLUMN_VALUE")) * 1000L)).substring(0,11));
				historyDetails.put("attackTimeSpan2", TimeUtil.getSimpleDateFormat(new Date(((Long)col.get("COLUMN_VALUE")) * 1000L)).substring(12));
				setList("Time",TimeUtil.getSimpleDateFormat(new Date(((Long)col.get("COLUMN_VALUE")) * 1000L)), historySubDetails);
				setList("Operation Time",TimeUtil.getSimpleDateFormat(new Date(((Long)col.get("COLUMN_VALUE")) * 1000L)), historySubDetails);
			}
		}
		
		// Every history entry gets the overview's severity icon, so the timeline colour follows
		// the severity of the threat.
		historyDetails.put("severityicon", overviewDetails.get("historyseverityicon"));
		
		historyDetailsList.add(historyDetails);
		historySubDetailsList.add(historySubDetails);
	}
	
	/**
	 * Runs the history query for a threat and puts historyDetailsList and historySubDetailsList
	 * into ret. Both lists are empty when the params have no criteria or when the criteria equals
	 * an empty string. selectColumn is passed to QueryUtil.getRows as the column list, and each
	 * row comes back as maps that carry those aliases. A new history column therefore has to be
	 * added to selectColumn and also routed in setHistoryVal.
	 */
	private static void getHistoryData(HashMap<String, Object> historyInputParamsMap, HashMap overviewDetails, JSONObject ret) throws Exception {
		
		ArrayList<HashMap<String, Object>> historyDetailsList = new ArrayList<HashMap<String, Object>>();
		ArrayList<ArrayList<HashMap<String, Object>>> historySubDetailsList = new ArrayList<ArrayList<HashMap<String, Object>>>();
		String[]  selectColumn = new String[]{"ACCOUNT_NAME", "CALLER_USER_NAME", "EVENT_TYPE_TEXT", "TIME_GENERATED", "SOURCE", "ACCOUNT_DOMAIN", "CALLER_USER_DOMAIN", "USER_MGMT_TYPE", "ATTRIBUTES_TEXT", "ATTRIBUTES_NEW_VALUE", "ATTRIBUTES_OLD_VALUE", "FORMAT_MESSAGE", "UNIQUE_ID", "EXTRA_COLUMN4"};
		
		ArrayList<HashMap<String, Object>> columnList = new ArrayList<HashMap<String, Object>>();
		for(String col: selectColumn) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("COLUMNALIAS", col);
			columnList.add(hm);
		}
		
		// Resolves the custom-view id for the history SQL through DBObjectUtil.getUVHValues.
		String uvhString = ("AUDCVConfig:cv_id:10601");
		Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
		if(historyInputParamsMap.containsKey("criteria") && !historyInputParamsMap.get("criteria").equals("")) {
			// Requests the newest 100 events: sorted by TIME_GENERATED descending, starting at row
			// 1. The value 100 is also passed as the limit argument of getSQLString.
			HashMap<String, Object> additionalParams = new HashMap<String, Object>();
			additionalParams.put("sortColumn","TIME_GENERATED");
			additionalParams.put("sortOrder", "DESC");
			additionalParams.put("startIndex", 1);
			additionalParams.put("noOfObjects", 100);
			// Expands the domain that getData stored into the flat name, DNS name and RDNC. The
			// SQL builder receives these along with the rest of historyInputParamsMap.
			updateDomainsMap(historyInputParamsMap);
			// The whole map goes to the SQL builder together with the criteria string, so the
			// domain and time keys set by getData and updateDomainsMap reach the query. The
			// resulting SQL is logged at info level.
			String query = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, historyInputParamsMap.get("criteria").toString(), historyInputParamsMap, additionalParams, 100);
			logger.info("Threat History Query  : "+query);
			// Rows are processed in the order they are returned, so the history lists keep the
			// descending time order.
			ArrayList<ArrayList<HashMap<String, Object>>> returnList = QueryUtil.getRows(query, columnList, new HashMap<String,String>(), Boolean.FALSE);
			for(ArrayList<HashMap<String, Object>> row: returnList) {
				addHistoryDetail(row, selectColumn, overviewDetails, historyDetailsList, historySubDetailsList);
			}
			
			int i = 1;
		}

		ret.put("historyDetailsList", historyDetailsList);
		ret.put("historySubDetailsList", historySubDetailsList);
	
	}
	
	/**
	 * Fetches the threat's own record as an alias-to-value map. It queries the threat custom view
	 * through DE with the threatId and converts the first returned row with
	 * ThreatDataUtil.getDEColMap. When there are no rows, get(0) throws IndexOutOfBoundsException
	 * and the caller's handler takes over.
	 */
	private static HashMap<String, Object> getThreatRow(String threatId, AdventNetResourceBundle rb) throws Exception {
		
		
		Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15138");
		// The same visible-column list is passed both to getDEParams and to getQueryResult.
		ArrayList<HashMap<String, Object>> threatColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, false, false, null, null, rb);
		JSONObject threatInputParams = new JSONObject();
		threatInputParams.put("cvId",cvId);
		threatInputParams.put("threatId",threatId);
		// Only cvId and threatId are set, so getDEParams uses a page size of 1 from row 1 and the
		// default TIME_GENERATED descending sort. The time window runs from 0 to one second before
		// now, and threatId is sent as MONITOR_ID.
		DEParams deParams = ThreatHandler.getDEParams(threatInputParams, threatColumnList);
		HashMap<String, Object> resultMap = DE.reportViewActions().getQueryResult(deParams, threatColumnList);
		
		return ThreatDataUtil.getDEColMap((HashMap)((ArrayList)resultMap.get("rowsList")).get(0));
	}
	
	
	/**
	 * Returns the TIME_GENERATED of the newest AdapThreatDetails hit for the threat. It returns
	 * null when there is no hit or when any exception occurs, which is logged. The search asks for
	 * one row, sorted by TIME_GENERATED descending, over the window from 0 to one second before
	 * now.
	 */
	private static Long getThreatHeldTime(long threatId) {
		HashMap<String, Object> resultMap = null;
		DEParams deParams = new DEParams();
		try {
			deParams.viw.rtable.page_size = 1;
			deParams.viw.rtable.row_from = 1; 
			deParams.viw.rtable.select_cols = new JSONArray().put("TIME_GENERATED");
			deParams.viw.to_time = System.currentTimeMillis() / 1000L - 1L;
			deParams.viw.from_time = 0L;
			deParams.viw.query.sort_col_list.add("TIME_GENERATED");
			deParams.viw.query.sort_col_order.add("DESC");
			String searchQuery = "THREAT_ID:"+threatId;
			// The search string is THREAT_ID followed by the id, for example THREAT_ID:42, built
			// against the AdapThreatDetails repository.
			deParams.viw.query.obj = DRQuery.build(searchQuery, "", "AdapThreatDetails");
			resultMap = DE.DR().nodeActions().executeSearchQuery(deParams);
			// Hit 0 is the newest because of the descending sort. Column 0 is TIME_GENERATED, the
			// only selected column.
			return ((JSONArray)resultMap.get("hitsArr")).length() != 0 
					? Long.valueOf(((JSONArray)((JSONArray)resultMap.get("hitsArr")).get(0)).getLong(0)) : null;
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		return null;
	}

	
	/**
	 * Builds the threat detail view. The threat record and overview come from getThreatRow and
	 * setOverviewUIDetails. Next it reads the paged detail rows from DE, flattens each one to an
	 * alias-to-string map, and turns it into actor and evidence entries. From the first detail row
	 * it fills historyInputParamsMap with the transformer's history criteria, the threat's domain
	 * and the time params that getHistoryData needs. It also adds the threat's account and domain
	 * to userSet and domainSet, so each set holds at most one entry.
	 */
	private static ArrayList<HashMap<String, String>> getData(JSONObject tableInputParams, ArrayList<HashMap<String, Object>> tableAllColumnList, JSONObject ret, AdventNetResourceBundle rb, HashMap<String,Object> historyInputParamsMap, Set<String> userSet, Set<String> domainSet) throws Exception{
		ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, Object>> actorDetailsList = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String, Object>> evidenceDetailsList = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String, Object>> overviewDetailsList = new ArrayList<HashMap<String,Object>>();
		// threatId must be present in the params. The threat record supplies the name, severity,
		// account and domain used throughout this method, and a failure here propagates to the
		// caller before ret is touched.
		HashMap<String,Object> threatColMap = getThreatRow(tableInputParams.get("threatId").toString(), rb);
		HashMap<String, Object> overviewDetails = new HashMap<String,Object>();
		ThreatHandler.setOverviewUIDetails(overviewDetails, overviewDetailsList, threatColMap, rb);
		// The detail query uses the client's paging, sort and search; getDEParams passes threatId
		// on as MONITOR_ID.
		DEParams deParams = ThreatHandler.getDEParams(tableInputParams, tableAllColumnList);
		HashMap<String, Object> resultMap = DE.reportViewActions().getQueryResult(deParams, tableAllColumnList);
			

		try {
			// totalHits from DE becomes the table's total row count for paging.
			tableInputParams.put("totalCount", resultMap.get("totalHits"));
			
			ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> rowsList = (ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>>) resultMap.get("rowsList");
			if(rowsList.size() > 0) {
				for(int index = 0 ; index< rowsList.size(); index++) {
					HashMap<String, ArrayList<HashMap<String, Object>>> rowMap = rowsList.get(index);
					ArrayList<HashMap<String, Object>> colList = rowMap.get("columnValues");
					HashMap<String, String> msProps = new HashMap<>();
					for(HashMap<String, Object> col : colList ) {
						// Every value is stored as a String. A null columnalias or columnValue
						// throws, which ends the loop and skips the puts into ret below.
						msProps.put(col.get("columnalias").toString(), col.get("columnValue").toString());
					}
					dataList.add(msProps);
					// The threat name also serves as the transformer category, so the actor and
					// evidence entries come from the same transformer that builds the history
					// criteria below.
					setThreatActorEvidentUIDetails(msProps,evidenceDetailsList,actorDetailsList, threatColMap.get("THREAT_NAME").toString(), rb);
				}
				
				// Same lookup key as in setThreatActorEvidentUIDetails.
				ThreatEvidenceTransformer transformer = ThreatEvidenceTransformerUtil.threatClsMap.getOrDefault(threatColMap.get("THREAT_NAME"), new DefaultThreatEvidenceTransformer());
				
				historyInputParamsMap.put("criteria", transformer.getHistoryCriteria(threatColMap, dataList.get(0)));
				
				historyInputParamsMap.put("domainName", threatColMap.get("DOMAIN_NAME"));
				
				// Only the first detail row supplies the history window and criteria. With no
				// rows, historyInputParamsMap keeps only whatever criteria the client sent in
				// historyInputParams.
				ThreatDataUtil.setQueryTimeParams(dataList.get(0), historyInputParamsMap);
				
			}
			// ACCOUNT_NAME and DOMAIN_NAME must be non-null. These sets become the users and
			// domains arrays that getRelatedThreatsData later reads.
			userSet.add(threatColMap.get("ACCOUNT_NAME").toString());
			domainSet.add(threatColMap.get("DOMAIN_NAME").toString());
			
			// JSONObject.put turns these lists into JSONArrays of JSONObjects, which is why
			// getThreatDetailsTableData casts element 0 of overviewDetailsList to JSONObject. They
			// are stored only when the whole block succeeds; otherwise that lookup fails and the
			// history step is skipped.
			ret.put("overviewDetailsList", overviewDetailsList);
			ret.put("actorDetailsList", actorDetailsList);
			ret.put("evidenceDetailsList", evidenceDetailsList);
		} catch(Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
			
        return dataList;
	}
	
	/**
	 * Counts the AdapThreatDetails rows of one threat, joined to AdapThreat on THREAT_ID and
	 * narrowed by any grid search criteria, then stores totalCount and isSearch in the params. The
	 * count is the size of the fetched DataObject, so every matching row is loaded.
	 */
	private static void getDataCount(JSONObject tableInputParams,ArrayList<HashMap<String, Object>> tableAllColumnList) throws Exception{
		Integer count = 0;
		Criteria crit = new Criteria(Column.getColumn("AdapThreatDetails", "THREAT_ID"), Integer.valueOf(tableInputParams.getInt("threatId")), 0);
		Table table = new Table("AdapThreatDetails");
        SelectQuery selectQuery = new SelectQueryImpl(table);
        Join join = new Join("AdapThreatDetails", "AdapThreat", new String[]{"THREAT_ID"}, new String[]{"THREAT_ID"}, 2);
        selectQuery.addJoin(join);
        Column column = Column.getColumn(null, "*");
        selectQuery.addSelectColumn(column);
        // The search criteria come from GlobalExcludeConfig, built from the grid's search input
        // and visible columns. When present they are ANDed onto the threat criterion, and isSearch
        // records that a filter was applied.
        Criteria searchcrit = GlobalExcludeConfig.getSearchCriteria(tableInputParams, tableAllColumnList);
        if(searchcrit!=null){
        	crit = crit.and(searchcrit);
        	tableInputParams.put("isSearch", true);
        }else{
        	tableInputParams.put("isSearch", false);
        }
        selectQuery.setCriteria(crit);
        DataObject dataObj = CommonUtil.getPersistence().get(selectQuery);
        count = dataObj.size("AdapThreatDetails");
        
        tableInputParams.put("totalCount", count);
	}
	
	/**
	 * Endpoint for one threat's detail page. It loads the view's table config and fills in paging,
	 * sort and visible columns, then calls getData. getData must run before the history step
	 * because it supplies both the overview and the history criteria. The rows are formatted by
	 * EmberTableConfig and returned with the overview, actor, evidence, history, users and
	 * domains. A response is sent even after a failure, holding whatever ret had gathered.
	 */
	public static void getThreatDetailsTableData (HttpServletRequest request,
		HttpServletResponse response) {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject ret = new JSONObject();

		try {
			// JSONString carries the whole request. When tableInputParams or historyInputParams is
			// missing, getJSONObject throws and the reply is an empty object.
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			
			JSONObject tableInputParams= null;
			tableInputParams = reportReqData.getJSONObject("tableInputParams");
			
			JSONObject historyInputParams= null;
			historyInputParams = reportReqData.getJSONObject("historyInputParams");
			
			// toMap builds a separate HashMap, so what getData adds goes into this map and not
			// into historyInputParams.
			HashMap<String, Object> historyInputParamsMap = (HashMap<String, Object>) historyInputParams.toMap();
			
			// cvId is required. It may arrive as a number or as a numeric string, because its text
			// form is parsed.
			Long cvId = Long.parseLong(tableInputParams.get("cvId").toString());

			HashMap<String,String> tableDetails = new HashMap <String,String>();
			
			try {
				// Copies every column of the view's AUDTableViewConfig row into a String map;
				// String.valueOf turns a null column into the text null. When the row is missing
				// or this lookup fails, the map stays empty, and parsing TABLE_VIEW_ID below
				// throws and ends the request.
				Criteria crit= new Criteria(Column.getColumn("AUDTableViewConfig","CV_ID"), cvId, 0);
				DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
				
				if(!dob.isEmpty()){
					Row r = dob.getFirstRow("AUDTableViewConfig");
					List al = r.getColumns();
					for(int i=0;i<al.size();i++){
						String key = String.valueOf(al.get(i));
						String value = String.valueOf(r.get((String)al.get(i)));
						tableDetails.put(key,value);
					}
				}
			} catch (Exception e) {
				ExceptionUtility.traceCaller(e, logger);
			}
			
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
			// The view's default sort applies only when the client sent no sortColumn, and
			// sortTableName is recorded along with it.
			if(!tableInputParams.has("sortColumn")){
				tableInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
				tableInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
				tableInputParams.put("sortTableName", "AdapThreatDetails");
			}
			JSONObject resultObj = new JSONObject();
			JSONObject tableData = new JSONObject();
			ArrayList<HashMap<String, Object>> tableAllColumnList = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> returnListMap = new HashMap<>();

			// TO inject Range Values
			getRangeList(tableInputParams);			
			
			// The same column list drives the DE query, the DE search criteria and the Ember table
			// formatting, so all three see identical columns.
			tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId,true,true,true, tableInputParams.optString("sortColumn"),tableInputParams.optString("sortOrder"),rb);
			
			Set<String> userSet = new  HashSet<String>();
			Set<String> domainSet = new  HashSet<String>();
			
			// getData fills ret with the overview, actor and evidence lists. It also fills
			// historyInputParamsMap, userSet and domainSet, all through its arguments.
			ArrayList<HashMap<String, String>> dataList = getData(tableInputParams,tableAllColumnList, ret, rb, historyInputParamsMap, userSet, domainSet);
			
			try {
				// Reads back the overview stored by getData, because addHistoryDetail needs its
				// severity icon. A missing or empty overview skips the history, and any failure
				// here is logged without dropping the rest of the response.
				HashMap overviewDetails = (HashMap)((JSONObject)ret.getJSONArray("overviewDetailsList").get(0)).toMap();
				if(overviewDetails != null && overviewDetails.size() > 0) {
					getHistoryData(historyInputParamsMap, overviewDetails, ret);
				}
			} catch (Exception e) {
				ExceptionUtility.traceCaller(e, logger);
			}

			resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, dataList, tableAllColumnList, tableInputParams, rb);
			tableInputParams.put("cvId", cvId);
			tableData = resultObj.getJSONObject("tableData");
			
			// These two flags come from ReportHandler for this view and are returned in
			// tableInputParams with hideTopDivider and the empty-table message.
			boolean defaultflag = ReportHandler.checkDefaultFlag(cvId);
			tableInputParams.put("defaultflag", defaultflag);
			boolean showAllColumnFlag = ReportHandler.checkShowAllColFlag(cvId);
			tableInputParams.put("showAllColFlag", showAllColumnFlag);
			tableInputParams.put("hideTopDivider", true);
			
			tableInputParams.put("emptyTableMessage",rb.getString("adap.ChartUtil.No_Data_Available"));
			

			HashMap<String, Object> detailTableData = new HashMap<>();
			// Falls back to an empty JSONObject when formatting returned no tableDataList.
			detailTableData.put("tableDataList", (tableData != null && tableData.has("tableDataList")) ? tableData.get("tableDataList") : new JSONObject());
			detailTableData.put("tableColumnList", tableAllColumnList);
			
			returnListMap.put("tableData", detailTableData);
			returnListMap.put("tableInputParams", tableInputParams);
		
			// JSONObject.put turns the sets into JSON arrays, which getRelatedThreatsData receives
			// back as users and domains.
			ret.put("users", userSet);
			ret.put("domains", domainSet);
			ret.put("detailTableData", returnListMap);
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Fetches one page of a user's related threats through DE and flattens each row to an
	 * alias-to-string map. Domain names are expanded into the params first, so that getDEParams
	 * can copy the DNS and flat names. A failure while reading the result is logged, and the rows
	 * gathered so far are returned.
	 */
	private static ArrayList<HashMap<String, Object>> getRelatedThreatData(JSONObject tableInputParams, ArrayList<HashMap<String, Object>> tableAllColumnList, JSONObject ret, AdventNetResourceBundle rb) throws Exception{
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	
		ThreatHandler.updateDomainsMap(tableInputParams);
		DEParams deParams = ThreatHandler.getDEParams(tableInputParams, tableAllColumnList);
		tableInputParams.put("hideTopDivider", true);
		HashMap<String, Object> resultMap = DE.reportViewActions().getQueryResult(deParams, tableAllColumnList);
		
		try {
			
			tableInputParams.put("totalCount", resultMap.get("totalHits"));
			
			ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> rowsList = (ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>>) resultMap.get("rowsList");
			if(rowsList.size() > 0) {
				for(int index = 0 ; index< rowsList.size(); index++) {
					HashMap<String, ArrayList<HashMap<String, Object>>> rowMap = rowsList.get(index);
					ArrayList<HashMap<String, Object>> colList = rowMap.get("columnValues");
					HashMap<String, Object> msProps = new HashMap<>();
					for(HashMap<String, Object> col : colList ) {
						msProps.put(col.get("columnalias").toString(), col.get("columnValue").toString());
					}
					dataList.add(msProps);
				}
			}
		} catch(Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		return dataList;
	}
	
	/**
	 * Reads one page of AUDThreatInfo rows for the attack-profile grid, filtered by the
	 * THREAT_NAME criterion and any grid search criteria. It reads totalCount, rangeValue and
	 * startValue with getInt, so getAlertProfileDataCount and getRangeList must run first or a
	 * JSONException is thrown.
	 */
	private static ArrayList<HashMap<String, Object>> getAlertProfileData(JSONObject tableInputParams,ArrayList<HashMap<String, Object>> tableAllColumnList, JSONObject ret, AdventNetResourceBundle rb) throws Exception{
		
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		
		Criteria crit = new  Criteria(Column.getColumn("AUDThreatInfo","THREAT_NAME"), "", 1);
		Table table = new Table("AUDThreatInfo");
		SelectQuery query = new SelectQueryImpl(table);
		Criteria searchcrit = GlobalExcludeConfig.getSearchCriteria(tableInputParams, tableAllColumnList);
		if(searchcrit!=null){
        	crit= crit.and(searchcrit);
        }
		query.setCriteria(crit);
		SortColumn sortCol=null;
		// To inject sorting into query if sort option selected
		if(tableInputParams.has("sortColumn") && tableInputParams.has("sortOrder")){
			// A sortOrder of desc, in any case, builds the SortColumn with false; any other order
			// builds it with true. Without sortColumn and sortOrder the query has no sort.
			if(tableInputParams.optString("sortOrder").equalsIgnoreCase("desc")){
				sortCol = new SortColumn(Column.getColumn(tableInputParams.optString("sortTableName"),tableInputParams.optString("sortColumn")),false);
			}else{
				sortCol = new SortColumn(Column.getColumn(tableInputParams.optString("sortTableName"),tableInputParams.optString("sortColumn")),true);
			}
		}
		if(sortCol!=null){
			query.addSortColumn(sortCol);
		}
		Integer count = tableInputParams.getInt("totalCount");
		Integer range = tableInputParams.getInt("rangeValue");
		Integer fromIndex = tableInputParams.getInt("startValue");
		// Shrinks the last page. With totalCount 30, a page of 25 and start 26, innerTopVal is 50;
		// 30 is below it, so range becomes 30 % 25 = 5 rows. With totalCount 0 the full range is
		// kept.
		Integer innerTopVal = (fromIndex -1) + range;
		if(count > 0 && count < innerTopVal) {
			range = count % range;
		}
		// adding range to query
		Range obj = new Range(fromIndex,range);
		query.setRange(obj);
		Column column = Column.getColumn(null, "*"); 
		query.addSelectColumn(column);
		DataObject dataObj = CommonUtil.getPersistence().get(query);
	try {
        if(!dataObj.isEmpty()){
      	    Iterator iter = dataObj.getRows("AUDThreatInfo");
			while (iter.hasNext()) {
			    Row row = (Row) iter.next();
			    // SEVERITY is localized through getSeverityLevel, and the Boolean casts need
			    // non-null flags. The mail-alert state is sent twice: as Enabled/Disabled text and
			    // as the raw value under EMAIL_NOTIFICATION.
			    HashMap<String, Object> msProps = new HashMap<String, Object>();
			    msProps.put("THREAT_NAME", (String)row.get("THREAT_NAME"));
			    msProps.put("THREAT_INFO_ID", (Long)row.get("THREAT_INFO_ID"));
			    msProps.put("IS_ENABLED", ((Boolean)row.get("IS_ENABLED")).booleanValue());
			    msProps.put("SEVERITY", rb.getString(getSeverityLevel(row.getString("SEVERITY"))));
			    msProps.put("MAIL_ADDRESS", row.get("MAIL_ADDRESS"));
			    msProps.put("IS_MAIL_ALERT_ENABLED", ((Boolean)row.get("IS_MAIL_ALERT_ENABLED")).booleanValue() ? "Enabled" : "Disabled");
			    msProps.put("EMAIL_NOTIFICATION", row.get("IS_MAIL_ALERT_ENABLED"));
			    msProps.put("IS_SIEM_ENABLED", ((Boolean)row.get("IS_SIEM_ENABLED")).booleanValue() ? "Enabled" : "Disabled");
			    dataList.add(msProps);
			}
        }
	}catch(Exception e) {
			ExceptionUtility.traceCaller(e, logger);
	}
		return dataList;
	}
	
	/**
	 * Counts the same AUDThreatInfo rows that getAlertProfileData pages through, under the same
	 * criteria, and stores totalCount and isSearch. The last-page arithmetic in
	 * getAlertProfileData depends on this count.
	 */
	private static void getAlertProfileDataCount(JSONObject tableInputParams,ArrayList<HashMap<String, Object>> tableAllColumnList) throws Exception{
		Integer count = 0;
		Criteria crit = new  Criteria(Column.getColumn("AUDThreatInfo","THREAT_NAME"), "", 1);
		Table table = new Table("AUDThreatInfo");
        SelectQuery selectQuery = new SelectQueryImpl(table);
        Column column = Column.getColumn(null, "*");
        selectQuery.addSelectColumn(column);
        Criteria searchcrit = GlobalExcludeConfig.getSearchCriteria(tableInputParams, tableAllColumnList);
        if(searchcrit!=null){
        	crit = crit.and(searchcrit);
        	tableInputParams.put("isSearch", true);
        }else{
        	tableInputParams.put("isSearch", false);
        }
        selectQuery.setCriteria(crit);
        DataObject dataObj = CommonUtil.getPersistence().get(selectQuery);
        count = dataObj.size("AUDThreatInfo");
        tableInputParams.put("totalCount", count);
	}
	
	/**
	 * Handles the Email Set action. It saves the same address list on every selected AUDThreatInfo
	 * row, copies the list into each in-memory ThreatActionInfo, then enables mail alerts for
	 * those ids. An empty mailIds string produces a failure message and a failure audit instead.
	 * Any exception is logged, reported as failure and audited.
	 */
	public static void setThreatMail(HttpServletRequest request, JSONObject ret, Long[] infoIds, AdventNetResourceBundle rb) throws Exception{
		try {
			JSONObject data = new JSONObject(request.getParameter("JSONString"));
			String mailIds = data.getString("mailIds");
			if(!mailIds.equals("")) {
			Criteria crit = new Criteria(Column.getColumn("AUDThreatInfo","THREAT_INFO_ID"),infoIds, 8);
			String tableName = "AUDThreatInfo";
			DataObject dataObject = CommonUtil.getPersistence().get(tableName, crit);
			Iterator<?> itr = dataObject.getRows(tableName);
			// Collects the localized display names, separated by commas, for the success audit.
			StringBuilder sb = new StringBuilder();
			while(itr.hasNext()) {
				Row row = (Row) itr.next();
				row.set("MAIL_ADDRESS", mailIds);
				dataObject.updateRow(row);
				if(sb.length()==0) {
					sb.append(rb.getString(row.getString("DISPLAY_NAME")));
				} else {
					sb.append(", "+rb.getString(row.getString("DISPLAY_NAME")));
				}
			}
			// All changed rows are saved in one update call after the loop.
			CommonUtil.getPersistence().update(dataObject);
			for(int i=0; i<infoIds.length; i++) {
				// Keeps the in-memory action info in step with the saved address.
				// enableDisableEmail reads that copy next to decide whether mail is configured.
				ThreatActionInfo threatInfo = ThreatEventActionMapper.actionIdMap.get(infoIds[i]);
				threatInfo.setMailAddressList(mailIds);
				ThreatEventActionMapper.actionIdMap.put(threatInfo.getThreatId(), threatInfo);
			}	
		
			// Runs only after the in-memory address is set, because enableDisableEmail treats an
			// action with no address as not configured. With setMessage false,
			// addEmailTechnicianLogs writes failure audits but leaves ret's message alone, and the
			// two puts after it then set success and the message for this action.
			boolean success = enableDisableEmail(infoIds,"Enable",request,ret, rb);
			addEmailTechnicianLogs(success, "Enable", request, ret, rb, false);
			ret.put("success", true);
			ret.put("message", rb.getString("adap.AttackProfiles.threat_email_modified_successfully"));
			// The success audit names the changed profiles through the threat_name message
			// pattern, filled with the joined display names.
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"), TDConstants.ATTACK_PROFILES, 
						"Attack Surface Analyzer", rb.getString("adap.AttackProfiles.threat_email_modified_successfully"), 
							8, 8,
							"adap.ADAPUserAuditSeverities.audit_name.threat_notification_email_modified",
							rb.handleGetObject("adap.AttackProfiles.threat_name", new String[] {sb.toString()})}));
		} else {
			ret.put("success", false);
			ret.put("message", rb.getString("adap.support.helpline.support_info.empty_email_id"));
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
					request.getSession().getAttribute("CREDENTIAL"), TDConstants.ATTACK_PROFILES,
							"Attack Surface Analyzer", rb.getString("adap.AttackProfiles.threat_email_modification_failed"), 8, 16,
							"adap.ADAPUserAuditSeverities.audit_name.threat_notification_email_modified",
								"failure"}));
		}
			
		} catch (Exception e) { 
			ExceptionUtility.traceCaller(e, logger);
			ret.put("success", false);
			ret.put("message", rb.getString("adap.AttackProfiles.threat_email_modification_failed"));
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
					request.getSession().getAttribute("CREDENTIAL"), TDConstants.ATTACK_PROFILES,
							"Attack Surface Analyzer", rb.getString("adap.AttackProfiles.threat_email_modification_failed"), 8, 16,
							"adap.ADAPUserAuditSeverities.audit_name.threat_notification_email_modified",
								"failure"}));
		}
	}
	
	/**
	 * Endpoint for enabling or disabling attack profiles and their mail alerts. actionTarget
	 * Threat goes to enableDisableThreat. Email with action Set goes to setThreatMail, and Email
	 * with any other action goes to enableDisableEmail and then addEmailTechnicianLogs. An unknown
	 * target gets a bad-request message, any exception gets a generic failure message, and the
	 * response is sent after either path.
	 */
	public static void setAttackProfiles(HttpServletRequest request, HttpServletResponse response) {
		
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject ret = new JSONObject();
		
		try {
			JSONObject data = new JSONObject(request.getParameter("JSONString"));
			JSONArray threatInfoIds = data.getJSONArray("threatInfoIds");
				
			Long[] infoIds = new Long[threatInfoIds.length()];
			for(int i=0; i< threatInfoIds.length(); i++) {
				// getBigInteger accepts numbers and numeric strings. longValue keeps only the low
				// 64 bits of a value beyond the long range.
				infoIds[i] = threatInfoIds.getBigInteger(i).longValue();
			}
			String actionTarget = data.getString("actionTarget");
			String action = data.getString("action");
			switch(actionTarget) {
			case "Threat":
				boolean b = enableDisableThreat(infoIds,action,request,rb);
				
				if(action.equals("Set")) {
					ret.put("success", false);
					ret.put("message", rb.getString("adap.EnableDisableAttackProfile.Bad_Request"));
				}
				// The success text depends on the action, and only Enable and Disable have one.
				// Failed Enable or Disable actions also write a failure audit entry.
				if(b) {
					ret.put("success", true);
					String message = "";
					if(action.equals("Enable")) {
						message = rb.getString("adap.EnableDisableAttackProfile.Successfully_enabled_attack_profile");
					} else if(action.equals("Disable")) {
						message = rb.getString("adap.EnableDisableAttackProfile.Successfully_disabled_attack_profile");
					}
					ret.put("message", message);
				} else {
					ret.put("success", false);
					String message = "";
					if(action.equals("Enable")) {
						message = rb.getString("adap.EnableDisableAttackProfile.Threat_enable_failed");
						TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
								request.getSession().getAttribute("CREDENTIAL"), TDConstants.ATTACK_PROFILES, 
									"Attack Surface Analyzer",
										rb.getString("adap.AttackProfiles.threat_audit_enable_failed"), 8, 16,
										"adap.ADAPUserAuditSeverities.audit_name.threat_auditing_enabled",
											"failure"}));										
					} else if(action.equals("Disable")) {
						message = rb.getString("adap.EnableDisableAttackProfile.Threat_disable_failed");
						TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
								request.getSession().getAttribute("CREDENTIAL"), TDConstants.ATTACK_PROFILES, 
									"Attack Surface Analyzer",
										rb.getString("adap.AttackProfiles.threat_audit_disable_failed"), 8, 16,
										"adap.ADAPUserAuditSeverities.audit_name.threat_auditing_disabled",
											"failure"}));
					}
					ret.put("message", message);
				}
				break;
			case "Email":
				
				if(action.equals("Set")) {
					setThreatMail(request, ret, infoIds, rb);
				} else {
					boolean success = enableDisableEmail(infoIds,action,request,ret, rb);
					addEmailTechnicianLogs(success, action, request, ret, rb, true);
				}
				break;
			default:
				ret.put("success", false);
				ret.put("message", rb.getString("adap.EnableDisableAttackProfile.Bad_Request"));
			}
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
			ret.put("success", false);
			ret.put("message", rb.getString("adap.common.failureoccured"));
		}

		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Finishes an Email response: it puts success and builds the message, starting from any
	 * message enableDisableEmail left in ret and adding the outcome text for Enable or Disable.
	 * For example, a partly configured Enable gives the not-configured text, a comma, then the
	 * enabled text. Failures write a failure audit whatever setMessage is, but the message is
	 * stored only when setMessage is true.
	 */
	private static void addEmailTechnicianLogs(boolean success, String action, HttpServletRequest request, JSONObject ret, AdventNetResourceBundle rb, boolean setMessage) throws Exception{
		ret.put("success", success);

		StringBuilder message = new StringBuilder();
		if (ret.has("message")) {
			message = new StringBuilder(ret.getString("message"));
			if(setMessage && message.length() > 0) 
				message.append(", ");
		}

		if(success) {
				
				if(action.equals("Enable")) {
					message.append(rb.getString("adap.EnableDisableAttackProfile.Successfully_enabled_email_notification"));
				} else if(action.equals("Disable")) {
					message.append(rb.getString("adap.EnableDisableAttackProfile.Successfully_disabled_email_notification"));
				}
			} else {
				if(action.equals("Enable")) {
					message.append(rb.getString("adap.EnableDisableAttackProfile.Email_notification_enable_failed"));
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
							request.getSession().getAttribute("CREDENTIAL"), TDConstants.ATTACK_PROFILES, 
							    "Attack Surface Analyzer", 
									rb.getString("adap.AttackProfiles.threat_email_enable_failed"), 8, 16,
									"adap.ADAPUserAuditSeverities.audit_name.threat_email_notification_enabled",
										"failure"}));									
				} else if(action.equals("Disable")) {
					message.append(rb.getString("adap.EnableDisableAttackProfile.Email_notification_disable_failed"));
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
							request.getSession().getAttribute("CREDENTIAL"), TDConstants.ATTACK_PROFILES, 
								"Attack Surface Analyzer", 
									rb.getString("adap.AttackProfiles.threat_email_disable_failed"), 8, 16,
									"adap.ADAPUserAuditSeverities.audit_name.threat_email_notification_disabled",
										"failure"}));								
				}
			}
		if(setMessage)
			ret.put("message", message);
	}

	/**
	 * Enables or disables the selected profiles in AUDThreatInfo and keeps the in-memory routing
	 * in ThreatEventActionMapper in step. Only rows whose IS_ENABLED actually changes are
	 * modified; others are logged and left alone. One success audit lists the changed names, and
	 * none is written when nothing changed. It returns true unless an exception is logged, which
	 * gives false, and a null action returns true without doing anything.
	 */
	private static boolean enableDisableThreat(Long[] profileThreatId, String action, HttpServletRequest request, AdventNetResourceBundle rb) {
		boolean ret = true;
		
		try {
			if(action != null) {
				String tableName = "AUDThreatInfo";
				Criteria crit = new Criteria(Column.getColumn(tableName,"THREAT_INFO_ID"), profileThreatId, 8);
				DataObject dataObject = CommonUtil.getPersistence().get(tableName, crit);
				Iterator<?> itr = dataObject.getRows(tableName);
				StringBuilder sb = new StringBuilder();
				while(itr.hasNext()) {
					Row row = (Row) itr.next();
					// Selects real state changes only: Enable on a disabled row, or Disable on an
					// enabled one.
					if((action.equals("Enable") && !row.getBoolean("IS_ENABLED")) || (action.equals("Disable") && row.getBoolean("IS_ENABLED"))) {
						Long infoId = (Long) row.get("THREAT_INFO_ID");
						if(action.equals("Enable")) {
							row.set("IS_ENABLED", true);
							// Enable adds the profile's action info to each of its groups. A group
							// size of exactly one means this is the group's first action, so the
							// group is appended to its event number's list in eventGroupMap, and
							// the list is created if absent.
							ArrayList<Long> groupList = ThreatEventActionMapper.actionGroupInfoIdsMap.get(infoId);
							
							for(Long groupInfoId: groupList) {
								logger.info("DEBUG :: Going to add action info into Threat Group :: " + ThreatEventActionMapper.groupInfoIdGroupMap.get(groupInfoId).getGroupName()
										 + " Threat Group Info ID ::  " + groupInfoId + " Threat Name :: "+ ThreatEventActionMapper.groupInfoIdMap.get(groupInfoId).getThreatGroup().groupName + " SIZE : " + ThreatEventActionMapper.groupInfoIdGroupMap.get(groupInfoId).getActionInfo().size());
								// Keyed by the ThreatActionInfo from actionIdMap, with the group
								// info for this group id as the value.
								ThreatEventActionMapper.groupInfoIdGroupMap.get(groupInfoId).getActionInfo().put(ThreatEventActionMapper.actionIdMap.get(infoId), ThreatEventActionMapper.groupInfoIdMap.get(groupInfoId));
								
								if(ThreatEventActionMapper.groupInfoIdGroupMap.get(groupInfoId).getActionInfo().size() == 1) {
									ArrayList<ThreatGroup> list = ThreatEventActionMapper.eventGroupMap.getOrDefault(ThreatEventActionMapper.groupInfoIDEventMap.get(groupInfoId), new ArrayList<ThreatGroup>());
									list.add(ThreatEventActionMapper.groupInfoIdGroupMap.get(groupInfoId));
									ThreatEventActionMapper.eventGroupMap.put(ThreatEventActionMapper.groupInfoIDEventMap.get(groupInfoId), list);
									logger.info("DEBUG :: Modified Threat Group List on EventGroupMAP :: " + ThreatEventActionMapper.groupInfoIdMap.get(groupInfoId).getThreatGroup().groupName);
								}
							} 
							
							if(sb.length()==0) {
								sb.append(rb.getString(row.getString("DISPLAY_NAME")));
							} else {
								sb.append(", "+rb.getString(row.getString("DISPLAY_NAME")));
							}
						} else {
							row.set("IS_ENABLED", false);
							// Disable mirrors Enable. The action info leaves each group; a group
							// with no actions left is removed from its event's list, and an event
							// whose list becomes empty is removed from eventGroupMap. For example,
							// disabling the only action of group G under event E drops G, and
							// drops E as well if G was its last group.
							ArrayList<Long> groupList = ThreatEventActionMapper.actionGroupInfoIdsMap.get(infoId);
							
							for(Long groupInfoId: groupList) {
								logger.info("DEBUG :: Going to Remove action info into Threat Group :: " + ThreatEventActionMapper.groupInfoIdGroupMap.get(groupInfoId).getGroupName()
										 + " Threat Group Info ID ::  " + groupInfoId + " Threat Name :: "+ ThreatEventActionMapper.groupInfoIdMap.get(groupInfoId).getThreatGroup().groupName);
								ThreatEventActionMapper.groupInfoIdGroupMap.get(groupInfoId).getActionInfo().remove(ThreatEventActionMapper.actionIdMap.get(infoId));
								
								if(ThreatEventActionMapper.groupInfoIdGroupMap.get(groupInfoId).getActionInfo().isEmpty()) {
									logger.info("DEBUG :: Going to  Remove the Group from List :: event Num ::  " + ThreatEventActionMapper.groupInfoIDEventMap.get(groupInfoId) + " Group Name : "+ ThreatEventActionMapper.groupInfoIdGroupMap.get(groupInfoId).groupName);
									ThreatEventActionMapper.eventGroupMap.get(ThreatEventActionMapper.groupInfoIDEventMap.get(groupInfoId)).remove(ThreatEventActionMapper.groupInfoIdGroupMap.get(groupInfoId));
									
									if(ThreatEventActionMapper.eventGroupMap.get(ThreatEventActionMapper.groupInfoIDEventMap.get(groupInfoId)).isEmpty()) {
										logger.info("DEBUG :: Going to  Remove  event Num from List::  " + ThreatEventActionMapper.groupInfoIDEventMap.get(groupInfoId) );
										ThreatEventActionMapper.eventGroupMap.remove(ThreatEventActionMapper.groupInfoIDEventMap.get(groupInfoId));
									}
								}
							}
							if(sb.length()==0) {
								sb.append(rb.getString(row.getString("DISPLAY_NAME")));
							} else {
								sb.append(", "+rb.getString(row.getString("DISPLAY_NAME")));
							}
						}
						// Marks the row as changed in the DataObject; the single update after the
						// loop saves every changed row together.
						dataObject.updateRow(row);
					}
					else {
						logger.info("TRIED TO MODIFY ILLEGAL ACTION : "+ action +" For Threat Info ID : "+ ThreatEventActionMapper.actionIdMap.get(row.get("THREAT_INFO_ID")).getThreatName());
					}
					
				}
				CommonUtil.getPersistence().update(dataObject);
				// An empty name list means no row changed, so no success audit is written.
				if(sb.length()!=0) {
					if(action.equals("Enable")) {
						TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
								request.getSession().getAttribute("CREDENTIAL"), TDConstants.ATTACK_PROFILES, 
								    "Attack Surface Analyzer", 
										rb.getString("adap.AttackProfiles.threat_audit_enabled_successfully"), 8, 8,
										"adap.ADAPUserAuditSeverities.audit_name.threat_auditing_enabled",
											rb.handleGetObject("adap.AttackProfiles.threat_name", new String[] {sb.toString()})}));
					} else {
						TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
								request.getSession().getAttribute("CREDENTIAL"), TDConstants.ATTACK_PROFILES, 
								    "Attack Surface Analyzer", 
										rb.getString("adap.AttackProfiles.threat_audit_disabled_successfully"), 8, 8,
										"adap.ADAPUserAuditSeverities.audit_name.threat_auditing_disabled",
											rb.handleGetObject("adap.AttackProfiles.threat_name", new String[] {sb.toString()})}));
					}
				}
			}
			ret = true; 
		} catch(Exception e) {
			ExceptionUtility.traceCaller(e, logger);
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Splits the ids by whether their in-memory ThreatActionInfo has a mail address list. Names
	 * without one are joined with commas into notConfiguredThreats, which is put into ret once the
	 * loop ends. Configured ids get IS_MAIL_ALERT_ENABLED and the in-memory mail flag set, one
	 * success audit, and their display names listed in configuredThreats. An id missing from
	 * actionIdMap throws before any update.
	 */
	private static boolean enableDisableEmail(Long[] profileThreatId, String action, HttpServletRequest request, JSONObject ret, AdventNetResourceBundle rb) {
		HashMap<Long,ThreatActionInfo> actionIdMap = ThreatEventActionMapper.actionIdMap;
		StringBuilder notConfiguredThreats = new StringBuilder();
		ArrayList<Long> configuredIDs = new ArrayList<Long>();
		for(Long infoId: profileThreatId) {
			ThreatActionInfo threatInfo = actionIdMap.get(infoId);
			String mailids = threatInfo.getMailAddressList();
			// A null or empty address list counts as not configured. The check uses the in-memory
			// copy, which setThreatMail updates together with the table.
			if(mailids == null || mailids.equals("")) {
				if(notConfiguredThreats.length() != 0) {
					notConfiguredThreats.append(", ");
				}
				notConfiguredThreats.append(threatInfo.getThreatName());
			} else {
				configuredIDs.add(infoId);
			}
		}
		ret.put("notConfiguredThreats", notConfiguredThreats.toString());
		
		if(configuredIDs.size() > 0 && action != null) {
			try {
				String tableName = "AUDThreatInfo";
				// Only configured ids are fetched and updated, so profiles without an address keep
				// their mail flag unchanged.
				Criteria crit = new Criteria(Column.getColumn(tableName,"THREAT_INFO_ID"), configuredIDs.toArray(), 8);
				DataObject dataObject = CommonUtil.getPersistence().get(tableName, crit);
				Iterator<?> itr = dataObject.getRows(tableName);
				StringBuilder sb = new StringBuilder();
				while(itr.hasNext()) {
					Row row = (Row) itr.next();
					ThreatActionInfo threatInfo = actionIdMap.get(row.getLong("THREAT_INFO_ID"));
					if(action.equals("Enable")) {
						row.set("IS_MAIL_ALERT_ENABLED", true);
						threatInfo.setMailEnabled(true);
					} else if(action.equals("Disable")) {
						row.set("IS_MAIL_ALERT_ENABLED", false);
						threatInfo.setMailEnabled(false);
					}
					if(sb.length()==0) {
						sb.append(rb.getString(row.getString("DISPLAY_NAME")));
					} else {
						sb.append(", "+rb.getString(row.getString("DISPLAY_NAME")));
					}
					dataObject.updateRow(row);
				}
				CommonUtil.getPersistence().update(dataObject);
				if(action.equals("Enable")) {
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
							request.getSession().getAttribute("CREDENTIAL"), TDConstants.ATTACK_PROFILES, 
								"Attack Surface Analyzer", 
									rb.getString("adap.AttackProfiles.threat_email_enabled_successfully"), 8, 8,
									"adap.ADAPUserAuditSeverities.audit_name.threat_email_notification_enabled",
										rb.handleGetObject("adap.AttackProfiles.threat_name", new String[] {sb.toString()})}));
				} else {
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
							request.getSession().getAttribute("CREDENTIAL"), TDConstants.ATTACK_PROFILES,
							    "Attack Surface Analyzer", 
									rb.getString("adap.AttackProfiles.threat_email_disabled_successfully"), 8, 8,
									"adap.ADAPUserAuditSeverities.audit_name.threat_email_notification_disabled",
										rb.handleGetObject("adap.AttackProfiles.threat_name", new String[] {sb.toString()})}));
				}
				// Lists the localized display names of the rows that were updated.
				ret.put("configuredThreats", sb.toString());
			} catch(Exception e) {
				ExceptionUtility.traceCaller(e, logger);
			}
		} 
		// With no configured ids the result is false, with the all-not-configured message. A mix
		// gives true, with the partial message. When every id is configured the result is true and
		// ret's message is left untouched. For ids 1 and 2 where only 1 has an address,
		// notConfiguredThreats holds 2's name and the result is true. Errors during the update are
		// logged and do not change the result.
		boolean success = true;
		if(configuredIDs.size() == 0) {
			String message = rb.getString("adap.AttackProfiles.Mail_notConfigured_for_Threats_all");
			ret.put("message", message);
			success = false;
		} else {
			if(notConfiguredThreats.length() > 0) {
				String message = rb.getString("adap.AttackProfiles.Mail_notConfigured_for_Threats");
				ret.put("message", message);
				success = true;
			}
		}
		
		return success;
	}
	
	/**
	 * Endpoint for the related-threats table of the detail page. It takes the first entries of the
	 * users and domains arrays that getThreatDetailsTableData returned, and pages that user's
	 * threats through getRelatedThreatData. An empty users array, or a first user of -, skips the
	 * query and returns an empty table with an empty column list.
	 */
	public static void getRelatedThreatsData (HttpServletRequest request, HttpServletResponse response) {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject ret = new JSONObject();
		JSONObject resultObj = new JSONObject();
		JSONObject tableData = new JSONObject();
		HashMap<String, Object> detailTableData = new HashMap<>();
		ArrayList<HashMap<String, Object>> tableAllColumnList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> returnListMap = new HashMap<>();

		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			
			JSONObject tableInputParams= null;
			tableInputParams = reportReqData.getJSONObject("tableInputParams");
			if(tableInputParams==null){
	          tableInputParams = new JSONObject();
	 		}
			// Both arrays are required; getJSONArray throws when either is missing, and the reply
			// is then an empty object.
			JSONArray users = tableInputParams.getJSONArray("users");
			JSONArray domains = tableInputParams.getJSONArray("domains");
			
			
			if(!users.isEmpty() && !users.get(0).equals("-")) {
				// getDEParams escapes this name and sends it as MONITOR_ID. getRelatedThreatData
				// expands domainName through updateDomainsMap.
				tableInputParams.put("userName", (Object)users.get(0));
				tableInputParams.put("domainName", (Object)domains.get(0));
				
				String uvhString = ("AUDCVConfig:cv_id:15085");
				Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);	
				tableInputParams.put("cvId", cvId);
				
				Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig","CV_ID") ,cvId, 0);
				
				DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit); 
				
				HashMap<String,String> tableDetails = new HashMap <String,String>();
				if(!dob.isEmpty()){
				  Row r = dob.getFirstRow("AUDTableViewConfig");
				  List al = r.getColumns();
					for(int i=0;i<al.size();i++){
					    String key = String.valueOf(al.get(i));
					    String value = String.valueOf(r.get((String)al.get(i)));
					    tableDetails.put(key,value);
					}
				}
				// As in the other table endpoints, a missing view config row makes this parse
				// throw, and the catch leaves ret without rThreatdetailTableData.
				Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
				if(!tableInputParams.has("sortColumn")){
		        	tableInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
					tableInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
					tableInputParams.put("sortTableName", "AdapThreat");
		        }
				// To inject Range Values
				getRangeList(tableInputParams);				
				
				// When the client sent no rangeValue, getRangeList has just set 25 rows from row 1
				// for getDEParams.
				tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, false, false, tableInputParams.optString("sortColumn"),  tableInputParams.optString("sortOrder"), rb);
				
				ArrayList<HashMap<String, Object>> dataList = ThreatHandler.getRelatedThreatData(tableInputParams,tableAllColumnList, ret, rb);
				resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, dataList, tableAllColumnList, tableInputParams, rb);
				tableData = resultObj.getJSONObject("tableData");
				
			}
			
			// A fixed English text, unlike the localized message set by the detail and search
			// endpoints.
			tableInputParams.put("emptyTableMessage","No Data Available");
	 		
			detailTableData.put("tableDataList", (tableData != null && tableData.has("tableDataList")) ? tableData.get("tableDataList") : new JSONObject());
			detailTableData.put("tableColumnList", tableAllColumnList);
			
			returnListMap.put("tableData", detailTableData);
			returnListMap.put("tableInputParams", tableInputParams);

			ret.put("rThreatdetailTableData", returnListMap);
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}

	/**
	 * Endpoint for the attack-profile grid. After the view config, sort and paging defaults,
	 * getAlertProfileDataCount must run before getAlertProfileData, because the size of the last
	 * page is computed from totalCount. A view audit entry is written after the try, so it is
	 * recorded even when building the grid failed.
	 */
	public static void getAttackProfiles (HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject ret = new JSONObject();

		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject tableInputParams= null;
			tableInputParams = reportReqData.getJSONObject("tableInputParams");

			if(tableInputParams==null){
	          tableInputParams = new JSONObject();
	 		}
			String uvhString = ("AUDCVConfig:cv_id:15086");
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
			
			Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig","CV_ID") ,cvId, 0);
			DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit); 
			HashMap<String,String> tableDetails = new HashMap <String,String>();
			
			if(!dob.isEmpty()){
				Row r = dob.getFirstRow("AUDTableViewConfig");
				List al = r.getColumns();
				for(int i=0;i<al.size();i++){
				    String key = String.valueOf(al.get(i));
				    String value = String.valueOf(r.get((String)al.get(i)));
				    tableDetails.put(key,value);
				}
			}
			
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
		    
		    if(!tableInputParams.has("sortColumn")){
		    	tableInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
		    	tableInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
		    	tableInputParams.put("sortTableName","AUDThreatInfo");
		    }
		    
		    JSONObject resultObj = new JSONObject();
		    JSONObject tableData = new JSONObject();
		    ArrayList<HashMap<String, Object>> tableAllColumnList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, String> msProps = new HashMap<>();
			HashMap<String, Object> returnListMap = new HashMap<>();
			
			getRangeList(tableInputParams);
			
			tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId,true,false,false, tableInputParams.optString("sortColumn"), tableInputParams.optString("sortOrder"), rb);
			getAlertProfileDataCount(tableInputParams,tableAllColumnList);
			ArrayList<HashMap<String, Object>> dataList = ThreatHandler.getAlertProfileData(tableInputParams,tableAllColumnList, ret, rb);

			resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, dataList, tableAllColumnList, tableInputParams, rb);
			tableData = resultObj.getJSONObject("tableData");
			
			// Returns under mailServerConfigured whether MailServerUtil reports a configured mail
			// server.
			Boolean mailConficCheck = MailServerUtil.mailServerConfig();
			tableInputParams.put("mailServerConfigured", mailConficCheck);
			
			HashMap<String, Object> detailTableData = new HashMap<>();
			detailTableData.put("tableDataList", (tableData != null && tableData.has("tableDataList")) ? tableData.get("tableDataList") : new JSONObject());
			detailTableData.put("tableColumnList", tableAllColumnList);
			tableInputParams.put("hideTopDivider", true);

			ret.put("tableData", detailTableData);
			ret.put("tableInputParams", tableInputParams);

       	} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
		request.getSession().getAttribute("CREDENTIAL"), TDConstants.REPORT_ACTION_ID, 
			"Attack Surface Analyzer",
				rb.handleGetObject("adap.AuditReportAction.audit_entry.active_directory_threat_profiles_viewed"), 4, 8,
				"adap.ADAPUserAuditSeverities.audit_name.active_directory_threat_profiles_viewed", "-"}));
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	public static void getThreatDetailsData (HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject ret = new JSONObject();

		try {
			ret.put("testVal", "test");
	    } catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
	    
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}

	public static void getSearchReportData (HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject ret = new JSONObject();

		try {
			ResourceBundleMgr.getInstance().getBundle(request);
			ret.put("testVal", "test");
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Builds the threat dashboard for the section named by id. All builds the five-count bar plus
	 * every chart and list, while 1 to 8 each build a single section. All sections share
	 * inputParams, which carries isDEDown, chartColor and the query fields written by
	 * updateDashboardGraphData, so each call sees what earlier calls left. fromTime and toTime are
	 * epoch seconds, escaped and parsed for the period label.
	 */
	public static JSONObject getDashboardData(HashMap<String, Object> inputParams, AdventNetResourceBundle rb) throws Exception {
		JSONObject dashboardData = new JSONObject();
		String id =(String) inputParams.get("id");
		Boolean isDEDown = false;
		dashboardData.put("timeString", "("+rb.getString("adap.common.text.from")+" "+TimeUtil.formatDate(Long.parseLong(EscapeUtil.escSplCharsAsSQL(inputParams.get("fromTime"))) * 1000L)+" "+rb.getString("adap.common.text.to")+" "+TimeUtil.formatDate(Long.parseLong(EscapeUtil.escSplCharsAsSQL(inputParams.get("toTime"))) * 1000L)+")");
		if(id.equalsIgnoreCase("All")) {
			JSONObject dashboardBarData = new JSONObject();
			// A ConnectException from any count fills the bar with error data and sets isDEDown,
			// and counts already put remain. Other exceptions propagate to the caller.
			try {
				dashboardBarData.put("title1", rb.getString("adap.ADMPObjects.display_text.Active_Users"));
				dashboardBarData.put("title2", rb.getString("adap_Insights_Dashboard_Active_Hosts"));
				dashboardBarData.put("title3", rb.getString("adap_Insights_Dashboard_Threats"));
				dashboardBarData.put("title4", rb.getString("adap_Insights_Dashboard_Audit_Events"));
				dashboardBarData.put("title5", rb.getString("adap_Insights_Dashboard_Monitored_Threats"));			
				dashboardBarData.put("count1", ThreatDashboardUtil.getCountData("AUDCVConfig:cv_id:200408", inputParams, rb));
				dashboardBarData.put("count2", ThreatDashboardUtil.getCountData("AUDCVConfig:cv_id:200409", inputParams, rb));
				dashboardBarData.put("count3", ThreatDashboardUtil.getCountData("AUDCVConfig:cv_id:200410", inputParams, rb));
				dashboardBarData.put("count4", ThreatDashboardUtil.getCountData("AUDCVConfig:cv_id:200411", inputParams, rb));
				dashboardBarData.put("count5", ThreatDashboardUtil.getCountData("AUDCVConfig:cv_id:200412", inputParams, rb));
			} catch (ConnectException e) {
				ThreatDashboardUtil.setDashBoardErrorData(dashboardBarData, rb);
				isDEDown = true;
				e.printStackTrace();
			}
		
			dashboardData.put("dashboardBarData", dashboardBarData);
		}
		// Stored before the charts run, so each later call receives it in inputParams.
		inputParams.put("isDEDown", isDEDown);
		if(id.equalsIgnoreCase("1") || id.equalsIgnoreCase("All")) {
			// chartColor is set just before each chart that needs one. Charts 3 to 5 set none, so
			// they receive the value left by section 2 when id is All, or the caller's value
			// otherwise.
			inputParams.put("chartColor", ThreatDataUtil.getChartColor(new String[] {"#fece00", "#f2a20d", "#cb4647"}, new String[] {"low", "medium", "high"}));
			dashboardData.put("severityChartData", updateDashboardGraphData("threatSeverity", "AUDCVConfig:cv_id:200406", inputParams, rb));
		}
		if(id.equalsIgnoreCase("2") || id.equalsIgnoreCase("All")) {
			inputParams.put("chartColor", ThreatDataUtil.getChartColor(new String[] {"#40bcfc", "#3679bf", "#263a81", "#fece00", "#f2a20d"}, null));
			dashboardData.put("topCategoryChartData", updateDashboardGraphData("threatCategory", "AUDCVConfig:cv_id:200407", inputParams, rb));
		}
		if(id.equalsIgnoreCase("3") || id.equalsIgnoreCase("All")) {
			dashboardData.put("processChartData", updateDashboardGraphData("processChart", "AUDCVConfig:cv_id:200405", inputParams, rb));
		}
		if(id.equalsIgnoreCase("4") || id.equalsIgnoreCase("All")) {
			dashboardData.put("usersChartData", updateDashboardGraphData("usersChart", "AUDCVConfig:cv_id:200404", inputParams, rb));
		}
		if(id.equalsIgnoreCase("5") || id.equalsIgnoreCase("All")) {
			dashboardData.put("threatsChartData", updateDashboardGraphData("threatsChart", "AUDCVConfig:cv_id:200403", inputParams, rb));
		}
		if(id.equalsIgnoreCase("6") || id.equalsIgnoreCase("All")) {
			// Sections 6 to 8 are lists built directly by ThreatDashboardUtil from the shared
			// inputParams.
			dashboardData.put("notableUsersData", ThreatDashboardUtil.getNotableUsers(inputParams, rb));
		}
		if(id.equalsIgnoreCase("7") || id.equalsIgnoreCase("All")) {	
			dashboardData.put("notableComputersData", ThreatDashboardUtil.getNotableComputers(inputParams, rb));
		}
		if(id.equalsIgnoreCase("8") || id.equalsIgnoreCase("All")) {	
			dashboardData.put("watchListUsersData", ThreatDashboardUtil.getWatchListUsers(inputParams, rb));
		}
		// The error banner appears when the bar hit a ConnectException or when inputParams holds
		// an isError entry.
		if(isDEDown || inputParams.containsKey("isError")) {
			dashboardData.put("isDEError", true);
			dashboardData.put("isDEErrorMessage", rb.getString("adap.dataengine.dataengine_not_running"));
		}
		return dashboardData;
	}
	
	/**
	 * Expands domainName in a map into the flat name, DNS name and RDNC from DomainDetailsAPI. All
	 * also sets showAllDomains, and the lookups still run for All. A missing domainName leaves the
	 * map unchanged. getDEParams reads the DNS and flat names written here.
	 */
	public static void updateDomainsMap(HashMap<String, Object> inputParams) {
        //Adding Domain specific List
		String domainName = (String)inputParams.get("domainName");
		if(domainName!=null){
			if(domainName.equals("All")) {
				inputParams.put("showAllDomains", true);
			}
			inputParams.put("domainFlatName",DomainDetailsAPI.getDomainFlatName(domainName,true));
			inputParams.put("domainDNSName",DomainDetailsAPI.getDomainDNSName(domainName));
			inputParams.put("RDNC",DomainDetailsAPI.getRootDomainNamingContext(domainName));
			inputParams.put("domainName",domainName);
		}
	}
	
	/**
	 * Same expansion for a JSONObject. optString with a null default returns null for a missing or
	 * JSON-null domainName, which leaves the object unchanged.
	 */
	public static void updateDomainsMap(JSONObject inputParams) {
    //Adding Domain specific List
		String domainName = inputParams.optString("domainName", null);
		if(domainName!=null){
			if(domainName.equals("All")) {
				inputParams.put("showAllDomains", true);
			}
			inputParams.put("domainFlatName",DomainDetailsAPI.getDomainFlatName(domainName,true));
			inputParams.put("domainDNSName",DomainDetailsAPI.getDomainDNSName(domainName));
			inputParams.put("RDNC",DomainDetailsAPI.getRootDomainNamingContext(domainName));
			inputParams.put("domainName",domainName);
		}
	}

	/**
	 * Builds one chart's JSON. It resolves the view id, copies the first AUDGraphOptions row into
	 * graphOptions, and puts the chart type, GROUP_BY and resName into inputParamsMap for
	 * ThreatDashboardUtil.getChartData. The chart is returned under resName with the localized
	 * y-axis title, the graph type and the title. GRAPH_TYPE, YLABEL and GRAPH_TITLE must be set,
	 * because they are dereferenced or localized.
	 */
	public static JSONObject updateDashboardGraphData
		(String resName, String cvIdString, HashMap<String, Object> inputParamsMap, AdventNetResourceBundle rb) throws Exception {
		JSONObject responseObj = new JSONObject();
		Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", cvIdString);	

		DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvId);
		HashMap<String, Object> graphOptions = new HashMap<String, Object>();
		// getFirstRow is called before the size check, and its columns are copied only when the
		// view has an AUDGraphOptions row.
		Row graphOptionsRow = cvDO.getFirstRow("AUDGraphOptions");
		
		if(cvDO.size("AUDGraphOptions") > 0) {
			ArrayList<String> cols = new ArrayList<String> (graphOptionsRow.getColumns());
			for(String col : cols) {
				graphOptions.put(col,graphOptionsRow.get(col));
			}
		}
		// When the view has an AUDSQLQuery row, its query strings and repositories overwrite those
		// left in the map by any earlier chart, so getChartData receives this chart's queries.
		if(cvDO.size("AUDSQLQuery") > 0) {
			Row sqlRow = cvDO.getFirstRow("AUDSQLQuery");
			inputParamsMap.put("deQuery1", sqlRow.get("DE_QUERY_1"));
			inputParamsMap.put("deRepo", sqlRow.get("DE_REF_DATA_REPOSITORIES"));
			inputParamsMap.put("deQuery2", sqlRow.get("DE_QUERY_2"));
		}
		inputParamsMap.put("chartType",graphOptions.get("GRAPH_TYPE"));
		inputParamsMap.put("GROUP_BY",graphOptions.get("GROUP_BY"));
		inputParamsMap.put("chartName",resName);
		// The flag passed is true for a spline chart and for every call that sets
		// isThreatSearchChart, as getThreatSearchChart does.
		responseObj.put(resName,ThreatDashboardUtil.getChartData(cvIdString, ((String)graphOptions.get("GRAPH_TYPE")).equals("spline") || inputParamsMap.containsKey("isThreatSearchChart"), inputParamsMap, rb));
		responseObj.put("yAxisTitle", rb.getString((String)graphOptions.get("YLABEL")));
		responseObj.put("graphType", (String)graphOptions.get("GRAPH_TYPE"));
		responseObj.put("graphTitle", rb.getString((String)graphOptions.get("GRAPH_TITLE")));
		return responseObj;
	}
	
	/**
	 * Maps the table params onto a DEParams request: view id, paging, time window, filter ids,
	 * domain, sort and search text. Paging uses rangeValue and startValue only when rangeValue is
	 * present, and otherwise a page size of 1 from row 1. TO and FROM must be strings of epoch
	 * seconds; without them the window runs from 0 to one second before now. Any exception stops
	 * the filling, and the partly filled params are returned.
	 */
	private static DEParams getDEParams(JSONObject tableInputParams,
			ArrayList<HashMap<String, Object>> tableAllColumnList) {
		
		DEParams deParams = new DEParams();
        try {
			// cvId must be present as a long. If it is absent the call throws, and every field
			// keeps its DEParams default.
			deParams.viw.element_id = tableInputParams.getLong("cvId");
			// For example, rangeValue 50 and startValue 51 give a page size of 50 starting at row
			// 51.
			deParams.viw.rtable.page_size =  tableInputParams.has("rangeValue") ?Integer.parseInt(tableInputParams.optString("rangeValue")) : 1;
            deParams.viw.rtable.row_from = tableInputParams.has("rangeValue") ? Integer.parseInt(tableInputParams.optString("startValue")) : 1;
           	deParams.viw.to_time = tableInputParams.has("TO") ? Long.valueOf((String) tableInputParams.get("TO")) : (System.currentTimeMillis()/1000L)-1;
       	   	deParams.viw.from_time = tableInputParams.has("FROM") ? Long.valueOf((String) tableInputParams.get("FROM")) : Long.valueOf(0L);
			if(tableInputParams.has("threatId")){
	   			 deParams.viw.extra_params.put("MONITOR_ID",tableInputParams.get("threatId")); 
	   		 }
			// excludeThreatId is sent under the OU_GUID extra parameter.
			if(tableInputParams.has("excludeThreatId")){
	   			 deParams.viw.extra_params.put("OU_GUID",tableInputParams.get("excludeThreatId")); 
	   		 }
			// A userName replaces any MONITOR_ID set from threatId. Lucene escaping plus an
			// escaped space keeps the name as one term, so ab cd becomes ab\ cd.
			if(tableInputParams.has("userName")){
				String name = QueryParser.escape(tableInputParams.get("userName").toString()).replaceAll(" ", "\\\\ ");
	   			 deParams.viw.extra_params.put("MONITOR_ID", name);
			}
			// The DNS and flat names come from updateDomainsMap, so callers must expand domainName
			// before this call; otherwise they are empty strings from optString.
			if(tableInputParams.has("domainName")){
				deParams.viw.domain_name = tableInputParams.optString("domainName");
				deParams.viw.domain_dns_name = tableInputParams.optString("domainDNSName");
				deParams.viw.domain_flat_name = tableInputParams.optString("domainFlatName");
			}
			// Without sortColumn, the newest TIME_GENERATED rows come first.
			if(tableInputParams.has("sortColumn")){
			   	 deParams.viw.query.sort_col_list.add(tableInputParams.optString("sortColumn"));
				 deParams.viw.query.sort_col_order.add(tableInputParams.optString("sortOrder"));
			}else {
			   	 deParams.viw.query.sort_col_list.add("TIME_GENERATED");
				 deParams.viw.query.sort_col_order.add("DESC");
			}
			// isSearch is set only when a criteria string was built. ReportHandlerUtil produces
			// the final search text from these params and that string.
			if(tableInputParams.has("searchData")) {
				String searchCriteria = getDESearchCriteria(tableInputParams, tableAllColumnList);
				deParams.viw.query.search_text = ReportHandlerUtil.getInstance().getSearchCriteria(tableInputParams, searchCriteria, true, null);
				if(searchCriteria!=null) {
					tableInputParams.put("isSearch", true);
				}
			}
			
        } catch (Exception e) { 	
        }
		
		return deParams;
	}

	/**
	 * Builds the DE search string from searchData. For every visible column whose alias has a
	 * non-blank search value, one clause is built, and the clauses are joined with AND. Values
	 * containing " OR " become a bracketed OR of clauses built with mode 13. Other values pick a
	 * mode from their leading or trailing wildcards and from the column's data type, and they also
	 * record searchValue on the shared column map.
	 */
	private static String getDESearchCriteria(JSONObject reportReqData, ArrayList<HashMap<String, Object>> tableAllColumnList) throws Exception {
		String searchCriteria = null;
		JSONObject searchData = null;
		if(reportReqData.has("searchData")) {
			searchData = reportReqData.getJSONObject("searchData");
			for(HashMap<String, Object> tableconfig: tableAllColumnList) {
				String columnName = tableconfig.get("columnalias").toString();
				String tableName = null;
				if(tableconfig.get("tablealias") != null) {
					tableName = tableconfig.get("tablealias").toString();
				}
				if(searchData.has(columnName)) {
					String columnSearchValue =searchData.get(columnName).toString();
					// The blank test uses the trimmed value, but the untrimmed value is used
					// below, so wildcards are recognised only as the very first and last
					// characters.
					if(columnSearchValue != null && !((String)columnSearchValue.trim()).equalsIgnoreCase("")) {
						String queryStr = null;
						if(columnSearchValue.contains(" OR ")) {
							// For example, a OR b gives the clause for a, OR, the clause for b,
							// all inside brackets.
							String[] tempSearchValArr= columnSearchValue.split(" OR ");
							for(int i=0;i<tempSearchValArr.length;i++){
								String tempQueryStr = DRQuery.buildSingleQueryClauseStr(columnName, tempSearchValArr[i], 13, false, true);
								queryStr = (queryStr==null) ? tempQueryStr :  queryStr+" OR "+tempQueryStr;
							}
							queryStr = "("+queryStr+")";
						}
						else {
							tableconfig.put("searchValue", searchData.get(columnName).toString());
							String dataType = null;
							// The data type comes from the table metadata of the column's
							// tablealias. An unknown table or column leaves it null, which is then
							// treated like a char column.
							if(tableName != null ) {
								TableDefinition tableDefinition =  MetaDataUtil.getTableDefinitionByName(tableName);
								if(tableDefinition != null) {
									ColumnDefinition columnDefinition = tableDefinition.getColumnDefinitionByName(columnName);
									dataType = ( columnDefinition != null) ? columnDefinition.getDataType() : null;
								}
							}

							// Examples: *ab* gives ab with mode 13, ab* or ab% gives ab with mode
							// 7, and *ab or %ab gives ab with mode 8. Only * at both ends counts
							// as the first case, so %ab% takes the trailing case and keeps its
							// leading %.
							int len = columnSearchValue.length();

							// Leading/trailing '*' or '%' select the wildcard matching mode
							if(columnSearchValue.charAt(0) == '*'  && columnSearchValue.charAt(len-1) == '*'){
								columnSearchValue = columnSearchValue.substring(1, len - 1);
								queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 13, false, true);
							}
							else if ( columnSearchValue.charAt(len-1) == '*' || columnSearchValue.charAt(len-1) == '%') {
								columnSearchValue = columnSearchValue.substring(0, len - 1);
								queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 7, false, true);
							}
							else if ( columnSearchValue.charAt(0) == '*' || columnSearchValue.charAt(0) == '%' ){
								columnSearchValue = columnSearchValue.substring(1, len);
								queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 8, false, true);
							}
							else {
								// With no wildcard, a column whose type name lacks char uses mode
								// 1, and char or unknown columns use mode 13.
								if(dataType != null && !dataType.toLowerCase().contains("char")) {
									queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 1, false, true);
								}
								else {
									queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 13, false, true);
								}
							}
						}	
						if(searchCriteria == null) {
							searchCriteria = queryStr;
						}
						else {
							searchCriteria += " AND "+queryStr;
						}
					}
				}
				
			}
		}
		return searchCriteria;
	
	}

	/**
	 * Finds the comparison operator in a query fragment and returns its symbol followed by a code
	 * string, or an empty list when none is found. The tests run in order, so = is recognised only
	 * when the fragment has no >, < or !, and ! together with = gives !=.
	 */
	private static ArrayList<String> getOperator(String query) {
		ArrayList<String> op = new ArrayList<String>();
		
		if(query.contains("=") && !query.contains(">") && !query.contains("<") && !query.contains("!")) {
			op.add("=");
			op.add("0");
		}
		else if(query.contains("!") && query.contains("=")) {
			op.add("!=");
			op.add("1");
		}
		else if(query.contains(">") && !query.contains("=")) {
			op.add(">");
			op.add("5");
		}
		else if(query.contains("<") && !query.contains("=")) {
			op.add("<");
			op.add("6");
		}
		else if(query.contains(">") && query.contains("=")) {
			op.add(">=");
			op.add("4");
		}
		else if(query.contains("<") && query.contains("=")) {
			op.add("<=");
			op.add("6");
		}
		
		return op;
	}
	
	/**
	 * Plain List.contains, so the match uses equals and is case-sensitive.
	 */
	private static boolean isColumnPresent(String column, ArrayList columnsList) {
		boolean retVal = false;

		retVal = columnsList.contains(column);

		return retVal;
	}

	/**
	 * Loads AUDAdvOptSelectionTable into a map from COLUMN_NAME to OPTION_TO_SELECT for the
	 * advanced search options. A repeated column name keeps its last row, and a failed read is
	 * logged and returns whatever had been read.
	 */
	private static HashMap<String, Object> getAdvSelectOptions() {

		HashMap<String, Object> retMap = new HashMap<String, Object>();

		Criteria crit = new Criteria(Column.getColumn("AUDAdvOptSelectionTable", "COLUMN_NAME"), null, 1);
		Table table = new Table("AUDAdvOptSelectionTable");
		SelectQuery query = new SelectQueryImpl(table);
		query.setCriteria(crit);
		query.addSelectColumn(Column.getColumn("AUDAdvOptSelectionTable", "*"));

		try {
			DataObject dataObj = CommonUtil.getPersistence().get(query);
			if (!dataObj.isEmpty()) {
				Iterator iter = dataObj.getRows("AUDAdvOptSelectionTable");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					retMap.put((String) row.get("COLUMN_NAME"), (String) row.get("OPTION_TO_SELECT"));
				}
			}
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		return retMap;
	}
	
	
	/**
	 * Checks advanced search columns: the name must equal some visible column alias, ignoring
	 * case. A null list rejects every column.
	 */
	private static boolean isSearchableColumn(String column, ArrayList<HashMap<String, Object>> tableAllColumnList) {
		if(tableAllColumnList == null) {
			return false;
		}
		for(HashMap<String, Object> tableconfig : tableAllColumnList) {
			Object alias = tableconfig.get("columnalias");
			if(alias != null && alias.toString().equalsIgnoreCase(column)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes a single SQL literal. Trimmed numbers such as 42 or -3.5 pass through unquoted;
	 * anything else is quoted, with inner quotes doubled. A value already in quotes is unwrapped
	 * and unescaped first, so 'it''s' and it's both give 'it''s' and the quotes are not doubled
	 * twice.
	 */
	private static String toSQLValue(String value) {
		String v = value.trim();
		if(v.matches("-?\\d+(\\.\\d+)?")) {
			return v;
		}
		if(v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
			v = v.substring(1, v.length() - 1).replace("''", "'");
		}
		return "'" + v.replace("'", "''") + "'";
	}

	/**
	 * Splits on commas and converts each part with toSQLValue, so a, 5 gives 'a',5. Parts are
	 * trimmed, an empty inner part becomes '', and a trailing comma adds nothing because split
	 * drops trailing empty parts.
	 */
	private static String toSQLValueList(String values) {
		StringBuilder sb = new StringBuilder();
		for(String v : values.split(",")) {
			if(sb.length() > 0) {
				sb.append(",");
			}
			sb.append(toSQLValue(v));
		}
		return sb.toString();
	}
	
	/**
	 * Turns a comma list into a chain of LIKE terms for the contains search, leaving the outer
	 * quotes and % signs to the caller. With data a,b,c and column X, the caller's wrapping yields
	 * X LIKE '%a%' OR X LIKE '% b%' OR X LIKE '% c%'.
	 */
	private static String Split(String data, String splitBy, String searchColumn){
		String[] arr = data.split(splitBy);
		String retStr = "";
		for(int i=0;i<arr.length;i++){
			if(i==0){
				retStr = arr[i] + ((i==arr.length-1)?"":"%' ");
			}else{
				retStr = retStr + " OR "+ searchColumn + " LIKE '% "+arr[i]+ ((i==arr.length-1)?"":"%' ");
			}
		}
		return retStr;
	}
	
	/**
	 * Builds a bracketed SQL condition from advSearchData.searchGroups. It returns null when there
	 * is no advSearchData or when every group has a blank searchValue. Each group adds its open
	 * braces, its column without the table prefix, the form for its searchType, then its close
	 * braces. The AND or OR that joins a group to the next one is read from the next group's
	 * searchOperator, and any other operator throws, as does a column that is not visible.
	 */
	public static String getAdvSearchCriteria(JSONObject reportReqData, ArrayList<HashMap<String, Object>> tableAllColumnList, Boolean needSearchCriteria) throws Exception {


		String searchCriteria = null;
		JSONObject searchData = null;
		if(reportReqData.has("advSearchData")) {
			String mySearchCriteria = null;
			searchData = reportReqData.getJSONObject("advSearchData");
			JSONArray searchGroups = searchData.getJSONArray("searchGroups");

			String nextOperator = "";
			for(int i=0; i<searchGroups.length();i++) {

				//Creates a JSONObject for a particular group
				JSONObject searchGroup = searchGroups.getJSONObject(i);
				String searchValue = searchGroup.optString("searchValue");

				if (searchValue == null || searchValue.trim().equals("")) {
					continue;
				}

				// The criteria string is created as soon as one group has a value, which decides
				// between a null and a bracketed result.
				if (mySearchCriteria == null) {
					mySearchCriteria = "";
				}

				// starting brackets which should possibly be after the previous logical operators
				for (int o = 0 ; o < searchGroup.getJSONArray("openBraces").length(); o++) {
					mySearchCriteria = mySearchCriteria + " ( ";
				}

				// Strip the table prefix from the column name
				String searchColumn = searchGroup.optString("searchColumn");
				// Removes everything up to the first dot, so T.USER gives USER, and a name without
				// a dot stays whole.
				searchColumn = searchColumn.substring(searchColumn.indexOf(".") + 1);
				if (!isSearchableColumn(searchColumn, tableAllColumnList)) {
					throw new Exception("Invalid search column : " + searchColumn);
				}
				mySearchCriteria = mySearchCriteria + searchColumn;
	
				// The LIKE forms embed the quote-doubled value directly. The in, not-in and
				// comparison forms use the raw value through toSQLValue, which does its own
				// quoting, so quotes are doubled exactly once either way.
				String rawSearchValue = searchValue;
				searchValue = searchValue.replace("'", "''");
				String searchType = searchGroup.optString("searchType");
				// optString returns an empty string for a missing searchType, so an absent or
				// unknown type takes the final contains form.
				if (searchType != null) {
					if(searchType.equals("in")){
						//List of Values that has been comma separated
						mySearchCriteria = mySearchCriteria + " IN (" +  toSQLValueList(rawSearchValue) + ")";
					}
					else if(searchType.equals("not-in")){
						mySearchCriteria = mySearchCriteria + " NOT IN (" +  toSQLValueList(rawSearchValue) + ")"; 
					}
					else if(searchType.equals("startswith")){
						mySearchCriteria = mySearchCriteria + " LIKE '" + searchValue + "%'";
					}
					else if(searchType.equals("endswith")){
						mySearchCriteria = mySearchCriteria + " LIKE '%" + searchValue + "'";
					}
					else if(searchType.equals("notstartswith")){
						mySearchCriteria = mySearchCriteria + " NOT LIKE '" + searchValue + "%'";
					}
					else if(searchType.equals("notendswith")){
						mySearchCriteria = mySearchCriteria + " NOT LIKE '%" + searchValue + "'";
					}
					else if(searchType.equals("is")){
						mySearchCriteria = mySearchCriteria + " LIKE '" + searchValue + "'";
					}
					else if(searchType.equals("notis")){
						mySearchCriteria = mySearchCriteria + " NOT LIKE '" + searchValue + "'";
					}
					else if(searchType.equals("contains")){
						// A contains value with commas is turned by Split into several OR'd LIKE
						// terms, as traced at Split.
						if(searchValue.contains(",")){
							searchValue = Split(searchValue,",",searchColumn);
						}
						mySearchCriteria = mySearchCriteria + " LIKE '%" + searchValue + "%'";
					}
					else if(searchType.equals("notcontains")){
						if(searchValue.contains(",")){
							searchValue = Split(searchValue,",",searchColumn);
						}
						mySearchCriteria = mySearchCriteria + " NOT LIKE '%" + searchValue + "%'";
					}
					else if(searchType.equals("equals")){
						mySearchCriteria = mySearchCriteria + " = " + toSQLValue(rawSearchValue);
					}
					else if(searchType.equals("notequals")){
						mySearchCriteria = mySearchCriteria + " != " + toSQLValue(rawSearchValue);
					}
					else if(searchType.equals("greaterthan")){
						mySearchCriteria = mySearchCriteria + " > " + toSQLValue(rawSearchValue);
					}
					else if(searchType.equals("lesserthan")){
						mySearchCriteria = mySearchCriteria + " < " + toSQLValue(rawSearchValue);
					}
					else if(searchType.equals("greaterthanorequals")){
						mySearchCriteria = mySearchCriteria + " >= " + toSQLValue(rawSearchValue);
					}
					else if(searchType.equals("lesserthanorequals")){
						mySearchCriteria = mySearchCriteria + " <= " + toSQLValue(rawSearchValue);
					}
					else {
						mySearchCriteria = mySearchCriteria + " LIKE '%" + searchValue + "%'";
					}

				} else {
					mySearchCriteria = mySearchCriteria + " LIKE '%" + searchValue + "%'";
				}

				// ending brackets which should possibly be before the next logical operators
				for (int o = 0 ; o < searchGroup.getJSONArray("closeBraces").length(); o++) {
					mySearchCriteria = mySearchCriteria + " ) ";
				}

				// For example, groups T.A equals 5 and T.B startswith x, with searchOperator or on
				// the second, give ( A = 5 OR B LIKE 'x%' ).
				if (i < (searchGroups.length() - 1)) {
					JSONObject nextSearchGroup = searchGroups.getJSONObject(i+1);
					nextOperator = nextSearchGroup.optString("searchOperator");
					if (nextOperator.equalsIgnoreCase("AND")) {
						nextOperator = "AND";
					} else if (nextOperator.equalsIgnoreCase("OR")) {
						nextOperator = "OR";
					} else {
						throw new Exception("Invalid search operator : " + nextOperator);
					}
					mySearchCriteria = mySearchCriteria + " " + nextOperator + " ";
				}
			}
			if (mySearchCriteria != null) {
				// Wrapping the whole condition keeps its ORs grouped when it is combined with
				// other criteria.
				searchCriteria = " ( " +  mySearchCriteria + " ) ";
			}
		}
		return searchCriteria;
	}

	
	/**
	 * Copies the string and inserts the text, with one space on each side, right after the
	 * character at index, so abcd, X, 1 gives ab X cd. An index outside 0 to length minus 1
	 * inserts nothing.
	 */
	public static String insertString(String originalString,String stringToBeInserted,int index)
	{

		// Create a new string
	String newString = new String();

	for (int i = 0; i < originalString.length(); i++)
	{

		// Insert the original string character
		// into the new string
	newString += originalString.charAt(i);

	if (i == index)
	{

		// Insert the string to be inserted
		// into the new string
		newString += " " + stringToBeInserted + " ";
	}
	}

	return newString;
	}
	
	/**
	 * Endpoint for the threat search table. It first settles the time period: an empty choice
	 * becomes twfourhours, and unless the choice is customPeriod, TimeUtil recomputes the period
	 * when either time is missing or getTime is set. tableInputParams receives those times only if
	 * it had no fromTime. Then it loads the view config, sort and paging, turns dashboard or
	 * advanced search input into criteria through ThreatDataUtil, fetches the rows and returns
	 * them with the period data and the search-builder option lists. The view audit is written
	 * even when the try failed.
	 */
	public static void getThreatSearchTableData(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject ret = new JSONObject();

		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			
			JSONObject tableInputParams= null;
			tableInputParams = reportReqData.getJSONObject("tableInputParams");
			
			if(tableInputParams==null){
	          tableInputParams = new JSONObject();
	 		}
			String chosenServerValue = tableInputParams.optString("chosenServerValue");
			String fromTime = tableInputParams.optString("fromTime",null);
			String toTime = tableInputParams.optString("toTime",null);
			
			Boolean getTime = tableInputParams.optBoolean("getTime");
			// The period choices from AlertAPI are sent both at the top level and inside
			// periodData.
			ret.put("periodValues", AlertAPI.getInstance().getTimeFilterMap2());
			if(chosenServerValue==null || chosenServerValue.equals("")){
				chosenServerValue= "twfourhours";
			}
			if (!chosenServerValue.equalsIgnoreCase("customPeriod") && (fromTime==null || toTime == null || getTime)){
				HashMap periodMap = TimeUtil.getTimePeriod(chosenServerValue);
				fromTime = periodMap.get("FROM").toString();
				toTime = periodMap.get("TO").toString();
				if(!tableInputParams.has("fromTime")){
					tableInputParams.put("fromTime", fromTime);
					tableInputParams.put("toTime", toTime);
				}
			}
			ret.put("chosenServerValue", chosenServerValue);
			ret.put("fromTime", fromTime);
			ret.put("toTime", toTime);
			// Expands domainName into the DNS and flat names that DEParams copies.
			updateDomainsMap(tableInputParams);
			HashMap inputParamsMap = new HashMap<>();
			// Escaped copies of the times, used for the period labels. Long.parseLong requires
			// them to be plain epoch-second digits.
			inputParamsMap.put("TO", EscapeUtil.escSplCharsAsSQL(toTime));
			inputParamsMap.put("FROM", EscapeUtil.escSplCharsAsSQL(fromTime));
			inputParamsMap.put("allPeriod", "0");
			ret.put("timeString", "("+rb.getString("adap.common.text.from")+" "+TimeUtil.formatDate(Long.parseLong((String) inputParamsMap.get("FROM")) * 1000L)+" "+rb.getString("adap.common.text.to")+" "+TimeUtil.formatDate(Long.parseLong((String) inputParamsMap.get("TO")) * 1000L)+")" );


			String uvhString = ("AUDCVConfig:cv_id:15087");
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);	
			tableInputParams.put("cvId", cvId);
			tableInputParams.put("hideTopDivider",true);
			
			Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig","CV_ID") ,cvId, 0);
			
			DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit); 
			
			HashMap<String,String> tableDetails = new HashMap <String,String>();
			if(!dob.isEmpty()){
			  Row r = dob.getFirstRow("AUDTableViewConfig");
			  List al = r.getColumns();
				for(int i=0;i<al.size();i++){
				    String key = String.valueOf(al.get(i));
				    String value = String.valueOf(r.get((String)al.get(i)));
				    tableDetails.put(key,value);
				}
			}
			
			// A missing view config row makes this parse throw; the catch then leaves ret without
			// rThreatSearchTable, but the audit entry and response still follow.
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
			
			if(!tableInputParams.has("sortColumn")){
				tableInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
				tableInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
				tableInputParams.put("sortTableName", "AdapThreat");
			}
			
			JSONObject resultObj = new JSONObject();
			JSONObject tableData = new JSONObject();
			ArrayList<HashMap<String, Object>> tableAllColumnList = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> returnListMap = new HashMap<>();
			
			getRangeList(tableInputParams);
			
			tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, false, false, tableInputParams.optString("sortColumn"), tableInputParams.optString("sortOrder"), rb);
			
			HashMap<String,ArrayList> validatedQueryMap = new HashMap<String,ArrayList>();
			String advSearchCriteria = "";
			String dashBoardSearch="";
			// ThreatDataUtil.getThreatSearchForDashboard prepares tableInputParams from the
			// dashboard's colValues before the criteria step below runs.
			if(tableInputParams.has("isFromDashBoard") && tableInputParams.has("colValues")){
				
				ThreatDataUtil.getThreatSearchForDashboard(tableInputParams, rb);
			}
			// Any of advSearchData, selectedReportList or dashBoardSearchCrit triggers criteria
			// building; otherwise advSearchCriteria stays an empty string.
			if(tableInputParams.has("advSearchData") || tableInputParams.has("selectedReportList") || tableInputParams.has("dashBoardSearchCrit")){
				
				advSearchCriteria = ThreatDataUtil.getDEAdvSearchCriteria(tableInputParams, tableAllColumnList);	
			}

			HashMap<String, Object> detailTableData = new HashMap<>();
			
			tableInputParams.put("emptyTableMessage",rb.getString("adap.ChartUtil.No_Data_Available"));
			
			ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> dataList = ThreatDataUtil.getThreatSearchDataDE(tableInputParams,tableAllColumnList, ret, validatedQueryMap,advSearchCriteria, rb);
			
			// getThreatSearchDataDE must leave totalCount as an Integer, or this cast throws. Both
			// -1 and 0 mark the table empty.
			if(((Integer) tableInputParams.get("totalCount")).intValue() != -1 && ((Integer) tableInputParams.get("totalCount")).intValue() != 0){
				detailTableData.put("isTableEmpty", false);
			}else {
				detailTableData.put("isTableEmpty", true);
			}
			
			detailTableData.put("isChartNeeded", true);
			// tableDataList is the row list from ThreatDataUtil as returned, without the
			// EmberTableConfig formatting the other tables get.
			detailTableData.put("tableDataList",((!dataList.isEmpty())) ? dataList : new JSONObject());
			detailTableData.put("tableColumnList", tableAllColumnList);
			
			returnListMap.put("tableData", detailTableData);
			returnListMap.put("tableInputParams", tableInputParams);
			
			HashMap<String, Object> periodData = new HashMap<>();
			periodData.put("chosenServerValue",chosenServerValue);
			periodData.put("fromTime",fromTime);
			periodData.put("toTime",toTime);
			periodData.put("periodValues", AlertAPI.getInstance().getTimeFilterMap2());
			periodData.put("timeString", "("+rb.getString("adap.common.text.from")+" "+TimeUtil.formatDate(Long.parseLong((String) inputParamsMap.get("FROM")) * 1000L)+" "+rb.getString("adap.common.text.to")+" "+TimeUtil.formatDate(Long.parseLong((String) inputParamsMap.get("TO")) * 1000L)+")" );

			
			
			returnListMap.put("periodData", periodData);
		
			
			// Fixed comparison and connector lists returned for the search builder.
			returnListMap.put("searchOperatorList", new ArrayList<>(Arrays.asList(new String[]{"=", "!=", ">", "<", ">=", "<="})));
			returnListMap.put("searchCriteriaList", new ArrayList<>(Arrays.asList(new String[]{"AND", "OR"})));
			
		    HashMap<String, Object> advSearchDetailsList = new HashMap<String, Object>();
			
			// The advanced search offers the configured domains, each with opt false.
			ArrayList<String> colName = DomainDetailsAPI.getConfiguredDomainList();
			ArrayList<HashMap<String,Object>> advColumnsList = new ArrayList<HashMap<String,Object>>();
			
			for(int i=0; i<colName.size(); i++) {
				HashMap<String, Object> advColumnsListMap = new HashMap<String, Object>();
				advColumnsListMap.put("name", colName.get(i));
				advColumnsListMap.put("opt", false);
				advColumnsList.add(advColumnsListMap);
			}
			
			advSearchDetailsList.put("columnsList", advColumnsList);
//criteria			
			ArrayList<String> colName1 = new ArrayList<String>(Arrays.asList(new String[] {"Contains", "Not Contains", "Starts With", "Not Starts With", "Ends With", "Not Ends With", "Is", "Not Is"}));
			// Display names and searchType values pair by index, so both lists must keep the same
			// order and length. The values match the searchType branches of getAdvSearchCriteria.
			ArrayList<String> colValue1 = new ArrayList<String>(Arrays.asList(new String[] {"contains", "notcontains", "startswith", "notstartswith", "endswith", "notendswith", "is", "notis"}));

			advColumnsList = new ArrayList<HashMap<String,Object>>();
			
			for(int i=0; i<colName1.size(); i++) {
				HashMap<String, Object> advColumnsListMap = new HashMap<String, Object>();
				advColumnsListMap.put("name", colName1.get(i));
				advColumnsListMap.put("value", colValue1.get(i));
				advColumnsList.add(advColumnsListMap);
			}
			advSearchDetailsList.put("criteriaList", advColumnsList);
	
//operator			
			ArrayList<String> colName2 = new ArrayList<String>(Arrays.asList(new String[] {"AND", "OR"}));
			advColumnsList = new ArrayList<HashMap<String,Object>>();
			
			for(int i=0; i<colName2.size(); i++) {
				HashMap<String, Object> advColumnsListMap = new HashMap<String, Object>();
				advColumnsListMap.put("name", colName2.get(i));
				advColumnsListMap.put("value", colName2.get(i));
				advColumnsList.add(advColumnsListMap);
			}
			advSearchDetailsList.put("operatorList", advColumnsList);			
			
			returnListMap.put("advSearchDetailsList", advSearchDetailsList);
			
			// The advanced search options come from ReportHandler for the same params and columns,
			// and their columnsList also yields the basic search columns below.
			JSONObject advSearchOptions = ReportHandler.getInstance().getAdvSearchOptions(tableInputParams, tableAllColumnList, rb);
			returnListMap.put("advSearchOptions", advSearchOptions);
			
			JSONArray columnsList = advSearchOptions.getJSONArray("columnsList");
			ArrayList<String> basicSearchColumns = new ArrayList<String>();
			for(int i = 0; i < columnsList.length(); i++) {
				JSONObject columnsList1 = (JSONObject) columnsList.get(i);
				String value = (String)columnsList1.get("value");
				// Each option value is split on a dot and its second part kept, so T.COL gives
				// COL; a value without a dot throws.
				String[] splittedValues = value.split("\\.");
				basicSearchColumns.add(splittedValues[1]);
			}
			returnListMap.put("searchColumnList", basicSearchColumns);

			returnListMap.put("advSelectOptions", getAdvSelectOptions());
			ret.put("rThreatSearchTable", returnListMap);
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
				request.getSession().getAttribute("CREDENTIAL"), TDConstants.REPORT_ACTION_ID, 
					"Attack Surface Analyzer",
						rb.handleGetObject("adap.AuditReportAction.audit_entry.active_directory_threat_search_viewed"), 4, 8,
						"adap.ADAPUserAuditSeverities.audit_name.active_directory_threat_search_viewed", "-"}));
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Counts AUDThreatInfo rows under the THREAT_NAME criterion, narrowed to the selected names
	 * when selectedReports is given and by any grid search. Stores totalCount and isSearch for
	 * getAttacksData.
	 */
	private static void getAttacksDataCount(JSONObject tableInputParams,ArrayList<HashMap<String, Object>> tableAllColumnList, String[] selectedReports) throws Exception{
		Integer count = 0;
		Column col = Column.getColumn("AUDThreatInfo", "THREAT_NAME");
		Criteria crit = new  Criteria(col, "", 1);
		// A null selectedReports adds no name filter.
		if(selectedReports!=null){
			Criteria criteria = new Criteria(col, selectedReports, 8);
			crit = crit.and(criteria);
		}
		Table table = new Table("AUDThreatInfo");
        SelectQuery selectQuery = new SelectQueryImpl(table);
        Column column = Column.getColumn(null, "*");
        selectQuery.addSelectColumn(column);
        Criteria searchcrit = GlobalExcludeConfig.getSearchCriteria(tableInputParams, tableAllColumnList);
        if(searchcrit!=null){
        	crit = crit.and(searchcrit);
        	tableInputParams.put("isSearch", true);
        }else{
        	tableInputParams.put("isSearch", false);
        }
        selectQuery.setCriteria(crit);
        DataObject dataObj = CommonUtil.getPersistence().get(selectQuery);
        count = dataObj.size("AUDThreatInfo");
        tableInputParams.put("totalCount", count);
	}
	
	/**
	 * Reads one page of threat names for the report-selection grid. Like getAlertProfileData, it
	 * needs totalCount, rangeValue and startValue already set, and it shrinks the last page the
	 * same way.
	 */
	private static ArrayList<HashMap<String, Object>> getAttacksData(JSONObject tableInputParams,ArrayList<HashMap<String, Object>> tableAllColumnList, JSONObject ret, String[] selectedReports) throws Exception{
		
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		Column col = Column.getColumn("AUDThreatInfo", "THREAT_NAME");	
		Criteria crit = new  Criteria(col, "", 1);
		if(selectedReports!=null){
			Criteria criteria = new Criteria(col, selectedReports, 8);
			crit = crit.and(criteria);
		}
		Table table = new Table("AUDThreatInfo");
		SelectQuery query = new SelectQueryImpl(table);
		Criteria searchcrit = GlobalExcludeConfig.getSearchCriteria(tableInputParams, tableAllColumnList);
		if(searchcrit!=null){
        	crit= crit.and(searchcrit);
        }
		query.setCriteria(crit);
		SortColumn sortCol=null;
		// To inject sorting into query if sort option selected
		if(tableInputParams.has("sortColumn") && tableInputParams.has("sortOrder")){
			if(tableInputParams.optString("sortOrder").equalsIgnoreCase("desc")){
				sortCol = new SortColumn(Column.getColumn(tableInputParams.optString("sortTableName"),tableInputParams.optString("sortColumn")),false);
			}else{
				sortCol = new SortColumn(Column.getColumn(tableInputParams.optString("sortTableName"),tableInputParams.optString("sortColumn")),true);
			}
		}
		query.addSortColumn(sortCol);
		Integer count = tableInputParams.getInt("totalCount");
		Integer range = tableInputParams.getInt("rangeValue");
		Integer fromIndex = tableInputParams.getInt("startValue");
		Integer innerTopVal = (fromIndex -1) + range;
		if(count > 0 && count < innerTopVal) {
			range = count % range;
		}
		// adding range to query
		Range obj = new Range(fromIndex,range);
		query.addSortColumn(sortCol);
		query.setRange(obj);
		Column column = Column.getColumn(null, "*");
		query.addSelectColumn(column);
		DataObject dataObj = CommonUtil.getPersistence().get(query);
		try {
				        if(!dataObj.isEmpty()){
				      	    Iterator iter = dataObj.getRows("AUDThreatInfo");
							while (iter.hasNext()) {
							    Row row = (Row) iter.next();
							    HashMap<String, Object> msProps = new HashMap<String, Object>();
							    msProps.put("THREAT_NAME", (String)row.get("THREAT_NAME"));
							    msProps.put("IS_ENABLED", (String)row.get("THREAT_NAME"));
							    dataList.add(msProps);
							}
				        }
			}catch(Exception e) {
				ExceptionUtility.traceCaller(e, logger);
			}
			return dataList;
	}
	

	/**
	 * Endpoint for the report-selection grid. If selectedReports is present it becomes a String
	 * array that limits both the count and the page. getAttacksDataCount runs first because
	 * getAttacksData computes its last page from totalCount. isTableRowNeeded false is returned
	 * with the table data.
	 */
	public static void getThreatReportSelection (HttpServletRequest request,
			HttpServletResponse response) {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject ret = new JSONObject();

		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			
			JSONObject tableInputParams= null;
			tableInputParams = reportReqData.getJSONObject("tableInputParams");
			
			if(tableInputParams==null){
	          tableInputParams = new JSONObject();
	 		}
			
			JSONArray selectedReports = new JSONArray();
			String[] reportList = null;
			if(tableInputParams.has("selectedReports")) {
				selectedReports = tableInputParams.optJSONArray("selectedReports");
				// optJSONArray returns null when selectedReports is not an array, which leaves
				// reportList null and the grid unfiltered.
				if(selectedReports!=null){
					reportList = new String[selectedReports.length()];
					for(int i=0; i< selectedReports.length(); i++) {
						if(selectedReports!=null)
							reportList[i]=selectedReports.getString(i);
					}
				}
			}
			String uvhString = ("AUDCVConfig:cv_id:15089");
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);	
			Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig","CV_ID") ,cvId, 0);
			DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit); 
			HashMap<String,String> tableDetails = new HashMap <String,String>();
			if(!dob.isEmpty()){
			  Row r = dob.getFirstRow("AUDTableViewConfig");
			  List al = r.getColumns();
				for(int i=0;i<al.size();i++){
				    String key = String.valueOf(al.get(i));
				    String value = String.valueOf(r.get((String)al.get(i)));
				    tableDetails.put(key,value);
				}
			}
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
			if(!tableInputParams.has("sortColumn")){
				tableInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
				tableInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
				tableInputParams.put("sortTableName", "AUDThreatInfo");
			}
			JSONObject resultObj = new JSONObject();
			JSONObject tableData = new JSONObject();
			ArrayList<HashMap<String, Object>> tableAllColumnList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> returnListMap = new HashMap<>();
			getRangeList(tableInputParams);
			tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId,true,false,false, tableInputParams.optString("sortColumn"), tableInputParams.optString("sortOrder"), rb);
			getAttacksDataCount(tableInputParams,tableAllColumnList, reportList);
			ArrayList<HashMap<String, Object>> dataList = getAttacksData(tableInputParams,tableAllColumnList, ret, reportList);
			resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, dataList, tableAllColumnList, tableInputParams, rb);
			tableData = resultObj.getJSONObject("tableData");
			
			HashMap<String, Object> detailTableData = new HashMap<>();
			detailTableData.put("tableDataList", (tableData != null && tableData.has("tableDataList")) ? tableData.get("tableDataList") : new JSONObject());
			detailTableData.put("tableColumnList", tableAllColumnList);
			detailTableData.put("isTableRowNeeded", false);

			returnListMap.put("tableData", detailTableData);
			returnListMap.put("tableInputParams", tableInputParams);

			ret.put("rAttacksData", returnListMap);
		} catch (Exception e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	/**
	 * Resolves the threat search report handle to its id and returns it in the reportIds list.
	 */
	public void getThreatSearchReportIds(HttpServletRequest request,HttpServletResponse response) throws Exception {
		String[] patterns = {"AUDReports:audit_report_id:15560" };
		Long[] uvhValues = DBObjectUtil.getUVHValues("AUDReports", patterns);
		List<Long> reportIds = Arrays.asList(uvhValues);
		HashMap<String, Object> returnListMap = new HashMap<>();
		returnListMap.put("reportIds", reportIds);
		JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));

	}

	/**
	 * Returns the parameters for a threat's related-activity report. The reference time is the
	 * newest detail TIME_GENERATED from getThreatHeldTime; when there is none, the threat's own
	 * TIME_GENERATED is converted by TimeUtil.toEpochMilliSec. The threat's transformer builds the
	 * parameter map, and the report's view id is added to it. Exceptions are logged.
	 */
	public void getRelatedActivityReportIds(HttpServletRequest request,HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			HashMap<String, Object> threatColMap = getThreatRow(reportReqData.get("threatId").toString(), rb);
			Long threatActionTime = getThreatHeldTime(reportReqData.getLong("threatId"));
			threatActionTime = threatActionTime  != null ? threatActionTime : TimeUtil.toEpochMilliSec(threatColMap.get("TIME_GENERATED").toString());
			ThreatEvidenceTransformer transformer = ThreatEvidenceTransformerUtil.threatClsMap.getOrDefault(threatColMap.get("THREAT_NAME"), new DefaultThreatEvidenceTransformer());
			// The transformer is chosen by threat name, with the default transformer as a
			// fallback, as in getData.
			HashMap<String, Object> returnListMap = transformer.getRelatedActivityParamsMap(threatColMap, threatActionTime);
			String cvIDUvh = ("AUDCVConfig:cv_id:51009");
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", cvIDUvh);
			returnListMap.put("relatedActivityReportCVID", cvId);
           
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
		} catch(Exception ex) {
			ExceptionUtility.traceCaller(ex, logger);
		}
	}

	/**
	 * Responds with the dashboard input options built by
	 * ThreatDashboardUtil.getDashBoardInputParams.
	 */
	public void getDashBoardInputParams(HttpServletRequest request,HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject JSONString = new JSONObject(request.getParameter("data"));
		HashMap<String, Object> inputParamsMap = (HashMap<String, Object>) JSONString.toMap();
		updateDomainsMap(inputParamsMap);
		JSONObject dashboardInputData = ThreatDashboardUtil.getDashBoardInputParams(rb);
				
		JsonResponse.getInstance().sendResponse(response, dashboardInputData.toString());
	}
	
	/**
	 * Builds the dashboard from the data parameter after expanding its domain, writes a
	 * dashboard-view audit entry, then sends the result. Exceptions propagate without a response.
	 */
	public void getThreatsDashboardData(HttpServletRequest request,HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject JSONString = new JSONObject(request.getParameter("data"));
		HashMap<String, Object> inputParamsMap = (HashMap<String, Object>) JSONString.toMap();
		updateDomainsMap(inputParamsMap);
		JSONObject dashboardData = getDashboardData(inputParamsMap, rb);
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
			request.getSession().getAttribute("CREDENTIAL"), TDConstants.REPORT_ACTION_ID,
				"Attack Surface Analyzer",
					rb.handleGetObject("adap.AuditReportAction.audit_entry.active_directory_threats_dashboard_viewed"), 4, 8,
					"adap.ADAPUserAuditSeverities.audit_name.active_directory_threats_dashboard_viewed", "-"}));
		JsonResponse.getInstance().sendResponse(response, dashboardData.toString());
	}
	
	/**
	 * Severity chart on its own. The colours are keyed by the localized Low, Medium and High texts
	 * in lower case, whereas getDashboardData keys them by the literal words low, medium and high.
	 */
	public void getThreatSeverityChart(HttpServletRequest request,HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject JSONString = new JSONObject(request.getParameter("inputParams"));
		HashMap<String, Object> inputParamsMap = (HashMap<String, Object>) JSONString.toMap();		
		updateDomainsMap(inputParamsMap);		
		inputParamsMap.put("chartColor", ThreatDataUtil.getChartColor(new String[] {"#fece00", "#f2a20d", "#cb4647"}, new String[] {rb.getString("adap.AUDSQLQuery.sql_string.Low").toLowerCase(), rb.getString("adap.AUDSQLQuery.sql_string.Medium").toLowerCase(), rb.getString("adap.AUDSQLQuery.sql_string.High").toLowerCase()}));
		JSONObject responseObj = updateDashboardGraphData("threatSeverity", "AUDCVConfig:cv_id:200406", inputParamsMap, rb);
		JsonResponse.getInstance().sendResponse(response, responseObj.toString());
	}
	
	/**
	 * Category chart on its own; its five colours are passed with a null key list.
	 */
	public void getThreatsCategoryChart(HttpServletRequest request,HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject JSONString = new JSONObject(request.getParameter("inputParams"));
		HashMap<String, Object> inputParamsMap = (HashMap<String, Object>) JSONString.toMap();		
		updateDomainsMap(inputParamsMap);
		inputParamsMap.put("chartColor", ThreatDataUtil.getChartColor(new String[] {"#40bcfc", "#3679bf", "#263a81", "#fece00", "#f2a20d"}, null));
		JSONObject responseObj = updateDashboardGraphData("threatCategory", "AUDCVConfig:cv_id:200407", inputParamsMap, rb);
		JsonResponse.getInstance().sendResponse(response, responseObj.toString());
	}
	
	/**
	 * Users chart on its own. No chartColor is set here, so the chart gets whatever the request's
	 * inputParams held.
	 */
	public void getUsersChart(HttpServletRequest request,HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject JSONString = new JSONObject(request.getParameter("inputParams"));
		HashMap<String, Object> inputParamsMap = (HashMap<String, Object>) JSONString.toMap();		
		updateDomainsMap(inputParamsMap);
		JSONObject responseObj = updateDashboardGraphData("usersChart", "AUDCVConfig:cv_id:200404", inputParamsMap, rb);
		JsonResponse.getInstance().sendResponse(response, responseObj.toString());
	}
	
	/**
	 * Process chart on its own; like the users chart, it sets no chartColor.
	 */
	public void getProcessChart(HttpServletRequest request,HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject JSONString = new JSONObject(request.getParameter("inputParams"));
		HashMap<String, Object> inputParamsMap = (HashMap<String, Object>) JSONString.toMap();		
		updateDomainsMap(inputParamsMap);
		JSONObject responseObj = updateDashboardGraphData("processChart", "AUDCVConfig:cv_id:200405", inputParamsMap, rb);
		JsonResponse.getInstance().sendResponse(response, responseObj.toString());
	}
	
	/**
	 * Threats chart on its own; it sets no chartColor either.
	 */
	public void getThreatsChartData(HttpServletRequest request,HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject JSONString = new JSONObject(request.getParameter("inputParams"));
		HashMap<String, Object> inputParamsMap = (HashMap<String, Object>) JSONString.toMap();		
		updateDomainsMap(inputParamsMap);
		JSONObject responseObj = updateDashboardGraphData("threatsChart", "AUDCVConfig:cv_id:200403", inputParamsMap, rb);
		JsonResponse.getInstance().sendResponse(response, responseObj.toString());
	}
	
	/**
	 * Chart for the threat search page. The request is kept twice. JSONString receives cvId and
	 * the domain fields and is used to build the search criteria. inputParamsMap is copied before
	 * those changes, drives the chart, and gets the criteria string copied across. Here
	 * isFromDashBoard alone triggers criteria building, whereas the table endpoint checks
	 * dashBoardSearchCrit.
	 */
	public void getThreatSearchChart(HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject responseObj = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject JSONString = new JSONObject(request.getParameter("data"));
		HashMap<String, Object> inputParamsMap = (HashMap<String, Object>) JSONString.toMap();		
		
		String uvhString = ("AUDCVConfig:cv_id:15087");
		Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);	
		JSONString.put("cvId", cvId);
		Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig","CV_ID") ,cvId, 0);
		
		DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit); 
		
		HashMap<String,String> tableDetails = new HashMap <String,String>();
		if(!dob.isEmpty()){
		  Row r = dob.getFirstRow("AUDTableViewConfig");
		  List al = r.getColumns();
			for(int i=0;i<al.size();i++){
			    String key = String.valueOf(al.get(i));
			    String value = String.valueOf(r.get((String)al.get(i)));
			    tableDetails.put(key,value);
			}
		}
		ArrayList<HashMap<String, Object>> tableAllColumnList = new ArrayList<HashMap<String, Object>>();
		
		// The columns come from the same search view as the table, so the criteria are built over
		// the same columns as the search table.
		tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, false, false, JSONString.optString("sortColumn"), JSONString.optString("sortOrder"), rb);

		HashMap<String,ArrayList> validatedQueryMap = new HashMap<String,ArrayList>();
		String advSearchCriteria = "";
		updateDomainsMap(JSONString);
		if(JSONString.has("isFromDashBoard") && JSONString.has("colValues")){
			ThreatDataUtil.getThreatSearchForDashboard(JSONString, rb);
		}
		if(JSONString.has("advSearchData") || JSONString.has("selectedReportList") || JSONString.has("isFromDashBoard")){
			advSearchCriteria = ThreatDataUtil.getDEAdvSearchCriteria(JSONString, tableAllColumnList);	
			inputParamsMap.put("advSearchCriteria", advSearchCriteria);
		}
		
		updateDomainsMap(inputParamsMap);
		inputParamsMap.put("isThreatSearchChart", true);
		// The colours are keyed by the literal low, medium and high, as in getDashboardData.
		inputParamsMap.put("chartColor", ThreatDataUtil.getChartColor(new String[] {"#fece00", "#f2a20d", "#cb4647"}, new String[] {"low", "medium", "high"}));
	    // The chart view differs from the table view. The criteria built above are passed in
	    // inputParamsMap under advSearchCriteria, and isThreatSearchChart forces the flag that
	    // updateDashboardGraphData hands to getChartData.
	    responseObj = updateDashboardGraphData("threatSearchChart", "AUDCVConfig:cv_id:200413", inputParamsMap, rb);

		JsonResponse.getInstance().sendResponse(response, responseObj.toString());
	}
}
