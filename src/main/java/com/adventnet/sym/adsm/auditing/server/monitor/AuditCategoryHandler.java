/*
 * Reads the actions and report columns of the audit categories from the database on each call.
 * Every reader logs a failed read and returns what it gathered, possibly nothing, instead of
 * throwing. Report columns all come through columnRows sorted by COLUMN_ID, so each column map
 * keeps that order. Rows handed out whole become Hashtables of their non-null values.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The actions (AUDAction) and report columns (AUDReportColumns) of the audit categories.
 */
public class AuditCategoryHandler {

    private static final Logger LOGGER = Logger.getLogger("ReportLogger");
    private static final String COLUMNS = "AUDReportColumns";
    private static final AuditCategoryHandler INSTANCE = new AuditCategoryHandler();

    private AuditCategoryHandler() {
    }

    public static AuditCategoryHandler getInstance() {
        return INSTANCE;
    }

    /** Hashtables (ACTION_ID, ACTION_NAME, ACTION_DESCRIPTION, CATEGORY_ID) of the category's actions. */
    public ArrayList getActionsForCategory(Long categoryId) {
        ArrayList<Hashtable<String, Object>> actions = new ArrayList<>();
        try {
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAction",
                    new Criteria(Column.getColumn("AUDAction", "CATEGORY_ID"), categoryId, 0));
            for (Iterator<?> it = dataObject.getRows("AUDAction"); it.hasNext();) {
                // Each action row becomes a Hashtable of all its non-null columns, not only the
                // four named above.
                actions.add(toTable((Row) it.next()));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the actions of category " + categoryId, e);
        }
        return actions;
    }

    /** Every report column, by COLUMN_ID, as its column values. */
    public HashMap<Long, HashMap> getColumnsMap() {
        HashMap<Long, HashMap> columns = new HashMap<>();
        // A null category reads the columns of every category.
        for (Row row : columnRows(null)) {
            columns.put((Long) row.get("COLUMN_ID"), new HashMap<>(toTable(row)));
        }
        return columns;
    }

    /** The category's report columns in order: column name to display name (a resource key). */
    public HashMap getCategoryReportColumns(Long categoryId) {
        LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        for (Row row : columnRows(categoryId)) {
            // A repeated column name keeps its first position but takes the last display name.
            columns.put((String) row.get("COLUMN_NAME"), (String) row.get("COLUMN_DISPLAY_NAME"));
        }
        return columns;
    }

    /** The category's report columns: column name to its COLUMN_ID, for the report's filters. */
    public HashMap getCategoryElementMapColumns(Long categoryId) {
        LinkedHashMap<String, Long> columns = new LinkedHashMap<>();
        for (Row row : columnRows(categoryId)) {
            columns.put((String) row.get("COLUMN_NAME"), (Long) row.get("COLUMN_ID"));
        }
        return columns;
    }

    /** Reports of a category are sorted by event time unless the category has no such column. */
    public String getDeafultSortColumn(Long categoryId) {
        HashMap columns = getCategoryReportColumns(categoryId);
        // With no columns read, TIME_GENERATED is still returned; otherwise, when TIME_GENERATED
        // is absent, the column with the lowest COLUMN_ID is used.
        if (columns.isEmpty() || columns.containsKey("TIME_GENERATED")) {
            return "TIME_GENERATED";
        }
        return (String) columns.keySet().iterator().next();
    }

    private ArrayList<Row> columnRows(Long categoryId) {
        ArrayList<Row> rows = new ArrayList<>();
        try {
            Criteria criteria = categoryId == null ? null : new Criteria(Column.getColumn(COLUMNS, "CATEGORY_ID"), categoryId, 0);
            DataObject dataObject = CommonUtil.getPersistence().get(COLUMNS, criteria);
            dataObject.getRows(COLUMNS).forEachRemaining(r -> rows.add((Row) r));
            // COLUMN_ID values are compared as numbers, so 9 sorts before 10 whatever Number type
            // the row holds.
            rows.sort((a, b) -> Long.compare(((Number) a.get("COLUMN_ID")).longValue(), ((Number) b.get("COLUMN_ID")).longValue()));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the report columns of category " + categoryId, e);
        }
        return rows;
    }

    private static Hashtable<String, Object> toTable(Row row) {
        Hashtable<String, Object> table = new Hashtable<>();
        for (String column : row.getColumns()) {
            Object value = row.get(column);
            // Null values are left out because a Hashtable takes no null value, so callers see
            // such columns as absent.
            if (value != null) {
                table.put(column, value);
            }
        }
        return table;
    }
}
