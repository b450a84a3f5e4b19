package com.adventnet.sym.adsm.common.server.db.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Same helpers as DataObjectUtilImpl, bound to one shared persistence.
 */
public class DataObjectUtill {
 
    /**
     * Fetched once at class initialization and shared by every call; if getPersistence throws,
     * this class fails to initialize.
     */
    private static final Persistence PERSISTENCE = CommonUtil.getPersistence() ;
    
    /**
     * Returns the data object of the given table matching a single column criteria
     * @param tableName
     * @param critColumnName
     * @param critColumnValue
     * @param condition
     * @return
     */
    public static DataObject getDataObject(String tableName, String critColumnName, Object critColumnValue, Integer condition){
        // Null when the criteria or the fetch fails; exceptions are printed, not thrown.
        return DataObjectUtilImpl.getDataObject(PERSISTENCE, tableName, critColumnName, critColumnValue, condition);
    }
   
    /**
     * Method to form criteria for single table based on multiple column , used for 'or' ,'and' condition
     * @param tableName
     * @param critColumnNames
     * @param critColumnValues
     * @param relOper
     * @param logicalOp
     * @return
     */
    public static Criteria generateSingleTableMultipleCriteria(String tableName, String[] critColumnNames, Object[] critColumnValues, int[] relOper, String logicalOp) throws Exception{
        // Declares throws Exception though the delegate declares no checked exception, so callers
        // must still handle it.
        return DataObjectUtilImpl.generateSingleTableMultipleCriteria(tableName, critColumnNames, critColumnValues, relOper, logicalOp);
    }
    
    /**
     * Method used to generate criteria for multiple table based on their column , and 'and', 'or' condition
     * @param tableNames
     * @param critColumnNames
     * @param critColumnValues
     * @param relOper
     * @param logicalOp
     * @return
     */
    public static Criteria generateMultipleTableCriteria(String[] tableNames, String[] critColumnNames, Object[] critColumnValues, int[] relOper,String[] logicalOp) throws Exception{
        return DataObjectUtilImpl.generateMultipleTableCriteria(tableNames, critColumnNames, critColumnValues, relOper, logicalOp);
    }
    
    /**
     * Generate criteria for the given details
     * @param tableName
     * @param critColumnName
     * @param critColumnValue
     * @param condition
     * @return
     */
    public static Criteria generateCriteria(String tableName, String critColumnName , Object critColumnValue , Integer condition) {
        // A null condition causes a NullPointerException, which is rethrown to the caller.
        return DataObjectUtilImpl.generateCriteria(tableName, critColumnName, critColumnValue, condition);
    }
    
    /**
     * Returns the data object of the given table for the given criteria
     * @param tableName
     * @param criteria
     * @return
     */
    public static DataObject getDataObjectFromCriteria(String tableName, Criteria criteria){
        return DataObjectUtilImpl.getDataObjectFromCriteria(PERSISTENCE, tableName, criteria);
    }
    
    /**
     * Generate join operation for the given tables and columns
     * @param baseTableName
     * @param referenceTableName
     * @param baseTableColumns
     * @param referenceTableColumns
     * @param joinType
     * @return
     */
    public static Join generateJoin(String baseTableName, String referenceTableName, String baseTableColumns[], String referenceTableColumns[], int joinType){
        return DataObjectUtilImpl.generateJoin(baseTableName, referenceTableName, baseTableColumns, referenceTableColumns, joinType);
    }
    
    /**
     * Get the data object using join operation
     * @param baseTableName
     * @param crit
     * @param joinList
     * @param selectColumnList
     * @return
     */
    public static DataObject getDataObjectWithJoin(String baseTableName,Criteria crit , ArrayList<Join> joinList,Hashtable<String,String> selectColumnList){
        // Null if any join, column or fetch step throws.
        return DataObjectUtilImpl.getDataObjectWithJoin(PERSISTENCE, baseTableName, crit, joinList, selectColumnList);
    }
    
    /**
     * Return data object by invoking the given query
     * @param query
     * @return
     */
    public static DataObject getDataObjectByQuery(SelectQuery query){
        return DataObjectUtilImpl.getDataObjectByQuery(PERSISTENCE, query);                
    }
    
    /**
     * Get the value of give column-> the given table details in the data object
     * @param dataObject
     * @param tableName
     * @param columnName
     * @return
     * @throws Exception
     */
    public static ArrayList<Object> getColumnValuesFromDO(
            DataObject dataObject, String tableName, String columnName)
            throws Exception {
        return DataObjectUtilImpl.getColumnValuesFromDO(dataObject, tableName, columnName);
    }
    
    public static Row getRowFromCrit(String tableName , String critColName, Object critVal, Integer condition){
        return DataObjectUtilImpl.getRowFromCrit(PERSISTENCE, tableName, critColName, critVal, condition);
    }
    
    /**
     * Like getColumnValuesFromDO, but each value appears once, in the order first seen; null
     * counts as one value.
     */
    public static ArrayList<Object> getDistinctColumnValuesFromDO(
            DataObject dataObject, String tableName, String columnName)
            throws Exception {
        ArrayList<Object> rowList = new ArrayList<Object>();
        Iterator<Row> it = dataObject.getRows(tableName);
        Row tableRow = null;

        while (it.hasNext()) {
            tableRow = it.next();
            // contains() compares with equals() over the whole list, so the cost grows with rows
            // times distinct values.
            if(!rowList.contains(tableRow.get(columnName))) { 
            rowList.add(tableRow.get(columnName));
            }
        }
        return rowList;
    }
    
    /**
     * Null rather than an empty iterator when nothing matches or the fetch fails.
     */
    public static Iterator<Row> getRowsFromCrit(String tableName , String colName, Object value , Integer condition){
        return DataObjectUtilImpl.getRowsFromCrit(PERSISTENCE, tableName, colName, value, condition);
    }
}
