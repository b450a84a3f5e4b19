/*
 * Manages servers for file analysis: it registers a server's shares and can queue an initial scan,
 * rescans enabled servers within a shared file budget, enables, disables or deletes servers, reads
 * and writes name/value configuration rows, and builds paged server listings. Shared state is kept
 * in the persistence tables, not in fields. The only constant is FILE_COUNT_LIMIT, from which each
 * scan's limit is derived by subtracting counts from getCount. Both rescan paths read the largest
 * FILE_ID before scanning. That same value is used for the budget counts and for the
 * deleteFileData call made after the loop, so all three use one boundary.
 */
package com.adventnet.sym.adsm.auditing.server.fileanalysis;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.taskengine.Scheduler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileAnalysisServerHandler {
    /**
     * One logger for the class, named by its simple name. Each public method that catches its own
     * exceptions logs to it at SEVERE.
     */
    private static Logger logger = Logger.getLogger(FileAnalysisServerHandler.class.getSimpleName());
    /**
     * This is the total budget of file rows. Each rescan passes FILE_COUNT_LIMIT minus a getCount
     * result as its limit. getCount also returns 200000 when it fails, so a failed count gives
     * 200000 - 200000 = 0, and that scan is skipped.
     */
    public static final long FILE_COUNT_LIMIT = 200000L;

    /**
     * Exceptions are logged here and never rethrown, so a caller cannot tell a failed add from a
     * successful one. A null shareLocationsObj, or a null element in it, throws a
     * NullPointerException that ends up in the catch below.
     */
    public static void addServer(String domainName, String serverName, String objectGuid, ArrayList<Object> shareLocationsObj, boolean scheduleScan) {
        try {
            logger.log(Level.INFO, "Adding server " + serverName + " for file analysis");
            // The GUID is normalized before the lookup. The normalized form is what
            // getServerIdFromObjectGUID receives.
            objectGuid = FileAnalysisUtil.getObjectGuid(objectGuid);
            ArrayList<String> shareLocations = new ArrayList<>();
            for (Object o : shareLocationsObj) {
                shareLocations.add(o.toString());
            }
            // Shares already configured for this server are dropped. If none are left, the method
            // returns before any SACL work or scheduling.
            shareLocations = FileAnalysisShareHandler.removeConfiguredShares(shareLocations, domainName, serverName);
            if (shareLocations.size() <= 0) {
                return;
            }
            Long serverId = FileAnalysisUtil.getServerIdFromObjectGUID(objectGuid);
            // A null or zero id means no server row was found. Because this check comes before
            // addSaclDetails, no SACL details are recorded for an unknown server.
            if (serverId == null || serverId == 0L) {
                return;
            }
            FileAnalysisShareHandler.addSaclDetails(domainName, shareLocations, serverName);
            ArrayList<HashMap<String, Object>> shareLocationsIds = FileAnalysisShareHandler.getShareLocationsIds(domainName, shareLocations, serverId);
            JSONArray shares = new JSONArray();
            // Each id map is copied key by key into a JSONObject. The array is then serialized,
            // because Properties values passed to the task are plain strings.
            for (HashMap<String, Object> hashMap : shareLocationsIds) {
                JSONObject jsonObject = new JSONObject();
                for (String key : hashMap.keySet()) {
                    jsonObject.put(key, hashMap.get(key));
                }
                shares.put(jsonObject);
            }
            if (scheduleScan) {
                // All task properties are strings, so serverId is converted with toString. The
                // shares array travels as its JSON text.
                Scheduler scheduler = (Scheduler) BeanUtil.lookup("Scheduler");
                Properties taskProps = new Properties();
                taskProps.put("domainName", domainName);
                taskProps.put("serverName", serverName);
                taskProps.put("serverId", serverId.toString());
                taskProps.put("shareLocationsIds", shares.toString());
                // initial scan runs asynchronously after a delay
                scheduler.executeAsynchronously("com.adventnet.sym.adsm.auditing.server.fileanalysis.FileAnalysisInitialScanTask", 300000L, taskProps, null, -1);
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding server ", e);
        }
    }

    /**
     * Builds one criteria on AUDFileAnalysisFile.FILE_ID against maxFileId. The share and server
     * conditions are added only when their lists are non-null, so passing null for both applies
     * the FILE_ID condition across every share and server. Unlike the other mutators, this method
     * lets exceptions propagate; both callers run it inside their own try blocks.
     */
    public static void deleteFileData(long maxFileId, ArrayList<Long> shareIds, ArrayList<Long> serverIds) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("AUDFileAnalysisFile", "FILE_ID"), Long.valueOf(maxFileId), 6);
        if (shareIds != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("AUDFileAnalysisFile", "SHARE_ID"), shareIds.toArray(), 8));
        }
        if (serverIds != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("AUDFileAnalysisFile", "SERVER_ID"), serverIds.toArray(), 8));
        }
        // The rows are removed by criteria through the lite persistence API, without loading them
        // first.
        CommonUtil.getPersistenceLite().delete(criteria);
    }

    /**
     * Rescans every server joined to a computer row through a criteria on IS_ENABLED. Each server
     * goes through these steps in order: collect its share locations, add drives, resolve share
     * ids, compute the remaining budget, run the scan, then stamp LAST_UPDATED. Any exception
     * stops the remaining servers and skips the final delete.
     */
    public static void updateServers() {
        try {
            logger.log(Level.INFO, "Updating servers for File Analysis");
            SelectQuery query = new SelectQueryImpl(Table.getTable("ADSMComputerGeneralDetails"));
            Join join = new Join("ADSMComputerGeneralDetails", "AUDFileAnalysisServer", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, 2);
            query.addJoin(join);
            Criteria criteria = new Criteria(Column.getColumn("AUDFileAnalysisServer", "IS_ENABLED"), true, 0);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"));
            query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "NAME"));
            query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"));
            query.addSelectColumn(Column.getColumn("AUDFileAnalysisServer", "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            // The largest FILE_ID is read once, before any scan. A null result (no file rows) is
            // treated as 0.
            Long maxFileId = (Long)QueryUtil.getMaxValueOfColumn("FILE_ID", "AUDFileAnalysisFile");
            if (maxFileId == null) {
                maxFileId = 0L;
            }
            ArrayList<Long> serverIds = new ArrayList<Long>();
            if (!dataObject.isEmpty()) {
                Iterator computerRows = dataObject.getRows("ADSMComputerGeneralDetails");
                while (computerRows.hasNext()) {
                    Row row = (Row)computerRows.next();
                    String domainName = (String)row.get("DOMAIN_NAME");
                    String serverName = (String)row.get("NAME");
                    String objectGuid = (String)row.get("OBJECT_GUID");
                    // The server row is taken from the already loaded joined result, matched by
                    // the computer's GUID, rather than queried again.
                    Row serverRow = dataObject.getRow("AUDFileAnalysisServer", new Criteria(Column.getColumn("AUDFileAnalysisServer", "OBJECT_GUID"), objectGuid, 0));
                    Long serverId = (Long)serverRow.get("SERVER_ID");
                    // The share query is rebuilt for each server, reusing the query and criteria
                    // variables declared above.
                    query = new SelectQueryImpl(Table.getTable("AUDFileAnalysisShare"));
                    criteria = new Criteria(Column.getColumn("AUDFileAnalysisShare", "SERVER_ID"), serverId, 0);
                    query.setCriteria(criteria);
                    query.addSelectColumn(Column.getColumn("AUDFileAnalysisShare", "SHARE_ID"));
                    query.addSelectColumn(Column.getColumn("AUDFileAnalysisShare", "SACL_ID"));
                    DataObject dataObject1 = CommonUtil.getPersistence().get(query);
                    ArrayList<Long> saclIds = new ArrayList<Long>();
                    if (!dataObject1.isEmpty()) {
                        Iterator shareRows = dataObject1.getRows("AUDFileAnalysisShare");
                        while (shareRows.hasNext()) {
                            Row shareRow = (Row)shareRows.next();
                            saclIds.add((Long)shareRow.get("SACL_ID"));
                        }
                    }
                    // SACL ids are mapped to share locations. A server with no locations is
                    // skipped before its drives are added or any budget is used.
                    ArrayList<String> shareLocations = FileAnalysisShareHandler.getShareLocationsFromSaclIds(saclIds);
                    if (shareLocations.size() <= 0) continue;
                    serverIds.add(serverId);
                    FileAnalysisDriveHandler.addDrives(domainName, serverName, serverId);
                    ArrayList<HashMap<String, Object>> shareLocationsIds = FileAnalysisShareHandler.getShareLocationsIds(domainName, shareLocations, serverId);
                    // The budget is recomputed for each server, so files added by earlier servers
                    // in this loop reduce later limits. Example: a count of 150000 leaves 50000. A
                    // count of 200000, or a failed count, leaves 0; the server is then skipped and
                    // its LAST_UPDATED is not changed.
                    long fileCountLimit = FILE_COUNT_LIMIT - (long)FileAnalysisServerHandler.getCount(null, null, maxFileId);
                    if (fileCountLimit > 0L) {
                        // The scan job gets the domain, server id, resolved share ids and the
                        // computed limit. ADHandler.impersonateAndCalldoAction then runs it.
                        FileAnalysisImpersonatable impObj = new FileAnalysisImpersonatable(domainName, serverId, shareLocationsIds, fileCountLimit);
                        ADHandler.impersonateAndCalldoAction(impObj);
                        // The server row is reloaded by SERVER_ID so that the timestamp is written
                        // to a fresh copy. If the row is gone, the loop moves on.
                        DataObject serverObj = CommonUtil.getPersistence().get("AUDFileAnalysisServer", new Criteria(Column.getColumn("AUDFileAnalysisServer", "SERVER_ID"), serverId, 0));
                        if (serverObj.isEmpty()) continue;
                        serverRow = serverObj.getFirstRow("AUDFileAnalysisServer");
                        // LAST_UPDATED is stored in epoch seconds. getConfiguredServers multiplies
                        // it by 1000 before formatting.
                        serverRow.set("LAST_UPDATED", System.currentTimeMillis() / 1000L);
                        serverObj.updateRow(serverRow);
                        CommonUtil.getPersistence().update(serverObj);
                        continue;
                    }
                }
            }
            // This delete runs even when no server was enabled. With both lists null, only the
            // FILE_ID condition against the pre-scan maxFileId applies.
            FileAnalysisServerHandler.deleteFileData(maxFileId, null, null);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while updating servers ", e);
        }
    }

    /**
     * The action is matched case-insensitively against Enable, Disable and Delete. Any other value
     * only runs the first select, then does nothing. A null action throws inside the try and is
     * logged. A null or empty GUID list returns at once.
     */
    public static void updateServers(String domainName, ArrayList<Object> objectGuids, String action) {
        try {
            if (objectGuids == null || objectGuids.isEmpty()) {
                return;
            }
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDFileAnalysisServer"));
            Criteria criteria = new Criteria(Column.getColumn("AUDFileAnalysisServer", "OBJECT_GUID"), objectGuids.toArray(), 8);
            // Enable and Disable add an IS_ENABLED condition carrying the opposite of the target
            // state. Delete adds none, so it covers every listed GUID that has a server row.
            if (action.equalsIgnoreCase("Enable")) {
                criteria = criteria.and(new Criteria(Column.getColumn("AUDFileAnalysisServer", "IS_ENABLED"), false, 0));
            } else if (action.equalsIgnoreCase("Disable")) {
                criteria = criteria.and(new Criteria(Column.getColumn("AUDFileAnalysisServer", "IS_ENABLED"), true, 0));
            }
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn("AUDFileAnalysisServer", "SERVER_ID"));
            query.addSelectColumn(Column.getColumn("AUDFileAnalysisServer", "OBJECT_GUID"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            ArrayList<Long> serverIds = new ArrayList<Long>();
            // The parameter is rebound to a new list holding only the GUIDs the query returned.
            // The caller's list is left unchanged, and the later queries use this narrowed set.
            objectGuids = new ArrayList<>();
            if (!dataObject.isEmpty()) {
                Iterator rows = dataObject.getRows("AUDFileAnalysisServer");
                while (rows.hasNext()) {
                    Row row = (Row)rows.next();
                    serverIds.add((Long)row.get("SERVER_ID"));
                    objectGuids.add((String)row.get("OBJECT_GUID"));
                }
            }
            // Server rows are deleted by the SERVER_ID values just selected, not by GUID.
            if (action.equalsIgnoreCase("Delete")) {
                CommonUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("AUDFileAnalysisServer", "SERVER_ID"), serverIds.toArray(), 8));
            }
            if (action.equalsIgnoreCase("Enable") || action.equalsIgnoreCase("Disable")) {
                boolean enable = action.equalsIgnoreCase("Enable");
                // One timestamp, in seconds, is shared by every row changed in this call.
                long lastUpdated = System.currentTimeMillis() / 1000L;
                // All columns are reselected for the narrowed GUIDs, so that both IS_ENABLED and
                // LAST_UPDATED can be set on full rows.
                query = new SelectQueryImpl(Table.getTable("AUDFileAnalysisServer"));
                query.addSelectColumn(Column.getColumn("AUDFileAnalysisServer", "*"));
                query.setCriteria(new Criteria(Column.getColumn("AUDFileAnalysisServer", "OBJECT_GUID"), objectGuids.toArray(), 8));
                DataObject dataObject1 = CommonUtil.getPersistence().get(query);
                if (!dataObject1.isEmpty()) {
                    Iterator rows = dataObject1.getRows("AUDFileAnalysisServer");
                    while (rows.hasNext()) {
                        Row row = (Row)rows.next();
                        row.set("IS_ENABLED", enable);
                        row.set("LAST_UPDATED", lastUpdated);
                        dataObject1.updateRow(row);
                    }
                    CommonUtil.getPersistence().update(dataObject1);
                }
                if (enable) {
                    // The base budget is computed once, from the ids of the servers being enabled,
                    // before any rescan. If getCount fails it returns 200000, which makes this
                    // value 0, so every later per-server limit is zero or less and nothing is
                    // scanned.
                    long fileCountLimit = FILE_COUNT_LIMIT - (long)FileAnalysisServerHandler.getCount("SERVER_ID", serverIds, null);
                    query = new SelectQueryImpl(Table.getTable("ADSMComputerGeneralDetails"));
                    query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "NAME"));
                    query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"));
                    // Computer rows are restricted to the given domain and to the narrowed GUID
                    // list.
                    criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0);
                    criteria = criteria.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), objectGuids.toArray(), 8));
                    query.setCriteria(criteria);
                    DataObject dataObject2 = CommonUtil.getPersistence().get(query);
                    // The largest FILE_ID is read after the enable flags are written but before
                    // any scan. A null result becomes 0.
                    Long maxFileId = (Long)QueryUtil.getMaxValueOfColumn("FILE_ID", "AUDFileAnalysisFile");
                    if (maxFileId == null) {
                        maxFileId = 0L;
                    }
                    if (!dataObject2.isEmpty()) {
                        Iterator computerRows = dataObject2.getRows("ADSMComputerGeneralDetails");
                        while (computerRows.hasNext()) {
                            Row row = (Row)computerRows.next();
                            String serverName = (String)row.get("NAME");
                            String objectGuid = (String)row.get("OBJECT_GUID");
                            // Shares are found through a join on SERVER_ID, filtered by this
                            // computer's GUID.
                            query = new SelectQueryImpl(Table.getTable("AUDFileAnalysisShare"));
                            Join join = new Join("AUDFileAnalysisShare", "AUDFileAnalysisServer", new String[]{"SERVER_ID"}, new String[]{"SERVER_ID"}, 2);
                            query.addJoin(join);
                            criteria = new Criteria(Column.getColumn("AUDFileAnalysisServer", "OBJECT_GUID"), objectGuid, 0);
                            query.setCriteria(criteria);
                            query.addSelectColumn(Column.getColumn("AUDFileAnalysisShare", "SHARE_ID"));
                            query.addSelectColumn(Column.getColumn("AUDFileAnalysisShare", "SACL_ID"));
                            DataObject dataObject3 = CommonUtil.getPersistence().get(query);
                            ArrayList<Long> saclIds = new ArrayList<Long>();
                            if (!dataObject3.isEmpty()) {
                                Iterator shareRows = dataObject3.getRows("AUDFileAnalysisShare");
                                while (shareRows.hasNext()) {
                                    Row shareRow = (Row)shareRows.next();
                                    saclIds.add((Long)shareRow.get("SACL_ID"));
                                }
                            }
                            ArrayList<String> shareLocations = FileAnalysisShareHandler.getShareLocationsFromSaclIds(saclIds);
                            // A computer whose shares resolve to no locations is skipped without
                            // adding drives or SACL details.
                            if (shareLocations.size() <= 0) continue;
                            // The server id is resolved again from the GUID rather than taken from
                            // serverIds. A null or zero id skips the computer.
                            Long serverId = FileAnalysisUtil.getServerIdFromObjectGUID(objectGuid);
                            if (serverId != null && serverId != 0L) {
                                FileAnalysisDriveHandler.addDrives(domainName, serverName, serverId);
                                // On this path addSaclDetails runs before the share ids are
                                // resolved, as it does in addServer.
                                FileAnalysisShareHandler.addSaclDetails(domainName, shareLocations, serverName);
                                ArrayList<HashMap<String, Object>> shareLocationsIds = FileAnalysisShareHandler.getShareLocationsIds(domainName, shareLocations, serverId);
                                // The budget is reduced twice: first by the files of the servers
                                // not being enabled, then by the files the rescans added. For
                                // example, 200000 - 30000 = 170000, and a current count of 120000
                                // then leaves 50000 for this scan. A result of zero or less skips
                                // the server.
                                long newFileCountLimit = fileCountLimit - (long)FileAnalysisServerHandler.getCount(null, null, maxFileId);
                                if (newFileCountLimit <= 0L) continue;
                                FileAnalysisImpersonatable impObj = new FileAnalysisImpersonatable(domainName, serverId, shareLocationsIds, newFileCountLimit);
                                ADHandler.impersonateAndCalldoAction(impObj);
                                continue;
                            }
                        }
                    }
                    // Runs only for Enable, after all rescans. It passes the pre-scan maxFileId
                    // and restricts the delete to the ids of the servers that were enabled.
                    FileAnalysisServerHandler.deleteFileData(maxFileId, null, serverIds);
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while updating servers ", e);
        }
    }

    /**
     * Every configuration row becomes one string entry keyed by CONFIGURATION_NAME. A repeated
     * name keeps the value put last. A null name or value throws from toString, and the exception
     * reaches the caller.
     */
    public static JSONObject getConfigurations() throws Exception {
        JSONObject configuration = new JSONObject();
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDFileAnalysisConfiguration"));
        query.addSelectColumn(Column.getColumn("AUDFileAnalysisConfiguration", "*"));
        DataObject dataObject = CommonUtil.getPersistence().get(query);
        Iterator rows = dataObject.getRows("AUDFileAnalysisConfiguration");
        while (rows.hasNext()) {
            Row row = (Row)rows.next();
            configuration.put(row.get("CONFIGURATION_NAME").toString(), row.get("CONFIGURATION_VALUE").toString());
        }
        return configuration;
    }

    /**
     * Each key is applied in turn, each with its own update, so a failure partway through leaves
     * the earlier values written and rethrows. The result reports changed as true even when a name
     * matched no row.
     */
    public static JSONObject changeConfigurations(JSONObject configurations) throws Exception {
        JSONObject retJson = new JSONObject();
        Iterator configNames = configurations.keys();
        while (configNames.hasNext()) {
            String configName = (String)configNames.next();
            String configValue = configurations.getString(configName);
            FileAnalysisServerHandler.changeConfiguration(configName, configValue);
        }
        retJson.put("changed", true);
        return retJson;
    }

    /**
     * Only the first existing row with this name is updated. An unknown name is silently ignored,
     * because no row is ever inserted.
     */
    private static void changeConfiguration(String configName, String configValue) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AUDFileAnalysisConfiguration"));
        query.addSelectColumn(Column.getColumn("AUDFileAnalysisConfiguration", "*"));
        query.setCriteria(new Criteria(Column.getColumn("AUDFileAnalysisConfiguration", "CONFIGURATION_NAME"), configName, 0));
        DataObject dataObject = CommonUtil.getPersistence().get(query);
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getFirstRow("AUDFileAnalysisConfiguration");
            row.set("CONFIGURATION_VALUE", configValue);
            dataObject.updateRow(row);
            CommonUtil.getPersistence().update(dataObject);
        }
    }

    /**
     * Counts server rows joined to computer rows in the domain. It uses the same optional NAME
     * filter as getConfiguredServers, so the count matches that listing. Any error is printed and
     * the method returns 0.
     */
    public static int getConfiguredServersCount(JSONObject serverInputParams, String domainName) {
        int count = 0;
        Table table = Table.getTable("AUDFileAnalysisServer");
        SelectQuery sq = new SelectQueryImpl(table);
        DataSet dataset = null;
        Connection conn = null;
        try {
            Column function = Column.createFunction("COUNT", new Object[]{"SERVER_ID"});
            function.setDataType("INTEGER");
            function.setColumnAlias("count_alias");
            sq.addSelectColumn(function);
            Join join = new Join("AUDFileAnalysisServer", "ADSMComputerGeneralDetails", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, 2);
            sq.addJoin(join);
            Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0);
            // optJSONObject yields null when searchData is absent. If NAME is missing, the pattern
            // becomes the two asterisks alone.
            JSONObject searchData = serverInputParams.optJSONObject("searchData");
            if (searchData != null) {
                crit = crit.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), "*" + searchData.optString("NAME", "") + "*", 2));
            }
            sq.setCriteria(crit);
            conn = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(sq, conn);
            // A COUNT query returns one aggregate row, so the loop keeps that single value.
            while (dataset.next()) {
                count = ((Number)dataset.getValue("count_alias")).intValue();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            // The DataSet and the connection are closed in separate try blocks, so a failure
            // closing the first still lets the second close.
            try {
                if (dataset != null) {
                    dataset.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            }
            catch (SQLException se) {
                se.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Returns one page of computers in the domain that have a server row, each with its shares as
     * a nested table. Missing sortColumn, sortOrder, sortTableName, startValue or rangeValue makes
     * getString or getInt throw a JSONException; that is logged and an empty list is returned.
     */
    public static ArrayList<HashMap<String, Object>> getConfiguredServers(JSONObject serverInputParams, String domainName, AdventNetResourceBundle rb) {
        ArrayList<HashMap<String, Object>> serversList = new ArrayList<HashMap<String, Object>>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ADSMComputerGeneralDetails"));
            query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "NAME"));
            query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"));
            query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "IS_DELETED"));
            query.addSelectColumn(Column.getColumn("AUDFileAnalysisServer", "SERVER_ID"));
            Join join = new Join("ADSMComputerGeneralDetails", "AUDFileAnalysisServer", new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, 2);
            query.addJoin(join);
            Criteria criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0);
            JSONObject searchData = serverInputParams.optJSONObject("searchData");
            if (searchData != null) {
                String searchKey = "*" + searchData.optString("NAME", "") + "*";
                criteria = criteria.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), searchKey, 2));
            }
            query.setCriteria(criteria);
            String sortColumn = serverInputParams.getString("sortColumn");
            // Any sortOrder other than ASC, in any case, sorts descending.
            boolean isAscending = serverInputParams.getString("sortOrder").equalsIgnoreCase("ASC");
            String sortTable = serverInputParams.getString("sortTableName");
            query.addSortColumn(new SortColumn(sortTable, sortColumn, isAscending));
            int startValue = serverInputParams.getInt("startValue");
            int rangeValue = serverInputParams.getInt("rangeValue");
            query.setRange(new Range(startValue, rangeValue));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            if (!dataObject.isEmpty()) {
                Iterator computerRows = dataObject.getRows("ADSMComputerGeneralDetails");
                while (computerRows.hasNext()) {
                    Row row = (Row)computerRows.next();
                    String hostName = (String)row.get("NAME");
                    String hostGuid = (String)row.get("OBJECT_GUID");
                    // IS_DELETED is read as an Integer, and any non-zero value means deleted.
                    Boolean isDeleted = (Integer)row.get("IS_DELETED") != 0;
                    // The full server row is fetched with a separate query per computer. Computers
                    // without one are skipped.
                    Row serverRow = CommonUtil.getPersistence().get("AUDFileAnalysisServer", new Criteria(Column.getColumn("AUDFileAnalysisServer", "OBJECT_GUID"), hostGuid, 0)).getRow("AUDFileAnalysisServer");
                    if (serverRow == null) continue;
                    Long serverId = (Long)serverRow.get("SERVER_ID");
                    Long lastUpdated = (Long)serverRow.get("LAST_UPDATED");
                    Boolean isEnabled = (Boolean)serverRow.get("IS_ENABLED");
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("COMPUTER_NAME", hostName);
                    hashMap.put("NAME", hostName);
                    // LAST_UPDATED is kept in seconds, so it is scaled to milliseconds for
                    // TimeUtil.formatDate. A null value throws on unboxing, and the catch then
                    // returns only the entries built so far.
                    hashMap.put("LAST_UPDATED", TimeUtil.formatDate(Long.valueOf(lastUpdated * 1000L)));
                    hashMap.put("IS_ENABLED", isEnabled);
                    hashMap.put("DOMAIN_NAME", domainName);
                    hashMap.put("COMPUTER_ID", hostGuid);
                    hashMap.put("OBJECT_GUID", hostGuid);
                    hashMap.put("ISINHERITED", false);
                    hashMap.put("IS_DELETED", isDeleted);
                    hashMap.put("MESSAGE", "Success");
                    // This nested object describes the share sub-table: the server id as
                    // unique_id, flags for which controls to show, and a single column header from
                    // the resource bundle.
                    JSONObject objects = new JSONObject();
                    objects.put("unique_id", serverId);
                    objects.put("show_remove", true);
                    JSONArray columnList = new JSONArray();
                    columnList.put(new JSONObject().put("value", rb.getString("adap.ADMPObjects.display_text.Share")));
                    objects.put("columnList", columnList);
                    objects.put("show_edit", false);
                    objects.put("show_apply_sacl", false);
                    objects.put("type", "fileShare");
                    // Each share is expected to be a JSONObject with a LOCATION string. That
                    // location fills both the share field and the single column value.
                    ArrayList<Object> shareList = FileAnalysisShareHandler.getConfiguredShares(serverId, domainName, hostName);
                    hashMap.put("SHARE_LIST", shareList);
                    hashMap.put("totalCount", shareList.size());
                    // range and count are both the share count, with startValue 1, so all shares
                    // appear as one page. For example, 3 shares give range 3 and count 3.
                    JSONObject params = new JSONObject();
                    params.put("range", shareList.size());
                    params.put("startValue", 1);
                    params.put("count", shareList.size());
                    objects.put("params", params);
                    objects.put("show_add", false);
                    objects.put("show_remove_selected", true);
                    JSONArray dataList = new JSONArray();
                    for (Object share : shareList) {
                        String shareLocation = ((JSONObject)share).getString("LOCATION");
                        JSONObject data = new JSONObject();
                        data.put("share", shareLocation);
                        JSONArray columnValues = new JSONArray();
                        columnValues.put(new JSONObject().put("value", shareLocation));
                        data.put("columnValues", columnValues);
                        dataList.put(data);
                    }
                    objects.put("dataList", dataList);
                    objects.put("show_filter", false);
                    objects.put("show_add_all", false);
                    objects.put("show_search", false);
                    hashMap.put("objects", objects);
                    hashMap.put("rowClass", "noAction");
                    serversList.add(hashMap);
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting configured servers ", e);
        }
        return serversList;
    }

    /**
     * Returns a row count from a query built by getSQLCountString: the files whose idName is not
     * among ids and whose FILE_ID is above maxFileId. On failure, it returns 200000.
     */
    public static int getCount(String idName, ArrayList<Long> ids, Long maxFileId) {
        // falls back to the file count limit if the count cannot be determined
        int rowsCount = 200000;
        try {
            // A query id is read from the AUDCVConfig values. getSQLCountString turns it into SQL,
            // using the values keyed ID_NAME, IDS and MAX_FILE_ID.
            long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:200200");
            String idsStr = null;
            // With no id name, or a null or empty id list, the count falls back to FILE_ID with
            // the single id 0.
            if (idName == null || ids == null || ids.size() == 0) {
                idName = "FILE_ID";
                idsStr = "0";
            } else {
                // The list's toString is stripped of its brackets. For example, [1, 2, 3] becomes
                // "1, 2, 3", a comma-separated id list.
                idsStr = ids.toString().substring(1, ids.toString().length() - 1);
            }
            // A null maxFileId is treated as 0, the same default the callers use when the table is
            // empty.
            if (maxFileId == null) {
                maxFileId = 0L;
            }
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("ID_NAME", idName);
            hashMap.put("IDS", idsStr);
            hashMap.put("MAX_FILE_ID", maxFileId.toString());
            String queryStr = ADAPSQLQueryAPI.getInstance().getSQLCountString(Long.valueOf(cvId), null, hashMap);
            // Any exception while building or running the query leaves rowsCount at its initial
            // value.
            rowsCount = QueryUtil.getRowsCount(queryStr);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while getting count of servers ", e);
        }
        return rowsCount;
    }
}
