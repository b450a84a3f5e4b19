/*
 * Collects the folder paths agents should monitor, as JSON arrays of unique paths with each
 * backslash doubled. Share paths come from AUDFileMonitorServers rows joined to
 * AUDFileMonitorShares on CRITERIA_ID, matched either on one agent's server name or on a list of
 * cluster names. FIM paths come from the folders configured in FileIntegrityManager, with the
 * system drive filled in. A set drops duplicates while the array keeps first-seen order, and
 * errors are printed, so an empty or partial result comes back.
 */
package com.adventnet.sym.adsm.auditing.server.agent.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentFileShareConfiguration implements AgentSyncConfig {

    @Override
    public JSONObject getConfiguration(ComputerAgent serverAgent) throws Exception {

        JSONObject fileShares = new JSONObject();
        JSONArray fileShareArray = new JSONArray();
        Set<String> fileSharesSet = new HashSet();

        // The server name must not be null, because it is used before the try. For a dotted name,
        // the part before the first dot is also queried, so "srv1.corp.local" matches rows stored
        // as either that name or "srv1".
        String serverName = serverAgent.getServerName();
        String serverFlatName = null;
        if (serverName.indexOf(".") != -1) {
            serverFlatName = serverName.substring(0, serverName.indexOf("."));
        }

        try {

            Criteria criteria = DataObjectUtill.generateCriteria("AUDFileMonitorServers", "SERVERNAME", serverAgent.getServerName(), 0);
            if (serverFlatName != null) {
                criteria = criteria.or(new Criteria(Column.getColumn("AUDFileMonitorServers","SERVERNAME"), serverFlatName, 0)); //No I18N
            }

            Join join = new Join("AUDFileMonitorServers", "AUDFileMonitorShares", new String[]{"CRITERIA_ID"}, new String[]{"CRITERIA_ID"}, 2);//No I18N

            Table baseTable = Table.getTable("AUDFileMonitorServers");//No I18N
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(join);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDFileMonitorServers", "*"));//No I18N
            query.addSelectColumn(Column.getColumn("AUDFileMonitorShares", "*"));//No I18N
            DataObject dataObject = CommonUtil.getPersistence().get(query);

            if (!dataObject.isEmpty()) {
                Iterator it = dataObject.getRows("AUDFileMonitorShares");//No I18N
                Row shareRow = null;
                while (it.hasNext()) {
                    shareRow = (Row) it.next();
                    // Doubles each backslash, so C:\Data becomes C:\\Data; duplicates are checked
                    // on the exact resulting string, so case differences keep both paths.
                    String localPath = shareRow.get("LOCAL_PATH").toString().replace("\\", "\\\\");
                    if (!fileSharesSet.contains(localPath)) {
                        fileShareArray.put(localPath);
                        fileSharesSet.add(localPath);
                    }
                }
            }
            // The SHARES key is present even when no rows match, unless an exception occurs before
            // this point.
            fileShares.put("SHARES", fileShareArray);//No I18N
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileShares;
    }

    /**
     * Works like getConfiguration, but matches SERVERNAME against every name in the list at once
     * and does not add short names; an exception leaves the returned object without SHARES.
     */
    public static JSONObject getClusterConfiguration(ArrayList<String> capDetails) throws Exception {

        JSONObject fileShares = new JSONObject();
        JSONArray fileShareArray = new JSONArray();
        Set<String> fileSharesSet = new HashSet();

        try {

            Criteria criteria = DataObjectUtill.generateCriteria("AUDFileMonitorServers", "SERVERNAME", capDetails.toArray(), 8);

            Join join = new Join("AUDFileMonitorServers", "AUDFileMonitorShares", new String[]{"CRITERIA_ID"}, new String[]{"CRITERIA_ID"}, 2);//No I18N

            Table baseTable = Table.getTable("AUDFileMonitorServers");//No I18N
            SelectQuery query = new SelectQueryImpl(baseTable);
            query.addJoin(join);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDFileMonitorServers", "*"));//No I18N
            query.addSelectColumn(Column.getColumn("AUDFileMonitorShares", "*"));//No I18N
            DataObject dataObject = CommonUtil.getPersistence().get(query);

            if (!dataObject.isEmpty()) {
                Iterator it = dataObject.getRows("AUDFileMonitorShares");//No I18N
                Row shareRow = null;
                while (it.hasNext()) {
                    shareRow = (Row) it.next();
                    String localPath = shareRow.get("LOCAL_PATH").toString().replace("\\", "\\\\");
                    if (!fileSharesSet.contains(localPath)) {
                        fileShareArray.put(localPath);
                        fileSharesSet.add(localPath);
                    }
                }
            }
            fileShares.put("SHARES", fileShareArray);//No I18N
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileShares;
    }

    /**
     * Returns a bare array instead of an object with SHARES.
     */
    public static JSONArray getFIMConfiguration(ComputerAgent serverAgent) throws Exception {

        JSONArray fileShareArray = new JSONArray();
        Set<String> fileSharesSet = new HashSet();

        try {
            CharSequence systemDrive = FileIntegrityManager.getInstance().getSystemDrive(serverAgent.getServerName(), serverAgent.getServerDomainName());
            ArrayList<String> configuredFolders = (ArrayList<String>) FileIntegrityManager.getInstance().getConfiguredFolderList(serverAgent.getServerDomainName());
            for (String localPath : configuredFolders) {
                // The lower-case token is replaced before the whole path is lowercased; with drive
                // C:, %systemdrive%\Logs becomes c:\logs, and the next line turns it into
                // c:\\logs.
                localPath = localPath.replace("%SystemDrive%".toLowerCase(), systemDrive).toLowerCase();
                localPath = localPath.replace("\\", "\\\\");
                if (!fileSharesSet.contains(localPath)) {
                    fileShareArray.put(localPath);
                    fileSharesSet.add(localPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileShareArray;
    }
}
