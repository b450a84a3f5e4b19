package com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db;

public class SMonitorTableMgmt {
}
