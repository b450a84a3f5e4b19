/*
 * Maps session logon ids to a client "address,workstation" string, one table per domain controller
 * and direction. Every such table is registered by a row in AUDClientIpResolverTableDetails. Login
 * events fill an in-memory cache and a login_ table, and getClientIp reads the cache first and
 * falls back to that table. Logoff events record ids in a logoff_ table, and a periodic sweep
 * deletes from the matching login_ table the ids logged off more than a day ago.
 * updateLogonIdMapFromTable preloads the cache, and all state lives in static maps shared by every
 * caller; only lock lookup and table creation run under locks.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.db;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.auditing.server.util.MoveRecreateTableHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

public class ClientIpResolver {
	
	private static Logger logger = Logger.getLogger("sMonitorLogger");
	
	//Cache for each hash map Name (withMachineName)
	private static HashMap<String, HashMap<String, String>> logonIdMapCache = new HashMap<String, HashMap<String, String>>();
	
	// Map to hold logon id table and count of records : login_FRO_MACHINENAME1
	public static HashMap<String, Integer> tableCountMap = new HashMap<String, Integer>();
	
	//Lock instance for individual tables based on name 
	private static HashMap<String, ReadWriteLock> lockHashMap = new HashMap<String, ReadWriteLock>();

	private static volatile ClientIpResolver instance = null;

	private static Object clientIpLock = new Object();

	/**
	 * Double-checked lazy creation; the volatile field keeps a half-built instance from being
	 * seen. Every other member is static, so the instance carries no state of its own.
	 */
	public static ClientIpResolver getInstance() {

		if (instance == null) {
			synchronized (ClientIpResolver.class) {
					if (instance == null) {
						instance = new ClientIpResolver();
					}
			}
		}

		return instance;
	}

	/**
	 * get each machine details available or its not available
	 * 
	 * @param tableName
	 * @param doDatabaseUpdate
	 * @param domainName
	 * @param serverName
	 */
	private static void getTableStatus(String tableName, boolean doDatabaseUpdate, String domainName, String serverName ) {

		// The write lock serializes the check-then-create for this table name, so two events for a
		// new machine do not both create the table and its registry row.
		ReadWriteLock readWriteLock = getLockInstance(tableName);
		readWriteLock.writeLock().lock();
		try {

			DataObject dataObject = DataObjectUtill.getDataObject("AUDClientIpResolverTableDetails", "TABLE_NAME", tableName, 0);

			// A table counts as existing only if the registry has a row for it; the database
			// itself is not inspected.
			if (dataObject.isEmpty()) {
				createTable(tableName, doDatabaseUpdate);

				DataObject logonIdDataObject = new WritableDataObject();
				Row tableRow = new Row("AUDClientIpResolverTableDetails");
				tableRow.set("TABLE_NAME", tableName);
				tableRow.set("DOMAIN_NAME", domainName);
				tableRow.set("SERVER_NAME", serverName);
				tableRow.set("LOGIN_LOGOFF_STATUS", doDatabaseUpdate);
				// START_TIME and END_TIME are in seconds, while TIME_GENERATED in the per-machine
				// tables is in milliseconds.
				long currentTime = System.currentTimeMillis()/1000;
				tableRow.set("START_TIME", currentTime);
				tableRow.set("END_TIME", currentTime);
				logonIdDataObject.addRow(tableRow);
				CommonUtil.getPersistence().add(logonIdDataObject);

				tableCountMap.put(tableName, 0);

			}
		} catch (Exception ex) {
			// A failure is printed and swallowed, and the lock is still released, so the caller
			// goes on to insert into a table that may not exist.
			ex.printStackTrace();
		}finally{
			readWriteLock.writeLock().unlock();
		}

	}

	/**
	 * create table name
	 * 
	 * @param domainName
	 * @param machineName
	 * @param createLoginTable
	 * @return table name
	 */
	private static String getHashMapName(String domainName, String machineName, boolean createLoginTable) {
		StringBuilder tableName = new StringBuilder();
		if (createLoginTable) {
			tableName.append("login_");
		} else {
			tableName.append("logoff_");
		}
		// Non-alphanumerics are stripped, and only the first three characters of the domain are
		// kept. For example, domain "ad.example.com", machine "DC-01" and a login give
		// "login_ade_DC01". A domain with fewer than three alphanumerics makes substring throw.
		return tableName.append( domainName.replaceAll( "[^a-zA-Z0-9]", "" ).substring(0,3) +  "_" + machineName.replaceAll( "[^a-zA-Z0-9]", "" )).toString();
	}

	/**
	 * create login or logoff table
	 * @param logonIdHashMapName
	 * @param doDatabaseUpdate
	 * @throws Exception
	 */
	private static void createTable(String logonIdHashMapName, boolean doDatabaseUpdate) throws Exception {
		// The same flag that selects login vs logoff processing selects the schema, because login
		// tables carry IP_ADDRESS and logoff tables do not.
		if (doDatabaseUpdate) {
			createLogonTable(logonIdHashMapName);
		}else {
			createLogoffTable(logonIdHashMapName);
		}
	}

	/**
	 * create table definition 
	 * @param tableName
	 * @param tableDetailscolumnNames
	 * @param columnDescription
	 * @param columnDataType
	 * @param columnDataMaxLength
	 * @param columnDefaultValues
	 * @return
	 * @throws Exception
	 */
	private static TableDefinition getTableDefinition(String tableName, String[] tableDetailscolumnNames,
			String[] columnDescription, String[] columnDataType, int[] columnDataMaxLength, Object[] columnDefaultValues) throws Exception {
		TableDefinition tableDef = new TableDefinition();
		tableDef.setTableName(tableName);
		ColumnDefinition coldef = null;
		for (int i = 0; i < tableDetailscolumnNames.length; i++) {
			coldef = new ColumnDefinition();
			coldef.setColumnName(tableDetailscolumnNames[i]);
			coldef.setDescription(columnDescription[i]);
			coldef.setDataType(columnDataType[i]);
			// Columns with a non-positive length get no explicit max length, and null defaults are
			// skipped. Every column is declared non-nullable.
			if (columnDataMaxLength[i] > 0) {
				coldef.setMaxLength(columnDataMaxLength[i]);
			}
			coldef.setNullable(false);
			if (columnDefaultValues[i] != null) {
				coldef.setDefaultValue(columnDefaultValues[i]);
			}
			tableDef.addColumnDefinition(coldef);
		}

		PrimaryKeyDefinition pkDef = new PrimaryKeyDefinition();
		pkDef.setName(tableName + "_PK");
		pkDef.setTableName(tableName);
		// LOGON_ID is the primary key in both schemas, which is why updateLogonIdIntoTable checks
		// for an existing row before adding.
		pkDef.addColumnName("LOGON_ID");
		tableDef.setPrimaryKey(pkDef);
		return tableDef;
	}

	/**
	 * create login table
	 * @param logonIdHashMapName
	 * @throws Exception
	 */
	private static void createLogonTable(String logonIdHashMapName) throws Exception {
		// The table is only defined and created here when the handler's createNewTable returns
		// false.
		if (!MoveRecreateTableHandler.getInstance().createNewTable(logonIdHashMapName)) {
			TableDefinition tableDef = getTableDefinition(logonIdHashMapName, ClientIPTableSchema.loginDetailscolumnNames,
					ClientIPTableSchema.loginColumnDescription, ClientIPTableSchema.loginColumnDataType,
					ClientIPTableSchema.loginColumnDataMaxLength, ClientIPTableSchema.loginColumnDefaultValues);
			CommonUtil.getPersistence().createTable("adap", tableDef);
			logger.info("Logon table created :" + logonIdHashMapName);
		}
	}

	/**
	 * create logoff table
	 * @param logonIdHashMapName
	 * @throws Exception
	 */
	private static void createLogoffTable(String logonIdHashMapName) throws Exception {
		if (!MoveRecreateTableHandler.getInstance().createNewTable(logonIdHashMapName)) {
			TableDefinition tableDefinition = getTableDefinition(logonIdHashMapName,
					ClientIPTableSchema.logoffDetailscolumnNames, ClientIPTableSchema.logoffColumnDescription,
					ClientIPTableSchema.logoffColumnDataType, ClientIPTableSchema.logoffColumnDataMaxLength,
					ClientIPTableSchema.logoffColumnDefaultValues);
			CommonUtil.getPersistence().createTable("adap", tableDefinition);
			logger.info("Logoff table created :" + logonIdHashMapName);
		}

	}

	/**
	 * load data to cache lgon id table
	 * 
	 * @throws Exception
	 */
	public static void updateLogonIdMapFromTable() throws Exception {

		// Only login tables that are not flagged IS_UNDERSCORE_TABLE are preloaded; logoff tables
		// are never cached by this method.
		Criteria criteria = DataObjectUtill.generateCriteria("AUDClientIpResolverTableDetails", "LOGIN_LOGOFF_STATUS", true, 0);

		criteria = criteria.and(DataObjectUtill.generateCriteria("AUDClientIpResolverTableDetails", "IS_UNDERSCORE_TABLE", false, 0));
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDClientIpResolverTableDetails", criteria);
		
		if (!dataObject.isEmpty()) {
			Iterator<Row> iterator = dataObject.getRows("AUDClientIpResolverTableDetails");
			while (iterator.hasNext()) {
				Row row = iterator.next();
				String tableName = (String) row.get("TABLE_NAME");

				DataObject logonIdObject = CommonUtil.getPersistence().get(tableName, (Criteria) null);
				// Empty tables get no cache entry, so getClientIp for them goes to the database
				// instead of the cache.
				if (!logonIdObject.isEmpty()) {

					Iterator<Row> logonIterator = logonIdObject.getRows(tableName);
					HashMap<String, String> logonIdMap = new HashMap<String, String>();
					int count = 0;
					while (logonIterator.hasNext()) {
						count++;
						Row logonRow = logonIterator.next();
						logonIdMap.put((String) logonRow.get("LOGON_ID"), (String) logonRow.get("IP_ADDRESS"));
					}
					
					logonIdMapCache.put(tableName, logonIdMap);
					tableCountMap.put(tableName, count);
					
					// Called only to make sure a lock exists for the table; the returned lock is
					// discarded.
					getLockInstance(tableName);
					
					logger.info("Loaded into cache :" + tableName + " count:" + count);
				}
			}
		}
	}

	/**
	 * delete single record from logon table
	 * @param logonIdHashMapName
	 * @param logonId
	 */
	private static void removeLogonIdFromTable(String logonIdHashMapName, String logonId) {
		try {
			Criteria criteria = DataObjectUtill.generateCriteria(logonIdHashMapName, "LOGON_ID", logonId, 0);
			CommonUtil.getPersistence().delete(criteria);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * delete multiple record from logon table
	 * @param logonIdHashMapName
	 * @param logonIdList
	 */
	private static void removeLogonIdFromTable(String logonIdHashMapName, ArrayList<String> logonIdList) {
		try {
			// Deletes every row whose LOGON_ID matches the list, passed as an array in one
			// criterion. Errors are printed and swallowed.
			Criteria criteria = DataObjectUtill.generateCriteria(logonIdHashMapName, "LOGON_ID", logonIdList.toArray(), 8);
			CommonUtil.getPersistence().delete(criteria);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * update logon id details in logon table
	 * @param logonIdHashMapName
	 * @param logonId
	 * @param ipAddress
	 * @param createTable
	 * @param doDatabaseUpdate
	 * @param domainName
	 * @param serverName
	 */
	public static void updateLogonIdIntoTable(String logonIdHashMapName, String logonId, String ipAddress, boolean createTable,
			boolean doDatabaseUpdate, String domainName, String serverName) {

		try {
			// A true createTable is passed only when the table has no cache entry, so known tables
			// skip the registry check.
			if (createTable) {
				getTableStatus(logonIdHashMapName, doDatabaseUpdate, domainName, serverName);
			}
			Criteria logonIdCriteria = DataObjectUtill.generateCriteria(logonIdHashMapName, "LOGON_ID", logonId, 0);
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria(logonIdHashMapName, logonIdCriteria);
			// An id that already has a row is left untouched, and its address and time are not
			// refreshed.
			if (dataObject == null || dataObject.isEmpty()) {
				DataObject logonIdDataObject = new WritableDataObject();
				Row logonRow = new Row(logonIdHashMapName);
				logonRow.set("LOGON_ID", logonId);
				// Logoff tables have no IP_ADDRESS column, so the address is only set for logins.
				if (doDatabaseUpdate)
					logonRow.set("IP_ADDRESS", ipAddress);
				logonRow.set("TIME_GENERATED", System.currentTimeMillis());
				logonIdDataObject.addRow(logonRow);
				CommonUtil.getPersistence().add(logonIdDataObject);
				if (doDatabaseUpdate) {
					if (tableCountMap.containsKey(logonIdHashMapName)) {
						tableCountMap.put(logonIdHashMapName, tableCountMap.get(logonIdHashMapName) + 1);
					} else {
						// When the table has no count entry yet, the first insert records 0 rather
						// than 1.
						tableCountMap.put(logonIdHashMapName,0);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * create logon details
	 * @param eventTable
	 * @param doDatabaseUpdate
	 */
	public static void updateLogonIdMap(HashMap<String, Object> eventTable, boolean doDatabaseUpdate) {
		// DomainController and DomainName are both passed through getHashMapName, so either being
		// null throws before anything is stored.
		String source = (String) eventTable.get("DomainController");
		String domainName = (String) eventTable.get("DomainName");
		String hashMapName = getHashMapName(domainName, source, doDatabaseUpdate);
		if (doDatabaseUpdate) {
			String clientDetails = eventTable.get("Source Network Address") + "," + eventTable.get("Workstation Name");
			if (logonIdMapCache.get(hashMapName) != null) {
				HashMap<String, String> logonIdMap = logonIdMapCache.get(hashMapName);
				// The first client string seen for a logon id wins; repeated login events for that
				// id write nothing.
				if (!logonIdMap.containsKey((String) eventTable.get("Logon ID"))) {
					logonIdMap.put((String) eventTable.get("Logon ID"), clientDetails);
					updateLogonIdIntoTable(hashMapName, (String) eventTable.get("Logon ID"), clientDetails, false, doDatabaseUpdate,
							(String) eventTable.get("DomainName"), (String) eventTable.get("DomainController"));
				}
			} else {
				// The new map is cached only after the table write is attempted; the cache entry
				// is created even if that write failed.
				HashMap<String, String> logonIdMap = new HashMap<String, String>();
				logonIdMap.put((String) eventTable.get("Logon ID"), clientDetails);
				updateLogonIdIntoTable(hashMapName, (String) eventTable.get("Logon ID"), clientDetails, true, doDatabaseUpdate,
						(String) eventTable.get("DomainName"), (String) eventTable.get("DomainController"));
				logonIdMapCache.put(hashMapName, logonIdMap);
			}
		}
		else{
			if (logonIdMapCache.get(hashMapName) != null) {
				HashMap<String, String> logonIdMap = logonIdMapCache.get(hashMapName);
				// Logoff events are keyed by Subject Logon ID, and the cached value here is a
				// fixed marker string rather than a client address.
				if (!logonIdMap.containsKey((String) eventTable.get("Subject Logon ID"))) {
					logonIdMap.put((String) eventTable.get("Subject Logon ID"), "test-dc1");
					updateLogonIdIntoTable(hashMapName, (String) eventTable.get("Subject Logon ID"), "test-dc1", false, doDatabaseUpdate,
							(String) eventTable.get("DomainName"), (String) eventTable.get("DomainController"));
				}
			} else {
				HashMap<String, String> logonIdMap = new HashMap<String, String>();
				logonIdMap.put((String) eventTable.get("Subject Logon ID"), "test-dc1");
				updateLogonIdIntoTable(hashMapName, (String) eventTable.get("Subject Logon ID"), "test-dc1", true, doDatabaseUpdate,
						(String) eventTable.get("DomainName"), (String) eventTable.get("DomainController"));
				logonIdMapCache.put(hashMapName, logonIdMap);
			}
		}		
	}

	/**
	 * delete logon id from cache and table
	 * @param eventTable
	 */
	public static void deleteLogonIdFromMap(HashMap<String, Object> eventTable) {
		String source = (String) eventTable.get("DomainController");
		String domainName = (String) eventTable.get("DomainName");
		// The name is built with the logoff flag, so both the cache entry and the table rows
		// touched here are the logoff_ ones.
		String hashMapName = getHashMapName(domainName, source, false);
		if (logonIdMapCache.get(hashMapName) != null) {
			HashMap<String, String> logonIdMap = logonIdMapCache.get(hashMapName);
			if (logonIdMap.containsKey((String) eventTable.get("Logon ID"))) {
				logonIdMap.remove((String) eventTable.get("Logon ID"));
				removeLogonIdFromTable(hashMapName, new ArrayList<String>(Arrays.asList((String) eventTable.get("Logon ID"))));
			}
		}
	}
	
	/**
	 *  delete logon id (which have not deleted within one day) status
	 */
	public static void deleteLogonIdsForLogOffSession() {

		try {
			DataObject dataObject = DataObjectUtill.getDataObject("AUDClientIpResolverTableDetails", "LOGIN_LOGOFF_STATUS", false, 0);

			if (!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("AUDClientIpResolverTableDetails");
				while (iterator.hasNext()) {
					Row row = iterator.next();
					String tablename = (String) row.get("TABLE_NAME");
					
					// 24 * 60 * 60 * 1000 = 86,400,000 ms, compared against the millisecond
					// TIME_GENERATED values.
					long onedayBefore = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
					Criteria criteria = DataObjectUtill.generateCriteria(tablename, "TIME_GENERATED", onedayBefore, 7);
					DataObject logOffIdObject = CommonUtil.getPersistence().get(tablename, criteria);
					if (!logOffIdObject.isEmpty()) {
						Iterator<Row> logonIterator = logOffIdObject.getRows(tablename);
						ArrayList<String> logonIdList = new ArrayList<String>();
						while (logonIterator.hasNext()) {
							Row logonRow = logonIterator.next();
							logonIdList.add((String) logonRow.get("LOGON_ID"));
						}
						// Swapping the prefix maps, e.g., "logoff_ade_DC01" to "login_ade_DC01".
						// The cache is not updated here; updateLogonIdCacheMap removes ids from it
						// separately. The logoff rows themselves are left in place.
						removeLogonIdFromTable(tablename.replace("logoff", "login"), logonIdList);
					}
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * get client ip details from table
	 * @param tableName
	 * @param logonId
	 * @return
	 */
	public static String getClientIpFromTable(String tableName,String logonId) {
		
		String clientDetails = null;
		// The registry check avoids querying a per-machine table that was never registered.
		if(getTableExistStatus(tableName)) {
			try {
				DataObject dataObject = DataObjectUtill.getDataObject(tableName, "LOGON_ID", logonId, 0);
				if (!dataObject.isEmpty()) {
					// LOGON_ID is the primary key, so the first row is the only possible match.
					Row row = dataObject.getFirstRow(tableName);
					clientDetails=(String) row.get("IP_ADDRESS");
					// After a hit, an empty map is cached under the table name, not a map holding
					// this id.
					HashMap<String, String> logonIdMap = new HashMap<String, String>();
					logonIdMapCache.put(tableName, logonIdMap);
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			
		}
		
		return clientDetails;
	}

	/**
	 * get table status available or not
	 * @param tableName
	 * @return
	 */
	public static boolean getTableExistStatus(String tableName) {

		boolean available = false;

		// Each call issues a registry query; the result is not cached.
		DataObject dataObject = DataObjectUtill.getDataObject("AUDClientIpResolverTableDetails", "TABLE_NAME", tableName, 0);

		if (!dataObject.isEmpty()) {
			available = true;
		}
		return available;
	}

	/**
	 * get the client ip details
	 * @param eventTable
	 * @return ip details
	 */
	public static String getClientIp(HashMap<String, Object> eventTable) {

		String clientIp=null;
		String source = (String) eventTable.get("DomainController");
		String domainName = (String) eventTable.get("DomainName");

		String hashMapName = getHashMapName(domainName, source, true);

		// Lookups use Subject Logon ID against the login table, matching the Logon ID recorded at
		// login time.
		String logonId = (String) eventTable.get("Subject Logon ID");
		
		if (logonIdMapCache.get(hashMapName) != null) {
			HashMap<String, String> logonIdMap = logonIdMapCache.get(hashMapName);
			// If the table is cached but the id is absent, null is returned without querying the
			// table.
			if (logonIdMap.containsKey(logonId)) {
				clientIp = logonIdMap.get(logonId);
			}
		}else {
			clientIp=getClientIpFromTable(hashMapName, logonId); 
		}
		return clientIp;
	}
	
	/**
	 * returns the lock instance based on the table name
	 * @param tableName
	 * @return
	 */
	public static ReadWriteLock getLockInstance(String tableName){
		ReadWriteLock readWriteLock;
		  // Guarding get-or-create with a single monitor makes concurrent callers for one name
		  // receive the same lock object.
		  synchronized(clientIpLock){
				if(lockHashMap.get(tableName) != null){
					readWriteLock = lockHashMap.get(tableName);
				}else{
					readWriteLock = new ReentrantReadWriteLock();
					lockHashMap.put(tableName,readWriteLock);
					
				}
			}
		return readWriteLock;
	}
	
	/**
	 * removed invalid session entry from hashmap
	 * @param sessionDestroyedList
	 * @param loginTableName
	 * @throws Exception
	 */
	public static void updateLogonIdCacheMap(ArrayList<String> sessionDestroyedList, String loginTableName) throws Exception {
		// Tables without a cache entry are ignored, ids not in the map are skipped, and table rows
		// are not touched.
		if (logonIdMapCache.containsKey(loginTableName)) {
			HashMap logonIdMap = logonIdMapCache.get(loginTableName);
			for (int i = 0; i < sessionDestroyedList.size(); i++) {
				logonIdMap.remove(sessionDestroyedList.get(i));
			}
			logonIdMapCache.put(loginTableName, logonIdMap);
		}
	}
}
