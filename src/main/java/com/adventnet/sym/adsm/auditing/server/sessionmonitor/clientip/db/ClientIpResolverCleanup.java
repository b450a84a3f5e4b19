/*
 * Removes expired client IP resolution data, either from the Lucene index or from the database
 * tables registered in AUDClientIpResolverTableDetails, and can also drop registered tables.
 * IpResolverCleanUp first logs cache metrics, then picks the Lucene path or the database path from
 * ClientIPConstants.useLuceneIndexer. On the database path,
 * getSessionDestroyedLogonIdListFromTable reads logon ids from a table and collects them in
 * batches of 1000. deleteFromTable routes each batch to deleteLogonIdsFromTable, which deletes the
 * rows and updates ClientIpResolver's logon id cache. Every time cutoff is
 * ClientIPConstants.clientIpRsolverTimeInDB days before the current time.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.db;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.lucene.ClientIPIndexDeleterUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.lucene.ClientIPIndexWriterUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMonitorTimeUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Logger;

public class ClientIpResolverCleanup {
	
	private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
	
	
	/**
	 * Any exception ends the run with only a stack trace. On the database path, a failure while
	 * clearing logoff tables means the long-term pass on login tables does not run at all.
	 */
	public static void IpResolverCleanUp() {
		try {
			ClientIPIndexWriterUtil.clientIPCacheMetrics();
			if (ClientIPConstants.useLuceneIndexer) {
				sMonitorLogger.info("Delete : Longterm clientIP : Lucene : started");
				deleteLogonTermLogons();
				sMonitorLogger.info("Delete : Longterm clientIP : Lucene : finished");
			} else {
				sMonitorLogger.info("Delete : session destroyed clientIP : DB : started");
				deleteSessionDestroyedLogonIds();
				sMonitorLogger.info("Delete : session destroyed clientIP : DB : finished");
				sMonitorLogger.info("Delete : Longterm clientIP : DB : started");
				deleteLongtimeLogonIds();
				sMonitorLogger.info("Delete : Longterm clientIP : DB : finished");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Takes the cutoff N days back in milliseconds and divides by 1000, because the index time is
	 * compared in seconds. Integer division drops the remainder: 1,700,000,000,999 ms becomes
	 * 1,700,000,000 s, which the log line multiplies back to 1,700,000,000,000 ms.
	 */
	private static void deleteLogonTermLogons() {
		try {
			// Lucene stores the generated time in seconds
			Long aliveTime = SMonitorTimeUtil.getNDaysBeforeInMillis(System.currentTimeMillis(),
					ClientIPConstants.clientIpRsolverTimeInDB) / 1000;
			ClientIPIndexDeleterUtil.deleteLongTermLogons(aliveTime);
			sMonitorLogger.info("Delete : Longterm clientIP : Lucene : Delete < " + new Date(aliveTime * 1000)
					+ " completed");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Walks every registered login table (LOGIN_LOGOFF_STATUS true) and removes its rows past the
	 * retention cutoff. The login table name is passed in the first parameter, with no partner
	 * table and both flags true. So the time filter is built, and deleteFromTable takes the
	 * long-term branch, which deletes from that one table only.
	 */
	public static void deleteLongtimeLogonIds() throws Exception {
		Criteria criteria = DataObjectUtill.generateCriteria("AUDClientIpResolverTableDetails", "LOGIN_LOGOFF_STATUS",
				true, 0);
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDClientIpResolverTableDetails", criteria);
		if (!dataObject.isEmpty()) {
			Iterator<Row> iterator = dataObject.getRows("AUDClientIpResolverTableDetails");
			Row row = null;
			while (iterator.hasNext()) {
				row = iterator.next();
				String loginTableName = (String) row.get("TABLE_NAME");
				getSessionDestroyedLogonIdListFromTable(loginTableName, null, true, true);
			}
		}
	}

	/**
	 * Selects registry rows by END_TIME against the N-day cutoff and by IS_UNDERSCORE_TABLE true,
	 * then drops each named table. The registry rows themselves stay. An exception from one drop
	 * stops the remaining drops and reaches the caller.
	 */
	public static void dropTable() throws Exception {
		Long nDaystime = SMonitorTimeUtil.getNDaysBeforeInMillis(System.currentTimeMillis(),
				ClientIPConstants.clientIpRsolverTimeInDB);
		Criteria criteria = DataObjectUtill.generateCriteria("AUDClientIpResolverTableDetails", "END_TIME", nDaystime,
				6);
		criteria = criteria.and(DataObjectUtill.generateCriteria("AUDClientIpResolverTableDetails",
				"IS_UNDERSCORE_TABLE", Boolean.valueOf(true), Integer.valueOf(0)));
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDClientIpResolverTableDetails", criteria);
		if (!dataObject.isEmpty()) {
			Iterator<Row> iterator = dataObject.getRows("AUDClientIpResolverTableDetails");
			Row row = null;
			while (iterator.hasNext()) {
				row = iterator.next();
				String tableName = (String) row.get("TABLE_NAME");
				Long endTIme = (Long) row.get("END_TIME");
				sMonitorLogger.info("Drop the table :" + tableName + " endtime :" + endTIme);
				CommonUtil.getPersistence().dropTable(tableName);
			}
		}
	}

	/**
	 * Handles logoff tables (LOGIN_LOGOFF_STATUS false). For each one it looks up the login table
	 * of the same domain and server, then removes every logon id found in the logoff table from
	 * both tables, with no time filter. If no login table is registered, the name is null and only
	 * the logoff table is cleared.
	 */
	public static void deleteSessionDestroyedLogonIds() throws Exception {
		Criteria criteria = DataObjectUtill.generateCriteria("AUDClientIpResolverTableDetails", "LOGIN_LOGOFF_STATUS",
				false, 0);
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDClientIpResolverTableDetails", criteria);
		if (!dataObject.isEmpty()) {
			Iterator<Row> iterator = dataObject.getRows("AUDClientIpResolverTableDetails");
			Row row = null;
			while (iterator.hasNext()) {
				row = iterator.next();
				String logOffTableName = (String) row.get("TABLE_NAME");
				String loginTableName = getLoginTableName((String) row.get("DOMAIN_NAME"),
						(String) row.get("SERVER_NAME"));
				getSessionDestroyedLogonIdListFromTable(logOffTableName, loginTableName, false, false);
			}
		}
	}

	/**
	 * A null loginTableName skips both the login-table delete and the cache update. The logoff
	 * delete runs only when deleteFromLogOffTable is true. Each delete matches LOGON_ID against
	 * the whole batch.
	 */
	private static void deleteLogonIdsFromTable(ArrayList<String> sessionDestroyedList, String loginTableName,
			String logOffTableName, boolean deleteFromLogOffTable) throws Exception {
		sMonitorLogger.info("Delete : Longterm clientIP : DB :  table :" + loginTableName + " : count :"
				+ sessionDestroyedList.size());
		if (loginTableName != null) {
			Criteria loginCriteria = DataObjectUtill.generateCriteria(loginTableName, "LOGON_ID",
					sessionDestroyedList.toArray(), 8);
			CommonUtil.getPersistence().delete(loginCriteria);
			// Runs after the rows are deleted, so that the cached logon ids for this table match
			// what is left in it.
			ClientIpResolver.updateLogonIdCacheMap(sessionDestroyedList, loginTableName);
		}
		if (deleteFromLogOffTable) {
			sMonitorLogger.info("Delete : Longterm clientIP : DB :  table :" + logOffTableName + " count :"
					+ sessionDestroyedList.size());
			Criteria logoffCriteria = DataObjectUtill.generateCriteria(logOffTableName, "LOGON_ID",
					sessionDestroyedList.toArray(), 8);
			CommonUtil.getPersistence().delete(logoffCriteria);
		}
	}

	/**
	 * Returns null when no login table is registered for the domain and server; only one row is
	 * read even if several match.
	 */
	private static String getLoginTableName(String domainName, String machineName) throws Exception {
		String loginTableName = null;
		Criteria criteria = DataObjectUtill.generateCriteria("AUDClientIpResolverTableDetails", "DOMAIN_NAME",
				domainName, 0);
		criteria = criteria.and(DataObjectUtill.generateCriteria("AUDClientIpResolverTableDetails", "SERVER_NAME",
				machineName, Integer.valueOf(0)));
		criteria = criteria.and(DataObjectUtill.generateCriteria("AUDClientIpResolverTableDetails",
				"LOGIN_LOGOFF_STATUS", Boolean.valueOf(true), Integer.valueOf(0)));
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDClientIpResolverTableDetails", criteria);
		if (!dataObject.isEmpty()) {
			Row row = dataObject.getRow("AUDClientIpResolverTableDetails", criteria);
			loginTableName = (String) row.get("TABLE_NAME");
		}
		sMonitorLogger.info("Login tableName :" + loginTableName);
		return loginTableName;
	}

	/**
	 * The first argument is simply the table that LOGON_ID values are read from. The long-term
	 * path passes a login table here. With clearLongTermSession true, only rows past the cutoff
	 * are read.
	 */
	public static void getSessionDestroyedLogonIdListFromTable(String logOffTableName, String loginTableName,
			boolean clearLongTermSession, boolean isLongTermIds) throws Exception {
		ArrayList<String> sessionDestroyList = new ArrayList<String>();
		Criteria criteria = getLongtermSessionCriteria(logOffTableName, clearLongTermSession);
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria(logOffTableName, criteria);
		if (!dataObject.isEmpty()) {
			Iterator<Row> iterator = dataObject.getRows(logOffTableName);
			Row row = null;
			int count = 0;
			// logon ids are deleted in batches of 1000
			while (iterator.hasNext()) {
				row = iterator.next();
				sessionDestroyList.add((String) row.get("LOGON_ID"));
				count++;
				// For example, 2,500 ids give batches of 1,000, 1,000 and then 500. Resetting the
				// counter and starting a new list after each flush keeps batches from overlapping.
				if (count >= 1000) {
					count = 0;
					deleteFromTable(isLongTermIds, sessionDestroyList, loginTableName, logOffTableName);
					sessionDestroyList = new ArrayList<String>();
				}
			}
			// count is zero only when the last flush emptied the list, so an empty batch is never
			// sent.
			if (count > 0) {
				deleteFromTable(isLongTermIds, sessionDestroyList, loginTableName, logOffTableName);
			}
		}
	}

	/**
	 * When the flag is true, the batch is deleted only from the table that was read, passed in the
	 * login slot. When it is false, the batch is deleted from the paired login table and from the
	 * logoff table. Each batch's exception is printed and swallowed, so later batches still run.
	 */
	private static void deleteFromTable(boolean deleteLongtermLogons, ArrayList<String> sessionDestroyList,
			String loginTableName, String logOffTableName) {
		try {
			if (deleteLongtermLogons) {
				deleteLogonIdsFromTable(sessionDestroyList, logOffTableName, null, false);
			} else {
				deleteLogonIdsFromTable(sessionDestroyList, loginTableName, logOffTableName, true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null when clearLongTermSession is false, so no time filter is built. Otherwise it
	 * compares TIME_GENERATED with a cutoff in milliseconds, unlike the Lucene path, which uses
	 * seconds.
	 */
	public static Criteria getLongtermSessionCriteria(String tableName, boolean clearLongTermSession) throws Exception {
		Criteria criteria = null;
		if (clearLongTermSession) {
			Long timeGenerated = SMonitorTimeUtil.getNDaysBeforeInMillis(System.currentTimeMillis(),
					ClientIPConstants.clientIpRsolverTimeInDB);
			criteria = DataObjectUtill.generateCriteria(tableName, "TIME_GENERATED", timeGenerated, 7);
		}
		return criteria;
	}
}
