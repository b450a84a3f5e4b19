/*
 * Receives batches of audited event rows from EventManager, drops the row types that never raise
 * alerts, and queues the rest when their monitor has alert profiles enabled or is an analytics
 * monitor. Worker threads started by the constructor drain that queue through process(), one row
 * per call. Each dequeued row is run through every alert profile of its monitor, passing filter,
 * business-hour and threshold checks before an AUDAlert row is built and passed to FaultManager
 * and AlertActionsManager. Rows from analytics monitors also go to the analytics checking engine
 * once its cache is ready. The single instance comes only from getInstance, which also registers
 * it with EventManager.
 */
package com.adventnet.sym.adsm.auditing.server.alert.processing;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventManager;
import com.adventnet.sym.adsm.auditing.server.alert.FaultManager;
import com.adventnet.sym.adsm.auditing.server.alert.actions.AlertActionsManager;
import com.adventnet.sym.adsm.auditing.server.alert.processing.threshold.AlertThreshold;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.alert.queue.AlertQueueRegister;
import com.adventnet.sym.adsm.auditing.server.analytics.checking.AnalyticsCache;
import com.adventnet.sym.adsm.auditing.server.analytics.checking.AnalyticsCheckingEngine;
import com.adventnet.sym.adsm.auditing.server.analytics.checking.AnalyticsCheckingEngineUtil;
import com.adventnet.sym.adsm.auditing.server.analytics.modeling.AnalyticsModelingEngine;
import com.adventnet.sym.adsm.auditing.server.monitor.Monitor;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.monitor.RLock;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.FormatUtil;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Observes EventManager, whose notifications carry an ArrayList of event rows, and exposes
 * addObserver through register so other components can observe this manager.
 */
public class AlertProcessManager extends Observable implements Observer {

    /**
     * Resolves the profile's alert message and ticket description keys in getAlertMessage.
     */
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    private static volatile AlertProcessManager alertProcessManager = null;

    private static final RLock<String> RLOCK = new RLock<String>();

    /**
     * Time of the last "skipped events" analytics log line. It starts at 0, so the first skip
     * after startup is logged at once: now minus 0 is far above one hour, and the line reads
     * "Skipped 1 events ... in time 0 to <now>".
     */
    private static Long analyticsPrevPrint = 0L;

    /**
     * Number of analytics rows skipped since the last log line because the analytics cache was not
     * populated; reset to 0 each time it is logged.
     */
    private static int analyticsEventSkip = 0;

    /**
     * Buffer between addEventRow, which adds rows, and process, which removes them; remove can
     * yield null, which process checks for.
     */
    private static AlertQueueRegister alertQueue;

    private static Logger logger = Logger.getLogger("ReportLogger");

    private static Logger analyticsLogger = Logger.getLogger("AnalyticsLogger");

    /**
     * Loads the alert profile cache, then starts the worker threads and creates the queue; any
     * failure in these steps is only printed, so construction always completes.
     */
    private AlertProcessManager() {

        // Start the Alert Processing Threads Here

        try {
            AlertProfileManager.getInstance().getAlertProfiles(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Default used when ALERT_THREAD_COUNT cannot be read or is not an integer, since
        // Integer.valueOf then throws and the exception is caught; a stored "4" gives four
        // threads.
        int count = 10;
        try {
            count = Integer.valueOf(ADSMPersUtil.getAlertParameter("ALERT_THREAD_COUNT"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With the default count the threads are named "Alerts Processing Thread0" through "Alerts
        // Processing Thread9".
        for (int i = 0; i < count; i++) {
            new AlertProcessAction("Alerts Processing Thread" + i).start();

        }

        alertQueue = new AlertQueueRegister();

    }

    public static AlertProcessManager getInstance() {
        if (alertProcessManager == null) {
            synchronized (AlertProcessManager.class) {
                if (alertProcessManager == null) {
                    alertProcessManager = new AlertProcessManager();
                    // Registration happens inside the lock, so EventManager receives this instance
                    // exactly once.
                    EventManager.getInstance().register(alertProcessManager);
                }
            }
        }
        return alertProcessManager;
    }

    @Override
    public void update(Observable observable, Object object) {

        // Unchecked cast; a notification object that is not an ArrayList throws ClassCastException
        // back to the notifier.
        ArrayList<Row> eventRowList = (ArrayList<Row>) object;

        addEventRow(eventRowList);
    }

    public void register(Observer observer) {
        this.addObserver(observer);
    }

    /**
     * Each row has its own try block, so a row with a bad monitor id is printed and skipped
     * without dropping the rest of the batch.
     */
    public void addEventRow(ArrayList<Row> eventRowList) {

        for (Row eventRow : eventRowList) {

            try {

                //Don't process ACL events for alerts
                if (eventRow.getTableName().contains("ACL")) {
                    continue;
                }

                if (eventRow.getTableName().equalsIgnoreCase("AUDUserLastLogonInfo") || eventRow.getTableName().equalsIgnoreCase("AUDUserActiveTimeInfo")
                        || eventRow.getTableName().equalsIgnoreCase("AUDUserUncorrelatedTimeInfo")) {
                    continue;
                }

                Long monitorId = null;

                // Print-job queue rows carry their monitor id as text in EXTRA_COLUMN4; all other
                // rows hold a Long in MONITOR_ID. getAlertRow and process repeat this same choice.
                if (eventRow.getTableName().startsWith("AudPrintJobsInQueue")) {
                    monitorId = Long.parseLong(eventRow.get("EXTRA_COLUMN4").toString());
                } else {
                    monitorId = (Long) eventRow.get("MONITOR_ID");
                }

                Monitor monitor = MonitorManager.getInstance().getMonitor(monitorId);

                // An analytics monitor's rows are queued even when its alert profiles are
                // disabled, because process sends them to the analytics engine separately.
                if (monitor != null && (monitor.isAlertProfileEnabled() || AnalyticsCheckingEngineUtil.isAnalyticsMonitorId(monitorId))) {
                    DataAccess.generateValues(eventRow);
                    alertQueue.add(eventRow);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * One try surrounds the whole loop, so an exception on one profile stops the remaining
     * profiles for this row. A profile raises an alert only after it exists, passes its filter and
     * falls inside business hours.
     */
    public void processAlertProfiles(Row eventRow, ArrayList<Long> alertProfileList, String domainName) {

        Vector<Row> alertRows = new Vector<>();

        try {
            for (Long alertProfileId : alertProfileList) {
                String thresholdMessage = "";
                boolean businessHourAlert = true;
                boolean thresHoldAlert = false;
                boolean isFilter = true;
                boolean isAlert = false;
                Long alertId = 0L;
                Vector<Row> alertRowVector = new Vector<>();

                AlertProfile alertProfile = AlertProfileManager.getInstance().getAlertProfile(alertProfileId);

                if (alertProfile == null) {
                    continue;
                }

                DataAccess.generateValues(eventRow);
                Long unique = (Long) eventRow.get("UNIQUE_ID");

                Long timeGenerated = Long.valueOf(eventRow.get("TIME_GENERATED").toString());

                isFilter = AlertFilter.checkFilterDetails(eventRow, alertProfile);
                if (!isFilter) {
                    continue;
                }

                businessHourAlert = AlertBusinessHours.checkBusinessHours(alertProfile, timeGenerated);
                if (!businessHourAlert) {
                    continue;
                }

                thresHoldAlert = alertProfile.getIsThresholdEnabled();
                // AlertThreshold returns "" when the threshold is not reached, otherwise
                // "message:::alertId"; for "msg:::42" the message is "msg" and alertId is 42.
                if (thresHoldAlert) {
                    thresholdMessage = AlertThreshold.getInstance().getThresholdColumn(alertProfile, eventRow, domainName);
                    isAlert = !thresholdMessage.isEmpty();
                    if (isAlert) {
                        String[] alertIdArray = thresholdMessage.split(":::");
                        thresholdMessage = alertIdArray[0];
                        alertId = Long.parseLong(alertIdArray[1]);
                    }
                } else {
                    // Without a threshold every row that passed the checks alerts. The alert row
                    // is built here, but FaultManager stores it only when the profile's threshold
                    // count is 0.
                    isAlert = true;
                    Row alertRow = getAlertRow(eventRow, alertProfile, domainName, 0);
                    DataAccess.generateValues(alertRow);
                    alertId = (Long) alertRow.get("ALERT_ID");
                    alertRowVector.add(alertRow);
                    if (alertProfile.getThresholdCount() == 0) {
                        FaultManager.addAlertRows(alertRowVector, false);
                    }
                }

                if (isAlert) {
                    // For non-threshold profiles thresholdMessage is still "", and alertId comes
                    // from the freshly built row.
                    AlertActionsManager.getInstance().process(alertProfile, eventRow, thresholdMessage, 0, alertId);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * alertType 2 and print-job queue rows get a fixed "document printed by user" sentence, and
     * type 3 uses the row's own MESSAGE. Every other case formats the profile's message key
     * against the row, or its ticket description key when isTicket is set.
     */
    public String getAlertMessage(AlertProfile alertProfile, Row eventRow, int alertType, boolean isTicket) {
        String message = "";
        if (alertType != 2 && !eventRow.getTableName().contains("AudPrintJobsInQueue")) {
            if (alertType == 3) {
                message = (String) eventRow.get("MESSAGE");
            } else {
                String format = RB.getString(alertProfile.getAlertMessage());

                if (isTicket) {
                    format = RB.getString(alertProfile.getTicketDesc());
                }
                message = FormatUtil.getFormatMessage(eventRow, format, false);
            }
        } else {
            message = " The document " + (String) eventRow.get("FILE_NAME") + " was printed by  " + (String) eventRow.get("USERNAME");
        }
        return message;
    }

    /**
     * alertType 0 is a regular event, 1 GPO, 2 printer and 3 analytics. Exceptions are only
     * printed, so a missing column such as SOURCE returns a row without SOURCE and DOMAIN_NAME.
     */
    public Row getAlertRow(Row eventRow, AlertProfile alertProfile, String domainName, int alertType) {

        Boolean gpo = false;
        Boolean printer = false;
        Boolean analytics = false;
        Row alertRow = new Row("AUDAlert");

        try {

            if (alertType != 0) {
                gpo = alertType == 1;
                printer = !gpo;
            }
            // These lines set the final flags: type 1 gives only gpo, type 2 only printer, type 3
            // only analytics, and type 0 none of them.
            printer = alertType != 0 ? alertType == 2 : false;
            analytics = alertType != 0 ? alertType == 3 : false;

            Long monitorId = 0L;
            // Only regular events take a monitor id from the row; GPO, printer and analytics
            // alerts are stored with MONITOR_ID 0.
            if (!gpo && !printer && !analytics) {
                if (eventRow.getTableName().contains("AudPrintJobsInQueue")) {
                    monitorId = Long.parseLong(eventRow.get("EXTRA_COLUMN4").toString());
                } else {
                    monitorId = (Long) eventRow.get("MONITOR_ID");
                }
            }

            alertRow.set("ALERT_MESSAGE", getAlertMessage(alertProfile, eventRow, alertType, false));

            String source = "";
            if (printer) {
                monitorId = 0L;
            } else if (analytics) {
                source = "User Behaviour Analytics";
            }
            alertRow.set("UNIQUE_ID", eventRow.get("UNIQUE_ID"));
            alertRow.set("MONITOR_ID", monitorId);
            alertRow.set("ALERT_PROFILE_ID", alertProfile.getId());
            // Severity and previous severity both start as the profile's severity, and creation
            // and modified time both start as the event's TIME_GENERATED.
            alertRow.set("SEVERITY", alertProfile.getSeverity());
            alertRow.set("PREVIOUS_SEVERITY", alertProfile.getSeverity());
            alertRow.set("CREATION_TIME", eventRow.get("TIME_GENERATED"));
            alertRow.set("MODIFIED_TIME", eventRow.get("TIME_GENERATED"));

            // Source is the fixed analytics label for type 3 and SERVERNAME for printer alerts.
            // Other alerts pick it by table: EVENT_MACHINE_NAME for PowerShell, DNS, SysMon and AD
            // replication logs, SERVERNAME for print queues, and SOURCE otherwise.
            if (!analytics) {
                if (!printer) {
                    if (eventRow.getTableName().contains("AdapPowershellAuditLog") || eventRow.getTableName().contains("AdapDNSAuditLog") || eventRow.getTableName().contains("AdapSysMonAuditLog") || eventRow.getTableName().contains("AdapADReplicationAuditLog")) {
                        source = eventRow.get("EVENT_MACHINE_NAME").toString();
                    } else if (eventRow.getTableName().contains("AudPrintJobsInQueue")) {
                        source = eventRow.get("SERVERNAME").toString();
                    } else {
                        source = eventRow.get("SOURCE").toString();
                    }
                } else {
                    source = eventRow.get("SERVERNAME").toString();
                }

            }

            alertRow.set("SOURCE", source);
            alertRow.set("DOMAIN_NAME", domainName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertRow;
    }

    /**
     * Handles at most one queued row per call and returns quietly when the queue yields null.
     */
    public void process() {

        try {

            Row eventRow = alertQueue.remove();

            if (eventRow != null) {
                Long monitorId = 0L;

                if (eventRow.getTableName().contains("AudPrintJobsInQueue")) {
                    monitorId = Long.parseLong(eventRow.get("EXTRA_COLUMN4").toString());
                } else {
                    monitorId = (Long) eventRow.get("MONITOR_ID");
                }

                Monitor monitor = MonitorManager.getInstance().getMonitor(monitorId);

                if (monitor != null && monitor.isAlertProfileEnabled()) {
                    ArrayList<Long> alertProfileList = monitor.getAlertProfiles();
                    processAlertProfiles(eventRow, alertProfileList, monitor.getDomainName());
                }

                // The analytics check runs whether or not the alert profiles ran, so one row can
                // both raise alerts and feed analytics.
                if (AnalyticsModelingEngine.analyticsCheckingEnabled) {

                    if (AnalyticsCheckingEngineUtil.isAnalyticsMonitorId(monitorId)) {
                        //whether analytics cache is populated or not
                        if (AnalyticsCache.getCacheStatus()) {
                            AnalyticsCheckingEngine.getInstance().analyticsCheckingProcess(eventRow, monitor.getDomainName());
                        } else {

                            analyticsEventSkip++;
                            Long currentTime = System.currentTimeMillis();
                            Long diffTime = currentTime - analyticsPrevPrint;
                            // While the cache stays unpopulated, skipped rows are counted and
                            // summarised in at most one log line per hour (3,600,000 ms).
                            if (diffTime > 1000 * 60 * 60) {
                                analyticsLogger.log(Level.INFO, "Skipped " + analyticsEventSkip + " events for analytics as analytics cache is not populated in time " + analyticsPrevPrint + " to " + System.currentTimeMillis());
                                analyticsEventSkip = 0;
                                analyticsPrevPrint = System.currentTimeMillis();
                            }
                        }

                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
