/*
 * Builds a SQL select from a table name, equality criteria, operator-based criteria, optional
 * columns, an order column and a page window, then runs it to read configured servers or recorded
 * sessions. The constructor builds the prepared form at once. It stores the text in query and
 * fills criteriaList and criteriaTypeList with bind values and their types in placeholder order.
 * The fetch methods hand those three to SMRelationalAPI. setSMServerCount rebuilds the same select
 * with literals inlined and swaps the star for count(*) to get a total. getListOfSessions wires
 * this builder to the row conversion in SMUserInterfaceHandler, and getRecordedSessionCount counts
 * recordings through a criteria query instead.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMSettingConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMonitorUtil;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db.SMRelationalAPI;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db.SMRelationalAPITypeUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SMClientQueryUtil {

    private static volatile SMClientQueryUtil instance = null;
    private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance()
            .getBundle();
    /**
     * Page size; on MSSQL a zero here together with a zero offset leaves the query unpaged,
     * elsewhere zero just omits the limit clause.
     */
    private int rangeValue;
    /**
     * Operators such as ">=" or a LIKE form, matched by position to the entries of
     * searchCriteriaByObject in that map's iteration order, so both must have the same length and
     * order.
     */
    private ArrayList<String> searchCriteriaConditions;
    private int offset;
    private String tableName;
    private HashMap<String, String> searchCriteria;
    private HashMap<String, Object> searchCriteriaByObject;
    private ArrayList<String> groupByColumns;
    private ArrayList<String> selectedColumns;
    /**
     * Prepared text built by the constructor; it still holds ? placeholders that criteriaList and
     * criteriaTypeList fill in order.
     */
    private String query;
    private String orderBy;
    /**
     * Total row count used by the MSSQL paging to size the last page; setSMServerCount overwrites
     * it.
     */
    private int count;
    /**
     * Bind values in placeholder order, filled as a side effect of building the prepared query.
     */
    private ArrayList<Object> criteriaList;
    /**
     * Bind types paired one to one with criteriaList.
     */
    private ArrayList<SMRelationalAPITypeUtil> criteriaTypeList;

    public int getRangeValue() {
        return rangeValue;
    }

    public void setRangeValue(int rangeValue) {
        this.rangeValue = rangeValue;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public ArrayList<String> getSearchCriteriaConditions() {
        return searchCriteriaConditions;
    }

    public void setSearchCriteriaConditions(ArrayList<String> searchCriteriaConditions) {
        this.searchCriteriaConditions = searchCriteriaConditions;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public HashMap<String, String> getSearchCriteria() {
        return searchCriteria;
    }

    public void setSearchCriteria(HashMap<String, String> searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public HashMap<String, Object> getSearchCriteriaByObject() {
        return searchCriteriaByObject;
    }

    public void setSearchCriteriaByObject(HashMap<String, Object> searchCriteriaByObject) {
        this.searchCriteriaByObject = searchCriteriaByObject;
    }

    public ArrayList<String> getSelectedColumns() {
        return selectedColumns;
    }

    public void setSelectedColumns(ArrayList<String> selectedColumns) {
        this.selectedColumns = selectedColumns;
    }

    public ArrayList<String> getGroupByColumns() {
        return groupByColumns;
    }

    public void setGroupByColumns(ArrayList<String> groupByColumns) {
        this.groupByColumns = groupByColumns;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<Object> getCriteriaList() {
        return criteriaList;
    }

    public void setCriteriaList(ArrayList<Object> criteriaList) {
        this.criteriaList = criteriaList;
    }

    public ArrayList<SMRelationalAPITypeUtil> getCriteriaTypeList() {
        return criteriaTypeList;
    }

    public void setCriteriaTypeList(ArrayList<SMRelationalAPITypeUtil> criteriaTypeList) {
        this.criteriaTypeList = criteriaTypeList;
    }

    /**
     * Null collections are replaced by empty ones, so the append methods can test emptiness
     * without null checks.
     */
    public SMClientQueryUtil(String tableName, HashMap<String, String> searchCriteria,
            HashMap<String, Object> searchCriteriaByObject, ArrayList<String> searchCriteriaConditions,
            ArrayList<String> selectedColumns, ArrayList<String> groupByColumns,
            String orderBy, int rangeValue, int offset, int count) {
        this.rangeValue = rangeValue;
        this.offset = offset;
        this.count = count;
        if (searchCriteria == null) {
            this.searchCriteria = new HashMap<>();
        } else {
            this.searchCriteria = searchCriteria;
            // Fresh bind lists are created when a map is supplied, ready for the placeholders
            // appended by queryBuilder(true) at the end of the constructor.
            this.criteriaList = new ArrayList();
            this.criteriaTypeList = new ArrayList();
        }
        this.tableName = tableName;
        if (searchCriteriaByObject == null) {
            this.searchCriteriaByObject = new HashMap<>();
        } else {
            this.searchCriteriaByObject = searchCriteriaByObject;
            this.criteriaList = new ArrayList();
            this.criteriaTypeList = new ArrayList();
        }

        if (selectedColumns == null) {
            this.selectedColumns = new ArrayList<>();
        } else {
            this.selectedColumns = selectedColumns;
        }
        if (groupByColumns == null) {
            this.groupByColumns = new ArrayList<>();
        } else {
            this.groupByColumns = groupByColumns;
        }
        if (searchCriteriaConditions == null) {
            this.searchCriteriaConditions = new ArrayList<>();
        } else {
            this.searchCriteriaConditions = searchCriteriaConditions;
        }
        this.orderBy = orderBy;
        // Building with placeholders here fills the bind lists; another queryBuilder(true) call
        // would append the same values a second time.
        this.query = queryBuilder(true).toString();

    }

    /**
     * Writes the where clause: each searchCriteria entry as key = value, then each
     * searchCriteriaByObject entry as key, its positional operator and value, all joined by and.
     * In prepared mode values become ? and are queued with a type; otherwise they are inlined, and
     * quoted strings have single quotes doubled so they stay inside the literal.
     */
    private void appendSearchCriteria(StringBuilder queryBuilder, boolean isPreparedStatement) {
        boolean isCons = false;
        boolean isSCIncluded = false;
        if (!searchCriteria.isEmpty()) {
            isCons = true;
            isSCIncluded = true;
            queryBuilder.append(" where ");
            int size = searchCriteria.size();
            Iterator iterator = searchCriteria.entrySet().iterator();
            int index = 0;
            while (iterator.hasNext()) {
                index++;
                Map.Entry pair = (Map.Entry) iterator.next();
                if (isPreparedStatement) {
                    queryBuilder.append(pair.getKey() + " = " + "?");
                    this.criteriaList.add(pair.getValue());
                    this.criteriaTypeList.add(SMRelationalAPITypeUtil.STRING);
                } else {
                    queryBuilder.append(pair.getKey() + " = " + "'" + String.valueOf(pair.getValue()).replace("'", "''")
                            + "'");
                }
                if (size != index) {
                    queryBuilder.append(" and ");
                }
            }
        }
        if (!searchCriteriaByObject.isEmpty()) {
            if (isCons == false) {
                queryBuilder.append(" where ");
            }
            // Joins the two groups when both exist; for example {OBJECT_GUID} plus START_TIME and
            // END_TIME with ">=" and "<=" gives where OBJECT_GUID = ? and START_TIME>= ? and
            // END_TIME<= ?.
            if (isSCIncluded == true) {
                queryBuilder.append(" and ");
            }
            int size = searchCriteriaByObject.size();
            Iterator iterator = searchCriteriaByObject.entrySet().iterator();
            int index = 0;
            while (iterator.hasNext()) {
                index++;
                Map.Entry pair = (Map.Entry) iterator.next();
                if (isPreparedStatement) {
                    queryBuilder.append(pair.getKey() + searchCriteriaConditions.get(index - 1)
                            + " ? ");
                    this.criteriaList.add(pair.getValue());
                    // A LIKE operator binds its value as a string; every other operator binds it
                    // as a long.
                    if (searchCriteriaConditions.get(index - 1).contains("LIKE")) {
                        this.criteriaTypeList.add(SMRelationalAPITypeUtil.STRING);
                    } else {
                        this.criteriaTypeList.add(SMRelationalAPITypeUtil.LONG);
                    }
                } else {
                    if (searchCriteriaConditions.get(index - 1).contains("LIKE")) {
                        queryBuilder.append(pair.getKey() + searchCriteriaConditions.get(index - 1)
                                + "'" + String.valueOf(pair.getValue()).replace("'", "''") + "'");
                    } else {
                        // Non-LIKE values are inlined without quotes, so they are expected to be
                        // numbers.
                        queryBuilder.append(pair.getKey() + searchCriteriaConditions.get(index - 1)
                                + pair.getValue());
                    }
                }

                if (size != index) {
                    queryBuilder.append(" and ");
                }
            }
        }
    }

    /**
     * With no columns this writes " * from", the exact text setSMServerCount searches for when
     * turning the query into a count.
     */
    private void appendSelectedColumns(StringBuilder queryBuilder) {
        if (selectedColumns.size() == 0) {
            queryBuilder.append(" * from");
        } else {
            int index = 0;
            for (int i = 0; i < selectedColumns.size(); i++) {
                queryBuilder.append(selectedColumns.get(i));
                if (i == index) {
                    queryBuilder.append(",");
                }
                index++;
            }
        }
    }

    private void appendOrderBy(StringBuilder queryBuilder) {
        if (orderBy != null) {
            queryBuilder.append(" order by " + orderBy);
        }
    }

    /**
     * Replaces the $TOP marker left after select with a paging scheme suited to the configured
     * database, returning a new builder rather than changing the one passed in.
     */
    private StringBuilder appendOffsetAndLimit(StringBuilder queryBuilder) {
        String dbServerName = CommonUtil.getDBServerName();
        if (dbServerName.equalsIgnoreCase("mssql")) {
            // No range and no offset: the marker is removed and the query is returned unpaged.
            if (this.rangeValue == 0 && this.offset == 0) {
                String constructedSQL = queryBuilder.toString().replace(" $TOP", "");
                queryBuilder = new StringBuilder(constructedSQL);
                return queryBuilder;
            }
            // The inner query takes the first offset+range rows, the middle one keeps the last
            // noOfObjects of them by sorting descending, and the outer one restores ascending
            // order. Example: offset 20, range 10, count 25 gives inner TOP 30, and since 25 < 30
            // noOfObjects becomes 25 % 10 = 5, the rows left on the final page.
            Integer innerTopVal = this.offset + this.rangeValue;
            Integer noOfObjects = this.rangeValue;
            if ((this.count > 0) && (this.count < innerTopVal)) {
                noOfObjects = (this.count) % noOfObjects;
            }
            String constructedSQL = queryBuilder.toString().replace(" $TOP", " TOP " + innerTopVal.toString());
            constructedSQL = "SELECT TOP " + noOfObjects + " * FROM ( " + constructedSQL + " ) as tempTable ORDER BY " + this.orderBy + " DESC";
            queryBuilder = new StringBuilder("SELECT TOP " + noOfObjects + " * FROM ( " + constructedSQL + " ) as finelTable ORDER BY " + this.orderBy + " ASC");
            return queryBuilder;
        }
        // Other databases drop the marker and use trailing limit and offset clauses, each added
        // only when non-zero.
        String constructSQL = queryBuilder.toString().replace(" $TOP", "");
        if (this.rangeValue != 0) {
            constructSQL = constructSQL + " limit " + this.rangeValue;
        }
        if (this.offset != 0) {
            constructSQL = constructSQL + " offset " + this.offset;
        }
        queryBuilder = new StringBuilder(constructSQL);
        return queryBuilder;
    }

    /**
     * Assembles the clauses in SQL order; $TOP must stay in the text until appendOffsetAndLimit
     * runs, and callers must use the returned builder because paging replaces it.
     */
    private StringBuilder queryBuilder(boolean isPreparedStatement) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("select $TOP");
        this.appendSelectedColumns(queryBuilder);
        queryBuilder.append(" " + tableName);
        this.appendSearchCriteria(queryBuilder, isPreparedStatement);
        this.appendOrderBy(queryBuilder);
        queryBuilder = this.appendOffsetAndLimit(queryBuilder);
        return queryBuilder;
    }

    /**
     * Resets count to zero first, so a failed query leaves zero, and that zero also keeps the
     * MSSQL last-page trim out of the count query. The literal form runs without bind values and
     * leaves the bind lists untouched.
     */
    public int setSMServerCount() {
        this.count = 0;
        try {
            String countQuery = this.queryBuilder(false).toString();
            // Only the star-select form becomes count(*); with explicit columns the query is
            // passed on unchanged.
            if (countQuery.contains(" * from")) {
                countQuery = countQuery.replace(" * from", " count(*) from");
            }
            this.count = QueryUtil.getRowsCount(countQuery);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this.count;
    }

    /**
     * Runs the stored prepared query and maps each row by column name, except that SCHEDULE_TIME
     * is stored as TIME_PERIOD and IS_ENABLED as SM_STATUS. Errors are printed, and the rows read
     * before the failure are returned.
     */
    public ArrayList<HashMap<String, Object>> getSMConfiguredServers() throws Exception {
        ArrayList<HashMap<String, Object>> serverList = new ArrayList();
        SMRelationalAPI smRelationalAPI = null;
        ResultSet resultSet = null;
        try {
            smRelationalAPI = new SMRelationalAPI(query, "Getting configured servers", criteriaList, criteriaTypeList);
            resultSet = smRelationalAPI.runRelationalAPI();
            while (resultSet.next()) {
                HashMap<String, Object> serverData = new HashMap<String, Object>();
                serverData.put("UNIQUE_ID", resultSet.getLong("UNIQUE_ID"));
                serverData.put("SERVER_NAME", resultSet.getString("SERVER_NAME"));
                serverData.put("SCREENSHOT_TIME_INTERVAL", resultSet.getInt("SCREENSHOT_TIME_INTERVAL"));
                serverData.put("TIME_READ", resultSet.getLong("TIME_READ"));
                serverData.put("TIME_PERIOD", resultSet.getLong("SCHEDULE_TIME"));
                serverData.put("STATUS", resultSet.getString("STATUS"));
                serverData.put("DOMAIN_NAME", resultSet.getString("DOMAIN_NAME"));
                serverData.put("OBJECT_GUID", resultSet.getString("OBJECT_GUID"));
                serverData.put("ARCHIVE_OLDER_FRAMES", resultSet.getBoolean("ARCHIVE_OLDER_FRAMES"));
                serverData.put("SM_STATUS", resultSet.getBoolean("IS_ENABLED"));
                serverData.put("MACHINE_TYPE", resultSet.getLong("MACHINE_TYPE"));
                serverList.add(serverData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
            // Closing in finally releases the connection whether the read finished or stopped on
            // an error.
            smRelationalAPI.closeConnection();
        }
        return serverList;
    }

    /**
     * Reads recordings with the stored query. Each row yields display fields, namely the path with
     * every match of the SMSettingConstants.sm_RECORDER_REPLACER regular expression removed and
     * formatted start and end, plus the raw START_TIME and END_TIME millis that
     * constructRecordedList copies.
     */
    public ArrayList<JSONObject> getRecordedSessionForServer() throws Exception {
        SMRelationalAPI smRelationalAPI = null;
        ResultSet resultSet = null;
        ArrayList<JSONObject> videoList = new ArrayList();
        try {
            smRelationalAPI = new SMRelationalAPI(query, "Getting recorded session for server", criteriaList, criteriaTypeList);
            resultSet = smRelationalAPI.runRelationalAPI();
            while (resultSet.next()) {
                JSONObject recordingObject = new JSONObject();
                recordingObject.put("RecordingPath", resultSet.getString("RECORDING_NAME").replaceAll(SMSettingConstants.sm_RECORDER_REPLACER, ""));
                recordingObject.put("StartTime", SMonitorUtil.formatDate(String.valueOf(resultSet.getLong("START_TIME"))));
                recordingObject.put("EndTime", SMonitorUtil.formatDate(String.valueOf(resultSet.getLong("END_TIME"))));
                recordingObject.put("SessionId", resultSet.getLong("SESSION_ID"));
                recordingObject.put("UserName", resultSet.getString("USERNAME"));
                recordingObject.put("START_TIME", resultSet.getLong("START_TIME"));
                recordingObject.put("END_TIME", resultSet.getLong("END_TIME"));
                recordingObject.put("DURATION", resultSet.getString("DURATION"));
                videoList.add(recordingObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
            smRelationalAPI.closeConnection();
        }
        return videoList;
    }

    /**
     * Counts AUDSMRecorderMgmt rows matching the GUID, start and end criteria built by
     * DataObjectUtill.generateCriteria, returning 0 when no row comes back or the query fails.
     */
    public static int getRecordedSessionCount(String objectGuid, Long startTime, Long endTime) throws Exception {
        int count = 0;
        Connection conn = null;
        DataSet dataSet = null;
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("AUDSMRecorderMgmt"));
            // COUNT(*) is typed INTEGER and aliased, so the value can be read back by name and
            // cast to Integer.
            Column function = Column.createFunction("COUNT", new Object[]{"*"});
            function.setDataType("INTEGER");
            function.setColumnAlias("count_alias");
            sq.addSelectColumn(function);
            Criteria criteria = DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "OBJECT_GUID", objectGuid, 0);
            criteria = criteria.and(DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "START_TIME", startTime, 4));
            criteria = criteria.and(DataObjectUtill.generateCriteria("AUDSMRecorderMgmt", "END_TIME", endTime, 6));
            sq.setCriteria(criteria);
            RelationalAPI relApi = RelationalAPI.getInstance();
            conn = relApi.getConnection();
            dataSet = relApi.executeQuery(sq, conn);
            if (dataSet.next()) {
                count = (Integer) dataSet.getValue("count_alias");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return count;
    }

    /**
     * Fetches one page of recordings for a GUID, bounded by startDate and endDate and ordered by
     * START_TIME. The page comes from rangeValue and offset in tableInputParams, and the count of
     * 0 keeps the MSSQL last-page trim off.
     */
    public static HashMap getListOfSessions(String objectGuid, String domainName, Long startDate, Long endDate, JSONObject tableInputParams) throws Exception {
        HashMap<String, String> searchCriteria = new HashMap<>();
        searchCriteria.put("OBJECT_GUID", objectGuid);
        ArrayList<String> searchCriteriaCondition = new ArrayList();
        // Conditions are matched to keys by iteration order, so insertion order must be kept
        HashMap<String, Object> searchCriteriaByObject = new LinkedHashMap<>();
        searchCriteriaByObject.put("START_TIME", startDate);
        searchCriteriaCondition.add(">=");
        searchCriteriaByObject.put("END_TIME", endDate);
        searchCriteriaCondition.add("<=");
        // The Integer casts require tableInputParams to hold integers under rangeValue and offset;
        // any other type throws ClassCastException.
        SMClientQueryUtil recordedServerObject = new SMClientQueryUtil("AUDSMRecorderMgmt", searchCriteria, searchCriteriaByObject, searchCriteriaCondition, null, null, "START_TIME", (Integer) tableInputParams.get("rangeValue"), (Integer) tableInputParams.get("offset"), 0);
        ArrayList<JSONObject> listOfSessionRecording = recordedServerObject.getRecordedSessionForServer();
        return SMUserInterfaceHandler.constructRecordedList(listOfSessionRecording);
    }
}
