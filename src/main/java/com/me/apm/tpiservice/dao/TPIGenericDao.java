package com.me.apm.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.dao.TPICriteriaModel;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDaoInterface;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIJoinModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generic Data Access Object (DAO) implementation for RDB operations.
 * This class implements the TPIDaoInterface and provides methods for database operations
 * with security checks based on allowed tables.
 * 
 * The class maintains separate lists of tables for read/write and delete operations
 * to ensure proper access control.
 */
public class TPIGenericDao implements TPIDaoInterface{

    /**
     * Logger for DAO operations.
     * Logs messages to com.adventnet.opmanager.tpilogout.
     */
    private static final Logger RDBLOGOUT = Logger.getLogger("com.adventnet.opmanager.tpilogout");

    /**
     * List of tables that allow read and write operations.
     * These tables can be queried, updated, and have records added.
     */
    private final static List<String> READ_WRITE_ALLOWED_TABLES;
    
    /**
     * List of tables that allow delete operations.
     * These tables can have records deleted.
     */
    private final static List<String> DELETE_ALLOWED_TABLES;

    // Initialize the DAO by declaring the list of allowed read-write tables and tables 
    // that can have their records deleted subject to addition or deletion operations
    static {
        // Both lists are filled only in this block and are never changed by this class afterwards.
        // contains() compares with String.equals, so the match is exact and case-sensitive:
        // "itom_elements", or a name with surrounding spaces, is refused.
        READ_WRITE_ALLOWED_TABLES = new ArrayList<String>();
        // Every table added to DELETE_ALLOWED_TABLES is also in READ_WRITE_ALLOWED_TABLES.
        // ITOM_ELEMENT_TYPE, ITOM_ELEMENT_CATEGORY, ITOM_APPLICATIONS, RELATIONSHIP_TYPE,
        // RELATIONSHIP_MODULES and ITOM_ELEMENT_UNIQUEIDENTIFIER can be read and written but never
        // deleted from through this class.
        DELETE_ALLOWED_TABLES = new ArrayList<String>();

        // Read-write allowed tables
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_TYPE");
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_CATEGORY");
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENTS");
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_DETAILS");
        READ_WRITE_ALLOWED_TABLES.add("ITOM_APPLICATIONS");
        READ_WRITE_ALLOWED_TABLES.add("ITOM_RELATIONSHIPS");
        READ_WRITE_ALLOWED_TABLES.add("RELATIONSHIP_TYPE");
        READ_WRITE_ALLOWED_TABLES.add("RELATIONSHIP_MODULES");
        READ_WRITE_ALLOWED_TABLES.add("ITOM_RELATIONSHIP_MODULEMAPPING");
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_CATEGORY_MAPPING");
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_NAMES");
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_UNIQUEID_MAPPER");
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_MODULE_MAPPING");
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_CATEGORY_MODULE_MAPPING");
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_RESOURCE_MODULE_MAPPING");
        READ_WRITE_ALLOWED_TABLES.add("ITOM_ELEMENT_UNIQUEIDENTIFIER");
        // Delete-allowed tables (which could have overlapping entries)
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENTS");
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_DETAILS");
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_CATEGORY_MAPPING");
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_NAMES");
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_UNIQUEID_MAPPER");
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_MODULE_MAPPING");
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_CATEGORY_MODULE_MAPPING");
        DELETE_ALLOWED_TABLES.add("ITOM_ELEMENT_RESOURCE_MODULE_MAPPING");
        DELETE_ALLOWED_TABLES.add("ITOM_RELATIONSHIPS");
        DELETE_ALLOWED_TABLES.add("ITOM_RELATIONSHIP_MODULEMAPPING");
    }

    /**
     * Queries all records from a table with security checks.
     * 
     * @param tableName Name of the table to query
     * @param serviceObject Service object for security checks
     * @return List of maps containing the query results, or null if operation not allowed
     */
    public List<Map<String, Object>> queryRecord(String tableName, Object serviceObject) {
        // Check if the operation is allowed and proceed with the execution
        if (serviceObject instanceof TPIService && tableName != null && !tableName.isEmpty() && READ_WRITE_ALLOWED_TABLES.contains(tableName))
            return TPIQueryProcessor.queryRecords(tableName);
        // A null serviceObject fails the instanceof check, so a call without a TPIService is
        // always refused, here and in every other checked method. A refusal here returns null
        // without the warning the other methods log. Callers must check for null before iterating.
        return null;
    }

    /**
     * Queries records from a table with security checks.
     * 
     * @param tableName Name of the table to query
     * @param criteriaMap Map of criteria for the query
     * @param serviceObject Service object for security checks
     * @return List of maps containing the query results, or null if operation not allowed
     */
    public List<Map<String, Object>> queryRecordWithCriteria(String tableName, Map<String, Object> criteriaMap, Object serviceObject) {
        // Check if the operation is allowed and proceed with the execution
        if (serviceObject instanceof TPIService && tableName != null && !tableName.isEmpty() && READ_WRITE_ALLOWED_TABLES.contains(tableName))
            return TPIQueryProcessor.queryRecordsWithCriteria(tableName, criteriaMap);
        // A refused query is logged at WARNING and answered with null. Nothing is thrown, so the
        // caller sees only the null result.
        RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.queryRecordWithCriteria() | Query operation not allowed for table: " + tableName);
        return null;
    }

    /**
     * Queries records with custom criteria; not supported.
     * 
     * @param tableName Name of the table to query
     * @param tpiModelList List of custom criteria
     * @param serviceObject Service object for security checks
     * @return always an empty list
     */
    public List<Map<String, Object>> queryRecordWithCustomCriteria(String tableName, TPIModelList<TPICriteriaModel> tpiModelList, Object serviceObject) {
        // Returns the same empty list for any table, listed or not, so a caller cannot tell a
        // refused table from one with no matching rows. The list is immutable.
        return Collections.emptyList();
    }

    /**
     * Queries records with custom criteria and sorting; not supported.
     * 
     * @param tableName Name of the table to query
     * @param sortedColumn Column to sort by
     * @param ascending Whether to sort in ascending order
     * @param tpiModelList List of custom criteria
     * @param serviceObject Service object for security checks
     * @return always an empty list
     */
    public List<Map<String, Object>> sortedQueryRecordWithCustomCriteria(String tableName, String sortedColumn, boolean ascending, TPIModelList<TPICriteriaModel> tpiModelList,
                                                                         Object serviceObject) {
        return Collections.emptyList();
    }

    /**
     * Queries a specific column with criteria; not supported.
     * 
     * @param tableName Name of the table to query
     * @param criteriaMap Map of criteria for the query
     * @param columnName Name of the column to return
     * @param serviceObject Service object for security checks
     * @return always null
     */
    public Object queryColumnRecordWithCriteria(String tableName, Map<String, Object> criteriaMap, String columnName, Object serviceObject) {
        // Returns null for every input, without consulting the table lists.
        return null;
    }

    /**
     * Joins multiple tables and queries records with criteria; not supported.
     * 
     * @param tables Array of table names to join
     * @param criteriaModelList List of criteria for the query
     * @param joinModelList List of join conditions
     * @param serviceObject Service object for security checks
     * @return always null
     */
    public Map<String, Map<String, Object>> joinTablesAndQueryRecordWithCriteria(String[] tables, TPIModelList<TPICriteriaModel> criteriaModelList,
                                                                                 TPIModelList<TPIJoinModel> joinModelList, Object serviceObject) {
        // Always null, even for listed tables, so callers of this join must handle null.
        return null;
    }

    /**
     * Joins multiple tables and queries records.
     * 
     * @param tables Array of table names to join
     * @param tpiModelList List of join conditions
     * @param serviceObject Service object for security checks
     * @return List of maps containing the joined query results, or null if operation not allowed
     */
    public List<Map<String, Object>> joinTablesAndQueryRecord(String[] tables, TPIModelList<TPIJoinModel> tpiModelList, Object serviceObject) {
        // Check if the operation is allowed and proceed with the execution
        if (serviceObject instanceof TPIService && tables != null && tables.length > 0) {
            // Each name in the array is checked against the read-write list. One null, empty or
            // unlisted name refuses the whole join, and no query runs.
            for (String table : tables) {
                if (table == null || table.isEmpty() || !READ_WRITE_ALLOWED_TABLES.contains(table)) {
                    RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.joinTablesAndQueryRecord() | Query operation not allowed for table: " + table);
                    return null;
                }
            }
            return TPIQueryProcessor.joinTablesAndQueryRecord(tables, tpiModelList);
        }
        // Reached when the caller is not a TPIService, or tables is null or empty.
        RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.joinTablesAndQueryRecord() | Invalid input parameters | isTPIService: " + (serviceObject instanceof TPIService) + " | tables: " + tables); 
        return null;
    }

    /**
     * Updates records with security checks.
     * 
     * @param tableName Name of the table to update
     * @param updateValues Map of values to update
     * @param criteriaMap Map of criteria for the update
     * @param serviceObject Service object for security checks
     */
    public void updateRecord(String tableName, Map<String, Object> updateValues, Map<String, Object> criteriaMap, Object serviceObject) {
        // Check if the operation is allowed and proceed with the execution
        if (serviceObject instanceof TPIService && tableName != null && !tableName.isEmpty() && READ_WRITE_ALLOWED_TABLES.contains(tableName)) {
            // Null or empty criteria refuse the update, so this method never updates every row of
            // a table. The refusal is only logged; nothing is thrown.
            if (criteriaMap != null && !criteriaMap.isEmpty())
                TPIQueryProcessor.updateRecord(tableName, updateValues, criteriaMap);
            else
                RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.updateRecord() | No criteria provided for update operation");
            // Returning here means the "not allowed" warning below is logged only for calls that
            // failed the caller or table check, not for those that only lacked criteria.
            return;
        }
        // Reached for a non-TPIService caller or for a null, empty or unlisted table. Nothing is
        // thrown.
        RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.updateRecord() | Update operation not allowed for table: " + tableName); 
    }

    /**
     * Updates records with custom criteria; does nothing.
     * 
     * @param tableName Name of the table to update
     * @param updateValues Map of values to update
     * @param criteriaModel List of custom criteria
     * @param serviceObject Service object for security checks
     */
    public void updateRecordWithCustomCriteria(String tableName, Map<String, Object> updateValues, TPIModelList<TPICriteriaModel> criteriaModel, Object serviceObject) {
    }

    /**
     * Deletes records with security checks.
     * 
     * @param tableName Name of the table to delete from
     * @param criteria Map of criteria for the delete
     * @param serviceObject Service object for security checks
     */
    public void deleteRecord(String tableName, Map<String, Object> criteria, Object serviceObject) {
        // Check if the operation is allowed and proceed with the execution
        if (serviceObject instanceof TPIService && tableName != null && !tableName.isEmpty() && DELETE_ALLOWED_TABLES.contains(tableName))
            TPIQueryProcessor.deleteRecord(tableName, criteria);
        else
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.deleteRecord() | Delete operation not allowed for table: " + tableName);
    }

    /**
     * Adds a new record with security checks.
     * 
     * @param tableName Name of the table to add to
     * @param values Map of values to add
     * @param serviceObject Service object for security checks
     */
    public void addRecord(String tableName, Map<String, Object> values, Object serviceObject) {
        // Check if the operation is allowed and proceed with the execution
        if (serviceObject instanceof TPIService && tableName != null && !tableName.isEmpty() && READ_WRITE_ALLOWED_TABLES.contains(tableName))
            TPIQueryProcessor.addRecord(tableName, values);
        else
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.addRecord() | Add operation not allowed for table: " + tableName);
    }

    /**
     * Adds a new record and returns it.
     * 
     * @param tableName Name of the table to add to
     * @param values Map of values to add
     * @param serviceObject Service object for security checks
     * @return Map containing the added record, or null if operation not allowed
     */
    public Map<String, Object> addAndFetchRecord(String tableName, Map<String, Object> values, Object serviceObject) {
        // Check if the operation is allowed and proceed with the execution
        if (serviceObject instanceof TPIService && tableName != null && !tableName.isEmpty() && READ_WRITE_ALLOWED_TABLES.contains(tableName))
            return TPIQueryProcessor.addAndFetchRecord(tableName, values);
        // Null here means the caller or table check failed and no insert was attempted.
        RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.addAndFetchRecord() | Add operation not allowed for table: " + tableName); 
        return null;
    }

    /**
     * Adds multiple records with security checks.
     * 
     * @param tableName Name of the table to add to
     * @param values List of maps containing values to add
     * @param serviceObject Service object for security checks
     */
    public void addRecords(String tableName, List<Map<String, Object>> values, Object serviceObject) {
        // Check if the operation is allowed and proceed with the execution
        if (serviceObject instanceof TPIService && tableName != null && !tableName.isEmpty() && READ_WRITE_ALLOWED_TABLES.contains(tableName))
            TPIQueryProcessor.addRecords(tableName, values);
        else
            RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.addRecords() | Add operation not allowed for table: " + tableName);
    }

    /**
     * Queries specific columns with security checks.
     * 
     * @param tableName Name of the table to query
     * @param columnNames List of column names to return
     * @param serviceObject Service object for security checks
     * @return List of maps containing the query results, or null if operation not allowed
     */
    public List<Map<String, Object>> queryRecordWithColumns(String tableName, List<String> columnNames, Object serviceObject) {
        // Check if the operation is allowed and proceed with the execution
        if (serviceObject instanceof TPIService && tableName != null && !tableName.isEmpty() && READ_WRITE_ALLOWED_TABLES.contains(tableName))
            return TPIQueryProcessor.queryRecordsWithColumns(tableName, columnNames);
        // Null here means the caller or table check failed and no query ran.
        RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.queryRecordWithColumns() | Query operation not allowed for table: " + tableName); 
        return null;
    }

    /**
     * Adds records to multiple tables with security checks.
     * 
     * @param primaryTable Name of the primary table
     * @param foreignKeyColumn Name of the foreign key column
     * @param foreignTable Name of the foreign table
     * @param tableNamesVsColumnsAndValues Map of table names to their column values
     * @param serviceObject Service object for security checks
     * @return Map containing the added records, or null if operation not allowed
     */
    public Map<String, Object> addRecordToPrimaryAndForeignTables(String primaryTable, String foreignKeyColumn, String foreignTable,
                                                                 Map<String, Map<String, Object>> tableNamesVsColumnsAndValues, Object serviceObject) {
        // Check if the operation is allowed and proceed with the execution
        if (serviceObject instanceof TPIService && primaryTable != null && !primaryTable.isEmpty() && foreignKeyColumn != null && !foreignKeyColumn.isEmpty() &&
            foreignTable != null && !foreignTable.isEmpty() && READ_WRITE_ALLOWED_TABLES.contains(primaryTable) && READ_WRITE_ALLOWED_TABLES.contains(foreignTable))
            return TPIQueryProcessor.addRecordToPrimaryAndForeignTables(primaryTable, foreignKeyColumn, foreignTable, tableNamesVsColumnsAndValues);
        // Every condition must hold: a TPIService caller, a non-empty primary table, foreign key
        // column and foreign table, and both tables in the read-write list. If any one fails,
        // nothing is added to either table.
        RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.addRecordToPrimaryAndForeignTables() | Add operation not allowed for tables: " + primaryTable + ", " + foreignTable); 
        return null;
    }

    /**
     * Executes a custom query with security checks.
     * 
     * @param query SQL query to execute
     * @param params List of query parameters
     * @param serviceObject Service object for security checks
     * @return List of maps containing the query results, or null if operation not allowed
     */
    public List<Map<String, Object>> getQueryOutput(String query, List<Object> params, Object serviceObject) {
        // Check if the operation is allowed and proceed with the execution
        if (serviceObject instanceof TPIService && query != null && !query.isEmpty())
            return TPIQueryProcessor.getQueryOutput(query, params);
        // Refused calls log whether the caller was a TPIService and the query text as given, then
        // return null without running anything.
        RDBLOGOUT.log(Level.WARNING, "TPIGenericDao.getQueryOutput() | Invalid input parameters | isTPIService: " + (serviceObject instanceof TPIService) + " | query: " + query);
        return null;
    }
}
