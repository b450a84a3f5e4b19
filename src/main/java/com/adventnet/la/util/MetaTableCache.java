/*
 * Holds the MetaTable database rows in memory, grouped by TABLE_NAME into lists of MetaTable
 * entries, each with a lookup table name, start and end times in milliseconds and a build number.
 * It answers which lookup tables overlap a time range. One shared instance is built lazily by
 * getInstance, and its constructor runs loadMetatable; refreshMetaTableCache swaps in a newly
 * loaded instance. add and remove change the lists after loading, and entries added later take the
 * highest build number seen during load. loadFAPre7000SplitTables fills the name set that
 * isFA7000ModifiedSplitTable queries, so that query returns false for every name until the set is
 * loaded.
 */
package com.adventnet.la.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MetaTableCache {

    private static MetaTableCache mTable = null;
    /**
     * Maps each TABLE_NAME to a List of MetaTable entries, kept in the order they were loaded or
     * added.
     */
    private Hashtable metatable = new Hashtable();
    private String seperator = ",";
    /**
     * Lookup table names collected by loadFAPre7000SplitTables. It is created empty at the start
     * of every load and only grows afterwards.
     */
    private HashSet faPre7000SplitTables = null;
    private int buildNo = 0;
    private static final Logger LOGGER = Logger.getLogger(MetaTableCache.class.getName());

    /**
     * The first call pays for the full database read done by the constructor; synchronized so
     * concurrent first calls build only one instance.
     */
    public static synchronized MetaTableCache getInstance() {
        if (mTable == null) {
            mTable = new MetaTableCache();
        }
        return mTable;
    }

    /**
     * Builds a new instance, which re-reads the table, and replaces the shared one. Callers that
     * kept the old reference still see its data.
     */
    public static synchronized void refreshMetaTableCache() {
        if (mTable != null) {
            mTable = null;
        }
        mTable = new MetaTableCache();
        LOGGER.info("Refreshed the MetaTableCache......");
    }

    private MetaTableCache() {
        loadMetatable();
    }

    /**
     * Reads every column of every MetaTable row. Any exception other than a bad build number stops
     * the load, which is logged, and leaves whatever rows were already cached.
     */
    private void loadMetatable() {

        try {
            faPre7000SplitTables = new HashSet();
            SelectQueryImpl sql = new SelectQueryImpl(new Table("MetaTable"));
            Column col = new Column("MetaTable", "*");
            sql.addSelectColumn(col);
            DataObject doo = DataAccess.get(sql);
            Iterator itr = doo.getRows("MetaTable");
            while (itr.hasNext()) {
                Row r = (Row) itr.next();
                Timestamp start_timestamp = (Timestamp) r.get("START_TIME");
                Timestamp end_timestamp = (Timestamp) r.get("END_TIME");
                // A null START_TIME or END_TIME becomes -1. The overlap tests treat an end of -1
                // as a range with no end.
                long start = -1, end = -1;
                if (start_timestamp != null) {
                    start = start_timestamp.getTime();
                }

                if (end_timestamp != null) {
                    end = end_timestamp.getTime();
                }

                // A row with a null or non-numeric BUILD_NUMBER is logged and skipped, and the
                // load continues. buildNo ends up as the highest build
                // number seen.
                int buildNumber;
                try {
                    buildNumber = Integer.parseInt((String) r.get("BUILD_NUMBER"));
                } catch (NumberFormatException nfe) {
                    LOGGER.log(Level.SEVERE, "Skipping MetaTable row with invalid BUILD_NUMBER: " + r, nfe);
                    continue;
                }
                if (buildNumber > buildNo) {
                    buildNo = buildNumber;
                }

                String tableName = (String) r.get("TABLE_NAME");
                String lookupTableName = (String) r.get("LOOKUP_TABLENAME");
                // Rows that share a TABLE_NAME are appended to one list, so a lookup name listed
                // twice is returned twice.
                List tableSpecific = (List) metatable.get(tableName);
                if (tableSpecific == null) {
                    tableSpecific = new ArrayList();
                    metatable.put(tableName, tableSpecific);
                }
                tableSpecific.add(new MetaTable(tableName, lookupTableName, start, end, buildNumber));
            }
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Unable to load the MetaTable into the cache", exp);
            exp.printStackTrace();
        }
    }   //End of loadMetatable()

    /**
     * Parses from and to as millisecond longs and returns the lookup names of this table's entries
     * whose range overlaps them. An unknown table gives an empty list. A non-numeric bound is
     * rethrown as IllegalArgumentException.
     */
    public List getTableListFrmMemory(String oldTableName, String from, String to) {
        long begin = System.currentTimeMillis();
        List tables = new ArrayList();

        try {
            long crtStart = Long.parseLong(from);
            long crtEnd = Long.parseLong(to);
            List tableSpecific = (List) metatable.get(oldTableName);
            LOGGER.log(Level.FINER, "getTableListFrmMemory() HashMap of tables is {0} ", tableSpecific);

            if (tableSpecific == null) {
                return tables;
            }
            int count = tableSpecific.size();

            for (int i = 0; i < count; i++) {
                MetaTable mTable = (MetaTable) tableSpecific.get(i);

                String tableName = mTable.getLookupTableName();
                long start = mTable.getStartTime();
                long end = mTable.getEndTime();

                // The entry is taken if the ranges overlap at either edge, if the entry has no end
                // (-1) and starts at or before crtEnd, or if crtStart is -1, which takes every
                // entry. For example, entry 1000..2000 with query 1500..3000 matches because 1500
                // lies inside the entry, and an entry of 1000..-1 with query 500..1200 matches
                // because 1200 >= 1000.
                if (((crtStart >= start) && (crtStart <= end)) || ((crtEnd >= start) && (crtEnd <= end)) || ((start >= crtStart) && (start <= crtEnd)) || ((end >= crtStart) && (end <= crtEnd)) || ((end <= -1) && (crtEnd >= start)) || (crtStart == -1)) {
                    tables.add(tableName);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            throw new IllegalArgumentException("Invalid time range: " + from + " - " + to, exp);
        }

        LOGGER.log(Level.FINER, "Total Time consumed to find the table list is {0} ", new Long(System.currentTimeMillis() - begin));
        return tables;
    }

    /**
     * Appends an entry stamped with the current buildNo and returns true. It returns false when
     * start or end is not a number, and the list for a new table name has already been created
     * empty by then.
     */
    public boolean add(String tableName, String splittedTableName, String start, String end) {
        try {
            String key = start + seperator + end;
            List tables = (List) metatable.get(tableName);
            if (tables == null) {
                tables = new ArrayList();
                metatable.put(tableName, tables);
            }
            tables.add(new MetaTable(tableName, splittedTableName, Long.parseLong(start), Long.parseLong(end), buildNo));
            return true;
        } catch (Exception exp) {
            exp.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a probe entry with -1 times and removes the first list element that MetaTable's
     * equality matches to it. Returns false when the table is unknown or nothing matched.
     */
    public boolean remove(String tableName, String toDelete) {
        List tables = (List) metatable.get(tableName);
        if (tables == null) {
            return false;
        }
        return tables.remove(new MetaTable(tableName, toDelete, -1, -1));
    }

    /**
     * Only the map's keys are used. For each key, the _Hr, _Dy, _Mo and _Year variants are
     * checked. For every entry whose lookup name differs from its table name, the text after the
     * last underscore is read as a number and compared to fa7000AppliedTime; for example, lookup
     * X_Hr_1500 with an applied time of 2000 is added. A non-numeric suffix throws out of the
     * method.
     */
    public void loadFAPre7000SplitTables(HashMap fa7000ModifiedTableMap, long fa7000AppliedTime) {
        String tableStructures[] = {"_Hr", "_Dy", "_Mo", "_Year"};
        Iterator fa7000ModifiedTableItr = fa7000ModifiedTableMap.keySet().iterator();
        while (fa7000ModifiedTableItr.hasNext()) {
            String modifiedTable = (String) fa7000ModifiedTableItr.next();
            for (int i = 0; i < tableStructures.length; i++) {
                String finalTable = modifiedTable + tableStructures[i];
                List tableSpecific = (List) metatable.get(finalTable);
                if (tableSpecific != null) {
                    for (int j = 0; j < tableSpecific.size(); j++) {
                        MetaTable metaTableObj = (MetaTable) tableSpecific.get(j);
                        String lookupTableName = metaTableObj.getLookupTableName();
                        String tableName = metaTableObj.getTableName();
                        if (!tableName.equals(lookupTableName)) {
                            long lookupTableDateTime = Long.parseLong(lookupTableName.substring(lookupTableName.lastIndexOf("_") + 1));
                            if (lookupTableDateTime <= fa7000AppliedTime) {
                                faPre7000SplitTables.add(lookupTableName);
                            }
                        }
                    }
                }
            }
        }
        LOGGER.log(Level.FINER, "faPre7000SplitTables -> " + faPre7000SplitTables);
    }

    public boolean isFA7000ModifiedSplitTable(String tableName) {
        return faPre7000SplitTables.contains(tableName);
    }

    /**
     * Uses the same overlap test as getTableListFrmMemory, but only on entries whose build number
     * is at least buildNum. A non-numeric from or to is printed instead of thrown. Parsing happens
     * before the first add, so that case returns an empty list.
     */
    public List getTablesAfterMig(String oldTableName, String from, String to, int buildNum) {
        long begin = System.currentTimeMillis();
        List tables = new ArrayList();
        List tableSpecific = (List) metatable.get(oldTableName);
        if (tableSpecific == null) {
            return tables;
        }

        try {
            for (int i = 0; i < tableSpecific.size(); i++) {
                MetaTable mTable = (MetaTable) tableSpecific.get(i);

                if (mTable.getBuildNumber() >= buildNum) {
                    String tableName = mTable.getLookupTableName();
                    long crtStart = Long.parseLong(from);
                    long crtEnd = Long.parseLong(to);
                    long start = mTable.getStartTime();
                    long end = mTable.getEndTime();

                    if (((crtStart >= start) && (crtStart <= end)) || ((crtEnd >= start) && (crtEnd <= end)) || ((start >= crtStart) && (start <= crtEnd)) || ((end >= crtStart) && (end <= crtEnd)) || ((end <= -1) && (crtEnd >= start)) || (crtStart == -1)) {
                        tables.add(tableName);
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        LOGGER.log(Level.FINER, "Total Time consumed to find the table list is {0} ", new Long(System.currentTimeMillis() - begin));
        LOGGER.log(Level.FINER, "Splitted tables after 7020 are {0} ", tables);
        return tables;
    }
}
