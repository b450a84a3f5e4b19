/*
 * Helpers for crunching logon and logoff audit data into user work-hour rows, backed by the
 * persistence layer and raw JDBC. A unique-id window is read from the UserWorkHoursParams (or
 * SystemParams) table and from the column maximum, turned into a list of lookup tables through
 * AUDMetaTable, and written back as the new starting point after processing.
 * Event-number-to-parser objects are loaded by reflection into a map on the shared instance and
 * reused. Row helpers stamp start or end times onto report rows, and the JDBC queries find open
 * sessions or the last closed one for a user, machine and domain. Most methods catch every
 * exception, print it and return a default value instead of throwing.
 */
package com.adventnet.sym.adsm.auditing.server.userworkhours;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.userworkhours.parser.DefaultLogonParser;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class UWHCrunchUtil {

    /**
     * Read once when the class loads; when it equals "mysql" (ignoring case), the row helpers
     * format dates with the MySQL formatter, and otherwise with the locale formatter in the JVM
     * default time zone.
     */
    private static String dbName = CommonUtil.getDBServerName();
    /**
     * Shared instance returned by getInstance; because logonParserMap is an instance field, every
     * caller that goes through getInstance shares one parser cache.
     */
    private static UWHCrunchUtil uwhCrunchUtil = null;
    private static Logger logger = Logger.getLogger(UWHCrunchUtil.class.getName());
    /**
     * Cache from event number to parser object, filled from the AUDLogonParser table by
     * getLogonParserMap and read by getParser.
     */
    public HashMap<Integer, DefaultLogonParser> logonParserMap = new HashMap<Integer, DefaultLogonParser>();

    /**
     * Creates the instance on first use and returns the same object on each later call.
     */
    public static UWHCrunchUtil getInstance() {
        if (uwhCrunchUtil == null) {
            synchronized (UWHCrunchUtil.class) {
                uwhCrunchUtil = new UWHCrunchUtil();
            }
        }
        return uwhCrunchUtil;
    }

    /**
     * Returns the largest UNIQUE_ID in the named table, or 0 when the table has no value or the
     * lookup or parse fails, so callers can treat 0 as "nothing to process".
     */
    public Long getMaxUniqueId(String tableName) {
        Long maxUniqueId = 0L;
        try {
            Object uniqueId = QueryUtil.getMaxValueOfColumn("UNIQUE_ID", tableName);
            if (uniqueId != null) {
                maxUniqueId = Long.parseLong(uniqueId.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return maxUniqueId;
    }

    /**
     * Stores val as the starting unique id for the next run; values of 0 or below are ignored, so
     * a failed or empty getMaxUniqueId result never overwrites the stored point.
     */
    public void updateMaxUniqueId(Long val, String tableName, UWHCrunchQueryHandler uwhCrunchQueryHandler) {
        try {
            if (val > 0L) {
                // The parameter name depends only on an exact, case-insensitive match:
                // "audlogonlogoffinfo" gives MINUNIQUEID, while "AUDLogonLogoffInfo_0" or any
                // other name gives MINUNIQUEIDEVTX.
                String paramName = (tableName.equalsIgnoreCase("AUDLogonLogoffInfo")) ? "MINUNIQUEID" : "MINUNIQUEIDEVTX";
                uwhCrunchQueryHandler.updateUWHParameter(paramName, Long.toString(val), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the stored starting unique id for the table's parameter; when no row exists, getRow
     * yields null and the resulting exception is caught, so the method returns 0.
     */
    public Long getMinUniqueId(String tableName) {
        Long minUniqueId = 0L;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("UserWorkHoursParams"));
            String value = (tableName.equalsIgnoreCase("AUDLogonLogoffInfo")) ? "MINUNIQUEID" : "MINUNIQUEIDEVTX";
            Criteria crit = new Criteria(Column.getColumn("UserWorkHoursParams", "PARAM_NAME"), value, 0);
            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn("UserWorkHoursParams", "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            Row row = dataObject.getRow("UserWorkHoursParams");
            minUniqueId = Long.parseLong(row.get("PARAM_VALUE").toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return minUniqueId;
    }

    /**
     * Collects the lookup tables whose index range touches the min/max window, then makes sure the
     * base table name is in the list as well.
     */
    public ArrayList<String> getTableNameList(Long minUniqueId, Long maxUniqueId, String tableName) {
        ArrayList<String> nameList = new ArrayList<String>();
        try {
            // With no maximum id (0 or below) the metadata query is skipped, and the list holds
            // only tableName.
            if (maxUniqueId > 0L) {
                SelectQuery query = new SelectQueryImpl(Table.getTable("AUDMetaTable"));
                Criteria critStart = new Criteria(Column.getColumn("AUDMetaTable", "START_INDEX"), new Long[]{minUniqueId, maxUniqueId}, 14);
                Criteria critEnd = new Criteria(Column.getColumn("AUDMetaTable", "END_INDEX"), new Long[]{minUniqueId, maxUniqueId}, 14);
                // A lookup table qualifies when either its START_INDEX or its END_INDEX criterion
                // against the window matches, and only rows registered under tableName are kept.
                Criteria crit = critStart.or(critEnd).and(new Criteria(Column.getColumn("AUDMetaTable", "TABLE_NAME"), tableName, 0));
                query.setCriteria(crit);
                query.addSelectColumn(Column.getColumn("AUDMetaTable", "*"));
                DataObject dataObject = CommonUtil.getPersistence().get(query);
                Iterator<Row> iterator = dataObject.getRows("AUDMetaTable");
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    String name = (String) row.get("LOOKUP_TABLENAME");
                    nameList.add(name);
                }
            }
            // The base name is appended after the metadata rows, so it comes last unless metadata
            // already listed it; an exception during the query skips this step and returns
            // whatever was collected.
            if (!nameList.contains(tableName)) {
                nameList.add(tableName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return nameList;
    }

    /**
     * Copies the MINUNIQUEID or MINUNIQUEIDEVTX value from SystemParams into UserWorkHoursParams
     * through updateMaxUniqueId. A stored value of 0 or less is therefore not copied, and a
     * missing row raises an exception that is caught.
     */
    public void updateMinUniqueIdFromSysParamtoUWH(String tableName) {
        Long minUniqueId = 0L;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("SystemParams"));
            String value = (tableName.equalsIgnoreCase("AUDLogonLogoffInfo")) ? "MINUNIQUEID" : "MINUNIQUEIDEVTX";
            Criteria crit = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), value, 0);
            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn("SystemParams", "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            Row row = dataObject.getRow("SystemParams");
            minUniqueId = Long.parseLong(row.get("PARAM_VALUE").toString());
            UWHCrunchQueryHandler uwhCrunchQueryHandler = new UWHCrunchQueryHandler();
            updateMaxUniqueId(minUniqueId, tableName, uwhCrunchQueryHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes parser rows whose PARSER_ID is not among the GENVALUES that UVHVALUES records for
     * AUDLOGONPARSER, leaving only the registered entries.
     */
    public void deleteDuplicateParserEntries() {
        try {
            StringBuilder deleteQuery = new StringBuilder();
            deleteQuery.append("DELETE FROM AUDLOGONPARSER WHERE PARSER_ID NOT IN (SELECT GENVALUES FROM UVHVALUES WHERE TABLE_NAME='AUDLOGONPARSER')");
            QueryUtil.executeSingleQuery("", deleteQuery.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Instantiates each configured parser class by name through its no-argument constructor and
     * stores it by event number. The loop sits inside one try block, so a bad class name or a
     * class that is not a DefaultLogonParser stops loading at that row and leaves earlier entries
     * in the map.
     */
    public void getLogonParserMap() {
        try {
            DataObject dataObject = CommonUtil.getPersistence().get("AUDLogonParser", (Row) null);
            Iterator<Row> iterator = dataObject.getRows("AUDLogonParser");
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Integer eventNumber = (Integer) row.get("EVENT_NUMBER");
                String parserString = (String) row.get("EVENT_PARSER");
                // Trimmed because surrounding whitespace in the stored class name would make
                // Class.forName fail.
                Class classToInvoke = Class.forName(parserString.trim());
                DefaultLogonParser parserClass = (DefaultLogonParser) classToInvoke.newInstance();
                logonParserMap.put(eventNumber, parserClass);
            }
            logger.log(Level.FINE, "Parser Map : " + logonParserMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the cache only while it is empty, so a failed load is retried on the next call.
     * Returns null for an event number with no configured parser.
     */
    public DefaultLogonParser getParser(Integer eventNumber) {
        if (logonParserMap.isEmpty()) {
            getLogonParserMap();
        }
        return logonParserMap.get(eventNumber);
    }

    /**
     * Fills the passed row in place as a session start and returns that same object.
     * TIME_GENERATED is read as seconds and multiplied by 1000 for the formatter, so 1000 becomes
     * 1000000 ms. OUTTIME and TOTALHOURS are reset to "0", and the event number is kept in
     * EXTRA_COLUMN1. A missing or non-Long TIME_GENERATED, or a null EVENT_NUMBER, throws inside
     * the try block, and the row is returned only partly filled.
     */
    public Row getFromRow(Row row, HashMap map) {
        Row fromRow = row;
        try {
            Long fromTime = (Long) map.get("TIME_GENERATED");
            fromRow.set("FROMDATE", (dbName != null && dbName.equalsIgnoreCase("mysql")) ? TimeUtil.mysqlFormatDate(fromTime * 1000, "yyyy-MM-dd HH:mm:ss") : TimeUtil.formatDateLocale(fromTime * 1000, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault().getID()));
            fromRow.set("TIME_GENERATED", fromTime);
            fromRow.set("OUTTIME", "0");
            fromRow.set("TOTALHOURS", "0");
            fromRow.set("EXTRA_COLUMN1", map.get("EVENT_NUMBER").toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fromRow;
    }

    /**
     * Mirror of getFromRow for a session end: the time goes into TODATE and OUTTIME,
     * TIME_GENERATED is set to "0", and the event number is kept in EXTRA_COLUMN2.
     */
    public Row getToRow(Row row, HashMap map) {
        Row toRow = row;
        try {
            Long toTime = (Long) map.get("TIME_GENERATED");
            toRow.set("TODATE", (dbName != null && dbName.equalsIgnoreCase("mysql")) ? TimeUtil.mysqlFormatDate(toTime * 1000, "yyyy-MM-dd HH:mm:ss") : TimeUtil.formatDateLocale(toTime * 1000, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault().getID()));
            toRow.set("TIME_GENERATED", "0");
            toRow.set("OUTTIME", toTime);
            toRow.set("TOTALHOURS", "0");
            toRow.set("EXTRA_COLUMN2", map.get("EVENT_NUMBER").toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toRow;
    }

    /**
     * Builds the custom view's SQL for one day and returns its rows grouped as lists of column
     * maps. paramsMap is changed in place by adding FROM and TO, and a missing FROMDATEVALUE ends
     * in an exception that is caught, returning an empty list.
     */
    public ArrayList<ArrayList<HashMap>> getRowList(Long cvId, HashMap paramsMap) {
        ArrayList<ArrayList<HashMap>> reportList = new ArrayList<ArrayList<HashMap>>();
        try {
            HashMap addionalSQLPropsMap = new HashMap();
            addionalSQLPropsMap.put("sortColumn", "TIME_GENERATED");
            addionalSQLPropsMap.put("sortOrder", "desc");
            String searchCrit = (paramsMap.get("searchCritBusiness") != null) ? paramsMap.get("searchCritBusiness").toString() : null;
            String fromDate = paramsMap.get("FROMDATEVALUE").toString();
            // FROM and TO both come from the same FROMDATEVALUE, using "0" and "24" as the first
            // offset, and are stored as strings for the query builder to substitute.
            paramsMap.put("FROM", TimeUtil.getTimePeriod(fromDate, "0", "0", "0").toString());
            paramsMap.put("TO", TimeUtil.getTimePeriod(fromDate, "24", "0", "0").toString());
            String sqlString = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, null, paramsMap, new HashMap(), 0);
            ArrayList columnList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId, true, false, null, false);
            reportList = QueryUtil.getRows(sqlString, columnList, paramsMap, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return reportList;
    }

    /**
     * Returns the open sessions (rows with OUTTIME equal to 0) from the handler's last-row query,
     * keyed by logon id in lower case. Each value is a map of TIME_GENERATED, LOGON_ID and
     * EVENT_NUMBER. A repeated logon id keeps the values of the row read last.
     */
    public HashMap getUserLastUncorrelatedEvents(final String userName, final String computerName, final String domainName, final Boolean hasCorrelatedPair, final UWHCrunchProcess uwhCrunchProcess) {
        final HashMap map = new HashMap();
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            final RelationalAPI relAPI = RelationalAPI.getInstance();
            connection = relAPI.getConnection();
            statement = connection.createStatement();
            long queryTime = System.currentTimeMillis();
            final String query = uwhCrunchProcess.getUWHCrunchQueryHandler().getLastRowQuery(userName, computerName, domainName, hasCorrelatedPair);
            logger.log(Level.FINE, "Executing query in uwhCrunchUtil getLastRowMap [{0}] for [{1}]", new Object[]{query, "LogonCrunch"});
            resultSet = statement.executeQuery(query);
            queryTime = System.currentTimeMillis() - queryTime;
            logger.log(Level.FINE, "Time taken for executing query in LogonCrunch getLastRowMap [{0}] for [{1}] time taken is [{2}]", new Object[]{query, "LogonCrunch",queryTime});
            DefaultLogonParser parser = null;
            while (resultSet.next()) {
                final Long inTime = (Long) resultSet.getObject("TIME_GENERATED");
                final Long outTime = (Long) resultSet.getObject("OUTTIME");
                final String logonId = resultSet.getObject("LOGON_ID").toString();
                // Rows without EXTRA_COLUMN1 are given "-" as their event number, so callers never
                // see null there.
                String extraColumn1 = "-";
                if (resultSet.getObject("EXTRA_COLUMN1") != null) {
                    extraColumn1 = resultSet.getObject("EXTRA_COLUMN1").toString();
                }
                if (outTime == 0L) {
                    final HashMap submap = new HashMap();
                    submap.put("TIME_GENERATED", inTime);
                    submap.put("LOGON_ID", logonId.toLowerCase());
                    submap.put("EVENT_NUMBER", extraColumn1);
                    map.put(logonId.toLowerCase(), submap);
                    logger.log(Level.FINE, "Last Row Map: ", submap);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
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
        return map;
    }

    /**
     * Returns OUTTIME from the final row of the last-correlated-row query, or -1 when the query
     * returns no rows or fails before any row is read.
     */
    public Long getLastCorrelatedRowMap(final String userName, final String computerName, final String domainName, final UWHCrunchProcess uwhCrunchProcess) {
        final HashMap map = new HashMap();
        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        Long outTime = -1L;
        try {
            final RelationalAPI relAPI = RelationalAPI.getInstance();
            connection = relAPI.getConnection();
            statement = connection.createStatement();
            long queryTime = System.currentTimeMillis();
            final String query = uwhCrunchProcess.getUWHCrunchQueryHandler().getLastCorrelatedRowQuery(userName, computerName, domainName);
            logger.log(Level.FINE, "Executing query in uwhCrunchUtil getLastCorrelatedRowMap [{0}] for [{1}]", new Object[]{query, "LogonCrunch"});
            resultSet = statement.executeQuery(query);
            queryTime = System.currentTimeMillis() - queryTime;
            logger.log(Level.FINE, "Time taken for executing query in LogonCrunch getLastCorrelatedRowMap [{0}] for [{1}] time taken is [{2}]", new Object[]{query, "LogonCrunch",queryTime});
            DefaultLogonParser parser = null;
            while (resultSet.next()) {
                outTime = (Long) resultSet.getObject("OUTTIME");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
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
        return outTime;
    }

    /**
     * Returns true only when AUDMetaTable has an active entry for "AUDLogonLogoffInfo_0". No
     * matching row or any failure returns false.
     */
    public Boolean isEvtxEnabled() {
        Boolean b = false;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDMetaTable"));
            Criteria crit = new Criteria(Column.getColumn("AUDMetaTable", "TABLE_NAME"), "AUDLogonLogoffInfo_0", 0);
            crit = crit.and(new Criteria(Column.getColumn("AUDMetaTable", "ACTIVE_TABLE"), true, 0));
            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn("AUDMetaTable", "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            Row row = dataObject.getRow("AUDMetaTable");
            if (row != null) {
                b = Boolean.valueOf(row.get("ACTIVE_TABLE").toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * True when AUDUserActiveTimeInfo has at least one row for the user, machine and domain whose
     * TOTALHOURS passes the comparator-5 test against 0. It is false when no rows match or the
     * lookup throws.
     */
    public static Boolean checkIfCorelatedPairExists(final String userName, final String computerName, final String domainName) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDUserActiveTimeInfo", "USER_NAME"), userName, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDUserActiveTimeInfo", "MACHINE_NAME"), computerName, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("AUDUserActiveTimeInfo", "DOMAIN_NAME"), domainName, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("AUDUserActiveTimeInfo", "TOTALHOURS"), 0, 5));
            final DataObject dataObj = DataAccess.get("AUDUserActiveTimeInfo", criteria);
            if (!dataObj.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the PARAM_VALUE of the first matching parameter row. It returns null both when the
     * key is absent and when the lookup fails, and only the failure is logged as a warning.
     */
    public static String getUserWorkHourParams(final String paramKey) {
        try {
            final Column col = Column.getColumn("UserWorkHoursParams", "PARAM_NAME");
            final Criteria criteria = new Criteria(col, (Object) paramKey, 0);
            final DataObject userWorkHourDO = CommonUtil.getPersistence().get("UserWorkHoursParams", criteria);
            if (userWorkHourDO.isEmpty()) {
                return null;
            }
            final Row row = userWorkHourDO.getFirstRow("UserWorkHoursParams");
            final String paramValue = (String) row.get("PARAM_VALUE");
            return paramValue;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving UserWorkHours Parameter:" + paramKey + " from DB.", ex);
            return null;
        }
    }

    /**
     * For each active lookup table of AUDUserActiveTimeInfo, copies FROMDATE into EXTRA_COLUMN3
     * and TIME_GENERATED into EXTRA_COLUMN4. Because rows that already have EXTRA_COLUMN3 are
     * skipped, running it again changes nothing. It returns false on any exception, and tables
     * updated before the failure keep their changes.
     */
    public Boolean updateOldColumnData() {
        Boolean status = true;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDMetaTable"));
            Criteria crit = new Criteria(Column.getColumn("AUDMetaTable", "TABLE_NAME"), "AUDUserActiveTimeInfo", 0);
            crit = crit.and(new Criteria(Column.getColumn("AUDMetaTable", "ACTIVE_TABLE"), true, 0));
            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn("AUDMetaTable", "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            Iterator<Row> iterator = dataObject.getRows("AUDMetaTable");
            while (iterator.hasNext()) {
                Row row = iterator.next();
                String name = (String) row.get("LOOKUP_TABLENAME");
                StringBuilder updateQuery = new StringBuilder();
                updateQuery.append("UPDATE ");
                updateQuery.append(name);
                updateQuery.append("  SET EXTRA_COLUMN3 = FROMDATE, EXTRA_COLUMN4 = TIME_GENERATED WHERE TOTALHOURS >= 0 AND EXTRA_COLUMN3 IS NULL;");
                QueryUtil.executeSingleQuery("UWHUpdateQuery", updateQuery.toString());
            }
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        return status;
    }
}
