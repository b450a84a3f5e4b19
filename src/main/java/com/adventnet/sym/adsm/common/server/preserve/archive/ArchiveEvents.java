/*
 * Runs an archival cycle over the backed-up audit tables and records what it removed. archiveStart
 * claims the static archiveStatus flag and starts an ArchiveTableStarter thread, which calls
 * archiveEvents. archiveEvents first marks expired frozen archives and dumps the meta tables of
 * tables that have a frozen period, listing the others as deleted. It then deletes archive files
 * and drops tables whose grace period has passed, and collects the blocks reported by the
 * isArchiveRunning poll. Each removed block is a map with block_name, range_from, range_to and
 * deleted_time, and the combined list stays in deletedTables until resetDeletedTables clears it.
 */
package com.adventnet.sym.adsm.common.server.preserve.archive;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.backupdata.Backup;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.admin.DiskSpaceAnalysis;
import com.adventnet.sym.adsm.common.server.admin.PrivacySettingsHandler;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.dataengine.DEStatusTask;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.preserve.restore.RestoreArchivedEventTable;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.calvodex.dataengine.controller.DE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class ArchiveEvents {

  /**
   * Resource bundle that supplies the localized texts for the audit entries written after
   * deletions.
   */
  private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

  /**
   * 0 means no run is active and 1 means a run has been claimed by archiveStart. Only the last
   * lines of archiveEvents set it back to 0, so every archiveStart call returns "fail" until a run
   * gets that far.
   */
  private static int archiveStatus = 0;
  private static Logger logger = Logger.getLogger(ArchiveEvents.class.getSimpleName());

  /**
   * Result of the latest archiveEvents run, replaced at the start of each run. It is null before
   * the first run and after resetDeletedTables.
   */
  private static ArrayList<HashMap<String, Object>> deletedTables = null;
  public static int getArchiveStatus() {
    return archiveStatus;
  }

  public static ArrayList<HashMap<String, Object>> getDeletedTables() {
    return deletedTables;
  }

  public static void resetDeletedTables() {
    deletedTables = null;
  }

  /**
   * The JVM creates INSTANCE when this holder class is first loaded, which happens on the first
   * getInstance call.
   */
  private static class InstanceHolder {
    public static final ArchiveEvents INSTANCE = new ArchiveEvents();
  }

  public static ArchiveEvents getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Inner, non-static class, so it can only be created through an ArchiveEvents instance, as
   * archiveStart does.
   */
  class ArchiveTableStarter extends Thread {

    /**
     * Passed unchanged to archiveEvents, where true adds the "archivetodelete" mail.
     */
    private boolean isTask = false;

    public ArchiveTableStarter() {
      super("ArchiveEvents-ArchiveTableStarter");
    }

    public ArchiveTableStarter(boolean isTask) {
      this();
      this.isTask = isTask;
    }

    @Override
    public void run() {
      // Any exception from the run is printed and swallowed, so the thread ends quietly.
      try {
        ArchiveEvents.archiveEvents(isTask);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        // In finally, so the size history is refreshed whether or not the archive run completed.
        DiskSpaceAnalysis.updateSizeHistory();
      }
    }
  }

  /**
   * Returns "success" once it has claimed archiveStatus, even if starting the thread then fails,
   * and returns "fail" while a run holds the flag.
   */
  public String archiveStart(boolean isTask) {
    String message = "success";
    if (archiveStatus == 0) {
      archiveStatus = 1;
      try {
        try {
          // archiveOldBlocks is called only for runs that are not tasks. Its own try means a
          // failure there is printed and the archive thread still starts.
          if (!isTask) {
            DE.DR().nodeActions().archiveOldBlocks();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        ArchiveTableStarter archiveTableStarter = new ArchiveTableStarter(isTask);
        archiveTableStarter.start();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    else {
      message = "fail";
    }
    return message;
  }


  /**
   * Order matters: markArchives runs first, then backupData, and only then
   * RestoreArchivedEventTable.deleteFromDB. When anything was removed, a single audit entry is
   * written whose argument is the toString of the whole list. A failure while writing the audit
   * entry is printed, and the list is still returned.
   */
  private static ArrayList<HashMap<String,Object>> getDeletedTablesDB() {
    ArrayList<HashMap<String,Object>> deletedTables = new ArrayList<HashMap<String,Object>>();
    deletedTables.addAll(ArchiveEvents.markArchives());
    deletedTables.addAll(ArchiveEvents.backupData());
    RestoreArchivedEventTable.deleteFromDB();
    if(deletedTables != null && !deletedTables.isEmpty()) {
      try {
        TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {"SYSTEM", 5, "Admin", 
            rb.getString("adap.BackupTableSettings.db_tables_deleted"), 8, 8,
            "adap.ADAPUserAuditSeverities.audit_name.archive_permanent_delete", rb.handleGetObject("adap.BackupTable.audit_entry_addn.Deleted_blocks", 
                new String[] { deletedTables.toString() })}));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return deletedTables;
  }


  /**
   * Polls isArchiveRunning every ARCHIVE_LAPSE_MILLIS and stops when the response reports false or
   * when any exception occurs. The thread sleeps after every poll, including the last one. For
   * example, with 5000 and three polls, it returns after about 15 seconds. If the parameter is not
   * a number, parseLong throws before the loop, and the exception reaches ArchiveTableStarter.run.
   */
  private static ArrayList<HashMap<String,Object>> getDeletedTablesDE() {
    ArrayList<HashMap<String,Object>> deletedBlocks = new ArrayList<HashMap<String,Object>>();
    boolean isArchiveRunning = true;
    Long waitMillis = Long.parseLong(ADSMPersUtil.getSyMParameter("ARCHIVE_LAPSE_MILLIS"));
    JSONObject jResp = new JSONObject();
    do {
      try {
        jResp =  DE.admin().nodeActions().isArchiveRunning();
        // A response without this key keeps the previous value, which starts as true, so polling
        // goes on.
        if (jResp.has("is_archive_running")) {
          isArchiveRunning = jResp.getBoolean("is_archive_running");
        }
        Thread.sleep(waitMillis);
      } catch (Exception e) {
        isArchiveRunning = false;
        e.printStackTrace();
      }
    } while(isArchiveRunning);

    // Only the response from the final poll is checked for de_deleted_blocks. If that key is
    // absent, an empty list is returned.
    if (!isArchiveRunning && jResp.has("de_deleted_blocks")) {
      try {
        // Converts the JSON array into a list of maps, one per deleted block, so the entries can
        // be merged with the database entries.
        deletedBlocks = (ArrayList<HashMap<String, Object>>) JSONUtil.JSONArrayToList(jResp.getJSONArray("de_deleted_blocks"));
        if(deletedBlocks != null && !deletedBlocks.isEmpty()) {
          TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {"SYSTEM", 5, "Admin", 
              rb.getString("adap.BackupTableSettings.de_blocks_deleted"), 8, 8,
              "adap.ADAPUserAuditSeverities.audit_name.archive_permanent_delete", rb.handleGetObject("adap.BackupTable.audit_entry_addn.Deleted_blocks", 
                  new String[] { deletedBlocks.toString() })}));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return deletedBlocks;
  }

  /*
   * Runs one archival cycle: marks expired archives, dumps or drops the backed-up tables, deletes expired
   * archive files and cold tables, collects the deleted data engine blocks and sends the alert mails.
   */

  public static void archiveEvents(boolean isTask) {
    // Assigns the static field a new list, so results from an earlier run are discarded here.
    deletedTables = getDeletedTablesDB();

    deleteArchives();
    deleteMain();
    // When the REALTIME health is "RED" (in any letter case), the polling step is skipped, and
    // blocks from that source are not collected in this run.
    String deHealth = DEStatusTask.getDEHealth("REALTIME");
    if (!deHealth.equalsIgnoreCase("RED")) {
      deletedTables.addAll(getDeletedTablesDE());
    }
    // The "archivedeleted" mail goes out only when something was removed. The task mail below is
    // sent for every task run, whatever was deleted.
    if(deletedTables != null && !deletedTables.isEmpty()) {
      AlertMe.getInstance().sendMail("archivedeleted");
    }
    if (isTask) {
      AlertMe.getInstance().sendMail("archivetodelete");
    }
    archiveStatus = 0;
    // Records a "Success" status with the current time once all steps have returned.
    BackupTableUtil.changeStatus("Success",System.currentTimeMillis(),0,null);
  }

  /**
   * With isFreeze true, each meta table is dumped using the stored DB password, and the returned
   * list stays empty. With isFreeze false, nothing is dumped, every table counts as successful,
   * and an entry is built from its AUDMetaTable row. backUpmetaTableRow runs for each successful
   * table in both modes. An exception ends the loop, so the remaining tables are skipped, and an
   * "Error" status is stored.
   */
  public static ArrayList<HashMap<String,Object>>  dumpTable(List<String> metaTableNameList,boolean isFreeze) {
    ArrayList<HashMap<String,Object>> deletedTables = new ArrayList<HashMap<String,Object>>();
    boolean b;
    try {
      String password = PrivacySettingsHandler.getInstance().getPassword("DB_PASSWORD");
      for(int i = 0; i< metaTableNameList.size(); i++) {
        String metaTableName = metaTableNameList.get(i);
        if(isFreeze) {
          b = Backup.getInstance().dumpTable(metaTableName, password);
        }
        else {
          b = true;
        }
        logger.log(Level.INFO, "BACKUP TABLE : {0} : Return val : {1}", new Object[] { metaTableName, b });
        if(b) {
          if(!isFreeze) {
            HashMap<String,Object> deletedEntry = new HashMap<String,Object>();
            SelectQuery selectQuery1 = new SelectQueryImpl(Table.getTable("AUDMetaTable"));
            Criteria c1 = new Criteria(Column.getColumn("AUDMetaTable", "LOOKUP_TABLENAME"), metaTableName, 0);
            selectQuery1.setCriteria(c1);
            selectQuery1.addSelectColumn(Column.getColumn("AUDMetaTable", "START_TIME"));
            selectQuery1.addSelectColumn(Column.getColumn("AUDMetaTable", "END_TIME"));
            // The rows are fetched with criteria c1 on LOOKUP_TABLENAME alone.
            DataObject dataObject = CommonUtil.getPersistence().get("AUDMetaTable", c1);
            Iterator iterator = dataObject.getRows("AUDMetaTable");
            // If several rows match, the last one sets the range. If none match, the entry holds
            // only block_name and deleted_time.
            while (iterator.hasNext()) {
              Row row = (Row) iterator.next();
              Long from = Long.parseLong(row.get("START_TIME").toString());
              Long to = Long.parseLong(row.get("END_TIME").toString());
              deletedEntry.put("range_from",from);
              deletedEntry.put("range_to", to);
            }
            deletedEntry.put("block_name", metaTableName);
            // deleted_time is in epoch seconds, the same unit as the other producers of these
            // entries.
            deletedEntry.put("deleted_time", (System.currentTimeMillis() / 1000L));
            deletedTables.add(deletedEntry);
          }
          BackupTableUtil.backUpmetaTableRow(metaTableName,password,isFreeze);
        }
      }
    }catch(Exception e) {
      e.printStackTrace();
      BackupTableUtil.changeStatus("Error : "+ e.getMessage(),System.currentTimeMillis(),0,null);
    }
    return deletedTables;
  }

  /*
   * Dumps the meta tables of every backed-up table that has a frozen period; tables without one are
   * not dumped and are returned as deleted.
   */

  @SuppressWarnings("unchecked")
  public static ArrayList<HashMap<String,Object>> backupData() {

    ArrayList<HashMap<String,Object>> deletedTables = new ArrayList<HashMap<String,Object>>();
    try {

      // Each entry carries TABLE_NAME, TIME_PERIOD and FROZEN_PERIOD. markArchives and
      // getTablesFrozenPeriod read the same entries.
      ArrayList <HashMap<String,Object>> backUpTablesAndTimePeriod = (ArrayList<HashMap<String, Object>>)BackupTableUtil.getBackUpTableAndTimePeriod();
      if(!backUpTablesAndTimePeriod.isEmpty()) {
        HashMap<String,ArrayList<String>> metaTableMap = (HashMap<String,ArrayList<String>>)BackupTableUtil.getMetaTables(backUpTablesAndTimePeriod);
        HashMap<String,Boolean> frozenStatusMap     = (HashMap<String,Boolean>) ArchiveEvents.getTablesFrozenPeriod(backUpTablesAndTimePeriod);
        Set<String> keySet = metaTableMap.keySet();
        Iterator<String> keyItr = keySet.iterator();
        while(keyItr.hasNext()) {
          String keyName           = keyItr.next();
          // Unboxing here throws if a meta table key has no frozen status. The catch below then
          // ends the whole loop and stores an "Error" status.
          boolean isFreeze         = frozenStatusMap.get(keyName);
          ArrayList<String>metatableNameList = (ArrayList<String>)metaTableMap.get(keyName);
          if(!metatableNameList.isEmpty()) {
            ArrayList<HashMap<String,Object>> deletedLookupTables = ArchiveEvents.dumpTable(metatableNameList,isFreeze);
            // Only tables without a frozen period contribute entries, which matches what dumpTable
            // returns in each mode.
            if(!isFreeze) {
              deletedTables.addAll(deletedLookupTables);
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      BackupTableUtil.changeStatus("Error : "+ e.getMessage(),System.currentTimeMillis(),0,null);
    }
    return deletedTables;
  }

  /**
   * For each table with FROZEN_PERIOD other than -1, the cutoff is now minus (TIME_PERIOD +
   * FROZEN_PERIOD) days, in epoch seconds. For example, 30 and 60 give now minus 90 days. Matching
   * AUDBackUpMetaTable rows are listed as deleted, then updated by file name to
   * FROZEN_MARK_FOR_DELETION. Each table has its own try, so one failure does not stop the others.
   */
  private static ArrayList<HashMap<String, Object>> markArchives() {
    ArrayList<HashMap<String, Object>> deletedArchives = new ArrayList<HashMap<String, Object>>();
    ArrayList<HashMap<String, Object>> backUpTablesAndTimePeriod = (ArrayList<HashMap<String, Object>>) BackupTableUtil.getBackUpTableAndTimePeriod();
    for (HashMap<String, Object> backupEntry : backUpTablesAndTimePeriod) {
      String tableName = (String) backupEntry.get("TABLE_NAME");
      Long livePeriod = Long.parseLong(backupEntry.get("TIME_PERIOD").toString());
      Long frozenPeriod = Long.parseLong(backupEntry.get("FROZEN_PERIOD").toString());
      if (frozenPeriod != -1) {
        // The day count is cast to int for minusDays, and the result is divided by 1000, so the
        // cutoff is compared with END_TIME in seconds.
        long retentionDays = DateTime.now().minusDays((int) (livePeriod + frozenPeriod)).getMillis() / 1000;
        Criteria crit = getFrozenMarkCriteria(tableName, retentionDays);
        try {
          if (crit != null) {
            DataObject dObj = CommonUtil.getPersistence().get("AUDBackUpMetaTable", crit);
            if (!dObj.isEmpty()) {
              logger.info("dObj size:: " + dObj.size("AUDBackUpMetaTable"));
              ArrayList<String> deletedFiles = new ArrayList<String>();
              Iterator<DataObject> iter = dObj.getRows("AUDBackUpMetaTable");
              while (iter.hasNext()) {
                HashMap<String, Object> deletedFile = new HashMap<String, Object>();
                Row row = (Row) iter.next();
                String fileName = (String) row.get("FILE_NAME");
                String lutName = (String) row.get("LOOKUP_TABLENAME");
                Long from = Long.parseLong(row.get("START_TIME").toString());
                Long to = Long.parseLong(row.get("END_TIME").toString());
                deletedFile.put("block_name", lutName);
                deletedFile.put("range_from", from);
                deletedFile.put("range_to", to);
                deletedFile.put("deleted_time", (System.currentTimeMillis() / 1000L));
                deletedArchives.add(deletedFile);
                deletedFiles.add(fileName);
              }
              if (!deletedFiles.isEmpty()) {
                Criteria deleteCrit = new Criteria(Column.getColumn("AUDBackUpMetaTable", "FILE_NAME"), deletedFiles.toArray(new String[deletedFiles.size()]),
                    8);
                logger.info("Going to updated entries as marked for deletion in Table - No of files Deleted :: " + deletedFiles.size() + " deleteCrit :: " + deleteCrit);
                UpdateQuery query = new UpdateQueryImpl("AUDBackUpMetaTable");
                query.setCriteria(deleteCrit);
                query.setUpdateColumn("STATUS", "FROZEN_MARK_FOR_DELETION");
                query.setUpdateColumn("STATUS_CODE", 5);
                // DUMP_TIME is set to the marking time in milliseconds. deleteArchives measures
                // its grace period from this value.
                query.setUpdateColumn("DUMP_TIME", System.currentTimeMillis());
                CommonUtil.getPersistenceLite().update(query);
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return deletedArchives;
  }

  private static void deleteArchives() {
    List<String> tableNames = BackupTableUtil.getCategoryTableNames();
    // The grace period defaults to 10 days when the archive info has no graceDays.
    int graceDays = BackupTableUtil.getArchiveInfo().optInt("graceDays", 10);
    long graceThreshMillis = DateTime.now().minusDays(graceDays).getMillis();
    for (String tableName : tableNames) {
      Criteria crit = getFrozenDeleteCriteria(tableName, graceThreshMillis);
      try {
        if (crit != null) {
          DataObject dObj = CommonUtil.getPersistence().get("AUDBackUpMetaTable", crit);
          if (!dObj.isEmpty()) {
            logger.info("FROZEN-DELETE :: dObj size :: " + dObj.size("AUDBackUpMetaTable"));
            List<String> deletedFiles = new ArrayList<String>();
            Iterator<DataObject> iter = dObj.getRows("AUDBackUpMetaTable");
            while (iter.hasNext()) {
              Row row = (Row) iter.next();
              String dirName = (String) row.get("BASE_DB_BACKUP_DIRECTORY");
              String fileName = (String) row.get("FILE_NAME");
              // The path is the directory string joined directly to the file name, with no
              // separator added, so the directory value must end with one.
              File file = new File(dirName + fileName);
              // A file that was deleted, or was already missing, has its row moved to DELETED. A
              // file that still exists after a failed delete throws, which drops this table's
              // whole batch. Rows for files already deleted in that batch then keep their marked
              // status.
              if (file != null && file.delete()) {
                logger.info("FROZEN-DELETE :: Deleted File Successfully :: " + dirName + fileName);
                deletedFiles.add(fileName);
              }
              else if (file.exists()) {
                throw new Exception("FROZEN-DELETE :: Unable to delete file :: " + dirName + fileName);
              }
              else {
                logger.info("FROZEN-DELETE :: File does not exists. Deleting meta entry from table");
                deletedFiles.add(fileName);
              }
            }
            if (!deletedFiles.isEmpty()) {
              Criteria deleteCrit = new Criteria(Column.getColumn("AUDBackUpMetaTable", "FILE_NAME"), deletedFiles.toArray(new String[deletedFiles.size()]),
                  8);
              logger.info("Going to delete entries from table - No of files Deleted :: " + deletedFiles.size() + " deleteCrit :: " + deleteCrit);
              UpdateQuery query = new UpdateQueryImpl("AUDBackUpMetaTable");
              query.setCriteria(deleteCrit);
              query.setUpdateColumn("STATUS", "DELETED");
              query.setUpdateColumn("STATUS_CODE", 5);
              CommonUtil.getPersistenceLite().update(query);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private static void deleteMain() {
    // Unlike deleteArchives, there is no fallback here: a missing graceDays gives 0, so the
    // threshold is the current time.
    int graceDays = BackupTableUtil.getArchiveInfo().optInt("graceDays");
    long graceThreshMillis = DateTime.now().minusDays(graceDays).getMillis();
    Criteria crit = getMainDeleteCriteria(graceThreshMillis);
    List<String> deletedColdList = new ArrayList<String>();
    try {
      if (crit != null) {
        DataObject dObj = CommonUtil.getPersistence().get("AUDBackUpMetaTable", crit);
        if (!dObj.isEmpty()) {
          logger.info("MAIN-DELETE :: dObj size :: " + dObj.size("AUDBackUpMetaTable"));
          Iterator<DataObject> iter = dObj.getRows("AUDBackUpMetaTable");
          // Each matching row names a table, which is dropped with a DROP TABLE statement built
          // from LOOKUP_TABLENAME. If one drop throws, the status update below is skipped for
          // every table in the list, including those already dropped.
          while (iter.hasNext()) {
            Row row = (Row) iter.next();
            String metaTableName = (String) row.get("LOOKUP_TABLENAME");
            String dropTableQR = "DROP TABLE " + metaTableName;
            QueryUtil.executeSingleQuery("DROP UNDERSCORE TABLE", dropTableQR);
            deletedColdList.add(metaTableName);
          }
        }
      }
      // Dropped tables are marked DELETED in one update keyed on LOOKUP_TABLENAME.
      if (!deletedColdList.isEmpty()) {
        Criteria deleteCrit = new Criteria(Column.getColumn("AUDBackUpMetaTable", "LOOKUP_TABLENAME"), deletedColdList.toArray(new String[deletedColdList.size()]),
            8);
        logger.info("Going to drop cold tables - No of Deleted cold tables :: " + deletedColdList.size() + " deleteCrit :: " + deleteCrit);
        UpdateQuery query = new UpdateQueryImpl("AUDBackUpMetaTable");
        query.setCriteria(deleteCrit);
        query.setUpdateColumn("STATUS", "DELETED");
        query.setUpdateColumn("STATUS_CODE", 5);
        CommonUtil.getPersistenceLite().update(query);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The second parameter is the millisecond threshold from deleteArchives and is compared with
   * DUMP_TIME. The criteria also restrict rows to the given table, FROZEN_MARK_FOR_DELETION
   * status, status code 5 and LUC_FILE_INDEX_STATE 0. If building the criteria throws, null is
   * returned, and the caller skips that table.
   */
  private static Criteria getFrozenDeleteCriteria(String tableName, Long graceDays) {
    Criteria crit = null;
    try {
      crit = new Criteria(Column.getColumn("AUDBackUpMetaTable", "DUMP_TIME"), graceDays, 7);
      crit = crit.and(new Criteria(Column.getColumn("AUDBackUpMetaTable", "TABLE_NAME"), tableName, 0));
      crit = crit.and(new Criteria(Column.getColumn("AUDBackUpMetaTable", "STATUS"), "FROZEN_MARK_FOR_DELETION", 2));
      crit = crit.and(new Criteria(Column.getColumn("AUDBackUpMetaTable", "STATUS_CODE"), Integer.valueOf(5), 0));
      crit = crit.and(new Criteria(Column.getColumn("AUDBackUpMetaTable", "LUC_FILE_INDEX_STATE"), 0, 0));
      logger.info("FROZEN-DELETE criteria :: " + crit);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return crit;
  }

  /**
   * Returns null when the cutoff is exactly 0, so markArchives skips that table. Only rows with
   * status code 2 and LUC_FILE_INDEX_STATE 0 can be marked.
   */
  private static Criteria getFrozenMarkCriteria(String tableName, Long retentionPeriod) {
    Criteria crit = null;
    try {
      if (!retentionPeriod.equals(0L)) {
        crit = new Criteria(Column.getColumn("AUDBackUpMetaTable", "END_TIME"), retentionPeriod, 7);
        crit = crit.and(new Criteria(Column.getColumn("AUDBackUpMetaTable", "TABLE_NAME"), tableName, 0));
        crit = crit.and(new Criteria(Column.getColumn("AUDBackUpMetaTable", "STATUS_CODE"), Integer.valueOf(2), 0));
        crit = crit.and(new Criteria(Column.getColumn("AUDBackUpMetaTable", "LUC_FILE_INDEX_STATE"), 0, 0));
      }
      logger.info("FROZEN-DELETE-MARK criteria :: " + crit);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return crit;
  }

  /**
   * The criteria cover rows of all tables that have MAIN_MARK_FOR_DELETION status and status code
   * 5, with DUMP_TIME compared against the millisecond threshold.
   */
  private static Criteria getMainDeleteCriteria(Long graceDays) {
    Criteria crit = null;
    try {
      crit = new Criteria(Column.getColumn("AUDBackUpMetaTable", "DUMP_TIME"), graceDays, 7);
      crit = crit.and(new Criteria(Column.getColumn("AUDBackUpMetaTable", "STATUS"), "MAIN_MARK_FOR_DELETION", 2));
      crit = crit.and(new Criteria(Column.getColumn("AUDBackUpMetaTable", "STATUS_CODE"), Integer.valueOf(5), 0));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return crit;
  }

  /**
   * Maps each TABLE_NAME to true unless its FROZEN_PERIOD is -1. For example, 30 gives true and -1
   * gives false. When a name appears twice, the later entry wins. backupData uses this map to
   * choose between dumping and recording as deleted.
   */
  @SuppressWarnings("unchecked")
  public static Map<String,Boolean> getTablesFrozenPeriod(ArrayList<HashMap<String,Object>> backUpTablesAndTimePeriod) {
    HashMap<String,Boolean> frozenPeriodMap = new HashMap<String,Boolean>();
    for(int i =0; i < backUpTablesAndTimePeriod.size(); i++) {
      HashMap<String,Object> tableAndPeriodMap = (HashMap<String,Object>)backUpTablesAndTimePeriod.get(i);
      String tableName = (String)tableAndPeriodMap.get("TABLE_NAME");
      int frozenPeriod =  Integer.parseInt(tableAndPeriodMap.get("FROZEN_PERIOD").toString());
      frozenPeriodMap.put(tableName,(frozenPeriod != -1));
    }
    return frozenPeriodMap;
  }
}
