package com.adventnet.sym.adsm.common.server.export;

import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;

import java.util.HashMap;

/**
 * The query of a sub-report: the SQL of the sub-report's view, in which "$P{column}" stands for
 * the value of the main report's column that links each row to its sub-report rows.
 */
public class JRDesignUtil
{
    private JRDesignUtil()
    {
    }

    public static String getSubreportQuery(Long subReportCvId, HashMap<String, Object> inputParamsMap, HashMap<String, Object> additionalSQLProps,
        String searchCriteria, String subReportColumnName)
    {
        String query = ADAPSQLQueryAPI.getInstance().getSQLString(subReportCvId, searchCriteria, inputParamsMap, additionalSQLProps, 0);
        return query == null ? null : query.replace("${" + subReportColumnName + "}", "$P{" + subReportColumnName + "}");
    }
}
