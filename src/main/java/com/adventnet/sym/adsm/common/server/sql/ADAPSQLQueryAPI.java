/*
 * Single lazily created instance that asks QueryBuilderAPI for the database's QueryBuilder once,
 * at construction, and keeps it for its lifetime. Every method hands its arguments unchanged to
 * the matching QueryBuilder method and returns that result.
 */
package com.adventnet.sym.adsm.common.server.sql;

import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilder;
import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilderAPI;

import java.util.HashMap;

/**
 * Facade whose methods pass their arguments unchanged to the report QueryBuilder supplied by
 * QueryBuilderAPI.
 */
public class ADAPSQLQueryAPI {

    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile ADAPSQLQueryAPI queryAPI = null;
    private final QueryBuilder queryBuilder;

    public static ADAPSQLQueryAPI getInstance() {
        if (queryAPI == null) {
            synchronized (ADAPSQLQueryAPI.class) {
                if (queryAPI == null) {
                    queryAPI = new ADAPSQLQueryAPI();
                }
            }
        }
        return queryAPI;
    }

    private ADAPSQLQueryAPI() {
        // The builder is fixed when the first getInstance runs; later changes in QueryBuilderAPI
        // are not picked up.
        queryBuilder = QueryBuilderAPI.getInstance().getQueryBuilder();
    }

    public String getBusinessSearchCriteria(String businessParams, boolean count) {
        return queryBuilder.getBusinessSearchCriteria(businessParams, count);
    }

    public String getMinCrunchTimeValue(String timeFloor, int tzOffset, int scheduler) {
        return queryBuilder.getMinCrunchTimeValue(timeFloor, tzOffset, scheduler);
    }

    public String getOSVersion() {
        return queryBuilder.getOSVersion();
    }

    public String getSQLCountString(String profileCriteria, String tableName, HashMap params) {
        return queryBuilder.getSQLCountString(profileCriteria, tableName, params);
    }

    /**
     * Overloads differ only in whether they take a profile criteria string or a generation id,
     * plus an optional time column; each goes to the QueryBuilder overload with the same
     * parameters.
     */
    public String getSQLCountString(Long generationId, String tableName, HashMap params) {
        return queryBuilder.getSQLCountString(generationId, tableName, params);
    }

    public String getSQLCountString(Long generationId, String tableName, HashMap params, String timeColumn) {
        return queryBuilder.getSQLCountString(generationId, tableName, params, timeColumn);
    }

    public String getSQLString(String profileCriteria, String tableName, String criteria, HashMap params, HashMap options, String groupBy) {
        return queryBuilder.getSQLString(profileCriteria, tableName, criteria, params, options, groupBy);
    }

    /**
     * The groupBy argument is passed through only in this overload; the next one calls the
     * QueryBuilder overload without it.
     */
    public String getSQLString(Long generationId, String tableName, HashMap params, HashMap options, String groupBy, int isReports) {
        return queryBuilder.getSQLString(generationId, tableName, params, options, groupBy, isReports);
    }

    public String getSQLString(Long generationId, String tableName, HashMap params, HashMap options, int isReports) {
        return queryBuilder.getSQLString(generationId, tableName, params, options, isReports);
    }
}
