/*
 * Creates, copies, updates, deletes and reads audit actions. Each action is stored as one
 * AUDAction row, AUDGroup rows with AUDRule rows under each group, and, when advanced correlation
 * is on, AUDCorrelationRules rows. The write paths build rows from nested HashMap input and
 * collect them in one persistence DataObject before storing it. New child rows reach their parent
 * through the holder read from the new parent row's ID column. The read paths return a Hashtable,
 * or a JSONObject with editor data from setSelectValues, and order groups by PRIORITY_ID.
 * updateAction replaces groups and correlation rows by deleting and re-adding them, then asks
 * MonitorManager to refresh that action.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.schema.SchemaAPI;
import com.adventnet.sym.adsm.common.server.schema.SchemaClass;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class manages action through out its lifecycle - CRUD
 * 
 */

public class AuditActionHandler {

	/**
	 * Resource bundle loaded once when the class initializes. Only setSelectValues reads it, for
	 * its true/false labels; getActionDetails2 takes its own bundle as a parameter, which hides
	 * this field inside that method.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	/**
	 * Builds the action row, its correlation rows and its group and rule rows in one new
	 * DataObject and stores them with a single add call. Expects the keys ACTION_NAME,
	 * ACTION_DESCRIPTION, CATEGORY_ID, USE_ADV_CORRELATIONS and ACTION_GROUPS, plus TIME_INTERVAL
	 * and correlationVariables when correlation is on. Any exception is printed and rethrown, so a
	 * false result is never returned.
	 */
	public static boolean saveAction(HashMap actionMap) throws Exception {
		try {

			DataObject actionDataObject = CommonUtil.getPersistence()
					.constructDataObject();

			Row actionRow = new Row("AUDAction");
			actionRow.set("ACTION_NAME", (String) actionMap.get("ACTION_NAME"));
			actionRow.set("ACTION_DESCRIPTION", (String) actionMap
					.get("ACTION_DESCRIPTION"));
			// String.valueOf then parseLong accepts a Long, an Integer or a numeric String. For
			// example, 7, 7L and "7" all store 7L. A non-numeric value throws
			// NumberFormatException, which the catch rethrows.
			actionRow.set("CATEGORY_ID", Long.parseLong(String.valueOf(actionMap.get("CATEGORY_ID"))));
			
			Boolean useAdvCorrelations = (Boolean) actionMap.get("USE_ADV_CORRELATIONS");
			// This holder is set as ACTION_ID on every correlation, group and rule-parent row
			// built below. That is how those rows point at this action row, which has not been
			// stored yet.
			UniqueValueHolder actionIDHolder = (UniqueValueHolder) actionRow.get("ACTION_ID");

			// USE_ADV_CORRELATIONS, TIME_INTERVAL and OPERATOR 102 are set only on this branch.
			// When correlation is off, the row keeps whatever defaults the table gives those
			// columns.
			if (useAdvCorrelations) {
				actionRow.set("USE_ADV_CORRELATIONS", useAdvCorrelations);
				actionRow.set("TIME_INTERVAL",Long.parseLong(String.valueOf(actionMap.get("TIME_INTERVAL"))));
				actionRow.set("OPERATOR", 102);
				ArrayList rowList = getCorrelationRow(actionMap, (Object) actionIDHolder);
				for (Object object : rowList) {
					Row row = (Row) object;
					actionDataObject.addRow(row);
				}
			}

			actionDataObject.addRow(actionRow);
			// The return value of addActionGroups is not checked. If it fails partway, the rows it
			// added before the failure are still stored by the add call below.
			addActionGroups(actionMap, actionDataObject,
					(Object) actionIDHolder);
			CommonUtil.getPersistence().add(actionDataObject);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Makes one AUDCorrelationRules row per entry in actionMap's correlationVariables list, each
	 * with the given action ID and the entry as VARIABLE_ID. For example, a list [3, 8] yields two
	 * rows. The rows are returned but not stored. If the list is missing, iterating it throws; the
	 * exception is caught and printed, and an empty list is returned.
	 */
	public static ArrayList getCorrelationRow(HashMap actionMap, Object actionId) {	
		ArrayList rowList = new ArrayList();
		try {
			
			ArrayList correlationVariables = (ArrayList) actionMap.get("correlationVariables");
			for (Object object : correlationVariables) {
				Row row = new Row("AUDCorrelationRules");
				row.set("ACTION_ID", actionId);
				row.set("VARIABLE_ID", object);
				rowList.add(row);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowList;
	}
	
	/**
	 * Deletes every AUDCorrelationRules row whose ACTION_ID equals the argument. Returns true when
	 * the delete call completes, including when nothing matched. Returns false only when it
	 * throws, and that exception is printed, not propagated.
	 */
	public static boolean deleteCorrelationRows(Object actionId)
	{
		boolean isDeleted = false;
		try
		{
			Criteria deleteCriteria = new Criteria(Column.getColumn("AUDCorrelationRules", "ACTION_ID"), actionId, QueryConstants.EQUAL);
			CommonUtil.getPersistenceLite().delete(deleteCriteria);
			isDeleted = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return isDeleted;
	}
	
	/**
	 * Adds one AUDGroup row per ACTION_GROUPS entry and one AUDRule row per entry in each group's
	 * GROUP_RULES map, all to the caller's DataObject. Nothing is stored here. uniqueValueHolder
	 * is used as each group's ACTION_ID. It is a holder when saving a new action and a plain Long
	 * ID when updating an existing one.
	 */
	public static boolean addActionGroups(HashMap actionMap,
			DataObject actionDataObject, Object uniqueValueHolder) {
		try {

			TreeMap actionGroupMap = (TreeMap) actionMap.get("ACTION_GROUPS");
			Set actionGroupKeys = actionGroupMap.keySet();
			// Priorities start at 1 and rise by one per group, in the TreeMap's key order. With
			// String keys in natural order, "1", "10" and "2" would get priorities 1, 2 and 3.
			int priorityId = 1;
			Iterator actionGroupIterator = actionGroupKeys.iterator();
			while (actionGroupIterator.hasNext()) {

				String groupIdentifier = (String) actionGroupIterator.next();
				HashMap hashMapRow = (HashMap) actionGroupMap
						.get(groupIdentifier);

				Row groupRow = new Row("AUDGroup");
				groupRow.set("GROUP_NAME", (String) hashMapRow
						.get("GROUP_NAME"));
				groupRow.set("ACTION_ID", uniqueValueHolder);
				groupRow.set("PRIORITY_ID", priorityId++);
				String op = (String) hashMapRow.get("OPERATOR");
				// A group operator comes from OPERATOR, which must be a String, or else from
				// LOGIC_OPERATOR, which can be any type because it goes through String.valueOf. It
				// must parse as an int. LOGIC_OPERATOR is the key the read methods emit, so maps
				// built from their output also fit here.
				if(op==null && hashMapRow.get("LOGIC_OPERATOR") != null)
				{
					op=String.valueOf(hashMapRow.get("LOGIC_OPERATOR"));
				}
				if(op!=null)
				{
					groupRow.set("OPERATOR",Integer.parseInt(op));
				}
				// Each rule row gets this group's holder as GROUP_ID, which ties the rule to the
				// unsaved group row in the same DataObject.
				UniqueValueHolder groupUniqueValueHolder = (UniqueValueHolder) groupRow
						.get("GROUP_ID");

				HashMap groupMap = (HashMap) hashMapRow.get("GROUP_RULES");
				Set groupMapKey = groupMap.keySet();
				Iterator groupMapIterator = groupMapKey.iterator();
				while (groupMapIterator.hasNext()) {
					String ruleIdentifier = (String) groupMapIterator.next();
					HashMap hM = (HashMap) groupMap.get(ruleIdentifier);
					Row ruleRow = new Row("AUDRule");
					ruleRow.set("OPERATOR",Integer.parseInt(String.valueOf(hM.get("REL_OPERATOR"))));
					ruleRow.set("VARIABLE_ID",Long.parseLong(String.valueOf(hM.get("VARIABLE_ID"))));
					// VALUE_TEXT wins whenever the key is present, even if its value is null.
					// VALUE is read only when VALUE_TEXT is absent.
					if(hM.containsKey("VALUE_TEXT")){
						ruleRow.set("VALUE", (String) hM.get("VALUE_TEXT"));
					}
					else{
						ruleRow.set("VALUE", (String) hM.get("VALUE"));
					}
					ruleRow.set("GROUP_ID", groupUniqueValueHolder);

					actionDataObject.addRow(ruleRow);
				}
				
				// This check runs after the rules, so a group with no OPERATOR and no
				// LOGIC_OPERATOR gets 101. The group row is added to the DataObject after its rule
				// rows.
				if(groupRow.get("OPERATOR") == null)
				{
					//Default logic operator when none was given.
					groupRow.set("OPERATOR",101);
				}
				actionDataObject.addRow(groupRow);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing GROUP_RULES map or a non-numeric operator, returns
			// false. Rows added before the failure remain in the caller's DataObject.
			return false;
		}
	}

	/**
	 * Reads the action with its groups, rules and correlation rows, then builds fresh rows with
	 * new IDs in a second DataObject. The new rows keep the old names, operators, priorities and
	 * values, and the action takes newActionName. Stored with one add at the end, so an exception
	 * before then stores nothing. Every exception is printed and reported as false.
	 */
	public static boolean copyAction(Long actionId, String newActionName) {
		boolean status = false;
		try {
			Criteria criteria = new Criteria(Column.getColumn("AUDAction", "ACTION_ID"), actionId, QueryConstants.EQUAL);
			ArrayList tableList = new ArrayList();
			tableList.add("AUDAction");
			tableList.add("AUDGroup");
			tableList.add("AUDRule");
			tableList.add("AUDCorrelationRules");
			
			ArrayList joinList = new ArrayList();
			joinList.add("AUDCorrelationRules");
			DataObject dO = CommonUtil.getPersistence().get(tableList, joinList,criteria);

			DataObject copyActionDO = CommonUtil.getPersistence().constructDataObject();

			Row actionRow = dO.getRow("AUDAction");
			Row newActionRow = new Row("AUDAction");
			newActionRow.set("ACTION_NAME", newActionName);
			newActionRow.set("ACTION_DESCRIPTION", actionRow.get("ACTION_DESCRIPTION"));
			newActionRow.set("CATEGORY_ID", actionRow.get("CATEGORY_ID"));
			
			Boolean useAdvCorrelations = (Boolean) actionRow.get("USE_ADV_CORRELATIONS");
			UniqueValueHolder actionIDHolder = (UniqueValueHolder) newActionRow.get("ACTION_ID");

			// When copying with correlation on, CORRELATION_OPERATOR is also carried over.
			// saveAction and updateAction do not set that column.
			if (useAdvCorrelations) {
				newActionRow.set("USE_ADV_CORRELATIONS", useAdvCorrelations);
				newActionRow.set("TIME_INTERVAL",(Long) actionRow.get("TIME_INTERVAL"));
				newActionRow.set("OPERATOR", 102);
				Iterator corrItr = dO.getRows("AUDCorrelationRules");
				while (corrItr.hasNext()) {
					
					Row theRow = (Row) corrItr.next();
					Row newRow = new Row("AUDCorrelationRules");
					newRow.set("ACTION_ID", actionIDHolder);
					newRow.set("VARIABLE_ID", theRow.get("VARIABLE_ID"));
					newRow.set("CORRELATION_OPERATOR", theRow.get("CORRELATION_OPERATOR"));
					
					copyActionDO.addRow(newRow);
				}
			}
			
			copyActionDO.addRow(newActionRow);
			UniqueValueHolder actionValueHolder = (UniqueValueHolder) newActionRow.get("ACTION_ID");

			Iterator groupItr = dO.getRows("AUDGroup");
			while (groupItr.hasNext()) {
				Row theRow = (Row) groupItr.next();
				Row newRow = new Row("AUDGroup");
				newRow.set("GROUP_NAME", theRow.get("GROUP_NAME"));
				newRow.set("OPERATOR", theRow.get("OPERATOR"));
				newRow.set("ACTION_ID", actionValueHolder);
				newRow.set("PRIORITY_ID", theRow.get("PRIORITY_ID"));
				UniqueValueHolder groupValueHolder = (UniqueValueHolder) newRow.get("GROUP_ID");

				// Rules are matched to their group through the source group's stored GROUP_ID. The
				// copied rules then get the new group's holder, so they attach to the copy and not
				// the original.
				Long OldGroupId = (Long) theRow.get("GROUP_ID");
				Criteria ruleCriteria = new Criteria(Column.getColumn("AUDRule", "GROUP_ID"), OldGroupId, QueryConstants.EQUAL);
				Iterator ruleiterator = dO.getRows("AUDRule", ruleCriteria);
				while (ruleiterator.hasNext()) {
					Row Rule = (Row) ruleiterator.next();
					Row ruleRow = new Row("AUDRule");
					ruleRow.set("GROUP_ID", groupValueHolder);
					ruleRow.set("VARIABLE_ID", Rule.get("VARIABLE_ID"));
					ruleRow.set("OPERATOR", Rule.get("OPERATOR"));
					ruleRow.set("VALUE", Rule.get("VALUE"));

					copyActionDO.addRow(ruleRow);

				}
				copyActionDO.addRow(newRow);
			}
			CommonUtil.getPersistence().add(copyActionDO);
			status = true;

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Overwrites name and description. CATEGORY_ID is left unchanged. The action row is updated
	 * first. Then the correlation rows are replaced or removed, all groups are deleted and rebuilt
	 * from actionMap, and the monitor cache is refreshed. These are separate persistence calls
	 * made in that order. Exceptions are printed and rethrown.
	 */
	public static boolean updateAction(HashMap actionMap, Long actionId)
			throws Exception {
		try {
			Criteria criteria = new Criteria(Column.getColumn("AUDAction", "ACTION_ID"), actionId, QueryConstants.EQUAL);
			DataObject actionDataObject = CommonUtil.getPersistence().get("AUDAction", criteria);
		
			Row actionRow = actionDataObject.getRow("AUDAction");
			actionRow.set("ACTION_NAME", (String) actionMap.get("ACTION_NAME"));
			actionRow.set("ACTION_DESCRIPTION", (String) actionMap.get("ACTION_DESCRIPTION"));
			
			Boolean useAdvCorrelations = (Boolean) actionMap.get("USE_ADV_CORRELATIONS");
			if (useAdvCorrelations) {
				actionRow.set("USE_ADV_CORRELATIONS", useAdvCorrelations);
				actionRow.set("TIME_INTERVAL",Long.parseLong(String.valueOf(actionMap.get("TIME_INTERVAL"))));
				actionRow.set("OPERATOR", 102);
				
				// New correlation rows are added only if the old ones were deleted without error.
				// Otherwise the existing rows stay.
				if( deleteCorrelationRows(actionId) == true )
				{
					DataObject newDataObject = CommonUtil.getPersistence().constructDataObject();
					
					// The existing Long ID is passed in place of a holder, because this action row
					// is already stored.
					ArrayList rowList = getCorrelationRow(actionMap, (Object) actionId);
					for (Object object : rowList) {
						Row row = (Row) object;
						newDataObject.addRow(row);
					}
					CommonUtil.getPersistence().add(newDataObject);
				}
			} else {
				// Turning correlation off resets OPERATOR to 101 and TIME_INTERVAL to 0. The
				// result of deleting the correlation rows is ignored here.
				actionRow.set("USE_ADV_CORRELATIONS", useAdvCorrelations);
				actionRow.set("OPERATOR", 101);
				actionRow.set("TIME_INTERVAL",0);
				
				deleteCorrelationRows(actionId);
			}
			actionDataObject.updateRow(actionRow);
			CommonUtil.getPersistence().update(actionDataObject);
			
			DataObject newDataObject = CommonUtil.getPersistence().constructDataObject();
			// Groups are re-added only when the delete succeeded, which prevents the new groups
			// from stacking on the old ones. If addActionGroups fails, any rows it built are still
			// added, and its false result is not checked.
			if (deleteActionGroups(actionId)) {
				addActionGroups(actionMap, newDataObject, actionId);
				CommonUtil.getPersistence().add(newDataObject);
			}
			
			// Runs after all table changes, so the monitor refresh sees the updated rules.
			MonitorManager.getInstance().updateMonitorMap(actionId);		
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Deletes the AUDGroup rows whose ACTION_ID matches. Returns true when the call completes and
	 * false, after printing, when it throws.
	 */
	public static boolean deleteActionGroups(Long actionId) {
		try {
			Criteria criteria = new Criteria(
					Column.getColumn("AUDGroup", "ACTION_ID"), actionId,
					QueryConstants.EQUAL);
			CommonUtil.getPersistenceLite().delete(criteria);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Deletes the action only when no AUDMonitorActions row references it. Returns false both when
	 * the action is still in use and when any step throws.
	 */
	public static boolean deleteAction(Long actionId) {
		Boolean status = false;
		try{
			Criteria criteria = new Criteria(
					Column.getColumn("AUDMonitorActions", "ACTION_ID"),
					actionId, QueryConstants.EQUAL);
			DataObject monitors = CommonUtil.getPersistence().get(
					"AUDMonitorActions", criteria);
			int rowSize = 0;
			if (monitors.isEmpty()) {
				criteria = new Criteria(Column.getColumn("AUDAction",
						"ACTION_ID"), actionId, QueryConstants.EQUAL);
				CommonUtil.getPersistenceLite().delete(criteria);
				status = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			status=false;
		}

		return status;
	}
	
	/**
	 * Runs the same in-use check as deleteAction without deleting anything. Returns true only when
	 * no AUDMonitorActions row has this ACTION_ID, and false on error.
	 */
	public static boolean deleteEditCheck(Long actionId)
	{
		Boolean status = false;
		try{
			Criteria criteria = new Criteria(
					Column.getColumn("AUDMonitorActions", "ACTION_ID"),
					actionId, QueryConstants.EQUAL);
			DataObject monitors = CommonUtil.getPersistence().get(
					"AUDMonitorActions", criteria);
			if (monitors.isEmpty()) {
				status = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			status=false;
		}

		return status;
	}

	/**
	 * Reads one action with its groups, rules and correlation variables into a Hashtable. Groups
	 * go under ACTION_GROUPS as a list sorted by PRIORITY_ID, and each group's rules go in a
	 * GROUP_RULES list. Errors are printed, not thrown, and whatever was filled before the error
	 * is returned.
	 */
	public static Hashtable getActionDetails(Long actionId) throws Exception {

		Hashtable actionDetailsHashTable = new Hashtable();
		try {
			
			Criteria criteria = new Criteria(Column.getColumn("AUDAction",
					"ACTION_ID"), actionId, QueryConstants.EQUAL);
			ArrayList tableList = new ArrayList();
			tableList.add("AUDAction");
			tableList.add("AUDGroup");
			tableList.add("AUDRule");
			tableList.add("AUDRuleVariables");
			tableList.add("AUDCorrelationRules");

			ArrayList joinList = new ArrayList();
			joinList.add("AUDGroup");
			joinList.add("AUDRule");
			joinList.add("AUDRuleVariables");
			joinList.add("AUDCorrelationRules");
			DataObject actionDataObject = CommonUtil.getPersistence().get(
					tableList, joinList, criteria);

			// Hashtable.put throws NullPointerException on a null value. A null column, such as an
			// empty description or TIME_INTERVAL, therefore stops the build at that point. The
			// caller then gets a partial table.
			Row actionRow = actionDataObject.getRow("AUDAction");
			actionDetailsHashTable.put("CATEGORY_ID", actionRow.get("CATEGORY_ID"));
			actionDetailsHashTable.put("ACTION_ID", actionId);
			actionDetailsHashTable.put("ACTION_NAME", (String) actionRow
					.get("ACTION_NAME"));
			actionDetailsHashTable.put("ACTION_DESCRIPTION",
					(String) actionRow.get("ACTION_DESCRIPTION"));
			
			Boolean useAdvCorrelations = (Boolean) actionRow.get("USE_ADV_CORRELATIONS");
			actionDetailsHashTable.put("USE_ADV_CORRELATIONS", useAdvCorrelations);
			actionDetailsHashTable.put("TIME_INTERVAL", actionRow.get("TIME_INTERVAL"));
			
			if (useAdvCorrelations) {
				
				
				Criteria theCriteria = new Criteria(Column.getColumn("AUDCorrelationRules",
						"ACTION_ID"), actionId, QueryConstants.EQUAL);
				
				ArrayList varIDList = new ArrayList();
				
				Iterator interator = actionDataObject.getRows("AUDCorrelationRules", theCriteria);
				while (interator.hasNext()) {
					Row theRow = (Row) interator.next();
					varIDList.add(theRow.get("VARIABLE_ID"));
				}
				
				actionDetailsHashTable.put("correlationVariables", varIDList);
				
			}

			Criteria groupCriteria = new Criteria(Column.getColumn("AUDAction",
					"ACTION_ID"), actionId, QueryConstants.EQUAL);
			
			ArrayList groupList = new ArrayList();
			// Keyed by PRIORITY_ID so the output list is in ascending priority order, whatever
			// order the rows came back in. Two groups with the same priority keep only the last
			// one read.
			TreeMap groupListMap = new TreeMap();

			Iterator groupIterator = actionDataObject.getRows("AUDGroup",
					groupCriteria);
			while (groupIterator.hasNext()) {
			
				Row groupRow = (Row) groupIterator.next();
				Hashtable groupHashTable = new Hashtable();
				Long groupId = (Long) groupRow.get("GROUP_ID");
				Integer priorityId = (Integer) groupRow.get("PRIORITY_ID");
				groupHashTable.put("GROUP_ID", groupId);
				groupHashTable.put("GROUP_NAME", (String) groupRow.get("GROUP_NAME"));
				// The key names LOGIC_OPERATOR, REL_OPERATOR and VALUE match what addActionGroups
				// reads. However, groups and rules come out as lists, while addActionGroups
				// expects a TreeMap of groups and a HashMap of rules.
				groupHashTable.put("LOGIC_OPERATOR", groupRow.get("OPERATOR"));
				groupHashTable.put("PRIORITY_ID", priorityId);

				Criteria ruleCriteria = new Criteria(Column.getColumn(
						"AUDRule", "GROUP_ID"), groupId,
						QueryConstants.EQUAL);
				ArrayList rulesList = new ArrayList();

				Iterator ruleIterator = actionDataObject.getRows("AUDRule",
						ruleCriteria);
				while (ruleIterator.hasNext()) {
					Row ruleRow = (Row) ruleIterator.next();
					Hashtable ruleHashTable = new Hashtable();
					Long ruleId = (Long) ruleRow.get("RULE_ID");
					ruleHashTable.put("RULE_ID", ruleId);
					Long variableId = (Long) ruleRow.get("VARIABLE_ID");
					ruleHashTable.put("VARIABLE_ID", variableId);
					
					ruleHashTable.put("REL_OPERATOR", ruleRow.get("OPERATOR"));
					ruleHashTable.put("VALUE", (String) ruleRow.get("VALUE")); 
					rulesList.add(ruleHashTable);
				}
				groupHashTable.put("GROUP_RULES", rulesList);
				groupListMap.put(priorityId, groupHashTable);
			}
			
			Iterator mapIterator = groupListMap.entrySet().iterator();
			while(mapIterator.hasNext())
			{
				Map.Entry mapEntry = (Map.Entry)mapIterator.next();
				groupList.add((Hashtable)mapEntry.getValue());
			}
			actionDetailsHashTable.put("ACTION_GROUPS", groupList);

		} catch (Exception e) {
			new Exception("Error in Getting Action Details");
			e.printStackTrace();
		}
		return actionDetailsHashTable;
	}
	
	/**
	 * Builds the JSON used by an action editor. It holds the category's variables, relational
	 * operators, select options and a variable-type map. It also holds the action's own data when
	 * actionId is given, or empty defaults when actionId is null. Stored names and descriptions
	 * are passed through the given bundle. Errors are printed and a partial object is returned.
	 */
	public static JSONObject getActionDetails2(Long actionId, Long categoryId, AdventNetResourceBundle rb) throws Exception {

		JSONObject actionDetailsHashTable = new JSONObject();
		try {
			
			Category cat = AuditCatgoryAPI.getInstance().getCategoryObject(categoryId);
			ArrayList variablesList = cat.getVariablesList();
			
			// This call also adds a SELECT_VALUE_MAP entry to each single-select Hashtable in
			// variablesList. That happens before the loop below copies every key into the variable
			// JSON.
			HashMap variablesSelectInputTemp = setSelectValues(categoryId, variablesList);
			JSONObject variablesSelectInput = JSONUtil.mapToJSONObject(variablesSelectInputTemp);

			JSONArray variablesArray = new JSONArray();			
			JSONObject variablesObject = new JSONObject();		
			for(int i=0;i<variablesList.size();i++)
			{
				JSONObject variable = new JSONObject();
				Hashtable variableTable = (Hashtable)variablesList.get(i);
				Enumeration iter = variableTable.keys();
				while(iter.hasMoreElements()){
					String ele = String.valueOf(iter.nextElement());
					variable.put(ele,variableTable.get(ele));
				}
				variable.put("name",rb.getString(String.valueOf(variableTable.get("VARIABLE_DISPLAY_NAME"))));
				variable.put("value",variableTable.get("VARIABLE_ID"));
				
				// Maps each variable ID to a "datatype,inputType" string. For example, ID 5 with
				// datatype 1001 and input type TEXT gives "5" → "1001,TEXT". Each rule later uses
				// that string as the key into operators.
				variablesObject.put(String.valueOf(variableTable.get("VARIABLE_ID")), (variableTable.get("VARIABLE_DATATYPE")+","+variableTable.get("INPUT_TYPE")));
				variablesArray.put(variable);
			}
			
			HashMap relationalOperators = ActionConstants.getRelationalOperaions();
			JSONObject operators = JSONUtil.mapToJSONObject(relationalOperators);		
			
			// These defaults serve a new action. When actionId is given, the block below
			// overwrites them. TIME_INTERVAL is the string "0" here but the stored value type
			// there.
			actionDetailsHashTable.put("ACTION_GROUPS", new JSONArray());
			actionDetailsHashTable.put("ACTION_NAME", "");
			actionDetailsHashTable.put("ACTION_DESCRIPTION", "");				
			actionDetailsHashTable.put("CATEGORY_ID", categoryId);
			actionDetailsHashTable.put("USE_ADV_CORRELATIONS", false);
			actionDetailsHashTable.put("TIME_INTERVAL", "0");
			
			if(actionId != null){
				
				Criteria criteria = new Criteria(Column.getColumn("AUDAction",
						"ACTION_ID"), actionId, QueryConstants.EQUAL);
				ArrayList tableList = new ArrayList();
				tableList.add("AUDAction");
				tableList.add("AUDGroup");
				tableList.add("AUDRule");
				tableList.add("AUDRuleVariables");
				tableList.add("AUDCorrelationRules");
	
				ArrayList joinList = new ArrayList();
				joinList.add("AUDGroup");
				joinList.add("AUDRule");
				joinList.add("AUDRuleVariables");
				joinList.add("AUDCorrelationRules");
				DataObject actionDataObject = CommonUtil.getPersistence().get(
						tableList, joinList, criteria);
	
				Row actionRow = actionDataObject.getRow("AUDAction");
				actionDetailsHashTable.put("CATEGORY_ID", actionRow.get("CATEGORY_ID"));
				actionDetailsHashTable.put("ACTION_ID", actionId);
				actionDetailsHashTable.put("ACTION_NAME", rb.getString((String) actionRow
						.get("ACTION_NAME")));
				actionDetailsHashTable.put("ACTION_DESCRIPTION",
						rb.getString((String) actionRow.get("ACTION_DESCRIPTION")));
				
				Boolean useAdvCorrelations = (Boolean) actionRow.get("USE_ADV_CORRELATIONS");
				actionDetailsHashTable.put("USE_ADV_CORRELATIONS", useAdvCorrelations);
				actionDetailsHashTable.put("TIME_INTERVAL", actionRow.get("TIME_INTERVAL"));
				
				if (useAdvCorrelations) {
					Criteria theCriteria = new Criteria(Column.getColumn("AUDCorrelationRules",
							"ACTION_ID"), actionId, QueryConstants.EQUAL);
					
					JSONArray varIDList = new JSONArray();
					
					Iterator interator = actionDataObject.getRows("AUDCorrelationRules", theCriteria);
					while (interator.hasNext()) {
						Row theRow = (Row) interator.next();
						JSONObject ruleRow = new JSONObject();
						ruleRow.put("value",theRow.get("VARIABLE_ID"));
						varIDList.put(ruleRow);
					}
					
					actionDetailsHashTable.put("correlationVariables2", varIDList);					
				}
	
				Criteria groupCriteria = new Criteria(Column.getColumn("AUDAction",
						"ACTION_ID"), actionId, QueryConstants.EQUAL);
				
				JSONArray groupList = new JSONArray();
				TreeMap groupListMap = new TreeMap();
	
				Iterator groupIterator = actionDataObject.getRows("AUDGroup",
						groupCriteria);
				while (groupIterator.hasNext()) {
				
					Row groupRow = (Row) groupIterator.next();
					JSONObject groupHashTable = new JSONObject();
					Long groupId = (Long) groupRow.get("GROUP_ID");
					Integer priorityId = (Integer) groupRow.get("PRIORITY_ID");
					groupHashTable.put("GROUP_ID", groupId);
					// GROUP_CLASS joins "CLASS" with the group ID, so group 42 gives "CLASS42".
					groupHashTable.put("GROUP_CLASS", ("CLASS"+groupId));
					groupHashTable.put("GROUP_NAME", rb.getString((String) groupRow.get("GROUP_NAME")));
					groupHashTable.put("LOGIC_OPERATOR", groupRow.get("OPERATOR"));
					groupHashTable.put("PRIORITY_ID", priorityId);
	
					Criteria ruleCriteria = new Criteria(Column.getColumn(
							"AUDRule", "GROUP_ID"), groupId,
							QueryConstants.EQUAL);
					JSONArray rulesList = new JSONArray();
	
					Iterator ruleIterator = actionDataObject.getRows("AUDRule",
							ruleCriteria);
					while (ruleIterator.hasNext()) {
						Row ruleRow = (Row) ruleIterator.next();
						JSONObject ruleHashTable = new JSONObject();
						Long ruleId = (Long) ruleRow.get("RULE_ID");
						ruleHashTable.put("RULE_ID", ruleId);
						Long variableId = (Long) ruleRow.get("VARIABLE_ID");
						ruleHashTable.put("VARIABLE_ID", variableId);
						
						ruleHashTable.put("REL_OPERATOR", ruleRow.get("OPERATOR"));
						ruleHashTable.put("VALUE",(String) ruleRow.get("VALUE")); 
						// JSONObject.get throws when the key is missing. A rule whose variable is
						// not in this category, or whose type string has no operator entry, ends
						// the whole build through the outer catch.
						ruleHashTable.put("OPERATORS",operators.get(String.valueOf(variablesObject.get(String.valueOf(variableId)))));						
						// opt returns null for variables without select options, and putting null
						// removes the key. Such rules therefore have no SELECT_VALUE_LIST.
						ruleHashTable.put("SELECT_VALUE_LIST",variablesSelectInput.opt(String.valueOf(variableId)));
						
						rulesList.put(ruleHashTable);
					}
					groupHashTable.put("GROUP_RULES", rulesList);
					groupListMap.put(priorityId, groupHashTable);
				}
				
				Iterator mapIterator = groupListMap.entrySet().iterator();
				while(mapIterator.hasNext())
				{
					Map.Entry mapEntry = (Map.Entry)mapIterator.next();
					groupList.put((JSONObject)mapEntry.getValue());
				}
				actionDetailsHashTable.put("ACTION_GROUPS", groupList);
			}

			actionDetailsHashTable.put("variablesArray",variablesArray);
			actionDetailsHashTable.put("operators", operators);
			actionDetailsHashTable.put("variablesSelectInput",variablesSelectInput);
			actionDetailsHashTable.put("variablesObject",variablesObject);
			
		} catch (Exception e) {
			new Exception("Error in Getting Action Details");
			e.printStackTrace();
		}
		return actionDetailsHashTable;
	}
	
	/**
	 * For each SINGLE_SELECT variable, builds a list of {name, value} options keyed by VARIABLE_ID
	 * and returns those lists. As a side effect, it stores parallel VALUE and TEXT lists back into
	 * the variable's Hashtable as SELECT_VALUE_MAP. Other input types are skipped. A null
	 * INPUT_TYPE throws, and the exception reaches the caller.
	 */
	public static HashMap setSelectValues(Long categoryId, ArrayList variablesList)
	{
		HashMap variablesSelectInput = new HashMap();
		
		for(Object object:variablesList){
			Hashtable variableTable = (Hashtable)object;
			if (variableTable.get("INPUT_TYPE").toString().equalsIgnoreCase("SINGLE_SELECT")){
				
			String variableName = (String) variableTable.get("VARIABLE_NAME");
			Long variableType = (Long) variableTable.get("VARIABLE_DATATYPE");
			
			HashMap map = new HashMap();

			ArrayList selectList = new ArrayList();
			ArrayList valueList = new ArrayList();					
			ArrayList textList = new ArrayList();
			// The second test is a case-sensitive substring match. Any name containing
			// "ObjectClass" lists the category's schema classes, with their display names as the
			// option text.
			if (variableName.equalsIgnoreCase("ObjectClass") || variableName.contains("ObjectClass")) {
				String[] cats = AuditCatgoryAPI.getInstance().getCategoryObject(categoryId).getCategorySchemaClasses();
					for (String s : cats) {
						SchemaClass sc = SchemaAPI.getInstance().getSchemaClass(s);
						valueList.add(s);
						textList.add(sc.getCommonDisplayName());
						
						HashMap hM1 = new HashMap();
						hM1.put("name",sc.getCommonDisplayName());
						hM1.put("value",s);
						selectList.add(hM1);						
					}
			} else if (variableName.equalsIgnoreCase("adap.AUDRuleVariables.variable_name.Access_Mask")) {
				ArrayList accessMaskList = SchemaAPI.getInstance().getAccessMaskList(categoryId);
					for (int i = 0; i < accessMaskList.size(); i++) {
						Properties pro = (Properties) accessMaskList.get(i);
						// Only access masks whose VISIBLE property is "true", in any case, become
						// options.
						if (pro.getProperty("VISIBLE").equalsIgnoreCase("true"))
						{
							valueList.add(pro.getProperty("ACCESS_MASK"));
							textList.add(pro.getProperty("DISPLAY_NAME"));
							HashMap hM1 = new HashMap();
							hM1.put("name",pro.getProperty("DISPLAY_NAME"));
							hM1.put("value",pro.getProperty("ACCESS_MASK"));
							selectList.add(hM1);
						}							
					}
			} else if (variableName.equalsIgnoreCase("adap.AUDRuleVariables.variable_name.Attributes")) {
				
						String[] classList = AuditCatgoryAPI.getInstance().getCategoryObject(categoryId).getCategorySchemaClasses();
	
						for (String cName : classList) {
							SchemaClass sClass = SchemaAPI.getInstance().getSchemaClass(cName);
							ArrayList<String> classAtts = sClass.getAttributeList();
							for (String att : classAtts) {
								try {
									// Attributes shared by several schema classes are listed once,
									// at the first class that has them. A lookup that throws skips
									// only that attribute.
									if (!valueList.contains(att))
									{
										valueList.add(att);
										textList.add(SchemaAPI.getInstance().getAttribute(att).getCommonName());
										
										HashMap hM1 = new HashMap();
										hM1.put("name",SchemaAPI.getInstance().getAttribute(att).getCommonName());
										hM1.put("value",att);
										selectList.add(hM1);
									}	
									
								} catch (Exception e) {
									e.printStackTrace();
								}
	
							}
						}
					
				
			} else if (variableType.longValue() == 1003L){
				// Variables with datatype 1003 get two options from the static bundle, and each
				// uses the same localized text as both name and value. The VALUE and TEXT lists
				// stay empty for this case, as they do for unmatched single-select variables.
				HashMap hMValue1 = new HashMap();
				HashMap hMValue2 = new HashMap();
				hMValue1.put("name",(String) rb.getString("adap.rule.boolean_select.true"));
				hMValue1.put("value",(String) rb.getString("adap.rule.boolean_select.true"));
				hMValue2.put("name",(String) rb.getString("adap.rule.boolean_select.false"));
				hMValue2.put("value",(String) rb.getString("adap.rule.boolean_select.false"));
				selectList.add(hMValue1);
				selectList.add(hMValue2);														
			}
			
			map.put("VALUE", valueList);
			map.put("TEXT", textList);
			variableTable.put("SELECT_VALUE_MAP", map);
			// A key is added for every single-select variable, even when its option list is empty.
			variablesSelectInput.put(variableTable.get("VARIABLE_ID"),selectList);
		}
	}
		return variablesSelectInput;
	}
	
	
	/**
	 * Looks up the action's CATEGORY_ID and returns that category's type. Returns null when no
	 * action has this ID. Persistence and category errors propagate to the caller.
	 */
	public static Integer getCategoryAccessType(Long id)
			throws Exception {
		Integer categoryType = null;

		Criteria crit = new Criteria(
				Column.getColumn("AUDAction", "ACTION_ID"), id,
				QueryConstants.EQUAL);

		DataObject dObj = CommonUtil.getPersistence().get("AUDAction", crit);
		if (!dObj.isEmpty()) {
			Row r = dObj.getFirstRow("AUDAction");
			Long categoryId = (Long) r.getLong("CATEGORY_ID");

			Category category = AuditCatgoryAPI.getInstance().getCategoryObject(
					categoryId);
			categoryType = category.getCategoryType();
		}
		return categoryType;
	}
	
	/**
	 * Reads the IS_DEFAULT_MODIFY row from AUDConfigParams. Returns false when the row is absent
	 * or any error occurs.
	 */
	public static boolean isDefaultModify()
	{
		Boolean status = false;
		try{
			DataObject paramDO = CommonUtil.getPersistence().get("AUDConfigParams", new Criteria(Column.getColumn("AUDConfigParams", "PARAM_NAME"), "IS_DEFAULT_MODIFY", QueryConstants.EQUAL));
			if(!paramDO.isEmpty()){
				// The comparison is case-sensitive, so only the exact text "true" gives true. A
				// null PARAM_VALUE throws inside the try, and the result stays false.
				status = ((String)paramDO.getFirstRow("AUDConfigParams").get("PARAM_VALUE")).equals("true");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return status;
	}
	
}
