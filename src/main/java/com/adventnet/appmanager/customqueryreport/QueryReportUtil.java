package com.adventnet.appmanager.customqueryreport;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.LinkedHashMap;
import java.util.Map;

import com.adventnet.appmanager.alarmreport.AlarmReportUtil;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportConfigDTO;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportDataDTO;
import com.adventnet.appmanager.customqueryreport.dto.QueryReportResponseDTO;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * The query reports: their settings, kept as name/value rows of AM_REPORT_PARAMS_1002 (REPORTID,
 * KEYCOLUMN, VALUECOLUMN: reportName, reportDescription, query, isAdminSelected, managedServers),
 * and their results.
 */
public class QueryReportUtil
{
    static final long QUERY_REPORT_TYPE = 1002L;

    /** The report's settings, null when it has none. */
    public static QueryReportConfigDTO getReportConfig(long reportID)
    {
        Map<String, String> params = AlarmReportUtil.getReportConfigurationDetails(reportID, QUERY_REPORT_TYPE);
        if (params == null || params.get("query") == null)//No I18N
        {
            return null;
        }
        QueryReportConfigDTO config = new QueryReportConfigDTO();
        config.setReportId(String.valueOf(reportID));
        config.setReportName(params.get("reportName"));//No I18N
        config.setReportDescription(params.get("reportDescription"));//No I18N
        config.setQuery(params.get("query"));//No I18N
        config.setIsAdminSelected(params.get("isAdminSelected"));//No I18N
        config.setManagedServers(params.get("managedServers"));//No I18N
        return config;
    }

    /**
     * Runs the report's query (date placeholders filled) and gives its columns and rows; null
     * when there is no report or the query fails.
     */
    public static QueryReportResponseDTO getReportData(QueryReportConfigDTO config)
    {
        if (config == null)
        {
            return null;
        }
        String query = DatePlaceholderReplacer.replacePlaceholders(config.getQuery());
        QueryReportDataDTO data = new QueryReportDataDTO();
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++)
            {
                String column = meta.getColumnLabel(i);
                data.getHeaders().put(column, column);
                data.getHeaderOrder().add(column);
            }
            while (rs.next())
            {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++)
                {
                    row.put(meta.getColumnLabel(i), rs.getString(i));
                }
                data.getDataRows().add(row);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("QueryReportUtil : getReportData " + config.getReportId() + " : " + e.getMessage());//No I18N
            return null;
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return new QueryReportResponseDTO.Builder().setReportId(config.getReportId()).setReportName(config.getReportName()).setReportDescription(config.getReportDescription()).setQuery(config.getQuery()).setDisplayQuery(query).setIsAdminSelected(config.getIsAdminSelected()).setManagedServers(config.getManagedServers()).setQueryData(data).build();
    }
}
