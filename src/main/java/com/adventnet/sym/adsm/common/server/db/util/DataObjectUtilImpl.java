package com.adventnet.sym.adsm.common.server.db.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Most helpers here print and swallow exceptions, returning null instead of throwing.
 */
public class DataObjectUtilImpl {
    
  
    
    /**
     * Returns the data object of the given table matching a single column criteria
     * @param persistence
     * @param tableName
     * @param critColumnName
     * @param critColumnValue
     * @param condition
     * @return
     */
    public static DataObject getDataObject(Persistence persistence, String tableName, String critColumnName, Object critColumnValue, Integer condition){
        // Stays null if building the criteria or fetching throws, including a null condition.
        DataObject dataObject = null;
        try{
            Criteria criteria = generateCriteria(tableName,critColumnName,critColumnValue,condition);            
            dataObject = persistence.get(tableName, criteria);
        }catch(Exception e){
            e.printStackTrace();
        }
        return dataObject;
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
    public static Criteria generateSingleTableMultipleCriteria(String tableName, String[] critColumnNames, Object[] critColumnValues, int[] relOper,String logicalOp) {
        Criteria crit = null;
        Criteria crit1;
        // Arrays pair by index; values and relOper must be at least as long as critColumnNames. No
        // column names gives null. Criteria combine left to right: A, B, C with "or" give (A or B)
        // or C. logicalOp is read only from the second column on, and anything but "and" means or.
        for(int i=0; i< critColumnNames.length; i++) {

            crit1 = generateCriteria(tableName,critColumnNames[i],critColumnValues[i],relOper[i]);
            if(crit == null) {
                crit = crit1;
            }
            else{
                if(logicalOp.equalsIgnoreCase("and")){
                    crit = crit.and(crit1);
                }
                else{
                    crit = crit.or(crit1);
                }
            }

        }
        return crit;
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
    public static Criteria generateMultipleTableCriteria(String[] tableNames, String[] critColumnNames, Object[] critColumnValues, int[] relOper,String[] logicalOp){
        Criteria crit = null;
        Criteria crit1;
        // Every array is indexed by table position. logicalOp needs tableNames.length - 1 entries,
        // because entry i-1 joins criterion i to the result so far. Example: three tables with
        // {"and","or"} give (c0 and c1) or c2.
        for(int i=0; i< tableNames.length; i++) {

            crit1 = generateCriteria(tableNames[i],critColumnNames[i],critColumnValues[i],relOper[i]);
            if(crit == null) {
                crit = crit1;
            }
            else{
                if(logicalOp[i-1].equalsIgnoreCase("and")){
                    crit = crit.and(crit1);
                }
                else{
                    crit = crit.or(crit1);
                }
            }

        }
        return crit;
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
        Criteria criteria = null;
        try {
            // A null condition fails on intValue(); the exception is printed and then rethrown,
            // not swallowed.
            criteria = new Criteria( Column.getColumn(tableName, critColumnName) , critColumnValue , condition.intValue() );
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return criteria;
    }
    
    /**
     * Returns the data object of the given table for the given criteria
     * @param persistence
     * @param tableName
     * @param criteria
     * @return
     */
    public static DataObject getDataObjectFromCriteria(Persistence persistence, String tableName, Criteria criteria){
        DataObject dataObject = null;
        try{          
            dataObject = persistence.get(tableName, criteria);
        }catch(Exception e){
            e.printStackTrace();
        }
        return dataObject;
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
        // Returns null if the Join constructor throws.
        Join join = null;
        try{
        join = new Join(baseTableName, referenceTableName, baseTableColumns, referenceTableColumns, joinType);
        }catch(Exception e){
            e.printStackTrace();
        }
        return join;
    }
    
    /**
     * Get the data object using join operation
     * @param persistence
     * @param baseTableName
     * @param crit
     * @param joinList
     * @param selectColumnList
     * @return
     */
    public static DataObject getDataObjectWithJoin(Persistence persistence,String baseTableName,Criteria crit , ArrayList<Join> joinList,Hashtable<String,String> selectColumnList){
        DataObject dataObject = null;
        try{
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            
            // A null joinList or selectColumnList throws inside the try, so the method returns
            // null.
            for (Join join : joinList) {
                query.addJoin(join);
            }
            query.setCriteria(crit);
            
            ArrayList<Column> columnList = new ArrayList<Column>();
          
             // Keys are table names and values column names, so at most one column per table can
             // be selected.
             for(String key : selectColumnList.keySet()){
                columnList.add(Column.getColumn(key, selectColumnList.get(key)));
            }
            query.addSelectColumns(columnList);
            
            dataObject = getDataObjectByQuery(persistence, query);
        }catch(Exception e){
            e.printStackTrace();
        }
        return dataObject;
    }
    
    /**
     * Return data object by invoking the given query
     * @param persistence
     * @param query
     * @return
     */
    public static DataObject getDataObjectByQuery(Persistence persistence,SelectQuery query){
        // Any exception from the fetch yields null, so null does not tell a failure from a query
        // that ran.
        DataObject dataObject = null;
        try{
            dataObject = persistence.get(query);
        }catch(Exception e){
            e.printStackTrace();
        }
        return dataObject;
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
        ArrayList<Object> rowList = new ArrayList<Object>();
        // Exceptions propagate here, unlike the fetch helpers. One value per row in iteration
        // order; duplicates and nulls are kept.
        Iterator<?> it = dataObject.getRows(tableName);
        Row tableRow = null;

        while (it.hasNext()) {
            tableRow = (Row) it.next();
            rowList.add(tableRow.get(columnName));
        }
        return rowList;
    }
    
    public static Row getRowFromCrit(Persistence persistence,String tableName , String critColName , Object critVal, Integer condition){
        Row row = null;
        try{
            DataObject d = getDataObject(persistence, tableName, critColName, critVal, condition);
            // Only the first row is returned; null covers no match, an empty result and a failed
            // fetch alike.
            if(d != null && !d.isEmpty())
                row = d.getFirstRow(tableName);
        }catch(Exception e){
            e.printStackTrace();
        }
        return row;
    }
    
    public static Iterator<Row> getRowsFromCrit(Persistence persistence,String tableName , String column , Object value, Integer condition){
        Iterator<Row> rows = null;
        try{
            DataObject d = getDataObject(persistence, tableName, column, value, condition);
            // Null, not an empty iterator, when nothing matches or the fetch fails.
            if(d != null && !d.isEmpty())
                rows = d.getRows(tableName);
        }catch(Exception e){
            e.printStackTrace();
        }
        return rows;
    }

}
