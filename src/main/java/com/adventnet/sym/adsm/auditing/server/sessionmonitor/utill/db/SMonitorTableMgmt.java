package com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db;

/**
 * The number of rows added to one session-monitoring table since it was last moved and recreated.
 */
public class SMonitorTableMgmt {

    private final String tableName;
    private int tableCount;

    public SMonitorTableMgmt(String tableName) {
        this.tableName = tableName;
    }

    public synchronized int getTableCount() {
        return tableCount;
    }

    public synchronized void setTableCount(int tableCount) {
        this.tableCount = tableCount;
    }
}
