/*
 * Keeps the server and share rows of file monitors. When a file server is configured, its share
 * locations are merged into the AUDFileMonitorServers and AUDFileMonitorShares rows of every file
 * monitor of its domain, with one server row per monitor and server name and one share row per
 * location. The changed monitor ids are then passed to MonitorManager. For a monitor being created
 * or edited, addFileServerShares only puts server and share rows into the caller's data object,
 * and the caller stores them. deleteFileServerShares removes a monitor's rows, shares before
 * servers, and addServer is the one path that reads stored rows and writes them itself.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The file servers and shares that file monitors (monitor type 2) watch: one AUDFileMonitorServers
 * row per monitor and server (CRITERIA_ID, MONITOR_ID, SERVERNAME) and its AUDFileMonitorShares rows
 * (CRITERIA_ID, SHARE_NAME = the share's location).
 */
public final class AudFileMonitorCriteriaHandler {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static final String SERVERS = "AUDFileMonitorServers";
    private static final String SHARES = "AUDFileMonitorShares";

    private AudFileMonitorCriteriaHandler() {
    }

    /** Adds a newly configured server (domainName, serverName, LOCATIONS) to the domain's file monitors. */
    public static void addFileServersShares(Hashtable fsDetails, boolean isFromStandAlone) {
        // Missing keys become null arguments, and a LOCATIONS value that is not an ArrayList fails
        // the cast here.
        addFileServersShares((String) fsDetails.get("domainName"), (String) fsDetails.get("serverName"), (ArrayList) fsDetails.get("LOCATIONS"),
                isFromStandAlone);
    }

    /**
     * Adds the server's shares to every file monitor of the domain, so that all shares of a newly
     * configured server are audited; shares already listed are kept once.
     */
    public static void addFileServersShares(String domainName, String serverName, ArrayList shareLocations, Boolean isFromStandAlone) {
        try {
            // The 2 picks file monitors; each one gets the server added and only its new share
            // locations written.
            ArrayList<Long> monitorIds = AuditMonitorAPI.getInstance().getMonitorsForDomain(domainName, null, 2);
            for (Long monitorId : monitorIds) {
                addServer(monitorId, serverName, shareLocations);
            }
            // The changed monitors go to MonitorManager in one call, and only when the domain had
            // at least one file monitor.
            if (!monitorIds.isEmpty()) {
                MonitorManager.getInstance().getMonitors(monitorIds);
            }
        } catch (Exception e) {
            // A failure in any monitor is logged, not thrown, so monitors after it are not updated
            // and MonitorManager is not called.
            LOGGER.log(Level.WARNING, "Unable to add the shares of " + serverName + " to the file monitors", e);
        }
    }

    /** Adds the share rows (ADSMShareGeneralDetails) that match the criteria; returns their locations. */
    public static ArrayList addFileServerSharesDo(String domainName, String serverName, DataObject shareDo, Criteria criteria,
                                                  boolean isFromStandAlone) throws Exception {
        ArrayList<String> locations = new ArrayList<>();
        // Without criteria, every share row of the data object is read.
        Iterator<?> it = criteria == null ? shareDo.getRows("ADSMShareGeneralDetails") : shareDo.getRows("ADSMShareGeneralDetails", criteria);
        while (it.hasNext()) {
            Object location = ((Row) it.next()).get("LOCATION");
            // Rows without a LOCATION are skipped, so they give no share row.
            if (location != null) {
                locations.add(location.toString());
            }
        }
        // The monitors are touched only when a location was found; the list is returned even when
        // adding fails, since that failure is only logged.
        if (!locations.isEmpty()) {
            addFileServersShares(domainName, serverName, locations, isFromStandAlone);
        }
        return locations;
    }

    /**
     * Adds the selected servers of a new or edited file monitor to the data object: the selection
     * maps a key to a list of servers, each with NAME (or SERVERNAME) and its LOCATIONS (all shares
     * when absent).
     */
    public static void addFileServerShares(Object monitorId, String domainName, HashMap selectedObjectsMap, DataObject dataObject) throws Exception {
        if (selectedObjectsMap == null) {
            return;
        }
        for (Object value : selectedObjectsMap.values()) {
            if (!(value instanceof List)) {
                continue;
            }
            for (Object serverObj : (List<?>) value) {
                Map<?, ?> server = (Map<?, ?>) serverObj;
                // NAME wins over SERVERNAME when both are set.
                Object name = server.get("NAME") != null ? server.get("NAME") : server.get("SERVERNAME");
                Row serverRow = new Row(SERVERS);
                serverRow.set("MONITOR_ID", monitorId);
                serverRow.set("SERVERNAME", name);
                dataObject.addRow(serverRow);
                // The CRITERIA_ID is read from the row before anything is stored. The share rows
                // carry this value so that, when the caller adds the data object, they join this
                // server row.
                Object criteriaId = serverRow.get("CRITERIA_ID");
                // LOCATIONS wins over LOCATION. A single value becomes a one-item list, and no
                // value gives no share rows, leaving the server row alone.
                Object locations = server.get("LOCATIONS") != null ? server.get("LOCATIONS") : server.get("LOCATION");
                List<?> list = locations instanceof List ? (List<?>) locations
                        : locations == null ? new ArrayList<>() : java.util.Collections.singletonList(locations);
                // Unlike addServer, nothing here checks for rows already stored or for repeated
                // locations.
                for (Object location : list) {
                    Row shareRow = new Row(SHARES);
                    shareRow.set("CRITERIA_ID", criteriaId);
                    shareRow.set("SHARE_NAME", location);
                    dataObject.addRow(shareRow);
                }
            }
        }
    }

    public static boolean deleteFileServerShares(Long monitorId) {
        try {
            // The server rows are read first because their CRITERIA_IDs are the only link to the
            // share rows; once the servers are gone, the shares could no longer be found.
            DataObject servers = CommonUtil.getPersistence().get(SERVERS, new Criteria(Column.getColumn(SERVERS, "MONITOR_ID"), monitorId, 0));
            ArrayList<Object> criteriaIds = new ArrayList<>();
            servers.getRows(SERVERS).forEachRemaining(r -> criteriaIds.add(((Row) r).get("CRITERIA_ID")));
            if (!criteriaIds.isEmpty()) {
                // The collected ids are given as an array so that share rows of any of them match;
                // with no server rows, the share delete is skipped.
                CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(SHARES, "CRITERIA_ID"), criteriaIds.toArray(), 8));
            }
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(SERVERS, "MONITOR_ID"), monitorId, 0));
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to delete the servers of monitor " + monitorId, e);
            // False can follow a partial delete, where the shares are gone but the servers remain.
            return false;
        }
    }

    private static void addServer(Long monitorId, String serverName, List<?> shareLocations) throws Exception {
        // The server name is matched with case sensitivity off, as the share names below are
        // compared lowercased.
        Criteria criteria = new Criteria(Column.getColumn(SERVERS, "MONITOR_ID"), monitorId, 0)
                .and(new Criteria(Column.getColumn(SERVERS, "SERVERNAME"), serverName, 0, false));
        DataObject existing = CommonUtil.getPersistence().get(SERVERS, criteria);
        Object criteriaId;
        DataObject dataObject = new WritableDataObject();
        // A missing server row is stored at once so that its generated CRITERIA_ID is known for
        // the share rows. The data object is then replaced so the stored server row is not added a
        // second time.
        if (existing.isEmpty()) {
            Row serverRow = new Row(SERVERS);
            serverRow.set("MONITOR_ID", monitorId);
            serverRow.set("SERVERNAME", serverName);
            dataObject.addRow(serverRow);
            dataObject = CommonUtil.getPersistence().add(dataObject);
            criteriaId = dataObject.getFirstValue(SERVERS, "CRITERIA_ID");
            dataObject = new WritableDataObject();
        } else {
            criteriaId = existing.getFirstValue(SERVERS, "CRITERIA_ID");
        }
        // With no locations, the server row is still created or kept, just with no new shares.
        if (shareLocations == null || shareLocations.isEmpty()) {
            return;
        }
        DataObject shares = CommonUtil.getPersistence().get(SHARES, new Criteria(Column.getColumn(SHARES, "CRITERIA_ID"), criteriaId, 0));
        ArrayList<String> present = new ArrayList<>();
        // Stored share names are lowercased, so Data and DATA count as one share.
        shares.getRows(SHARES).forEachRemaining(r -> present.add(String.valueOf(((Row) r).get("SHARE_NAME")).toLowerCase()));
        for (Object location : shareLocations) {
            if (location == null || present.contains(location.toString().toLowerCase())) {
                continue;
            }
            Row shareRow = new Row(SHARES);
            shareRow.set("CRITERIA_ID", criteriaId);
            shareRow.set("SHARE_NAME", location.toString());
            dataObject.addRow(shareRow);
            // Adding each new location to the list also drops repeats within the given locations:
            // [a, A, b] yields two rows.
            present.add(location.toString().toLowerCase());
        }
        // Only new shares are written; a server whose shares are all stored already causes no
        // write.
        if (!dataObject.isEmpty()) {
            CommonUtil.getPersistence().add(dataObject);
        }
    }
}
