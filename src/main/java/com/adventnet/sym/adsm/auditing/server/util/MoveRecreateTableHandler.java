/*
 * Renames a full table to the first free "<table>_<n>" name and creates an empty table like it
 * under the old name. It then rewrites that logical table's AUDMetaTable rows: the active row is
 * replaced by a closed row for the moved copy and a new active row starting now. moveRecreateTable
 * drives this through nextLookupName, metaRow and describeMoved. createTable instead uses
 * findTemplate to copy the structure of an existing copy for a missing table. tableExists backs
 * both, and moves are synchronized on the one shared instance.
 */
package com.adventnet.sym.adsm.auditing.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Rotation of the event tables: when a table grows past its limit it is renamed to
 * "&lt;table&gt;_&lt;n&gt;" and an empty table of the same structure takes its name. AUDMetaTable keeps one
 * row per physical table (TABLE_NAME the logical table, LOOKUP_TABLENAME the physical one,
 * START_TIME/END_TIME its period, ACTIVE_TABLE for the one being written, whose END_TIME is 0 and size "-"), which reports use to
 * read across them. A missing table is recreated from the structure of one of its rotated copies.
 */
public class MoveRecreateTableHandler {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    /**
     * Name of the metadata table that maps each logical table to its physical copies and their
     * periods.
     */
    private static final String META = "AUDMetaTable";
    private static final MoveRecreateTableHandler INSTANCE = new MoveRecreateTableHandler();

    private MoveRecreateTableHandler() {
    }

    public static MoveRecreateTableHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Counts with SELECT COUNT(*); any failure, such as a missing table or no connection, is
     * logged and returned as 0, so an empty table and an unreadable one look the same to the
     * caller.
     */
    public Integer getRowCount(String tableName) {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM " + tableName)) {
            return rs.next() ? rs.getInt(1) : 0;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to count the rows of " + tableName, e);
            return 0;
        }
    }

    /** Moves the table's rows to a new rotated table and leaves the table empty. */
    public synchronized boolean moveRecreateTable(String tableName) {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            // The new name is fixed before anything is renamed, so the rename and the meta row use
            // the same name.
            String movedName = nextLookupName(connection, tableName);
            // Seconds since the epoch; the same value closes the moved copy's period and opens the
            // new active row's.
            long now = System.currentTimeMillis() / 1000;
            try (Statement statement = connection.createStatement()) {
                // Rename first, because the empty table can only take the name once it is free.
                // LIKE ... INCLUDING ALL copies columns, defaults, constraints and indexes.
                statement.executeUpdate("ALTER TABLE " + tableName + " RENAME TO " + movedName);
                statement.executeUpdate("CREATE TABLE " + tableName + " (LIKE " + movedName + " INCLUDING ALL)");
            }
            DataObject metaDO = CommonUtil.getPersistence().get(META, new Criteria(Column.getColumn(META, "TABLE_NAME"), tableName, 0));
            Long startTime = null;
            for (Iterator<?> it = metaDO.getRows(META); it.hasNext();) {
                Row row = (Row) it.next();
                // Removes the active row and any row already pointing at the table's own name. The
                // START_TIME of the last such row becomes the moved copy's start, so its period
                // runs from then until now.
                if (Boolean.TRUE.equals(row.get("ACTIVE_TABLE")) || tableName.equalsIgnoreCase((String) row.get("LOOKUP_TABLENAME"))) {
                    startTime = row.get("START_TIME") == null ? null : ((Number) row.get("START_TIME")).longValue();
                    metaDO.deleteRow(row);
                }
            }
            // With no such row, the moved copy's period starts at 0.
            Row moved = metaRow(tableName, movedName, startTime == null ? 0L : startTime, now, false);
            // Size and id range are filled in before the row is added; a failed read leaves
            // TABLE_SIZE "-" or the ids unset and does not stop the move.
            describeMoved(connection, movedName, moved);
            metaDO.addRow(moved);
            // New active row: it starts now, and END_TIME 0 marks it open.
            metaDO.addRow(metaRow(tableName, tableName, now, 0L, true));
            // Any exception up to here is logged and returns false; statements already run stay in
            // effect.
            CommonUtil.getPersistence().update(metaDO);
            LOGGER.log(Level.INFO, "Moved table {0} to {1}", new Object[] {tableName, movedName});
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to move table " + tableName, e);
            return false;
        }
    }

    /** Recreates a missing table from the structure of one of its rotated copies. */
    public boolean createTable(String tableName) {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            // A table that already exists returns true without any change.
            if (tableExists(connection, tableName)) {
                return true;
            }
            String template = findTemplate(connection, tableName);
            if (template == null) {
                LOGGER.log(Level.WARNING, "No structure known to recreate table {0}", tableName);
                return false;
            }
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("CREATE TABLE " + tableName + " (LIKE " + template + " INCLUDING ALL)");
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to create table " + tableName, e);
            return false;
        }
    }

    /** True when the table exists or could be created like its rotated copies; false otherwise. */
    public boolean createNewTable(String tableName) {
        return createTable(tableName);
    }

    /**
     * The moved table's unique ids (START_INDEX..END_INDEX) and its size as shown ("8.0 KB"), which the archive reads;
     * a table without UNIQUE_ID keeps no ids.
     */
    private static void describeMoved(Connection connection, String movedName, Row moved) {
        // pg_total_relation_size gives bytes including indexes and TOAST data; getSizeStr turns
        // them into the shown text.
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT pg_total_relation_size('" + movedName + "')")) {
            rs.next();
            moved.set("TABLE_SIZE", CommonUtil.getSizeStr(rs.getLong(1)));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the size of " + movedName, e);
        }
        // COALESCE makes an empty copy give 0..0; a copy without UNIQUE_ID makes the query fail,
        // which is logged at FINE only.
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT COALESCE(MIN(UNIQUE_ID), 0), COALESCE(MAX(UNIQUE_ID), 0) FROM " + movedName)) {
            rs.next();
            moved.set("START_INDEX", rs.getLong(1));
            moved.set("END_INDEX", rs.getLong(2));
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "No unique ids in " + movedName, e);
        }
    }

    /**
     * Every new row starts with TABLE_SIZE "-"; only the moved copy's row is later overwritten by
     * describeMoved.
     */
    private static Row metaRow(String tableName, String lookupName, Long startTime, Long endTime, boolean active) {
        Row row = new Row(META);
        row.set("TABLE_NAME", tableName);
        row.set("LOOKUP_TABLENAME", lookupName);
        row.set("START_TIME", startTime);
        row.set("END_TIME", endTime);
        row.set("ACTIVE_TABLE", active);
        row.set("TABLE_SIZE", "-");
        return row;
    }

    /**
     * Probes names one by one from 1, so a gap is reused: with events_1 and events_3 present it
     * returns events_2.
     */
    private String nextLookupName(Connection connection, String tableName) throws Exception {
        int n = 1;
        while (tableExists(connection, tableName + "_" + n)) {
            n++;
        }
        return tableName + "_" + n;
    }

    /**
     * Prefers a copy listed in AUDMetaTable that is not the table itself and still exists, in the
     * data object's row order. Otherwise it tries "<table>_1", then "<table>_0", and returns null
     * when none exists.
     */
    private String findTemplate(Connection connection, String tableName) throws Exception {
        DataObject metaDO = CommonUtil.getPersistence().get(META, new Criteria(Column.getColumn(META, "TABLE_NAME"), tableName, 0));
        for (Iterator<?> it = metaDO.getRows(META); it.hasNext();) {
            String lookup = (String) ((Row) it.next()).get("LOOKUP_TABLENAME");
            if (lookup != null && !lookup.equalsIgnoreCase(tableName) && tableExists(connection, lookup)) {
                return lookup;
            }
        }
        for (String candidate : new String[] {tableName + "_1", tableName + "_0"}) {
            if (tableExists(connection, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    static boolean tableExists(Connection connection, String tableName) throws Exception {
        DatabaseMetaData metaData = connection.getMetaData();
        // Tries the exact, lower-case and upper-case spellings because getTables matches the name
        // as given, while the database may store it folded to one case.
        for (String name : new String[] {tableName, tableName.toLowerCase(), tableName.toUpperCase()}) {
            try (ResultSet rs = metaData.getTables(null, null, name, new String[] {"TABLE"})) {
                if (rs.next()) {
                    return true;
                }
            }
        }
        return false;
    }
}
