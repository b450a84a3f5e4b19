/*
 * Background writer that batches Row changes for a table keyed by OBJECT_GUID and saves them
 * through the lite persistence service. The constructor starts the thread, and a caller then
 * registers a key with setProps, queues rows with addToQueue and polls isCompleted. The run loop
 * waits up to 300 ms, or until addToQueue wakes it. process then swaps the pending buffers out
 * under the obj lock, adds new rows and copies changed columns onto rows already stored. After
 * another wait, updateStatus marks keys with no queued table keys as complete. shutDown ends the
 * loop after its current pass.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TableQueue  extends Thread{

	private static Logger logger = Logger.getLogger(TableQueue.class.getName());
	private ArrayList tableKeyList = null;
	private Hashtable keyVsProp = null;
	private ArrayList rows = null;
	private boolean shutDown = false;
	private Object obj = new Object();
	public TableQueue() {
		tableKeyList = new ArrayList();
		keyVsProp = new Hashtable();
		rows = new ArrayList();
		start();
	}
	/**
	 * A key is done only when it has no queued table keys and its isCompleted flag is "true".
	 * After shutDown every key reports done. The key must first be registered with setProps.
	 */
	public boolean isCompleted(Object key) {
		if(shutDown) {
			if(tableKeyList.size() > 0) {
				logger.log(Level.INFO, "BUG : It Should not happen "+tableKeyList);
			}
			return true;
		}
		Hashtable keyProp = (Hashtable)keyVsProp.get(key);
		ArrayList tableKeys = (ArrayList)keyProp.get("tableKeys");
		if(tableKeys != null && tableKeys.size() > 0) {
			return false;
		}
		if(keyProp.get("isCompleted").equals("false")) {
			return false;
		}
		return true;
	}
	public void shutDown() {
		shutDown = true;
	}
	/**
	 * Resets the key to not completed, so a caller polling isCompleted waits for the next
	 * processing pass.
	 */
	public void setProps(Object key,String tableName) {
		Hashtable keyProp = (Hashtable)keyVsProp.get(key);
		if(keyProp == null) {
			keyProp = new Hashtable();
		}
		keyProp.put("isCompleted", "false");
		keyProp.put("tableName", tableName);
		keyVsProp.put(key, keyProp);
	}
	public synchronized void waitForUpdate(long t) {
		try {
			super.wait(t);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized on this so that notifyAll can wake the thread in waitForUpdate; the inner obj
	 * lock guards the buffers shared with process. setProps must already have run for the key.
	 */
	public synchronized void addToQueue(Object key,String tableKey, Row r) {
		synchronized (obj) {
			if (!tableKeyList.contains(tableKey)) {
				tableKeyList.add(tableKey);
			}
			rows.add(r);
			Hashtable keyProp = (Hashtable) keyVsProp.get(key);
			ArrayList tableKeys = (ArrayList) keyProp.get("tableKeys");
			keyProp.put("isCompleted", "false");
			if (tableKeys == null) {
				tableKeys = new ArrayList();
			}
			tableKeys.add(tableKey);
			keyProp.put("tableKeys", tableKeys);
			// wake the worker early once enough keys are queued
			if (tableKeyList.size() >= 500) {
				notifyAll();
			}
		}
	}
	public void checkForNextUpdate() {
		
	}
	public void process() {
		try {
			ArrayList l = null;
			ArrayList guidList = null;
			String tableName = "";
			synchronized(obj) {
				if(tableKeyList.size() == 0) {
					updateStatus();
					return;
				}
				// The filled buffers are taken and replaced with fresh ones, so later addToQueue
				// calls fill a new batch while this one is written outside the lock.
				l = rows;
				tableKeyList	= new ArrayList();
				rows = new ArrayList();
				Enumeration e = keyVsProp.keys();
				while(e.hasMoreElements()) {
					String key = (String)e.nextElement();
					Hashtable keyProp = (Hashtable)keyVsProp.get(key);
					tableName =	(String)keyProp.get("tableName");
					guidList = (ArrayList)keyProp.remove("tableKeys");
				}
			}
			if(guidList != null && guidList.size() > 0) {
					String[] guids = new String[guidList.size()];
					for (int j = 0; j < guidList.size(); j++) {
						guids[j] = (String) guidList.get(j);
					}
					Column col = new Column(tableName,"OBJECT_GUID");
					Criteria crit = new Criteria(col, guids, QueryConstants.IN);
					DataObject dataObj = CommonUtil.getPersistenceLite().get(tableName, crit);
					for(int i=0; i<l.size(); i++) {
						Row r = (Row)l.get(i);
						Row oldRow = dataObj.getRow(tableName,r);
						if(oldRow == null) {
							dataObj.addRow(r);
						}else {
							// Only the columns changed on the queued row are copied onto the
							// stored row; a row that reports no changed columns leaves it
							// untouched.
							int[] changedColumns = r.getChangedColumnIndex();
							if(changedColumns != null) {
								for(int j=0;j<changedColumns.length ;j++) {
									Object obj = r.get(changedColumns[j]);
									oldRow.set(changedColumns[j],obj);
								}
								dataObj.updateRow(oldRow);
							}
						}
					}
					CommonUtil.getPersistenceLite().update(dataObj);
			}
			waitForUpdate(300);
			updateStatus();
			logger.log(Level.INFO,"Completing the Updation with the total count of "+l.size());
		}catch(Exception e) {
			e.printStackTrace();
		}	
	}
	
	private void updateStatus() {
		synchronized(obj){
			Enumeration e = keyVsProp.keys();
			while(e.hasMoreElements()) {
				String key = (String)e.nextElement();
				Hashtable keyProp = (Hashtable)keyVsProp.get(key);
				ArrayList tableKeys = (ArrayList)keyProp.get("tableKeys");
				if(tableKeys == null || tableKeys.size() == 0) {
					keyProp.put("isCompleted","true");
				}
			}
		}
	}
	public void checkAndProcess() {
		waitForUpdate(300);
		process();
	}
	@Override
	public void run() {
		try {
			while(!shutDown) {
				checkAndProcess();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
