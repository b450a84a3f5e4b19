/*
 * Refreshes the stored file shares of monitored servers and cluster caps for a domain, and can
 * auto-add new shares or remove ones no longer reported. updateSharesForServers writes status 2 to
 * the share schedule, then runs two server queries through runQueries, which calls updateShares
 * once per row. updateShares picks the cluster-cap, Isilon-cap or plain-server path by machine
 * type. getShareDetails fetches and stores current shares and reads the domain's auto-config row,
 * and the add, remove and local-path steps act on that result. Per-server status is 3 by default
 * and 1 on failure; these are summed into counts and written back to the schedule table.
 */
package com.adventnet.sym.adsm.common.server.autoconfig;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.cluster.ClusterMonitorCriteria;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.isilon.IsilonHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.sacl.ModifySaclThread;
import com.adventnet.sym.adsm.auditing.server.monitor.AudFileMonitorCriteriaHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.db.util.CommonUtill;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.ntfs.ShareHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class AutoUpdateShare {

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile AutoUpdateShare instance = null;

    /**
     * Checks once without the lock and again inside it, so only the first concurrent callers
     * synchronize and at most one instance is created.
     */
    public static AutoUpdateShare getInstance() {
        if (instance == null) {
            synchronized (AutoUpdateShare.class) {
                if (instance == null) {
                    instance = new AutoUpdateShare();
                }
            }
        }
        return instance;
    }

    /**
     * Updates the Shares(AUDFileMonitorShares) for the cluster servers.
     */
    private int updateSharePathCluster(String domainName, String serverGuid, Long machineType, String serverName, int status) {
        // Caps are looked up by the lower-cased node name, and each cap is then handled as a
        // server of its own.
        ArrayList<HashMap> capList = ClusterMonitorCriteria.getInstance().getClusterCaps(domainName, serverName.toLowerCase());
        if (capList != null && capList.size() > 0) {
            for (int i = 0; i < capList.size(); i++) {
                try {
                    HashMap capProps = capList.get(i);
                    String capName = ((String) capProps.get("CLUSTER_CAP_NAME")).toLowerCase();
                    // Refreshes and stores the cap's shares before any flag is read, so the stored
                    // shares are updated even when auto add and remove are off.
                    HashMap retObj = getShareDetails(capName, domainName, serverGuid, machineType);
                    if (!retObj.isEmpty()) {
                        Boolean autoAddShare = (Boolean) retObj.get("autoAddShare");
                        Boolean autoRemoveShare = (Boolean) retObj.get("autoRemoveShare");
                        Boolean fs = (Boolean) retObj.get("fs");
                        Boolean isFileServer = (Boolean) retObj.get("isFileServer");
                        Properties clusterShareProperties = (Properties) retObj.get("shareProperties");
                        DataObject shareDo = (DataObject) retObj.get("shareDo");
                        Row row = (Row) retObj.get("row");
                        // isFileServer comes from the node's machine type, not the cap's, so when
                        // the node also matches 4 or 8 its caps are never auto-added or
                        // auto-removed here.
                        if (autoAddShare && fs && !isFileServer) {
                            status = autoAddShares(domainName, capName, serverGuid, shareDo, row);
                        }

                        // Runs whatever the auto flags are, between the add and remove steps, so
                        // newly added shares also get their local paths.
                        updateLocalPath(domainName, clusterShareProperties, capName);

                        if (autoRemoveShare && fs && !isFileServer) {
                            Boolean s = autoRemoveShares(domainName, capName, shareDo);
                            if (s == false) {
                                status = 1;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 1;
                }
            }
        }
        return status;
    }

    /**
     * Updates the shares(AUDFileMonitorShares) for the isilon cluster caps.
     */
    private void updateSharePathIsilon(String domainName, Long clusterId) {
        // Isilon caps only get their shares refreshed and local paths updated; there is no auto
        // add or remove, and errors are printed without changing any status.
        ArrayList<HashMap> capList = IsilonHandler.getIsilonClusterCaps(domainName, clusterId, false);
        if (capList != null && capList.size() > 0) {
            for (int i = 0; i < capList.size(); i++) {
                try {
                    HashMap capProps = capList.get(i);
                    String capName = ((String) capProps.get("CLUSTER_CAP_NAME")).toLowerCase();
                    Properties clusterShareProperties = ADHandler.getSharesForServer(domainName, capName);
                    ShareHandler.updateSharesForServer(domainName, clusterShareProperties, capName);
                    updateLocalPath(domainName, clusterShareProperties, capName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Updates the shares of a server, auto adding/removing them when configured.
     */
    private Integer updateShares(String domainName, String serverName, String serverGuid, Long machineType, Long clusterId) {
        // Starts at 3 and becomes 1 on any failure; runQueries counts only status 1 as a failed
        // server.
        int status = 3;
        try {
            Boolean isClusterOnly = false;
            // A node of type 64 or 128 is handled through its cluster caps; if it also matches 4
            // or 8, isClusterOnly is reset so the node's own shares are processed too.
            if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(64L, 128L))) {
                status = updateSharePathCluster(domainName, serverGuid, machineType, serverName, status);
                isClusterOnly = true;
                if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4L, 8L))) {
                    isClusterOnly = false;
                }
            } else if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16777216L, 33554432L))) {
                // clusterId is the SERVER_ID that runQueries reads for syslog rows, or -1 for rows
                // from the machine-type query.
                updateSharePathIsilon(domainName, clusterId);
                isClusterOnly = true;
            }
            if (!isClusterOnly) {
                HashMap retObj = getShareDetails(serverName, domainName, serverGuid, machineType);
                if (!retObj.isEmpty()) {
                    Boolean autoAddShare = (Boolean) retObj.get("autoAddShare");
                    Boolean autoRemoveShare = (Boolean) retObj.get("autoRemoveShare");
                    Boolean fs = (Boolean) retObj.get("fs");
                    Boolean isFileServer = (Boolean) retObj.get("isFileServer");
                    Properties shareProperties = (Properties) retObj.get("shareProperties");
                    DataObject shareDo = (DataObject) retObj.get("shareDo");
                    Row row = (Row) retObj.get("row");
                    // On the plain-server path both flags require isFileServer to be true, the
                    // opposite of the cluster-cap path.
                    if (autoAddShare && fs && isFileServer) {
                        status = autoAddShares(domainName, serverName, serverGuid, shareDo, row);
                    }

                    updateLocalPath(domainName, shareProperties, serverName);

                    if (autoRemoveShare && fs && isFileServer) {
                        Boolean s = autoRemoveShares(domainName, serverName, shareDo);
                        if (s == false) {
                            status = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 1;
        }
        return status;
    }

    /**
     * Remove the Share path and sacl settings of shares no longer present on the server
     */
    public Boolean autoRemoveShares(String domainName, String serverName, DataObject shareDo) {
        Boolean success = true;
        try {
            // Collects the locations the server reports now from the ADSMShareGeneralDetails rows
            // that getShareDetails stored.
            ArrayList<String> locationList = new ArrayList<>();
            Iterator iter = shareDo.getRows("ADSMShareGeneralDetails", (Criteria) null);
            while (iter.hasNext()) {
                Row r = (Row) iter.next();
                locationList.add((String) r.get("LOCATION"));
            }
            // Matches SACL rows by domain and host, with LOCATION compared against the current
            // list using operator 9.
            Criteria crit = DataObjectUtill.generateSingleTableMultipleCriteria("AUDShareSaclDetails",
                    new String[]{"DOMAIN_NAME", "HOST_COMPUTER", "LOCATION"},
                    new Object[]{domainName, serverName, locationList.toArray(new String[locationList.size()])},
                    new int[]{0, 0, 9}, "and");
            // These SACL rows are only flagged with IS_DELETED = 1, not removed.
            CommonUtill.updateQueryCritBased("AUDShareSaclDetails", crit, new String[]{"IS_DELETED"}, new Object[]{1});

            // The same criteria, through a join of SHARE_NAME to LOCATION, selects the monitor
            // share rows that are deleted alongside the flagged SACL rows.
            DeleteQuery query = new DeleteQueryImpl("AUDFileMonitorShares");
            Join join = new Join("AUDFileMonitorShares", "AUDShareSaclDetails",
                    new String[]{"SHARE_NAME"}, new String[]{"LOCATION"}, 2);
            query.addJoin(join);
            query.setCriteria(crit);
            CommonUtil.getPersistence().delete(query);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Add the shares if share autoAdd is configurred
     *
     * @param shareDo new share locations
     */
    public Integer autoAddShares(String domainName, String serverName, String serverGuid, DataObject shareDo, Row row) {
        Integer status = 3;
        try {
            // Reads the domain and host's SACL rows that are not flagged deleted, joined to their
            // monitor shares, to learn which locations are already configured.
            Criteria crit = DataObjectUtill.generateSingleTableMultipleCriteria("AUDShareSaclDetails",
                    new String[]{"DOMAIN_NAME", "HOST_COMPUTER", "IS_DELETED"},
                    new Object[]{domainName, serverName, 0},
                    new int[]{0, 0, 0}, "and");
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDShareSaclDetails"));
            Join join = new Join("AUDShareSaclDetails", "AUDFileMonitorShares",
                    new String[]{"LOCATION"}, new String[]{"SHARE_NAME"}, 2);
            query.addJoin(join);
            Column col = Column.getColumn("AUDFileMonitorShares", "SHARE_NAME").distinct();
            query.addSelectColumn(col);
            query.addSelectColumn(Column.getColumn("AUDShareSaclDetails", "*"));
            query.setCriteria(crit);
            DataObject d = CommonUtil.getPersistence().get(query);
            ArrayList locations = new ArrayList();
            ArrayList shares = new ArrayList();

            if (!d.isEmpty()) {
                Iterator iter = d.getRows("AUDShareSaclDetails");
                while (iter.hasNext()) {
                    Row r = (Row) iter.next();
                    locations.add((String) r.get("LOCATION"));
                    shares.add((String) r.get("SHARE_NAME"));
                }
            }

            // Builds a criteria over the already-configured locations and passes it with the fresh
            // shares to addFileServerSharesDo, which returns the locations to register.
            Criteria criteria = DataObjectUtill.generateCriteria("ADSMShareGeneralDetails", "LOCATION", locations.toArray(new String[locations.size()]), 9);
            if (!shareDo.isEmpty()) {
                Hashtable<String, Object> fsDetails = new Hashtable();
                ArrayList shareLocations = AudFileMonitorCriteriaHandler.addFileServerSharesDo(domainName, serverName, shareDo, criteria, false);
                // Whether SACLs are also set comes from the SACL_CONFIGURE column of the domain's
                // auto-config row.
                Boolean saclConfigure = AutoConfigUtil.getAutoBool(row, "SACL_CONFIGURE");
                String[] keys = new String[]{"OBJECT_GUID", "serverName", "domainName", "SHARE_ACTION", "MACHINE_TYPE",
                    "LOCATIONS", "setSACL"};
                // MACHINE_TYPE is passed as 4 whatever the server's own type is, and the action is
                // always addshare.
                Object[] values = new Object[]{serverGuid, serverName, domainName, "addshare", 4, shareLocations,
                    saclConfigure};
                AutoConfigUtil.setValues(fsDetails, keys, values, "hashtable");
                FileServerHandler.addFileShares(fsDetails, false);
                if (saclConfigure) {
                    // Created with the same details map that was passed to addFileShares, only
                    // when SACL configuration is enabled.
                    new ModifySaclThread(fsDetails);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Status stays 3 unless an exception occurs; an empty shareDo skips the add and still
            // returns 3.
            status = 1;
        }
        return status;
    }

    /**
     * Updates the shares of all configured syslog servers and monitored servers and records the schedule status.
     */
    public void updateSharesForServers(String domainName) {
        try {
            int count = 0;
            int totalCount = 0;
            // Written before any server is processed; if an exception escapes below, the final
            // update is skipped and this entry stays.
            AutoConfigScheduleHandler.updateScheduleTable(domainName, "Share_Schedule", null, 2);
            long[] machineTypes = {4L, 8L, 64L, 128L, 256L, 512L, 524288L, 1048576L, 131072L, 262144L};
            Table table = Table.getTable("AUDSyslogServerDetails");
            SelectQuery sysSelectQuery = new SelectQueryImpl(table);
            // Only syslog servers marked configured are included; a null domainName drops the
            // domain filter, so every domain's servers are processed.
            Criteria criteria = new Criteria(Column.getColumn("AUDSyslogServerDetails", "IS_CONFIGURED"), 1, 0);
            if (domainName != null) {
                criteria = criteria.and(Column.getColumn("AUDSyslogServerDetails", "DOMAIN_NAME"),
                    EscapeUtil.escSplCharsAsSQL(domainName), 0);
            }
            sysSelectQuery.addSelectColumn(Column.getColumn("AUDSyslogServerDetails", "*"));
            sysSelectQuery.setCriteria(criteria);
            // The second pass covers servers of the listed machine types, built by ServerConfigAPI
            // with the same domain filter.
            SelectQuery sq = ServerConfigAPI.buildQuery(domainName, null, null, null, null, machineTypes, null, false);
            // flag is true only for the syslog query, the only one whose rows carry SERVER_ID.
            Properties status = runQueries(domainName, sysSelectQuery, "SERVER_NAME", "SERVER_TYPE", true);
            count = (int) status.get("count");
            totalCount = (int) status.get("totalCount");
            status = runQueries(domainName, sq, "NAME", "MACHINE_TYPE_LONG", false);
            count += (int) status.get("count");
            totalCount += (int) status.get("totalCount");
            String message = null;
            int autoConfigStatus = 3;
            // For example, with 10 servers and 7 successes the message reads "failed for 3
            // servers" and the status stays 3; with 0 of 10 it becomes 1.
            if ((totalCount - count) != 0) {
                message = "Auto add/remove shares failed for " + (totalCount - count) + " servers";
            }
            // With no servers at all, totalCount is 0, so no message is written and the status is
            // 3.
            if (count == 0 && totalCount != 0) {
                autoConfigStatus = 1;
            }
            AutoConfigScheduleHandler.updateScheduleTable(domainName, "Share_Schedule", message, autoConfigStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the shares of every server returned by the query; returns the total and successful counts.
     */
    private Properties runQueries(String domainName, SelectQuery query, String serverNameKey, String machineNameKey, Boolean flag) {
        int count = 0;
        int totalCount = 0;
        Connection connection = null;
        DataSet dataSet = null;
        try {
            // The connection is taken from RelationalAPI directly, and the finally block closes
            // both it and the data set.
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query, connection);
            while (dataSet.next()) {
                Long serverId = -1L;
                String serverName = (String) dataSet.getValue(serverNameKey);
                String serverGuid = (String) dataSet.getValue("OBJECT_GUID");
                // Going through Number accepts any numeric column type for the machine type and
                // SERVER_ID.
                Long machineType = ((Number) dataSet.getValue(machineNameKey)).longValue();
                if (flag) {
                    serverId = ((Number) dataSet.getValue("SERVER_ID")).longValue();
                }
                // Each row counts as a success first and is decremented only if updateShares
                // returns 1, so count is the number of servers not reported as failed.
                count++;
                totalCount++;
                int status = updateShares(domainName, serverName, serverGuid, machineType, serverId);
                if (status == 1) {
                    count--;
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, and the counts gathered so far are still returned.
            e.printStackTrace();
        } finally {
            try {
                // Each close has its own try, so a failure closing the data set still lets the
                // connection close.
                if (dataSet != null) {
                    dataSet.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
        }
        // Values are stored as Integer objects, which updateSharesForServers casts back to int.
        Properties status = new Properties();
        status.put("totalCount", totalCount);
        status.put("count", count);
        return status;
    }

    /**
     * Updates the local share path
     */
    private void updateLocalPath(String domainName, Properties shareProperties, String serverName) {
        try {
            // The map's keys are share names that are looked up in lower case below, and its
            // values are local paths.
            HashMap shareLoc = ShareHandler.getSharesForServer(domainName, shareProperties, serverName);
            // Selects monitored shares by the map's share names (operator 8) and local paths
            // (operator 9).
            Criteria crit = DataObjectUtill.generateSingleTableMultipleCriteria("AUDFileMonitorShares",
                    new String[]{"SHARE_NAME", "LOCAL_PATH"},
                    new Object[]{shareLoc.keySet().toArray(new String[shareLoc.keySet().size()]), shareLoc.values().toArray(new String[shareLoc.values().size()])},
                    new int[]{8, 9}, "and");
            DataObject shareDo = CommonUtil.getPersistence().get("AUDFileMonitorShares", crit);
            if (!shareDo.isEmpty()) {
                Iterator<Row> iter = shareDo.getRows("AUDFileMonitorShares");
                while (iter.hasNext()) {
                    Row row = iter.next();
                    String location = (String) row.get("SHARE_NAME");
                    String localPath = (String) shareLoc.get(location.toLowerCase());
                    String[] keys = new String[]{"LOCAL_PATH", "VOLUME_DOS_PATH",
                            "VOLUME_GUID_PATH", "VOLUME_DEVICE_PATH"};
                    // The DOS path gets the same value as the local path, and the GUID and device
                    // paths are cleared.
                    Object[] values = new Object[]{localPath, localPath, null, null};
                    AutoConfigUtil.setValues(row, keys, values, "row");
                    shareDo.updateRow(row);
                }
                // All changed rows are saved in one update, and getMonitors is called afterwards
                // only when rows were found.
                CommonUtil.getPersistence().update(shareDo);
                MonitorManager.getInstance().getMonitors(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to get share details
     */
    private HashMap<Object, Object> getShareDetails(String serverName, String domainName, String serverGuid, Long machineType) {
        // On an exception the map returned may be partly filled; callers only check whether it is
        // empty.
        HashMap<Object, Object> returnMap = new HashMap();
        try {
            Properties shareProperties = new Properties();
            // Current shares come from ADHandler and are stored through ShareHandler, whose
            // DataObject the add and remove steps use as the list of present shares.
            shareProperties = ADHandler.getSharesForServer(domainName, serverName);
            returnMap.put("shareProperties", shareProperties);
            DataObject shareDo = null;
            shareDo = ShareHandler.updateSharesForServer(domainName, shareProperties, serverName);
            returnMap.put("shareDo", shareDo);
            // The auto-config row is read per domain, so every server of a domain shares the same
            // auto add, auto remove and SACL settings.
            Row row = AutoConfigUtil.getRow(domainName);
            returnMap.put("row", row);
            Boolean autoAddShare = AutoConfigUtil.getAutoBool(row, "AUTO_ADD_SHARES");
            returnMap.put("autoAddShare", autoAddShare);
            Boolean autoRemoveShare = AutoConfigUtil.getAutoBool(row, "AUTO_REMOVE_SHARES");
            returnMap.put("autoRemoveShare", autoRemoveShare);
            ArrayList fileServers = (ArrayList) JSONUtil.JSONArrayToList(AutoConfigUtil.getAutoJSONArray(row, "OBJECT_GUID_FS"));
            // An empty OBJECT_GUID_FS list means every server qualifies; otherwise only servers
            // whose GUID is listed do.
            Boolean fs = fileServers.isEmpty() || fileServers.contains(serverGuid);
            returnMap.put("fs", fs);
            // True when the machine type matches 4 or 8, which decides whether the server path or
            // the cluster-cap path may auto-add and auto-remove.
            Boolean isFileServer = MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4L, 8L));
            returnMap.put("isFileServer", isFileServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnMap;
    }
}
