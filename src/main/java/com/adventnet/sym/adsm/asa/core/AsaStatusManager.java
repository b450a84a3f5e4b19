package com.adventnet.sym.adsm.asa.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <br>
 * This class is used to manage status, resetting and retrieving the status of
 * different operations and also used for updating these status on respective
 * changes
 **/
public class AsaStatusManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(AsaStatusManager.class);

	/**
	 * Statuses are stored in the database by ordinal. Only append new constants, because
	 * reordering changes the meaning of saved values.
	 */
	public enum STATE{
		YET_TO_FETCH, SUCCESS, FAILURE, FETCHING, POLICY_RUNNING, SCHEDULED, PROCESSING, DISABLED;
	}
	
	/**
	 * Set only after a successful persist, so a failed or empty reset runs again on the next call.
	 */
	private static boolean resetCompleted = false;
	
	/**
	 * This method is used to update any previous transient states to failure state.
	 **/
	public static void resetStatus() {
		if(resetCompleted) { //To avoid the reset logic from running more than once
			return;
		}
		LOGGER.info("Starting resetting status for ASA accounts.");
		DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaAccountConfiguration", null);
		// With no account rows there is nothing to reset, and the flag stays false.
		if(dataObject == null || dataObject.isEmpty()) {
			return;
		}
		try {
			final STATE[] states = STATE.values();
			Iterator<?> rows = dataObject.getRows("AsaAccountConfiguration");
			while(rows.hasNext()) {
				Row row = (Row) rows.next();
				String[] columns = {"RESOURCE_CONFIG_STATUS", "ACTIVITY_LOG_STATUS"};
				for(String column : columns) {
					int state = (int) row.getInt(column);
					// Only in-progress states become FAILURE. SUCCESS, YET_TO_FETCH, PROCESSING
					// and DISABLED keep their values. Each of the two columns is checked on its
					// own.
					if(states[state] == STATE.FETCHING || states[state] == STATE.POLICY_RUNNING || states[state] == STATE.SCHEDULED) {
						row.set(column, STATE.FAILURE.ordinal());
					}
				}
				dataObject.updateRow(row);
			}
			// All adjusted rows are written in a single update after every row has been visited.
			CommonUtil.getAsaPersistence().update(dataObject);
    		resetCompleted = true;
    		LOGGER.info("Finished resetting status for ASA accounts.");
		} catch(DataAccessException e) {
			LOGGER.error("Error while resetting status for ASA accounts", e);
		}
	}

	/**
	 * This method is used to fetch account id to status mapping from database
	 * @return Map<Long, STATE> of account id to state
	 * **/
	public static Map<Long, STATE> getAccountsStatus() {
		Map<Long, STATE> accountStatus = new HashMap<>();
		DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaAccountConfiguration", null);
    	try {
			final STATE[] states = STATE.values();
    		Iterator<?> rows = dataObject.getRows("AsaAccountConfiguration");
    		while(rows.hasNext()) {
    			Row row = (Row) rows.next();
    			// Keyed by ACCOUNT_ID. Only RESOURCE_CONFIG_STATUS is reported; the activity log
    			// status is not included.
    			long id = (long) row.getLong("ACCOUNT_ID");
    			int state = (int) row.getInt("RESOURCE_CONFIG_STATUS");
    			accountStatus.put(id, states[state]);
    		}
		} catch (DataAccessException e) {
			LOGGER.error("Error while fetching rows.", e);
		}
    	return accountStatus;
	}

	/**
	 * This method is used to update state for resource configuration only
	 * @param accountId
	 * @param state
	 * **/
	public void updateResourceConfigStatus(long accountId, STATE state) {
		updateToDB(new Long[] {accountId}, state, "RESOURCE_CONFIG_STATUS", 
				"DISCOVERY_START_TIME", "DISCOVERY_END_TIME");
	}

	/**
	 * This method is used to update state for resource configuration only but for multiple accounts
	 * @param accountId
	 * @param state
	 * **/
	public void updateResourceConfigStatus(List<Long> accountId, STATE state) {
		updateToDB(accountId.toArray(new Long[0]), state, "RESOURCE_CONFIG_STATUS", 
				"DISCOVERY_START_TIME", "DISCOVERY_END_TIME");
	}

	/**
	 * This method is used to update status for activity logs only
	 * @param accountId
	 * @param state
	 * **/
	public void updateAuditLogStatus(long accountId, STATE state) {
		updateToDB(new Long[] {accountId}, state, "ACTIVITY_LOG_STATUS", 
				"AUDITLOG_FETCH_TIME", "AUDITLOG_FETCH_TIME");
	}

	/**
	 * Every listed account gets the same state and the same timestamp in one UPDATE.
	 */
	private void updateToDB(Long[] accountIds, STATE state, String column, String timeStartColumn, String timeEndColumn) {
		UpdateQuery updateQuery = new UpdateQueryImpl("AsaAccountConfiguration");
		updateQuery.setUpdateColumn(column, state.ordinal());
		// FETCHING and YET_TO_FETCH stamp the start column, and every other state stamps the end
		// column. For audit logs both names are AUDITLOG_FETCH_TIME, so that column is stamped on
		// every change.
		if(state == STATE.FETCHING || state == STATE.YET_TO_FETCH) {
			updateQuery.setUpdateColumn(timeStartColumn, System.currentTimeMillis());
		} else {
			updateQuery.setUpdateColumn(timeEndColumn, System.currentTimeMillis());
		}
		// 8: IN comparator
		updateQuery.setCriteria(new Criteria(new Column("AsaAccountConfiguration", "ACCOUNT_ID"),
				accountIds, 8));
		try {
			CommonUtil.getAsaPersistence().update(updateQuery);
		} catch (DataAccessException e) {
			// The error is logged and not rethrown, so callers cannot tell that the status was not
			// written.
			LOGGER.error("Error updating status, accounts: {}, status: {}, column: {}", accountIds, state, column, e);
		}
	}

}
