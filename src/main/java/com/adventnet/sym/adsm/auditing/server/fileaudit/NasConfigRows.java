/*
 * Reads, writes and deletes rows of a table by one key column through the shared persistence, and
 * turns a row into a Hashtable, Properties, HashMap or JSONObject. Every converter builds on
 * toHashtable, so each one drops the columns whose value is null and gives an empty result for a
 * null row.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Rows of the NAS configuration tables (EMC, Hitachi, NetApp filers, clusters), which are kept by
 * one key column (the device's OBJECT_GUID, or the cluster id): read as maps, written from maps.
 */
public final class NasConfigRows {

    private NasConfigRows() {
    }

    /**
     * Fetches all rows matching the key but returns only the first; null when none match.
     */
    public static Row get(String table, String keyColumn, Object key) throws Exception {
        DataObject dataObject = CommonUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, keyColumn), key, 0));
        return dataObject.isEmpty() ? null : dataObject.getFirstRow(table);
    }

    public static ArrayList<Row> list(String table, String keyColumn, Object key) throws Exception {
        ArrayList<Row> rows = new ArrayList<>();
        // A null key passes no criteria at all. An Object[] key, as the callers pass for several
        // ids, gets a different comparator than a single value.
        Criteria criteria = key == null ? null : new Criteria(Column.getColumn(table, keyColumn), key, key instanceof Object[] ? 8 : 0);
        CommonUtil.getPersistence().get(table, criteria).getRows(table).forEachRemaining(r -> rows.add((Row) r));
        return rows;
    }

    /** Inserts or updates the row of the key with the values (columns named by the map's keys). */
    public static void save(String table, String keyColumn, Object key, Map<?, ?> values) throws Exception {
        DataObject dataObject = CommonUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, keyColumn), key, 0));
        boolean exists = !dataObject.isEmpty();
        Row row = exists ? dataObject.getFirstRow(table) : new Row(table);
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            // Null values are skipped, so on an update a null in the map leaves the stored column
            // as it was.
            if (entry.getValue() != null) {
                row.set(entry.getKey().toString(), entry.getValue());
            }
        }
        // This is set after the map's entries, so the key column always holds the key even when
        // the map names that column too.
        row.set(keyColumn, key);
        // An existing row is updated in place. Otherwise the new row is added, holding only the
        // non-null values and the key.
        if (exists) {
            dataObject.updateRow(row);
            CommonUtil.getPersistence().update(dataObject);
        } else {
            dataObject.addRow(row);
            CommonUtil.getPersistence().add(dataObject);
        }
    }

    public static void delete(String table, String keyColumn, Object key) throws Exception {
        // An array key selects the same comparator as in list, so several ids can be deleted in
        // one call.
        CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(table, keyColumn), key, key instanceof Object[] ? 8 : 0));
    }

    public static Hashtable<String, Object> toHashtable(Row row) {
        Hashtable<String, Object> table = new Hashtable<>();
        if (row != null) {
            for (String column : row.getColumns()) {
                // Hashtable rejects null values, so null columns are left out rather than stored.
                if (row.get(column) != null) {
                    table.put(column, row.get(column));
                }
            }
        }
        return table;
    }

    public static Properties toProperties(Row row) {
        Properties properties = new Properties();
        properties.putAll(toHashtable(row));
        return properties;
    }

    public static HashMap<String, Object> toMap(Row row) {
        return new HashMap<>(toHashtable(row));
    }

    public static JSONObject toJSON(Row row) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : toHashtable(row).entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }

}
