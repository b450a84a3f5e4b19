/*
 * Runs one event-collection pass for a single source on a worker thread, and picks one of three
 * paths from how it was built: a cloud fetch by schedule id, a fetch by log file id, or a
 * record-based fetch that resumes from a record number and time. The two local paths hand the work
 * to FetchMsEventData. Only the record-based path reports failures through AlertMe and
 * EventDataUtil, and only that path resets the computer's dcStatusP entry to 0 afterwards, on
 * success or failure.
 */
package com.adventnet.sym.adsm.auditing.server.eventcollection;

import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSEventFetch;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class FetchEventData implements Runnable {

    private static Logger logger = Logger.getLogger("EventLogger");
    private Properties domainDetails = null;
    private String computerName = null;
    public String message = null;
    private Long recordNumber = 0L;
    private long readRecord = 0;
    private Long timeGenerated = 0L;
    private HashMap<String, Object> windowsProps = null;
    private long machineType = 1;
    private String windowsVersion = null;
    private String objectGuid = null;
    private Boolean isLocalDll;
    private int fetchMode = 1;
    private Integer logFileId = 0;
    private boolean isCloud = false;
    private Long scheduleId = null;
    /**
     * Sets isCloud, so run sends only the schedule id to CDSEventFetch and ignores every other
     * field.
     */
    public FetchEventData(Long schedule){
        this.scheduleId = schedule;
        this.isCloud = true;
    }
    /**
     * Leaves isCloud false. A non-zero logFileId makes run take the log-file path, while 0 falls
     * through to the record-based fetch.
     */
    public FetchEventData(Properties domDetails, String windowsVersion, String computerName, Integer logFileId, Long machineType) {
        this.domainDetails = domDetails;
        this.computerName = computerName;
        this.windowsVersion = windowsVersion;
        this.logFileId = logFileId;
        this.machineType = machineType;
    }

    /**
     * Leaves logFileId at 0, so an instance built here always takes the record-based fetch in run.
     */
    public FetchEventData(Properties domDetails, String computerName, Long recordNo,
                          Long timeGenerated, HashMap<String, Object> windowsProps, long machineType, String windowsVersion, String objectGuid, Boolean isLocalDll, int fetchMode) {
        this.domainDetails = domDetails;
        this.computerName = computerName;
        this.recordNumber = recordNo;
        this.timeGenerated = timeGenerated;
        this.readRecord = 0;
        this.windowsProps = windowsProps;
        this.machineType = machineType;
        this.windowsVersion = windowsVersion;
        this.objectGuid = objectGuid;
        this.isLocalDll = isLocalDll;
        this.fetchMode = fetchMode;
    }
    public long getReadRecord() {
        return readRecord;
    }

    @Override
    public void run() {
        // Cloud failures are only printed: this path makes no alert update, writes no event-log
        // message and does not reset dcStatusP.
        if(isCloud){
            try{
                CDSEventFetch.getInstance().getCloudLogs(this.scheduleId);
            }catch (Exception e){
                e.printStackTrace();
            }
            return;
        }
        // This path has no try, so an exception from the log-file fetch leaves run without alert
        // updates or a dcStatusP reset.
        if(logFileId!=0)
        {
            FetchMsEventData fetchMSEventData= new FetchMsEventData(domainDetails,windowsVersion);
            fetchMSEventData.fetchEventLogFromLogFileId(computerName,logFileId,machineType);
            return;
        }
            // Read before the try so the catch block can pass the domain to AlertMe and
            // EventDataUtil.
            String domainName = domainDetails.getProperty("DOMAIN_NAME");
            try {
                FetchMsEventData fetchEventData = new FetchMsEventData(domainDetails, computerName, Long.valueOf(recordNumber), timeGenerated, windowsProps, machineType, windowsVersion, objectGuid, isLocalDll, fetchMode);
                fetchEventData.fetchEventData();
            } catch (final Exception ex) {
                if (ex.getMessage() != null) {
                    logger.log(Level.INFO, "Error while fetching event from [{0}] is [{1}]", new Object[]{computerName, ex.getMessage()});
                } else {
                    ex.printStackTrace();
                }
                // The exception text stays readable through the public message field after run
                // returns, and it may be null.
                message = ex.getMessage();
                // Passes false, where FetchEventDataWMI passes true after a successful fetch, then
                // stores the same text as this computer's event-log message for the domain.
                AlertMe.updateThreshold(domainName, computerName, message, machineType, false);
                EventDataUtil.updateEventLogMessage(message, computerName, domainName);
            } finally {
                ((EventDataHandler)EventDataHandler.getInstance()).dcStatusP.put(computerName, 0);
            }
    }
}
