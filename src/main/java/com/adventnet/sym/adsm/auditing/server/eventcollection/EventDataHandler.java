package com.adventnet.sym.adsm.auditing.server.eventcollection;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts the scheduled collection of Windows events from domain controllers and servers: one
 * FetchEventData task per computer on the event fetch pool. dcStatusP marks, by computer name, a
 * fetch in progress (1) or finished (0); a computer whose fetch is still running is not fetched
 * again.
 */
public class EventDataHandler {

    private static final Logger LOGGER = Logger.getLogger("EventLogger");
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    private static final EventDataHandler INSTANCE = new EventDataHandler();
    private static final int FETCH_THREADS = 10;

    public Hashtable<String, Integer> dcStatusP = new Hashtable<>();

    private EventDataHandler() {
    }

    public static EventDataHandler getInstance() {
        return INSTANCE;
    }

    /** Fetches from every domain controller of the domain that is read without an agent. */
    public void fillEventData(String domainName) throws Exception {
        ArrayList<String> tables = new ArrayList<>();
        tables.add("AUDDCEventRead");
        tables.add("ADSMDCConfiguration");
        Criteria criteria = new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_NAME"), domainName, 0, false);
        DataObject dataObject = CommonUtil.getPersistence().get(tables, criteria);
        for (Iterator<?> it = dataObject.getRows("AUDDCEventRead"); it.hasNext();) {
            Row eventRow = (Row) it.next();
            if (Boolean.TRUE.equals(eventRow.get("IS_AGENT"))) {
                continue;
            }
            Row dcRow = dataObject.getRow("ADSMDCConfiguration",
                    new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_CONTROLLER_ID"), eventRow.get("DOMAIN_CONTROLLER_ID"), 0));
            if (dcRow == null) {
                continue;
            }
            Object guid = eventRow.get("OBJECT_GUID");
            try {
                fillEventData(domainName, (String) dcRow.get("DOMAIN_CONTROLLER_NAME"), (Long) eventRow.get("SCHEDULE_ID"), 1L,
                        guid == null ? null : guid.toString());
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "Event fetch not started for {0}: {1}", new Object[] {dcRow.get("DOMAIN_CONTROLLER_NAME"), e.getMessage()});
            }
        }
    }

    /** Fetches from one domain controller (machine type 1) or server of the domain. */
    public void fillEventData(String domainName, String computerName, Long scheduleId, Long machineType, String objectGuid) throws Exception {
        String osVersion = null;
        int fetchMode = 1;
        if (scheduleId != null) {
            DataObject dataObject = CommonUtil.getPersistence().get("AUDDCEventRead",
                    new Criteria(Column.getColumn("AUDDCEventRead", "SCHEDULE_ID"), scheduleId, 0));
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("AUDDCEventRead");
                osVersion = (String) row.get("OS_VERSION");
                Object mode = row.get("EVENT_FETCH_MODE");
                if (mode != null) {
                    fetchMode = Integer.parseInt(mode.toString());
                }
            }
        }
        startFetch(domainName, computerName, machineType, objectGuid, osVersion, fetchMode);
    }

    /** Fetches now from a configured server (file, print, member server) of the domain. */
    public void getEventDataFromDC(String domainName, String computerName, Long machineType, String objectGuid) throws Exception {
        startFetch(domainName, computerName, machineType, objectGuid, null, 1);
    }

    private void startFetch(String domainName, String computerName, Long machineType, String objectGuid, String osVersion, int fetchMode) throws Exception {
        synchronized (dcStatusP) {
            Integer state = dcStatusP.get(computerName);
            if (state != null && state == 1) {
                throw new Exception(RB.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[] {computerName}));
            }
            dcStatusP.put(computerName, 1);
        }
        try {
            Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1L);
            FetchEventData task = new FetchEventData(domainDetails, computerName, 0L, 0L, null,
                    machineType == null ? 1L : machineType, osVersion, objectGuid, Boolean.TRUE, fetchMode);
            EventFetchThreadPool.getInstance(FETCH_THREADS).runTask(task);
        } catch (Exception e) {
            dcStatusP.put(computerName, 0);
            throw e;
        }
    }

    /** After a fetch: logs a failed fetch's message (the callers have stored it for the status page). */
    public void fetchModeHandling(String message, String computerName, String domainName) {
        if (message == null) {
            return;
        }
        LOGGER.log(Level.INFO, "Event fetch from {0} of {1} ended with: {2}", new Object[] {computerName, domainName, message});
    }

    /** Loads the domain's monitors if none are loaded yet, so its events are processed. */
    public void checkDomainMonitorCount(String domainName) {
        MonitorManager manager = MonitorManager.getInstance();
        if (!manager.getMonitorMap().containsKey(domainName)) {
            manager.getMonitors(null);
        }
    }
}
