/*
 * Static helpers that run SQL on connections taken from RelationalAPI and turn the results into
 * report rows, counts, tables or JSON. getRows is the report path: for every result row and every
 * configured column it looks up a ColumnTransformer and stores the transformed value, and it may
 * expand one row into several sub-report rows. Most helpers open their own connection and release
 * the result set, statement and connection in a finally block, often through close or closePrep.
 * executeQuery and executeSelectQuery instead run on a statement the caller owns and leave all
 * closing to that caller. copyDataToDB and copyDataToFile stream files through PostgreSQL COPY on
 * the physical connection, and bulkInsertIntoSQLServer loads delimited files with SQL Server bulk
 * copy.
 */
package com.adventnet.sym.adsm.common.server.sql;

import com.adventnet.cp.WrappedConnection;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.transformers.ColumnTransformer;
import com.adventnet.sym.adsm.auditing.server.transformers.ColumnTransformerAPI;
import com.adventnet.sym.adsm.auditing.server.useractivity.UserActivityUtil;
import com.adventnet.sym.adsm.common.server.util.MssqlUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.microsoft.sqlserver.jdbc.SQLServerBulkCSVFileRecord;
import com.microsoft.sqlserver.jdbc.SQLServerBulkCopy;
import com.microsoft.sqlserver.jdbc.SQLServerBulkCopyOptions;
import com.zoho.cp.LogicalConnection;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;

/**
 * This class is used to get the list of row objects from the ResultSet.
 * 
 */
public class QueryUtil {

    /**
     * Logger for query text, timings and failures, mostly at FINE and INFO.
     */
    private static Logger logger = Logger.getLogger(QueryUtil.class.getName());
    /**
     * Named logger that is written to only when a SQL Server bulk load fails.
     */
    private static Logger reportLogger = Logger.getLogger("ReportLogger");

    /**
     * Runs the report query and returns one entry per output row. When isEmber is true each entry
     * is a HashMap whose "columnValues" key holds a list of per-column value maps. When isEmber is
     * false each entry is itself a list of cloned column maps that carry "COLUMN_VALUE". The
     * caller's inputParams is changed along the way: keys are removed and added, and the map is
     * passed to transformers.
     */
    public static ArrayList getRows(String query, ArrayList columnsList,
            HashMap inputParams, Boolean isEmber) throws Exception {
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        ArrayList rowsList = new ArrayList();

        try {

            ColumnTransformer columnTransformer = null;
            ArrayList columnValuesList = null;
            // Read once per call and copied into every column map as "timeZoneId", so all columns
            // of the report share one zone.
            String timeZoneId = TimeUtil.getTimeZoneId();

            // The Ember branch builds display maps (columnValue, columnalias, visible, bgcolumn,
            // escapehtml, isData), and its multi-row columns can turn one database row into
            // several output rows.
            if (isEmber) {
                RelationalAPI relAPI = RelationalAPI.getInstance();
                connection = relAPI.getConnection();
                statement = connection.createStatement();
                resultSet = executeQuery("Report ", statement, query);

                // columnValuesList is rebuilt for each row and filled column by column. When a
                // multi-row column is reached, it holds only the columns listed before that
                // column.
                while (resultSet.next()) {
                    columnValuesList = new ArrayList();
                    HashMap rowMap = new HashMap();
                    // When this ends true, the row's own map is not added to rowsList; only the
                    // sub-report rows built from it are added.
                    boolean isMultiRow = false;

                    for (Iterator iter = columnsList.iterator(); iter
                            .hasNext();) {

                        HashMap columnMap = (HashMap) iter.next();
                        HashMap valueMap = new HashMap();

                        Long columnConfId = (Long) columnMap
                                .get("COLUMN_CONF_ID");
                        // The transformer is chosen by the column's COLUMN_CONF_ID. The branches
                        // below then test the transformer's simple class name, not its type.
                        columnTransformer = ColumnTransformerAPI.getInstance()
                                .getColumnTransformer(columnConfId);

                        String className = columnTransformer.getClass()
                                .getSimpleName();
                        // Any MultiRowTransformer column marks the row as multi-row, even one
                        // whose alias is not USER_SID. Such a column is still transformed in the
                        // ordinary branch, but the row itself is then left out of rowsList.
                        if (className.equals("MultiRowTransformer")) {
                            isMultiRow = true;
                        }
                        // Only a MultiRowTransformer on the USER_SID alias, or a
                        // StartShutdownTransformer, expands the row into sub-report rows.
                        if ((className.equals("MultiRowTransformer") && columnMap
                                .get("COLUMNALIAS").toString()
                                .equals("USER_SID"))
                                || (className.equals("StartShutdownTransformer"))) {
                            isMultiRow = true;
                            String USER_SID = (String) columnMap
                                    .get("COLUMNALIAS");
                            Object columnValue = resultSet.getObject(USER_SID);
                            ArrayList multiRowsList = null;

                            // The flag is removed from the shared inputParams before the
                            // sub-report is fetched, so it stays absent for the rest of this call
                            // and for the caller.
                            inputParams.remove("allObjectSelected");
                            // StartShutdownTransformer supplies the sub-rows itself, and its
                            // return value must be an ArrayList of row maps that each have a
                            // "columnValues" list.
                            if (className.equals("StartShutdownTransformer")) {
                                multiRowsList = (ArrayList) columnTransformer
                                        .transformColumn(columnMap, resultSet,
                                                columnsList, null, valueMap,
                                                isEmber, inputParams);
                            } else {

                                // The current row's USER_SID value is stored in inputParams so the
                                // sub-report query can filter on it. A null column value here
                                // throws and ends the whole call in the catch block.
                                inputParams.put("USER_SID",
                                        columnValue.toString());

                                Long subReportCVId = (Long) columnMap
                                        .get("SUBREPORT_CV_ID");
                                // Fetches the sub-report named by SUBREPORT_CV_ID, sorted by
                                // TIME_GENERATED descending; the zeros and nulls are passed
                                // unchanged to getReportRows.
                                multiRowsList = AuditReportAPI
                                        .getInstance()
                                        .getReportRows(subReportCVId, null,
                                                inputParams, "TIME_GENERATED",
                                                "desc", 0, 0, null, 0,
                                                (Boolean) true);
                            }

                            /*
                             * Here we will get the column values MultiRowsList
                             * list from the database. In this the size of the
                             * MultiRowsList will be the number of rows present
                             * in the sub-report and the each column details for
                             * the particular row will get added to
                             * the-columnValuesList (each row per object).
                             */

                            for (int i = 0; i < multiRowsList.size(); i++) {
                                // Restarts at 0 for each sub-report row, so the main row's columns
                                // are placed at the front of that row in their original order. For
                                // example, main columns A and B before a sub-row holding X and Y
                                // give A, B, X, Y.
                                int multiRowIndex = 0;
                                for (Iterator itr = columnValuesList.iterator(); itr
                                        .hasNext();) {

                                    // Here the HashMap will have the
                                    // columnValue, columnalias, visble and
                                    // isData...
                                    HashMap objectSinceMultiRowValuesMap = (HashMap) itr
                                            .next();
                                   
                                    /*
                                     * Here the objectSinceMultiRowValuesMap Map
                                     * is having the same data as the
                                     * columnValuesList for the particular index.
                                     * But Since we are going do a modification
                                     * for the map, in which when the MultiRow is
                                     * present, we don't want to modify the main
                                     * reference, rather we need another piece of
                                     * data.
                                     */
                                    Iterator itrMap = objectSinceMultiRowValuesMap
                                            .entrySet().iterator();
                                    
                                    /*
                                     * This objectSinceMultiRowMap list will have the columns
                                     * that consists of the first row (columnValuesList) plus 
                                     * the row values from the sub-report. These two values 
                                     * combinations will combine into the objectSinceMultiRowMap
                                     * and then we need to add this object to the rowsList when
                                     * we do the return of the rowsList to the calling method.
                                     */
                                    HashMap objectSinceMultiRowMap = new HashMap();
                                    
                                    /*
                                     * While Iterating through the HashMap, we are not able to modify 
                                     * the existing values, as well as we can't add new row to an object 
                                     * while iterating, hence we copy the values to the new hashMap 
                                     */
                                    while (itrMap.hasNext()) {
                                        Map.Entry pairs = (Map.Entry) itrMap
                                                .next();
                                        objectSinceMultiRowMap.put(
                                                pairs.getKey(), pairs.getValue());
                                    }

                                    // The copied main-row columns are always marked as data, even
                                    // when the original column was a checkbox column with isData
                                    // false.
                                    objectSinceMultiRowMap.put("isData", true);

                                    /*
                                     * Here for the first time, we need to get
                                     * all values from (i=0), but after that we
                                     * clear the columnValue.
                                     */
                                    
                                    if (i != 0) {
                                        // From the second sub-row on, the main row's values are
                                        // blanked. For three sub-rows, the main values show only
                                        // on the first one and rows two and three show empty cells
                                        // under those columns.
                                        objectSinceMultiRowMap.put("columnValue",
                                                "");
                                        
                                        objectSinceMultiRowMap.put(
                                                "columnalias",
                                                objectSinceMultiRowMap
                                                        .get("columnalias"));
                                    }

                                    objectSinceMultiRowMap.put("visible", objectSinceMultiRowMap.get("visible"));
                                    objectSinceMultiRowMap.put("bgcolumn", objectSinceMultiRowMap.get("bgcolumn"));
                                    objectSinceMultiRowMap.put("escapehtml", objectSinceMultiRowMap.get("escapehtml"));
                                    /*
                                     * The copied column is inserted into the
                                     * sub-report row's column values at
                                     * multiRowIndex, so the main row's columns
                                     * come before the sub-report columns.
                                     */
                                    HashMap multiRowMap = (HashMap)multiRowsList.get(i);
                                    ArrayList<HashMap> multiRowsListNew = (ArrayList)multiRowMap.get("columnValues");

                                    // Inserting into the sub-row's own list changes the maps
                                    // returned by the transformer or getReportRows; these same
                                    // maps are then appended to rowsList below.
                                    multiRowsListNew.add(multiRowIndex,objectSinceMultiRowMap);
                                    multiRowIndex++;

                                }
                            }
                            
                            /*
                             * Since our column values are now containing more number of rows,
                             * we can't set this as the columnValuesList, we need to append 
                             * this values to the rowsList below the first row of the list, which 
                             * contains all the values plus the first sub-report value. 
                             */
                            rowsList.addAll(multiRowsList);
                        } else {

                            // VIEWNAME is the key tested for the checkbox marker, while
                            // COLUMNALIAS is what gets stored as columnalias further down.
                            Object columnalias = columnMap
                                    .get("VIEWNAME");
                            // A checkbox column is flagged with isData false so that the display
                            // can tell it apart from real data cells.
                            if ("isCheckBox".equals(columnalias)) {
                                valueMap.put("isCheckBox", true);
                                valueMap.put("isData", false);

                            } else {
                                valueMap.put("isData", true);
                            }

                            // Written into the shared column definition itself, so the value stays
                            // on columnMap for later rows and later calls that reuse columnsList.
                            columnMap.put("timeZoneId", timeZoneId);
                            if (inputParams.get("objectClass") != null) {
                                columnMap.put("objectClass", inputParams
                                        .get("objectClass").toString());
                            }
                            
                            // Only the UserLogonActivityTransformer on the USERNAMETEMP alias
                            // receives the full input parameters through the column map in this
                            // branch.
                            if ((columnTransformer.getClass().getSimpleName().equals("UserLogonActivityTransformer"))
                            	&& (columnMap.get("COLUMNALIAS").toString().equals("USERNAMETEMP"))) {
                            	columnMap.put("INPUT_PARAMS",inputParams);
                            }
                            
                            // The transformer may read any column of the current result row and
                            // may also write into valueMap before the display keys are set below.
                            Object columnValue = columnTransformer
                                    .transformColumn(columnMap, resultSet,
                                            columnsList, null, valueMap,
                                            isEmber, inputParams);

                            /*
                             * Null values are replaced with '-'...
                             */
                            if (columnValue == null) {
                                columnValue = "-";
                            }
                            valueMap.put("columnValue", columnValue);
                            valueMap.put("columnalias", columnMap.get("COLUMNALIAS"));
                            valueMap.put("visible", columnMap.get("VISIBLE"));
                            valueMap.put("bgcolumn", columnMap.get("BGCOLUMN"));
                            valueMap.put("escapehtml", columnMap.get("ESCAPE_HTML"));
                            columnValuesList.add(valueMap);
                        }
                    }
                    // A row with no multi-row column is added as a single map. A multi-row row was
                    // already added as its sub-rows.
                    if (!isMultiRow) {
                        rowMap.put("columnValues", columnValuesList);
                        rowsList.add(rowMap);
                    }
                }
            } else {

                // The non-Ember branch keeps the raw column definition shape and adds the
                // transformed value to a copy of it.
                RelationalAPI relAPI = RelationalAPI.getInstance();
                connection = relAPI.getConnection();
                statement = connection.createStatement();
                resultSet = executeQuery("Report ", statement, query);

                while (resultSet.next()) {
                    // Each row becomes a list of column maps, one per entry of columnsList and in
                    // the same order.
                    columnValuesList = new ArrayList();
                    for (Iterator iter = columnsList.iterator(); iter.hasNext();) {

                        HashMap columnMap = (HashMap) iter.next();
                        // A shallow clone per row, so COLUMN_VALUE and any writes the transformer
                        // makes to the clone do not leak into the shared definition or into other
                        // rows.
                        HashMap clonedColumnMap = (HashMap) columnMap.clone();

                        Long columnConfId = (Long) columnMap
                                .get("COLUMN_CONF_ID");
                        columnTransformer = ColumnTransformerAPI.getInstance()
                                .getColumnTransformer(columnConfId);
                        // INPUT_PARAMS is attached unless the report's CV_ID appears in
                        // UserActivityUtil's list. It is set on the shared columnMap, so it stays
                        // there once added.
                        if (inputParams.get("CV_ID") == null || !UserActivityUtil.getInstance().getCvIdList().contains(inputParams.get("CV_ID"))) {
                            columnMap.put("INPUT_PARAMS", inputParams);
                        }
                        columnMap.put("timeZoneId", timeZoneId);
                        // The transformer gets a fresh shallow copy of inputParams for each
                        // column, so changes it makes to the top-level keys do not reach other
                        // columns or the caller.
                        clonedColumnMap.put(
                                "COLUMN_VALUE",
                                columnTransformer.transformColumn(columnMap,
                                        resultSet, columnsList, null,
                                        clonedColumnMap, isEmber, (HashMap) inputParams.clone()));

                        columnValuesList.add(clonedColumnMap);
                    }
                    // Unlike the Ember branch, the row is added as a bare list and not wrapped in
                    // a map.
                    rowsList.add(columnValuesList);
                }
            }

        } catch (Exception e) {
            // Errors are rethrown only when inputParams holds catchException equal to "false",
            // ignoring case. Otherwise the stack trace is printed and the rows gathered before the
            // failure are returned.
            if (inputParams.containsKey("catchException") && inputParams.get("catchException").toString().equalsIgnoreCase("false")) {
                throw e;
            }
            e.printStackTrace();
        } finally {
            // Each resource is closed in its own try, so a failure closing the result set does not
            // keep the statement or connection open.
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rowsList;
    }

    /**
     * Same as getRowsCount except that a failure returns -2 instead of 0, which lets a monitoring
     * caller tell an error from an empty count.
     */
    public static int getRowsCountMonitor(String query) {
        Integer count = 0;
        try {
            count = getRowsCountX(query);
        } catch (Exception e) {
        	count=-2;
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns 0 both when the query counts nothing and when it fails, because the exception is
     * only printed.
     */
    public static int getRowsCount(String query) {
        Integer count = 0;
        try {
            count = getRowsCountX(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Sums the first column of every row, so a count query that returns several rows, for example
     * 3 and 4, yields 7. No rows gives 0.
     */
    public static int getRowsCountX(String query) throws Exception {
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        Integer count = 0;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            connection = relAPI.getConnection();
            statement = connection.createStatement();
            // Rewriting the quotes here and again inside executeQuery gives the same text, because
            // the "&quot;" it inserts contains no double quote for a second pass to change.
            query = escape(query);
            resultSet = executeQuery("Report Count", statement, query);

            while (resultSet.next()) {
                count = count + resultSet.getInt(1);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            QueryUtil.close(resultSet, statement, connection);
        }

        return count;
    }

    /**
     * Closes in the order result set, statement, connection; each is optional and any close
     * failure is only printed.
     */
    public static void close(ResultSet resultSet, Statement statement,
            Connection connection) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same order and handling as close, for a PreparedStatement.
     */
    public static void closePrep(ResultSet resultSet,
            PreparedStatement pstatement, Connection connection) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            if (pstatement != null) {
                pstatement.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs one statement on its own connection and reports the outcome as true or false. The
     * exception is printed, not thrown, and the connection is released in either case.
     */
    public static boolean executeSingleQuery(String name, String query) {
        Connection connection = null;
        Statement statement = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            logger.log(Level.INFO, "Executing Query :: " + query);
            statement.execute(query);
            return Boolean.TRUE;

        } catch (Exception e) {
            logger.log(Level.INFO,
                "Problem while executing the query: " + query);
            e.printStackTrace();
        } finally {
            QueryUtil.close(null, statement, connection);
        }
        return Boolean.FALSE;
    }
    
    /**
     * Replaces every double quote with the literal text "&quot;". Every string passed to
     * executeQuery goes through this, so a SQL statement that relies on double-quoted identifiers
     * reaches the database changed.
     */
    public static String escape(String query) {
    	query = query.replaceAll("\"", "&quot;");
    	return query;
    }

    /**
     * The value as a criterion's text: the data layer reads '*' in a LIKE value as "any text", so each '*' of the value
     * is escaped with a backslash to match itself. A null value stays null.
     */
    public static String mickeyCriteriaEscape(String value) {
        return value == null ? null : value.replace("*", "\\*");
    }

    /**
     * Runs sql on the caller's statement and hands back the open result set; the caller must close
     * the result set and statement. Failures are logged and rethrown wrapped in a new Exception
     * whose cause is the original.
     */
    public static ResultSet executeQuery(String name, Statement statement,
            String sql) throws Exception {
        ResultSet resultSet = null;
        try {
            long queryTime = System.currentTimeMillis();
            // The escaped text is what gets executed and logged.
            sql = escape(sql);
            logger.log(Level.FINE, "Executing query [{0}] for [{1}]", new Object[]{sql,name});
            resultSet = statement.executeQuery(sql);
            queryTime = System.currentTimeMillis() - queryTime;
            logger.log(
                Level.FINE,
                "Time taken for executing query [{0}] for [{1}] time taken is [{2}]",
                new Object[]{sql, name, queryTime});
            return resultSet;
        } catch (Exception e) {
            logger.log(Level.INFO, "executeQuery exception... SQL is " + sql);
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    /**
     * Binds values to the prepared statement's parameters in order and runs it; the sql argument
     * is not read. The returned result set stays open for the caller to close.
     */
    public static ResultSet executeSelectQuery(String name,
            PreparedStatement statement, String sql, Object... values)
            throws Exception {
        logger.info("Into Prepared statement for Select Query");
        ResultSet resultSet = null;
        try {
            long queryTime = System.currentTimeMillis();
            int i = 0;
            // JDBC parameters start at 1, so the first value goes to parameter 1. If fewer values
            // are given than placeholders, the query fails when it runs.
            for (Object value : values) {
                i++;
                statement.setObject(i, value);
            }
            logger.log(Level.FINE, "Executing query [{0}] for [{1}]", new Object[]{statement.toString(), name});
            resultSet = statement.executeQuery();
            queryTime = System.currentTimeMillis() - queryTime;
            logger.log(
                    Level.FINE,
                    "Time taken for executing query [{0}] for [{1}] time taken is [{2}]",
                    new Object[]{statement.toString(), name, queryTime});
            return resultSet;
        } catch (Exception e) {
            logger.log(Level.INFO, "executeQuery exception... SQL is " + statement.toString());
            e.printStackTrace();
            throw new Exception(e);
        }
    }

    /**
     * Opens a connection, runs sql through the three-argument overload and always closes it again.
     * A failure is printed and gives a count of 0, so despite the throws clause the error does not
     * reach the caller.
     */
    public static int executeUpdate(String name, String sql) throws Exception {
        int count = 0;
        Connection connection = null;
        Statement statement = null;
        String expMessage = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            statement = connection.createStatement();
            count = executeUpdate(name, statement, sql);
        } catch (Exception e) {
            e.printStackTrace();
            expMessage = e.getMessage();
        } finally {
            QueryUtil.close(null, statement, connection);
        }
        return count;        
    }
    
    /**
     * Uses execute rather than executeUpdate, so a statement of any kind can run on the caller's
     * statement.
     */
    public static int executeUpdate(String name, Statement stmt, String sql) throws Exception {
        int count = 0;

        try {
            long intime2 = System.currentTimeMillis();
            logger.log(Level.FINE,"Executing query [{0}] for [{1}]", new Object[]{sql,name});
            boolean result = stmt.execute(sql);
            // execute returns true when the statement produced a result set. In that case no
            // update count is read and 0 is returned.
            if (!result) {
                count = stmt.getUpdateCount();
            }
            intime2 = System.currentTimeMillis() - intime2;
            logger.log(Level.FINE,"Time taken for executing query [{0}] for [{1}] time taken is [{2}]", new Object[]{sql,name,intime2});
            return count;
        } catch (Exception e) {
            logger.log(Level.INFO, "executeUpdate exception... SQL is " + sql);
            e.printStackTrace();
            throw new Exception(e);
        }
    }
    /**
     * Runs an ad hoc query and returns a Hashtable with "header" (column labels),
     * "headerTableName" and "tabular" (one Vector of string values per row). A null query returns
     * null. On failure the collected parts are returned with an added "errorMessage" instead of
     * being thrown.
     */
    public static Hashtable executeQuery(String checkStr) throws Exception {// No I18N

        if (checkStr == null) {
            return null;
        }
        Connection conn = null;
        ResultSet rs = null;
        Statement stmt = null;
        Hashtable returnHash = new Hashtable();
        Vector dataVector = new Vector();// contains vector with columnvalues.
        Vector headerVector = new Vector();// contains all the columnnames.
        Vector headerTableNameVector = new Vector();// contains all the
                                                    // tablenames.
        returnHash.put("header", headerVector);// No I18N
        returnHash.put("headerTableName", headerTableNameVector);// No I18N
        returnHash.put("tabular", dataVector);// No I18N
        // Row cap for ad hoc queries. Because the check runs before a row is added, up to 501 rows
        // are collected, and the exception comes when a 502nd row is read.
        int rowCount = 500;
        try {
        	conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(checkStr);
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int columnCount = rsMetaData.getColumnCount();
            boolean[] isPasswordField = new boolean[columnCount];
            for (int i = 1; i <= columnCount; i++) {
                String header = rsMetaData.getColumnLabel(i).trim();
                headerVector.addElement(header);
                // Any column whose trimmed label equals "password", ignoring case, has its values
                // replaced by a fixed mask in every row.
                isPasswordField[i-1] = header.equalsIgnoreCase("password"); // No I18N
                String headerTableName = rsMetaData.getTableName(i).trim();
                headerTableNameVector.addElement(headerTableName);
            }
            int rowsReturned = 0;
            while (rs.next()) {
                // Throwing here lands in the catch below, so the caller receives the rows read so
                // far together with this message as errorMessage.
                if (rowsReturned > rowCount) {
                    throw new Exception("Number of rows exceeds " + rowCount + ". Please use limit to ensure that no more than " + rowCount + " rows are returned");
                }
                Vector tempVect = new Vector();
                for (int ii = 1; ii <= columnCount; ii++) {
                    if(isPasswordField[ii-1]){
                        tempVect.addElement("********");
                    }else{
                        String str = rs.getString(ii);
                        tempVect.addElement(str);
                    }
                }
                dataVector.addElement(tempVect);
                rowsReturned++;
            }
        } catch (Exception ee) {
            // Hashtable rejects null values, so this put relies on the exception having a message.
            returnHash.put("errorMessage", ee.getMessage());// No I18N
            ee.printStackTrace();
            return returnHash;
        } finally {
            QueryUtil.close(rs, stmt, conn);
        }
        return returnHash;
    }
    
    /**
     * Runs a plain update on its own connection, logs the query and the affected count, and lets
     * any exception reach the caller.
     */
    public static int executeUpdate(String query) throws Exception {
        int count = 0;
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            logger.info("Executing update query : "+query);
            count = stmt.executeUpdate(query);
            logger.info("Output of update query : " + count);
        } catch (Exception e) {
            throw e;
        } finally {
            QueryUtil.close(null, stmt, conn);
        }
        return count;
    }
    /**
     * Prepared-statement form of executeUpdate: valueList is bound in order to parameters 1 to n.
     * valueList must not be null, and any exception reaches the caller.
     */
    public static int executeUpdate(String query,List<Object> valueList) throws Exception {
        int count = 0;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(query);
            for(int i = 0 ; i < valueList.size() ; i++) {
            	stmt.setObject(i+1,valueList.get(i) );
            }
	    logger.info("Executing update query : "+query);
            count = stmt.executeUpdate();
	    logger.info("Output of update query : " + count);
        } catch (Exception e) {
            throw e;
        } finally {
            QueryUtil.close(null, stmt, conn);
        }
        return count;
    }
    
    /**
     * Returns the largest value of colName in tableName, or null when the table is empty or the
     * query fails. Both names are joined into the SQL text directly, without binding.
     */
    public static Object getMaxValueOfColumn(String colName,String tableName) {
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        Object ret = null;
        try 
        {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            connection = relAPI.getConnection();
            statement = connection.createStatement();
            // For example, colName "ID" and tableName "T" give select max(ID) from T.
            String query = "select max("+colName+") from "+tableName;
            query = escape(query);
            resultSet = executeQuery("Max value", statement, query);

            // An aggregate query without GROUP BY returns exactly one row, so the result of next()
            // is not checked.
            resultSet.next();
            ret = resultSet.getObject(1);
            
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        } 
        finally 
        {
            try 
            {
                if (resultSet != null) 
                {
                    resultSet.close();
                }
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            try 
            {
                if (statement != null) 
                {
                    statement.close();
                }
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            try 
            {
                if (connection != null) 
                {
                    connection.close();
                }
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * Collects the string value of colName from every row, in result order. On failure the rows
     * read so far, possibly none, are returned.
     */
    public static ArrayList<String> getRowsForCustomQuery(String query, String colName) {
        ArrayList<String> ret = new ArrayList<String>();
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try 
        {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            connection = relAPI.getConnection();
            statement = connection.createStatement();
            query = escape(query);
            resultSet = executeQuery("Get Rows For Custom Query", statement, query);

            while( resultSet.next() ) {
                // The column is looked up by label, so the query must select a column with that
                // name or alias.
                ret.add( resultSet.getString( colName ) );
            }
            
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        } 
        finally 
        {
            try 
            {
                if (resultSet != null) 
                {
                    resultSet.close();
                }
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            try 
            {
                if (statement != null) 
                {
                    statement.close();
                }
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            try 
            {
                if (connection != null) 
                {
                    connection.close();
                }
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Loads a file with the default options: '^' delimiter, CSV quoting with '"' as the escape,
     * and no explicit encoding.
     */
    public static int copyDataToDB(String tableName, String columnOrder, String fileName)
            throws Exception {
        return copyDataToDB(tableName, columnOrder, fileName, true, true, false);
    }

    /**
     * Streams fileName into tableName with PostgreSQL COPY FROM STDIN and returns the row count
     * reported by the copy. On failure DumpFileToDB is given the error message and table name, and
     * then a new exception naming the file is thrown.
     */
    public static int copyDataToDB(String tableName, String columnOrder,
            String fileName, boolean isDelimiter, boolean isCsvEscape,
            boolean isEncoding) throws Exception {
        Long count = 0L;
        Connection connection = null;
        CopyManager copyManager = null;
        FileReader fr = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            BaseConnection baseConnection = null;
            // CopyManager needs the driver's own connection, so a pooled WrappedConnection is
            // unwrapped through its first logical connection to the physical one. Any other
            // connection is assumed to be a LogicalConnection already.
            if (connection instanceof WrappedConnection) {
                LogicalConnection logicalConnection = (LogicalConnection) ((WrappedConnection) connection)
                        .getConnection(0);
                baseConnection = (BaseConnection) logicalConnection
                        .getPhysicalConnection();
            } else {
                LogicalConnection logicalConnection = (LogicalConnection) connection;
                baseConnection = (BaseConnection) logicalConnection
                        .getPhysicalConnection();
            }
            fr = new FileReader(fileName);
            copyManager = new CopyManager(baseConnection);

            StringBuilder sb = new StringBuilder();
            sb.append("COPY ").append(tableName);
            // columnOrder can be a bare list, which is wrapped in parentheses, or text that
            // already holds them, which is appended unchanged. For example, "a,b" gives COPY T
            // (a,b) and "(a,b)" gives COPY T(a,b).
            if (columnOrder != null && !"".equals(columnOrder)) {
                logger.fine("Column Order :: " + columnOrder);
                if(columnOrder.indexOf("(") ==-1){
                    sb.append(" (").append(columnOrder).append(")");
                }else{
                    sb.append(columnOrder);
                }
            }
            sb.append(" FROM STDIN");
            
            if (isDelimiter) {
                sb.append(" DELIMITER '^'");                
            }
            // Empty fields are loaded as NULL, so an empty string cannot be stored through this
            // path.
            sb.append(" NULL AS ''");
            if (isCsvEscape) {
                sb.append(" csv escape '\"'");
            }
            if (isEncoding) {
                sb.append(" ENCODING 'UTF8'");
            }
            logger.fine("Query to Restore " + sb.toString());
            // With the defaults, the command reads COPY T (a,b) FROM STDIN DELIMITER '^' NULL AS
            // '' csv escape '"'. copyIn returns a long, which is cut to int on return.
            count = copyManager.copyIn(sb.toString(), fr);
          } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            // The table is passed for recreation before the generic exception is thrown; the
            // original exception is printed but not attached as the cause.
            DumpFileToDB.getInstance().chkExAndRecreateTable(message, tableName);
            throw new Exception("Exception while copying rows to Database : File Name is " + fileName);
        } 
        finally {
            try {
                if (fr != null){
                    fr.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try
            {
                if(connection != null)
                {
                    connection.close();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return count.intValue();
    }

    public static void copyDataToFile(String tableName, String columnOrder,
            String fileName, boolean isCsvEscape) throws Exception {
    	copyDataToFile(tableName, columnOrder, fileName, isCsvEscape, null, null);
    }
    
    
    /**
     * Writes tableName, or the listed columns, to fileName with PostgreSQL COPY TO STDOUT.
     * Exceptions are not caught here; the finally block only releases the streams and the
     * connection.
     */
    public static void copyDataToFile(String tableName, String columnOrder,
            String fileName, boolean isCsvEscape,Character delimeter,String encoding) throws Exception {
        Connection connection = null;
        CopyManager copyManager = null;
        FileWriter fw = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            BaseConnection baseConnection = null;
            if (connection instanceof WrappedConnection) {
                LogicalConnection logicalConnection = (LogicalConnection) ((WrappedConnection) connection)
                        .getConnection(0);
                baseConnection = (BaseConnection) logicalConnection.getPhysicalConnection();
            } else {
                LogicalConnection logicalConnection = (LogicalConnection) connection;
                baseConnection = (BaseConnection) logicalConnection.getPhysicalConnection();
            }
            fos = new FileOutputStream(fileName);
            // A 4 MiB buffer (4194304 bytes) between the copy stream and the file, to keep disk
            // writes large.
            bos = new BufferedOutputStream(fos, 4194304);
            StringBuilder sb = new StringBuilder();
            sb.append("COPY ").append(tableName);
            // Unlike copyDataToDB, columnOrder is always wrapped in parentheses here, so it must
            // be a bare list such as "a,b".
            if (columnOrder != null) {
                sb.append(" ( ").append(columnOrder).append(")");
            }
            // NULL values are written as empty fields, matching the NULL AS '' that copyDataToDB
            // uses when reading them back.
            sb.append(" TO STDOUT WITH NULL '' ");
            if(delimeter != null){
            	sb.append(" DELIMITER '" + delimeter +"' ");
            }
            if(encoding != null){
            	sb.append(" ENCODING '" + encoding +"' ");
            }
            if (isCsvEscape) {
                // The Java literal yields csv escape '\\' force quote *, so every non-null value
                // is written quoted.
                sb.append("csv escape '\\\\' force quote *");
            }
            copyManager = new CopyManager(baseConnection);
            logger.fine("Query to write data into file " + sb.toString());
            copyManager.copyOut(sb.toString(), bos);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * JSON form of the ad hoc query runner. The result has "headerArray" and "dataArray", where
     * each cell is an object holding its value under "val". It always has "errorMessage", which is
     * empty on success. Errors after the null check are returned in that field, not thrown.
     */
    public static JSONObject executeEmberQuery(String checkStr) throws Exception {// No I18N

        JSONObject retObject = new JSONObject();
        retObject.put("errorMessage","");
        // A null query is the only case thrown to the caller; it happens before any connection is
        // taken.
        if (checkStr == null) {
            throw new Exception("Invalid Query");
        }
        Connection conn = null;
        ResultSet rs = null;
        Statement stmt = null;
        int rowCount = 500;
        try {
        	conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            // Limits the query to 100 seconds; a timeout is reported through errorMessage like any
            // other failure.
            stmt.setQueryTimeout(100);
            rs = stmt.executeQuery(checkStr);
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int columnCount = rsMetaData.getColumnCount();
            boolean[] isPasswordField = new boolean[columnCount];
            JSONArray headerArray=new JSONArray();
            for (int i = 1; i <= columnCount; i++) {
                String header = rsMetaData.getColumnLabel(i).trim();
                int type=rsMetaData.getColumnType(i);
                String tableName=rsMetaData.getTableName(i);
                // Masking is decided per column from its label, table name and JDBC type by
                // ColumnVisibiltyHandler, unlike the Hashtable version, which only checks for the
                // label "password".
                isPasswordField[i - 1] = ColumnVisibiltyHandler.shouldHideValue(header, tableName,type);
                JSONObject headerObject = new JSONObject();
                headerObject.put("val",header);
                headerArray.put(headerObject);
            }
            retObject.put("headerArray", headerArray);
            int rowsReturned = 0;
            JSONArray dataArray = new JSONArray();
            while (rs.next()) {
                // Same 500 cap and counting as the Hashtable version. The partial dataArray is
                // stored first, so the caller gets those rows along with the error text.
                if (rowsReturned > rowCount) {
                    retObject.put("dataArray", dataArray);
                    throw new Exception("Number of rows exceeds " + rowCount + ". Please use limit to ensure that no more than " + rowCount + " rows are returned");
                }
                JSONArray arr = new JSONArray();
                for (int ii = 1; ii <= columnCount; ii++) {
                    JSONObject obj = new JSONObject();
                    if ((isPasswordField[ii-1])) {
                        obj.put("val","********");
                    } else {
                        String str = rs.getString(ii);
                        // org.json's put drops a key whose value is null, so a SQL NULL cell comes
                        // out as an empty object with no "val".
                        obj.put("val",str);
                    }
                    arr.put(obj);
                }
                dataArray.put(arr);
                rowsReturned++;
            }
            retObject.put("dataArray", dataArray);
        } catch (Exception ee) {
            retObject.put("errorMessage", ee.getMessage());// No I18N
            ee.printStackTrace();
            return retObject;
        } finally {
            QueryUtil.close(rs, stmt, conn);
        }
        return retObject;
    }

    /**
     * Returns the value of column from the last row the query returns, or null when there are no
     * rows or the query fails.
     */
    public static final String getStringValue( String query, String column ) {

        Statement stmt = null;
        Connection con = null;
        ResultSet resultSet = null;
        String value = null;
        try {
          con = RelationalAPI.getInstance().getConnection();
          stmt = con.createStatement();
          resultSet = executeQuery("Get the REsult", stmt, query);
          while( resultSet.next() )
          {
            // Each row overwrites the previous value, so for a query that returns "a" then "b",
            // the result is "b".
            value  = resultSet.getString( column );
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          try {
            if (resultSet != null) {
              resultSet.close();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          try {
            if (stmt != null) {
              stmt.close();
            }
          } catch (Exception exp) {
            stmt = null;
            exp.printStackTrace();
          }
          try {
            if (con != null) {
              con.close();
            }
          } catch (Exception ex) {
            con = null;
            ex.printStackTrace();
          }
        }
        return value;
    }

    /**
     * Closes a DataSet and then its connection, each in its own try, and only prints failures.
     */
    public static void closeDS(DataSet dataset, Connection connection) {
        try {
            if (dataset != null) {
                dataset.close();
            }
        } catch (Exception ex) {
            dataset = null;
            ex.printStackTrace();
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            connection = null;
            e.printStackTrace();
        }
    }
    
    /**
     * Bulk loads a file using the encoding MssqlUtil provides.
     */
    public static void bulkInsertIntoSQLServer(String filePath, ArrayList<HashMap> columnList, final String tableName) throws Exception{
    	MssqlUtil.getInstance();
    	bulkInsertIntoSQLServer(filePath, columnList, tableName, MssqlUtil.getEncoding());
    }
    
	/**
	 * Loads a delimited data file into a SQL Server table with SQLServerBulkCopy. columnList
	 * gives, for each field, its position in the file, column name, JDBC type and precision. A
	 * failure is recorded through DumpFileToDB against the file name, logged to the report logger
	 * and rethrown with its message and cause as text.
	 */
	public static void bulkInsertIntoSQLServer(String filePath, ArrayList<HashMap> columnList, final String tableName,String encoding) throws Exception{

		Connection conn = null;
		SQLServerBulkCSVFileRecord fileRecord = null;
		SQLServerBulkCopy bulkCopy=null;
		try {
			// The delimiter is a regular expression that matches the literal four characters |**|.
			// The false means the first line of the file is data, not column names.
			fileRecord = new SQLServerBulkCSVFileRecord(filePath, encoding, "\\|\\*\\*\\|", false);//Field delimiter used in the data file
			for (int col = 0; col < columnList.size(); col++) {
				HashMap<String, Object> columnDetails = columnList.get(col);
				// Each map must hold Integer COLUMN_POSITION, COLUMN_DATA_TYPE and PRECISION
				// values, or the casts or unboxing fail. Scale is always 0.
				fileRecord.addColumnMetadata((Integer) columnDetails.get("COLUMN_POSITION"), (String) columnDetails.get("COLUMN_NAME"), (Integer)columnDetails.get("COLUMN_DATA_TYPE"), (Integer) columnDetails.get("PRECISION"), 0);
			}

			RelationalAPI relAPI = RelationalAPI.getInstance();
		    conn = relAPI.getConnection();
			SQLServerBulkCopyOptions copyOptions = new SQLServerBulkCopyOptions();
			// Rows are sent in batches of 10000, and the whole copy must finish within 300
			// seconds.
			copyOptions.setBatchSize(10000);
			copyOptions.setBulkCopyTimeout(300);
			// Bulk copy needs the driver's physical connection. Unlike the PostgreSQL copy
			// helpers, this path casts straight to LogicalConnection and does not unwrap a
			// WrappedConnection.
			bulkCopy = new SQLServerBulkCopy(((LogicalConnection) conn).getPhysicalConnection());
			bulkCopy.setDestinationTableName(tableName);
			bulkCopy.setBulkCopyOptions(copyOptions);
			bulkCopy.writeToServer(fileRecord);
			bulkCopy.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			DumpFileToDB.getInstance().addErrToTable((ex.getMessage()+ " , "+ ex.getCause()) ,new File(filePath).getName());
			reportLogger.info("Exception while processing data file : "+filePath + " :: Exception is :: "+ex.getMessage());
			throw new Exception(ex.getMessage()+" , Root Cause is : "+ex.getCause());
		} finally {
			try {
				if (bulkCopy != null) {
					bulkCopy.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (fileRecord != null) {
					fileRecord.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
  
  /**
   * Prepared-statement form of getRowsCount: binds valueList to parameters 1 to n, sums the first
   * column over all rows and returns 0 on any failure.
   */
  public static int getRowsCountPS(String query , List<Object> valueList) {
    Connection connection = null;
    ResultSet resultSet = null;
    PreparedStatement pstatement =null;
    Integer count = 0;
    try {
      RelationalAPI relationalAPI = RelationalAPI.getInstance();
      connection = relationalAPI.getConnection();
      // The quote rewrite is applied to the statement text before it is prepared; bound values are
      // not changed.
      query = escape(query); 
      pstatement = connection.prepareStatement(query);
      for (int i = 0; i < valueList.size(); i++) {
    	  pstatement.setObject(i+1, valueList.get(i));
      }
      resultSet = pstatement.executeQuery();
      // For example, a query that returns counts 2 and 5 gives 7.
      while (resultSet.next()) {
        count = count + resultSet.getInt(1);
      }
    } catch (Exception e) {
      // A failure resets the count, so a partial sum gathered before the error is not returned.
      count = 0;
      e.printStackTrace();
      logger.log(Level.INFO, "executeQuery exception... SQL is " + (pstatement != null ? pstatement.toString() : query));
    } finally {
      QueryUtil.closePrep(resultSet, pstatement, connection);
    }
    return count;
  }

}
