/*
 * Builds the JSON state behind the server configuration screens and handles their actions: listing
 * configured computers of a requested machine type, listing workgroups, adding, updating or
 * deleting them, running a manual event fetch, and reapplying audit policy. Each handler parses
 * the "JSONString" request parameter and usually works on its "inputParams" object. It calls the
 * server-side handlers, writes an audit entry, and then most actions re-render the list through
 * getServers or listWGServers with a message and type, so the client gets fresh table data plus
 * the outcome. The list builders read the table-view row for a view id, load column settings with
 * getVisibleColumnList, turn search data into a criteria string with getSearchCriteria and
 * getSearchString, and add paging options with getRangeList before EmberTableConfig shapes the
 * rows. The instance holds no mutable state; agent progress flags are read from static tables in
 * ManageAgentConfig.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsAccessUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.delegation.GpoHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx.AmazonHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei.HuaweiHandler;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AuthorizationHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.fileaudit.FileServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.InheritedHostHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.WorkGroupHandler;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.calvodex.ads.fw.service.util.ProductUniqueSeqGenerator;
import com.calvodex.ads.fw.util.IntegrationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigHandler {

	/**
	 * Declared volatile so that, under double-checked locking, a thread reading a non-null
	 * reference also sees a fully constructed object.
	 */
	private static volatile ServerConfigHandler instance = null;

	/**
	 * Whitelist for the "period" operator of a RECENT_EVENT_TIME search. Any other operator makes
	 * getSearchCriteria drop that column instead of inserting the text into the criteria.
	 */
	private static final List<String> COMPARISON_OPERATORS = Arrays.asList("=", "<", ">", "<=", ">=", "<>", "!=");

	/**
	 * The unsynchronized first check avoids locking once the instance exists. The second check
	 * inside the lock stops two threads that both saw null from each creating an instance.
	 */
	public static ServerConfigHandler getInstance() {
		if(instance == null) {
			synchronized (ServerConfigHandler.class) {
				if(instance == null) {
					instance = new ServerConfigHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Private so that getInstance is the only way to obtain the handler.
	 */
	private ServerConfigHandler() {}

	/**
	 * Fills paging defaults into inputParams in place, but only when the client has not already
	 * sent "rangeList". In that case rangeValue and startValue are left exactly as the client sent
	 * them. Otherwise the page size becomes 25, the start becomes 1, and a list of selectable page
	 * sizes is built.
	 */
	public void getRangeList(JSONObject inputParams) throws JSONException {
		if(!inputParams.has("rangeList")) {
			// With a page length of 25, the loop adds the options 25, 50, 75 and 100.
			Integer pagelength = 25;
			inputParams.put("rangeValue", pagelength);
			inputParams.put("startValue", 1);
			JSONArray rangeList = new JSONArray();
			for(int i = 1; i <= 4; i++) {
				JSONObject rangevalue = new JSONObject();
				rangevalue.put("value", (pagelength) * (i));
				rangeList.put(rangevalue);
			}

			// For machine type 4096, a 1000-row option is added and the "custom" label is moved
			// from inputParams into the list. For other types the "custom" key is left in
			// inputParams and no extra options are added.
			if(inputParams.has("machineType") && MachineTypeUtil.machineTypeEquals(inputParams.getLong("machineType"), Arrays.asList(4096L))) {
				JSONObject rangevalue = new JSONObject();
				rangevalue.put("value", 1000);
				rangeList.put(rangevalue);

				if(inputParams.has("custom")) {
					rangevalue = new JSONObject();
					// JSONObject.remove returns the removed value, so the same call both takes the
					// label out of inputParams and supplies it as the option value.
					rangevalue.put("value", inputParams.remove("custom"));
					rangeList.put(rangevalue);
				}
			}
			inputParams.put("rangeList", rangeList);
		}
	}

	/**
	 * Walks the column configurations and, for each column whose alias is a key of "searchData",
	 * builds one clause. Clauses are joined with " AND " in multi-column mode. The result is null
	 * when there is no searchData or no column produced a clause. As a side effect, every matched
	 * config map gets a "searchValue" entry that later rendering can show. isValue and
	 * isSanitizeNeeded are only passed through to CommonUtil.sanitizeInputUsingCrit.
	 */
	public String getSearchCriteria(JSONObject reportReqData, ArrayList<HashMap<String, Object>> tableAllColumnList, Boolean isMultipleSearchColumn, Boolean needSearchPaternNEsc, Boolean isValue, Boolean isSanitizeNeeded) throws Exception {
		String searchCriteria = null;
		JSONObject searchData = null;
		// Keeps the caller's escaping flag so it can be restored after each column, because the
		// sanitizing step below clears needSearchPaternNEsc for the rest of that column.
		Boolean isEscape = needSearchPaternNEsc;

		if(reportReqData.has("searchData")){
			searchData = reportReqData.getJSONObject("searchData");
			for(HashMap<String, Object> tableconfig : tableAllColumnList){
				// Config maps from getVisibleColumnList have lowercase keys, but other callers may
				// pass uppercase ones. The lowercase key is tried first, then the uppercase name.
				// A map with neither key makes toString fail on null, so every entry must carry a
				// column alias.
				String columnalias = "columnalias", tablealias = "tablealias";
				Boolean isTableAliasEmpty = false;
				if(!tableconfig.containsKey("columnalias")){
					columnalias = "COLUMNALIAS";
				}
				if(!tableconfig.containsKey("tablealias")){
					tablealias = "TABLEALIAS";
				}
				String column_value = tableconfig.get(columnalias).toString();
				String tableName = "";
				if(tableconfig.containsKey(tablealias)){
					// A table alias counts as empty when its value is null or an empty string.
					// tableName then stays "" and getSearchString leaves out the "table." prefix.
					if(tableconfig.get(tablealias) != null && tableconfig.get(tablealias).toString().isEmpty() || tableconfig.get(tablealias) == null) {
						isTableAliasEmpty = true;
					}
					if(!isTableAliasEmpty) {
						tableName = tableconfig.get(tablealias).toString();
					}
				}
				if(searchData.has(column_value)){
					String columnSearchValue = searchData.get(column_value).toString();
					tableconfig.put("searchValue", columnSearchValue);
					// The time column expects a JSON object with "period" and "searchDate" (a
					// non-object value fails the cast). It produces, for example,
					// "T.RECENT_EVENT_TIME >= 12345". This branch always joins with AND, whatever
					// isMultipleSearchColumn says, and it skips the LIKE handling below.
					if(column_value.equalsIgnoreCase("RECENT_EVENT_TIME")) {
						JSONObject timeSearch = (JSONObject)searchData.get(column_value);
						String period = EscapeUtil.escSplCharsAsSQL(timeSearch.optString("period")).trim();
						String date = EscapeUtil.escSplCharsAsSQL(timeSearch.optString("searchDate")).trim();
						// Both parts must pass: the operator must be one of the whitelisted
						// comparisons and the date must be numeric. Otherwise the column adds
						// nothing and the loop moves on.
						if(!COMPARISON_OPERATORS.contains(period) || !CommonUtil.isNumeric(date)) {
							continue;
						}
						// The first clause starts from an empty string so that only later clauses
						// get a leading " AND ".
						if(searchCriteria == null) {
							searchCriteria = new String();
						}
						else {
							searchCriteria += " AND ";
						}
						searchCriteria += tableName +"."+ column_value +" "+ period +" "+ date;
						continue;
					}

					// Sanitizes the value once when escaping is requested and the value is not
					// blank. The flag is then cleared, so the pattern builder below does not
					// escape the already-sanitized value again. A whitespace-only value skips
					// sanitizing but still reaches the pattern step with escaping on.
					if(needSearchPaternNEsc && !columnSearchValue.trim().isEmpty()){
						columnSearchValue = CommonUtil.sanitizeInputUsingCrit(columnSearchValue, true, isValue, isSanitizeNeeded);
						needSearchPaternNEsc = false;
					}
					// A view id in the request is first looked up by key. If the lookup returns
					// null, the raw string is parsed as a long, which throws for non-numeric text.
					// For the view resolved from the 897 key, column names are rewritten.
					// CANONICAL_NAME is replaced before NAME: in the other order CANONICAL_NAME
					// would become CANONICAL_LOCATION. Any other alias containing NAME, such as
					// DISPLAY_NAME, becomes DISPLAY_LOCATION.
					String cv_id = reportReqData.optString("cvId", null);
					if(cv_id != null) {
						Long cvId = (Long)DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:"+cv_id);
						cvId = cvId == null ? Long.parseLong(reportReqData.optString("cvId")): cvId;
						if(cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:897"))){
							column_value = column_value.replace("CANONICAL_NAME", "LOCAL_PATH");
							column_value = column_value.replace("NAME", "LOCATION");
						}
					}
					if(columnSearchValue != null && !columnSearchValue.equalsIgnoreCase("")){
						// Spaces are turned into '#' before the value goes to
						// CommonUtil.getSearchString. An empty value skips this whole block, so
						// that column adds nothing.
						columnSearchValue = columnSearchValue.replace(' ', '#');
						if(isMultipleSearchColumn){
							columnSearchValue = CommonUtil.getSearchString(columnSearchValue, needSearchPaternNEsc, true);
							if(searchCriteria == null){
								searchCriteria = new String();
							}else{
								searchCriteria += " AND ";
							}
							// With showSelectedView true, the value is treated as a
							// comma-separated list and becomes an IN clause. Otherwise a null data
							// type gives a LIKE clause.
							if(reportReqData.has("showSelectedView") && reportReqData.optBoolean("showSelectedView")){
								searchCriteria += getSearchString(column_value,columnSearchValue, "list", tableName, isTableAliasEmpty);
							}else{
								searchCriteria += getSearchString(column_value, columnSearchValue, null, tableName, isTableAliasEmpty);
							}
						}
						else{
							// In single-column mode each match overwrites searchCriteria, so only
							// the last matching column counts. The result is just the value or
							// pattern, with no column name, for callers that supply the column
							// themselves.
							if(needSearchPaternNEsc){
								searchCriteria = CommonUtil.getSearchString(columnSearchValue, true, true);
							}else{
								searchCriteria = columnSearchValue;
							}
						}
					}
					// Restores the caller's escaping choice so the next column is treated the same
					// way as the first.
					needSearchPaternNEsc = isEscape;
				}
			}
		}
		return searchCriteria;
	}

	/**
	 * Picks the clause shape from a case-insensitive substring test on dataType. Null, or anything
	 * containing "char", gives a quoted LIKE. A type containing "list" gives an IN list. Anything
	 * else gives a numeric equality, or "" when the value is not numeric. "char" is tested first,
	 * so a type such as "charlist" yields LIKE. The value is inserted exactly as received, so
	 * callers must prepare it first.
	 */
	public static String getSearchString(String columnName, String val, String dataType, String tableName, Boolean isTableAliasEmpty) {
		if(dataType == null){
			if(!isTableAliasEmpty) {
				return tableName +"."+ columnName +" LIKE '"+val+"'";
			}
			return columnName +" LIKE '"+val+"'";
		}
		else if(dataType.toLowerCase().indexOf("char") != -1){
			if(!isTableAliasEmpty) {
				return tableName +"."+ columnName +" LIKE '"+val+"'";
			}
			return columnName +" LIKE '"+val+"'";
		}
		else if (dataType.toLowerCase().indexOf("list") != -1) {
			// Each comma-separated item has '%' removed and is wrapped in quotes. For example, val
			// "a%,b" with table "T" gives "T.NAME IN ('a','b')". An empty val splits into one
			// empty item and gives IN ('').
			String[] valList = val.split(",");
			String valStr = "";
			for (int i = 0; i < valList.length; i++) {
				valList[i] = valList[i].replaceAll("%", "");
				if (i == valList.length - 1) {
					valStr += "'" + valList[i] + "'";
				}
				else {
					valStr += "'" + valList[i] + "',";
				}
			}
			if(!isTableAliasEmpty) {
				return tableName +"."+ columnName +" IN ("+valStr+")";
			}
			return columnName +" IN ("+valStr+")";
		}
		else{
			// Wildcards are stripped before the numeric check, so "%42%" becomes "= 42". A
			// non-numeric value such as "abc" returns an empty string rather than a clause.
			val=val.replaceAll("%", "");
			if( !CommonUtil.isNumeric(val) )
				return "";

			if(!isTableAliasEmpty) {
				return tableName +"."+ columnName +" = "+val;
			}
			return columnName +" = "+val;
		}
	}

	/**
	 * Loads AUDColumnConfiguration rows for a view in COLUMNINDEX order and skips background
	 * columns. Each row becomes a map keyed by the lowercase column name. When all is true, the
	 * visible and isMandatory arguments are ignored. Otherwise VISIBLE must equal visible, and
	 * MANDATORY must be false only when isMandatory is false. Any exception is printed and
	 * whatever was collected so far is returned, which is an empty list if the query itself
	 * failed.
	 */
	public ArrayList<HashMap<String, Object>> getVisibleColumnList(Long cvId, Boolean visible, boolean isMandatory, boolean all, String sortColumn, String sortOrder, AdventNetResourceBundle rb) {
		ArrayList<HashMap<String, Object>> columnList = new ArrayList<HashMap<String, Object>>();
		try {
			Criteria criteria = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvId, 0);
			if(!all) {
				criteria = criteria.and(Column.getColumn("AUDColumnConfiguration", "VISIBLE"), visible, 0);
				if(!isMandatory) {
					criteria = criteria.and(Column.getColumn("AUDColumnConfiguration", "MANDATORY"), isMandatory, 0);
				}
			}
			criteria = criteria.and(Column.getColumn("AUDColumnConfiguration", "BGCOLUMN"), false, 0);
			Table table = Table.getTable("AUDColumnConfiguration");
			SelectQuery query = new SelectQueryImpl(table);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn("AUDColumnConfiguration", "*"));
			query.addSortColumn(new SortColumn(Column.getColumn("AUDColumnConfiguration", "COLUMNINDEX"), true));
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			if (!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("AUDColumnConfiguration");
				while (iterator.hasNext()) {
					Row row = iterator.next();
					HashMap<String, Object> columnDetailsMap = new HashMap<String, Object>();
					List<String> list = row.getColumns();
					Iterator<String> iterator2 = list.iterator();
					while(iterator2.hasNext()) {
						String columnName = iterator2.next();
						// Flags the row whose alias equals the requested sort column. isSortASC is
						// true only for exactly "ASC", so "asc" counts as descending. sortOrder
						// must be non-null whenever a sort column matches.
						if(columnName.equals("COLUMNALIAS") && sortColumn != null && row.get(columnName).toString().equals(sortColumn)) {
							columnDetailsMap.put("isSortedColumn", true);
							if(sortOrder.equals("ASC")) {
								columnDetailsMap.put("isSortASC", true);
							}
							else {
								columnDetailsMap.put("isSortASC", false);
							}
						}
						// The view name value itself becomes a key mapped to true, next to the
						// normal "viewname" entry. A row with VIEWNAME "v1" therefore also carries
						// "v1" -> true.
						if(columnName.equals("VIEWNAME")) {
							columnDetailsMap.put(row.get(columnName).toString(), true);
						}
						// Display names are stored translated through the resource bundle. A null
						// display name falls to the else branch and is stored as null.
						if(columnName.equals("DISPLAYNAME") && row.get(columnName) != null) {
							columnDetailsMap.put(columnName.toLowerCase(), rb.getString(row.get(columnName).toString()));
						}
						else {
							columnDetailsMap.put(columnName.toLowerCase(), row.get(columnName));
						}
					}
					columnList.add(columnDetailsMap);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return columnList;
	}

	/**
	 * Builds the tab descriptors for the add-computer dialog under "inputModalList". Tabs are
	 * appended in a fixed order, and each is added only when machineTypeEquals accepts its list.
	 * The workgroup tab is tested against both 4096 and 16. Tabs carry a view id, and some also
	 * carry a display name and object class.
	 */
	public JSONObject getServerInputModalList(Long machineType, AdventNetResourceBundle rb) throws Exception {
		JSONArray tabList = new JSONArray();
		JSONObject serverTabMap = new JSONObject();

		JSONObject wgInputParams = new JSONObject();

		/* Member Servers */
		if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(16L))) {
			JSONObject tabEntry = new JSONObject();
			JSONObject tabInputParams = new JSONObject();
			tabInputParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.member_servers"));
			tabInputParams.put("cvId", 901L);
			tabInputParams.put("objectClass", "computer");
			tabEntry.put("tabInputParams", tabInputParams);
			tabList.put(tabEntry);
		}
		
		/* Event Collection Servers */
		if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(1024L))) {
			JSONObject tabEntry = new JSONObject();
			JSONObject tabInputParams = new JSONObject();
			tabInputParams.put("tabDisplayName", rb.getString("adap_ServerConfig.event_collectors"));
			tabInputParams.put("cvId", 900L);
			tabInputParams.put("objectClass", "computer");
			tabEntry.put("tabInputParams", tabInputParams);
			tabList.put(tabEntry);
		}	

		/* Work Stations */
		if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4096L))) {
			JSONObject tabEntry = new JSONObject();
			JSONObject tabInputParams = new JSONObject();
			tabInputParams.put("cvId", 895L);
			tabEntry.put("tabInputParams", tabInputParams);
			tabList.put(tabEntry);
		}	

		/* Work Groups */
		if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4096L, 16L))) {
			JSONObject tabEntry = new JSONObject();
			wgInputParams.put("cvId", 15L);
			tabEntry.put("tabInputParams", wgInputParams);
			tabList.put(tabEntry);
		}

		serverTabMap.put("inputModalList", tabList);
		return serverTabMap;
	}

	/**
	 * The three list endpoints share getServers, which tells them apart only by the machineType
	 * inside the request JSON. They pass no message.
	 */
	public void listMemberServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		getServers(request, response, null, null);
	}
	
	public void listWorkstations(HttpServletRequest request, HttpServletResponse response) throws Exception {
		getServers(request, response, null, null);
	}
	
	public void listECServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		getServers(request, response, null, null);
	}
	
	/**
	 * Routes this domain list to FIMConfigHandler rather than to this class's own getServers.
	 */
	public void listFIMDomains(HttpServletRequest request, HttpServletResponse response) throws Exception {
		FIMConfigHandler.getInstance().getServers(request, response, null, null);
	}
	
	/**
	 * Assembles the full list response for one machine type: fetch-interval options, license
	 * alert, columns, search, paging, filter, GPO status, tabs, count, rows, agent progress
	 * messages, export permission and audit. A non-null message and msgType are shown as an alert;
	 * add and update pass their outcome this way. Any exception is only printed, so the client
	 * then receives no response from this call.
	 */
	public void getServers(HttpServletRequest request, HttpServletResponse response, String message, String msgType) throws Exception {
		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject serverInputParams = null;
			serverInputParams = reportReqData.getJSONObject("inputParams");

			String domainName = reportReqData.optString("domainName");
			JSONArray selectedIdList = new JSONArray();
			JSONArray selectedNameList = new JSONArray();
			// Selection lists are reset to empty, so a list re-rendered after an add or update
			// starts with nothing selected.
			serverInputParams.put("selectedObjectIdList", selectedIdList);
			serverInputParams.put("selectedObjectNameList", selectedNameList);

			Long machineType = serverInputParams.getLong("machineType");

			// Offers Realtime (3) and Schedule (2) fetch modes with Schedule preselected. This
			// matches the fetch mode of 2 that updateADServers assumes when none is sent.
			serverInputParams.put("eventfetchmodes", new JSONArray("[{\"name\":\"Realtime\",\"value\":3}, {\"name\":\"Schedule\",\"value\":2}]"));
			serverInputParams.put("selectedmode", 2);

			// Hour choices run from 0 to 23 and minute choices from 0 to 55 in steps of 5, both as
			// string name/value pairs.
			serverInputParams.put("hoursoption", new JSONArray("[{\"name\":\"0\",\"value\":\"0\"},{\"name\":\"1\",\"value\":\"1\"},{\"name\":\"2\",\"value\":\"2\"} "
			 		+",{\"name\":\"3\",\"value\":\"3\"} ,{\"name\":\"4\",\"value\":\"4\"} ,{\"name\":\"5\",\"value\":\"5\"} ,{\"name\":\"6\",\"value\":\"6\"} "
			 		+",{\"name\":\"7\",\"value\":\"7\"} ,{\"name\":\"8\",\"value\":\"8\"} ,{\"name\":\"9\",\"value\":\"9\"} ,{\"name\":\"10\",\"value\":\"10\"}"
			 		+" ,{\"name\":\"11\",\"value\":\"11\"} ,{\"name\":\"12\",\"value\":\"12\"} ,{\"name\":\"13\",\"value\":\"13\"} ,{\"name\":\"14\",\"value\":\"14\"}"
			 		+" ,{\"name\":\"15\",\"value\":\"15\"} ,{\"name\":\"16\",\"value\":\"16\"} ,{\"name\":\"17\",\"value\":\"17\"} ,{\"name\":\"18\",\"value\":\"18\"}"
			 		+" ,{\"name\":\"19\",\"value\":\"19\"} ,{\"name\":\"20\",\"value\":\"20\"} ,{\"name\":\"21\",\"value\":\"21\"},{\"name\":\"22\",\"value\":\"22\"}"
			 		+" ,{\"name\":\"23\",\"value\":\"23\"}]"));

			serverInputParams.put("minutesoption", new JSONArray("[{\"name\":\"0\",\"value\":\"0\"},{\"name\":\"5\",\"value\":\"5\"} ,{\"name\":\"10\",\"value\":\"10\"}"
					+" ,{\"name\":\"15\",\"value\":\"15\"} ,{\"name\":\"20\",\"value\":\"20\"} ,{\"name\":\"25\",\"value\":\"25\"} ,{\"name\":\"30\",\"value\":\"30\"}"
					+" ,{\"name\":\"35\",\"value\":\"35\"} ,{\"name\":\"40\",\"value\":\"40\"} ,{\"name\":\"45\",\"value\":\"45\"} ,{\"name\":\"50\",\"value\":\"50\"}"
					+" ,{\"name\":\"55\",\"value\":\"55\"}]"));
			
			// licenseMsg and licenseMsg1 stay null for type 1024 and for types not matched below.
			// The license alert later skips 1024.
			String licenseMsg = null, licenseMsg1 = null;

			// This default view key is used for type 16 and for any type not matched below. Types
			// 1024 and 4096 override it.
			String uvhString = "AUDCVConfig:cv_id:15038";

			// Interval defaults are read twice: false gives the agentless values and true gives
			// the agent values. Their "hours" and "minutes" properties must be JSON array strings,
			// since each branch parses them with new JSONArray.
			Properties timePeriod = ServerEventFetch.getTime(machineType, false);
			Boolean agentAvail = ServerEventFetch.getAgentAvail(machineType);
			serverInputParams.put("agentAvail", agentAvail);
			String hours = (String) timePeriod.get("hours");
			String minutes = (String) timePeriod.get("minutes");
			timePeriod = ServerEventFetch.getTime(machineType, true);
			String agentHours = (String) timePeriod.get("hours");
			String agentMinutes = (String) timePeriod.get("minutes");

			if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(16L))) {
				serverInputParams.put("serverType", "ms");
				JSONArray ho = new JSONArray(hours);
				JSONArray mi = new JSONArray(minutes);
				serverInputParams.put("hours", ho);
				serverInputParams.put("minutes", mi);
				serverInputParams.put("agenthours", new JSONArray(agentHours));
				serverInputParams.put("agentminutes", new JSONArray(agentMinutes));
				licenseMsg="adap.configuration.view_servers.view_member_servers.need_to_purchase.text";
				licenseMsg1 = "adap.configuration.view_servers.view_member_servers.need_to_purchase.text.zero_count";
			}
			else if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(1024L))) {
				serverInputParams.put("serverType", "es");
				JSONArray ho = new JSONArray(hours);
				JSONArray mi = new JSONArray(minutes);
				serverInputParams.put("hours", ho);
				serverInputParams.put("minutes", mi);
				serverInputParams.put("agenthours", new JSONArray(agentHours));
				serverInputParams.put("agentminutes", new JSONArray(agentMinutes));
				uvhString = "AUDCVConfig:cv_id:15043";
			}
			else if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4096L))) {
				serverInputParams.put("serverType", "ws");
				JSONArray ho = new JSONArray(hours);
				JSONArray mi = new JSONArray(minutes);
				serverInputParams.put("hours", ho);
				serverInputParams.put("minutes", mi);
				serverInputParams.put("agenthours", new JSONArray(agentHours));
				serverInputParams.put("agentminutes", new JSONArray(agentMinutes));
				licenseMsg="adap.configuration.view_work_stations.need_to_purchase.text";
				licenseMsg1 = "adap.configuration.view_work_stations.need_to_purchase.text.zero_count";
				uvhString = "AUDCVConfig:cv_id:15000";
			}

			// The view id is resolved by key, and its one AUDTableViewConfig row is copied into a
			// string map. String.valueOf turns null cells into the text "null".
			Long cvId = (Long)DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
			Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig","CV_ID"), cvId, 0);
			DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
			HashMap<String,String> tableDetails = new HashMap<>();
			if(!dob.isEmpty()) {
				Row r = dob.getFirstRow("AUDTableViewConfig");
				List<String> al = r.getColumns();
				for(int i=0;i<al.size();i++) {
					String key = (String.valueOf(al.get(i)));
					String value = String.valueOf(r.get(al.get(i)));
					tableDetails.put(key, value);
				}
			}
			
			/* Table Details */
			serverInputParams.put("readOnly", request.getAttribute("readOnly"));
			// TABLE_VIEW_ID must exist. Without a table-view row, the map lookup returns null,
			// parseLong throws, and the request ends in the catch block with no response.
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
			String searchCriteria = null;
			// Sorting defaults come from the table view only when the client sent no sortColumn,
			// and only then is sortTableName filled in. A client that sends sortColumn must also
			// send sortTableName, because it is read later with get, which throws when the key is
			// missing.
			if(!serverInputParams.has("sortColumn")) {
				serverInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
				serverInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
				serverInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
			}
			
			/* License Details Alert */
			Integer licenseCount = MSHandler.getLicenseCount(new Long(machineType.toString()));
			String licenseType=LicenseUtil.getLicenseType();

			JSONObject alertInputParams = new JSONObject();
			if(!MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(1024L))) {
				// Shows a purchase alert for every type except 1024 when the license type is "F"
				// or "T", or when the license count is zero and isRemotelicensed returns false. A
				// zero count picks the zero-count text, and either text is followed by the
				// learn-more label.
				if(((licenseType != null)&&(licenseType.equals("F") || licenseType.equals("T"))) || (licenseCount == 0 && !isRemotelicensed(machineType))) {
					String learnMore = rb.getString("adap.configuratoin.view_servers.view_member_servers.learn_more.button_text");
					if(licenseCount == 0)
						alertInputParams.put("message", rb.getString(licenseMsg1) + learnMore);
					else
						alertInputParams.put("message", rb.getString(licenseMsg) + learnMore);
					alertInputParams.put("type", "info");
				}
			}
			serverInputParams.put("alertInputParams", alertInputParams);

			/* Table Column List && Search Criteria */
			ArrayList<HashMap<String, Object>> tableAllColumnList =  getVisibleColumnList(cvId, true, true, true, serverInputParams.optString("sortColumn"), serverInputParams.optString("sortOrder"), rb);
			Boolean isSearch = false;
			// Multi-column mode with escaping on, isValue false and no extra sanitizing. The
			// search terms are read from "searchData" inside serverInputParams.
			searchCriteria = getSearchCriteria(serverInputParams, tableAllColumnList, true, true, false, false);
			if(searchCriteria != null) {
				isSearch = true;
			}

			String custom = rb.getString("adap.common.text.custom");
			// Must run before getRangeList so that, for type 4096, the label is moved into the
			// page-size options.
			serverInputParams.put("custom", custom);

			getRangeList(serverInputParams);
			HashMap<String, Object> addnParamsMap = new HashMap<>();
			addnParamsMap.put("sortColumn", serverInputParams.get("sortColumn"));
			addnParamsMap.put("sortOrder", serverInputParams.optString("sortOrder"));
			addnParamsMap.put("tableName", serverInputParams.get("sortTableName"));

			// The page size is either the default of 25 or the client's choice. If it equals the
			// translated custom label, "customRangeValue" is read as an int. Any other non-numeric
			// text makes parseInt throw.
			String range = serverInputParams.optString("rangeValue");			
			int rangeValue = 0;
			if(range.equalsIgnoreCase(rb.getString("adap.common.text.custom"))) {
				rangeValue = serverInputParams.getInt("customRangeValue");
			}
			else {
				rangeValue = Integer.parseInt(range);
			}
			addnParamsMap.put("noOfObjects", rangeValue);
			addnParamsMap.put("startIndex", serverInputParams.get("startValue"));

			// optString returns "" when "filterAction" is absent, which maps to "All" with no
			// filter flag. Any value other than "all" (case-insensitive) marks the list as
			// filtered.
			String action = serverInputParams.optString("filterAction");
			Boolean isFilterAction = false;
			if(action == null || action.equalsIgnoreCase("")) {
				action = "All";
			}
			else if(!action.equalsIgnoreCase("all")) {
				isFilterAction = true;
			}
			// Only the first element of the returned array is used for the GPO check below. The
			// whole array is passed to the count and row queries.
			long[] machineTypes = ServerConfigAPI.getMachineTypes(serverInputParams.optString("machineType"), action);

			Boolean gpoStatus = false;
			Boolean readOnly = serverInputParams.optBoolean("readOnly");
			// auditPolicyConf is true when the stored AUDIT_POLICY_ALERT parameter is the text
			// "false".
			Boolean auditPolicyConf = (ADSMPersUtil.getAlertParameter("AUDIT_POLICY_ALERT")).equalsIgnoreCase("false");
			// GPO status is queried only for types 16 or 4096 and only when not read-only.
			// optBoolean gives false when "readOnly" is absent, for example when no request
			// attribute was set.
			if((MachineTypeUtil.checkMachineTypeExists(machineTypes[0], Arrays.asList(16L, 4096L))) && (readOnly == null || !readOnly)) {
				gpoStatus = GpoHandler.getGpoStatus(domainName, machineTypes[0]);
			}

			// The "status unknown" label is added only when the GPO is not confirmed and the
			// stored alert parameter is "false".
			if (!gpoStatus && (auditPolicyConf)) {
				String policyStatus = rb.getString("adap.audit_policy_status_unknown");
				serverInputParams.put("policyStatus", policyStatus);
			}

			serverInputParams.put("gpoStatus", gpoStatus);

			JSONObject serverTabMap = getServerInputModalList(serverInputParams.getLong("machineType"), rb);
			serverInputParams.put("tabList", serverTabMap.get("inputModalList"));

			// The count drives both "totalCount" and whether rows are fetched at all. A zero count
			// also switches on the empty-table messages further down.
			int count = ServerConfigAPI.getConfiguredServerCount(domainName, searchCriteria,  null, machineTypes, null, action);

			serverInputParams.put("totalCount", count);
			serverInputParams.put("isSearch", isSearch);
			serverInputParams.put("isFilterAction", isFilterAction);
			serverInputParams.put("tableName", "serverTable_"+cvId);
			serverInputParams.put("addServerTxt", rb.getString("adap.SelectFileServer.Add_Server"));
			// Header texts are chosen by comparing the machineType text exactly, so "16", "1024"
			// and "4096" get headers and any other value gets none.
			if(serverInputParams.optString("machineType").equalsIgnoreCase("16")) {
				serverInputParams.put("showDomainFilter", true);
				if(readOnly == null || !readOnly)
					serverInputParams.put("showAuditPolicyFilter", true);
				
				serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.member_server_configuration"));
				serverInputParams.put("tabHeaderText", rb.getString("adap.Configuration.tree_component.configured_member_servers"));
			}
			else if(serverInputParams.optString("machineType").equalsIgnoreCase("1024")) {
				serverInputParams.put("showDomainFilter", true);
				serverInputParams.put("showAuditPolicyFilter", false);
				
				serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.event_subscription_configuration"));
				serverInputParams.put("tabHeaderText", rb.getString("adap.Configuration.tree_component.configured_evt_collectors"));
			}
			else if(serverInputParams.optString("machineType").equalsIgnoreCase("4096")) {
				serverInputParams.put("showDomainFilter", true);
				if(readOnly == null || !readOnly)
					serverInputParams.put("showAuditPolicyFilter", true);
				
				serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.workstation_configuration"));
				serverInputParams.put("tabHeaderText", rb.getString("adap_ServerConfig.configured_workstations"));
				// Workstations replace the generic add-button text set just above.
				serverInputParams.put("addServerTxt", rb.getString("adap.common.text.add_work_stations"));
			}
			
			ArrayList<HashMap<String, Object>> serverList = new ArrayList<HashMap<String,Object>>();
			if(count > 0) {
				serverList = ServerConfigAPI.getConfiguredServersEmber(domainName, addnParamsMap, searchCriteria, null, null, machineTypes, count, serverInputParams, action);
			}

			if(count == 0) {
				serverInputParams.put("emptyTableMessage",rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")));
				serverInputParams.put("emptyTableAction","emptyTableAction");
				serverInputParams.put("emptyTableMessage2",rb.getString("adap_ServerConfig.click_here_to_configure"));
				// An empty table hides the audit-policy filter even when a branch above switched
				// it on.
				serverInputParams.put("showAuditPolicyFilter", false);
			}		

			// The caller's outcome goes in first, so the agent progress notes below are appended
			// after it.
			if(message != null) {
				serverInputParams.put("message", message);
				serverInputParams.put("type", msgType);
			}
			// Agent install or uninstall in progress for this machine type adds a note. Any
			// existing message is kept in front of it, joined by "</p>". The type defaults to
			// "info" only when no type is set, so a caller's "failure" is not overwritten.
			if(ManageAgentConfig.agentInstallUninstallStatusTable.containsKey(machineType) && ((Boolean)ManageAgentConfig.agentInstallUninstallStatusTable.get(machineType)) == true) {
				String agentAlertMessage = rb.getString("adap.agent.status.install_uninstall_agent_in_progres");
				if(serverInputParams.has("message")) {
					agentAlertMessage = serverInputParams.optString("message")+"</p>"+agentAlertMessage;
				}
				serverInputParams.put("message", agentAlertMessage);
				if(!serverInputParams.has("type"))
					serverInputParams.put("type", "info");
			}
			// The start or stop progress note is wrapped in its own paragraph tags and joined to
			// any earlier message in the same way.
			if(ManageAgentConfig.agentInstallUninstallStatusTable.containsKey(machineType) && ((Boolean)ManageAgentConfig.agentStartStopStatusTable.get(machineType)) == true) {
				String agentAlertMessage = "<p>"+rb.getString("adap.agent.status.start_stop_agent_in_progres")+"</p>";
				if(serverInputParams.has("message")) {
					agentAlertMessage = serverInputParams.optString("message")+"</p>"+agentAlertMessage;
				}
				serverInputParams.put("message", agentAlertMessage);
				if(!serverInputParams.has("type"))
					serverInputParams.put("type", "info");
			}
			// Check the agent job is running or not
			boolean isAgentJobRunning = AgentUtil.getAgentJobStatus(machineType, domainName);
			serverInputParams.put("AgentJobRunnningStatus", isAgentJobRunning);

			HashMap<String, Object> returnListMap = new HashMap<>();

			/* Data Inflate */
			JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, serverList, tableAllColumnList, serverInputParams, rb);
			JSONObject tableData = resultObj.getJSONObject("tableData");

			/* Checking admin have exporting permission - if not have, removing from input param */
			ADAPAuthObject authObject =  (ADAPAuthObject)request.getSession().getAttribute("ADAP_AUTH_OBJ");
			// Without export permission, "exportListNew" is taken out of the params before they
			// are serialized, so the client never receives that key.
			Boolean showExport  = TechnicianHandler.checkTechExportPerm(authObject);

			if(!showExport){				
				serverInputParams.remove("exportListNew");
			}							

			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.get_configured_server", new String [] {domainName}),8,16,"adap.ADAPUserAuditSeverities.audit_name.view_list_of_computers","-"}));

			returnListMap.put("serverData", tableData.get("tableDataList"));
			returnListMap.put("serverColumnList", tableAllColumnList);
			returnListMap.put("serverInputParams", serverInputParams);
			// The response carries three keys: serverData, serverColumnList and serverInputParams.
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	

/**
 * Configures the selected computers and then always re-renders through getServers with the
 * outcome. Parsing the request and reading machineType happen outside the try block, so a
 * malformed request throws to the caller instead of being reported in the list. msNameList stays
 * null if the failure happens before the names are looked up, and the failure audit then records
 * "null".
 */
@SuppressWarnings("unchecked")
public void addServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
    String message = null;
    String msgType = "success";
    JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
    JSONObject serverInputParams = null;
    serverInputParams = reportReqData.getJSONObject("inputParams");
    Long mType = serverInputParams.getLong("machineType");
    List msNameList = null;
    AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

    try {
        String domainName = reportReqData.optString("domainName");
        ArrayList<Object> objectGuidList = null;
        // The selected ids here are object GUIDs, not computer ids as in the update path.
        objectGuidList = (ArrayList) JSONUtil.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectIdList"));

        // When the schedule status check returns nonzero, the directory rows for the selected
        // GUIDs are also handed to ServiceHandler.
        if (ServiceHandler.checkScheduleStatus() != 0) {
            ServiceHandler.addComputers(DirectoryObjectAPI.getInstance().getObjectRows(null, objectGuidList, "computer"));
        }

        String userSelection = null;

        // "isAuditPolicy" is required, since getBoolean throws when it is absent. It is translated
        // to the "yes"/"no" text that addORUpdateServers takes.
        if(serverInputParams.getBoolean("isAuditPolicy")) {
            userSelection = "yes";
        }
        else {
            userSelection = "no";
        }

        ArrayList<HashMap<String, String>> guidList = new ArrayList<HashMap<String, String>>();
        for(int i = 0; i < objectGuidList.size(); i++) {
            HashMap<String, String> computerMap = new HashMap<>();
            computerMap.put("OBJECT_GUID", objectGuidList.get(i).toString());
            guidList.add(computerMap);
        }

        long[] machineTypes = ServerConfigAPI.getMachineTypes(serverInputParams.optString("machineType"), "Enable");

        // The macOS agent confirmation is optional and defaults to false.
        Boolean isMacAgentAllowedToInstall = serverInputParams.has("ismacAgentConfirmed") ? serverInputParams.getBoolean("ismacAgentConfirmed") : false;
        message = MSHandler.addORUpdateServers(domainName, guidList, userSelection, machineTypes[0], isMacAgentAllowedToInstall);
        // Runs after addORUpdateServers and marks the same GUIDs with the "add" action.
        MSHandler.setManuallyDisabledDeleted(objectGuidList, "add");

        // The message text decides the outcome. Without "success" it is info. Containing "error"
        // or "Error" makes it failure, and that check runs second, so it wins even when "success"
        // is also present.
        if (!message.contains("success")) {
            msgType = "info";
        }
        if (message.contains("error") || message.contains("Error")) {
            msgType = "failure";
        }

        // Audit Entry
        HashMap<String, ArrayList> msMap = ReportUtil.getMSDetailsFromId((ArrayList<Object>) objectGuidList, "OBJECT_GUID");
        msNameList  = (ArrayList<String>)msMap.get("names");
        // The audit keeps only the text before the comment-form markup, so any HTML form appended
        // to the message is not recorded.
        TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",
        								message.split("<div id=\"commentForm")[0]+" , "+rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.Added_Computers", new String [] {msNameList.toString()}),8,8,"adap.ADAPUserAuditSeverities.audit_name.add_computers","-"}));
    } catch (Exception ex) {
        ex.printStackTrace();
        // Picks the member-server error text for types 16 and 1024 and the workstation text for
        // all others.
        if (MachineTypeUtil.machineTypeEquals(mType, Arrays.asList(16L, 1024L))) {
            message = rb.getString(
                    "adap.ConfigureComputerAction.Error_While_Adding_Member_Servers");
        } else {
            message = rb.getString("adap.ConfigureComputerAction.Error_While_Adding_work_stations");
        }
        msgType = "failure";

        TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",message,8,16,"adap.ADAPUserAuditSeverities.audit_name.add_computers",rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.Added_Computers",new String [] {String.valueOf(msNameList)})}));
    }

    getServers(request, response, message, msgType);
}

	/**
	 * The add and update endpoints below are aliases; the machine type in the request JSON decides
	 * the behaviour.
	 */
	public void addMemberServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		addServers(request, response);
	}
	
	public void addWorkStations(HttpServletRequest request, HttpServletResponse response) throws Exception {
		addServers(request, response);
	}
	
	public void addECServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		addServers(request, response);
	}

	public void updateMemberServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		updateADServers(request, response);
	}
	
	public void updateWorkStations(HttpServletRequest request, HttpServletResponse response) throws Exception {
		updateADServers(request, response);
	}
	
	public void updateECServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		updateADServers(request, response);
	}
	
	public void updateFIMDomains(HttpServletRequest request, HttpServletResponse response) throws Exception {
		FIMConfigHandler.getInstance().updateFIMDomains(request, response);
	}

@SuppressWarnings("unchecked")
public void updateADServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
    String msgTxt = null;
    String msgType = "info";
    List msNameList = null;
    AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
    try {
        // A result message containing any of these phrases counts as success.
        String successStrings[] = {"The event collection from the selected computer(s) has been stopped","Successfully deleted","Successfully Changed the Event Fetch Interval","Successfully scheduled the event collection from selected computer(s)"};		
        JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
        JSONObject serverInputParams = null;
        serverInputParams = reportReqData.getJSONObject("inputParams");

        String domainName = reportReqData.optString("domainName");
        String manageAction = serverInputParams.optString("manageAction");    
        String timePeriod = serverInputParams.optString("timePeriod");
        // A fetch mode of 2 is assumed unless the client sends "selectedmode".
        int fetchMode = 2;
        if(serverInputParams.has("selectedmode")){
            fetchMode = serverInputParams.optInt("selectedmode");
        }

        ArrayList<Object> msIDList = null;
        msIDList = (ArrayList<Object>) JSONUtil.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectIdList"));

        ArrayList<Long> idList = new ArrayList<Long>();
        for(int i = 0; i < msIDList.size(); i++) {
            // The ids must be numeric text; any other value throws and ends in the failure branch.
            idList.add(Long.parseLong(msIDList.get(i).toString()));
        }

        long[] machineTypes = ServerConfigAPI.getMachineTypes(serverInputParams.optString("machineType"), "Enable");
        // Names are used for the audit text and GUIDs for the manual-state marking. Both come from
        // the same id lookup.
        HashMap<String, ArrayList> msMap = ReportUtil.getMSDetailsFromId(idList, "COMPUTER_ID");
        msNameList = msMap.get("names");
        ArrayList<Object> guidList = msMap.get("guids");	
        msgTxt = MSHandler.updateMemberServers(domainName, manageAction, idList, timePeriod, machineTypes[0],fetchMode);
        // Only delete, disable and enable (case-insensitive) update the manual-state marking. A
        // time-period change does not.
        if (manageAction.equalsIgnoreCase("delete") || manageAction.equalsIgnoreCase("disable") || manageAction.equalsIgnoreCase("enable")) {
            MSHandler.setManuallyDisabledDeleted(guidList, manageAction);
        }
        
        // Selected computers that already have the agent installed
		ArrayList<Long> agentComputerIdList = AgentInstallTaskUtil.checkAgentInstalled(idList, false, false, true);

        for(int i = 0; i < successStrings.length; i++) {
            if(msgTxt.contains(successStrings[i])) {
                msgType = "success";
                break;
            }	
        }
		// Checked after the success phrases, so this message is replaced by a translated text that
		// includes the minimum interval and is downgraded to info even if it also matched a
		// success phrase.
		if (msgTxt.contains("adap.MSHandler.agentless_servers_fetch_interval_changed_install_agent")) {
            Long minTime = ServerEventFetch.getMinTime(machineTypes[0], false);
            msgTxt = rb.handleGetObject("adap.MSHandler.agentless_servers_fetch_interval_changed_install_agent", new String[] {minTime.toString()});
            msgType = "info";
        }
		// The maximum-count text is checked last and forces failure over the earlier results.
		if (msgTxt.contains(rb.getString("adap.agent.sm_max_count_contact_support"))) {
			msgType = "failure";
        }
		// For computers with agents, the configuration timestamp matching the action is refreshed:
		// general for enable or disable, schedule time for a period change. The macOS general
		// timestamp is refreshed for every action. Other actions, such as delete, sync with the
		// general config id without refreshing its timestamp.
		if(!agentComputerIdList.isEmpty()) {
			Long configId = ManageAgentConfig.GENERAL_CONF;
			if(manageAction.equalsIgnoreCase("Enable") || manageAction.equalsIgnoreCase("Disable")) {
				AgentUtil.updateAgentConfigTimeServerBased(agentComputerIdList, false, false, ManageAgentConfig.GENERAL_CONF, System.currentTimeMillis());
				configId = ManageAgentConfig.GENERAL_CONF;
			}else if(manageAction.equalsIgnoreCase("timePeriodChange")) {
				AgentUtil.updateAgentConfigTimeServerBased(agentComputerIdList, false, false, ManageAgentConfig.SCHEDULE_TIME_CONF, System.currentTimeMillis());
				configId = ManageAgentConfig.SCHEDULE_TIME_CONF;
			}
			AgentUtil.updateAgentConfigTimeServerBased(agentComputerIdList, false, false, ManageAgentConfig.MAC_GENERAL_CONF, System.currentTimeMillis());

			// The sync runs on a new thread, so the response is not delayed. Its exceptions are
			// not seen by this method, and the listing may be built before the sync finishes.
			final Long configIdFinal = configId;
			final ArrayList<Long> agentComputerIdListFinal = agentComputerIdList;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() 
				{
					AgentSyncTaskUtil.syncAgentConfiguration(agentComputerIdListFinal, false, false, configIdFinal);
				}
			});
			thread.start();
		}
		
        // Line separators are removed from the joined name list so the audit text stays on one
        // line.
        TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.Modified_Servers_successfully", new String [] {Long.toString(idList.size()),manageAction})+" , "+rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.Changed_Computers", new String [] {msNameList.toString().replace(System.getProperty("line.separator"), "")}),8,8,"adap.ADAPUserAuditSeverities.audit_name.changed_computers_successfully","-"}));
    } 
    catch(Exception ex) {
        ex.printStackTrace();
        msgTxt = rb.getString("adap_ServerConfig.error_while_updating_servers");
        msgType = "failure";
        TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.Problem_modifying_computers", new String [] {msgTxt})+" , "+rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.Changed_Computers", new String [] {String.valueOf(msNameList).replace(System.getProperty("line.separator"), "")}),8,16,"adap.ADAPUserAuditSeverities.audit_name.changed_computers_successfully","-"}));
    }

    getServers(request, response, msgTxt, msgType);
}


	/**
	 * Starts an event fetch right away for the selected computers or workgroups after checking
	 * delegated access. It then re-renders the file-server list, the server list, or a minimal
	 * workgroup response. Access failures send 401 and then throw, so the caller sees an exception
	 * after the error response has been sent.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void runMSEventScheduler(HttpServletRequest request, HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String message = "";
		String msgType = "success";
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject serverInputParams = null;
		serverInputParams = reportReqData.getJSONObject("inputParams");

		Boolean isFS = reportReqData.optBoolean("isFS", false);

		ArrayList<Object> objectGuidList = null;
		// Ids come from "selectedObjectIdList" or, failing that, from "computerId". optString
		// returns "" when "computerId" is absent, so the null check does not catch that case and
		// parseLong then throws.
		if(serverInputParams.has("selectedObjectIdList")) {
			objectGuidList = (ArrayList<Object>) JSONUtil.JSONArrayToList(serverInputParams.getJSONArray("selectedObjectIdList"));
		}
		ArrayList<Long> guidList = new ArrayList<Long>();
		if(objectGuidList != null && objectGuidList.size() > 0) {
			for(int i = 0; i < objectGuidList.size(); i++) {
				guidList.add(Long.parseLong(objectGuidList.get(i).toString()));
			}
		}
		else {
			String msIdStr = serverInputParams.optString("computerId");
			if(msIdStr != null) {
				Long msId = Long.parseLong(msIdStr);
				guidList.add(msId);
			}
		}

		/* Find the required Access Type */
		Long mType = serverInputParams.getLong("machineType");
		Long requiredAccessCvId = null;
		boolean isWorkGroup = false;
		// The first matching group wins and sets which role action is required. The last group
		// also marks the request as a workgroup fetch. If no group matches, the lookup key ends in
		// "null".
		if(MachineTypeUtil.checkMachineTypeExists(mType, Arrays.asList(4L, 64L, 256L, 131072L, 4294967296L, 17179869184L, 274877906944L))) {
			requiredAccessCvId = 3152L;
		}
		else if(MachineTypeUtil.checkMachineTypeExists(mType, Arrays.asList(16L))) {
			requiredAccessCvId = 3151L;
		}
		else if(MachineTypeUtil.checkMachineTypeExists(mType, Arrays.asList(4096L))) {
			requiredAccessCvId = 3153L;
		}
		else if(MachineTypeUtil.checkMachineTypeExists(mType, Arrays.asList(1024L))) {
			requiredAccessCvId = 3154L;
		}
		else if(MachineTypeUtil.checkMachineTypeExists(mType, Arrays.asList(4194304L, 16777216L))) {
			requiredAccessCvId = 3158L;
			isWorkGroup = true;
		}
		Long requiredAccessId = (Long)DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:"+requiredAccessCvId);
		// The required access level is fixed at 32, so the check below rejects any user whose
		// access for the action is not 32.
		Long requiredAccessType = 32L;

		/* Get Delegated List */
		HttpSession session = request.getSession();
		ADAPAuthObject authObject =  (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");

		/* Get Delegation Domain List */
		String[] delegatedDomains = AuthorizationHandler.getInstance().getDomainsList(authObject, rb);
		// A workgroup request checks access to the "WorkGroup" domain once, up front. Computer
		// requests check each row's domain later.
		if(isWorkGroup) {
			if(AuthorizationHandler.getInstance().checkDomainAccess("WorkGroup", delegatedDomains) == 401) {
				response.sendError(401);
				throw (new Exception("ACCESS DENIED"));
			}
		}
		HashMap<Long,Integer> actionAccesses = authObject.getAccesses();

		/* Check whether particular Access Type is present in the Actions Map */
		if(!actionAccesses.containsKey(requiredAccessId)) {
			response.sendError(401);
			throw (new Exception("ACCESS DENIED"));
		}

		/* If the user has an access with a lesser restricted access type & if it is needed access type */
		int userAccessType = actionAccesses.get(requiredAccessId);
		if(requiredAccessType == 32 && userAccessType != 32) {
			response.sendError(401);
			throw (new Exception("ACCESS DENIED"));
		}

		// Stores the read-only flag that getServers later copies into the list params when this
		// request re-renders the list.
		request.setAttribute("readOnly", (requiredAccessType == 1 && userAccessType != 32));

		/* Getting MS details */
		Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "COMPUTER_ID"), guidList.toArray(new Long[guidList.size()]), 8);
		ArrayList<String> list = new ArrayList<String>();
		list.add("ADSMComputerGeneralDetails");
		list.add("AUDComputerEventRead");
		DataObject dataObject = CommonUtil.getPersistence().get(list, criteria);

		// For a computer fetch with no loaded rows, neither branch runs and nothing is written to
		// the response.
		if(!dataObject.isEmpty() && !isWorkGroup){
			Iterator it = dataObject.getRows("ADSMComputerGeneralDetails");
			while(it.hasNext()) {
				Row row = (Row) it.next();

				/* If the object is mac machine continue the loop */
				boolean isMac = MacOsAccessUtil.isMacOS(row.get("OPERATING_SYSTEM").toString());
				// macOS machines are skipped without fetching or reporting.
				if(isMac) {
					continue;
				}

				String domainName = (String)row.get("DOMAIN_NAME");
				String dcName = (String)row.get("NAME");
				/* Checking The Access For The Domain */
				if(AuthorizationHandler.getInstance().checkDomainAccess(domainName, delegatedDomains) == 401) {
					response.sendError(401);
					throw (new Exception("ACCESS DENIED"));
				}
				String objectGuid = (String)row.get("OBJECT_GUID");
				Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), objectGuid, 0);
				Row eventRow = dataObject.getRow("AUDComputerEventRead", crit);
				Long machineType = (Long)eventRow.get("MACHINE_TYPE_LONG");
				// A row is kept when the requested type is 256 or when its stored type contains
				// every bit of the requested one. For example, stored 1040 with requested 16 gives
				// 1040 & 16 = 16, so it is kept. With requested 4096, 1040 & 4096 = 0, so it is
				// skipped.
				if(!(MachineTypeUtil.machineTypeEquals(mType, Arrays.asList(256L)) || ((machineType & mType) == mType))){
					continue;
				}

				/* Running the Schedule */
				String amazonFileSystemName = null;
				// Dispatches on the row's own machine type: the HuaweiHandler or AmazonHandler
				// scheduler by schedule id, otherwise a direct fetch through EventDataHandler.
				// amazonFileSystemName is set only in the Amazon branch.
				try {
					if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(17179869184L))){
						HuaweiHandler.runEventScheduler((Long)eventRow.get("SCHEDULE_ID")); // Running Huawei File System Scheduler
					} else if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(274877906944L))) {
						AmazonHandler.runEventScheduler((Long)eventRow.get("SCHEDULE_ID")); // Running Amazon Scheduler
						amazonFileSystemName = AmazonHandler.getFileSystemNameFromObjectGUID(objectGuid);
					}
					else{
						EventDataHandler.getInstance().getEventDataFromDC((String)row.get("DOMAIN_NAME"), (String)row.get("NAME"), machineType, (String)row.get("OBJECT_GUID"));
					}

					String selectedComputers = "selected computers";
					// The computer's name appears only when exactly one general-details row was
					// loaded; otherwise the generic phrase is used.
					if(dataObject.size("ADSMComputerGeneralDetails") ==1) {
						selectedComputers = (String)row.get("NAME");
					}
					if(machineType == 274877906944L || machineType == 549755813888L){
						message = rb.handleGetObject("adap.ConfigureFileServerAction.Started_fetching_Event_Data_from_File_Server", new String []{amazonFileSystemName});
					}
					else{
						message = rb.handleGetObject("adap.ConfigureFileServerAction.Started_fetching_Event_Data_from_File_Server", new String []{selectedComputers});
					}

					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",rb.handleGetObject("adap.ConfigureComputerAction.Started_fetching_Event_Data_from", new String [] {selectedComputers}),8,8,"adap.ADAPUserAuditSeverities.audit_name.Run_Ms_scheduler_manually","-"}));
				} 
				catch(Exception e) {
					e.printStackTrace();
					msgType = "failure";
					// An exception whose message is exactly this bundle key is turned into
					// translated text naming the computer. Any other exception message is shown as
					// it is.
					message = (e.getMessage().equalsIgnoreCase("adap.EventDataHandler.Fetching_data_for_")) ? rb.handleGetObject(e.getMessage(), new String [] {dcName}) : e.getMessage();

					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",rb.handleGetObject("adap.EventFetchError.Error_while_fetching_event_data_from_computer")+(String)row.get("NAME")+" \""+e.getMessage()+"\"",8,8,"adap.ADAPUserAuditSeverities.audit_name.Run_Ms_scheduler_manually","-"}));
				}
			}

			// "isFS" makes the file-server screen re-render instead of the server list, passing
			// the same message and type.
			if(isFS) {
				FileServerConfigHandler.getInstance().getFileServers(request,response, message, null, null, msgType, null, null);
			}
			else {
				getServers(request,response, message, msgType);
			}
		} else if (isWorkGroup){
			/* WorkGroup */
			try {
				// Each matching workgroup row is run through WorkGroupHandler. The message names
				// the workgroup when only one row is found and uses the plural phrase otherwise.
				dataObject = CommonUtil.getPersistence().get("AUDWorkGroupEventRead", new Criteria(Column.getColumn("AUDWorkGroupEventRead", "COMPUTER_ID"), guidList.toArray(new Long[guidList.size()]), 8));
				if(dataObject.size("AUDWorkGroupEventRead") > 0) {
					Iterator it = dataObject.getRows("AUDWorkGroupEventRead");
					while(it.hasNext()) {
						Row row = (Row) it.next();
						WorkGroupHandler.runWorkGroup(row, true);
						if(dataObject.size("AUDWorkGroupEventRead") > 1) {
							message = rb.handleGetObject("adap.ConfigureFileServerAction.Started_fetching_Event_Data_from_Work_Group", new String []{"selected workgroups"});
						}
						else {
							message = rb.handleGetObject("adap.ConfigureFileServerAction.Started_fetching_Event_Data_from_Work_Group", new String []{(String)row.get("NAME")});
						}
					}
				}
			} 
			catch(Exception ex){
				message = ex.getMessage();
				msgType = "failure";
			}			

			// Workgroup fetches return only the input params with message and type, not a
			// refreshed table.
			serverInputParams.put("message", message);
			serverInputParams.put("type", msgType);
			HashMap<String, Object> returnListMap = new HashMap<>();
			returnListMap.put("inputParams", serverInputParams);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
		}
	}

	/**
	 * Reapplies the audit-policy GPO for the domain and machine type, then reports the message, a
	 * success flag and the new GPO status. Failures are caught, so a response is always sent
	 * unless building the response itself fails.
	 */
	@SuppressWarnings("unchecked")
	public void setAuditPolicy(HttpServletRequest request, HttpServletResponse response) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject serverInputParams = null;
		serverInputParams = reportReqData.getJSONObject("inputParams");
		String msgTxt = "";
		Boolean msgType = true;
		String domainName = reportReqData.optString("domainName");

		Long machineType = serverInputParams.getLong("machineType");
		Boolean gpoStatus = false;
		try {
			msgTxt = GpoHandler.reConfigureGpo(domainName, machineType);
			gpoStatus = GpoHandler.getGpoStatus(domainName, machineType);

			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Domain Settings",msgTxt+" , "+rb.handleGetObject("adap.audit_entry_addn.Domain", new String [] {domainName}),8,8,"adap.ADAPUserAuditSeverities.audit_name.set_ws_SACL","-"}));
		} 
		catch (Exception e) {
			msgTxt = e.getMessage();
			e.printStackTrace();
			msgType = false;

			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Domain Settings",msgTxt+" , "+rb.handleGetObject("adap.audit_entry_addn.Domain", new String [] {domainName}),8,16,"adap.ADAPUserAuditSeverities.audit_name.set_ws_SACL","-"}));
		}
		HashMap<String, Object> returnListMap = new HashMap<>();
		returnListMap.put("msgTxt", msgTxt);
		// Even without an exception, a result message containing "error" or "Error" turns the
		// success flag false.
		if(msgTxt.contains("error") || msgTxt.contains("Error")) {
			msgType = false;
		}
		returnListMap.put("msgType", msgType);
		returnListMap.put("gpoStatus", gpoStatus);
		JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
	}

	/**
	 * Workgroup version of getServers. It needs domainName "WorkGroup" (case-insensitive);
	 * otherwise the thrown exception is only printed and no response is sent. It uses a fixed view
	 * key, reports agents as always available, uses the license count for type 16, and passes
	 * errorsObject to the client as "errorMessages".
	 */
	public void listWGServers(HttpServletRequest request, HttpServletResponse response, String message, String msgType, JSONObject errorsObject) throws Exception {
		try {
 			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));

			String workgroup = reportReqData.optString("domainName");
			if(!(workgroup.equalsIgnoreCase("WorkGroup"))){
				throw (new Exception("ACCESS DENIED"));
			}
			
			JSONObject serverInputParams = null;
			serverInputParams = reportReqData.getJSONObject("inputParams");
			Long cvId = (Long)DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15042");
			Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
			DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
			HashMap<String, String> tableDetails = new HashMap<String, String>();
			if(!dob.isEmpty()) {
				Row r = dob.getFirstRow("AUDTableViewConfig");
				List<String> al = r.getColumns();
				for(int i = 0; i < al.size(); i++)
				{
					String key = (String.valueOf(al.get(i)));
					String value = String.valueOf(r.get(al.get(i)));
					tableDetails.put(key, value);
				}
			}

			/* Table Details */
			serverInputParams.put("readOnly", request.getAttribute("readOnly"));
			Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
			String searchCriteria = null;
			if(!serverInputParams.has("sortColumn")) {
				serverInputParams.put("sortColumn", tableDetails.get("SORTCOLUMN"));
				serverInputParams.put("sortOrder", tableDetails.get("SORTORDER"));
				serverInputParams.put("sortTableName", "ADSMComputerGeneralDetails");
			}

			JSONArray selectedIdList = new JSONArray();
			JSONArray selectedNameList = new JSONArray();
			serverInputParams.put("selectedObjectIdList", selectedIdList);
			serverInputParams.put("selectedObjectNameList", selectedNameList);
			Long machineType = serverInputParams.getLong("machineType");
			// The server type is always "ms" here, whatever the machine type.
			serverInputParams.put("serverType", "ms");

			Properties timePeriod = ServerEventFetch.getTime(machineType, false);

			serverInputParams.put("eventfetchmodes", new JSONArray("[{\"name\":\"Realtime\",\"value\":3}, {\"name\":\"Schedule\",\"value\":2}]"));
			serverInputParams.put("selectedmode", 2);

			serverInputParams.put("hours", new JSONArray((String) timePeriod.get("hours")));
			serverInputParams.put("minutes", new JSONArray((String) timePeriod.get("minutes")));
			timePeriod = ServerEventFetch.getTime(machineType, true);
			serverInputParams.put("agenthours", new JSONArray((String) timePeriod.get("hours")));
			serverInputParams.put("agentminutes", new JSONArray((String) timePeriod.get("minutes")));
			serverInputParams.put("agentAvail", true);
			/* License Details */
			Integer licenseCount = MSHandler.getLicenseCount(16L);
			String licenseType=LicenseUtil.getLicenseType();

			JSONObject alertInputParams = new JSONObject();
			
			// The license test is checked before the 1024 exclusion. Unlike getServers, a zero
			// count shows the alert without consulting isRemotelicensed.
			if(((licenseType != null)&&(licenseType.equals("F") || licenseType.equals("T"))) || licenseCount == 0 ) {
				if(!MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(1024L))) {
					String learnMore = rb.getString("adap.configuratoin.view_servers.view_member_servers.learn_more.button_text");

					if (licenseCount == 0) {
						ReportUtil.formJSONObject(alertInputParams, new String[] {"message", "type" }, new String[] {rb.getString("adap.configuration.view_servers.view_member_servers.need_to_purchase.text.zero_count") + learnMore, "info" });
					} else {
						ReportUtil.formJSONObject(alertInputParams, new String[] { "message", "type" }, new String[] { rb.getString("adap.configuration.view_servers.view_member_servers.need_to_purchase.text") + learnMore, "info" });
					}
				}
			}

			serverInputParams.put("alertInputParams", alertInputParams);

			/* Table Column List && Search Criteria */
			ArrayList<HashMap<String, Object>> tableAllColumnList = getVisibleColumnList(cvId, true, true, true, serverInputParams.optString("sortColumn"), serverInputParams.optString("sortOrder"), rb);
			Boolean isSearch = false;
			// Same settings as getServers except that isValue is true, which changes how
			// CommonUtil.sanitizeInputUsingCrit treats the terms.
			searchCriteria = getSearchCriteria(serverInputParams,tableAllColumnList, true, true, true, false);
			if(searchCriteria != null) {
				isSearch = true;
			}

			getRangeList(serverInputParams);
			HashMap<String, Object> addnParamsMap = new HashMap<>();
			// The page size is copied as it stands, with no custom-label conversion as in
			// getServers.
			ReportUtil.setMap(addnParamsMap, new String[] {"sortColumn","sortOrder","tableName","noOfObjects","startIndex"}, new Object[] {serverInputParams.get("sortColumn"),serverInputParams.optString("sortOrder"),serverInputParams.get("sortTableName"),serverInputParams.get("rangeValue"),serverInputParams.get("startValue")});

			String action = serverInputParams.optString("filterAction");
			if (action == null) {
				action = "All";
			}


			Boolean isFilterAction = false;
			// A missing filter means "All"; any other value than "all" marks the list as filtered.
			if (action == null || action.equalsIgnoreCase("")) {
				action = "All";
			}
			else if (!action.equalsIgnoreCase("all")) {
				isFilterAction = true;
			}

			@SuppressWarnings("unused")
			Boolean readOnly = serverInputParams.optBoolean("readOnly");
			// GPO status is never queried for workgroups and is always reported as false.
			serverInputParams.put("gpoStatus", false);

			/* Table Panel */
			JSONObject serverTabMap = getServerInputModalList(serverInputParams.getLong("machineType"), rb);
			serverInputParams.put("tabList", serverTabMap.get("inputModalList"));

			long[] machineTypes = null;
			// Without a filter action, machineTypes stays null and that null goes to both the
			// count and the row query.
			if (isFilterAction) {
				machineTypes = ServerConfigAPI.getMachineTypes(serverInputParams.optString("machineType"), action);
			}

			int count = ServerConfigAPI.getConfiguredWorkGroupCount(machineTypes, searchCriteria, null ,action);
			serverInputParams.put("totalCount", count);
			serverInputParams.put("isSearch", isSearch);
			serverInputParams.put("tableName", "serverTable_" + cvId);
			serverInputParams.put("addServerTxt", rb.getString("adap.SelectFileServer.Add_Server"));
			serverInputParams.put("isFilterAction", isFilterAction);
			serverInputParams.put("showDomainFilter", true);

			serverInputParams.put("pageHeaderText", rb.getString("adap_ServerConfig.workgroup_configuration"));
			serverInputParams.put("tabHeaderText", rb.getString("adap.Configuration.tree_component.configured_workgroup"));
			ArrayList<HashMap<String, Object>> serverList = new ArrayList<HashMap<String, Object>>();
			if (count > 0) {
				serverList = ServerConfigAPI.getConfiguredWorkGroup(machineTypes, serverInputParams, searchCriteria,  null, action);
			}
			if (count == 0) {
				// Type 4096 gets a fixed empty-table text; other types use the text from the
				// table-view row.
				if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(4096L))) {
					serverInputParams.put("emptyTableMessage", rb.getString("adap_ServerConfig.no_workstation_are_configured"));
				} else {
					serverInputParams.put("emptyTableMessage", rb.getString(tableDetails.get("EMPTY_TABLE_MESSAGE")));
				}
				serverInputParams.put("emptyTableAction", "emptyTableAction");
				serverInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_configure"));
				serverInputParams.put("showAuditPolicyFilter", false);
			}
			if (message != null) {
				serverInputParams.put("message", message);
				serverInputParams.put("type", msgType);
			}
			serverInputParams.put("errorMessages", errorsObject);
			HashMap<String, Object> returnListMap = new HashMap<>();
			/* Data Inflate */
			JSONObject resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, serverList, tableAllColumnList, serverInputParams, rb);
			JSONObject tableData = resultObj.getJSONObject("tableData");
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),
					4,"Configuration",rb.getString("adap.ConfigureComputerAction.audit_entry.get_configured_wgserver"),
					8,8,"adap.ADAPUserAuditSeverities.audit_name.view_list_of_computers","-"}));
			returnListMap.put("serverData", tableData.get("tableDataList"));
			returnListMap.put("serverColumnList", tableAllColumnList);
			returnListMap.put("serverInputParams", serverInputParams);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Plain list entry point: no message and an empty error object.
	 */
	public void listWGServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		listWGServers(request, response, null, null, new JSONObject());
	}

	/**
	 * Creates or updates workgroups from the request JSON and then always re-renders with
	 * listWGServers, passing any per-machine errors. A missing "JSONString" leaves an empty
	 * object, whose empty domainName fails the workgroup check, so the request ends as a failure
	 * message.
	 */
	public void addWGServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonObj = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String message = null;
		String msgType = "success";
		JSONObject errorObjects=new JSONObject();
		try{
			if(request.getParameter("JSONString") != null) {
			jsonObj = new JSONObject(request.getParameter("JSONString"));
			}
			String workgroup = jsonObj.optString("domainName");
			if(!(workgroup.equalsIgnoreCase("workgroup"))){
				throw (new Exception("ACCESS DENIED"));
			}
			String action=jsonObj.optString("action");
			HashMap<String,Object> inputMap=new HashMap<>();
			JSONArray shareDetails=new JSONArray();			
			// Only the presence of "isShareAvailable" matters, not its value. When it is present,
			// "shareArray" must exist, since getJSONArray throws otherwise.
			if(jsonObj.has("isShareAvailable")){
				shareDetails=jsonObj.getJSONArray("shareArray");
			}
			if(action.equalsIgnoreCase("create")){
				// Converts the fetch interval to minutes: 2 hours and 30 minutes give 2*60 + 30 =
				// 150.
				Long timeInterval=Long.parseLong(jsonObj.optString("eventfetchhour"))*60L + Long.parseLong(jsonObj.optString("eventfetchminutes"));
			    WorkgroupCommunicationHandler handler = new WorkgroupCommunicationHandler(jsonObj);
				// WorkgroupCommunicationHandler splits the requested machines into workgroup and
				// non-workgroup groups. Only workgroup machine names are saved, as one array under
				// NAME. If none qualify, nothing is saved and message stays null.
				Map<Boolean, List<Machine>> partitionedMachines = handler.processWorkgroups();
			    Machine[] wgMachines = handler.getWorkgroupMachines(partitionedMachines);
			    Machine[] nonWgMachines = handler.getNonWorkgroupMachines(partitionedMachines);
				String[] wgName = Arrays.stream(wgMachines) .map(machine -> machine.getName()).collect(Collectors.toList()).toArray(new String[0]);
				if (wgName.length > 0)
				 { 
					 ReportUtil.setMap(inputMap, new String[]{"NAME", "USERNAME", 
							 "PASSWORD", "IS_POLICY_NEEDED", "MACHINE_TYPE", "TIME_PERIOD", "SHARE_DETAILS", "IS_SACL_NEEDED", "ISINHERITED"}, new Object[]{wgName, jsonObj.optString("wgUserName"), jsonObj.optString("wgPassword"), jsonObj.getBoolean("isPolicyNeed"), 
								 jsonObj.getLong("machineType"), timeInterval.toString(), shareDetails, jsonObj.getBoolean("isSACLSet"), 0});
					 message = WorkGroupHandler.addOrModifyWorkgroup(request, inputMap); 
				}

				 JSONArray warningsArray = new JSONArray();
				 JSONArray errorsArray = new JSONArray();
				 JSONArray infoArray = new JSONArray();
				// Each rejected machine is grouped by the severity its error handler reports:
				// "warning", "severe", or anything else as info. Each group is then rendered as
				// one list item with its own reason.
				for (Machine nonWgMachine : nonWgMachines) {
					if(nonWgMachine.getErrHdlr().getSeverityLevel(nonWgMachine.getName()).equalsIgnoreCase("warning"))
						warningsArray.put(nonWgMachine.getName());
					else if(nonWgMachine.getErrHdlr().getSeverityLevel(nonWgMachine.getName()).equalsIgnoreCase("severe"))
						errorsArray.put(nonWgMachine.getName());
					else
						infoArray.put(nonWgMachine.getName());
				}				
				StringBuilder sb = new StringBuilder();
				sb.append(rb.getString("adap.ConfigureComputerAction.Error_While_Adding_workgroup"));
				sb.append("<div align=\"left\"><ol>");
		
				if(!errorsArray.isEmpty()){
					sb.append("<li>");
					sb.append(errorsArray.join(",")).append(" ").append(rb.getString("adap.native_error.CommonUtil.Some_Authentication_missing")).append("</li>");
				}
				if(!warningsArray.isEmpty()){
					sb.append("<li>");
					sb.append(warningsArray.join(",")).append(" ").append(rb.getString("adap.agent.status.rpc_unavailable")).append("</li>");
				}
				if(!infoArray.isEmpty())
				{
					sb.append("<li>");
					sb.append(infoArray.join(",")).append(" ").append(rb.getString("adap.native_error.CommonUtil.are_domain_joined")).append("</li>");
				}
				sb.append("</ol></div>");
                // The list markup is always built but stored under "errors" only when at least one
                // machine was rejected.
                if (!errorsArray.isEmpty() || !warningsArray.isEmpty() || !infoArray.isEmpty()) {
                    errorObjects.put("errors", sb.toString());
                }
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",message,8,8,"adap.ADAPUserAuditSeverities.audit_name.add_computers",rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.added_workgroup", new String [] {Arrays.toString(wgName)})}));
			}
			else if(action.equalsIgnoreCase("update")){
				// Updates an existing workgroup by "computerId" with the same interval arithmetic.
				// The NAME and ISINHERITED entries used on create are left out.
				Long timeInterval=Long.parseLong(jsonObj.optString("eventfetchhour"))*60L + Long.parseLong(jsonObj.optString("eventfetchminutes"));
				ReportUtil.setMap(inputMap, new String[]{"COMPUTER_ID", "USERNAME", "PASSWORD", "MACHINE_TYPE", "TIME_PERIOD", "IS_POLICY_NEEDED", "SHARE_DETAILS", "IS_SACL_NEEDED"},
						new Object[]{jsonObj.getLong("computerId"),jsonObj.optString("wgUserName"), jsonObj.optString("wgPassword"), jsonObj.getLong("machineType"), timeInterval.toString(), jsonObj.getBoolean("isPolicyNeed"), shareDetails, jsonObj.getBoolean("isSACLSet")});
				message = WorkGroupHandler.addOrModifyWorkgroup(request, inputMap);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",message,8,8,"adap.ADAPUserAuditSeverities.audit_name.add_computers",rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.updated_workgroup")}));
			}

			// A license-exceeded text downgrades the outcome to info. Exceptions set failure in
			// the catch block instead.
			if (message!=null&&(message.contains("License Exceeds"))) {
				msgType = "info";
			}
		}catch (Exception ex) {
			msgType = "failure";
			message = ex.getMessage();
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",message,8,16,"adap.ADAPUserAuditSeverities.audit_name.add_computers",rb.handleGetObject("adap.ConfigureComputerAction.audit_entry.updated_workgroup_failed")}));
			ex.printStackTrace();
		}
		listWGServers(request, response, message, msgType, errorObjects);
	}

	/**
	 * Applies enable, disable, delete or a time-period change to the selected workgroups and
	 * re-renders with listWGServers. The same workgroup-domain check as addWGServers applies
	 * first.
	 */
	public void updateWGServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonObj = new JSONObject();
		JSONObject serverInputParams = null;
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String message = null;
		String msgType = "success";
		ArrayList<Object> computerIdList = null;
		try{
			if(request.getParameter("JSONString") != null) {
			jsonObj = new JSONObject(request.getParameter("JSONString"));
			}
			String workgroup = jsonObj.optString("domainName");
			if(!(workgroup.equalsIgnoreCase("workgroup"))){
				throw (new Exception("ACCESS DENIED"));
			}
			serverInputParams = jsonObj.getJSONObject("inputParams");
			String action = serverInputParams.optString("manageAction");
			computerIdList = (ArrayList<Object>) JSONUtil.JSONArrayToList(serverInputParams.optJSONArray("selectedObjectIdList"));
			if(( action.equalsIgnoreCase("Enable")) || (action.equalsIgnoreCase("Disable"))){
				// The schedule ids are fetched before the state change, and the return value is
				// discarded. The update is stamped with the current product sequence number.
				WorkGroupHandler.getScheduleIds(computerIdList);
				message = WorkGroupHandler.updateWorkGroup(computerIdList, action , null, null, ProductUniqueSeqGenerator.getCurrentSeqNumber());
				// A zero-count license reply is reported as info instead of success.
				if (message.equalsIgnoreCase(rb.getString("adap.configuration.view_servers.view_member_servers.need_to_purchase.text.zero_count"))) {
					msgType = "info";
				}
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",message,8,8,"adap.ADAPUserAuditSeverities.audit_name.add_computers",rb.getString("adap.ConfigureComputerAction.audit_entry.enabled_disabled_workgroup")}));
			}else if(action.equalsIgnoreCase("Delete")){
				message = WorkGroupHandler.deleteWorkgroup(computerIdList,request, new boolean[] {false});
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",message,8,8,"adap.ADAPUserAuditSeverities.audit_name.add_computers",rb.getString("adap.ConfigureComputerAction.audit_entry.deleted_workgroup")}));
			}else if(action.equalsIgnoreCase("timePeriodChange")){
				String timePeriod = serverInputParams.optString("timePeriod");
				int fetchMode = 2;
				if(serverInputParams.has("selectedmode")){
					// As with servers, a fetch mode of 2 is assumed unless "selectedmode" is sent.
					// Here getInt is used, so a non-integer value throws.
					fetchMode = serverInputParams.getInt("selectedmode");
				}
				message = WorkGroupHandler.updateWorkGroup(computerIdList, action , fetchMode,timePeriod, ProductUniqueSeqGenerator.getCurrentSeqNumber());
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",message,8,8,"adap.ADAPUserAuditSeverities.audit_name.add_computers",rb.getString("adap.ConfigureComputerAction.audit_entry.event_fetch_changed_workgroup")})); 
			}
			// The agentless-interval key is replaced with a translated text containing the minimum
			// interval for this workgroup machine type.
			if (message.contains("adap.MSHandler.agentless_servers_fetch_interval_changed_install_agent")) {
				Long minTime = ServerEventFetch.getMinTime(4194304L, false);
				message = rb.handleGetObject("adap.MSHandler.agentless_servers_fetch_interval_changed_install_agent", new String[] {minTime.toString()});
				msgType = "info";
			}else if(message.contains("License Exceeds")){
				msgType = "info";
			}
		}catch (Exception ex) {
			msgType = "failure";
			message = ex.getMessage();
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {request.getSession().getAttribute("CREDENTIAL"),4,"Configuration",message,8,8,"adap.ADAPUserAuditSeverities.audit_name.add_computers",rb.getString("adap.ConfigureComputerAction.audit_entry.updated_workgroup_failed")}));
			ex.printStackTrace();
		 }
		listWGServers(request, response, message, msgType, new JSONObject());
	}

	/**
	 * Returns one workgroup's stored settings to fill the edit form. It uses the same
	 * workgroup-domain check and requires a numeric "computerId". Any failure is only printed, so
	 * no response is sent.
	 */
	public void modifyWGServers(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonObj = new JSONObject();
		ResourceBundleMgr.getInstance().getBundle(request);
		Long computerId=null;
		try{
			if(request.getParameter("JSONString") != null) {
				jsonObj = new JSONObject(request.getParameter("JSONString"));
			}
			String workgroup = jsonObj.optString("domainName");
			if(!(workgroup.equalsIgnoreCase("workgroup"))){
				throw (new Exception("ACCESS DENIED"));
			}
			JSONObject wgDetails=new JSONObject();
			computerId=jsonObj.getLong("computerId");
			Properties computerProperties = WorkGroupHandler.getWorkGroupProps(computerId);
			wgDetails.put("computerId",computerId);
			wgDetails.put("workgroupName",computerProperties.get("DEVICE_NAME"));
			JSONArray shareDetails = WorkGroupHandler.getShareDetails((String)computerProperties.get("DEVICE_NAME"));
			wgDetails.put("shareArray",shareDetails);
			// The share flag is derived from whether the stored shares array has any entries.
			if(shareDetails.length()>0)
				wgDetails.put("isShareAvailable", true);
			else
				wgDetails.put("isShareAvailable", false);

			wgDetails.put("wgMUserName",computerProperties.get("USER_NAME"));
			Long timePeriod = (Long)computerProperties.get("TIME_PERIOD");
			// Splits the stored minutes back into hours and minutes, the reverse of addWGServers:
			// 150 gives 2 hours and 30 minutes.
			wgDetails.put("eventfetchhourM",timePeriod/60L);
			wgDetails.put("eventfetchminutesM",timePeriod%60L);
			wgDetails.put("machineType", computerProperties.get("MACHINE_TYPE"));
			HashMap<String, Object> returnListMap = new HashMap<>();
			returnListMap.put("serverInputParams", wgDetails);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Decides whether licensing is covered by an integrated product. It returns true only when the
	 * parent application name matches one of two values (the second only for machine type 4096),
	 * the product details lookup succeeds, and the inherited-host check returns no "eMESSAGE". A
	 * JSONException is printed and the result is false.
	 */
	private boolean isRemotelicensed(Long machineType) {
		String parentAppName = com.calvodex.ads.fw.util.CommonUtil.getParentAppName();
		if(parentAppName!=null && (parentAppName.equals("CalvoDex Log360")||(parentAppName.equals("CalvoDex Integrated Solutions")&&machineType==4096))) {
			try {
				JSONObject productDetails = IntegrationUtil.getProductDetails("CalvoDex EventLog Analyzer");
				// Counts the configured inherited hosts of this type under the product's sequence
				// id. The license check then weighs that count against the same sequence id.
				Integer enableDeviceCount = ServerConfigAPI.getConfiguredInheritedHostCount(new long[] {new Long(machineType.toString())}, productDetails.optString("SEQUENCE_ID"));
				JSONObject licenseStatus =  InheritedHostHandler.checkISValidAction(productDetails.optString("SEQUENCE_ID"),enableDeviceCount,new Long(machineType.toString()));
				if(!licenseStatus.has("eMESSAGE")) {	
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
}
