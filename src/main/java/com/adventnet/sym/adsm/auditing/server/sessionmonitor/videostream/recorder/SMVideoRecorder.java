/*
 * Stores one finished session-recording segment as a new row in the AUDSMRecorderMgmt table and
 * returns its formatted duration. Before inserting, it has SMonitorTableMgmtUtil run
 * moveRecreateTable on the table. After a successful add, it raises that table's cached row count
 * by one so the cache keeps pace with the insert.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.videostream.recorder;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMonitorTimeUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db.SMonitorTableMgmt;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db.SMonitorTableMgmtUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.logging.Logger;

public class SMVideoRecorder {

    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");


    /**
     * count is stored as FRAMES_COUNT and also passed to getDurationFromSeconds, so each counted
     * unit becomes one second of duration. Errors are printed, not rethrown. A null result means
     * the failure came before the duration was computed; a failure in the insert or count update
     * still returns the duration.
     */
    public static String addRecordedDetails(String objectGuid, String userName, Long sessionId, String location, Long dayStartTime, Long startTime, Long endTime, String recordName, int count) {

        String duration = null;
        try {
            SMonitorTableMgmtUtil.getInstance().moveRecreateTable("AUDSMRecorderMgmt");
            DataObject serverDetailsDobj = new WritableDataObject();
            Row agentRow = new Row("AUDSMRecorderMgmt");
            agentRow.set("OBJECT_GUID", objectGuid);
            agentRow.set("RECORDER_LOCATION", location);
            agentRow.set("START_TIME", startTime);
            // TIME_GENERATED takes the segment's start time instead of a separate value.
            agentRow.set("TIME_GENERATED", startTime);
            agentRow.set("END_TIME", endTime);
            agentRow.set("FRAMES_COUNT", count);
            agentRow.set("USERNAME", userName);
            agentRow.set("IS_LIMIT_EXCEEDS", false);
            agentRow.set("SESSION_ID", sessionId);
            agentRow.set("RECORDING_NAME", recordName);
            duration = SMonitorTimeUtil.getDurationFromSeconds(count);
            agentRow.set("DURATION", duration);
            agentRow.set("DAY_START_TIME", dayStartTime);
            serverDetailsDobj.addRow(agentRow);
            CommonUtil.getPersistence().add(serverDetailsDobj);
            // Assumes tableCacheDetails already holds an entry for this table. The increment runs
            // only after the add succeeded, because an exception there skips it.
            SMonitorTableMgmt tableMgmt = SMonitorTableMgmtUtil.tableCacheDetails.get("AUDSMRecorderMgmt");
            tableMgmt.setTableCount(tableMgmt.getTableCount() + 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return duration;
    }
}
