/*
 * Runs one WMI-based event fetch for a single computer on a worker thread by handing the saved
 * record position, time and settings to FetchMsEventData.fetchEventDataWMI. The outcome goes to
 * AlertMe: true on success, or false with the exception text on failure. Once the try is entered,
 * the finally block resets the computer's dcStatusP entry to 0 whatever the outcome.
 */
package com.adventnet.sym.adsm.auditing.server.eventcollection;

import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FetchEventDataWMI implements Runnable {

    private static Logger logger = Logger.getLogger("EventLogger");
    private Properties domainDetails = null;
    private String computerName = null;
    public String message = null;
    private Long recordNumber = 0L;
    private Long timeGenerated = 0L;
    private HashMap<String, Object> windowsProps = null;
    private long machineType = 1;
    private String windowsVersion = null;
    private String objectGuid = null;
    private Boolean isLocalDll;
    String[] properties = {"Category", "ComputerName", "EventCode", "Message", "RecordNumber", "SourceName", "TimeGenerated", "EventType", "Type", "User"};
    private boolean isCompleted = false;
    public boolean isCompleted() {
        return isCompleted;
    }


    public FetchEventDataWMI(Properties domDetails, String computerName, Long recordNo,
                             Long timeGenerated, HashMap<String, Object> windowsProps, long machineType, String windowsVersion, String objectGuid, Boolean isLocalDll) {
        this.domainDetails = domDetails;
        this.computerName = computerName;
        this.recordNumber = recordNo;
        this.timeGenerated = timeGenerated;
        this.windowsProps = windowsProps;
        this.machineType = machineType;
        this.windowsVersion = windowsVersion;
        this.objectGuid = objectGuid;
        this.isLocalDll = isLocalDll;
    }


    @Override
    public void run() {
        // Read before the try so the catch block can report failures against this domain.
        String domainName = (String) domainDetails.getProperty("DOMAIN_NAME");
        try {
            // Passes 0 as the fetch mode, while FetchEventData forwards its own fetchMode.
            FetchMsEventData fetchEventDataWmi = new FetchMsEventData(domainDetails, computerName, Long.valueOf(recordNumber), timeGenerated, windowsProps, machineType, windowsVersion, objectGuid, isLocalDll, 0);
            fetchEventDataWmi.fetchEventDataWMI();
            // Reached only if the fetch returned normally. At this point message is still null
            // unless an earlier run of this instance failed.
            AlertMe.updateThreshold(domainName, computerName, message, machineType, true);
        } catch (final Exception ex) {
            // An exception with text is logged at INFO. One without text only gets a stack trace,
            // and message then becomes null.
            if (ex.getMessage() != null) {
                logger.log(Level.INFO, "Error while fetching event from [{0}] is [{1}]", new Object[]{computerName, ex.getMessage()});
            } else {
                ex.printStackTrace();
            }
            message = ex.getMessage();
            // Reports the failure with false and saves the same text as the computer's event-log
            // message.
            AlertMe.updateThreshold(domainName, computerName, message, machineType, false);
            EventDataUtil.updateEventLogMessage(message, computerName, domainName);
        } finally {
            ((EventDataHandler)EventDataHandler.getInstance()).dcStatusP.put(computerName, 0);
        }
    }
}
