/*
 * Reads and updates archive retention settings and archive bookkeeping for event tables. The data
 * lives in the AUDBackupDataConfig, AUDBackUpMetaTable, AUDMetaTable and AUDArchiveInfo tables,
 * plus Data Engine repositories reached through DE.DR(). Read paths build category and path filter
 * lists, per-table settings rows with sizes and byte totals, and lists of tables due for deletion
 * in a time window that merge database and Data Engine entries. Write paths change retention
 * periods, switch categories on or off, and move a meta-table row into the backup meta table
 * before deleting it and, when frozen, dropping its table. The importedevt entry stands for every
 * row flagged IMPORTLOG_TABLE, so values written to it are copied onto all of those rows.
 */
package com.adventnet.sym.adsm.common.server.preserve.archive;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.backupdata.Backup;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.admin.ArchiveCategoryUsage;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.preserve.restore.RestoreArchivedEventTable;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.CtlrDataRepository;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nearly all helpers are static. The instance methods, reached through getInstance(), are the
 * category enable/disable method and the two deletion-listing methods with their private helpers.
 */
public class BackupTableUtil {

    /**
     * Loaded once when the class initializes. Category display names stored in the config table
     * are passed through this bundle as keys rather than shown directly.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Used only when one of the two sources behind the to-be-deleted list cannot be read.
     */
    private static Logger logger = Logger.getLogger(BackupTableUtil.class.getSimpleName());

    /**
     * The JVM initializes this holder class only on the first getInstance() call, so the single
     * instance is created lazily and exactly once without explicit locking.
     */
    private static class InstanceHolder {
        public static final BackupTableUtil INSTANCE = new BackupTableUtil();
    }

    public static BackupTableUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds the category filter list in a fixed order. It starts with "All", then adds localized
     * names of categories that have rows in the backup meta table, then Data Engine categories not
     * yet listed, and ends with the import-log label. If anything throws, the entries collected so
     * far are returned and the data set and connection are still closed.
     */
    public static ArrayList<String> getCategoriesList()
    {
        ArrayList<String> categoryList = new ArrayList<>();
        SelectQuery selectQuery ;
        Connection connection = null;
        DataSet dataSet = null;
        try
        {
            selectQuery = new SelectQueryImpl(Table.getTable("AUDBackUpMetaTable"));

            // Joins each backup meta row to its config row on TABLE_NAME, so the category display
            // name can be read from the config side.
            Join audBackUpMetaEventCategoriesJoin = new Join ("AUDBackUpMetaTable","AUDBackupDataConfig",new String[]{"TABLE_NAME"},new String[]{"TABLE_NAME"},2);
            selectQuery.addJoin(audBackUpMetaEventCategoriesJoin);

            // Grouping on the display name returns each category once, even when many archived
            // tables share it.
            List<Column> groupList = new ArrayList<>();
            groupList.add(Column.getColumn("AUDBackupDataConfig", "CATEGORY_DISPLAY_NAME"));
            GroupByClause gr = new GroupByClause(groupList);
            selectQuery.setGroupByClause(gr);

            selectQuery.addSelectColumn(Column.getColumn("AUDBackupDataConfig", "CATEGORY_DISPLAY_NAME"));
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery, connection);

            categoryList.add("All");
            while (dataSet.next())
            {
                // The stored value is a bundle key. It is localized before being added, so the
                // duplicate check below compares against localized text.
                String categoryName = rb.getString((String)dataSet.getValue("CATEGORY_DISPLAY_NAME"));
                categoryList.add(categoryName);
            }

            // Maps a display name to its table name. An entry is offered only when the Data Engine
            // has a repository registered under that table name.
            HashMap<String,String> categoryMap = RestoreArchivedEventTable.categoryTables;

            for(String displayName : categoryMap.keySet()){
                String tableName = categoryMap.get(displayName);
                CtlrDataRepository repo = DE.DR().getDataRepositoryIfExists(tableName); // To check if the respective repo is available with that table name
                if(repo != null){ // If it is catalogued in DE, then add it
                    boolean tableAdded = false; // To handle category added in LUC tables and Data Engine tables.
                    // This is a linear, case-insensitive scan of everything added so far,
                    // including "All". For example, a Data Engine category "Logon" is skipped if
                    // the query already produced "logon".
                    for(String addedTableName : categoryList){
                        if(addedTableName.equalsIgnoreCase(displayName)){
                            tableAdded = true; // To check if the category table has been already added in LUC table.
                        }
                    }
                    if(tableAdded == false) { // If the category table from map is not in category list, then add that table into category list.
                        categoryList.add(displayName);
                    }
                }
            }

            // The import-log label is always appended last, whether or not any imported data
            // exists.
            categoryList.add(rb.getString("adap.AdminController.Import_Log_File"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
        }
        return categoryList;
    }

    /**
     * Returns one map per non-import config row, optionally filtered by display name, then one map
     * for imported logs, then a final totals map. The same query runs twice. The first pass splits
     * tables into Data Engine and database tables, so sizes and retention can be fetched in bulk.
     * The second pass builds the output rows. The totals map is appended after the try block, so
     * it is always the last element, even when an exception cut the list short.
     */
    public static ArrayList getBackUpTableSettings(JSONObject searchData)
    {
        Connection connection = null;
        DataSet dataSet = null ;
        ArrayList<Map<String, Object>> backUpDataList = new ArrayList<>();
        // These totals accumulate bytes across all rows. Cold size grows only from Data Engine
        // rows, because database rows report "-" for cold storage.
        long totalLiveSize = 0, totalColdSize = 0, totalFrozenSize = 0;
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDBackupDataConfig"));

            // This query and the later importedevt lookup split the config rows on the
            // IMPORTLOG_TABLE flag (false here, true there), so import-log tables are reported
            // once as a single combined entry.
            Criteria crit = new Criteria(Column.getColumn("AUDBackupDataConfig", "IMPORTLOG_TABLE"), false, 0);

            if(searchData != null && searchData.length() > 0){
                if(searchData.has("CATEGORY_DISPLAY_NAME") && (!searchData.get("CATEGORY_DISPLAY_NAME").equals("")
                        || !searchData.get("CATEGORY_DISPLAY_NAME").equals(null))){
                    // The search text is wrapped in asterisks as a wildcard pattern. It is matched
                    // against the stored column value, which is the bundle key, not the localized
                    // name shown to users.
                    crit = crit.and(Column.getColumn("AUDBackupDataConfig", "CATEGORY_DISPLAY_NAME"), "*"+searchData.optString("CATEGORY_DISPLAY_NAME")+"*", 2);
                }
            }

            selectQuery.setCriteria(crit);

            List<Column> columnsToSelect = new ArrayList<>();

            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "TABLE_NAME"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "TIME_PERIOD"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "IS_BACKUP"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "CATEGORY_DISPLAY_NAME"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "COLD_PERIOD"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "FROZEN_PERIOD"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "LIVE_RANGE"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "COLD_RANGE"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "FROZEN_RANGE"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "IS_PURGE_AGREED"));

            selectQuery.addSelectColumns(columnsToSelect);

            // Sorting by table name gives both passes the same row order, and that order is the
            // order of the returned list.
            SortColumn sortColumn = new SortColumn("AUDBackupDataConfig","TABLE_NAME",true);
            selectQuery.addSortColumn(sortColumn);

            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();

            dataSet = relationalAPI.executeQuery(selectQuery,connection);
            // A second execution on the same connection gives an independent cursor for the
            // pre-pass, leaving dataSet unread for the main loop.
            DataSet tmpDataSet = relationalAPI.executeQuery(selectQuery,connection);

            List<String> deTables = new ArrayList<>();
            List<String> dbTables = new ArrayList<>();
            HashMap<String, Long> dbRetention = new HashMap<>();
            while (tmpDataSet.next()){
                String tableName = (String) tmpDataSet.getValue("TABLE_NAME");
                long retention_days = (long) tmpDataSet.getValue("TIME_PERIOD");
                // Converts the live setting to days for the retention lookup. For example,
                // TIME_PERIOD 2 with LIVE_RANGE 1 gives 60, and 1 with range 2 gives 365.
                long livedays = getDays(retention_days,(long) tmpDataSet.getValue("LIVE_RANGE"));
                // Storage type decides where size figures come from: Data Engine page info or
                // database page info.
                if(ArchiveCategoryUsage.getStorageType(tableName).equals(ArchiveCategoryUsage.DataStorageType.DE_TYPE)){
                    deTables.add(tableName);
                } else {
                    dbTables.add(tableName);
                    dbRetention.put(tableName, livedays);
                }
            }

            // Sizes are fetched once per group instead of once per row. Data Engine info is keyed
            // by repository name, while database sizes and retention are keyed by table name.
            JSONObject deArchivePageInfo = ArchivePageInfo.getDEArchivePageInfo(deTables);
            JSONObject dbArchivePageInfo = ArchivePageInfo.getDBArchivePageInfo(dbTables);
            JSONObject dbRetentionInfo = ArchivePageInfo.getDBRetentionInfo(dbRetention);

            while(dataSet.next())
            {
                HashMap<String, Object> backUpDataMap = new HashMap<>();

                String tableName = (String) dataSet.getValue("TABLE_NAME");
                // The stored display name is a bundle key and is localized here. Data Engine rows
                // get an extra localized suffix further down.
                String categoryName = rb.getString((String) dataSet.getValue("CATEGORY_DISPLAY_NAME"));
                long timePeriod = Long.parseLong(dataSet.getValue("TIME_PERIOD").toString());
                boolean isBackUp = Boolean.parseBoolean(dataSet.getValue("IS_BACKUP").toString());
                long coldPeriod = Long.parseLong(dataSet.getValue("COLD_PERIOD").toString());
                long frozenPeriod = Long.parseLong(dataSet.getValue("FROZEN_PERIOD").toString());

                long liveRange = Long.parseLong(dataSet.getValue("LIVE_RANGE").toString());
                long coldRange = Long.parseLong(dataSet.getValue("COLD_RANGE").toString());
                long frozenRange = Long.parseLong(dataSet.getValue("FROZEN_RANGE").toString());

                boolean purgeAgreed = Boolean.parseBoolean(dataSet.getValue("IS_PURGE_AGREED").toString());

                // Builds labels such as "3 Months" from period 3 and range 1, or "1 Day" from
                // period 1 and range 0. An unknown range leaves only the number and a trailing
                // space.
                String livePeriodDisp =  timePeriod + " " + getTimePeriod(timePeriod, liveRange);
                String coldPeriodDisp =  coldPeriod + " " + getTimePeriod(coldPeriod, coldRange);
                String frozenPeriodDisp = frozenPeriod + " " + getTimePeriod(frozenPeriod, frozenRange);
                String liveSize;
                String coldSize;
                String frozenSize;
                String reclaimable;
                // Set true only for Data Engine rows and copied into the output map.
                boolean deHint = false;

                if(ArchiveCategoryUsage.getStorageType(tableName).equals(ArchiveCategoryUsage.DataStorageType.DE_TYPE)){
                    // Skipping with continue drops the row entirely, so an unavailable Data Engine
                    // removes those categories from the list and from every total.
                    if(deArchivePageInfo.isEmpty()){ // to handle when DE is down
                        continue;
                    }
                    deHint = true;
                    categoryName = categoryName + rb.getString("adap.admin.archive.dataengine");
                    // The repository is looked up again by table name, because the Data Engine
                    // page info is keyed by repository name.
                    String repoName = DE.DR().getDataRepositoryIfExists(tableName).getRepositoryName();
                    JSONObject deData = deArchivePageInfo.getJSONObject(repoName);
                    totalLiveSize += deData.getLong("dr_live_disk_size");
                    totalColdSize += deData.getLong("dr_cold_disk_size");
                    totalFrozenSize += deData.getLong("dr_frozen_disk_size");
                    liveSize = CommonUtil.getSizeStr(deData.getLong("dr_live_disk_size"));
                    coldSize = CommonUtil.getSizeStr(deData.getLong("dr_cold_disk_size"));
                    frozenSize = CommonUtil.getSizeStr(deData.getLong("dr_frozen_disk_size"));
                    // For Data Engine rows the reclaimable figure is the formatted dr_disk_size.
                    // For database rows it is the retention info string.
                    reclaimable = CommonUtil.getSizeStr(deData.getLong("dr_disk_size"));
                } else {
                    JSONObject dbData = dbArchivePageInfo.getJSONObject(tableName);
                    // Database sizes arrive as formatted strings. They are converted back to bytes
                    // for the totals, while the row itself shows the original string.
                    totalLiveSize += CommonUtil.getSizeInBytes(dbData.getString("db_live_size"));
                    totalFrozenSize += CommonUtil.getSizeInBytes(dbData.getString("db_frozen_size"));
                    liveSize = dbData.getString("db_live_size");
                    coldSize = "-";
                    frozenSize = dbData.getString("db_frozen_size");
                    reclaimable = dbRetentionInfo.getString(tableName);
                }

                // formMap pairs BACKUPSETTINGS_COLUMNS with these values by position, and the
                // trailing //4, //8 counters mark positions, so any change to the column list must
                // keep this order. The fifth value is false for ordinary rows and true for
                // importedevt. Later flags come from the -1 and 99999 values: live 30, cold -1,
                // frozen 99999 gives true, false, true, true.
                backUpDataMap.putAll(ReportUtil.formMap(ArchiveConstants.DBKeys.BACKUPSETTINGS_COLUMNS,
                        new Object[]{
                                tableName, timePeriod, isBackUp, categoryName, //4
                                false, coldPeriod, frozenPeriod, liveRange, //8
                                coldRange, frozenRange, livePeriodDisp, coldPeriodDisp, //12
                                frozenPeriodDisp, timePeriod != -1, coldPeriod != -1, timePeriod != -1 && frozenPeriod != -1, //16
                                timePeriod != -1 && frozenPeriod == 99999, deHint, liveSize, coldSize, //20
                                frozenSize, reclaimable, purgeAgreed }));
                backUpDataList.add(backUpDataMap);
            }

            // The imported entry is kept unless a search key was given that is not a substring of
            // the fixed label text. Keys "evt" and "" keep it, while "logon" drops it.
            boolean includeImported = true;
            if(searchData != null && searchData.length() > 0){
                if(searchData.has("CATEGORY_DISPLAY_NAME") && (!searchData.get("CATEGORY_DISPLAY_NAME").equals("")
                        || !searchData.get("CATEGORY_DISPLAY_NAME").equals(null))){
                    String searchKey = searchData.getString("CATEGORY_DISPLAY_NAME").toLowerCase();
                    if(!"imported evt/evtx logs".contains(searchKey)){
                        includeImported = false;
                    }
                }
            }

            if(includeImported){
                //importedevt table will have all info
                Criteria tableNameCriteria = new Criteria(Column.getColumn("AUDBackupDataConfig", "IMPORTLOG_TABLE"), true, 0);
                // Only the first import-log row is read. updateBackUpTableData writes the same
                // values to every IMPORTLOG_TABLE row, so any one of them stands for the group.
                DataObject dataObject = CommonUtil.getPersistence().get("AUDBackupDataConfig", tableNameCriteria);
                Row row = dataObject.getFirstRow("AUDBackupDataConfig");

                HashMap<String, Object> backUpDataMap = new HashMap<>();

                long timePeriod = Long.parseLong(row.get("TIME_PERIOD").toString());
                boolean isBackUp = Boolean.parseBoolean(row.get("IS_BACKUP").toString());
                long coldPeriod = Long.parseLong(row.get("COLD_PERIOD").toString());
                long frozenPeriod = Long.parseLong(row.get("FROZEN_PERIOD").toString());

                long liveRange = Long.parseLong(row.get("LIVE_RANGE").toString());
                long coldRange = Long.parseLong(row.get("COLD_RANGE").toString());
                long frozenRange = Long.parseLong(row.get("FROZEN_RANGE").toString());

                boolean purgeAgreed = Boolean.parseBoolean(row.get("IS_PURGE_AGREED").toString());

                String livePeriodDisp =  timePeriod + " " + getTimePeriod(timePeriod, liveRange);
                String coldPeriodDisp =  coldPeriod + " " + getTimePeriod(coldPeriod, coldRange);
                String frozenPeriodDisp = frozenPeriod + " " + getTimePeriod(frozenPeriod, frozenRange);

                List<String> importTableList = new ArrayList<>();
                HashMap<String, Long> importRetention = new HashMap<>();
                // Sizes and retention for imported logs are requested under the single key
                // importedevt through one-entry collections.
                importTableList.add("importedevt");
                importRetention.put("importedevt", timePeriod);
                JSONObject importInfo = ArchivePageInfo.getDBArchivePageInfo(importTableList);
                JSONObject importRetentionInfo = ArchivePageInfo.getDBRetentionInfo(importRetention);

                JSONObject importedInfoDump = importInfo.getJSONObject("importedevt");

                totalLiveSize += CommonUtil.getSizeInBytes(importedInfoDump.getString("db_live_size"));
                totalFrozenSize += CommonUtil.getSizeInBytes(importedInfoDump.getString("db_frozen_size"));

                // Uses the same positional layout as ordinary rows. Differences: the fixed name
                // importedevt, a localized label, true in the fifth position, no Data Engine hint,
                // and "-" for cold size.
                backUpDataMap.putAll(ReportUtil.formMap(ArchiveConstants.DBKeys.BACKUPSETTINGS_COLUMNS,
                        new Object[]{
                                "importedevt", timePeriod, isBackUp, rb.getString("adap.AUDCategories.category_name.imported_evt"), //4
                                true, coldPeriod, frozenPeriod, liveRange, //8
                                coldRange, frozenRange, livePeriodDisp, coldPeriodDisp, //12
                                frozenPeriodDisp, timePeriod != -1, coldPeriod != -1, timePeriod != -1 && frozenPeriod != -1, //16
                                timePeriod != -1 && frozenPeriod == 99999, false, importedInfoDump.getString("db_live_size"), "-", //20
                                importedInfoDump.getString("db_frozen_size"), importRetentionInfo.getString("importedevt"), purgeAgreed }));
                backUpDataList.add(backUpDataMap);
            }
        }
        catch(Exception e)
        {
            // Rows built before the failure stay in the list, and the totals map is still appended
            // below.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (dataSet != null) {
                try {
                    dataSet.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // A LinkedHashMap keeps the Live, Active, Deep order for display. This map has none of the
        // row keys, so callers must treat the last element separately.
        Map<String, Object> totalMap = new LinkedHashMap<>();
        totalMap.put("Live Data", totalLiveSize);
        totalMap.put("Active Archive", totalColdSize);
        totalMap.put("Deep Archive", totalFrozenSize);
        backUpDataList.add(totalMap);

        return backUpDataList;
    }

    /**
     * Picks a unit from the stored range and adds "s" unless the period is exactly 1. Range 0 with
     * period 1 gives "Day", range 2 with period 5 gives "Years", and any other range gives an
     * empty string.
     */
    private static String getTimePeriod(long period, long serverValue) {
        if(serverValue == 0)
            return "Day"+(period != 1 ? "s" : "");
        else if( serverValue == 1)
            return "Month"+(period != 1 ? "s" : "");
        else if( serverValue == 2)
            return "Year"+(period != 1 ? "s" : "");
        return "";
    }

    /**
     * Converts a stored period to days using 30-day months and 365-day years. Range 0 keeps the
     * value as is, range 1 multiplies by 30, and any other range multiplies by 365, so (2, 2)
     * gives 730.
     */
    private static long getDays(long value, long period){
    	if(period == 0L) {
			return value;
		}else if(period == 1L) {
			return value * 30L;
		}else {
			return value * 365L;
		}
	}

    /**
     * Applies edited settings, one map per table, keyed by TABLE_NAME. The first pass collects
     * table names and captures the importedevt values. Then all config rows are loaded in one
     * read, and the second pass writes each map onto its row. Nothing is persisted until both
     * passes finish. A row found disabled throws before any write, so the whole batch is
     * abandoned. When importedevt was in the list, its values are then copied onto every
     * IMPORTLOG_TABLE row.
     */
    public static boolean updateBackUpTableData(List<HashMap<String, Object>> updateBackUpDataList) throws Exception {
        boolean success = true;
        
        try {
            String[] tableNameList = new String[updateBackUpDataList.size()];

            // These defaults are overwritten whenever updateImported becomes true, and that is the
            // only case in which they reach the database.
            Long importNoOfDays = -1L; //used for importlog table
            Long coldNoOfDays = -1L;
            Long frozenNoOfDays = 99999L;

            int liveRange = 0, coldRange = 0, frozenRange = 0;

            boolean purge = false, requestHasPurge = false;
            boolean updateImported = false; // to handle disabling/enabling of the import category from frontend.

            for (int i = 0; i < updateBackUpDataList.size(); i++) {
                HashMap<String, Object> updateDetailsMap = updateBackUpDataList.get(i);
                // Reassigned for every map, so after the loop it records whether the last map in
                // the list carried IS_PURGE_AGREED. The import-row sync below reads it.
                requestHasPurge = updateDetailsMap.containsKey("IS_PURGE_AGREED");
                String tableName = (String) updateDetailsMap.get("TABLE_NAME");

                //importedevt values also need to be applied to the import log config rows.
                if(tableName.equals("importedevt")) {
                    updateImported = true;
                    importNoOfDays = Long.valueOf(updateDetailsMap.get("LIVE_PERIOD").toString());

                    coldNoOfDays = Long.valueOf(updateDetailsMap.get("COLD_PERIOD").toString());
                    frozenNoOfDays = Long.valueOf(updateDetailsMap.get("FROZEN_PERIOD").toString());

                    liveRange = Integer.parseInt(updateDetailsMap.get("LIVE_RANGE").toString());
                    coldRange = Integer.parseInt(updateDetailsMap.get("COLD_RANGE").toString());
                    frozenRange = Integer.parseInt(updateDetailsMap.get("FROZEN_RANGE").toString());

                    if(requestHasPurge){
                        purge = Boolean.parseBoolean(updateDetailsMap.get("IS_PURGE_AGREED").toString());
                    }
                }
                tableNameList[i] = tableName;
            }
            
            // Fetches every listed config row in a single read, keyed by the names collected
            // above.
            Criteria criteria = new Criteria(Column.getColumn("AUDBackupDataConfig","TABLE_NAME"),tableNameList,8);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDBackupDataConfig",criteria);

            for (int i = 0; i < updateBackUpDataList.size(); i++) {
                HashMap<String ,Object> updateDetailsMap = updateBackUpDataList.get(i);
                String tableName = (String) updateDetailsMap.get("TABLE_NAME");
                
                Criteria tableNameCriteria = new Criteria(Column.getColumn("AUDBackupDataConfig", "TABLE_NAME"), tableName, 0);
                // The row is taken from the data object already loaded. A map whose table has no
                // config row is passed over without error.
                Row row = dataObject.getRow("AUDBackupDataConfig",tableNameCriteria);
                
                if(row != null){	
                	// Refuses the edit if the category was switched off since the settings were
                	// read. The message uses the display name sent in the request.
                	boolean isEnabled = Boolean.parseBoolean((row.get("IS_BACKUP").toString()));
                	if(!isEnabled) {
                		String dispName = (String) updateDetailsMap.get("CATEGORY_DISPLAY_NAME");
                		throw new Exception(rb.handleGetObject("adap.admin.archive.disabled_in_another_session", new String[] {dispName}));
                	}
                    // Values are passed to formRow unparsed and by position, matching
                    // BACKUPDATA_COLUMNS, so their order must follow that column list.
                    ReportUtil.formRow(row,ArchiveConstants.DBKeys.BACKUPDATA_COLUMNS,
                            new Object[]{ 	updateDetailsMap.get("LIVE_PERIOD"),
											updateDetailsMap.get("IS_BACKUP"),
											updateDetailsMap.get("COLD_PERIOD"),
											updateDetailsMap.get("FROZEN_PERIOD"),
											updateDetailsMap.get("LIVE_RANGE"),
											updateDetailsMap.get("COLD_RANGE"),
											updateDetailsMap.get("FROZEN_RANGE")});
                    // The stored purge agreement changes only when the request includes the key.
                    // Otherwise the existing value is kept.
                    if(updateDetailsMap.containsKey("IS_PURGE_AGREED")){
                        row.set("IS_PURGE_AGREED", updateDetailsMap.get("IS_PURGE_AGREED"));
                    }
                    dataObject.updateRow(row);
                }
            }

            // One update commits every row change made in the loop.
            CommonUtil.getPersistence().update(dataObject);

            if(updateImported) { //if importedevt table is getting updated, sync it to the import log config rows as well
                Criteria tableNameCriteria = new Criteria(Column.getColumn("AUDBackupDataConfig", "IMPORTLOG_TABLE"), true, 0);
                dataObject = CommonUtil.getPersistence().get("AUDBackupDataConfig", tableNameCriteria);

                Iterator<Row> iterator = dataObject.getRows("AUDBackupDataConfig");
                // Import-log rows count as backed up only when the live period is positive. For
                // example, 30 enables them and -1 disables them, regardless of the IS_BACKUP value
                // sent for importedevt.
                boolean isImportBackup = importNoOfDays > 0;

                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    ReportUtil.formRow(row,ArchiveConstants.DBKeys.BACKUPDATA_COLUMNS,
                            new Object[]{ 	importNoOfDays,
											isImportBackup,
											coldNoOfDays,
											frozenNoOfDays,
											liveRange,
											coldRange,
											frozenRange });
                    // purge holds the importedevt map's value only if that map had the key.
                    // Otherwise it stays false.
                    if(requestHasPurge) {
                        row.set("IS_PURGE_AGREED", purge);
                    }
                    dataObject.updateRow(row);
                }

                CommonUtil.getPersistence().update(dataObject);
            }
        }
       	catch(Exception e)
        {
            // The exception is rethrown after printing, so the method either returns true or
            // throws.
            success = false;
            e.printStackTrace();
            throw e;
        }
          
        return success;
    }

    // Get the number of days according to the values in the DB
    public static int getPeriodInDays(int period, int range)
    {
        if(period == -1) {
            return -1;
        }

        switch (range) {
            case 1:
                return period * 31;
            case 2:
                return period * 366;
            default:
                return period;
        }
    }

    /**
     * Lists every config TABLE_NAME, import-log rows included, with no filter. On failure the
     * names read so far are returned.
     */
    public static List<String> getCategoryTableNames(){
        ArrayList<String> tableNameList = new ArrayList<>();

        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDBackupDataConfig"));
            Column tableName = Column.getColumn("AUDBackupDataConfig", "TABLE_NAME");
            selectQuery.addSelectColumn(tableName);

            DataObject dObject = CommonUtil.getPersistence().get(selectQuery);

            Iterator<Row> iterator = dObject.getRows("AUDBackupDataConfig");


            while (iterator.hasNext()) {
                Row row = iterator.next();
                String tableName1 = (String) row.get("TABLE_NAME");
                tableNameList.add(tableName1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return tableNameList;
    }

    /**
     * Returns one map per enabled, non-import config row, with live and frozen periods converted
     * to days. It then adds one map built from the first IMPORTLOG_TABLE row, whatever that row's
     * IS_BACKUP value. The IMPORTLOG_TABLE flag in each map tells later queries whether to match
     * import meta rows or a single table name.
     */
    public static List<HashMap<String,Object>> getBackUpTableAndTimePeriod()
    {
        ArrayList<HashMap<String,Object>> tableNameList = new ArrayList<>();

       try{
           SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDBackupDataConfig"));

           Criteria crit = new Criteria(Column.getColumn("AUDBackupDataConfig","IS_BACKUP"),true,0);
           crit = crit.and(new Criteria(Column.getColumn("AUDBackupDataConfig", "IMPORTLOG_TABLE"), false, 0));
           selectQuery.setCriteria(crit);

           List<Column> columnsToSelect = new ArrayList<>();

            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "TABLE_NAME"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "TIME_PERIOD"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "FROZEN_PERIOD"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "LIVE_RANGE"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "FROZEN_RANGE"));
            columnsToSelect.add(Column.getColumn("AUDBackupDataConfig", "IMPORTLOG_TABLE"));

           selectQuery.addSelectColumns(columnsToSelect);

           DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);

           Iterator<Row> iterator = dataObject.getRows("AUDBackupDataConfig");

           while(iterator.hasNext()) {
               HashMap<String,Object> tableNameAndTimePeriodMap = new HashMap<>();
               Row row = iterator.next();
               String tableName = (String) row.get("TABLE_NAME");
               // Conversion keeps the -1 and 99999 markers only in some cases. -1 always survives,
               // but 99999 survives only with range 0: range 1 would make it 3,099,969.
               // updateBackupCols sets range 0 when enabling a category.
               int timePeriod = Integer.parseInt(row.get("TIME_PERIOD").toString());
               int frozenPeriod = Integer.parseInt(row.get("FROZEN_PERIOD").toString()) ;
               int liveRange = Integer.parseInt(row.get("LIVE_RANGE").toString());
               int frozenRange = Integer.parseInt(row.get("FROZEN_RANGE").toString());

               tableNameAndTimePeriodMap.put("TABLE_NAME", tableName);
               tableNameAndTimePeriodMap.put("TIME_PERIOD", getPeriodInDays(timePeriod, liveRange));
               tableNameAndTimePeriodMap.put("FROZEN_PERIOD", getPeriodInDays(frozenPeriod, frozenRange));
               // A false flag means downstream queries filter by this table name. The extra import
               // entry below carries true instead.
               tableNameAndTimePeriodMap.put("IMPORTLOG_TABLE", false);

               tableNameList.add(tableNameAndTimePeriodMap);
           }

           //importedevt value will be retrieved separately to handle times and ranges
           Criteria tableNameCriteria = new Criteria(Column.getColumn("AUDBackupDataConfig", "IMPORTLOG_TABLE"), true, 0);
           dataObject = CommonUtil.getPersistence().get("AUDBackupDataConfig", tableNameCriteria);

           // One import-log row represents them all, because updates keep every IMPORTLOG_TABLE
           // row in step.
           Row row = dataObject.getFirstRow("AUDBackupDataConfig");

           HashMap<String,Object> tableNameAndTimePeriodMap = new HashMap<>();
           String tableName = (String) row.get("TABLE_NAME");
           int timePeriod = Integer.parseInt(row.get("TIME_PERIOD").toString());
           int frozenPeriod = Integer.parseInt(row.get("FROZEN_PERIOD").toString()) ;
           int liveRange = Integer.parseInt(row.get("LIVE_RANGE").toString());
           int frozenRange = Integer.parseInt(row.get("FROZEN_RANGE").toString());

           tableNameAndTimePeriodMap.put("TABLE_NAME", tableName);
           tableNameAndTimePeriodMap.put("TIME_PERIOD", getPeriodInDays(timePeriod, liveRange));
           tableNameAndTimePeriodMap.put("FROZEN_PERIOD", getPeriodInDays(frozenPeriod, frozenRange));
           tableNameAndTimePeriodMap.put("IMPORTLOG_TABLE", true);

           tableNameList.add(tableNameAndTimePeriodMap);
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }

        return tableNameList;
    }

    /**
     * For each entry, collects LOOKUP_TABLENAME values of AUDMetaTable rows, filtered by END_TIME
     * against zero and against a cutoff TIME_PERIOD days before now. The result map is keyed by
     * TABLE_NAME, so a repeated name keeps only its last list. TIME_PERIOD must already be in
     * days, as getBackUpTableAndTimePeriod produces it.
     */
    public static Map<String,ArrayList<String>> getMetaTables(List<HashMap<String,Object>> backUpTablesAndTimePeriod)
    {
        HashMap<String,ArrayList<String>> metaTableMap = new HashMap<>();
        try {
            for (int i = 0; i < backUpTablesAndTimePeriod.size(); i++) {
                HashMap<String, Object> tableAndPeriodMap = backUpTablesAndTimePeriod.get(i);
                String tableName = (String) tableAndPeriodMap.get("TABLE_NAME");
                long timePeriod = Long.parseLong(tableAndPeriodMap.get("TIME_PERIOD").toString());
                boolean isImported = Boolean.parseBoolean(tableAndPeriodMap.get("IMPORTLOG_TABLE").toString());

                // Days become seconds because END_TIME is compared in epoch seconds. For example,
                // 30 days gives 2,592,000, so the cutoff is the current second minus 2,592,000.
                Long time = timePeriod * 24 * 60 * 60L;

                Long from = (System.currentTimeMillis() / 1000L) - time;

                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDMetaTable"));

                Criteria crit = new Criteria(Column.getColumn("AUDMetaTable", "END_TIME"), 0, 5);
                crit = crit.and(new Criteria(Column.getColumn("AUDMetaTable", "END_TIME"), from, 7));
                crit = crit.and(new Criteria(Column.getColumn("AUDMetaTable", "IMPORT_TABLE"), isImported, 0));

                // Import data is spread over many meta rows flagged IMPORT_TABLE, so no table-name
                // filter is applied for it.
                if(!isImported) {
                    crit = crit.and(new Criteria(Column.getColumn("AUDMetaTable", "TABLE_NAME"), tableName, 0));
                }

                selectQuery.setCriteria(crit);

                selectQuery.addSelectColumn(Column.getColumn("AUDMetaTable", "TABLE_NAME"));
                selectQuery.addSelectColumn(Column.getColumn("AUDMetaTable", "LOOKUP_TABLENAME"));

                DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);

                Iterator<Row> iterator = dataObject.getRows("AUDMetaTable");

                ArrayList<String> metaTableList = new ArrayList<>();
                
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    String metaTableName = (String) row.get("LOOKUP_TABLENAME");
                    metaTableList.add(metaTableName);
                }

                metaTableMap.put(tableName, metaTableList);

            }
        }
        catch (Exception e)
        {
             e.printStackTrace();
        }

        return metaTableMap;
    }

    /**
     * @param isFreeze : false marks the table for deletion, true unloads it and drops the table
     */
    public static boolean backUpmetaTableRow(String metaTableName, String password, boolean isFreeze)
    {
        // Copies one AUDMetaTable row, found by lookup table name, into AUDBackUpMetaTable with
        // its archive zip size and a status. It then deletes the original meta row and, in the
        // freeze path, drops the lookup table. The return value is true on every path. Failures
        // are reported only by writing an "Error : ..." status through changeStatus.
        try {
        
        	SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDMetaTable"));

        	Criteria crit = new Criteria(Column.getColumn("AUDMetaTable", "LOOKUP_TABLENAME"), metaTableName, 0);
        	selectQuery.setCriteria(crit);

        	selectQuery.addSelectColumn(Column.getColumn("AUDMetaTable", "TABLE_NAME"));
        	selectQuery.addSelectColumn(Column.getColumn("AUDMetaTable", "START_TIME"));
        	selectQuery.addSelectColumn(Column.getColumn("AUDMetaTable", "END_TIME"));
        	selectQuery.addSelectColumn(Column.getColumn("AUDMetaTable", "START_INDEX"));
        	selectQuery.addSelectColumn(Column.getColumn("AUDMetaTable", "END_INDEX"));
        	selectQuery.addSelectColumn(Column.getColumn("AUDMetaTable", "LOOKUP_TABLENAME"));
        	selectQuery.addSelectColumn(Column.getColumn("AUDMetaTable", "IMPORT_TABLE"));
        	selectQuery.addSelectColumn(Column.getColumn("AUDMetaTable", "TABLE_SIZE"));
            selectQuery.addSelectColumn(Column.getColumn("AUDMetaTable", "NEW_COL_ADDN_STATUS"));

        	DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);

        	// If no meta row matches, the map gets no table fields. addInBackUpMetaTable then
        	// fails on the missing values and returns false, so the delete and drop below are
        	// skipped.
        	Row row = dataObject.getRow("AUDMetaTable");

        	HashMap<String, Object> backupDataMap = new HashMap<>();

        	if (row != null) {
            	String tableName = (String) row.get("TABLE_NAME");
            	Long startTime = Long.valueOf(row.get("START_TIME").toString());
            	Long endTime = Long.valueOf(row.get("END_TIME").toString());
            	Long startIndex = Long.valueOf(row.get("START_INDEX").toString());
            	Long endIndex = Long.valueOf(row.get("END_INDEX").toString());
            	String lookupTableName = (String) row.get("LOOKUP_TABLENAME");
            	String tableSize = (String) row.get("TABLE_SIZE");
            	String fileName = lookupTableName + ".zip";
            	String backupDir = Backup.getBackupDir();
            	// The zip is expected at the backup directory plus the lookup table name with
            	// ".zip" appended.
            	Path zipfile = new File(backupDir + File.separator + fileName).toPath();
            	String zipSize = RestoreArchivedEventTable.getFolderSize(zipfile);
            	Boolean importTable = (Boolean) row.get("IMPORT_TABLE");// if import_table is true or not

            	backupDataMap.put("TABLE_NAME", tableName);
            	backupDataMap.put("START_TIME", startTime);
            	backupDataMap.put("END_TIME", endTime);
            	backupDataMap.put("START_INDEX", startIndex);
            	backupDataMap.put("END_INDEX", endIndex);
            	backupDataMap.put("LOOKUP_TABLENAME", lookupTableName);
            	backupDataMap.put("FILE_NAME", fileName);
            	backupDataMap.put("BASE_DB_BACKUP_DIRECTORY", backupDir);
            	backupDataMap.put("IS_REGENERATE_DATA", false);
            	backupDataMap.put("IMPORT_TABLE", importTable);
				// Null sizes, or sizes equal to "0.0 bytes", are stored as "-".
				backupDataMap.put("ZIP_SIZE", (zipSize == null || zipSize.equals("0.0 bytes")) ? "-" :zipSize);
				backupDataMap.put("TABLE_SIZE", (tableSize.equals("0.0 bytes")) ? "-" : tableSize);
				if(isFreeze) {
					backupDataMap.put("STATUS", rb.getString("adap.RestoreArchivedEventTable.Unloaded"));
				}else {
					backupDataMap.put("STATUS", "MAIN_MARK_FOR_DELETION");
				}
            	backupDataMap.put("NEW_COL_ADDN_STATUS", (Integer)row.get("NEW_COL_ADDN_STATUS"));
				backupDataMap.put("PASSWORD", password);
			}

			// Only the mark-for-deletion path sets a status code and a dump time. DUMP_TIME is
			// taken from System.currentTimeMillis() and is therefore in milliseconds.
			if(isFreeze == false) {
				backupDataMap.put("STATUS_CODE", "5");
				backupDataMap.put("DUMP_TIME", System.currentTimeMillis());
			}

			
			// The backup row is inserted first. The original row is removed, and the table
			// dropped, only if that insert succeeds, so a failed insert leaves the live meta row
			// and table in place.
			boolean success = addInBackUpMetaTable(backupDataMap);

			if (success) {
				// Reuses the lookup-name criterion, so every AUDMetaTable row with that
				// LOOKUP_TABLENAME is deleted.
				CommonUtil.getPersistenceLite().delete(crit);

				if (isFreeze) {
					// The DROP runs only in the freeze path, after the meta row is gone.
					String dropTableQR = "DROP TABLE  " + metaTableName;
					QueryUtil.executeSingleQuery("DROP BACKUP TABLE", dropTableQR);	
				}
			}
        }
		catch(Exception e)
        {
            e.printStackTrace();
            changeStatus("Error : "+e.getMessage(), System.currentTimeMillis(), 0, null);
        }

        return true;
    }

    /**
     * Turns the map into a new AUDBackUpMetaTable row, converting each value through toString and
     * parsing it to the column type. A missing required key throws inside the try, so the method
     * returns false and nothing is inserted. Password, status code and dump time are optional and
     * are set only when present.
     */
    public static boolean addInBackUpMetaTable(Map<String, Object> backupDataMap) {

        boolean success = true;
        try
        {
            Row row = new Row("AUDBackUpMetaTable");

            row.set("TABLE_NAME", backupDataMap.get("TABLE_NAME").toString());
            row.set("START_TIME", Long.valueOf(backupDataMap.get("START_TIME").toString()));
            row.set("END_TIME", Long.valueOf(backupDataMap.get("END_TIME").toString()));
            row.set("START_INDEX", Long.valueOf(backupDataMap.get("START_INDEX").toString()));
            row.set("END_INDEX", Long.valueOf(backupDataMap.get("END_INDEX").toString()));
            row.set("LOOKUP_TABLENAME", backupDataMap.get("LOOKUP_TABLENAME").toString());
            row.set("FILE_NAME", backupDataMap.get("FILE_NAME").toString());
            row.set("BASE_DB_BACKUP_DIRECTORY", backupDataMap.get("BASE_DB_BACKUP_DIRECTORY").toString());
            row.set("IS_REGENERATE_DATA", Boolean.valueOf(backupDataMap.get("IS_REGENERATE_DATA").toString()));
            row.set("IMPORT_TABLE", Boolean.valueOf(backupDataMap.get("IMPORT_TABLE").toString()));
			row.set("ZIP_SIZE", backupDataMap.get("ZIP_SIZE").toString());
			row.set("TABLE_SIZE", backupDataMap.get("TABLE_SIZE").toString());
			row.set("STATUS", backupDataMap.get("STATUS").toString());
			row.set("NEW_COL_ADDN_STATUS", Integer.parseInt(backupDataMap.get("NEW_COL_ADDN_STATUS").toString()));

			// An empty password string is treated as absent and leaves the column unset.
			if((backupDataMap.get("PASSWORD") != null) && (backupDataMap.get("PASSWORD").toString().length()>0)) {
				row.set("PASSWORD", backupDataMap.get("PASSWORD").toString());
			}
			if(backupDataMap.containsKey("STATUS_CODE") && backupDataMap.get("STATUS_CODE") != null) {
				row.set("STATUS_CODE", Integer.parseInt(backupDataMap.get("STATUS_CODE").toString()));
			}
			if(backupDataMap.containsKey("DUMP_TIME") && backupDataMap.get("DUMP_TIME") != null) {
				row.set("DUMP_TIME", Long.valueOf(backupDataMap.get("DUMP_TIME").toString()));
			}
        
            // A fresh data object holding just this row makes the call an insert, not an update.
            DataObject metaDO = CommonUtil.getPersistence().constructDataObject();
            metaDO.addRow(row);
            CommonUtil.getPersistence().add(metaDO);
        }
        catch(Exception e)
        {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Rewrites the single AUDArchiveInfo row with ARCHIVE_ID 1. Each field takes the argument when
     * it counts as set (status non-null, time above 0, days above 0, graceDays non-null and at
     * least 0); otherwise it keeps the value from getArchiveInfo. For example, changeStatus("Error
     * : x", now, 0, null) changes status and time but keeps days and grace days. Nothing is
     * written unless some argument was set and the row already exists.
     */
    public static void changeStatus(String status, Long time, int days, Integer graceDays) {
        try{
            Row row = new Row("AUDArchiveInfo");

            boolean update = false;
            JSONObject info = getArchiveInfo();

            row.set("ARCHIVE_ID", 1);
            if(graceDays != null && graceDays >= 0) {
                row.set("GRACE_RETENTION_DAYS", graceDays);
                update = true;
            } else
                row.set("GRACE_RETENTION_DAYS", info.get("graceDays"));

            if(days > 0){
                row.set("NO_OF_DAYS", days);
                update = true;
            } else
                row.set("NO_OF_DAYS", info.get("noOfDays"));            

            if(status != null){
                row.set("STATUS", status);
                update = true;
            } else
                row.set("STATUS", info.get("status"));

            if(time > 0){
                row.set("LAST_ARCHIVE_TIME", time);
                update = true;
            } else
                row.set("LAST_ARCHIVE_TIME", info.get("lastArchiveTime"));

            Criteria criteria = new Criteria(Column.getColumn("AUDArchiveInfo","ARCHIVE_ID"), 1 , 0);
            DataObject archiveInfo = CommonUtil.getPersistence().get("AUDArchiveInfo",criteria);

            // The row is updated only if the fetched data object already holds a matching row, so
            // this method never creates the archive info row.
            if(archiveInfo.findRow(row) != null && update){
                archiveInfo.updateRow(row);
                CommonUtil.getPersistence().update(archiveInfo);
            }

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Deprecated
    public static JSONObject chartdata(JSONArray xlist, JSONArray ylist, AdventNetResourceBundle rb) {
                JSONObject graphData = null;
                try {
                    JSONObject reportObj = JSONUtil.newJsonWith(new String[] { "xList", "yList" }, new Object[] { xlist,ylist});
                    String[] keys = { "ylabel", "xlabel", "defaultChartType", "isHomeGraph", "graphTitle", "chartType", "height", "graphData", "isChartNotEmpty", "graphName","graphId" };
                    // keys and values are paired by position and both hold eleven entries, so
                    // adding a setting means adding to both at the same index.
                    Object[] values = { "Size", "Category", "horizontalbar3d", false, rb.getString("adap.archive.chart"), "pie3d", 300, reportObj, ylist.length() != 0, "categorySize","categorySize" };
                    graphData = JSONUtil.newJsonWith(keys, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return graphData;
    }

    @Deprecated
    public static Map<String, JSONArray> getTop5(List<JSONObject> arrlist){
        Map<String, JSONArray> ret = new HashMap<String, JSONArray>();
        try {
            Collections.sort(arrlist, new Comparator<JSONObject>(){
                @Override
                public int compare(JSONObject jo1, JSONObject jo2) {
                    Long size = 0L;
                    Long size2 = 0L;
                    try{
                        size = (Long)jo1.get("category_size");
                        size2 = (Long)jo2.get("category_size");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    if(size.equals(size2))
                        return 0;
                    else if(size < size2)
                        return 1;
                    else
                        return -1;
                    
                }
            });
            List<JSONObject> list = arrlist.subList(0, Math.min(arrlist.size()-1, 5));
            JSONArray xlist = new JSONArray();
            JSONArray ylist = new JSONArray();
            for(Object o1: list){
                JSONObject item = (JSONObject)o1;
                Long size = (Long)item.get("category_size");
                if (size > 0) {
                    xlist.put(item.get("category_name"));
                    ylist.put(item.get("category_size"));
                }
            }
            ret.put("xlist", xlist);
            ret.put("ylist", ylist);            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Reads the first AUDArchiveInfo row into four keys: noOfDays, status, lastArchiveTime and
     * graceDays. A null status becomes " - ". Other null columns leave their key out, since
     * org.json drops keys put with null, and the object is empty when no row exists or the read
     * fails.
     */
    public static JSONObject getArchiveInfo(){
        JSONObject info = new JSONObject();
        try{
            Table archiveInfoTable = Table.getTable("AUDArchiveInfo");

            SelectQuery selectQuery = new SelectQueryImpl(archiveInfoTable);
            selectQuery.addSelectColumn(Column.getColumn("AUDArchiveInfo", "*"));

            DataObject archiveData = CommonUtil.getPersistence().get(selectQuery);
            
            Row archiveInfo = archiveData.getFirstRow("AUDArchiveInfo");

            if(archiveInfo != null){
                info.put("noOfDays", archiveInfo.get("NO_OF_DAYS"));
                info.put("status", (archiveInfo.get("STATUS") != null) ? archiveInfo.get("STATUS") : " - ");
                info.put("lastArchiveTime", archiveInfo.get("LAST_ARCHIVE_TIME")); 
                info.put("graceDays", archiveInfo.get("GRACE_RETENTION_DAYS"));
            }

        }catch(Exception e){
            e.printStackTrace();
        }
            return info;
    }

    /**
     * Builds the archive path filter list: "All" first, then each distinct
     * BASE_DB_BACKUP_DIRECTORY from the backup meta table, deduplicated by grouping.
     */
    public static ArrayList<String> getArchivePathList()
    {
        ArrayList<String> pathList = new ArrayList<>();

        SelectQuery selectQuery ;
        Connection connection = null;
        DataSet dataSet = null;
        try
        {
            selectQuery = new SelectQueryImpl(Table.getTable("AUDBackUpMetaTable"));

            List<Column> groupList = new ArrayList<>();
            groupList.add(Column.getColumn("AUDBackUpMetaTable", "BASE_DB_BACKUP_DIRECTORY"));
            GroupByClause gr = new GroupByClause(groupList);
            selectQuery.setGroupByClause(gr);

            selectQuery.addSelectColumn(Column.getColumn("AUDBackUpMetaTable", "BASE_DB_BACKUP_DIRECTORY"));
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(selectQuery, connection);

            pathList.add("All");
            while (dataSet.next())
            {
                String path = (String)dataSet.getValue("BASE_DB_BACKUP_DIRECTORY");
                pathList.add(path);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            try {
                if(dataSet !=null ){
                    dataSet.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // QueryUtil closes the connection; the data set is closed separately just above.
            QueryUtil.close(null,null, connection);
        }



        return pathList;
    }

    /**
     * Switches categories on when action equals "Enable" and off for any other non-null action; a
     * null action changes nothing and returns true. Listed config rows are toggled, and when
     * importedevt is listed, all IMPORTLOG_TABLE rows are toggled too. Data Engine repositories
     * are updated before the database rows are written. Any exception returns false.
     */
    public boolean enableDisableArchiveCategory(String[] tableNames, String action){
        boolean success = true;

        //In this list there will be importedevt table, in such case, importlog backup and backup config are needed to be changed.
        //This includes DE archive categories as well
        boolean isImported = Arrays.asList(tableNames).contains("importedevt");
        boolean hasDECategory = false;

        // The scan stops at the first Data Engine table, since one is enough to trigger the
        // repository update.
        for(String tableName: tableNames){
            if(ArchiveCategoryUsage.getStorageType(tableName).equals(ArchiveCategoryUsage.DataStorageType.DE_TYPE)){
                hasDECategory = true;
                break;
            }
        }

        try{
            if(action != null)
            {
                String currentTableName = "AUDBackupDataConfig";

                Criteria crit = new Criteria(Column.getColumn(currentTableName, "TABLE_NAME"),tableNames,8);
                DataObject dataObject = CommonUtil.getPersistence().get(currentTableName, crit);
                DataObject importDataObject = null;

                boolean enabled;

                Iterator<?> itr = dataObject.getRows(currentTableName);

                enabled = action.equals("Enable");
                // updateBackupCols changes rows only in memory; they are persisted by the update
                // calls further down.
                updateBackupCols(dataObject, itr, enabled);

                if(isImported){
                    Criteria importCrit = new Criteria(Column.getColumn(currentTableName, "IMPORTLOG_TABLE"), true , 0);
                    importDataObject = CommonUtil.getPersistence().get(currentTableName,importCrit);
                    Iterator<?> iterator = importDataObject.getRows(currentTableName);
                    updateBackupCols(importDataObject, iterator, enabled);
                }

                if(hasDECategory){
                    JSONArray jArr = new JSONArray();
                    for(String tableName: tableNames){
                        CtlrDataRepository dataRepository = DE.DR().getDataRepositoryIfExists(tableName);
                        if(dataRepository != null){
                            // A repository counts as enabled when its main block retention is not
                            // -1. Only repositories whose state differs from the request get an
                            // entry. Enabling sends 30, -1 and 99999, and disabling sends -1 for
                            // all three, matching the values updateBackupCols writes to config
                            // rows.
                            boolean isEnabled = dataRepository.getMainBlockRetentionDays() != -1;
                            if((isEnabled && !enabled) || (!isEnabled && enabled)) {
                                JSONObject recObj = new JSONObject();
                                recObj.put("repository_name", dataRepository.getRepositoryName());
                                recObj.put("block_main_retention_days", enabled ? 30 : -1);
                                recObj.put("block_frozen_s1_retention_days",-1);
                                recObj.put("block_frozen_s2_retention_days",enabled ? 99999 : -1);
                                jArr.put(recObj);
                            }
                        }
                    }
                    if(jArr.length() > -1) {
                        DE.DR().updateDataRepository(jArr);
                    }
                }

                // Config rows are persisted after the Data Engine call, and the import rows after
                // that.
                CommonUtil.getPersistence().update(dataObject);

                if(isImported && importDataObject != null) {
                    CommonUtil.getPersistence().update(importDataObject);
                }

                success = true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Resets only rows whose IS_BACKUP differs from the target, so rows already in that state keep
     * their custom periods. Enabling writes live 30, enabled, cold -1, frozen 99999 and all ranges
     * 0 (days). Disabling writes -1 for live, cold and frozen. Range 0 keeps 30 and 99999
     * unchanged when getPeriodInDays later converts them.
     */
    private void updateBackupCols(DataObject dataObject, Iterator<?> itr, boolean enabled) throws Exception, DataAccessException {
        while (itr.hasNext()) {
            Row row = (Row) itr.next();
            boolean isEnabled = row.getBoolean("IS_BACKUP");

            if((isEnabled && !enabled) || (!isEnabled && enabled)) {
                ReportUtil.formRow(row, ArchiveConstants.DBKeys.BACKUPDATA_COLUMNS,
                        new Object[]{enabled ? 30 : -1, enabled, -1, enabled ? 99999 : -1, 0, 0, 0});
                dataObject.updateRow(row);
            }
        }
    }

    //Collects the archived and live tables that are due for deletion within the given time window
    private List<HashMap<String,Object>> getToBeDeletedTables(long startTime, long endTime, String searchData, boolean isMail) {
        // Runs getToDeleteMetaTables twice over the enabled tables, first with isArchive true
        // against AUDBackUpMetaTable, then with isArchive false against AUDMetaTable, and joins
        // the results with archive rows first. A failure is printed and also written as an "Error
        // : ..." archive status.
        ArrayList<HashMap<String,Object>> deletedTables = new ArrayList<HashMap<String,Object>>();
			try {
				// The cast holds because getBackUpTableAndTimePeriod builds and returns an
				// ArrayList.
				ArrayList<HashMap<String, Object>> backUpTablesAndTimePeriod = (ArrayList<HashMap<String, Object>>) getBackUpTableAndTimePeriod();
				if(!backUpTablesAndTimePeriod.isEmpty())
				{
					//backup meta table data
					deletedTables = getToDeleteMetaTables(backUpTablesAndTimePeriod, startTime, endTime, true, searchData, isMail);

					//main meta table data
					ArrayList<HashMap<String, Object>> bkpDelete = getToDeleteMetaTables(backUpTablesAndTimePeriod, startTime, endTime, false, searchData, isMail);
					deletedTables.addAll(bkpDelete);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				changeStatus("Error : "+e.getMessage(), System.currentTimeMillis(), 0, null);
			}
    	return deletedTables;
    }
	
	public static ArrayList<HashMap<String, Object>> getToDeleteMetaTables(ArrayList<HashMap<String,Object>> backUpTablesAndTimePeriod, long startTime, long endTime, boolean isArchive, String searchData, boolean isMail)
	{
		// Each entry's day-based periods define a retention window. Matching meta rows get a
		// scheduled deletion time of END_TIME plus that window, in seconds. Archive rows that have
		// not yet been dumped are pushed past their unload time. In non-mail mode, overdue rows
		// are moved to the window start. Rows whose final time lies within startTime to endTime,
		// both inclusive, are returned. One try wraps the whole loop, so an exception ends
		// processing for all remaining entries.
		ArrayList<HashMap<String,Object>> metaTableList = new ArrayList<HashMap<String,Object>>();

	   try{
		   for(int i = 0 ; i < backUpTablesAndTimePeriod.size(); i++)
		   {
			   HashMap<String,Object> tableAndPeriodMap = backUpTablesAndTimePeriod.get(i);
			   String tableName = (String) tableAndPeriodMap.get("TABLE_NAME");
			   long timePeriod = Long.parseLong(tableAndPeriodMap.get("TIME_PERIOD").toString());
			   long frozenPeriod = Long.parseLong(tableAndPeriodMap.get("FROZEN_PERIOD").toString());
			   boolean isImported = Boolean.parseBoolean(tableAndPeriodMap.get("IMPORTLOG_TABLE").toString());
			   long dumpDays = 0L; // In days

			   //If live period is retained long time or it is part of deep archive, hence we are not considering.
			   if((!isArchive && (timePeriod != -1 && frozenPeriod != 99999)) || (isArchive && (timePeriod != -1 && frozenPeriod != -1 && frozenPeriod != 99999)))
			   {
				   Long negatedDefrostTime = (long) -1;
				   String selectTable;
				   Long time;
				   if(isArchive) {
					   //archived tables are kept for the live period plus the frozen period
					   time = ( timePeriod + frozenPeriod ) * 24 * 60 * 60L;

					   selectTable = "AUDBackUpMetaTable";
					   JSONObject info = getArchiveInfo();
					   // Reads the configured day count from archive info. The cast needs the
					   // stored value to be a Long, and a missing key throws, which ends the whole
					   // method with the rows collected so far.
					   dumpDays = (Long)info.get("noOfDays");
					   // Example: endTime 1,000,000 with noOfDays 2 gives 1,000,000 minus 172,800,
					   // which is 827,200.
					   negatedDefrostTime = (endTime - ( dumpDays * 24 * 60 * 60L ));
				   } 
				   //if not archive then the data is read from the live meta table
				   else {
					   time = timePeriod * 24 * 60 * 60L;

					   // The frozen period is added only when set. Live 30 with frozen 60 gives 90
					   // days, while live 30 with frozen -1 gives 30 days.
					   if(frozenPeriod != -1) {
						   time += frozenPeriod * 24 * 60 * 60L;
					   }
					   selectTable = "AUDMetaTable";
				   }
				   // Example: endTime 10,000,000 with a 90-day window gives 10,000,000 minus
				   // 7,776,000, which is 2,224,000.
				   Long from = endTime - time;

				   SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(selectTable));

				   //END_TIME & START_TIME being >0 , we are making sure that the table is valid and not an invalid or unrequired table.
				   Criteria crit = new Criteria(Column.getColumn(selectTable, "END_TIME"), 0, 5);
				   crit = crit.and(new Criteria(Column.getColumn(selectTable, "START_TIME"), 0, 5));
				   crit = crit.and(new Criteria(Column.getColumn(selectTable, "END_TIME"), from, 7));
				   crit = crit.and(new Criteria(Column.getColumn(selectTable, "IMPORT_TABLE"), isImported, 0));

				   if(isArchive) {
					   //rows with status 2, or status 1 rows dumped before the defrost window
					   crit = crit.and(new Criteria(Column.getColumn(selectTable, "STATUS_CODE"), 2, 0));
					   Criteria dumpCrit = new Criteria(Column.getColumn(selectTable, "STATUS_CODE"), 1, 0);
					   dumpCrit = dumpCrit.and(new Criteria(Column.getColumn(selectTable, "DUMP_TIME"), negatedDefrostTime, 6));
					   crit = crit.or(dumpCrit);

					   //rows whose file index state is 3 are skipped
					   crit = crit.and(new Criteria(Column.getColumn(selectTable, "LUC_FILE_INDEX_STATE"), 3, 1));
				   }

				   // Import entries match every IMPORT_TABLE row, whatever its table name.
				   if(!isImported) {
					   crit = crit.and(new Criteria(Column.getColumn(selectTable, "TABLE_NAME"), tableName, 0));
				   }

				   // The search text is wrapped in asterisks as a wildcard pattern on the lookup
				   // table name.
				   if(searchData != null && !searchData.isEmpty()){
					   //Search data will be lookup table name
					   crit = crit.and(new Criteria(Column.getColumn(selectTable, "LOOKUP_TABLENAME"), "*"+searchData+"*", 2));
				   }

				   selectQuery.setCriteria(crit);

				   List<Column> columnsToSelect = new ArrayList<>();

				   columnsToSelect.add(Column.getColumn(selectTable, "TABLE_NAME"));
				   columnsToSelect.add(Column.getColumn(selectTable, "LOOKUP_TABLENAME"));
				   columnsToSelect.add(Column.getColumn(selectTable, "START_TIME"));
				   columnsToSelect.add(Column.getColumn(selectTable, "END_TIME"));
				   if(isArchive) {
					   columnsToSelect.add(Column.getColumn(selectTable, "STATUS_CODE"));
					   columnsToSelect.add(Column.getColumn(selectTable, "DUMP_TIME"));
				   }

				   // Archive rows report the zip size and live rows report the table size, and the
				   // chosen value fills the same output position.
				   columnsToSelect.add(Column.getColumn(selectTable, isArchive ? "ZIP_SIZE": "TABLE_SIZE"));

				   selectQuery.addSelectColumns(columnsToSelect);

				   DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);

				   Iterator<Row> iterator = dataObject.getRows(selectTable);
				   while(iterator.hasNext()) {
                       HashMap<String, Object> metaTable = new LinkedHashMap<>();
					   Row row = iterator.next();
					   // Example: END_TIME 5,000,000 plus a 90-day window gives 12,776,000.
					   long scheduledDelTime = (Long.parseLong(row.get("END_TIME").toString())) + time;
					   
					   if(isArchive) {
						   int statusCode = Integer.parseInt(row.get("STATUS_CODE").toString());
						   // Example: DUMP_TIME 12,000,000 with 10 dump days gives 12,864,000. A
						   // status-1 row scheduled at 12,776,000 falls on or before that, so it
						   // moves to 12,864,000 plus 86,400, which is 12,950,400.
						   long scheduledUnloadTime = (Long.parseLong(row.get("DUMP_TIME").toString())) + (dumpDays * 24 * 60 * 60L);
						   if(scheduledDelTime <= scheduledUnloadTime && statusCode == 1){ // If scheduled time is less than defrost time and still data not dumped
						   		scheduledDelTime = scheduledUnloadTime + (1 * 24 * 60 * 60L); // Add day to the scheduled dump time
						   }
					   }
					   // For a screen listing, a row already past due is shown at startTime so it
					   // stays in the window. Mail mode leaves such rows out. Example: startTime
					   // 13,000,000 with scheduled 12,950,400 already in the past becomes
					   // 13,000,000.
					   if(!isMail && scheduledDelTime <= startTime && (System.currentTimeMillis()/1000L) > scheduledDelTime)// If dumped time is less than scheduled start time and already due
					   {
						   scheduledDelTime = startTime;
					   }

					   if(scheduledDelTime >= startTime && scheduledDelTime <= endTime){
							// Values are paired by position with DELETEMETA_COLUMNS, so their
							// order must follow that column list.
							metaTable.putAll(ReportUtil.formMap(ArchiveConstants.DBKeys.DELETEMETA_COLUMNS,
									new Object[] { row.get("LOOKUP_TABLENAME"), 
													row.get("START_TIME"), 
													row.get("END_TIME"), 
													(isArchive ? row.get("ZIP_SIZE") : row.get("TABLE_SIZE")),
													scheduledDelTime }));
							metaTableList.add(metaTable);
					   }
				   }
			   }
		   }
	   }
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }

		return metaTableList;
	}

    /**
     * Lists blocks recorded as deleted in audit rows logged by SYSTEM with ACTION_ID 5, optionally
     * limited by time. The text after "Deleted Blocks:" in ADDITIONAL_INFO is parsed as a JSON
     * array and the entries are flattened. The result is sorted newest first by deleted_time,
     * filtered by block_name, and optionally paged. Any exception leaves the empty initial array
     * as the result.
     */
    public JSONArray getDeletedTablesInfo(Long startTime, Long endTime, String searchData, HashMap<String, Object> addnParams) {

		JSONArray deletedArray = new JSONArray();

		try {
			List<Object> deletedList = new ArrayList<Object>();
			// To make sure that the system user has run and deleted table
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADAPUserAuditInfo"));

			Criteria crit = new Criteria(Column.getColumn("ADAPUserAuditInfo", "LOGIN_NAME"), "SYSTEM", 0);

			crit = crit.and(new Criteria(Column.getColumn("ADAPUserAuditInfo", "ACTION_ID"), 5, 0));
			Criteria startCrit = null, endCrit = null;

			// Null or zero bounds count as absent. The start bound is applied only together with
			// an end bound: start 100 with end 0 gives no time filter at all.
			if (startTime != null && !startTime.equals(0L)) {
				startCrit = new Criteria(Column.getColumn("ADAPUserAuditInfo", "TIME_GENERATED"), startTime, 4);
			}
			if (endTime != null && !endTime.equals(0L)) {
				endCrit = new Criteria(Column.getColumn("ADAPUserAuditInfo", "TIME_GENERATED"), endTime, 6);
			} else
				startCrit = null;

			if (endCrit != null) {
				if (startCrit != null) {
					endCrit = endCrit.and(startCrit);
				}

				crit = crit.and(endCrit);
			}

			selectQuery.setCriteria(crit);

			selectQuery.addSelectColumn(Column.getColumn("ADAPUserAuditInfo", "ADDITIONAL_INFO"));

			DataObject dataObject = CommonUtil.getPersistence().get("ADAPUserAuditInfo", crit);

			Iterator<Row> iterator = (Iterator<Row>) dataObject.getRows("ADAPUserAuditInfo");

			while (iterator.hasNext()) {
				Row row = iterator.next();

				// Takes the text after the first marker and turns every '=' into ':', so the rest
				// must be a JSON array once that replacement is made. A row without the marker
				// throws here and ends the whole method.
				String deletedInfo = ((String) row.get("ADDITIONAL_INFO")).split("Deleted Blocks:")[1].trim()
						.replace("=", ":");
				// org.json's toList turns each JSON object into a HashMap, which the sort and
				// filter below cast to.
				deletedList.addAll(new JSONArray(deletedInfo).toList());
			}

			deletedList.sort((o1, o2) -> {
				Long val1 = Long.parseLong(((HashMap) o1).get("deleted_time").toString());
				Long val2 = Long.parseLong(((HashMap) o2).get("deleted_time").toString());
				return (val2.compareTo(val1));
			});

			// Matching is case-sensitive. An empty string keeps every entry.
			if (searchData != null)
				deletedList = deletedList.stream().filter(jsn -> ((String) ((HashMap) jsn).get("block_name")).contains(searchData)).collect(Collectors.toList());

			if(addnParams != null) {
				// startValue is 1-based. With startValue 11, rangeValue 10 and 25 entries, indices
				// 10 to 19 are kept. With startValue 21 the end is clamped to 25, leaving five
				// entries. count holds the total before trimming.
				int startValue = Integer.parseInt(addnParams.get("startValue").toString()) - 1;
				int range = Integer.parseInt(addnParams.get("rangeValue").toString());
				int count = deletedList.size();
				if((startValue + range) > count) {
					range = count;
				}else {
					range = startValue + range;
				}
				addnParams.put("count", count);
				// The tail is cleared before the head, so startValue still refers to original
				// positions when the head is removed.
				deletedList.subList(range, count).clear();
				deletedList.subList(0, startValue).clear();
			}

			deletedArray = JSONUtil.listToJSONArray(deletedList);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return deletedArray;
	}
    
    /**
     * Merges database rows due for deletion with the Data Engine's to-delete blocks, sorts them
     * soonest first by deleted_time, and optionally pages them. Each source is read in its own
     * try, so if one fails the other is still listed. Every merged entry must carry a deleted_time
     * value for the sort.
     */
    public JSONArray getToBeDeletedTablesInfo(long startTime, long endTime, String searchData, HashMap<String, Object> addnParams, boolean isMail) {
		JSONArray toBeDeleted = new JSONArray();

		List<HashMap<String,Object>> dbToDeletes = new ArrayList<HashMap<String, Object>>();
		
		try {
			try {
				dbToDeletes = getToBeDeletedTables(startTime, endTime, searchData, isMail);
			} catch (Exception e) {
				e.printStackTrace();
				logger.info("Unable to fetch To Be Deleted Tables summary from DB");
			}
			try {
				// Asks the Data Engine about all repositories for the same window and search text,
				// and keeps only the dr_to_delete_blocks_meta array.
				toBeDeleted = DE.DR().nodeActions().fetchToBeDeletedBlocksMetaInfo(new JSONArray().put("all"), startTime, endTime, searchData).getJSONArray("dr_to_delete_blocks_meta");
			} catch (Exception e) {
				e.printStackTrace();
				logger.info("Unable to fetch To Be Deleted tables summary from DE");
			}

			// If the Data Engine fetch failed, toBeDeleted still holds the empty initial array, so
			// nothing is added.
			if (toBeDeleted != null) {
				List<Object> deToDeletes = JSONUtil.JSONArrayToList(toBeDeleted);
				for (int i = 0; i < deToDeletes.size(); i++) {
					HashMap<String, Object> deEntry = (HashMap<String, Object>)deToDeletes.get(i);
					// Data Engine sizes arrive as byte counts. They are formatted into display
					// strings so they match the database rows, which already carry formatted
					// sizes.
					String sizeStr = CommonUtil.getSizeStr(Long.parseLong(deEntry.get("size").toString()));
					deEntry.put("size", sizeStr);
					dbToDeletes.add(deEntry);
				}
			}

			// Ascending order puts the soonest deletion first, the reverse of the already-deleted
			// listing.
			dbToDeletes.sort((o1, o2) -> {
				Long val1 = Long.parseLong(o1.get("deleted_time").toString());
				Long val2 = Long.parseLong(o2.get("deleted_time").toString());
				return (val1.compareTo(val2));
			});

			if(addnParams != null) {
				// Paging works the same way as in getDeletedTablesInfo: a 1-based start, the end
				// clamped to count, and the total written before trimming.
				int startValue = Integer.parseInt(addnParams.get("startValue").toString()) - 1;
				int range = Integer.parseInt(addnParams.get("rangeValue").toString());
				int count = dbToDeletes.size();
				if((startValue + range) > count) {
					range = count;
				}else {
					range = startValue + range;
				}
				addnParams.put("count", count);
				dbToDeletes.subList(range, count).clear();
				dbToDeletes.subList(0, startValue).clear();
			}

			toBeDeleted = JSONUtil.listToJSONArray(dbToDeletes);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return toBeDeleted;
	}

}
