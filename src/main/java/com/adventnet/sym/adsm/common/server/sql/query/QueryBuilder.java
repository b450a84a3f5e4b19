package com.adventnet.sym.adsm.common.server.sql.query;

import java.util.HashMap;

/**
 * Database specific query construction.
 */
public interface QueryBuilder {

    /**
     * Create and Return the query based on the given parameters
     *
     * @param sql
     * @return
     * @throws Exception
     */
    public String getConstructedSQL(String sql) throws Exception;

    public String setAdditionalSQLOptions(final HashMap options, String sql, int selectIndex) throws Exception;

    /**
     * In the shown builders this returns null when no business-hour criteria apply, and otherwise
     * an SQL predicate that may contain ${ALIAS}.
     */
    public String getBusinessSearchCriteria(final String businessParams, final boolean count);

    /**
     * The shown builders read scheduler as 0 hour, 1 day, 2 month, 3 quarter and 4 half-year, with
     * any other value meaning year. They return an SQL expression for the period start in epoch
     * seconds.
     */
    public String getMinCrunchTimeValue(final String timeFloor, final int tzOffset, final int scheduler);

    public String getSQLSumString(final Long generationId, final String tableName, final HashMap params);

    public String replaceComplianceRangeValues(final String rangeCriteria, final String startTime, final String endTime, final String timeColumn);

    public String getSQLComplianceString(final Long generationId, final String tableName, final HashMap params);

    public String getSQLCountString(final String profileCriteria, final String tableName, final HashMap params);

    public String getSQLCountString(final Long generationId, final String tableName, final HashMap params);

    public String getSQLCountString(final Long alertGenerationId, final Long reportGenerationId, final String tableName, final HashMap params, final String timeColumn);

    public String getSQLCountString(final Long generationId, final String tableName, final HashMap params, final String timeColumn);

    public String getGraphSQLString(final Long generationId, final String tableName, final Long rangeStart, final Long rangeEnd, boolean isForTimeSeries);

    public String getGraphReportSQLString(final Long generationId, final Long reportId, final String tableName, final String criteria, final Integer startHour, final Integer endHour, final Long timeFloor,
            final String timeColumn, final int timeCondition, final String rangeCriteria, final String rangeCriteria1, final String selectColumns);

    /***
     * Get time series graph data under wing reports table
     * @param alertGenerationId
     * @param reportGenerationId
     * @param tableName
     * @param criteria
     * @param startHour
     * @param endHour
     * @param timeFloor
     * @param timeColumn
     * @param timeCondition
     * @param groupBy
     * @param orderBy
     * @param groupByAlias
     * @param isForTimeSeries
     * @return
     */
    public String getGraphReportSQLString(Long alertGenerationId, Long reportGenerationId, String tableName, String criteria, Integer startHour, Integer endHour, Long timeFloor, String timeColumn,
                                          int timeCondition, String groupBy, String orderBy, String groupByAlias, boolean isForTimeSeries);

    /***
     * Returns customised table based sql string and doesn't replace $space or $ character in columns and criteria with space
     *
     * @param criteria
     * @param selectColumns
     * @param params
     * @return
     */
    public String getSQLCustomString(final String criteria, final String selectColumns, final HashMap params);

    public String getGraphReportCountSQLString(final Long alertGenerationId, final Long reportGenerationId, final String tableName, final String criteria, final Long addAndUpdateTimeStamp, final String timeColumn, final String selectColumns);

    public String getSQLString(final String profileCriteria, final String tableName, String criteria, final HashMap params, final HashMap options, final String groupBy);

    public String getSQLString(final Long generationId, final String tableName, final HashMap params, final HashMap options, final String groupBy, final int isReports);

    public String getSQLString(final Long generationId, final String tableName, final HashMap params, final HashMap options, final int isReports);

    /***
     * Returns String for greping the data for generating alert/reports/profiles from wingreports tables (incremental/partition type loaded table)
     *
     * @param alertGenerationId
     * @param reportGenerationId
     * @param tableName
     * @param params
     * @param groupBy
     * @param options
     * @param isReports
     * @return
     */
    public String getSQLString(final Long alertGenerationId, final Long reportGenerationId, final String tableName, final HashMap params, final String groupBy, final HashMap options, final int isReports);

    /***
     * Time range replacing option for Alert and Management reports
     *
     * @param criteria
     * @param rangeCriteria
     * @return
     */
    public String replaceGraphRangeValues(String criteria, String rangeCriteria);

    public String replaceFunctionPattern(final String criteria);

    public String replaceRangeValues(final String criteria, final String timeColumn, final String rangeCriteria);

    public String objectReplaceString(final String sql, final String type);

    public void updatePatternMap();

    /**
     * The shown builders return the result of the database's version() query, or a fixed fallback
     * string when that query fails.
     */
    public String getOSVersion();
    
}
