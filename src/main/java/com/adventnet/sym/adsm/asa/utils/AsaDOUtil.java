/*
 * Static facade over DataObjectUtilImpl that always supplies the ASA persistence handle, so
 * callers query ASA tables without passing one. Each method forwards its arguments unchanged and
 * returns the delegate's result. generateCriteria is the only method that does not pass the
 * persistence handle.
 */
package com.adventnet.sym.adsm.asa.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtilImpl;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Iterator;

public class AsaDOUtil {
    /**
     * Obtained once, when the class is initialized, and shared by every lookup method below. An
     * exception thrown here surfaces as a class initialization error on the first use of this
     * class.
     */
    private static final Persistence PERSISTENCE = CommonUtil.getAsaPersistence();

    public static DataObject getDataObject(String tableName, String critColumnName, Object critColumnValue,
            Integer condition) {
        return DataObjectUtilImpl.getDataObject(PERSISTENCE, tableName, critColumnName, critColumnValue, condition);
    }

    /**
     * Builds the criteria from table, column, value and condition without running a query. The
     * result can be passed to getDataObjectFromCriteria.
     */
    public static Criteria generateCriteria(String tableName, String critColumnName, Object critColumnValue,
            Integer condition) {
        return DataObjectUtilImpl.generateCriteria(tableName, critColumnName, critColumnValue, condition);
    }

    public static DataObject getDataObjectFromCriteria(String tableName, Criteria criteria) {
        return DataObjectUtilImpl.getDataObjectFromCriteria(PERSISTENCE, tableName, criteria);
    }

    public static DataObject getDataObjectByQuery(SelectQuery query) {
        return DataObjectUtilImpl.getDataObjectByQuery(PERSISTENCE, query);
    }

    public static Row getRowFromCrit(String tableName, String critColName, Object critVal, Integer condition) {
        return DataObjectUtilImpl.getRowFromCrit(PERSISTENCE, tableName, critColName, critVal, condition);
    }

    public static Iterator<Row> getRowsFromCrit(String tableName, String colName, Object value, Integer condition) {
        return DataObjectUtilImpl.getRowsFromCrit(PERSISTENCE, tableName, colName, value, condition);
    }
}
