/*
 * Static helpers shared across the server, many of them reaching the database through the
 * persistence beans that getPersistence and its siblings look up once and keep in static fields.
 * Query helpers build Criteria and SelectQuery objects, run them through those beans and turn the
 * resulting DataObject rows into Hashtable or Properties lists. getSysParams and setSysParams keep
 * a process-wide cache of SystemParams values in sysParams. Other groups convert between Windows
 * file times and epoch milliseconds, escape and sanitize text for SQL LIKE searches through the
 * database's own SQL generator, read product.conf and related files under server.home, manage
 * files and child processes, and rewrite cookie headers on servlet responses. No call order is
 * needed, since each cache fills on first use.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.monitor.RLock;
import com.calvodex.ads.fw.dbsync.DBSyncModulesContainer;
import com.calvodex.ads.fw.dbsync.DBSynchronizer;
import com.calvodex.rmp.ad.gpo.policies.PolicySettingUtil;
import com.calvodex.rmp.util.RmpPaths;
import com.zoho.mickey.api.CodeBlock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AgeFileFilter;
import org.apache.commons.lang3.time.DateUtils;

public final class CommonUtil 
{
	/**
	 * Lazily filled handles: each getter looks its bean up once and keeps it in one of these
	 * fields, and a failed lookup leaves the field null, so the next call looks it up again. Only
	 * getAsaPersistence is synchronized.
	 */
	private static Persistence persistence = null;
	private static Persistence asaPersistence = null;
	private static Persistence persistenceLite = null;
	private static Persistence dbSyncPersistence = null;
	private static ReadOnlyPersistence cachedPersistence = null;
	public static final String MSSQL_DB="mssql";
	/** The LOGIN_ID of the built-in admin account. */
	public static final Long ADMIN_LOGIN_ID = 1L;
	/** The LDAP attributes that each name one user, in the order they are looked for. */
	public static final String[] KEY_LDAP_NAMES = {"sAMAccountName", "userPrincipalName", "distinguishedName", "objectGUID"};
	 /**
	  * Data source name that getAsaPersistence hands to its CodeBlock.
	  */
	 public static final String ASA_SOURCE= "asasource";
	/**
	 * Cached answers of isDemo and isAWS; null means no answer is cached yet. isDemo keeps
	 * whatever text demo.isDemo held and stays null while demo.conf or that key is missing, so the
	 * file is read again on each call.
	 */
	private static String isDemo = null;
	private static String isAWS = null;
	
	// Certain characters needs to be escaped from the table name 
	private static String[] specialChars = new String[]{"~","!","@","#","$","%","^","&","*","(",")","-","+","=",
													 "{","}","|","[","]","'","\\",":","?",
													 ">","<",",",".","/","'",";","`"};

	/**
	 * Matches a whole string made of "{", any run of ASCII letters, digits and hyphens, then "}",
	 * e.g. "{3F2A-11}" or even "{}". It is public and not final, and isGUID compiles it afresh on
	 * each call, so a change here takes effect at once.
	 */
	public static String patternStr ="[{][0-9A-Za-z-]*[}]";

	/**
	 * Cache of SystemParams values filled by getSysParams and setSysParams; a key whose row was
	 * missing is held as "" and reported as null. Nothing here clears it, so once a key is cached,
	 * changes made to the table by other means (updateSytemTime included) are not seen through
	 * getSysParams.
	 */
	public static Hashtable<String, String> sysParams = new Hashtable<String, String>();

	
	// row level table lock
	private static final RLock<String> RLOCK = new RLock<String>();
	
	private static Logger logger = Logger.getLogger(CommonUtil.class.getName());
	
	/**
	 * Joins baseTableName to tableName on joinColumnName and returns one Hashtable per joined
	 * tableName row, with "Id" (the uniqueIdColumnName value), "Name" ("name [domain]" from the
	 * matching base row) and "FetchMode" (EVENT_FETCH_MODE as text). A machineType containing
	 * "Legacy" filters on the version pattern 5.*, any other on the newer patterns. Any exception
	 * is printed and the rows collected before it are returned.
	 */
	public static ArrayList getComputersAndEventFetchMode(String baseTableName, String tableName, String joinColumnName,
			String uniqueIdColumnName, String nameColumnName, String machineType) {
		ArrayList computerList = new ArrayList();
		try {
			Criteria criteria = new Criteria(Column.getColumn(tableName,
					uniqueIdColumnName), null, 1);
			// For ADSMDCConfiguration the version comes from tableName's OS_VERSION; for any other
			// base table it comes from the base table's VERSION column, where the non-legacy case
			// accepts either 10.* or 6.*.
			if(baseTableName.equals("ADSMDCConfiguration"))
			{
				if(machineType.contains("Legacy"))
				{
					criteria = criteria.and(Column.getColumn(tableName, "OS_VERSION"), "5.*", 2);
				}
				else
				{
					criteria = criteria.and(Column.getColumn(tableName, "OS_VERSION"), "6.*", 2);
				}
			}
			else
			{
				if(machineType.contains("Legacy"))
				{
					criteria = new Criteria(Column.getColumn(baseTableName, "VERSION"),
							"5.*",2);
				}
				else
				{
					Criteria criteria1 =new Criteria(Column.getColumn(baseTableName, "VERSION"),
							"10.*",2);
					criteria1=criteria1.or(Column.getColumn(baseTableName, "VERSION"),
							"6.*",2);
					criteria = criteria.and(criteria1);
				}
			}

			// Both branches filter OPERATING_SYSTEM on "*Server*" and differ only in the
			// comparator code: 3 for ws and wsLegacy (compared ignoring case), 2 for every other
			// machineType.
			if (machineType.equalsIgnoreCase("ws") || machineType.equalsIgnoreCase("wsLegacy")) {
				criteria = criteria.and(new Criteria(Column.getColumn(baseTableName, "OPERATING_SYSTEM"),
								"*Server*", 3));
			} else {
				criteria = criteria.and(new Criteria(Column.getColumn(baseTableName,
								"OPERATING_SYSTEM"), "*Server*",
								2));
			}

			Join join = new Join(baseTableName, tableName,
					new String[] { joinColumnName },
					new String[] { joinColumnName }, 2);

			Table baseTable = Table.getTable(baseTableName);
			SelectQuery query = new SelectQueryImpl(baseTable);
			query.addJoin(join);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn(null, "*"));
			// Selecting every column through the join leaves rows of both tables in one
			// DataObject, which lets the loop below find each base row without another query.
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			if (dataObject.size(tableName) > 0) {
				Iterator iterator = dataObject.getRows(tableName);
				while (iterator.hasNext()) {
					Hashtable computerInfo = new Hashtable();
					Row row = (Row) iterator.next();
					computerInfo.put("Id", (Long) row.get(uniqueIdColumnName));
					// The base row that holds the name and DOMAIN_NAME is found in the same
					// DataObject by this row's join column value.
					Criteria cri = new Criteria(Column.getColumn(baseTableName,
							joinColumnName), row.get(joinColumnName),
							0);
					Row dcRow = dataObject.getRow(baseTableName, cri);
					computerInfo.put("Name", (String) dcRow.get(nameColumnName)
							+ " [" + (String) dcRow.get("DOMAIN_NAME") + "]");
					computerInfo.put("FetchMode", row.get("EVENT_FETCH_MODE")
							.toString());
					computerList.add(computerInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return computerList;
	}
	/**
	 * Null gives false; otherwise patternStr must match the whole string, not just a part of it.
	 */
	public static Boolean isGUID(String expression){
		Boolean ret=false;
		if(expression!=null){
			Pattern pattern=Pattern.compile(patternStr);
			Matcher match=pattern.matcher(expression);
			ret=match.matches();
		}
		return ret; 
	}

	/**
	 * Same join and result shape as getComputersAndEventFetchMode, but the version filter is
	 * always on tableName's OS_VERSION (5.* when type contains "Legacy", else 10.* or 6.*), there
	 * is no operating-system filter, and a row is kept only when SchedulerUtil reports the status
	 * of its SCHEDULE_ID as "Enabled", in any letter case.
	 */
	public static ArrayList getDCEventFetchMode(String baseTableName,
			String tableName, String joinColumnName, String uniqueIdColumnName,
			String nameColumnName, String type) {
		ArrayList computerList = new ArrayList();
		try {
			Criteria criteria = new Criteria(Column.getColumn(tableName,
					uniqueIdColumnName), null, 1);

			if (type.contains("Legacy")) {
				criteria = criteria.and(new Criteria(Column.getColumn(tableName,
						"OS_VERSION"), "5.*",
						2));
			} else {
				Criteria criteria1 = new Criteria(Column.getColumn(tableName,
						"OS_VERSION"), "10.*",
						2);
				criteria1 = criteria1.or(Column.getColumn(tableName,
						"OS_VERSION"), "6.*", 2);
				criteria = criteria.and(criteria1);
			}

			Join join = new Join(baseTableName, tableName,
					new String[] { joinColumnName },
					new String[] { joinColumnName }, 2);

			Table baseTable = Table.getTable(baseTableName);
			SelectQuery query = new SelectQueryImpl(baseTable);
			query.addJoin(join);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn(null, "*"));
			DataObject dataObject = CommonUtil.getPersistence().get(query);
			if (dataObject.size(tableName) > 0) {
				Iterator iterator = dataObject.getRows(tableName);
				while (iterator.hasNext()) {
					Hashtable computerInfo = new Hashtable();
					Row row = (Row) iterator.next();
					Criteria cri = new Criteria(Column.getColumn(baseTableName,
							joinColumnName), row.get(joinColumnName),
							0);
					Row dcRow = dataObject.getRow(baseTableName, cri);
					if (row != null) {
						Long scheduleId = (Long) row
								.get("SCHEDULE_ID");
						// One status lookup per joined row; rows whose schedule is in any other
						// state, or whose status is null, are left out.
						String status = SchedulerUtil.getStatus(scheduleId);
						if ("Enabled".equalsIgnoreCase(status)) {
							computerInfo.put("Id", (Long) row.get(uniqueIdColumnName));
							computerInfo.put("Name", (String) dcRow.get(nameColumnName)
									+ " [" + (String) dcRow.get("DOMAIN_NAME")
									+ "]");
							computerInfo.put("FetchMode", row
									.get("EVENT_FETCH_MODE")
									.toString());
							computerList.add(computerInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return computerList;
	}

	/**
	 * Reads the number before the first dot of a dotted version string: "6.1" gives 6,
	 * "10.0.17763" gives 10. Null, empty or non-numeric input is printed and gives 0.
	 */
	public static int getWindowsMajorVersion(String ip) {
		int majorVersion = 0;
		try {
			majorVersion =Integer.parseInt(ip.split("\\.")[0]);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return majorVersion;
	}
	
	/**
	 * True for major version 6 and above, so "5.2" gives false, and an unparsable string (major 0)
	 * also gives false.
	 */
	public static boolean isEvtQueryAble(String ip) {
		return getWindowsMajorVersion(ip) >= 6;
	}
	
	/**
	 * With a first argument of true, returns the DBSyncPersistence bean, looked up once and
	 * cached; if that lookup throws, it falls through and returns the main Persistence instead.
	 * With no argument or false, returns the cached Persistence bean, or null when its lookup
	 * fails. getPersistenceNT fills the same field, so whichever of the two runs first decides the
	 * bean both return.
	 */
	public static Persistence getPersistence(boolean... flag) {
		if (flag.length > 0) {
			if (flag[0] == true) {
				if (dbSyncPersistence != null) {
					return dbSyncPersistence;
				} else {
					try {
						dbSyncPersistence = (Persistence) BeanUtil.lookup("DBSyncPersistence");
						return dbSyncPersistence;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (CommonUtil.persistence != null) {
			return CommonUtil.persistence;
		}
		try 
		{

			CommonUtil.persistence = (Persistence)BeanUtil.lookup("Persistence");
			return CommonUtil.persistence;
		}
		catch (Exception me) 
		{
			me.printStackTrace();
			return null;
		}
	}
	/**
	 * Looks Persistence up for the asasource data source inside a transaction CodeBlock; being
	 * synchronized, concurrent first callers do the lookup one at a time. A failure is logged and
	 * null returned, and the next call tries again.
	 */
	public static synchronized Persistence getAsaPersistence()
	{
	  if (asaPersistence != null) {
	      return asaPersistence;
	    }
	    try {
	      CodeBlock cb = CodeBlock.newBlock().dataSourceName(ASA_SOURCE).withTransaction();
	      asaPersistence = (Persistence)BeanUtil.lookup("Persistence",cb);
	    }catch (Exception e) {
       logger.severe("Error while looking up persistence for ASA");
 	      e.printStackTrace();
	    }
	    return asaPersistence;
	}
	/**
	 * Caches the PersistenceLite bean in a field of its own; deleteBookMarks deletes through it.
	 * Null after a failed lookup, which the next call retries.
	 */
	public static Persistence getPersistenceLite() {
		if (CommonUtil.persistenceLite != null) {
			return CommonUtil.persistenceLite;
		}
		try {
			CommonUtil.persistenceLite = (Persistence)BeanUtil.lookup("PersistenceLite");
			return CommonUtil.persistenceLite;
		}
		catch (Exception me) {
			me.printStackTrace();
			return null;
		}
	}


	/**
	 * Looks up PersistenceLite but stores it in the field shared with getPersistence; once either
	 * method has filled that field, both return the same object.
	 */
	public static Persistence getPersistenceNT() {
		
		if (CommonUtil.persistence != null) {
			return CommonUtil.persistence;
		}
		try {
			CommonUtil.persistence = (Persistence)BeanUtil.lookup("PersistenceLite");
			return CommonUtil.persistence;
		}
		catch (Exception me) {
			me.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Read-only CachedPersistence bean, cached like the others and null after a failed lookup.
	 */
	public static ReadOnlyPersistence getCachedPersistence() {
		if (CommonUtil.cachedPersistence != null) {
			return CommonUtil.cachedPersistence;
		}
		try {
			CommonUtil.cachedPersistence = (ReadOnlyPersistence)BeanUtil.lookup("CachedPersistence");
			return CommonUtil.cachedPersistence;
		}
		catch (Exception me) {
			me.printStackTrace();
			return null;
		}
	}

	/**
	 * The DBName configuration value, which sanitizeInput, sanitizeInputUsingCrit and isMySQL4
	 * compare with database names such as "mssql" and "mysql"; null when reading it throws.
	 */
	public static String getDBServerName(){
		String dbServerName = null;
		try{
			 dbServerName = PersistenceInitializer.getConfigurationValue("DBName");
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return dbServerName;
	}

	/**
	 * Builds a fresh row of tableName and fills every propArray column through updateRow.
	 */
	public static Row getRowObject(Hashtable prop, String[] propArray, String tableName) {
		Row row = new Row(tableName);
		return updateRow(row, prop, propArray);
	}

	/**
	 * Copies each map entry onto the row as column name and value; every key must be a String or
	 * the cast throws ClassCastException.
	 */
	public static Row getRowObject(Row row, HashMap map) {
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			row.set((String) entry.getKey(), entry.getValue());
		}
		return row;
	}

	/**
	 * Every column in propArray is set, so the row never keeps an earlier value for them: a key
	 * missing from prop becomes the string "Not Set".
	 */
	public static Row updateRow(Row row, Hashtable prop, String[] propArray) {
		for (int i = 0; i < propArray.length; i++) {
			if (prop.get(propArray[i]) != null) {
				row.set(propArray[i], prop.get(propArray[i]));
			} else {
				row.set(propArray[i], "Not Set");
			}//end of if/else
		}//end of for
		return row;
	}

	/**
	 * Sets one column per key of prop; keys must be Strings. Columns that prop does not name keep
	 * their values.
	 */
	public static Row updateRow(Row row,Hashtable prop) {
		Enumeration e=prop.keys();
		while(e.hasMoreElements()) {
			String key = (String)e.nextElement();
			row.set(key,prop.get(key));
		}
		return row;
	}	

	/**
	 * keys() of a Properties lists only its own entries, so values that exist only in its defaults
	 * are not copied.
	 */
	public static Row updateRow(Row row, Properties prop) {
		return updateRow(row, (Hashtable)prop);
	}
	/**
	 * True when PolicySettingUtil.finder reports at least one "bat" file under RmpPaths.ES_BIN; an
	 * exception from the search, a null result included, is logged at INFO and gives false.
	 */
	public static boolean isElasticSearchAvailable(){
		try {
			File[] esBatchFile = PolicySettingUtil.finder(RmpPaths.ES_BIN, "bat");
			if (esBatchFile.length > 0) {
				return true;
			}
			
		} catch (Exception e) {
			logger.log(Level.INFO,"Elastic search folder is missing");
			return false;
		}
		
		return false;
	}

	/**
	 * One Properties per row of tableName, holding only the propArray columns whose value is
	 * non-null; the check is needed because a Hashtable such as Properties rejects null values. On
	 * an exception the rows converted so far are returned.
	 */
	public static ArrayList getList(DataObject obj, String[] propArray,
			String tableName) {
		ArrayList list = new ArrayList();
		try {
			Iterator it = obj.getRows(tableName);
			while (it.hasNext()) {
				Row r = (Row) it.next();
				Properties p = new Properties();
				for (int i = 0; i < propArray.length; i++) {
					String s = (String) propArray[i];
					if (r.get(s) != null) {
						p.put(s, r.get(s));
					}
				}
				list.add(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Like getList with column names, except that CREATION_TIME and MODIFIED_TIME are read as
	 * Windows file times and stored as dates formatted by getDateFromFileTime; a non-Long value
	 * there throws ClassCastException, which ends the list early.
	 */
	public static ArrayList getCheckList(DataObject obj, String[] propArray,
			String tableName) {
		ArrayList list = new ArrayList();
		try {
			Iterator it = obj.getRows(tableName);
			while (it.hasNext()) {
				Row r = (Row) it.next();
				Properties p = new Properties();
				for (String s : propArray) {
					if (r.get(s) != null) {

						if (s.equals("CREATION_TIME") || s.equals("MODIFIED_TIME")) {
							p.put(s, getDateFromFileTime((Long) r.get(s)));
						} else {
							p.put(s, r.get(s));
						}
					}
				}
				list.add(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Copies every non-null column of each row of tableName, in the order getColumns gives.
	 */
	public static ArrayList getList(DataObject obj, String tableName) {
		ArrayList list = new ArrayList();
		try {
			Iterator it = obj.getRows(tableName);
			while (it.hasNext()) {
				Row r = (Row) it.next();
				Properties p = new Properties();
				List columnNames = r.getColumns();
				for (int i = 0; i < columnNames.size(); i++) {
					String columnName = (String) columnNames.get(i);
					if (r.get(columnName) != null) {
						p.put(columnName, r.get(columnName));
					}
				}
				list.add(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Copies the non-null columns of the row that getRow(tableName) returns into one Properties. A
	 * NullPointerException is logged at INFO with the table name and the DataObject; either kind
	 * of failure returns the columns copied so far, possibly none.
	 */
	public static Properties getProperties(DataObject obj, String tableName) {
		Properties p = new Properties();
		try {
			Row r =obj.getRow(tableName);
			List columnNames = r.getColumns();
			for(int i=0;i<columnNames.size();i++){
				String columnName = (String)columnNames.get(i);
				if(r.get(columnName)!=null) {
					p.put(columnName,r.get(columnName));
				}
			}
		}catch (NullPointerException ex){
			logger.log(Level.INFO,"TableName  : " + tableName + "\nDataObject : " +obj);
			ex.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}
	/**
	 * Reads the ADSMBookMarks rows filtered on BOOKMARK_DOMAIN against domainName and returns each
	 * as Properties with the four text columns plus BOOKMARK_ID as a Long. setProperty throws
	 * NullPointerException on a null column value, which ends the loop and returns the bookmarks
	 * gathered so far.
	 */
	public static ArrayList getBookMarks(String domainName){
		ArrayList list = new ArrayList();
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("ADSMBookMarks"));
			Criteria criteria = new Criteria(Column.getColumn("ADSMBookMarks", "BOOKMARK_DOMAIN"),domainName , 0);
			query.setCriteria(criteria);
			ArrayList columnList = new ArrayList();
			columnList.add(Column.getColumn("ADSMBookMarks", "BOOKMARK_DOMAIN"));
			columnList.add(Column.getColumn("ADSMBookMarks", "BOOKMARK_NAME"));
			columnList.add(Column.getColumn("ADSMBookMarks", "BOOKMARK_LOCATION"));
			columnList.add(Column.getColumn("ADSMBookMarks", "BOOKMARK_DESCRIPTION"));
			columnList.add(Column.getColumn("ADSMBookMarks", "BOOKMARK_ID"));
			query.addSelectColumns(columnList);
			DataObject dataObj = getPersistence().get(query);
			Iterator it = dataObj.getRows("ADSMBookMarks");
			while(it.hasNext()){
				Row r = (Row) it.next();
				Properties p = new Properties();
				p.setProperty("BOOKMARK_NAME"  ,(String) r.get("BOOKMARK_NAME"));
				p.setProperty("BOOKMARK_LOCATION", (String) r.get("BOOKMARK_LOCATION"));
				p.setProperty("BOOKMARK_DESCRIPTION" ,(String) r.get("BOOKMARK_DESCRIPTION"));
				p.setProperty("BOOKMARK_DOMAIN" ,(String) r.get("BOOKMARK_DOMAIN"));
				p.put("BOOKMARK_ID" ,(Long) r.get("BOOKMARK_ID"));
				list.add(p);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Deletes the ADSMBookMarks rows whose BOOKMARK_ID matches Long.valueOf(id), through
	 * getPersistenceLite. A non-numeric id throws NumberFormatException; that and any failure of
	 * the delete are printed and rethrown, so true is returned only after a delete without error.
	 */
	public static boolean deleteBookMarks(String id) throws Exception{
		try{
			Criteria crit = new Criteria(Column.getColumn("ADSMBookMarks","BOOKMARK_ID"),Long.valueOf(id),0);
			getPersistenceLite().delete(crit);
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return true;
	}

	/**
	 * Turns a search text into a regular expression: with any '*' present, each '*' becomes ".*"
	 * and nothing else changes ("ab*c" gives "ab.*c"); without one, the text is wrapped as
	 * ".*text.*" ("abc" gives ".*abc.*"). Other regex metacharacters pass through as written.
	 */
	public static String getSearchPattern(String searchText) {
		String searchPattern = null;
		StringBuffer searchBuffer = new StringBuffer();
		boolean flag = false;
		for (int i = 0; i < searchText.length(); i++) {
			if (searchText.charAt(i) == '*') {
				flag = true;
			}
		}
		if (flag) {
			for (int i = 0; i < searchText.length(); i++) {
				if (searchText.charAt(i) == '*') {
					searchBuffer.append(".*");
				} else {
					searchBuffer.append(searchText.charAt(i));
				}
			}
			searchPattern = searchBuffer.toString();
		} else {
			searchPattern = ".*" + searchText + ".*";
		}
		return searchPattern;
	}

	public static String formatDate(Long value, String dateFormat) {
		return TimeUtil.formatDate(value, dateFormat, null);
	}

	public static String formatDate(Long value) {
		return TimeUtil.formatDate(value);
	}

	 /**
	  * Formats epoch milliseconds as "MMM dd,yyyy" in the default time zone and locale, replaces
	  * the date with "Today" when it is the current day or "Yesterday" when it is the day of the
	  * instant 86400000 ms (24 hours) before now, and prefixes "End of", e.g. "End of Today". A
	  * null value throws NullPointerException on unboxing.
	  */
	 public static String formatAccountExpiresDate(Long value)  
     {  
       long time=value;
       Date date=new Date(time);
       SimpleDateFormat simpleDateFormat = null;  
       String dateFormat = "MMM dd,yyyy";  
       simpleDateFormat = new SimpleDateFormat(dateFormat);  
       String formattedDate=simpleDateFormat.format(date);

       time=System.currentTimeMillis();
       date=new Date(time);
       dateFormat = "MMM dd,yyyy";  
       simpleDateFormat = new SimpleDateFormat(dateFormat);  
       String formattedCurrentDate=simpleDateFormat.format(date);
       // The whole formatted date is compared as a prefix, so only exactly the same day text
       // matches.
       if(formattedDate.startsWith(formattedCurrentDate)) {
       		formattedDate=formattedDate.replaceFirst(formattedCurrentDate,"Today");
       } else {
       		time=time-86400000;
       		date=new Date(time);
       		formattedCurrentDate=simpleDateFormat.format(date);
       		if(formattedDate.startsWith(formattedCurrentDate)) {
       			formattedDate=formattedDate.replaceFirst(formattedCurrentDate,"Yesterday");       			
       		}
       }
       return "End of "+formattedDate;  
     } 

	/**
	 * Converts epoch milliseconds to a Windows file time in 100 ns ticks: the milliseconds since
	 * the base instant set here, times 10000. getSystemTimeFromFileTime undoes it with the same
	 * base, so the two round-trip to the millisecond; getDateFromFileTime uses a base one calendar
	 * day later.
	 */
	public static Long getFileTimeFromSystemTime(Long systemTime){
		Calendar calendar = Calendar.getInstance();
		calendar.set(1600,11,31,0,0,0);//Calendar month start from 0, So the 11(which stands fro december) is passed as an argument
		// set() leaves the millisecond field at the current time's value, so it is cleared to make
		// the base instant exact.
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		Long millis = calendar.getTimeInMillis();
		// Example: one millisecond after the base instant gives 10000 ticks.
		Long fileTime= (systemTime-millis)*10000;
		return fileTime;

	}

	/**
	 * Integer division first drops the sub-millisecond ticks, e.g. 12345 ticks become 1 ms past
	 * the base instant.
	 */
	public static Long getSystemTimeFromFileTime(Long fileTime){
		Long systemTime=fileTime/10000;
		Calendar calendar = Calendar.getInstance();
		calendar.set(1600,11,31,0,0,0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		Long millis = calendar.getTimeInMillis();
		systemTime=systemTime+millis;
		return systemTime;

	}

	/**
	 * Same steps as getSystemTimeFromFileTime but from a base one calendar day later, then
	 * formatted by formatDate; getCheckList shows CREATION_TIME and MODIFIED_TIME through it.
	 */
	public static String getDateFromFileTime(Long fileTime){
		Long systemTime=fileTime/10000;
		Calendar calendar = Calendar.getInstance();
		calendar.set(1601,0,1,0,0,0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		Long millis = calendar.getTimeInMillis();
		systemTime=systemTime+millis;
		return CommonUtil.formatDate(systemTime);

	}

	/**
	 * Account-expiry text ("End of ...") for a file time, through getSystemTimeFromFileTime and
	 * formatAccountExpiresDate.
	 */
	public static String getAccountExpiresDateFromFileTime(Long fileTime){
		return  formatAccountExpiresDate(getSystemTimeFromFileTime(fileTime));

	}

	/**
	 * Counts the ADSMAUNamingAttributes rows whose CREATION_MESSAGE matches the pattern
	 * "*Successfully*"; a size of -1 and any failure both give 0.
	 */
	public static int getCSVImportObjectCount(){
		int count=0;
		try{
			String tableName="ADSMAUNamingAttributes";
			SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
			Column col=Column.getColumn(tableName,"*");
			query.addSelectColumn(col);
			Criteria crit=new Criteria(Column.getColumn(tableName,"CREATION_MESSAGE"),"*Successfully*",2);
			query.setCriteria(crit);
			DataObject dataObject  = getPersistence().get(query);
			count=dataObject.size(tableName);
			if(count ==  -1){
				count=0;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Counts rows of the given table filtered on MESSAGE against "Successfully Modified", with the
	 * same handling of -1 and of failures as getCSVImportObjectCount.
	 */
	public static int getUpdatedObjects(String tableName){
		int count=0;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
			Column col=Column.getColumn(tableName,"*");
			query.addSelectColumn(col);
			Criteria crit=new Criteria(Column.getColumn(tableName,"MESSAGE"),"Successfully Modified",0);
			query.setCriteria(crit);
			DataObject dataObject  = getPersistence().get(query);
			count=dataObject.size(tableName);
			if(count ==  -1){
				count=0;
			}
			logger.log(Level.FINE,"count of updated objects : "+count);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return count;
	}

	public static String getBuildNumber(){
		return getPropertyValue("product.build_number");
	}
	
	public static String getProductVersion(){
		return getPropertyValue("product.version");
	}
	public static String getArchitecture() {
		return getPropertyValue("product.processor_architecture");
	}

	/**
	 * Reads server.home/conf/product.conf afresh on every call and returns the named property, or
	 * null when the file is missing, the key is absent or reading fails; getBuildNumber,
	 * getProductVersion, getArchitecture and isAWS all read through it.
	 */
	public static String getPropertyValue(String propertyName){
		String buildNumber=null;
		try{
			String fileHome =System.getProperty("server.home")+File.separator+"conf";
			Properties installProp = new Properties();
			File installFile = new File(fileHome + File.separator + "product.conf");
			if (installFile.exists()){
				installProp.load(new FileInputStream(installFile));
				buildNumber = installProp.getProperty(propertyName);
			}

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return buildNumber;
	}
	/**
	 * Only the exact text "true" in demo.isDemo gives true. Once read, the value is cached for the
	 * process; while the file or the key is missing it stays null, so the file is checked again on
	 * every call.
	 */
	public static boolean isDemo(){
		if(isDemo==null){
			try{
				String fileHome =System.getProperty("server.home")+File.separator+"conf";
				Properties installProp = new Properties();
				File installFile = new File(fileHome + File.separator + "demo.conf");
				if (installFile.exists()){
					installProp.load(new FileInputStream(installFile));
					isDemo = installProp.getProperty("demo.isDemo");
				}
			
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		if("true".equals(isDemo)){
			return true;
		}
		else{
			return false;
		}
	}
	public static String getURL(String user) {
		return getURL(user, true);
	}
	
	/**
	 * Builds a query string from the InstallationTime in conf/customerInfo.txt ("000000" when the
	 * file is missing or unreadable, the text "null" when the key is absent) and the build number.
	 * "T" and "F" each get their own ry value; any other user adds only the build part, so the
	 * result starts with "&bn=". A null user throws NullPointerException.
	 */
	public static String getURL(String user, boolean clicks ){
		String url="";
		String fileHome =System.getProperty("server.home")+File.separator+"conf";
		String installTime="000000";
		try{
			Properties installProp = new Properties();
			File installFile = new File(fileHome + File.separator + "customerInfo.txt");
			if (installFile.exists()){
				installProp.load(new FileInputStream(installFile));
				installTime = installProp.getProperty("InstallationTime");
			}
		}catch(Exception ex){
			System.err.println("Problem in getting install time");
		}
		
		if(user.equals("T")){
			url+="ry=b&fi=96&pi=51&it="+installTime;
		}
		else if(user.equals("F")){
			url+="ry=c&fi=96&pi=51&it="+installTime;
		}
		
			
		url+="&bn="+getBuildNumber();

		return url;
	}

	/**
	 * 0 for anything Long.parseLong rejects, null included, after printing the stack trace, so "0"
	 * and "abc" can't be told apart by the result.
	 */
	public static Long getLong(String string){
		Long longValue=0l;
		try{
			longValue=Long.parseLong(string);
		}
		catch(NumberFormatException e){
			e.printStackTrace();
		}
		return longValue;
	}

	/* Escapes backslash and control characters as their escape sequences */
	public static String getFormattedString(String string){
		// Works on the bytes of the platform default charset, one byte at a time: a tab becomes
		// the two characters backslash and t, and a backslash becomes two backslashes. Bytes not
		// listed are cast straight to char.
		byte[] bytes = string.getBytes();
		StringBuilder builder = new StringBuilder();
		for(int i=0; i<bytes.length; i++){
			byte currentByte = bytes[i];
			if(currentByte == 0x5C){
				builder.append("\\\\");
			}
			else if(currentByte == 0x09){
				builder.append("\\t");
			}
			else if(currentByte == 0x0A){
				builder.append("\\n");
			}
			else if(currentByte == 0x0D){
				builder.append("\\r");
			}
			else if(currentByte == 0x0C){
				builder.append("\\f");
			}
			else if(currentByte == 0x08){
				builder.append("\\b");
			}
			else{
				builder.append((char)currentByte);
			}
		}
		return builder.toString();
	}

	/**
	 * Whole calendar days from the given file time's day to today, both taken at local midnight:
	 * convert with getSystemTimeFromFileTime, subtract the midnights, add one hour and divide by a
	 * day's milliseconds. The hour absorbs a 23-hour day at a daylight-saving change and the
	 * millisecond fields that set() leaves at their creation values: 23 h apart gives (23+1)/24 =
	 * 1. Division truncates toward zero, so a day one ahead gives 0 and two ahead gives -1.
	 */
	public static long getNoOfDays(Long longObj) {
		longObj = getSystemTimeFromFileTime(longObj);
		Calendar currDate = Calendar.getInstance();
		currDate.setTimeInMillis(System.currentTimeMillis());
		Calendar laterDate = new GregorianCalendar();
		laterDate.set(currDate.get(Calendar.YEAR), currDate.get(Calendar.MONTH), currDate.get(Calendar.DATE), 0, 0, 0);
		Calendar setDate = Calendar.getInstance();
		setDate.setTimeInMillis(longObj);
		Calendar earlierDate = new GregorianCalendar();
		earlierDate.set(setDate.get(Calendar.YEAR), setDate.get(Calendar.MONTH), setDate.get(Calendar.DATE), 0, 0, 0);
		long duration = (laterDate.getTimeInMillis() - earlierDate.getTimeInMillis());
		long nDays = (duration + 3600000 )/(1000 * 60 * 60 * 24);
		return nDays;
	}
	
	/**
	 * Matches ACTION_ID against the whole actionIds array with comparator 8, or'd with a
	 * comparison of ACTION_ID to null.
	 */
	public static Criteria getActionCriteria(String tableName,Long[] actionIds)
	{
		Criteria crit = new Criteria(Column.getColumn(tableName,"ACTION_ID"),actionIds,8);
		crit=crit.or(new Criteria(Column.getColumn(tableName,"ACTION_ID"),null,0));
		return crit;
	}
	
	/**
	 * Escapes the "/" characters in a DN with a backslash.
	 */
	public static String escapeDN(String string) {
		// Only "/" is escaped: "OU=a/b" becomes "OU=a\/b". A null DN is returned as null.
		String[] DN_ESCAPE_CHARECTERS = { "/" };
		if (string == null) {
			return null;
		}
		return escapeString(string, DN_ESCAPE_CHARECTERS);
	}
	
	/**
	 * The escape strings are applied in array order with replaceAll, so each is read as a regular
	 * expression and is replaced by itself with a backslash in front. Putting the backslash entry
	 * after other entries would double the backslashes those entries added, e.g. {"/", "\\"} turns
	 * "a/b" into "a\\/b".
	 */
	public static String escapeString(String string,String[] escapeChars){
		String escapedString = string;
		for (String s : escapeChars) {
			if (escapedString.contains(s)) {
				// double the \ with \\ - because \ has to be escaped
				// while it is used
				// in replaceAll - \\\\
				if(s.equalsIgnoreCase("\\")){
					escapedString = escapedString.replaceAll("\\\\",
							"\\\\\\\\");
				}
				else{
					escapedString = escapedString.replaceAll(s,
							"\\\\" + s);
				}
			}
		}
		return escapedString;
	}
	
	/**
	 * Removes every backslash from the string: the first backslash found makes replace drop them
	 * all, so later passes of the loop find none. The result is also printed to standard output.
	 */
	public static String deEscapeString(String string,String[] escapeChars){
		String escapedString = string;
		for(int i=0; i<escapedString.length() ;i++){
			Character sp  = escapedString.charAt(i);
			if(sp.equals('\\')){
				escapedString = escapedString.replace("\\", "");
			}
			
		}
		System.out.println("De Escaped String : "+ escapedString);
		return escapedString;
	}

	/**
	 * Method to escape the charecters in table name that cannot be accepted in sql.
	 */
	public static String escapedTableName(String string) {
		// Example: "my-domain.com" becomes "my_domain_com"; getDomainTableName uses this to turn
		// domain names into name parts.
		String escapedString = string;
		for (String s : specialChars) {
			if (escapedString.contains(s)) {
				escapedString = escapedString.replace(s,"_");
			}
		}
		return escapedString;
	}

	/**
	 * Writes the current epoch milliseconds as text into PARAM_VALUE of the SystemParams row named
	 * SystemTime. It goes straight to the database, so a SystemTime value already cached in
	 * sysParams by getSysParams is not refreshed; any failure is printed.
	 */
	public static void updateSytemTime(){
		try{
			Long systemTime = System.currentTimeMillis();
			String tableName="SystemParams";
			SelectQuery sq=new SelectQueryImpl(Table.getTable(tableName));
			Criteria crit=new Criteria(Column.getColumn(tableName, "PARAM_NAME"),"SystemTime",0);
			sq.setCriteria(crit);
			sq.addSelectColumn(Column.getColumn(tableName,"*"));
			DataObject dataObj=getPersistence().get(sq);
			if (dataObj !=null) {
				Row row = dataObj.getRow(tableName);
				if (systemTime != null) {
					row.set("PARAM_VALUE", systemTime.toString());
				}
				dataObj.updateRow(row);
				getPersistence().update(dataObj);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Turns a search value into a SQL LIKE pattern, after sanitizeInputUsingCrit when escape is
	 * true. Leading and trailing '*' choose the wildcard side: "*ab*" gives "%ab%", "ab*" gives
	 * "ab%", "*ab" gives "%ab", a trailing '%' is kept ("ab%" stays "ab%"), and a plain "ab" gives
	 * "%ab%". An empty value, or a null from sanitizing, throws.
	 */
	public static String getSearchString(String value,Boolean escape,Boolean isValue) throws Exception{
		if(escape){
			value = CommonUtil.sanitizeInputUsingCrit(value, true, isValue, true);
		}
		int len=value.length();
		// Checked first because a lone "*" is both the first and last character and substring(1,
		// 0) in the next branch would throw; a one-character value, or a backslash plus one
		// character, is simply wrapped, so "*" becomes "%*%".
		if(len==1 || ((value.charAt(0) == '\\') && len==2)){
			value="%"+value+"%";
		}
		else if(value.charAt(0)=='*' && value.charAt(len-1)=='*'){
			value=value.substring(1,len-1);
			value="%"+value+"%";
		}
		
		else if(value.charAt(len-1)=='*'){
			value=value.substring(0,len-1);
			value+="%";
		} else if(value.charAt(len-1)=='%'){
			value=value.substring(0,len-1);
			value+="%";
		}
		else if(value.charAt(0)=='*'){
			value=value.substring(1,len);
			value="%"+value;
		}
	
		else{
			value="%"+value+"%";
		}
		return value;
	}
	
	/**
	 * Appends every string of str to strBuilder (a new StringBuilder when null) and returns the
	 * text; the throws clause exists because Appendable.append may throw IOException.
	 */
	public static String constructString(String[] str,Appendable strBuilder) throws Exception{
		return appendString(str, strBuilder).toString();
	}
	
	public static Appendable appendString(String[] str,Appendable strBuilder) throws Exception{
		if(strBuilder==null){
			strBuilder = new StringBuilder();
		}
		for(int i=0;i<str.length;i++){
			strBuilder.append(str[i]);
		}
		return strBuilder;
	}
	
	/**
	 * Maps a Windows version string by prefix to a short name; the order matters, since "5.0" must
	 * be tested before the wider "5." prefix. Anything not matched, "10." included, gives "2k16",
	 * and a null input is printed and gives null.
	 */
	public static String getOSVersion(String windowsVersion){
		String OsVersion=null;
		try{
			
			if(windowsVersion.startsWith("5.0")){
				OsVersion="2k";
			}
			else if(windowsVersion.startsWith("5.")){
				OsVersion="2k3";
			}
			else if(windowsVersion.startsWith("6.0")){
				OsVersion="2k8";
			}
			else if(windowsVersion.startsWith("6.1")){
				OsVersion="2k8r2";
			}
			else if(windowsVersion.startsWith("6.2")){
				OsVersion="2k12";
			}
			else if(windowsVersion.startsWith("6.3")){
				OsVersion="2k12r2";
			}
			else if(windowsVersion.startsWith("10.")){
				OsVersion="2k16";
			}
			else {
				OsVersion="2k16";
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return OsVersion;
	}
	
	/**
	 * Event version for a getOSVersion name: "2k8" and "2k8r2" give "6", "2k12", "2k12r2" and
	 * "2k16" give "6.2", and every other name, unknown ones included, gives "5". A null name
	 * throws NullPointerException.
	 */
	public static String getEventVersion(String osVersion){
		String eventVersion="5";
		if(osVersion.equals("2k8") || osVersion.equals("2k8r2")){
			eventVersion="6";
		}
		else if(osVersion.equals("2k12") || osVersion.equals("2k12r2") || osVersion.equals("2k16")){
			eventVersion="6.2";
		}
		return eventVersion;
	}
	
	/**
	 * This method is used to add or update a row and takes lock for row level
	 */
	public static void addOrUpdateRow(String primaryKey, Object primaryKeyValue, Row row, String tableName) throws Exception {
		RLock.LockEntry lockEntry = null;
		try 
		{
			// The read, the choice between update and add, and the write all run while the entry
			// from RLOCK.lock for this key is held, and finally releases it on every path. The key
			// value must be a String for the cast. Failures are printed and not rethrown, so the
			// caller can't tell whether the row was written.
			lockEntry = RLOCK.lock((String) primaryKeyValue);
			Persistence persitence = CommonUtil.getPersistence();
			Criteria crit = new Criteria(Column.getColumn(tableName, primaryKey), primaryKeyValue, 0);
			DataObject dObj = persitence.get(tableName, crit);
			// When a row with this key exists, the DataObject is updated with the given row;
			// otherwise the given row is added as it is, so in both cases row is what gets
			// written.
			if (!dObj.isEmpty()) 
			{
				dObj.updateRow(row);
				persitence.update(dObj);
			} 
			else 
			{
				dObj.addRow(row);
				persitence.add(dObj);
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		finally{
			RLOCK.unLock(lockEntry);
		}
		
	}
	
	/**
	 * True when at least one AUDBackupDataConfig row passes TIME_PERIOD against 0 with comparator
	 * 5 and has IS_BACKUP true; an empty result or any failure gives false.
	 */
	public static boolean isArchiveConfigured(){
		boolean status=true;
		try{
			Criteria crit=new Criteria(Column.getColumn("AUDBackupDataConfig","TIME_PERIOD"),new Long(0),5);
			crit= crit.and(new Criteria(Column.getColumn("AUDBackupDataConfig","IS_BACKUP"),true,0));
			DataObject dObj=getPersistence().get("AUDBackupDataConfig",crit);
			if(dObj.isEmpty()){
				status=false;
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			status=false;
		}
		return status;
	}
	
	/**
	 * Looks in sysParams first and queries SystemParams only on a miss. The first row's
	 * PARAM_VALUE is cached, and a missing row is cached as "", so a cached key is not queried
	 * again unless setSysParams changes it. Both "" and a missing row come back as null; a failed
	 * query caches nothing and returns null.
	 */
	public static String getSysParams(String key) {
		String value = null;
		value = sysParams.get(key);
		if(value == null) {
		try {
			String table_SystemParams = "SystemParams";
			String col_ParamValue = "PARAM_VALUE";
			String col_ParamName = "PARAM_NAME";
			DataObject sysParamDO = CommonUtil.getPersistence().get(table_SystemParams,
			new Criteria(Column.getColumn(table_SystemParams, col_ParamName ), key, 0));
			if (!sysParamDO.isEmpty()) {
				value = (String) sysParamDO.getFirstRow(table_SystemParams).get(col_ParamValue);
				}else{
					value = "";
				}
				sysParams.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (value != null && value.equals("")) {
			value = null;
		}
		return value;
	}
	
	/**
	 * Updates PARAM_VALUE of an existing SystemParams row and then the cache; when no row has that
	 * name nothing is written and the cache is left alone, so this never creates a parameter.
	 */
	public static void setSysParams(String key , String value ){
		try {
			String table_SystemParams = "SystemParams";
			String col_ParamValue = "PARAM_VALUE";
			String col_ParamName = "PARAM_NAME";
			
			DataObject sysParamDO = CommonUtil.getPersistence().get( table_SystemParams, 
												new Criteria(Column.getColumn(table_SystemParams, col_ParamName) , key ,  0 ));
			if(!sysParamDO.isEmpty()){
				Row r = sysParamDO.getFirstRow(table_SystemParams);
				r.set(col_ParamValue, value);
				sysParamDO.updateRow(r);
				CommonUtil.getPersistence().update(sysParamDO);
				sysParams.put(key, value);
			}
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Divides by 1024 until the value is below 1024, then rounds to two decimals and appends the
	 * unit: 1536 gives "1.5 KB", 1024 gives "1.0 KB", 0 gives "0.0 Bytes". A negative size never
	 * enters the loop and keeps the Bytes unit.
	 */
	public static String getSizeStr(long sizeInBytes){
		double ret=  sizeInBytes;
		String units[] = {" Bytes"," KB"," MB"," GB"," TB"," PB"," EB"," ZB"," YB"};
		int index=0;
		while(ret>=1024){
			ret=ret/1024;
			index++;
		}
		ret=ret*100;
		ret=Math.round(ret);
		ret=ret/100;
		return ret+units[index];
	}
	
	/**
	 * Reverses getSizeStr: the number before the first space times 1024 to the power of the unit
	 * letter's position in B, K, M, G and so on, so "1.5 KB" gives 1536 and "2 Bytes" gives 2. "-"
	 * gives Long.MIN_VALUE, text without a space gives 0, an unknown unit letter ends the loop at
	 * power 9, and a non-numeric number throws NumberFormatException.
	 */
	public static Long getSizeInBytes(String size){
		if(size.equals("-")){
			return Long.MIN_VALUE;
		}
		String[] arr=size.toUpperCase().split(" ");
		if(arr.length<2){
			logger.log(Level.SEVERE,"Invalid size str recevied in getSizeInBytes: "+size);
			return (long) 0;
		}
		char unit=arr[1].charAt(0);
		char[] units = {'B','K','M','G','T','P','E','Z','Y'};
		int exp=0;
		for(char ch:units){
			if(unit==ch)
				break;
			exp++;
		}
		Double sizeD=Double.parseDouble(arr[0])*Math.pow(1024, exp);
		return sizeD.longValue();
	}
	
	/**
	 * Splits the search on single spaces and delegates; the four-argument form lets a caller split
	 * once and compare many strings.
	 */
	public static Boolean strCompare(String str,String searchString){
		String[] sp=searchString.split(" ");
		return strCompare(str, searchString, sp, sp.length);
	}
	
	/**
	 * True when str1 contains the whole search or, for a search of more than one word, contains
	 * every word in any order: "smith john" matches a search of "john smith". The comparison is
	 * case-sensitive, and ssSpLen must not exceed ssSp.length.
	 */
	public static Boolean strCompare(String str1,String ss,String[] ssSp,int ssSpLen){
		Boolean ret = false;
		ret=str1.contains(ss);
		if(!ret&&ssSpLen>1){
			int found=0;
			for(int j=0;j<ssSpLen;j++){
				if(str1.contains(ssSp[j])){
					found+=1;
				}
				else{
					return false;
				}
			}
			ret=found==ssSpLen;
		}
		return ret;
	}
	
	/**
	 * Runs arguments as the full command line when non-null, in which case command is not used;
	 * otherwise runs command through "cmd.exe /c". Unless the LogLevel system parameter is
	 * "NORMAL", stderr is merged into stdout, each output line is logged at FINE, and the call
	 * waits for exit and logs the exit value; reading the output before waitFor keeps the child
	 * from blocking on a full pipe. With "NORMAL" the process is only started.
	 */
	public static void createProcess(String command, List<String> arguments) {
			ProcessBuilder proc = null;
			BufferedReader br = null;
			InputStream stderr = null;
			InputStreamReader isr = null;
			try {
				if (arguments != null) {
					proc = new ProcessBuilder(arguments);
				} else {
					proc = new ProcessBuilder("cmd.exe");
					proc.command().add("/c");
					proc.command().add(command);
				}
				String dblevel=CommonUtil.getSysParams("LogLevel");
				if(dblevel!=null && dblevel.equals("NORMAL")){
					proc.start();
				}
				else{
					proc.redirectErrorStream(true);
					Process proObj = proc.start();
					stderr = proObj.getInputStream();
			        isr = new InputStreamReader(stderr);
			        br = new BufferedReader(isr);
			        String line = null;
			        logger.log(Level.FINE,"Error while executing {0}",arguments!=null?arguments:command);
			        while ( (line = br.readLine()) != null){
			        	logger.fine(line);
			        }
			        int exitVal = proObj.waitFor();
					logger.log(Level.INFO,"Process exitValue: {0}",exitVal);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(br!=null){
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(stderr!=null){
					try {
						stderr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(isr!=null){
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	}

	/**
	 * Deletes only when the path exists; a failure of Files.delete, such as on a non-empty
	 * directory, is printed.
	 */
	public static void deleteFile(String pathToFile)
	{
		File file = new File(pathToFile);
		if(file.exists()){
			try {
				Files.delete(Paths.get(pathToFile));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * The cutoff is now plus amountOfDays, so a negative count reaches back, e.g. -7 for a week.
	 * AgeFileFilter with a date accepts files last modified at or before it, and a null directory
	 * filter keeps FileUtils.iterateFiles out of subdirectories, so only files directly in the
	 * folder are removed, each quietly.
	 */
	public static void deleteFilesOlderThan(String pathToFile, int amountOfDays) {
		try {
			Date oldestAllowedFileDate = DateUtils.addDays(new Date(), amountOfDays);
			File targetDir = new File(pathToFile);
			if (targetDir.exists()) {
				Iterator<File> filesToDelete = FileUtils.iterateFiles(targetDir, new AgeFileFilter(oldestAllowedFileDate), null);
				while (filesToDelete.hasNext()) {
					FileUtils.deleteQuietly(filesToDelete.next());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String isAWS(){
		if(isAWS==null){
			try{
				// Any successful connection to the instance metadata address (product.conf
				// aws.metadata.url) counts as AWS, and any exception gives false. The answer is cached, as a String, for the life of
				// the process.
				URL EC2MetaData = new URL(getPropertyValue("aws.metadata.url"));  
				URLConnection EC2MD = EC2MetaData.openConnection();  
				EC2MD.connect();
				isAWS="true";
			}
			catch(Exception ex){
				isAWS="false";
			}
		}
		return isAWS;
	}
	
	/**
	 * True when the row of ADAPInstalledMachineDetails that getRow returns has a non-null
	 * PPM_APPLIED_ORDER; no rows or a failure give false.
	 */
	public static Boolean isPPMBuild()
	{
		try {
			Table table = Table.getTable("ADAPInstalledMachineDetails");
			SelectQuery query = new SelectQueryImpl(table);
			query.addSelectColumn(Column.getColumn("ADAPInstalledMachineDetails", "UNIQUE_ID"));
			query.addSelectColumn(Column.getColumn("ADAPInstalledMachineDetails", "PPM_APPLIED_ORDER"));
			DataObject dObj = CommonUtil.getPersistence().get(query);
			if(dObj.size("ADAPInstalledMachineDetails")>0)
			{
				Row row = dObj.getRow("ADAPInstalledMachineDetails");
				return row.get("PPM_APPLIED_ORDER") != null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Returns true as soon as the worker thread starts, not when publishing ends; the catch only
	 * covers creating and starting the thread. Inside it, IS_TECH_SYNC_COMPLETE is set to "true"
	 * for the product id first, then the three modules' existing data is published and
	 * synchronized with subscribers, so the flag is already true while that runs.
	 */
	public static boolean syncTechnicianSyncModules(){
		try {
			new Thread(()-> {
			logger.log(Level.INFO, "Publishing Technician Sync Modules after upgrade : starts");
			com.calvodex.ads.fw.util.CommonUtil.setProductParamValue(com.calvodex.ads.fw.util.CommonUtil.getProductId().toString(), "IS_TECH_SYNC_COMPLETE", "true");
			DBSyncModulesContainer.publishExistingData(new String[]{"TechnicianRoleSync","DomainConfiguration","TechnicianSync"});
			DBSynchronizer.syncWithSubscribers();
			logger.log(Level.INFO, "Publishing Technician Sync Modules after upgrade : completed");
			}).start();
			return true;
		}catch (Exception e){
			logger.log(Level.INFO, "Publishing Technician Sync Modules after upgrade : fails", e);
		}
		return false;
	}
	
	/**
	 * On any database but MSSQL, binds the value to a one-placeholder prepared statement and takes
	 * the statement's toString without its first and last characters, so the result is whatever
	 * the driver prints for the bound value, less those two characters. On MSSQL the value comes
	 * back unchanged. obj must be a String; any failure is printed and gives null, and the
	 * borrowed connection is closed in finally.
	 */
	public static String sanitizeInput(Object obj){
		String retStr = null;
		Connection connection = null;
	    PreparedStatement statement = null;
	    try {
	    	if ( !getDBServerName().equalsIgnoreCase(MSSQL_DB) ){
	    		connection = RelationalAPI.getInstance().getConnection();
			    statement = connection.prepareStatement("?");
			    String input = (String) obj;
			    statement.setString(1, input);
			    retStr = statement.toString();
			    retStr = retStr.substring(1, retStr.length()-1);
	    	}else{
	    		retStr = (String) obj;
	    	}
		}
		catch (Exception e) {
		      e.printStackTrace();
		} finally {
		    try {
		    	if(statement != null) statement.close();
		    	if(connection != null) connection.close();
		    } catch (SQLException se) {
		      se.printStackTrace();
		    } 
		}
		return retStr;
	}
	
	/**
	 * Sets a Xerces SecurityManager with an entity expansion limit of 0 and turns off entity
	 * reference expansion; if the parser rejects any of these settings, the exception is logged as
	 * a warning and null is returned, so callers must check for null.
	 */
	public static DocumentBuilderFactory SecureDocumentFactory(){
		try{
			org.apache.xerces.util.SecurityManager manager = new org.apache.xerces.util.SecurityManager();
			manager.setEntityExpansionLimit(0);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setAttribute("http://apache.org/xml/properties/security-manager", manager);
			// keep external entities and DTDs from being resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			return factory;
		}
		catch (Exception e){
			logger.log(Level.WARNING,null,e);
			return null;
		}
	}

	/**
	 * A null list means no restriction and gives true; otherwise true only when domainName equals
	 * one entry ignoring case. A null domainName with a non-empty list throws
	 * NullPointerException.
	 */
	public static Boolean checkIfDomainPresent(String[] delegatedDomains, String domainName) throws Exception{
		Boolean isPresent= false;
		if(delegatedDomains!=null){
	        for (int i=0;i<delegatedDomains.length;i++) {
	        	if(domainName.equalsIgnoreCase(delegatedDomains[i])){
	        		isPresent=true;
	        		break;
	        	}
	        }
		}else{
			isPresent=true;
		}
        return isPresent;
	}
	
	/**
	 * Every element is followed by one space, the last included: ["a", "b"] gives "a b ", and an
	 * empty list gives "".
	 */
	public static String listToString(ArrayList<String> inputParams) {
		String result = "";
	    for(String data :inputParams){
	    	result +=data+" ";
	    }
		return result;
	}

	/**
	 * Creates the folder and any missing parents; true when it already existed or mkdirs made it,
	 * false when mkdirs fails.
	 */
	public static boolean checkIfpathexists(String path) {
		File directory = new File(path);

		// if directory does not exists, create it
		if (!directory.exists()) {
			boolean isCreated = directory.mkdirs();
			if (!isCreated) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * File.canWrite is false for a path that doesn't exist as well as for one without write
	 * permission.
	 */
	public static boolean checkWriteAccess(String path) {
		File directory = new File(path);
		if (directory.canWrite()) {
			return true;
		}
		return false;
	}
	
	public static String getCanonicalPath(String path) throws IOException {
		File location = new File(path);
		
		return location.getCanonicalPath();
	}
	
	/**
	 * A UNC path (two leading backslashes) goes through SecurityUtil.getNormalizedURI and has its
	 * slashes turned into the local separator. Any other path is made canonical and, when it
	 * starts with server.dir, each occurrence of that folder becomes <INSTALLATION_FOLDER>: with
	 * server.dir C:\P, "C:\P\logs" gives "<INSTALLATION_FOLDER>\logs". server.dir must be set,
	 * since startsWith(null) throws.
	 */
	public static String getCanonicalPathMask(String path) throws IOException {
		if (path.startsWith("\\\\")) {
			return SecurityUtil.getNormalizedURI(path).replace("/", File.separator);
		}
		String location = getCanonicalPath(path);
		String productLocation = System.getProperty("server.dir");
		if (location.startsWith(productLocation)) {
			return location.replace(productLocation,"<INSTALLATION_FOLDER>");
		}
		return location;
	}

	
	/**
	 * Undoes getCanonicalPathMask for paths that start with the placeholder, replacing each
	 * occurrence with server.dir; other paths come back as given.
	 */
	public static String unMaskProductLocation(String path) {
		String productLocation = System.getProperty("server.dir");
		if (path.startsWith("<INSTALLATION_FOLDER>")) {
			return path.replace("<INSTALLATION_FOLDER>",productLocation);
		}
		return path;
	}

	/**
	 * Null stays null, numbers and booleans are returned as their String.valueOf text without
	 * sanitizing, and anything else is turned into text and passed on with the same flags.
	 */
	public static String sanitizeInputObjUsingCrit(Object val, Boolean isSlashReplaceNeeded, Boolean isValue, Boolean isSanitizeNeeded){
		if(val == null){
			return null;
		}
		else if(val instanceof Number|| val instanceof Boolean){
			return String.valueOf(val);
		}
		return sanitizeInputUsingCrit(String.valueOf(val), isSlashReplaceNeeded, isValue, isSanitizeNeeded);
	}
	
	/**
	 * check the given string is Numeric
	 * 
	 * @param value
	 *            the string value to be checked
	 * @return true if the string is Numeric
	 */
	public static boolean isNumeric(String value) {
		// Only whole numbers within the long range count: "1.5", "" and "99999999999999999999"
		// give false, each after a printed stack trace; a leading '+' or '-' is accepted.
		try {
			Long.parseLong(value);
			return true;
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}	
	}

	/**
	 * Empty or blank values are returned unchanged, without logging a sanitized value. Any
	 * failure, a null value included, is printed and gives null, which makes getSearchString throw
	 * when it called this.
	 */
	public static String sanitizeInputUsingCrit(String value, Boolean isSlashReplaceNeeded, Boolean isValue, Boolean isSanitizeNeeded) {
		logger.log(Level.FINE,"sanitizeInputUsingCrit");
		logger.log(Level.FINE,"value : "+ value);
	    String sanitizedStr = value;
		try{
			if (!value.isEmpty() && !value.trim().isEmpty()) {
				String dbServerName = getDBServerName();
				if(isSanitizeNeeded){
			    	// The value is put in a criterion on a dummy NCHAR function column so that it
			    	// comes out as the database's SQL generator renders it inside quotes; the
			    	// generated WHERE clause is then cut back to the value by removing the leading
			    	// column-and-quote text (with the N prefix on MSSQL) and, after trimming, the
			    	// last three characters that close the clause.
			    	Column col = Column.createFunction("DUMMY_COL", new Object[]{1});
			    	col.setDataType("NCHAR");
			    	Criteria crit = new Criteria(col,value,0);
			    	crit.transformValue();
			    	crit.validateInput();
			    		sanitizedStr = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(crit);
			    		if(dbServerName.equalsIgnoreCase(MSSQL_DB)){
			    			sanitizedStr = sanitizedStr.replaceFirst("\\( \\(\\(1\\)\\) = N'","");
			    		}
			    		else{
			    			sanitizedStr = sanitizedStr.replaceFirst("\\( \\(\\(1\\)\\) = '","");
			    		}
			    		sanitizedStr = sanitizedStr.trim();
				        sanitizedStr = sanitizedStr.substring(0, sanitizedStr.length()-3);
			    	
				}
			    
			    // Backslashes are doubled whenever sanitizing was skipped, and after sanitizing
			    // only on databases other than MSSQL.
			    if(isSlashReplaceNeeded){
			    	if(sanitizedStr.contains("\\")){
			    		if(!isSanitizeNeeded){
			    			sanitizedStr= sanitizedStr.replace("\\", "\\\\");
			    		}
			    		else {
			    			if(isSanitizeNeeded && !dbServerName.equalsIgnoreCase(MSSQL_DB)){
			    				sanitizedStr= sanitizedStr.replace("\\", "\\\\");
			    			}
			    			
			    		}
			    	}
			    }

			    // isValue readies the result for a LIKE comparison, using EscapeUtil's MSSQL
			    // escaping on MSSQL and its PostgreSQL escaping on every other database.
			    if(isValue){
			    	if(dbServerName.equalsIgnoreCase(MSSQL_DB)){
			    		sanitizedStr = EscapeUtil.escSplCharsAsMSSQLForLike(sanitizedStr);
			    	}
			    	else {
			    		sanitizedStr = EscapeUtil.escSplCharsAsPGSQLForLike(sanitizedStr);
			    	}
			    }
			    logger.log(Level.FINE,"sanitized value : "+ sanitizedStr);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			sanitizedStr = null;
		}
		logger.log(Level.FINE,"ret value : "+ sanitizedStr);
		return sanitizedStr;
	}

	/**
	 * Normalises a whole number's text through Long: "007" gives "7" and "+5" gives "5"; null, "
	 * 5" (no trimming is done) and anything outside the long range give null.
	 */
	public static String getLongStrFromStr(Object value){
		String retStr;
		if(value == null){
			return null;
		}
		try{
			long l = Long.parseLong(value.toString());
			retStr = Long.toString(l);
		}
		catch (NumberFormatException e){
			retStr = null;
		}
		return retStr;
	}

	/** The "host" (the resolved name, else the address itself) and the "ip" of an address. */
	public static Map<String, String> getHostDetails(String ipAddress) {
		HashMap<String, String> details = new HashMap<String, String>();
		// The ip entry is always the argument. getCanonicalHostName returns the address text when
		// the reverse lookup yields no name, and an address that getByName can't resolve throws,
		// which also makes the argument the host.
		details.put("ip", ipAddress);
		try {
			details.put("host", java.net.InetAddress.getByName(ipAddress).getCanonicalHostName());
		} catch (Exception e) {
			details.put("host", ipAddress);
		}
		return details;
	}

	/** The client's address: the first X-Forwarded-For entry when present, else the peer's. */
	public static String getIPAddress(HttpServletRequest request) {
		// Only the first, left-most entry of the header is used, trimmed: "a, b" gives "a".
		// Without the header, or with a blank one, the connection's peer address is returned.
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().isEmpty()) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	/** The "host" and "ip" of the request's client address: the name the container resolved for the peer, else a lookup. */
	public static Map<String, String> getHostDetails(HttpServletRequest request, String ipAddress) {
		// The container's host name is used only when the address is the request's own peer
		// address and getRemoteHost gave something other than that address; any other address, a
		// forwarded one included, goes through getHostDetails(String).
		if (ipAddress != null && ipAddress.equals(request.getRemoteAddr()) && !ipAddress.equals(request.getRemoteHost())) {
			HashMap<String, String> details = new HashMap<String, String>();
			details.put("ip", ipAddress);
			details.put("host", request.getRemoteHost());
			return details;
		}
		return getHostDetails(ipAddress);
	}

	/** Marks the Set-Cookie headers of the named cookie HttpOnly. */
	public static void setHttpOnly(HttpServletResponse response, String cookieName) {
		rewriteCookieHeaders(response, cookieName, "HttpOnly", null);
	}

	/** Gives the Set-Cookie headers of the named cookie (the session cookie when null) the SameSite value. */
	public static void setSamesite(HttpServletResponse response, String cookieName, String sameSite) {
		rewriteCookieHeaders(response, cookieName == null ? "JSESSIONID" : cookieName, "SameSite", sameSite);
	}

	/**
	 * Each Set-Cookie header of the named cookie loses any earlier copy of the attribute, with or
	 * without a value and in any letter case, and gets "; attribute" or "; attribute=value"
	 * appended: "JSESSIONID=x; Path=/; samesite=Lax" with SameSite=None becomes "JSESSIONID=x;
	 * Path=/; SameSite=None". Headers of other cookies are kept as they were.
	 */
	private static void rewriteCookieHeaders(HttpServletResponse response, String cookieName, String attribute, String value) {
		Collection<String> headers = response.getHeaders("Set-Cookie");
		if (headers == null || headers.isEmpty()) {
			return;
		}
		// The new values are built in a separate list first; setHeader then replaces all
		// Set-Cookie headers with the first one and addHeader appends the rest, so the response
		// ends with the same number of headers, in the same order.
		List<String> rewritten = new ArrayList<String>();
		for (String header : headers) {
			if (header.startsWith(cookieName + "=")) {
				header = header.replaceAll("(?i);\\s*" + attribute + "(=[^;]*)?", "") + "; " + attribute + (value == null ? "" : "=" + value);
			}
			rewritten.add(header);
		}
		boolean first = true;
		for (String header : rewritten) {
			if (first) {
				response.setHeader("Set-Cookie", header);
				first = false;
			} else {
				response.addHeader("Set-Cookie", header);
			}
		}
	}

	/** The table of the domain's users (one table holds the users of every domain, by DOMAIN_NAME). */
	public static String getDomainUserTableName(String domainName) {
		return "ADSMUserGeneralDetails";
	}

	/** The table of the domain's groups (one table holds the groups of every domain, by DOMAIN_NAME). */
	public static String getDomainGroupTableName(String domainName) {
		return "ADSMGroupGeneralDetails";
	}

	/** The table of the domain's computers (one table holds the computers of every domain, by DOMAIN_NAME). */
	public static String getDomainComputerTableName(String domainName) {
		return "ADSMComputerGeneralDetails";
	}

	/** The domain's name as a name part of tables and files: each character SQL can't take becomes "_". */
	public static String getDomainTableName(String domainName) {
		return escapedTableName(domainName);
	}

	/** The user name and password stored for the domain (ADSMDomainConfiguration); empty when the domain has none. */
	public static ArrayList<String> getDomainUserDetails(String domainName) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			// The domain name is matched with the fourth Criteria argument false. The list holds
			// USER_NAME then PASSWORD, both as stored, and only when both are non-null; a failure
			// is logged at SEVERE and gives the empty list.
			DataObject dobj = getPersistence().get("ADSMDomainConfiguration", new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_NAME"), domainName, 0, false));
			if (!dobj.isEmpty()) {
				Row row = dobj.getFirstRow("ADSMDomainConfiguration");
				if (row.get("USER_NAME") != null && row.get("PASSWORD") != null) {
					details.add((String) row.get("USER_NAME"));
					details.add((String) row.get("PASSWORD"));
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to read the credentials of the domain " + domainName, e);
		}
		return details;
	}

	/** An AD password time (pwdLastSet: 100 ns ticks since 1 Jan 1601 GMT) in milliseconds since 1970. */
	public static Long getTimeForPwdProp(Long fileTime) {
		// Example: 116444736000000000 ticks give 0, and a value of 0 gives -11644473600000.
		return fileTime / 10000L - 11644473600000L;
	}

	/** Whether the database is MySQL of major version 4. */
	public static boolean isMySQL4() {
		if (!"mysql".equalsIgnoreCase(getDBServerName())) {
			return false;
		}
		// The connection is only borrowed to read the version and is closed by try-with-resources;
		// a database name other than "mysql", in any case, never opens one.
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			return connection.getMetaData().getDatabaseMajorVersion() == 4;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to read the database version", e);
			return false;
		}
	}

	/** The versions of the agent packages shipped under the install folder (conf/agent_versions.properties). */
	public static Hashtable getPackageDetails(String productInstallPath) {
		Hashtable details = new Hashtable();
		File file = new File(productInstallPath + File.separator + "conf" + File.separator + "agent_versions.properties");
		// A missing file gives an empty table, and so does one that fails to load, since putAll
		// runs only after load succeeds; the failure is logged at SEVERE.
		if (file.isFile()) {
			Properties props = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
				details.putAll(props);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Unable to read " + file, e);
			}
		}
		return details;
	}

	/** A new instance of the named class, made by its public no-argument constructor. */
	public static Object createClassInstance(String className) throws Exception {
		// Failures of loading the class, finding the constructor or running it all propagate to
		// the caller.
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}

	/**
	 * The QR code that the mobile app scans to take this server's settings: the server's access URL, as a PNG under
	 * webapps/adap/images (settings_qr.png), made again on each start since the URL follows the port and host.
	 */
	public static void generateQrForSettingsConfiguration() {
		try {
			String accessUrl = ADSMPersUtil.getProductUrl();
			// The product URL is encoded as a 250 by 250 QR matrix, which is then copied module by
			// module into an RGB image, black where the matrix bit is set and white elsewhere.
			com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(accessUrl, com.google.zxing.BarcodeFormat.QR_CODE, 250, 250);
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth(), matrix.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
				}
			}
			File qrFile = new File(System.getProperty("server.home") + File.separator + "webapps" + File.separator + "adap" + File.separator + "images" + File.separator + "settings_qr.png");
			// Missing parent folders are created first and the PNG is written over any earlier
			// file; a failure at any step is logged at SEVERE and not thrown.
			qrFile.getParentFile().mkdirs();
			javax.imageio.ImageIO.write(image, "png", qrFile);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to generate the QR code of the settings configuration", e);
		}
	}
}
