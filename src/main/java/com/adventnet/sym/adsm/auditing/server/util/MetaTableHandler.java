/*
 * These helpers serve reports and upkeep across rotated event tables. getTableNames resolves each
 * ${TABLE:X} placeholder to the physical tables recorded in AUDMetaTable for the report period.
 * The two public sync methods share syncRotatedTables, which reads live and rotated column types
 * from result set metadata and issues ALTER TABLE statements. resetSQLErrTable and
 * getArchivedTableDetails are standalone queries on their own tables. toLong is shared parsing
 * that turns blank or bad values into null.
 */
package com.adventnet.sym.adsm.auditing.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * Reading across rotated event tables (see MoveRecreateTableHandler and AUDMetaTable), keeping the
 * rotated tables' columns in step with the live table, and the archive records
 * (AUDBackUpMetaTable).
 */
public final class MetaTableHandler {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static final String META = "AUDMetaTable";
    private static final String BACKUP_META = "AUDBackUpMetaTable";

    private MetaTableHandler() {
    }

    /**
     * For each ${TABLE:X} of the query, the physical tables of X whose period overlaps the report's
     * startTime..endTime (all of them when the report has no period); just X when it was never
     * rotated.
     */
    public static ArrayList getTableNames(String sql, HashMap inputParamsMap) {
        // Holds one String[] per distinct placeholder table, in the order each first appears in
        // the query.
        ArrayList<String[]> result = new ArrayList<>();
        if (sql == null) {
            return result;
        }
        // A missing or non-numeric bound becomes null, which leaves that side of the period open.
        Long from = toLong(inputParamsMap == null ? null : inputParamsMap.get("startTime"));
        Long to = toLong(inputParamsMap == null ? null : inputParamsMap.get("endTime"));
        Matcher matcher = ADAPSQLQueryUtil.TABLE_NAME_PATTERN.matcher(sql);
        ArrayList<String> seen = new ArrayList<>();
        while (matcher.find()) {
            String table = matcher.group(1);
            // Repeats are dropped without regard to case. The lookup uses the spelling of the
            // first occurrence.
            if (seen.contains(table.toLowerCase())) {
                continue;
            }
            seen.add(table.toLowerCase());
            ArrayList<String> names = new ArrayList<>();
            try {
                DataObject metaDO = CommonUtil.getPersistence().get(META, new Criteria(Column.getColumn(META, "TABLE_NAME"), table, 0));
                for (Iterator<?> it = metaDO.getRows(META); it.hasNext();) {
                    Row row = (Row) it.next();
                    Long start = toLong(row.get("START_TIME"));
                    Long end = toLong(row.get("END_TIME"));
                    // The row's START_TIME..END_TIME must meet the report period, and a null on
                    // either side counts as open. With a report period of 100..200, a row spanning
                    // 150..300 is kept, while a row spanning 10..90 is dropped because 90 < 100.
                    boolean overlaps = (to == null || start == null || start <= to) && (from == null || end == null || end >= from);
                    if (overlaps && row.get("LOOKUP_TABLENAME") != null) {
                        names.add((String) row.get("LOOKUP_TABLENAME"));
                    }
                }
            } catch (Exception e) {
                // A failed read leaves the names gathered so far; if there are none, the fallback
                // below applies.
                LOGGER.log(Level.WARNING, "Unable to read the rotated tables of " + table, e);
            }
            // The plain name is used both when X has no AUDMetaTable rows and when none of its
            // rows overlaps the period.
            if (names.isEmpty()) {
                names.add(table);
            }
            result.add(names.toArray(new String[0]));
        }
        return result;
    }

    /** Adds to each rotated table the columns that its live table has gained since it was rotated. */
    public static void addAddnColumnToDataTables() {
        syncRotatedTables(false);
    }

    /** Changes rotated tables' column types that differ from the live table's. */
    public static void updateColumnDataType() {
        syncRotatedTables(true);
    }

    /**
     * With types false, only missing columns are added. With types true, only existing columns
     * with a different type are changed.
     */
    private static void syncRotatedTables(boolean types) {
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            DataObject metaDO = CommonUtil.getPersistence().get(META, (Criteria) null);
            for (Iterator<?> it = metaDO.getRows(META); it.hasNext();) {
                Row row = (Row) it.next();
                String table = (String) row.get("TABLE_NAME");
                String lookup = (String) row.get("LOOKUP_TABLENAME");
                // Rows that point at themselves, and tables missing from the database, are skipped
                // so no ALTER is aimed at them.
                if (table == null || lookup == null || table.equalsIgnoreCase(lookup)
                        || !MoveRecreateTableHandler.tableExists(connection, table) || !MoveRecreateTableHandler.tableExists(connection, lookup)) {
                    continue;
                }
                Map<String, String> live = columns(connection, table);
                Map<String, String> rotated = columns(connection, lookup);
                // Any failed ALTER is caught by the outer catch, which ends the pass for all
                // remaining tables.
                try (Statement statement = connection.createStatement()) {
                    for (Map.Entry<String, String> column : live.entrySet()) {
                        String current = rotated.get(column.getKey());
                        if (current == null && !types) {
                            // The column name and type come straight from the live table's
                            // metadata, in the form built by columns(), such as "varchar(100)".
                            statement.executeUpdate("ALTER TABLE " + lookup + " ADD COLUMN " + column.getKey() + " " + column.getValue());
                        } else if (current != null && types && !current.equalsIgnoreCase(column.getValue())) {
                            statement.executeUpdate("ALTER TABLE " + lookup + " ALTER COLUMN " + column.getKey() + " TYPE " + column.getValue());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to bring the rotated tables in step", e);
        }
    }

    /** Column name (lower case) to its SQL type, e.g. "varchar(100)" or "int8". */
    private static Map<String, String> columns(Connection connection, String table) throws Exception {
        // Insertion order keeps the live table's column order, so added columns follow it. Names
        // are lower case, so a difference only in case is not treated as missing.
        Map<String, String> columns = new LinkedHashMap<>();
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT * FROM " + table + " WHERE 1=0")) {
            java.sql.ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String type = md.getColumnTypeName(i);
                int precision = md.getPrecision(i);
                // A length is added only for char types with a real precision. varchar with
                // precision 100 becomes "varchar(100)", while a precision of 0 or
                // Integer.MAX_VALUE keeps the bare name, so both tables compare the same way.
                if (type.toLowerCase().contains("char") && precision > 0 && precision < Integer.MAX_VALUE) {
                    type = type + "(" + precision + ")";
                }
                columns.put(md.getColumnName(i).toLowerCase(), type);
            }
        }
        return columns;
    }

    /** Empties the list of failed event-file loads (SQLErrTempFileDetails). */
    public static boolean resetSQLErrTable() {
        try {
            CommonUtil.getPersistence().delete("SQLErrTempFileDetails", null);
            // Reports success only when the delete throws nothing.
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to reset SQLErrTempFileDetails", e);
            return false;
        }
    }

    /** Archive records of the tables whose period overlaps from..to (epoch seconds). */
    public static DataObject getArchivedTableDetails(String from, String to, ArrayList<String> tableNames) throws DataAccessException {
        // tableNames must not be null. An empty or null from or to leaves that side open. A bound
        // that is not a number throws NumberFormatException to the caller.
        Criteria criteria = new Criteria(Column.getColumn(BACKUP_META, "TABLE_NAME"), tableNames.toArray(new String[0]), 8);
        if (from != null && !from.isEmpty()) {
            criteria = criteria.and(new Criteria(Column.getColumn(BACKUP_META, "END_TIME"), Long.parseLong(from), 4));
        }
        if (to != null && !to.isEmpty()) {
            criteria = criteria.and(new Criteria(Column.getColumn(BACKUP_META, "START_TIME"), Long.parseLong(to), 6));
        }
        return CommonUtil.getPersistence().get(BACKUP_META, criteria);
    }

    private static Long toLong(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        try {
            return Long.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
