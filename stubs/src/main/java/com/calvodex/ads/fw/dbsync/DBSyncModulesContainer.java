// Stands in for the directory products' data sync modules (com.calvodex.ads.fw.dbsync.DBSyncModulesContainer). Which
// columns of which tables are synced, and under what module and module column names, are rows of
// ADSDBSyncColumnDetails (TABLE_NAME, COLUMN_NAME, MODULE_NAME, MODULE_COLUMN_NAME, IS_UNIQUE, DATA_TYPE). Events wait
// in ADSDBSyncEvents (EVENT_ID, EVENT_DATA, CREATED_TIME, TARGET_PRODUCT_ID: null for every product) and the products
// they reached are rows of ADSDBSyncDistribution (EVENT_ID, PRODUCT_ID). The publisher is the product's class named in
// product.conf (product.dbsync_publisher), else PublisherImpl.
package com.calvodex.ads.fw.dbsync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DBSyncModulesContainer {

    private static final Logger LOGGER = Logger.getLogger("ADSDBSyncLogger");

    public static Publisher getPublisher() {
        String className = CommonUtil.getProductDetails().getProperty("product.dbsync_publisher");
        try {
            return className == null ? new PublisherImpl() : (Publisher) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Publisher " + className + " not made", e);
            return null;
        }
    }

    private static List<Row> columnDetails(Criteria criteria) {
        List<Row> rows = new ArrayList<>();
        try {
            DataObject dataObject = DataAccess.get("ADSDBSyncColumnDetails", criteria);
            Iterator it = dataObject.getRows("ADSDBSyncColumnDetails");
            while (it.hasNext()) {
                rows.add((Row) it.next());
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Sync column details not read", e);
        }
        return rows;
    }

    /** Synced table name to its module name. */
    public static Map<String, String> getTableModuleMap() {
        Map<String, String> map = new HashMap<>();
        for (Row row : columnDetails(null)) {
            map.put((String) row.get("TABLE_NAME"), (String) row.get("MODULE_NAME"));
        }
        return map;
    }

    /** The sync details of the column (TABLE_NAME, COLUMN_NAME, MODULE_NAME, MODULE_COLUMN_NAME ...), or null when not synced. */
    public static JSONObject getColumnSyncDetails(String tableName, String columnName) {
        List<Row> rows = columnDetails(new Criteria(Column.getColumn("ADSDBSyncColumnDetails", "TABLE_NAME"), tableName, 0)
                .and(new Criteria(Column.getColumn("ADSDBSyncColumnDetails", "COLUMN_NAME"), columnName, 0)));
        if (rows.isEmpty()) {
            return null;
        }
        JSONObject details = new JSONObject();
        Row row = rows.get(0);
        for (String column : row.getColumns()) {
            if (row.get(column) != null) {
                details.put(column, row.get(column));
            }
        }
        return details;
    }

    /** The table columns that identify a row of the module. */
    public static List<String> getUniqueTableColumnsForModule(String moduleName) {
        List<String> columns = new ArrayList<>();
        for (Row row : columnDetails(new Criteria(Column.getColumn("ADSDBSyncColumnDetails", "MODULE_NAME"), moduleName, 0))) {
            if (Boolean.TRUE.equals(row.get("IS_UNIQUE")) || "true".equalsIgnoreCase(String.valueOf(row.get("IS_UNIQUE")))) {
                columns.add((String) row.get("COLUMN_NAME"));
            }
        }
        return columns;
    }

    /** A column's value in the form the module carries it: booleans as true/false, the rest as text. */
    public static Object getColumnValue(String tableName, String columnName, String value, JSONObject columnSyncDetails) {
        if (value == null || JSONObject.NULL.toString().equals(value)) {
            return null;
        }
        if (columnSyncDetails != null && "BOOLEAN".equalsIgnoreCase(columnSyncDetails.optString("DATA_TYPE"))) {
            return String.valueOf(value.equals("1") || value.equalsIgnoreCase("true"));
        }
        return value;
    }

    /** Drops the events waiting for these products alone. */
    public static void resetSubscription(List<Long> productIds) {
        if (productIds.isEmpty()) {
            return;
        }
        try {
            DataAccess.delete(new Criteria(Column.getColumn("ADSDBSyncEvents", "TARGET_PRODUCT_ID"), productIds.toArray(), 8));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Subscriptions not reset", e);
        }
    }

    /** Forgets which events reached these products, so that they are sent again. */
    public static void resetDistribution(List<Long> productIds) {
        if (productIds.isEmpty()) {
            return;
        }
        try {
            DataAccess.delete(new Criteria(Column.getColumn("ADSDBSyncDistribution", "PRODUCT_ID"), productIds.toArray(), 8));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Distribution not reset", e);
        }
    }

    /** Publishes every row of the modules' tables (all modules when none is named) to the product; a row the publisher refuses
        costs no other. */
    public static void publishExistingData(Long productId, String[] moduleNames) {
        publish(productId, moduleNames);
    }

    /** Publishes every row of the modules' tables to every integrated product, as above. */
    public static void publishExistingData(String[] moduleNames) {
        publish(null, moduleNames);
    }

    private static void publish(Long productId, String[] moduleNames) {
        Set<String> modules = new LinkedHashSet<>(Arrays.asList(moduleNames));
        // A module's existing rows are those of its tables that hold a column identifying them (IS_UNIQUE); a table without
        // one (AaaUserStatus) is published as its changes, and its existing values with the identifying row (the login's).
        Set<String> tables = new LinkedHashSet<>();
        for (Row row : columnDetails(null)) {
            if (Boolean.TRUE.equals(row.get("IS_UNIQUE")) && (modules.isEmpty() || modules.contains(row.get("MODULE_NAME")))) {
                tables.add((String) row.get("TABLE_NAME"));
            }
        }
        for (String table : tables) {
            try {
                Publisher publisher = getPublisher();
                if (publisher == null) {
                    return;
                }
                Iterator it = DataAccess.get(table, (Criteria) null).getRows(table);
                while (it.hasNext()) {
                    Row row = (Row) it.next();
                    try {
                        publisher.addRow(row);
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Row of " + table + " not published: " + row, e);
                    }
                }
                DBSyncLogHandler.addEvent(publisher.getEventToPublish(), productId);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Rows of " + table + " not published", e);
            }
        }
    }
}
