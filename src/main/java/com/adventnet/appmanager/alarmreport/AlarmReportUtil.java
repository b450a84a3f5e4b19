/*
 * Builds the scheduled alarm report. Its settings are read as key/value rows from the per-type
 * AM_REPORT_PARAMS table, and getReportData then turns the "period" and "resourceids" settings
 * into a time range and an id filter for the Alert query. The query's rows become the rows of an
 * AlarmReportResponseDTO, and its headers are filled first in the same key order as each row. Both
 * reading methods return null on any failure, with the cause only logged.
 */
package com.adventnet.appmanager.alarmreport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

/**
 * The alarm reports: their stored settings (AM_REPORT_PARAMS_&lt;report type&gt;: REPORTID,
 * KEYCOLUMN, VALUECOLUMN) and the alarms (Alert: SOURCE, CATEGORY, SEVERITY, MMESSAGE, MODTIME)
 * they list.
 */
public class AlarmReportUtil
{
    /**
     * Severity codes mapped to message keys; any other code is shown as its number, still passed
     * through FormatUtil.getString.
     */
    private static final Map<Integer, String> SEVERITY_KEYS = new HashMap<>();

    static
    {
        SEVERITY_KEYS.put(1, "Critical");//No I18N
        SEVERITY_KEYS.put(4, "Warning");//No I18N
        SEVERITY_KEYS.put(5, "Clear");//No I18N
    }

    /** " AND ARCHIVEDTIME BETWEEN start AND end", for queries over archived alarm counts. */
    public static String getTimeConditionForQuery(long startTime, long endTime)
    {
        // Both bounds are longs, so only digits are joined into the SQL; BETWEEN includes both
        // ends.
        return " AND ARCHIVEDTIME BETWEEN " + startTime + " AND " + endTime;//No I18N
    }

    /** The settings of the report, null when the report has none. */
    public static Map<String, String> getReportConfigurationDetails(long reportID, long reportType)
    {
        Map<String, String> config = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            // The report type forms part of the table name, which a bound parameter cannot supply;
            // as a long it adds only digits.
            ps = AMConnectionPool.getPreparedStatement("SELECT KEYCOLUMN, VALUECOLUMN FROM AM_REPORT_PARAMS_" + reportType + " WHERE REPORTID=?");//No I18N
            ps.setLong(1, reportID);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next())
            {
                config.put(rs.getString(1), rs.getString(2));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AlarmReportUtil : getReportConfigurationDetails " + reportID + " : " + e.getMessage());//No I18N
            // A failed read returns the same null as a report with no rows, so callers cannot tell
            // the two apart.
            return null;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        if (config.isEmpty())
        {
            return null;
        }
        // Added only after the empty check, so it never makes a report without settings look
        // configured; it replaces any stored "reportid" row.
        config.put("reportid", String.valueOf(reportID));//No I18N
        return config;
    }

    /** {start, end} of the report period (see ReportsPeriodUtil) ending now. */
    static long[] getPeriodRange(int period)
    {
        // End is now; start is cut back to midnight today in the default time zone, which is the
        // whole range for period 0.
        Calendar end = Calendar.getInstance();
        Calendar start = (Calendar) end.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        switch (period)
        {
            case -7:
                // Yesterday: at 15:00 on the 10th, end becomes 23:59:59.999 on the 9th and start
                // 00:00 on the 9th.
                end.setTimeInMillis(start.getTimeInMillis() - 1);
                start.add(Calendar.DAY_OF_YEAR, -1);
                break;
            case 1:
                // Fixed spans back from now, not from midnight; the L matters, since 365 days in
                // milliseconds is 31,536,000,000, beyond the int maximum of 2,147,483,647.
                start.setTimeInMillis(end.getTimeInMillis() - 7L * 24 * 3600 * 1000);
                break;
            case 2:
                start.setTimeInMillis(end.getTimeInMillis() - 30L * 24 * 3600 * 1000);
                break;
            case 3:
                start.setTimeInMillis(end.getTimeInMillis() - 365L * 24 * 3600 * 1000);
                break;
            case 5:
                // The first day of the week depends on the default locale's calendar.
                start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
                break;
            case 6:
                start.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case 7:
                start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
                // Last week ends one millisecond before this week's first day and starts seven
                // days before that first day.
                end.setTimeInMillis(start.getTimeInMillis() - 1);
                start.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            case 8:
                start.set(Calendar.DAY_OF_MONTH, 1);
                // Last month: start is already day 1, so moving back a month keeps day 1, and end
                // is the last millisecond of that month.
                end.setTimeInMillis(start.getTimeInMillis() - 1);
                start.add(Calendar.MONTH, -1);
                break;
            // Unknown numbers, such as 4, get today's range, while the displayed period shows the
            // raw number.
            default:
                break;
        }
        return new long[] {start.getTimeInMillis(), end.getTimeInMillis()};
    }

    /**
     * The alarms raised in the report's period ("period", today when unset), of the monitors named
     * in "resourceids" (comma separated, all when unset), newest first.
     */
    public static AlarmReportResponseDTO getReportData(Map<String, String> config)
    {
        AlarmReportResponseDTO report = new AlarmReportResponseDTO();
        int period = 0;
        try
        {
            // A missing or unparsable period falls back to 0, today.
            period = Integer.parseInt(config.getOrDefault("period", "0").trim());//No I18N
        }
        catch (NumberFormatException e)
        {
            AMLog.debug("AlarmReportUtil : invalid period " + config.get("period"));//No I18N
        }
        long[] range = getPeriodRange(period);
        report.getProperties().put("reportName", config.getOrDefault("reportname", FormatUtil.getString("am.webclient.reports.alarm.report")));//No I18N
        report.getProperties().put("period", ReportsPeriodUtil.getPeriodDisplayValue(period));//No I18N
        Map<String, String> headers = report.getHeaders();
        headers.put("MONITOR", FormatUtil.getString("Monitor"));//No I18N
        headers.put("ATTRIBUTE", FormatUtil.getString("Attribute"));//No I18N
        headers.put("SEVERITY", FormatUtil.getString("Severity"));//No I18N
        headers.put("MESSAGE", FormatUtil.getString("Message"));//No I18N
        headers.put("TIME", FormatUtil.getString("Time"));//No I18N

        StringBuilder query = new StringBuilder("SELECT SOURCE, CATEGORY, SEVERITY, MMESSAGE, MODTIME FROM Alert WHERE MODTIME BETWEEN ? AND ?");//No I18N
        String resourceIds = config.get("resourceids");//No I18N
        java.util.List<Long> ids = new java.util.ArrayList<>();
        if (resourceIds != null && resourceIds.trim().length() > 0)
        {
            for (String id : resourceIds.split(","))
            {
                // This parsing runs outside any try, so an id such as "a" or an empty piece in
                // "1,,2" throws out of the method instead of returning null.
                ids.add(Long.parseLong(id.trim()));
            }
            query.append(" AND SOURCE").append(com.adventnet.appmanager.db.DBQueryUtil.getInPreparedStmt(ids.size()));//No I18N
        }
        query.append(" ORDER BY MODTIME DESC");//No I18N
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            ps.setLong(1, range[0]);
            ps.setLong(2, range[1]);
            for (int i = 0; i < ids.size(); i++)
            {
                // The ids follow the two time bounds, so they start at parameter 3; they are bound
                // as text after being checked as numbers above.
                ps.setString(3 + i, String.valueOf(ids.get(i)));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next())
            {
                Map<String, Object> row = new LinkedHashMap<>();
                String source = rs.getString(1);
                String category = rs.getString(2);
                String monitor = DBUtil.getDisplaynameforResourceID(source);
                String attribute = null;
                try
                {
                    // A null or non-numeric category throws a RuntimeException, and the raw
                    // category is shown instead.
                    attribute = AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(category.trim()));
                }
                catch (RuntimeException e)
                {
                    attribute = category;
                }
                row.put("MONITOR", monitor != null ? monitor : source);//No I18N
                row.put("ATTRIBUTE", attribute != null ? attribute : category);//No I18N
                // An unmapped severity shows its numeric code.
                row.put("SEVERITY", FormatUtil.getString(SEVERITY_KEYS.getOrDefault(rs.getInt(3), String.valueOf(rs.getInt(3)))));//No I18N
                row.put("MESSAGE", rs.getString(4));//No I18N
                // MODTIME is passed as its millisecond count in text form.
                row.put("TIME", FormatUtil.formatDT(String.valueOf(rs.getLong(5))));//No I18N
                report.getDataRows().add(row);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AlarmReportUtil : getReportData : " + e.getMessage());//No I18N
            // A failure partway through drops any rows already read.
            return null;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return report;
    }
}
