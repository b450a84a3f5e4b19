/*
 * Picks servers for file analysis from those configured for file audit. It skips any server whose
 * OBJECT_GUID already has a row in AUDFileAnalysisServer, then reads that server's share LOCATION
 * values from AUDShareSaclDetails by its COMPUTER_NAME. It hands the server to
 * FileAnalysisServerHandler.addServer only when at least one share was found. Errors are logged
 * and not thrown, so callers get no signal of failure.
 */
package com.adventnet.sym.adsm.auditing.server.fileanalysis;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.config.ServerConfigAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to configure file audit servers for file analysis
 */
public class FileAnalysisManager {

    private static Logger logger = Logger.getLogger(FileAnalysisManager.class.getSimpleName());

    //Method to configure the list of servers
    public static void configureFileAuditServersForFileAnalysis() {

        try {
            logger.log(Level.INFO, "Configuring file audit servers for file analysis");

            //Getting the servers configured for file audit
            ArrayList fileAuditConfiguredServers = ServerConfigAPI.getConfiguredServers(null, null,
                                                                                        null, null,
                                                                                        null,
                                                                                        new long[] { 4, 8 },
                                                                                        null);

            //Getting servers already configured for file analysis. To avoid reconfiguration
            ArrayList<String> fileAnalysisConfiguredGUIDs = getFileAnalysisConfiguredServersGUIDs();

            // Entries that are not Properties are skipped without a log.
            for (Object obj : fileAuditConfiguredServers) {

                if (obj instanceof java.util.Properties) {

                    java.util.Properties props = (java.util.Properties) obj;

                    // An exception here or later for any one server reaches the outer catch and
                    // ends the loop, so later servers are not configured in this call.
                    String objectGuid = props.get("OBJECT_GUID").toString();
                    // The GUID list is read once before the loop, so a server added during this
                    // loop is not added to it.
                    if (!fileAnalysisConfiguredGUIDs.contains(objectGuid)) {
                        //Configure, if the server is not already configured

                        String domainName = props.get("DOMAIN_NAME").toString();
                        String serverName = props.get("COMPUTER_NAME").toString();

                        //getting the list of share locations for the corresponding server
                        ArrayList<Object> sharesLocations = getSharesForServer(serverName);

                        // A server with no shares gets no addServer call here, so its GUID stays
                        // out of AUDFileAnalysisServer and it is checked again on a later call.
                        if (domainName != null && serverName != null && !sharesLocations.isEmpty()) {
                            FileAnalysisServerHandler.addServer(domainName, serverName, objectGuid, sharesLocations, true);
                        }
                    }
                }
            }

        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while configureFileAuditServersForFileAnalysis ", e);
        }
    }

    //Method to get the list of servers already configured for file analysis
    private static ArrayList<String> getFileAnalysisConfiguredServersGUIDs()
        throws Exception {

        ArrayList<String> fileAnalysisConfiguredGUIDs = new ArrayList<String>();

        // A null Criteria fetches every AUDFileAnalysisServer row, so the whole GUID set is held
        // in memory.
        DataObject dataObject = CommonUtil.getPersistence().get("AUDFileAnalysisServer", (Criteria) null);
        Iterator rows = dataObject.getRows("AUDFileAnalysisServer");

        while (rows.hasNext()) {
            Row row = (Row) rows.next();

            fileAnalysisConfiguredGUIDs.add((String) row.get("OBJECT_GUID"));
        }

        return fileAnalysisConfiguredGUIDs;
    }

    //Method to get the share locations for a specific server
    private static ArrayList<Object> getSharesForServer(String hostComputer) {

        ArrayList<Object> sharesLocations = new ArrayList<Object>();

        try
        {
            Column hostComputerColumn = Column.getColumn("AUDShareSaclDetails", "HOST_COMPUTER");
            Column isDeletedColumn = Column.getColumn("AUDShareSaclDetails", "IS_DELETED");

            Criteria criteria = new Criteria(hostComputerColumn, hostComputer, 0);
            criteria = criteria.and(isDeletedColumn, 0, 0);

            DataObject dataObject = CommonUtil.getPersistence().get("AUDShareSaclDetails", criteria);
            Iterator rows = dataObject.getRows("AUDShareSaclDetails");

            while (rows.hasNext()) {
                Row row = (Row) rows.next();

                sharesLocations.add(row.get("LOCATION"));
            }
        }
        catch(Exception e) {
            // On failure the locations gathered so far are returned, possibly none, so the
            // caller's empty check skips the server instead of failing.
            logger.log(Level.SEVERE, "Exception while getting shares for server "+hostComputer, e);
        }

        return sharesLocations;

    }
}
