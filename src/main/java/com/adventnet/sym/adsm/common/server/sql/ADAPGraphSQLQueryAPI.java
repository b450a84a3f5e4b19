/*
 * Hands out one lazily created shared instance whose public methods pass their arguments unchanged
 * to a QueryBuilder and return its SQL string. The builder lives in a static field set only by the
 * constructor, so the methods work only once getInstance has run.
 */
package com.adventnet.sym.adsm.common.server.sql;

import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilder;
import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilderAPI;

import java.util.HashMap;
import java.util.logging.Logger;

public class ADAPGraphSQLQueryAPI {
    protected  static Logger logger=Logger.getLogger("ReportLogger");
    private static ADAPGraphSQLQueryAPI queryAPI = null;
    private static QueryBuilder queryBuilder = null;
    /**
     * The second null check, made while holding the class lock, keeps two threads that both saw
     * null from building two instances.
     */
    public static ADAPGraphSQLQueryAPI getInstance() {
    		if( queryAPI == null) {
    			synchronized( ADAPGraphSQLQueryAPI.class ) {
    				if( queryAPI == null ) {
    					queryAPI = new ADAPGraphSQLQueryAPI();
    				}
    			}
    		}
    		return queryAPI;
    }
    /**
     * Private, so getInstance is the only way to build one; it fetches the builder once from the
     * QueryBuilderAPI singleton.
     */
    private ADAPGraphSQLQueryAPI() {
    		queryBuilder = QueryBuilderAPI.getInstance().getQueryBuilder();
    }
    /**
     * Count and row methods come in pairs, this one with getGraphReportSQLString and
     * getSQLCountString with getSQLString, taking the same filter arguments.
     */
    public String getGraphReportCountSQLString(Long cvId, Long graphOptID, String domainName, String inputElement, Long noOfDays, String chartType, String searchCrit) {
            return queryBuilder.getGraphReportCountSQLString(cvId, graphOptID, domainName, inputElement, noOfDays, chartType, searchCrit);
    }
    public String getSQLString(Long cvID, Long graphOptID, String inputData, HashMap inputParamsMap, String searchCriteria, HashMap addionalSQLPropsMap, int count) {
            return queryBuilder.getSQLString(cvID, graphOptID, inputData, inputParamsMap, searchCriteria, addionalSQLPropsMap, count);
    }

    public String getGraphSQLString(Long cvId, String domainName, Long graphOptID, Long noOfDays, boolean isHomeGraph) {
            return queryBuilder.getGraphSQLString(cvId, domainName, graphOptID, noOfDays, isHomeGraph);
    }

    public String getSQLCountString(Long cvID, Long graphOptID, String inputData, HashMap inputParamsMap, String searchCriteria) {
            return queryBuilder.getSQLCountString(cvID, graphOptID, inputData, inputParamsMap, searchCriteria);
    }
    public String getGraphReportSQLString(Long cvId, Long graphOptID, String domainName, String inputElement, Integer startIndex, Integer range, Long noOfDays, String chartType, int count, String searchCrit, String sortColumn, String sortOrder, boolean removeUniqueId) {
            return queryBuilder.getGraphReportSQLString(cvId, graphOptID, domainName, inputElement, startIndex, range, noOfDays, chartType, count, searchCrit, sortColumn, sortOrder, removeUniqueId);
    }
}
