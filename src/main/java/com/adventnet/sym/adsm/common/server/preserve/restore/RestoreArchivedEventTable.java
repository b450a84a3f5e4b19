/*
 * Archive rows live in AUDBackUpMetaTable, keyed by FILE_NAME, and their STATUS holds the text
 * that status() returns. addToQueue checks a row and marks it Loading, then hands the work to one
 * daemon worker thread. That thread's run either recreates the table through RestoreUtil or
 * empties the lookup table, and setStatus records the outcome. getCriteria builds the filter
 * shared by the count and the paged listing, using categoryTables, which is read once when the
 * class loads. The other static helpers report sizes through formatSize and the span of archive
 * times, and they remove every loaded archive at once.
 */
package com.adventnet.sym.adsm.common.server.preserve.restore;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.adsm.auditing.server.backupdata.RestoreUtil;
import com.adventnet.sym.adsm.common.server.admin.DiskSpaceAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.json.JSONObject;

/**
 * Archived event tables brought back into the database (AUDBackUpMetaTable rows with
 * IMPORT_TABLE set): their categories, sizes and removal.
 */
public class RestoreArchivedEventTable
{
    private static final Logger LOGGER = Logger.getLogger(RestoreArchivedEventTable.class.getName());
    /**
     * Every query and update here reads this table, filtered by FILE_NAME or by the conditions
     * getCriteria builds.
     */
    private static final String META = "AUDBackUpMetaTable";

    /** The backup categories by display name (AUDBackupDataConfig), each to its event table. */
    public static HashMap<String, String> categoryTables = loadCategoryTables();
    /** Set while a restore stopped for want of disk space. */
    public static boolean spaceException = false;

    /**
     * Created with the class, so getInstance needs no locking and every caller shares the one
     * worker queue.
     */
    private static final RestoreArchivedEventTable INSTANCE = new RestoreArchivedEventTable();
    /**
     * The single worker runs queued loads and unloads one after another, in the order submitted.
     * Being a daemon, it does not keep the JVM alive.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "RestoreArchivedEventTable");
        thread.setDaemon(true);
        return thread;
    });

    private RestoreArchivedEventTable()
    {
    }

    public static RestoreArchivedEventTable getInstance()
    {
        return INSTANCE;
    }

    /** The STATUS text of a state (Loaded, Unloaded, Loading), as the archive rows store it. */
    static String status(String state)
    {
        // Rows store this translated text, so STATUS only matches when the bundle gives the same
        // text it gave when the row was written. A key missing from the bundle throws
        // MissingResourceException.
        return ResourceBundleMgr.getInstance().getBundle().getString("adap.RestoreArchivedEventTable." + state);
    }

    /**
     * Queues loading ("load") the archive file back into its lookup table, or unloading it;
     * false when the file is no archive or already in that state.
     */
    public boolean addToQueue(String fileName, String doAction)
    {
        try
        {
            // An unknown file gives an empty DataObject, and the request is refused.
            DataObject dobj = DataAccess.get(META, new Criteria(Column.getColumn(META, "FILE_NAME"), fileName, 0));
            if (dobj.isEmpty())
            {
                return false;
            }
            Row row = dobj.getFirstRow(META);
            boolean load = "load".equalsIgnoreCase(doAction);
            // Refuses a request that would change nothing or that overlaps work in progress. For
            // example: load on a Loaded row, unload on an Unloaded row, or either one on a Loading
            // row.
            if (status(load ? "Loaded" : "Unloaded").equals(row.get("STATUS")) || status("Loading").equals(row.get("STATUS")))
            {
                return false;
            }
            // The row is marked Loading before the task is submitted, so a second call for the
            // same file, made before the worker finishes, is refused by the check above.
            setStatus(fileName, status("Loading"));
            // The worker reads the row again, so it acts on the data present when it runs, not
            // when the task was queued.
            queue.submit(() -> run(fileName, load));
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to queue " + fileName, e);
            return false;
        }
    }

    private void run(String fileName, boolean load)
    {
        try
        {
            DataObject dobj = DataAccess.get(META, new Criteria(Column.getColumn(META, "FILE_NAME"), fileName, 0));
            Row row = dobj.getFirstRow(META);
            if (load)
            {
                // Only non-null columns are passed, so RestoreUtil sees unset columns as absent
                // keys rather than null values.
                HashMap<String, Object> details = new HashMap<String, Object>();
                for (String column : row.getColumns())
                {
                    if (row.get(column) != null)
                    {
                        details.put(column, row.get(column));
                    }
                }
                boolean loaded = RestoreUtil.recreateTable(details);
                // When recreateTable returns false, the archive is left Unloaded so it can be
                // requested again.
                setStatus(fileName, status(loaded ? "Loaded" : "Unloaded"));
            }
            else
            {
                String lookupTable = (String) row.get("LOOKUP_TABLENAME");
                if (lookupTable != null)
                {
                    // A null criteria deletes every row of the lookup table.
                    DataAccess.delete(lookupTable, (Criteria) null);
                }
                setStatus(fileName, status("Unloaded"));
            }
        }
        catch (Exception e)
        {
            // Any failure here, including a row that is no longer there, resets the status to
            // Unloaded so the file is not stuck in Loading. If that reset fails too, it is only
            // logged at FINE.
            LOGGER.log(Level.WARNING, "Unable to " + (load ? "load " : "unload ") + fileName, e);
            try
            {
                setStatus(fileName, status("Unloaded"));
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINE, "status", ex);
            }
        }
    }

    private static void setStatus(String fileName, String status) throws Exception
    {
        // Every row with this file name is updated, not only the first, and all of them are
        // written back in one update.
        DataObject dobj = DataAccess.get(META, new Criteria(Column.getColumn(META, "FILE_NAME"), fileName, 0));
        Iterator rows = dobj.getRows(META);
        while (rows.hasNext())
        {
            Row row = (Row) rows.next();
            row.set("STATUS", status);
            dobj.updateRow(row);
        }
        DataAccess.update(dobj);
    }

    /**
     * The archives of the category (display name, "All"), state (loadType 0 all, 1 loaded,
     * 2 unloaded, more loading), period (START_TIME/END_TIME overlapping startDate-endDate),
     * search (column to text contained) and folder ("All" or BASE_DB_BACKUP_DIRECTORY).
     */
    static Criteria getCriteria(String category, int loadType, long startDate, long endDate, JSONObject search, String path)
    {
        // The period conditions always apply: START_TIME is tested against endDate and END_TIME
        // against startDate.
        Criteria crit = new Criteria(Column.getColumn(META, "START_TIME"), endDate, 6)
            .and(new Criteria(Column.getColumn(META, "END_TIME"), startDate, 4));
        // A category missing from categoryTables adds no condition, for example when the config
        // could not be read. The result is then not narrowed by category rather than empty.
        if (category != null && !category.equalsIgnoreCase("All") && categoryTables.containsKey(category))
        {
            crit = crit.and(new Criteria(Column.getColumn(META, "TABLE_NAME"), categoryTables.get(category), 0));
        }
        if (loadType > 0)
        {
            // loadType 1 gives Loaded, 2 gives Unloaded, and 3 or any higher value gives Loading.
            // Zero or a negative value adds no status condition.
            crit = crit.and(new Criteria(Column.getColumn(META, "STATUS"), status(loadType == 1 ? "Loaded" : loadType == 2 ? "Unloaded" : "Loading"), 0));
        }
        // A null path, or "All" in any case, leaves the folder unfiltered.
        if (path != null && !path.equalsIgnoreCase("All"))
        {
            crit = crit.and(new Criteria(Column.getColumn(META, "BASE_DB_BACKUP_DIRECTORY"), path, 0, false));
        }
        if (search != null)
        {
            for (String column : search.keySet())
            {
                // Each search entry adds its own condition, and all of them must hold together.
                // optString turns a missing value into text instead of throwing.
                crit = crit.and(new Criteria(Column.getColumn(META, column), search.optString(column), 12, false));
            }
        }
        return crit;
    }

    /** How many archives match (see getCriteria); -1 when they can't be counted. */
    public static int getBackupMetatableCount(String category, int loadType, long startDate, long endDate, JSONObject search, String path)
    {
        try
        {
            // Counts by fetching every matching row and taking the size of the DataObject.
            return DataAccess.get(META, getCriteria(category, loadType, startDate, endDate, search, path)).size(META);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to count the archives", e);
            return -1;
        }
    }

    /** The page (from fromIndex, 1-based, range rows) of matching archives, sorted, as maps of their columns. */
    public static ArrayList getDumpEventTableSettings(String sortColumn, String sortOrder, Integer fromIndex, Integer range, int count, String category,
        Integer loadType, boolean withSize, long startDate, long endDate, JSONObject search, String path)
    {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        try
        {
            SelectQuery query = new SelectQueryImpl(Table.getTable(META));
            query.addSelectColumn(Column.getColumn(META, "*"));
            query.setCriteria(getCriteria(category, loadType == null ? 0 : loadType, startDate, endDate, search, path));
            // A null or empty sortColumn sorts by START_TIME. Any sortOrder other than "desc"
            // (ignoring case), null included, sorts ascending.
            query.addSortColumn(new SortColumn(Column.getColumn(META, sortColumn == null || sortColumn.isEmpty() ? "START_TIME" : sortColumn),
                !"desc".equalsIgnoreCase(sortOrder)));
            // Every matching row is fetched. Paging happens below by skipping rows, not inside the
            // query.
            Iterator rows = DataAccess.get(query).getRows(META);
            int index = 0;
            // Example: fromIndex 11 with range 10 keeps rows 11 to 20. A null fromIndex, or one
            // below 1, starts at row 1, and a null range keeps every row from there on.
            int first = fromIndex == null || fromIndex < 1 ? 1 : fromIndex;
            int last = range == null ? Integer.MAX_VALUE : first + range - 1;
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                index++;
                // Rows outside the page are still read, so index counts every row in sort order.
                if (index < first || index > last)
                {
                    continue;
                }
                HashMap<String, Object> map = new HashMap<String, Object>();
                for (String column : row.getColumns())
                {
                    // Unlike run, null columns are kept here, so each map holds every column of
                    // the row.
                    map.put(column, row.get(column));
                }
                list.add(map);
            }
        }
        catch (Exception e)
        {
            // On failure, the rows gathered so far are returned, possibly none.
            LOGGER.log(Level.WARNING, "Unable to list the archives", e);
        }
        return list;
    }

    /** The present size of the database, as "1.2 GB". */
    public static String getDataBaseSize()
    {
        return formatSize(DiskSpaceAnalysis.getCurrentDBSize().getSizeINBytes());
    }

    /**
     * Runs once, from the field initializer, when the class loads. The keys are the bundle texts
     * of CATEGORY_DISPLAY_NAME, which getCriteria matches against the category it is given.
     */
    private static HashMap<String, String> loadCategoryTables()
    {
        HashMap<String, String> tables = new HashMap<String, String>();
        try
        {
            DataObject config = DataAccess.get("AUDBackupDataConfig", (Criteria) null);
            Iterator rows = config.getRows("AUDBackupDataConfig");
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                String displayName = (String) row.get("CATEGORY_DISPLAY_NAME");
                if (displayName != null)
                {
                    // A display name missing from the bundle throws, and the catch below then
                    // returns only the categories read before it.
                    tables.put(ResourceBundleMgr.getInstance().getBundle().getString(displayName), (String) row.get("TABLE_NAME"));
                }
            }
        }
        catch (Exception e)
        {
            // A failure leaves the map partly or wholly empty instead of failing the class load.
            LOGGER.log(Level.WARNING, "Unable to read the backup categories", e);
        }
        return tables;
    }

    /** The size of the file, or of everything under the folder, as "12.3 MB". */
    public static String getFolderSize(Path path)
    {
        long size = 0L;
        // A path that is neither a file nor a folder, such as one that does not exist, gives "0
        // B".
        if (Files.isRegularFile(path))
        {
            try
            {
                size = Files.size(path);
            }
            catch (IOException e)
            {
                LOGGER.log(Level.FINE, "size", e);
            }
        }
        else if (Files.isDirectory(path))
        {
            try (Stream<Path> files = Files.walk(path))
            {
                // Sums the regular files at every depth below the folder.
                size = files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
            }
            catch (IOException e)
            {
                LOGGER.log(Level.FINE, "size", e);
            }
        }
        return formatSize(size);
    }

    /**
     * Divides by 1024 until the value is under 1024 or reaches TB. For example, 1536 bytes gives
     * "1.5 KB", 500 bytes gives "500 B" with no decimal, and 5 × 1024⁵ bytes stops at TB as
     * "5120.0 TB".
     */
    static String formatSize(long bytes)
    {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1)
        {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " B" : String.format("%.1f %s", value, units[unit]);
    }

    /** The earliest START_TIME and latest END_TIME of the archives, put as startTime and endTime. */
    public static void getMinMaxDate(JSONObject dateInfo)
    {
        // Starting at the extremes lets the first row with a value replace each bound.
        long min = Long.MAX_VALUE;
        long max = 0L;
        try
        {
            Iterator rows = DataAccess.get(META, (Criteria) null).getRows(META);
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                if (row.get("START_TIME") != null)
                {
                    // Values are parsed from their text, so any numeric column type works. A
                    // non-numeric value ends the scan through the catch below.
                    min = Math.min(min, Long.parseLong(row.get("START_TIME").toString()));
                }
                if (row.get("END_TIME") != null)
                {
                    max = Math.max(max, Long.parseLong(row.get("END_TIME").toString()));
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the archive period", e);
        }
        // When no START_TIME was found, both dates become the current time, replacing any END_TIME
        // maximum already found.
        if (min == Long.MAX_VALUE)
        {
            min = max = System.currentTimeMillis();
        }
        dateInfo.put("startTime", min);
        dateInfo.put("endTime", max);
    }

    /**
     * Removes the restored archives from the database: the rows each restore loaded into its
     * table (LOOKUP_TABLENAME) go, and the archive is marked unloaded.
     */
    public static void deleteFromDB()
    {
        try
        {
            // Only imported archives that are currently Loaded are touched; rows still Loading are
            // left alone.
            Criteria crit = new Criteria(Column.getColumn(META, "IMPORT_TABLE"), Boolean.TRUE, 0)
                .and(new Criteria(Column.getColumn(META, "STATUS"), status("Loaded"), 0));
            DataObject restored = DataAccess.get(META, crit);
            Iterator rows = restored.getRows(META);
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                String lookupTable = (String) row.get("LOOKUP_TABLENAME");
                if (lookupTable != null)
                {
                    // Empties the whole lookup table, as run does for an unload.
                    DataAccess.delete(lookupTable, (Criteria) null);
                }
                row.set("STATUS", status("Unloaded"));
                restored.updateRow(row);
            }
            // Skips the database write when nothing matched.
            if (!restored.isEmpty())
            {
                DataAccess.update(restored);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to remove the restored archives", e);
        }
    }
}
