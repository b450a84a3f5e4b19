/*
 * Turns a raw Windows event map (eventTbl) into database Rows, using per-event-code, per-category
 * column mappings from EventVariablesAPI. getEventRowList wraps getEventRow, hands some rows to
 * LastLogonUpdateQueue and drops repeated event 521 rows per machine. getEventRow resolves caller
 * machine details, builds a Row for each mapped table and fills it through setEventRow.
 * setEventRow applies table- and column-specific conversions and falls back to getColumnValue.
 * Protected helpers resolve group names, parent DNs, OU GUIDs and display names into a row, and
 * multiRowHandler splits a flagged event into one row per ACL change; categoryList and evtID521Map
 * are static state shared by every instance.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventVariablesAPI;
import com.adventnet.sym.adsm.auditing.server.LastLogonUpdateQueue;
import com.adventnet.sym.adsm.auditing.server.monitor.RuleVariable;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.cache.ClientIPCacheManagerUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPResolverCore;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.adobjectscache.AdObjectUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.AdObjectCache;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateQueue;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.ldap.LdapName;

public class DefaultCategoryListener implements EventCategoryListener 
{
	protected static final Logger EVENT_LOGGER = Logger.getLogger("EventLogger");
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	private static final EventVariablesAPI EVENT_VARIABLES_API = EventVariablesAPI.getInstance();
	/**
	 * Category ids filled in the static block below; getEventRow skips client machine resolution
	 * for events whose category is in this list. Only contains() is used, so the order of entries
	 * does not matter.
	 */
	static ArrayList<Long> categoryList = new ArrayList();
	private static ClientIPCacheManagerUtil clientIpCacheManager;
	/**
	 * Maps a machine name to the TimeGenerated of the last event 521 row kept for it. It is
	 * static, so the window is shared across all instances, and it gains one entry per distinct
	 * machine name.
	 */
	private static HashMap<String, Integer> evtID521Map;
	/**
	 * Key placed in eventTbl; a value of Boolean.TRUE makes multiRowHandler split the rows, and
	 * the key is then removed from the map.
	 */
	protected static final String ACL_MUTI_ROW_NOTIFY = "AClMultiRowNotify";
	  
	static
	{
		// Resolved once at class load through DBObjectUtil.getUVHValues, so every instance sees
		// the same list.
		categoryList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:18"));
		categoryList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:30"));
		categoryList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:31"));
		categoryList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:1"));
		categoryList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:9"));
		categoryList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:21"));
		categoryList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:22"));
		categoryList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:23"));
		categoryList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:24"));
		categoryList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:25"));
		
		clientIpCacheManager = ClientIPCacheManagerUtil.getInstance();
		evtID521Map = new HashMap<>();
	}
	
	@Override
	public ArrayList<Row> getEventRowList(String domainName, HashMap<String, Object> eventTbl, Long monitorId, String objectClass, Long categoryId) throws Exception
	{
		ArrayList<Row> rowList = null;
		Row row = getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
		if (row != null)
		{
			rowList = new ArrayList<>();
			rowList.add(row);
			// EVENT_NUMBER is read from the built row, so it must have been mapped by setEventRow;
			// a missing value fails on unboxing.
			Integer eventNumber = (Integer)row.get("EVENT_NUMBER");

			// Event numbers 4768 and 672 with EVENT_TYPE 8 are queued for last-logon updates.
			// These codes never reach the 521 check below, so queued rows are always returned.
			if(((eventNumber.intValue() == 4768) || (eventNumber.intValue() == 672)) && ((Integer) row.get("EVENT_TYPE")).intValue() == 8){
				LastLogonUpdateQueue.getInstance().addOrUpdateRow(row);
			}

			// Throttle per machine, measured from the last kept event: a first 521 at
			// TimeGenerated 1000 is kept and stored; one at 4000 (difference 3000, at most 3600)
			// is dropped and the map stays 1000; one at 4700 (difference 3700) is kept and the map
			// becomes 4700.
			if (eventNumber.intValue() == 521) {
				if (evtID521Map.containsKey(eventTbl.get("MachineName"))) {
					Integer lastevtTime = evtID521Map.get(eventTbl.get("MachineName"));
					Integer curEvtTime = (Integer) eventTbl.get("TimeGenerated");
					// An event older than the stored time gives a negative difference, so it is
					// also dropped.
					if (((curEvtTime.intValue() - lastevtTime.intValue()) <= 3600)) {
						rowList = null;
					} else {
						evtID521Map.put((String) eventTbl.get("MachineName"), (Integer) eventTbl.get("TimeGenerated"));
					}
				} else {
					evtID521Map.put((String) eventTbl.get("MachineName"), (Integer) eventTbl.get("TimeGenerated"));
				}
			}
		}
		return rowList;
	}
	
	/**
	 * Copies the caller machine values into EXTRA_COLUMN4 to EXTRA_COLUMN7; a key absent from
	 * eventTbl gives null from HashMap.get.
	 */
	private void updateClientMachineDetails(Row retRow, HashMap<String, Object> eventTbl) {
		retRow.set("EXTRA_COLUMN4", eventTbl.get("Caller Machine Name"));
		retRow.set("EXTRA_COLUMN5", eventTbl.get("Caller Machine IP"));
		retRow.set("EXTRA_COLUMN6", eventTbl.get("CallerMachineLogonTypeText"));
		retRow.set("EXTRA_COLUMN7", eventTbl.get("CallerMachineLogonType"));
	}

	@Override
	public Row getEventRow(String domainName, HashMap<String, Object> eventTbl, Long monitorId, String objectClass, Long categoryId) throws Exception
	{
	  // Debug dump of the whole event map, controlled by a static flag.
	  if(ADAPObjectCacheAPI.iS_Event_print_Needed){
	      ObjectUpdateQueue.reportLogger.log(java.util.logging.Level.INFO, "DefaultCategoryListener - eventTbl : "+ eventTbl);
	  }

		// Client machine details are resolved only for categories outside categoryList, and before
		// any row is built, so the later steps see the same eventTbl.
		if(!categoryList.contains(categoryId)){
			ClientIPResolverCore.fillClientMachineDetails(eventTbl);
		}

		// Keyed by table name; each value is a list of column maps holding COLUMN_NAME and
		// VARIABLE_ID, as setEventRow reads them.
		HashMap<String, ArrayList<HashMap<String, Object>>> eventColumnMap = EVENT_VARIABLES_API.getEventVarMapping(
				(Integer)eventTbl.get("EventCode"), 
				categoryId);
		Row retRow = null;
		// A null or empty mapping yields null, which getEventRowList treats as no event.
		if (eventColumnMap != null && !eventColumnMap.isEmpty())
		{
			Set<String> tableSet = eventColumnMap.keySet();
	
			Iterator<String> iterator = tableSet.iterator();
	
			// Each pass builds a fresh Row and replaces retRow, so when several tables are mapped,
			// the returned row is the one built for the last table the key set yields.
			while (iterator.hasNext())
			{
				String tableName = iterator.next();
				ArrayList<HashMap<String, Object>> columnMapList = eventColumnMap.get(tableName);
	
				// Any non-null IsArchiveEvent routes the row to the "_0" table, e.g. AUDLogonInfo
				// becomes AUDLogonInfo_0. The prefix checks below still match these names.
				if (eventTbl.get("IsArchiveEvent") != null)
				{
					tableName = tableName + "_0";
				}
				retRow = new Row(tableName);
				this.setEventRow(columnMapList, eventTbl, retRow, domainName);
				
				// Print job rows keep the monitor id in EXTRA_COLUMN4 instead of MONITOR_ID. That
				// is also why this table is excluded below, since updateClientMachineDetails would
				// overwrite EXTRA_COLUMN4.
				if(tableName.startsWith("AudPrintJobsInQueue")){
					retRow.set("EXTRA_COLUMN4", monitorId);
				}else{
					retRow.set("MONITOR_ID", monitorId);
				}
	
				// Tables matching these prefixes, archive variants included, get no caller machine
				// columns.
				if(!tableName.startsWith("AUDSystemStartShutdownInfo")
						&& !tableName.startsWith("AUDLogonInfo")
						&& !tableName.startsWith("AUDLogonLogoffInfo")
						&& !tableName.startsWith("AdapPowershellAuditLog")
						&& !tableName.startsWith("AdapADReplicationAuditLog")
						&& !tableName.startsWith("AdapDNSAuditLog")
						&& !tableName.startsWith("AdapSysMonAuditLog")
						&& !tableName.startsWith("AudPrintJobsInQueue")
						&& !tableName.startsWith("AUDCDSLogonInfo")){
					this.updateClientMachineDetails(retRow, eventTbl);
				}
			}
		}
		return retRow;
	}

	/**
	 * For each column map, looks up the RuleVariable by VARIABLE_ID, reads eventTbl under the
	 * variable's name and applies the first matching branch below. The branches that compare event
	 * codes need EventCode to be an Integer in eventTbl.
	 */
	public void setEventRow(ArrayList<HashMap<String, Object>> columnMapList, HashMap<String, Object> eventTbl, Row retRow, String domainName) throws DataAccessException, NullPointerException{
		for (HashMap<String, Object> columnMap : columnMapList)
		{
			String columnName = (String)columnMap.get("COLUMN_NAME");
			Long variableId = (Long)columnMap.get("VARIABLE_ID");
			RuleVariable ruleVariable = EVENT_VARIABLES_API.getVariable(variableId);
			String variableName = ruleVariable.getName();
			Object value = eventTbl.get(variableName);
			// The table name carries any "_0" archive suffix, which is why the file audit test
			// below names both forms.
			String tableName = retRow.getTableName();
			Integer eventCode = (Integer)eventTbl.get("EventCode");

			// Joins list items with commas, e.g. ["a","b","c"] gives "a,b,c". An empty first item
			// adds no comma, so ["","b"] gives "b". A null or empty list leaves the column unset,
			// because set is only called inside the loop.
			if (ruleVariable.isMultiValued())
			{
				List<String> valueList = (List)value;
				if (valueList != null)
				{
					String customizedValue = "";
					for (String item : valueList)
					{
						if (!customizedValue.equalsIgnoreCase(""))
						{
							customizedValue = customizedValue + ",";
						}
						customizedValue = customizedValue + item;
						retRow.set(columnName, customizedValue);
					}
				}
			}
			else if ((tableName.equalsIgnoreCase("AUDFileAuditInfo") || tableName.equalsIgnoreCase("AUDFileAuditInfo_0") || tableName.equalsIgnoreCase("AUDFileIntegrityMonitor") || tableName.equalsIgnoreCase("AUDFileIntegrityMonitor_0")) && columnName.equalsIgnoreCase("ACCESS_MASK"))
			{
				// Starts at 0 so that a decode failure still stores 0 after the warning is logged.
				Long accessMask = Long.valueOf(0L);
				try
				{
					Integer eventNumber = (Integer)eventTbl.get("EventCode");
					// Events 4670 and 4907 always store the fixed value 40000. Other events decode
					// the text with Long.decode, which accepts hex, so "0x100" stores 256; null or
					// empty text stores 0.
					if ((eventNumber.intValue() == 4670) || (eventNumber.intValue() == 4907))
					{
						accessMask = Long.valueOf(40000L);
					}
					else
					{
						accessMask = (value != null) && (!value.toString().equals("")) ? Long.decode(value.toString()).longValue() : 0L;
					}
				}
				catch (Exception e)
				{
					EVENT_LOGGER.log(Level.WARNING, new StringBuffer().append("Exception while Decoding Access Mask :").append(e.getMessage()).toString());
				}
				retRow.set(columnName, accessMask);
			}
			else if (((tableName.equalsIgnoreCase("AUDGroupMgmt")) || (tableName.equalsIgnoreCase("AUDOUMgmt"))) && (columnName.equalsIgnoreCase("ACCESS_MASK")))
			{
				// Group and OU masks are stored as received. value must be non-null here, and only
				// the exact, case-sensitive string "0x40000" also copies Accesses into
				// ATTRIBUTES_TEXT and sets ATTRIBUTE_CATEGORY_ID to 3.
				retRow.set(columnName, value);
				if (value.equals("0x40000")) {
					retRow.set("ATTRIBUTES_TEXT", eventTbl.get("Accesses"));
					retRow.set("ATTRIBUTE_CATEGORY_ID", Long.valueOf(3L));
				}
			}
			else if ((tableName.equalsIgnoreCase("AUDComputerAuditInfo")) && (columnName.equalsIgnoreCase("ACCOUNT_NAME")))
			{
				// For events 4704, 4705, 4717 and 4718 the value is taken as a SID: it is stored
				// wrapped as "%{...}" and resolved to a name through the object cache. SOURCE and
				// CALLER_USER_DOMAIN are read from the row being built, so only values set by
				// earlier mappings in columnMapList reach the lookup.
				Integer eventNumber = (Integer)eventTbl.get("EventCode");
				if ((eventNumber.intValue() == 4705) || (eventNumber.intValue() == 4704) || (eventNumber.intValue() == 4718) || (eventNumber.intValue() == 4717))
				{
					retRow.set("ACCOUNT_SID", "%{" + value.toString() + "}");
					String accountName = ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(domainName, value.toString(), "NAME", null, AdObjectUtil.isColumnPresent(retRow, "SOURCE").booleanValue() ? retRow.get("SOURCE").toString() : null, "false", AdObjectUtil.isColumnPresent(retRow, "CALLER_USER_DOMAIN").booleanValue() ? retRow.get("CALLER_USER_DOMAIN").toString() : null, retRow);
					retRow.set("ACCOUNT_NAME", accountName);
				}
				else
				{
					retRow.set("ACCOUNT_NAME", value);
				}
			}
			else if ((columnName.equalsIgnoreCase("EVENT_TYPE_TEXT")) && ((eventCode.intValue() == 6005) || (eventCode.intValue() == 6006) || (eventCode.intValue() == 1074) || (eventCode.intValue() == 6008) || (eventCode.intValue() == 8001) || (eventCode.intValue() == 8003)))
			{
				retRow.set("EVENT_TYPE", "4");

				if ((eventCode.intValue() == 8001) || (eventCode.intValue() == 8003))
				{
					retRow.set("EVENT_TYPE_TEXT", RB.handleGetObject("adap.DefaultCategoryListener.Success"));
				}
				else
				{
					retRow.set("EVENT_TYPE_TEXT", RB.handleGetObject("adap.DefaultCategoryListener.Classic"));
				}
			}
			else if ((columnName.equalsIgnoreCase("EVENT_TYPE_TEXT")) && ((((Integer)eventTbl.get("EventCode")).intValue() > 199) && (((Integer)eventTbl.get("EventCode")).intValue() < 306)))
			{
				String code = (String)eventTbl.get("Error Code");
				Integer eventNumber = (Integer)eventTbl.get("EventCode");
				if (code != null || eventNumber.intValue() == 203)
				{
					value = "16";
					retRow.set("EVENT_TYPE", value);
				}
				
				Object customizedValue = getColumnValue(columnName, value);
				retRow.set(columnName, customizedValue);
			}
			else
			{
				Object customizedValue = getColumnValue(columnName, value);
				retRow.set(columnName, customizedValue);
			}
		}
	}
	
	
	
	  /**
	   * EVENT_TYPE_TEXT maps "8" or "4" to the Success text and "16" to the Failure text; any
	   * other value gives null. Both special columns need a non-null value.
	   */
	  public Object getColumnValue(String columnName, Object value)
	  {
	    Object customizedValue = null;
			if (columnName.equalsIgnoreCase("EVENT_TYPE_TEXT"))
			{
				if ((value.toString().equals("8")) || (value.toString().equals("4")))
				{
					customizedValue = RB.handleGetObject("adap.DefaultCategoryListener.Success");
				}
				else if ((value.toString().equals("16"))){
					customizedValue = RB.handleGetObject("adap.DefaultCategoryListener.Failure");
				}
			}
			else if (columnName.equalsIgnoreCase("TIME_GENERATED"))
			{
				// Parsed as an int and widened to long, so "1700" becomes 1700L. Text outside the
				// int range throws NumberFormatException to the caller.
				customizedValue = (long)Integer.valueOf(value.toString()).intValue();
			}
			else
			{
				customizedValue = value;
			}
	    return customizedValue;
	  }
	  
	  /**
	   * True only when both columns are non-null and equal. Any exception is printed and yields
	   * false.
	   */
	  protected Boolean compareAttributesValue(Row row)
	  {
		boolean same = false;
		try
		{
			Object newValue = row.get("ATTRIBUTES_NEW_VALUE");
			Object oldValue = row.get("ATTRIBUTES_OLD_VALUE");
			if((newValue != null) && (oldValue!=null)){
				if(newValue.equals(oldValue)){
					same = true;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	    return same;
	  }
	  
	  /*
		 * For getting the Group names from the group SIDString.
		 * @param row - where the Group names need to be updated.

		 * @param columnName - where the group SIDs are available.

		 * @param replaceColName - where the group names will get updated.

		 * @param domainName - domain of the groups.

		 */
		 protected void setSplAssignedGroups(Row row, String columnName, String replaceColName, String domainName)
		{
			// Example: "%{A}, %{B}" is split on commas, then each part is trimmed and stripped of
			// "%{" and "}", giving [A, B]. Names of the group rows found are joined with " , " in
			// iterator order. If no row is found, the original string is written back; on an
			// exception the row is left unchanged.
			try
			{
				if (row.get(columnName) != null)
				{
					String groups = (String) row.get(columnName);
					String[] groupSIDs = groups.split(",");
					ArrayList<String> list = new ArrayList<>();
					for (int i = 0; i < groupSIDs.length; i++)
					{
						list.add(groupSIDs[i].trim().replace("%{", "").replace("}", ""));
					}
					Iterator iter = DirectoryObjectAPI.getInstance().getObjectRows(domainName, "group", list) ;
					String temp = null;
					if(iter != null){
						while(iter.hasNext()){
							Row objectRow = (Row) iter.next();
							temp = temp == null ? (String) objectRow.get("NAME"): temp + " , "+ (String) objectRow.get("NAME");
						}
					}
					row.set(replaceColName, temp == null ? groups : temp);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		 
		/**
		* Splits the rows of an event into separate ACL change rows when the event table carries the multi-row flag.
		* @param eventTbl
		* @param rowList
		* @return the ACL change rows, or the given rows unchanged.
		*/
		public final List<Row> multiRowHandler(Map<String, Object> eventTbl, List<Row> rowList) {
			// A null or empty list is returned unchanged, and the flag stays in eventTbl.
			boolean isEmptyList =((rowList==null ? true : (rowList.isEmpty()?true : false)));

			// Only Boolean.TRUE triggers the split. Removing the key first means a second call
			// with the same eventTbl returns its rows unchanged.
			if (!isEmptyList && (eventTbl.containsKey(ACL_MUTI_ROW_NOTIFY)) && eventTbl.get(ACL_MUTI_ROW_NOTIFY).equals(Boolean.TRUE)) {
				eventTbl.remove(ACL_MUTI_ROW_NOTIFY);//No more needed.So removing
				return aclChangeMultiRowHandler(rowList);
			}
			return rowList;
		}

		/**
		* Builds one copy of the first row per given row, carrying over the ACL change columns.
		* @param rowList
		* @return the new rows
		*/
		public List<Row> aclChangeMultiRowHandler(List<Row> rowList) {
			//first row from the given rowList
			List<Row> newRowList = new ArrayList<>();
			// Needs a non-empty list; multiRowHandler only calls this after checking.
			Row rowRef = rowList.get(0);
			String tableName = rowRef.getTableName();
			// When several ACL column names are returned, only the first is copied per row.
			Object permDiffColumn = ObjectAccessListener.getACLColumnName(tableName);//May be a single column name or a list of names
			if(permDiffColumn instanceof List){
				permDiffColumn=(((ArrayList)permDiffColumn).get(0));
			}

			String aclChangeSummaryColumn = ObjectAccessListener.getACLChangeSummaryColumn(tableName);
			List<String> cloneColumns = new ArrayList<>();
			cloneColumns.add(aclChangeSummaryColumn);
			cloneColumns.add(permDiffColumn.toString());
			// File audit tables, archive variants included, also carry the access type columns and
			// FORMAT_MESSAGE for each change.
			if(tableName.startsWith("AUDFileAuditInfo") || tableName.startsWith("AUDFileIntegrityMonitor")) {
				cloneColumns.add("ACCESS_TYPE");
				cloneColumns.add("ACCESS_TYPE_TEXT");
				cloneColumns.add("FORMAT_MESSAGE");
			}
			//Iterate through the diff rows and added those column value to new rows of the previous similar rows
			for(Row eventRow : rowList)
			{
				// Every output row is a clone of the first input row, so only the clone columns
				// and UNIQUE_ID differ. Three input rows give three outputs that share all other
				// columns with the first.
				Row addRow = (Row) rowRef.clone();
				// Used only to supply a UNIQUE_ID value and then discarded.
				Row dummyRow = new Row(tableName);
				//give each copy its own unique id
				addRow.set("UNIQUE_ID",dummyRow.get("UNIQUE_ID"));
				for(String cloneColumn : cloneColumns) {
					addRow.set(cloneColumn, eventRow.get(cloneColumn));
				}
				newRowList.add(addRow);
			}
			return newRowList;
		}

		  /*
		   * For getting the Parent DN name from an object DN name.
		   * @param objectName DN Name of the object
		   * @return DN name of the parent object (OU/Domain)
		   */
		 	protected String getParentDN(String objectName)
		  {
			// LdapName indexes RDNs from the right, with 0 as the rightmost. Counting down from
			// size-2 drops the leftmost RDN and rebuilds the rest left to right, e.g.
			// "CN=Ann,OU=Sales,DC=corp,DC=com" gives "OU=Sales,DC=corp,DC=com". A single-RDN name
			// gives null.
			String parentDN = null;
			try
			{
				LdapName dn = new LdapName(objectName);
				for (int i = dn.size() - 2; i > -1; i--)
				{
					parentDN = (parentDN != null) ?  parentDN+","+dn.get(i) : dn.get(i);
				}
			}
			catch (Exception ex)
			{
				EVENT_LOGGER.info("Parsing failed for DN : " + objectName);
				// Fallback for text LdapName rejects: drops the first comma-separated piece and
				// joins the rest.
				String[] splitVal = objectName.split(",");
				for (int i = 1; i < splitVal.length; i++)
				{
					parentDN = (parentDN != null) ? parentDN+","+splitVal[i] : splitVal[i];
				}
			}
			return parentDN;
		}

		/*
		   * For getting the GUID of an OU from the DN.
		   * @param domainName Name of the domain
		   * @param strDN  DN name of the object
		   * @return GUID of the OU
		   */
		 protected String getOUGUIDFromDN(String domainName, String strDN)
			{
				// Tries the object cache first. If the cache has no entry, the domain's own DN
				// maps to the domain object GUID, and any other DN maps to itself.
				String ouGUID = strDN;
				try
				{
					ouGUID = ADAPObjectCacheAPI.getInstance().getOUGUIDFromDN(domainName, strDN);
					if(ouGUID == null){
						String domainDN = DomainDetailsAPI.getDomainDNName(domainName);

						if(domainDN.equalsIgnoreCase(strDN)){
							ouGUID = DomainDetailsAPI.getDomainObjectGUID(domainName);
						}
						else{
							ouGUID = strDN;
						}
					}
					// Covers a null domain GUID by falling back to the DN.
					ouGUID = ((ouGUID == null) ? strDN : ouGUID);
				}
				catch (Exception ex)
				{
					// Returns what ouGUID held when the exception was thrown: strDN if the cache
					// call failed, null if a later domain lookup failed.
					EVENT_LOGGER.info("Error while getting OU GUID from DN - " + strDN);
				}
				return ouGUID;
			}

		 /*
		   * For getting the object DN name from the SID
		   * @param attrList attributes of object and its parent
		   * @param sidStr SID string of the object
		   * @return DN name of the object
		   */
		 	protected String getDN(List<String> attrList, String sidStr)
		  {
			String dnName = sidStr;
			try
			{
				// Position 8 of the attribute list is read as the DN. A list that is too short is
				// caught and the SID is returned.
				dnName = (attrList != null) ? attrList.get(8) : sidStr;
			}
			catch (Exception ex)
			{
				EVENT_LOGGER.info("Error while getting DN from SID :: " + sidStr);
			}
			return dnName;
		}
		 		
		/**
		 * This method will get the DN ,Parent DN and update the row. 
		 * Calls the overload below with the
		 * {@link AdObjectCache} .isDisplayNameNeed variable value.
		 */	
		protected Row setDNAndOUGUID(Row row, String sidString, String domainName, String dnColName, String guidColName, String dispColName, String objectClass){
			// Reads the static flag on each call, so a change to it affects the next row.
			return this.setDNAndOUGUID(row, sidString, domainName, dnColName, guidColName, dispColName, objectClass, Boolean.valueOf(AdObjectCache.isDisplayNameNeed));
		}  
		
		/**
		 * Sets the distinguished name, the parent OU GUID and the display name of the object with the given SID in the row.
		 * Does nothing unless isDisplayNameNeeded is set.
		 */		
		protected Row setDNAndOUGUID(Row row, String sidString, String domainName, String dnColName, String guidColName, String dispColName, String objectClass, Boolean isDisplayNameNeeded){
			if(isDisplayNameNeeded){
				List<String> columnsList = row.getColumns();

				// The source computer comes from EVENT_MACHINE_NAME when the row has that column,
				// otherwise from SOURCE.
				String colName =  columnsList.contains("EVENT_MACHINE_NAME") ? "EVENT_MACHINE_NAME" : "SOURCE";
				String sourceComputer = (String)row.get(colName);

				// Strips the wrapper, e.g. "%{S-1-5-9}" becomes "S-1-5-9". This assumes "%{"
				// starts the string and the closing character ends it.
				sidString = sidString.contains("%{") ? sidString.substring(2,sidString.length() - 1) : sidString;
				// Skips s-1-0-0 and any value not starting with "s-", case-insensitively.
				if(!sidString.equalsIgnoreCase("s-1-0-0") && (sidString.toLowerCase().startsWith("s-"))){
					List<String> attrList = new ArrayList<>();

					boolean setDNAndOUGUID = true;
					// Only the first domain column present among CALLER_USER_DOMAIN, DOMAIN and
					// ACCOUNT_DOMAIN is checked, chosen by column presence rather than value. A
					// row whose CALLER_USER_DOMAIN is null but whose DOMAIN is "NT AUTHORITY" is
					// still resolved. Comparing with SOURCE needs SOURCE to be non-null.
					if(!ADAPObjectCacheAPI.isLocalParserNeeded){
						//Skip built-in domains and local accounts whose domain equals the source computer
						if(row.getColumns().indexOf("CALLER_USER_DOMAIN") != -1){
							if(row.get("CALLER_USER_DOMAIN") != null){
								if(((row.get("CALLER_USER_DOMAIN").toString().equalsIgnoreCase("NT AUTHORITY")) || (row.get("CALLER_USER_DOMAIN").toString().equalsIgnoreCase("Window Manager")))){
									setDNAndOUGUID = false;
								}
								else if(row.get("CALLER_USER_DOMAIN").toString().equalsIgnoreCase(row.get("SOURCE").toString())){
									setDNAndOUGUID = false;
								}

							}
						}else if(row.getColumns().indexOf("DOMAIN") != -1){
							if(row.get("DOMAIN") != null){

								if(((row.get("DOMAIN").toString().equalsIgnoreCase("NT AUTHORITY")) || (row.get("DOMAIN").toString().equalsIgnoreCase("Window Manager")) )){
									setDNAndOUGUID = false;
								}
								else if(row.get("DOMAIN").toString().equalsIgnoreCase(row.get("SOURCE").toString())){
									setDNAndOUGUID = false;
								}
							}
						}else if(row.getColumns().indexOf("ACCOUNT_DOMAIN") != -1){
							if(row.get("ACCOUNT_DOMAIN") != null){
								if(((row.get("ACCOUNT_DOMAIN").toString().equalsIgnoreCase("NT AUTHORITY")) || (row.get("ACCOUNT_DOMAIN").toString().equalsIgnoreCase("Window Manager")) )){
									setDNAndOUGUID = false;
								}else if(row.get("ACCOUNT_DOMAIN").toString().equalsIgnoreCase(row.get("SOURCE").toString())){
									setDNAndOUGUID = false;
								}
							}
						}
					}

					// The caller's domain is passed to the lookup only for the two
					// distinguished-name columns, and only when CALLER_USER_DOMAIN is set.
					if(setDNAndOUGUID){
						//1. Used the caller user domain for getting the DN and GUID
						if((dnColName.equalsIgnoreCase("ACCOUNT_DISTINGUISH_NAME") || dnColName.equalsIgnoreCase("CALLER_DISTINGUISH_NAME")) && (row.get("CALLER_USER_DOMAIN") != null) ){
							attrList = ADAPObjectCacheAPI.getInstance().getObjectAttrsFromSID(domainName, sidString, objectClass, sourceComputer, row.get("CALLER_USER_DOMAIN").toString(), row);
						}
						else{
							attrList = ADAPObjectCacheAPI.getInstance().getObjectAttrsFromSID(domainName, sidString, objectClass, sourceComputer, null, row);
						}

						if(attrList != null && !attrList.isEmpty()){
							String userDN = getDN(attrList, sidString);

							// getDN returns the SID itself when no DN was found, so the GUID
							// column is set only for a real DN.
							if(!userDN.equalsIgnoreCase(sidString)){
								row.set(guidColName, this.getOUGUIDFromDN(domainName,getParentDN(userDN)));
							}
							row.set(dnColName, userDN);
							String displayName = sidString;
							// Display name precedence is position 5, unless it is null, "null" or
							// "-", then position 2, then the SID itself. Line separators are
							// removed from the chosen value.
							if (attrList.get(5) != null && !attrList.get(5).equals("null") && !attrList.get(5).equals("-") )
							{
								displayName = attrList.get(5).replace(System.getProperty("line.separator"),"");
							}
							else if(attrList.get(2) != null)
							{
								displayName = attrList.get(2).replace(System.getProperty("line.separator"),"");
							}
							else {
								EVENT_LOGGER.fine("attrList: " + attrList + " Row: " + row);
							}
							row.set(dispColName, displayName);

						}
					}
				}
			}  
			// The same row object, changed in place, is returned.
			return row;
		}
}
