/*
 * Runs the lockout analysis's two fetches for a workstation, each on its own daemon thread, and
 * publishes their progress through public maps keyed by workstation name that callers poll. Each
 * fetch sets its status map to 1 before its thread starts and to 0 in a finally block when it
 * ends, whether it failed or not; a failure's text is left in the matching error map. The event
 * fetch gets the machine type through checkIfMachineConfigured before asking EventDataHandler for
 * the events. The OWA/ActiveSync fetch delegates to IISHandler.checkAndGetIISDetails and copies
 * its err result into the maps.
 */
package com.adventnet.sym.adsm.auditing.server.accountLockout;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The lockout analysis' on-demand fetches from the locked-out user's workstation: its security
 * events, and the OWA/ActiveSync history of an Exchange client access server. Per workstation,
 * the status is 1 while a fetch runs and 0 after; a failure leaves its message.
 */
public class AccountLockoutHistory {

    private static final Logger LOGGER = Logger.getLogger("ADAPLogger");
    private static final AccountLockoutHistory INSTANCE = new AccountLockoutHistory();
    /**
     * Machine type passed to the event fetch when checkIfMachineConfigured finds no type for the
     * workstation.
     */
    private static final long MEMBER_SERVER = 16L;

    public final ConcurrentHashMap<String, Integer> workstationStatus = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Integer> activeSyncStatus = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, String> errorMessage = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, String> activeSyncErrorMessage = new ConcurrentHashMap<>();
    /**
     * Written only when the IIS read fails, and holds whether that read reported errorConfigure.
     */
    public final ConcurrentHashMap<String, Boolean> iisConfigure = new ConcurrentHashMap<>();

    private AccountLockoutHistory() {
    }

    public static AccountLockoutHistory getInstance() {
        return INSTANCE;
    }

    /** Whether the computer is configured for event collection in the domain. */
    public static boolean checkIfMachineConfigured(String domainName, String computerName, HashMap details) {
        if (computerName == null || computerName.isEmpty()) {
            return false;
        }
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ADSMComputerGeneralDetails"));
            query.addJoin(new Join("ADSMComputerGeneralDetails", "AUDComputerEventRead", new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"}, 2));
            query.setCriteria(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), computerName, 0, false)
                    .and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0, false)));
            query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));
            query.addSelectColumn(Column.getColumn("AUDComputerEventRead", "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            // Any matching row counts as configured, and the machine type comes from the first
            // row. An exception is logged and reported as not configured.
            if (!dataObject.isEmpty()) {
                details.put("MACHINE_TYPE", dataObject.getFirstValue("AUDComputerEventRead", "MACHINE_TYPE_LONG"));
                return true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to check " + computerName, e);
        }
        return false;
    }

    /** Starts fetching the workstation's events (map: workstation, domainName). */
    public void fetchEventData(HashMap map) {
        String workstation = (String) map.get("workstation");
        String domainName = (String) map.get("domainName");
        // Marked running before the thread starts, so a poll right after this call already sees 1.
        // A null workstation makes put throw NullPointerException here, before any thread exists.
        workstationStatus.put(workstation, 1);
        // Clears the previous fetch's error so it is not shown for this run.
        errorMessage.remove(workstation);
        run("LockoutEventFetch-" + workstation, () -> {
            try {
                HashMap details = new HashMap();
                // Only the MACHINE_TYPE it leaves in details is used; when that is absent,
                // MEMBER_SERVER is passed instead.
                checkIfMachineConfigured(domainName, workstation, details);
                Object machineType = details.get("MACHINE_TYPE");
                EventDataHandler.getInstance().getEventDataFromDC(domainName, workstation,
                        machineType == null ? MEMBER_SERVER : ((Number) machineType).longValue(), null);
            } catch (Exception e) {
                // An exception without a message falls back to toString, so the stored error is
                // never null.
                errorMessage.put(workstation, e.getMessage() == null ? e.toString() : e.getMessage());
            } finally {
                workstationStatus.put(workstation, 0);
            }
        });
    }

    /** Starts reading the client access server's IIS settings for its OWA/ActiveSync history. */
    public void fetchOwaActiveSyncHistory(HashMap map) {
        String workstation = (String) map.get("workstation");
        activeSyncStatus.put(workstation, 1);
        run("LockoutActiveSyncFetch-" + workstation, () -> {
            try {
                // Works on a copy, so the err and errorConfigure entries that
                // checkAndGetIISDetails adds do not land in the caller's map.
                HashMap request = new HashMap(map);
                IISHandler.checkAndGetIISDetails(request);
                String err = (String) request.get("err");
                // checkAndGetIISDetails sets err to an empty string on success, so only a failed
                // read records an error.
                if (err != null && !err.isEmpty()) {
                    activeSyncErrorMessage.put(workstation, err);
                    iisConfigure.put(workstation, Boolean.TRUE.equals(request.get("errorConfigure")));
                }
            } catch (Exception e) {
                activeSyncErrorMessage.put(workstation, e.getMessage() == null ? e.toString() : e.getMessage());
            } finally {
                activeSyncStatus.put(workstation, 0);
            }
        });
    }

    private static void run(String name, Runnable task) {
        // A new thread per fetch, with no pool or limit; the name carries the workstation so
        // fetches can be told apart.
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }
}
