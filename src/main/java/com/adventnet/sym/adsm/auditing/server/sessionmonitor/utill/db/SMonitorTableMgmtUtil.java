/*
 * Keeps in-memory row counters for the AUDSMFramesMgmt and AUDSMRecorderMgmt tables, and rotates a
 * table through MoveRecreateTableHandler once its counter passes the configured maximum. The
 * static block runs on first use of the class: it reads MAX_TABLE_ROW_COUNT, which must exist and
 * be numeric or class initialisation fails, and then fills tableCacheDetails.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db;

import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMonitorUtil;
import com.adventnet.sym.adsm.auditing.server.util.MoveRecreateTableHandler;

import java.util.HashMap;
import java.util.logging.Logger;

public class SMonitorTableMgmtUtil {
	
	private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger"); 
	public static int tableRowCount=5;
	public static HashMap<String, SMonitorTableMgmt> tableCacheDetails=new HashMap<String, SMonitorTableMgmt>();  
	private static String[] tableNames=new String[]{"AUDSMFramesMgmt","AUDSMRecorderMgmt"};

	private static class SingletonHolder {
		public static final SMonitorTableMgmtUtil INSTANCE = new SMonitorTableMgmtUtil();
	}
	public static SMonitorTableMgmtUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	static {
		tableRowCount=Integer.valueOf(SMonitorUtil.getSessionMonitoringSystemParams("MAX_TABLE_ROW_COUNT"));
		updateSMTableCount();
	}

	private static void updateSMTableCount(){
		for(int i=0;i<tableNames.length;i++){
			SMonitorTableMgmt tableMgmt=new SMonitorTableMgmt(tableNames[i]);
			tableCacheDetails.put(tableNames[i], tableMgmt);
		}
	}

	/**
	 * Checks the count without the lock, then again under the singleton's lock so only one caller
	 * moves the table; with a limit of 5 the move happens at a count of 6, after which the count
	 * restarts at 0. An unknown tableName has no map entry and throws NullPointerException.
	 */
	public void moveRecreateTable(String tableName) throws Exception{
		SMonitorTableMgmt tableMgmt=tableCacheDetails.get(tableName);
		if (tableMgmt.getTableCount()>tableRowCount){
			sMonitorLogger.info("SMTable : Move live table :"+tableName);
			synchronized (getInstance()) {
				if (tableMgmt.getTableCount()>tableRowCount) {
					sMonitorLogger.info("SMTable : Table moved");
					MoveRecreateTableHandler.getInstance().moveRecreateTable(tableName);
					tableMgmt.setTableCount(0);
				}else {
					sMonitorLogger.info("SMTable : Table movement not started, already moved the table");
				}
			}
		} 
	}
}
