/*
 * Serves the web screens for global exclude rules, reading each request's JSON from the
 * "JSONString" parameter and writing a JSON reply. getExcudeConfigData and saveExcudeConfigData
 * both end in getExcludeConfig, which builds the paged rule table plus the dropdown lists and
 * default form values. Saving adds, modifies or deletes rows in AUDExcludeRules, stamps the agent
 * exclude configuration and starts a background sync, then re-renders the table with a status
 * message. getEventVariables separately returns the rule variables that apply to one event number.
 * The class is a lazily created singleton.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.config;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventVariablesAPI;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.config.GlobalExcludeConfig;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalExcludeConfigHandler {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile GlobalExcludeConfigHandler instance = null;
	/**
	 * Shared bundle that turns stored keys into display text for variables, messages and table
	 * columns.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	private static final EventVariablesAPI EVENT_VARIABLES_API = EventVariablesAPI.getInstance();

	/**
	 * Checks for null twice, once outside and once inside the class lock, so only the first
	 * callers pay for locking and only one instance is ever made.
	 */
	public static GlobalExcludeConfigHandler getInstance() {
		if(instance==null){
            synchronized (GlobalExcludeConfigHandler.class) {
                if(instance==null){
                	instance = new GlobalExcludeConfigHandler();
                }
            }
        }
        return instance;
	}

	private GlobalExcludeConfigHandler(){
		return;
	}

	/**
	 * Entry point for the initial table view: no message is passed, so the reply carries no
	 * status. Failures are only printed, and then no response body is written.
	 */
	public void getExcudeConfigData(HttpServletRequest request, HttpServletResponse response){
		try{
			getInstance().getExcludeConfig( request, response, null, null );
		}
		catch(final Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Answers which variables can be used in a rule for the posted eventNumber, and supplies the
	 * form's starting values for a new or edited rule. Any exception, including a missing
	 * excludeTableInputParams, is printed and leaves the response unwritten.
	 */
	public void getEventVariables(HttpServletRequest request, HttpServletResponse response){
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		Boolean msgType = true;
		HashMap < String, Object > returnListMap = new HashMap<>();
		try{
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject excludeTableInputParams = null;
			excludeTableInputParams = reportReqData.optJSONObject("excludeTableInputParams");
			String eventId = reportReqData.optString("eventNumber");
			JSONObject ruleData = reportReqData.has("excludeRuleData") ? reportReqData.getJSONObject("excludeRuleData") : null;
			// Integer.parseInt makes a non-numeric eventNumber throw here, before any SQL is
			// built, so the request falls into the catch.
			EVENT_VARIABLES_API.getEventVarMapping(Integer.parseInt(eventId), 1L);
			// Finds the categories mapped to the event in AUDEVTVARACTIONMAPPING, then lists each
			// distinct variable name and display-name pair of those categories.
			String query = CustomReportUtil.queryBuilder(new String[] { "SELECT B.VARIABLE_NAME,B.VARIABLE_DISPLAY_NAME FROM AUDCATEGORYVARIABLES A JOIN AUDRULEVARIABLES B ON A.VARIABLE_ID=B.VARIABLE_ID WHERE CATEGORY_ID IN (SELECT CATEGORY_ID FROM AUDEVTVARACTIONMAPPING WHERE EVENT_ID=", eventId, " GROUP BY CATEGORY_ID) GROUP BY B.VARIABLE_NAME,B.VARIABLE_DISPLAY_NAME" });
			JSONArray variableList = new JSONArray();
			connection = RelationalAPI.getInstance().getConnection();
			statement = connection.createStatement();
			resultSet = QueryUtil.executeQuery("Get Column Details for Custom Reports", statement, query);

			while( resultSet.next() ){
				JSONObject hashtable = new JSONObject();
				// Both columns go through the bundle, so the "value" sent back is the resolved
				// text of VARIABLE_NAME, not the raw column.
				hashtable.put("name",rb.getString(resultSet.getString("VARIABLE_DISPLAY_NAME")));
				hashtable.put("value",rb.getString(resultSet.getString("VARIABLE_NAME")));

				variableList.put(hashtable);
			}

			// No variables means the event number is not mapped to any category. The caller gets
			// only excludeTableInputParams with type false and a prompt to enter a valid event
			// number.
			if(variableList.length() == 0){
				excludeTableInputParams.put("message",rb.getString("adap.config.excludeconfig.type_valid_event_number"));
				excludeTableInputParams.put("type",false);
				msgType = false;
			} else {
				excludeTableInputParams.put("type",true);
			}
			if( msgType ){
				JSONArray operatorList = GlobalExcludeConfig.getInstance().getOperatorList();
				JSONObject excludeRuleData = new JSONObject();
				// When an edit is in progress, the client's own rule data is echoed back
				// unchanged. Otherwise the defaults for a new rule are built.
				if(ruleData!=null && ruleData.get("action").toString().equals("modify") ){
					excludeRuleData = ruleData;
				}
				else{
					// The variable list is known to be non-empty here, because msgType is true
					// only when rows were found.
					excludeRuleData.put("selectedOperatorId",operatorList.getJSONObject(0).optString("value"));
					excludeRuleData.put("selectedVariableId",variableList.getJSONObject(0).optString("value"));
					excludeRuleData.put("selectedMachineType",21);
					excludeRuleData.put("selectedEventNumber",eventId);
					JSONArray machineTypeList = GlobalExcludeConfig.getInstance().getMachineTypeList();
					// Preselects the first three machine types as one comma-joined string. For
					// example, values a, b and c give "a,b,c".
					excludeRuleData.put("selectedMachineTypeText",machineTypeList.getJSONObject(0).optString("value")+","+machineTypeList.getJSONObject(1).optString("value")+","+machineTypeList.getJSONObject(2).optString("value"));
					excludeRuleData.put("action","add");
				}
				JSONObject excludeConfigData = new JSONObject();
				excludeConfigData.put("variableList",variableList);
				returnListMap.put("excludeConfigData",excludeConfigData);
				returnListMap.put("excludeRuleData",excludeRuleData);
				returnListMap.put("excludeTableInputParams",excludeTableInputParams);
			} else {
				returnListMap.put("excludeTableInputParams",excludeTableInputParams);
			}
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap < String, Object > (returnListMap)));
		}
		catch(final Exception ex){
			ex.printStackTrace();
		}
		finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Builds the full table reply in this order: sort defaults, search validation, range, visible
	 * columns, total count, page rows, table rendering, then the dropdowns and default rule. A
	 * non-null message comes only from the save path and is attached with its msgType.
	 */
	private void getExcludeConfig( HttpServletRequest request, HttpServletResponse response, String message, Boolean msgType ) throws Exception {
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject excludeTableInputParams = null;
		excludeTableInputParams = reportReqData.optJSONObject("excludeTableInputParams");
		if( excludeTableInputParams == null ){
			excludeTableInputParams = new JSONObject();
		}

		JSONObject excludeConfigData = new JSONObject();
		String uvhString = "AUDCVConfig:cv_id:15041";
		// Resolves the custom-view id that keys the table's column and sort configuration.
		final Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig",
				uvhString);

		Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
		DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
		HashMap < String, String > tableDetails = new HashMap< String, String > ();
		// Copies every column of the first config row into a string map. String.valueOf stores a
		// null column as the text "null".
		if(!dob.isEmpty()) {
			Row row = dob.getFirstRow("AUDTableViewConfig");
			List< ? > columnNames = row.getColumns();
			for (int i = 0; i < columnNames.size(); i++) {
				String key = String.valueOf( columnNames.get(i) );
				String value = String.valueOf(row.get((String)(columnNames.get(i))));
				tableDetails.put(key, value);
			}

		}

		// Without a config row, the map has no TABLE_VIEW_ID, and parseLong throws, ending the
		// request with an exception.
		Long tableId = Long.parseLong(tableDetails.get("TABLE_VIEW_ID"));
		// Stored sort settings apply only when the client sent no sortColumn, so a user-chosen
		// sort survives paging and reloads.
		if( !excludeTableInputParams.has("sortColumn") ){
			excludeTableInputParams.put("sortColumn",tableDetails.get("SORTCOLUMN"));
			excludeTableInputParams.put("sortOrder",tableDetails.get("SORTORDER"));
			excludeTableInputParams.put("sortTableName", "AUDExcludeRules");
		}
		JSONObject resultObj = new JSONObject();
		JSONObject tableData = new JSONObject();
		ArrayList < HashMap < String, Object > > tableAllColumnList = new ArrayList < > ();
		HashMap < String, Object > returnListMap = new HashMap < > ();
		boolean isException = false;
		try {
			final JSONObject searchData = excludeTableInputParams.optJSONObject("searchData");
			// Validates the EVENT_NUMBER search term before querying. "12a" fails isNumeric, and
			// "99999999999" passes it but overflows parseInt into the catch. Both cases set
			// totalCount to -1 and isSearch to true, and skip the query entirely.
			if (searchData != null && searchData.has("EVENT_NUMBER") && StringUtils.isNotBlank((String) searchData.get("EVENT_NUMBER"))) {
				if(StringUtils.isNumeric((String) searchData.get("EVENT_NUMBER"))) {
					Integer.parseInt((String) searchData.get("EVENT_NUMBER"));
				}else {
					excludeTableInputParams.put("totalCount",-1);
					excludeTableInputParams.put("isSearch",true);
					isException = true;
				}
			}
		} catch (Exception e1) {
			excludeTableInputParams.put("totalCount",-1);
			excludeTableInputParams.put("isSearch",true);
			isException = true;
			e1.printStackTrace();
		}
		// Only a valid search reaches the database. Otherwise tableData stays empty and the column
		// list stays empty.
		if( !isException ) {
			ServerConfigHandler.getInstance().getRangeList(excludeTableInputParams);
			tableAllColumnList = ServerConfigHandler.getInstance().getVisibleColumnList(cvId, true, true, true, excludeTableInputParams.optString("sortColumn"), excludeTableInputParams.optString("sortOrder"), rb);
			// The count is computed with the same params and columns as the row fetch, so
			// totalCount matches the filtered result before paging.
			final Integer count = GlobalExcludeConfig.getInstance().getExcludeDataCount( excludeTableInputParams, tableAllColumnList );
			excludeTableInputParams.put("totalCount",count);
			ArrayList < HashMap < String, Object > > excludeDataList = GlobalExcludeConfig.getInstance().getExcludeData( excludeTableInputParams, tableAllColumnList );
			resultObj = EmberTableConfig.getInstance().getEmberTableData1(tableId, excludeDataList, tableAllColumnList, excludeTableInputParams,rb);
			tableData = resultObj.getJSONObject("tableData");
		}
		JSONArray eventIdList = GlobalExcludeConfig.getInstance().getEventNumberist();
		JSONArray operatorList = GlobalExcludeConfig.getInstance().getOperatorList();
		JSONArray machineTypeList = GlobalExcludeConfig.getInstance().getMachineTypeList();
		excludeConfigData.put("operatorList",operatorList);
		excludeConfigData.put("eventNumberList",eventIdList);
		excludeConfigData.put("machineTypeList",machineTypeList);
		final JSONObject excludeRuleData = new JSONObject();
		// The new-rule defaults take the second entry of the event and operator lists and the
		// first five machine types. Those lists must therefore hold at least two and five entries,
		// or getJSONObject throws.
		excludeRuleData.put("selectedEventNumber",eventIdList.getJSONObject(1).optString("value"));
		excludeRuleData.put("selectedOperatorId",operatorList.getJSONObject(1).optString("value"));
		excludeRuleData.put("selectedMachineType",21);
		excludeRuleData.put("selectedMachineTypeText",machineTypeList.getJSONObject(0).optString("value")+","+machineTypeList.getJSONObject(1).optString("value")+","+machineTypeList.getJSONObject(2).optString("value")+","+machineTypeList.getJSONObject(3).optString("value")+","+machineTypeList.getJSONObject(4).optString("value"));
		if ( message != null ) {
			excludeTableInputParams.put("message",message);
			excludeTableInputParams.put("type",msgType);
		}
		HashMap < String, Object > excludeTableData = new HashMap < > ();
		// Falls back to an empty object when validation skipped the query or the rendered table
		// has no rows key.
		excludeTableData.put("tableDataList", (tableData != null && tableData.has("tableDataList")) ? tableData.get("tableDataList") : new JSONObject());
		excludeTableData.put("tableColumnList",tableAllColumnList);
		returnListMap.put("excludeTableData",excludeTableData);
		returnListMap.put("excludeTableInputParams",excludeTableInputParams);
		returnListMap.put("excludeConfigData",excludeConfigData);
		returnListMap.put("excludeRuleData",excludeRuleData);
		JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap < String, Object > (returnListMap)));
	}

	/**
	 * Applies the action named in excludeRuleData ("add", "modify" or "delete"), then always
	 * re-renders the table with a success or failure message. An unrecognised action changes no
	 * rows but still triggers the agent update and sync.
	 */
	public void saveExcudeConfigData(HttpServletRequest request ,HttpServletResponse response) throws Exception {
		String message = rb.getString( "adap.config.excludeconfig.successfully.updated.the.exclude.rule" );
		Boolean msgType = true;
		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject excludeRuleData = reportReqData.optJSONObject("excludeRuleData");
			// Before inserting, looks for an existing rule with the same event, variable, value
			// and operator. A match is reported as a duplicate instead of being added.
			if( excludeRuleData.get("action").equals("add") ){
				Criteria criteria = new Criteria(Column.getColumn("AUDExcludeRules", "EVENT_NUMBER"),excludeRuleData.get("selectedEventNumber"),0);
				criteria = criteria.and(new Criteria(Column.getColumn("AUDExcludeRules", "VARIABLE_NAME"),excludeRuleData.get("selectedVariableId"),2));
				criteria = criteria.and(new Criteria(Column.getColumn("AUDExcludeRules", "VALUE"),excludeRuleData.get("ruleValue"),2));
				criteria = criteria.and(new Criteria(Column.getColumn("AUDExcludeRules", "OPERATOR"),excludeRuleData.get("selectedOperatorId"),0));
				
				DataObject dataObj = CommonUtil.getPersistence().get("AUDExcludeRules",criteria);
				if( dataObj.isEmpty() ){
					DataObject newDataObj = CommonUtil.getPersistence().constructDataObject();
					Row ruleRow = new Row("AUDExcludeRules");
					ruleRow.set("EVENT_NUMBER",excludeRuleData.get("selectedEventNumber"));
					ruleRow.set("VARIABLE_NAME",excludeRuleData.get("selectedVariableId"));
					ruleRow.set("VALUE",excludeRuleData.get("ruleValue"));
					ruleRow.set("OPERATOR",excludeRuleData.get("selectedOperatorId"));
					ruleRow.set("IS_DEFAULT_RULE",0);
					// The OS version is chosen by the event number's digit count: "4624" has four
					// characters and gets 6, and "528" gets 5.
					if ( excludeRuleData.get("selectedEventNumber").toString().length() > 3 ) {
						ruleRow.set("OS_VERSION",6);
					} else {
						ruleRow.set("OS_VERSION",5);
					}
					ruleRow.set("MACHINE_TYPE_LONG", excludeRuleData.get("selectedMachineType"));
					ruleRow.set("MACHINE_TYPE",1);
					newDataObj.addRow(ruleRow);
					CommonUtil.getPersistence().add(newDataObj);
				} else {
					message = rb.getString( "adap.config.excludeconfig.already.the.same.exlude.exists" );
					msgType = false;
				}
			} else if ( excludeRuleData.get("action").equals("modify") ){
				// Runs the same four-field duplicate check with an extra RULE_ID condition on the
				// rule being edited. Only when nothing matches is the rule reloaded by its id and
				// overwritten. IS_DEFAULT_RULE is left as stored.
				Criteria criteria = new Criteria(Column.getColumn("AUDExcludeRules", "EVENT_NUMBER"),excludeRuleData.get("selectedEventNumber"),0);
				criteria = criteria.and(new Criteria(Column.getColumn("AUDExcludeRules", "VARIABLE_NAME"),excludeRuleData.get("selectedVariableId"),2));
				criteria = criteria.and(new Criteria(Column.getColumn("AUDExcludeRules", "VALUE"),excludeRuleData.get("ruleValue"),2));
				criteria = criteria.and(new Criteria(Column.getColumn("AUDExcludeRules", "OPERATOR"),excludeRuleData.get("selectedOperatorId"),0));
				criteria = criteria.and(new Criteria(Column.getColumn("AUDExcludeRules", "RULE_ID"),excludeRuleData.get("selectedRuleId"),1));
				DataObject dataObj = CommonUtil.getPersistence().get("AUDExcludeRules",criteria);
				if( dataObj.isEmpty() ){
					criteria = new Criteria(Column.getColumn("AUDExcludeRules", "RULE_ID"),excludeRuleData.get("selectedRuleId"),0);
					dataObj = CommonUtil.getPersistence().get("AUDExcludeRules",criteria);
					// If selectedRuleId names no row, this lookup yields nothing, and the
					// resulting exception is reported through the catch as an update error.
					Row ruleRow = dataObj.getFirstRow("AUDExcludeRules");
					ruleRow.set("EVENT_NUMBER",excludeRuleData.get("selectedEventNumber"));
					ruleRow.set("VARIABLE_NAME",excludeRuleData.get("selectedVariableId"));
					ruleRow.set("VALUE",excludeRuleData.get("ruleValue"));
					ruleRow.set("OPERATOR",excludeRuleData.get("selectedOperatorId"));
					if ( excludeRuleData.get("selectedEventNumber").toString().length() > 3 ) {
						ruleRow.set("OS_VERSION",6);
					} else {
						ruleRow.set("OS_VERSION",5);
					}
					ruleRow.set("MACHINE_TYPE_LONG", excludeRuleData.get("selectedMachineType"));
					ruleRow.set("MACHINE_TYPE",1);
					dataObj.updateRow(ruleRow);
					CommonUtil.getPersistence().update(dataObj);
				} else {
					message = rb.getString( "adap.config.excludeconfig.already.the.same.exlude.exists" );
					msgType = false;
				}
			} else if ( excludeRuleData.get("action").equals("delete") ) {
				// The ids arrive as a JSON array. Each element is cast to Integer, so any
				// non-integer id throws and the save reports an error.
				ArrayList<?> selectedRuleList = (ArrayList<?>) JSONUtil.JSONArrayToList(excludeRuleData.getJSONArray("selectedRuleIdList"));
				final Long id[] = new Long[excludeRuleData.getJSONArray("selectedRuleIdList").length()];
				for(int i=0;i<excludeRuleData.getJSONArray("selectedRuleIdList").length();i++) {
					final Integer temp = (Integer)selectedRuleList.get(i);
					id[i] = temp.longValue();
				}
				// Deletes every AUDExcludeRules row whose RULE_ID is in the selected list, in a
				// single call.
				Criteria criteria = new Criteria(Column.getColumn("AUDExcludeRules", "RULE_ID"),selectedRuleList.toArray(),8);
				CommonUtil.getPersistence().delete(criteria);
			}
			// Stamps the agent exclude configuration with the current time after any action, so
			// agents see that the exclude configuration has changed.
			AgentUtil.updateAgentConfigTableCommonConf( new ArrayList < >(), ManageAgentConfig.EXCLUDE_CONF, System.currentTimeMillis() );
			// Runs the agent sync on its own named thread so the HTTP reply does not wait for it.
			// Sync failures are not reflected in the message.
			final Thread thread = new Thread( new Runnable() {

				@Override
				public void run() {
					AgentSyncTaskUtil.synAgentConfiguration(ManageAgentConfig.EXCLUDE_CONF);
				}
			} );
			thread.setName("globalExcludeSyncAgentThread");

			thread.start();
		} catch(final Exception ex){
			// Any failure during the save replaces the message with the generic update error and
			// marks it as a failure.
			ex.printStackTrace();
			message = rb.getString( "adap.config.excludeconfig.error.while.updating.the.rule" );
			msgType = false;
		}
		// Called outside the try, so exceptions while rebuilding the table propagate to the caller
		// instead of being printed.
		getInstance().getExcludeConfig(request,response,message,msgType);
	}
}
