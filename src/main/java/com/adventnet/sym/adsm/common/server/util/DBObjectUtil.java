/*
 * Merges batches of Row objects, grouped by table name and keyed by an object guid, into the
 * database, and offers small read helpers. addOrUpdate splits the guid list into batches of up to
 * 500. For each batch it calls add on the base table, then processTables on the other plain
 * tables, then processRTTables on the relational tables. add inserts rows that are not yet stored
 * and copies changed string and number columns onto stored rows, removing each handled row from
 * the caller's table-to-row-list map. getObjects builds a joined select from attribute property
 * sets, and fillResult maps each result row by attribute id; the remaining methods look up single
 * values such as UVHValues GENVALUES, file and table ids, a row count and a default report id kept
 * as a parameter.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.adsync.ADSyncUtil;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.LuceneDataFetch.LuceneDataIndexWriter;
import com.adventnet.sym.adsm.common.server.objects.LuceneDataFetch.LuceneDataUtil;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateQueue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

public class DBObjectUtil
{
	public static String objectGuid = null;
	/**
	 * tableRowMap maps table names to ArrayLists of Row objects and must hold a list for
	 * baseTableName; relationalMap maps relational table names to Row lists. Pending rows whose
	 * OBJECT_GUID is not in guidList are never touched. An exception thrown in this loop is
	 * printed and ends the remaining batches, while add and the two process methods catch their
	 * own exceptions.
	 */
	public static void addOrUpdate(String baseTableName, String keyColumnName, ArrayList guidList, Hashtable tableRowMap, Hashtable relationalMap, boolean updateDeletedObjects, boolean isCookie) 
	{
		Connection connection = null;
		try
		{
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
                        
			/*Adding or updating data in the base table, in batches of at most 500 guids*/
			String[] guids= new String[guidList.size()];
			ArrayList tempGuidList =  new ArrayList<String>();
			int size=guidList.size();
			// end is reset to size after each batch and capped at start+500 while more than 500
			// remain. Example: 1200 guids give the batches [0,500), [500,1000) and [1000,1200).
			for(int start =0,end=size;start<size;)
			{
				if((end-start)>500)
					end=start+500;
			tempGuidList =  new ArrayList<String>();
			// The batch list is handed to add, processTables and processRTTables, which each act
			// only on pending rows whose OBJECT_GUID it contains.
			tempGuidList.addAll(guidList.subList(start, end));
			guids = new String[tempGuidList.size()];
			start=end;
			end=size;
			for(int i=0;i<tempGuidList.size();i++){
				guids[i]=(String)tempGuidList.get(i);
			}
			
				Column col = Column.getColumn(baseTableName, keyColumnName);
				// The same criteria selects the batch's stored rows for the read here and for the
				// IS_DELETED update below.
				Criteria crit = new Criteria(col, guids, 8);
				
				/*Getting all data matching the guids in the base table and removing the matching rows from the row list*/
				DataObject baseDataObj = CommonUtil.getPersistence().get(baseTableName, crit);
				// Base rows are merged before the other tables. add also removes the matched Row
				// objects from tableRowMap's list, so later batches scan a shorter list.
				add(baseDataObj, baseTableName, tableRowMap,tempGuidList);
				
				/*Update is deleted column if updateDeletedObjects is true*/
				if(updateDeletedObjects)
				{
					UpdateQuery u = new UpdateQueryImpl(baseTableName);
					u.setCriteria(crit);
					// Because this runs after add has written, every stored base row of the batch
					// gets IS_DELETED 0, including rows that add has just inserted.
					u.setUpdateColumn("IS_DELETED", new Integer(0));
					CommonUtil.getPersistence().update(u);
					ObjectUpdateQueue.reportLogger.log(Level.FINE,"IS_Deleted column updated for the rowscount: "+guidList.size());
				}
				
				/*Adding or updating data in all non relational tables*/
				processTables(baseTableName, keyColumnName, guids, tableRowMap,tempGuidList);
			
				/*Adding or updating data in all relational tables*/
				processRTTables(keyColumnName, guids, relationalMap,tempGuidList,isCookie);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(connection != null)
				{
					connection.close();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Every table key except the base table, which is compared ignoring case, gets its stored rows
	 * for the batch guids loaded on keyColumnName and passed to add together with that table's
	 * pending rows. The catch sits outside the loop, so one failing table skips all tables not yet
	 * visited.
	 */
	public static void processTables(String baseTableName, String keyColumnName, String[] guids, Hashtable h,ArrayList<String> tempGuidList) 
	{
		try
		{
			Enumeration e = h.keys();
			while(e.hasMoreElements())
			{
				String tableName = (String)e.nextElement();
				if(tableName.equalsIgnoreCase(baseTableName))
				{
					continue;
				}
				Criteria crit = new Criteria(Column.getColumn(tableName,  keyColumnName), guids, 8);
				DataObject dataObj = CommonUtil.getPersistence().get(tableName, crit);
				add(dataObj, tableName, h,tempGuidList);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Relational tables are replaced, not merged: for each table, the stored rows of the batch
	 * guids are deleted and the batch's pending rows are inserted. Unlike add, this method leaves
	 * the Row objects in the map's list, so later batches still see them but filter them out by
	 * guid.
	 */
	public static void processRTTables(String keyColumnName, String[] guids, Hashtable h,ArrayList<String> tempGuidList, Boolean isCookie)
	{
		try
		{
			Enumeration e = h.keys();
			while(e.hasMoreElements())
			{
				String tableName = (String)e.nextElement();
				ArrayList list = (ArrayList)h.get(tableName);
				ArrayList memberGuids = new ArrayList<String>();
				DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
				TableDefinition ta = MetaDataUtil.getTableDefinitionByName(tableName);
				ArrayList columns = (ArrayList)ta.getColumnNames();
				ArrayList<Row> rows = new ArrayList<Row>();
				for(int i=0;i<list.size();i++)
				{
					Row r = (Row)list.get(i);
					// Only rows that belong to the current batch are collected; other rows wait
					// for their own batch.
					if(tempGuidList.contains((String)r.get("OBJECT_GUID"))){
					rows.add(r);
					//If RT table in ADSMGroupMembers then add the Row list and form criteria
					if(tableName.equalsIgnoreCase("ADSMGroupMembers")&&isCookie){
					String memberGuid = (String) r.get("GROUP_MEMBER_OBJECTGUID");
					memberGuids.add(memberGuid);
					}
					}
				}
				Criteria crit = new Criteria(Column.getColumn(tableName,  keyColumnName), guids, 8);             
				// With no member guids, the delete removes every stored row of the batch guids in
				// this table.
				if(!memberGuids.isEmpty())
				crit =crit.and(new Criteria(Column.getColumn(tableName, "GROUP_MEMBER_OBJECTGUID"), memberGuids.toArray(new String[memberGuids.size()]),8));
				// The delete runs before the add, so a row present both in storage and in the
				// batch ends up stored once, with the incoming values.
				CommonUtil.getPersistenceLite().delete(crit);
				for(int i=0;i<rows.size();i++)
				{
					Row r = (Row)rows.get(i);
					dataObj.addRow(r);
				}
				CommonUtil.getPersistence().add(dataObj);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * obj must already hold the stored rows fetched for the batch. Each pending row of tableName
	 * whose OBJECT_GUID is in the batch is taken out of h's list. If obj has no stored row with
	 * the same key, the pending row is added; otherwise its changed NCHAR, SCHAR, INTEGER and
	 * BIGINT columns are compared with the stored row and copied onto it. All changes reach the
	 * database in the single update after the loop.
	 */
	public static void add(DataObject obj, String tableName, Hashtable h,ArrayList<String> tempGuidList)
	{
		try
		{
			ArrayList list = (ArrayList)h.get(tableName);
			ArrayList deleteList = new ArrayList<String>();
			int addCount = 0;
			int updateCount = 0;
			for(int i=0;i<list.size();i++)
			{
				Row r = (Row)list.get(i);
				if(tempGuidList.contains((String)r.get("OBJECT_GUID"))){
				// Removing while iterating needs i-- so the element that shifts into slot i is not
				// skipped. Example: in [A,B] with A matching, A is removed, B moves to index 0,
				// and the next pass reads index 0.
				r = (Row)list.remove(i);
				i--;
				Row oldRow = obj.getRow(tableName, r);
				if(oldRow == null)
				{
					// New general-detail rows without SID_STRING and new OU rows without
					// DISTINGUISHED_NAME are dropped. They have already been removed from the
					// list, so later batches do not retry them.
					if(((tableName.equalsIgnoreCase("adsmusergeneraldetails") || tableName.equalsIgnoreCase("adsmgroupgeneraldetails")|| tableName.equalsIgnoreCase("adsmcomputergeneraldetails")) && r.get("SID_STRING") == null) 
							|| (tableName.equalsIgnoreCase("adsmoudetails") && r.get("DISTINGUISHED_NAME") == null))
					{
						continue;
					}
					addCount++;
					obj.addRow(r);
					// When Lucene storing is enabled and the index is initialised, each newly
					// added row of an indexed table is also written to that table's index. The
					// shared static flag reads false while the write runs and true again
					// afterwards.
					if(LuceneDataUtil.isLuceneStoreNeeded.equalsIgnoreCase("true") && ADAPObjectCacheAPI.isLuceneInitialized)
					{
						if(LuceneDataUtil.getInstance().isContainTableName(tableName) >= 0)
						{
							LuceneDataUtil.isLuceneStoreNeeded = "false";
							LuceneDataIndexWriter.setLuceneIndexFromRow(LuceneDataIndexWriter.getWriter(tableName), tableName, r); 
							LuceneDataUtil.isLuceneStoreNeeded = "true";
						}
					}
				}
				else
				{
					// checkOUChanges receives the stored and incoming OU rows before any column is
					// copied, so it still sees the old values.
					if(tableName.equalsIgnoreCase("ADSMOUDetails")){
						ADSyncUtil.checkOUChanges(oldRow, r);
					}
					// Only columns that the incoming row marks as changed are compared; columns of
					// any other type are ignored.
					int[] changedColumns = r.getChangedColumnIndex();
					Boolean update = false;
					for(int j=0;j<changedColumns.length;j++)
					{
						String columnType = r.getColumnType(changedColumns[j]);
						int columnIndex = changedColumns[j];
						if(columnType.equalsIgnoreCase("NCHAR") || columnType.equalsIgnoreCase("SCHAR"))
						{
							String oldValue = (String)oldRow.get(columnIndex);
							String newValue = (String)r.get(columnIndex);
							// A stored null is always overwritten, even by null. A stored value is
							// replaced only by a non-null value that differs ignoring case, so
							// "Admin" to "ADMIN" is not a change and a null incoming value never
							// clears a stored one.
							if(oldValue==null || (oldValue!=null && newValue!=null && !oldValue.equalsIgnoreCase(newValue)))
							{
								oldRow.set(columnIndex, newValue);
								update = true;
							}
						}
						else if(columnType.equalsIgnoreCase("INTEGER"))
						{
							Integer oldValue = (Integer)oldRow.get(columnIndex);
							Integer newValue = null;
							// Incoming INTEGER values may arrive as strings, so "42" becomes 42. A
							// non-numeric string throws, and the catch ends add before the update,
							// so none of this table's changes are written.
							if (r.get(columnIndex) instanceof String)
							{
								newValue = Integer.valueOf((String)r.get(columnIndex));
							}
							else 
							{
								newValue = (Integer)r.get(columnIndex);
							}
							if(oldValue==null || (oldValue!=null && newValue!=null && oldValue.compareTo(newValue) != 0))
							{
								oldRow.set(columnIndex, newValue);
								update = true;
							}
						}
						else if(columnType.equalsIgnoreCase("BIGINT"))
						{
							Long oldValue = (Long)oldRow.get(columnIndex);
							Long newValue = (Long)r.get(columnIndex);
							if(oldValue==null || (oldValue!=null && newValue!=null && oldValue.compareTo(newValue) != 0))
							{
								oldRow.set(columnIndex, newValue);
								update = true;
							}
						}
					}
					// updateRow is called only when at least one compared column really changed,
					// so unchanged stored rows are not marked for update.
					if(update)
					{
						updateCount++;
						obj.updateRow(oldRow);
					}
				}
				}
			}
			// This one call persists both the rows added to obj and the stored rows modified in
			// it.
			CommonUtil.getPersistence().update(obj);
			// Index documents written above for this table are committed once, after the database
			// update.
			if(LuceneDataUtil.isLuceneStoreNeeded.equalsIgnoreCase("true") && ADAPObjectCacheAPI.isLuceneInitialized)
			{
				if(LuceneDataUtil.getInstance().isContainTableName(tableName) >= 0)
				{
					LuceneDataUtil.isLuceneStoreNeeded = "false";
					LuceneDataIndexWriter.getWriter(tableName).commit();
					LuceneDataUtil.isLuceneStoreNeeded = "true";
				}
			}
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Every changed column of newRow is copied onto oldRow except two. LAST_LOGON_TIME goes
	 * through checkNewValues, and DOMAIN_CONTROLLER_NAME is never copied directly, so the
	 * controller name changes only together with a newer logon time.
	 */
	public static void updateRowValues(Row oldRow, Row newRow, String tableName)
	{
		try
		{
			int[] changedColumns = newRow.getChangedColumnIndex();
			int lastLogonIndex = MetaDataUtil.getTableDefinitionByName(tableName).getColumnIndex("LAST_LOGON_TIME");
			int domainControllerIndex = MetaDataUtil.getTableDefinitionByName(tableName).getColumnIndex("DOMAIN_CONTROLLER_NAME");
			//Special case for LAST_LOGON_TIME column, has to check before overwrite it with old value in oldRow
			for(int i=0;i<changedColumns.length;i++)
			{
				if(changedColumns[i] == lastLogonIndex)
				{
					checkNewValues(oldRow, newRow, lastLogonIndex);
				}
				else if(changedColumns[i] == domainControllerIndex)
				{
					continue;
				}
				else
				{
					Object obj = newRow.get(changedColumns[i]);
					oldRow.set(changedColumns[i], obj);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/*
	 * If the current time is greater than in the database, then present time will be updated in LAST_LOGON_TIME column.
	 * If current time is lower than the database, then the time in the database will be stored */
	public static void checkNewValues(Row oldRow, Row newRow, int lastLogonIndex)
	{
		// Both rows must hold a non-null Long at lastLogonIndex, because unboxing null throws a
		// NullPointerException that updateRowValues catches. Example: stored 100 and incoming 150
		// store 150 and the incoming controller name; incoming 90 keeps 100 and the stored
		// controller name.
		long oldVal = (Long)oldRow.get(lastLogonIndex);
		long newVal = (Long)newRow.get(lastLogonIndex);
		String dcLatest = (String)newRow.get("DOMAIN_CONTROLLER_NAME");
		String dcOldest = (String)oldRow.get("DOMAIN_CONTROLLER_NAME");
		if(newVal>oldVal)
		{
			oldRow.set(lastLogonIndex,new Long(newVal));
			oldRow.set("DOMAIN_CONTROLLER_NAME",dcLatest);
		}
		else
		{
			oldRow.set(lastLogonIndex,new Long(oldVal));
		}
	}
	
	/**
	 * Returns one Hashtable per result row, mapping attribute ids to string values and columnName
	 * to the key guid. Attributes whose RELATIONAL_TYPE is 1 are skipped. Each other attribute
	 * selects its ATTRIB_COLUMN_NAME from its TABLE_NAME, and each distinct non-base table is
	 * joined once to the base table on columnName. Returns null if the query fails before the
	 * result list is created.
	 */
	public static ArrayList getObjects(String tableName, String columnName, ArrayList attributeList, Criteria crit) {
		Connection connection = null;
		DataSet dataSet = null;
		ArrayList resultList = null;
		try
		{
			ArrayList selectColumnList = new ArrayList();
			Table baseTable = Table.getTable(tableName);
			SelectQuery query = new SelectQueryImpl(baseTable);
			ArrayList tableNames = new ArrayList();
			for(int i=0;i<attributeList.size();i++)
			{
				Properties attributeProperties = (Properties)attributeList.get(i);
				Integer relationalType = (Integer)attributeProperties.get("RELATIONAL_TYPE");
				String table = attributeProperties.getProperty("TABLE_NAME");
				if(!relationalType.equals(1))
				{
					Column column = Column.getColumn(table, attributeProperties.getProperty("ATTRIB_COLUMN_NAME"));
					selectColumnList.add(column);
					if (!tableNames.contains(table) && !table.equalsIgnoreCase(tableName))
					{
						tableNames.add(table);
					}
				}
			}
			for(int i=0;i<tableNames.size();i++)
			{
				String table = (String)tableNames.get(i);
				Join join = new Join(baseTable, Table.getTable(table), new String[]{ columnName }, new String[]{ columnName }, 2);
				query.addJoin(join);
			}
			query.addSelectColumns(selectColumnList);
			
			/*Adding compulsory columns*/
			query.addSelectColumn(Column.getColumn(tableName, columnName));
			if(crit != null)
			{
				query.setCriteria(crit);
			}
			
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			connection = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(query, connection);
			resultList = new ArrayList();
			while(dataSet.next())
			{
				Hashtable resultTable = new Hashtable();
				fillResult(dataSet, resultTable, attributeList);
				String guid = (String)dataSet.getValue(selectColumnList.size()+1);
				if(guid!=null)
				{
					resultTable.put(columnName, guid);
				}
				resultList.add(resultTable);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try {
				if (dataSet != null) {
					dataSet.close();
				}
			} catch (SQLException ex) {
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException ex) {
			}
		}
		return resultList;
	}
	
	private static void fillResult(DataSet dataSet, Hashtable result, ArrayList attributeList) {

		// A null attributeList yields an empty map. Values are looked up by ATTRIB_COLUMN_NAME and
		// stored as strings under ATTRIB_ID, with null values left out. A failing attribute is
		// printed and the remaining attributes are still read.
		for (int i = 0; attributeList != null && i < attributeList.size(); i++) {
			try {
				Properties attributeProperties = (Properties) attributeList.get(i);
				Integer relationalType = (Integer) attributeProperties.get("RELATIONAL_TYPE");
				if (!relationalType.equals(1)) {

					String columnName = attributeProperties.getProperty("ATTRIB_COLUMN_NAME");
					Integer attributeId = (Integer) attributeProperties.get("ATTRIB_ID");
					if (dataSet.getValue(columnName) != null) {
						Object obj = dataSet.getValue(columnName);
						result.put(attributeId, obj.toString());
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Reads through the cached persistence and returns the GENVALUES of the UVHValues row that
	 * matches both tableName and the pattern. Returns null when no row matches or the lookup
	 * fails.
	 */
	public static Long getUVHValues(String tableName, String uvhString) {
		Long uvh = null;
		try {
			Criteria criteria = new Criteria(Column.getColumn("UVHValues","TABLE_NAME"), tableName, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("UVHValues", "PATTERN"), uvhString, 0));
			DataObject dataObject = CommonUtil.getCachedPersistence().get("UVHValues", criteria);
			if (!dataObject.isEmpty()) {
				Row row = dataObject.getRow("UVHValues");
				uvh = (Long) row.get("GENVALUES");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uvh;
	}

	/**
	 * Array entries follow the DataObject's row iteration, and the shown code ties them to no
	 * order of uvhStrings. Patterns without a row are simply absent, and the result is null, not
	 * an empty array, when nothing matches.
	 */
	public static Long[] getUVHValues(String tableName, String[] uvhStrings) {
		Long[] uvHs = null;
		try {
			Criteria criteria = new Criteria(Column.getColumn("UVHValues","TABLE_NAME"), tableName, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("UVHValues", "PATTERN"), uvhStrings, 8));
			DataObject dataObject = CommonUtil.getCachedPersistence().get("UVHValues", criteria);
			if (!dataObject.isEmpty()) {
				int count = dataObject.size("UVHValues");
				uvHs = new Long[count];
				int i = 0;
				for (Iterator iterator = dataObject.getRows("UVHValues"); iterator.hasNext();) {
					Row row = (Row) iterator.next();
					uvHs[i] = (Long) row.get("GENVALUES");
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uvHs;
	}
	
	/**
	 * Same lookup as the two-argument form, but false reads through DataAccess instead of the
	 * cached persistence.
	 */
	public static Long getUVHValues(String tableName, String uvhString, boolean fromCachedPersisitence) {
		Long uvh = null;
		try {
			Criteria criteria = new Criteria(Column.getColumn("UVHValues","TABLE_NAME"), tableName, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("UVHValues", "PATTERN"), uvhString, 0));
			DataObject dataObject = null;
			if (fromCachedPersisitence) {
				dataObject = CommonUtil.getCachedPersistence().get("UVHValues", criteria);
			} else {
				dataObject = DataAccess.get("UVHValues", criteria);
			}

			if (!dataObject.isEmpty()) {
				Row row = dataObject.getRow("UVHValues");
				uvh = (Long) row.get("GENVALUES");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uvh;
	}

	/**
	 * Same as the two-argument array lookup, with false reading through DataAccess instead of the
	 * cached persistence.
	 */
	public static Long[] getUVHValues(String tableName, String[] uvhStrings, boolean fromCachedPersisitence) {
		Long[] uvHs = null;
		try {
			Criteria criteria = new Criteria(Column.getColumn("UVHValues","TABLE_NAME"), tableName, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("UVHValues", "PATTERN"), uvhStrings, 8));
			DataObject dataObject = null;
			if (fromCachedPersisitence) {
				dataObject = CommonUtil.getCachedPersistence().get("UVHValues", criteria);
			} else {
				dataObject = DataAccess.get("UVHValues", criteria);
			}
			if (!dataObject.isEmpty()) {
				int count = dataObject.size("UVHValues");
				uvHs = new Long[count];
				int i = 0;
				for (Iterator iterator = dataObject.getRows("UVHValues"); iterator.hasNext();) {
					Row row = (Row) iterator.next();
					uvHs[i] = (Long) row.get("GENVALUES");
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uvHs;
	}

	/**
	 * Returns the FILEID of the ConfFile row whose URL matches fileName, or null when none matches
	 * or the lookup fails.
	 */
	public static Long getFileId(String fileName) {
		Long fileId = null;
		try {
			Criteria criteria = new Criteria(Column.getColumn("ConfFile","URL"), fileName, 11);
			DataObject dataObject = CommonUtil.getPersistence().get("ConfFile", criteria);
			if (!dataObject.isEmpty()) {
				Row row = dataObject.getRow("ConfFile");
				fileId = (Long) row.get("FILEID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileId;
	}

	/**
	 * Returns 0, not null, when no TableDetails row has this name or the lookup fails.
	 */
	public static Long getTableId(String tableName) {
		Long tableId = 0L;
		try {
			Criteria criteria = new Criteria(Column.getColumn("TableDetails","TABLE_NAME"), tableName, 0);
			DataObject dataObject = CommonUtil.getPersistence().get("TableDetails", criteria);
			if (!dataObject.isEmpty()) {
				Row row = dataObject.getRow("TableDetails");
				tableId = (Long) row.get("TABLE_ID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tableId;
	}
	
	/**
	 * DEFAULT_REPORT_ID holds either a UVH pattern or a plain number. The value is first resolved
	 * through UVHValues for AUDReports and parsed as a long only when that gives null. Example:
	 * "7" with no matching pattern returns 7, while a value that is neither returns null, because
	 * reportId was already set to null before the parse throws.
	 */
	public static Long getDefaultReport() {
		Long reportId = 0L;
		try
		{			
			String pattern = ADSMPersUtil.getSyMParameter("DEFAULT_REPORT_ID");			
			reportId = DBObjectUtil.getUVHValues("AUDReports", pattern);			
			if(reportId == null){				
					reportId = Long.parseLong(pattern);
				}
			}			
			
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return reportId;
	}
	
	/**
	 * Returns true once the parameter update returns without throwing.
	 */
	public static boolean setDefaultReport(String reportId) {
		boolean status = false;
		try {
			ADSMPersUtil.updateSyMParameter("DEFAULT_REPORT_ID", reportId);
			status = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return status;
	}
	
	/*********** Get table Count ***************/
	
	public static Integer getTableCount(String tableName) throws Exception {
		// Counts the table's rows with COUNT(*) and reads the result through the count_alias
		// alias; an empty result leaves 0. Unlike the other helpers, this method prints and
		// rethrows failures, and it closes the data set and connection in finally.
		int count = 0;
		Connection conn = null;
		DataSet dataSet = null;
		try{
		SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
		Column function = Column.createFunction("COUNT",new Object[]{"*"});
		function.setDataType("INTEGER");
		function.setColumnAlias("count_alias");
				sq.addSelectColumn(function);
		RelationalAPI relApi = RelationalAPI.getInstance();
		conn = relApi.getConnection();
		dataSet = relApi.executeQuery(sq, conn);
		if(dataSet.next()){
			count = (Integer)dataSet.getValue("count_alias");
		}
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
		finally{
			try{ if(dataSet != null)dataSet.close();}catch(Exception e){e.printStackTrace();}
			try{ if(conn != null)conn.close();}catch(Exception e){e.printStackTrace();}
		}
		return count;
	}
	
	/*********** Check for MS Schedule ***************/
	
	public static void hasMSSchedule(String action,ArrayList<Long> deletedSchedule) throws Exception {
		// Only a Delete action, compared ignoring case, is checked; any other action returns at
		// once.
		if(!action.equalsIgnoreCase("Delete")) {
			return;
			}
		// The pattern is resolved to a schedule id through UVHValues. If any id in deletedSchedule
		// equals it, a RuntimeException carrying the localized support message is thrown to the
		// caller.
		Long msScheduleId = getUVHValues("Schedule", "Schedule:schedule_id:UVH@3484");
		for(Long l : deletedSchedule) {
			long scheduleId = l;
			if(scheduleId == msScheduleId.longValue()){
				throw new RuntimeException(ResourceBundleMgr.getInstance().getBundle().getString("adap.AUDReports.error_while_executing_query_contact_support"));
			}
		}
		
	}
}
