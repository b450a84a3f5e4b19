/*
 * Builds the alarm history report for one resource and attribute. Headers depend on the attribute
 * type, and data rows come from AM_ALERT_COUNT_HISTORY within the timestamp window, newest first.
 * Descriptive properties such as names, unit and period are added afterwards. Any exception is
 * printed and swallowed, so callers always get a built response, which may hold only the parts
 * filled before the failure.
 */
package com.me.apm.reporting.server.api.v3.helper;

import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import com.adventnet.appmanager.alarmreport.AlarmReportUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.me.apm.common.api.utils.APIDateTimeUtil;
import com.me.apm.reporting.server.api.v3.model.AlarmHistoryReportResponseDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmReportHelper {

    /**
     * Non-export variant, so times are rendered with APIDateTimeUtil's global format.
     */
    public static AlarmHistoryReportResponseDTO getAlarmHistoryDetails(long period, long attributeid, long resourceid, long[] timeStamps) {
        return getAlarmHistoryDetails(period, attributeid, resourceid, timeStamps, false);
    }

    public static AlarmHistoryReportResponseDTO getAlarmHistoryDetails(long period, long attributeid, long resourceid, long[] timeStamps, boolean isExport) {

        AlarmHistoryReportResponseDTO.Builder responseBuilder = new AlarmHistoryReportResponseDTO.Builder();
        ResultSet rs = null;

        PreparedStatement ps = null;

        try {
            int attributeType = AttributesGlobalCache.getAttributeType(attributeid);
            // Attribute type 1 gets three columns labelled Down and Up instead of four; rows below
            // still carry WARNING_COUNT, but it is left out of headersOrder and headers.
            List<String> headersOrder = (attributeType != 1) ? Arrays.asList("TIME", "CRITICAL_COUNT", "CLEAR_COUNT", "WARNING_COUNT") : Arrays.asList("TIME", "CRITICAL_COUNT", "CLEAR_COUNT");
            ImmutableList list = (attributeType != 1) ? ImmutableList.of(ImmutableMap.of("key", "TIME", "value", "Time"), ImmutableMap.of("key", "CRITICAL_COUNT", "value", "Critical Count"), ImmutableMap.of("key", "CLEAR_COUNT", "value", "Clear Count"), ImmutableMap.of("key", "WARNING_COUNT", "value", "Warning Count")) : ImmutableList.of(ImmutableMap.of("key", "TIME", "value", "Time"), ImmutableMap.of("key", "CRITICAL_COUNT", "value", "Down"), ImmutableMap.of("key", "CLEAR_COUNT", "value", "Up"));
            responseBuilder.withHeadersOrder(headersOrder).withHeaders(list);
            List<Map<String, String>> dataRows = new ArrayList<>();


            // timeStamps must hold at least two entries, start at index 0 and end at index 1; a
            // shorter array throws here and the response keeps only its headers.
            long startTime = timeStamps[0];
            long endTime = timeStamps[1];
            // The time filter is appended as SQL text from AlarmReportUtil, while the resource and
            // attribute ids are bound as parameters below.
            ps = AMConnectionPool.getPreparedStatement("SELECT ARCHIVEDTIME,CRITICAL_COUNT,CLEAR_COUNT,WARNING_COUNT FROM AM_ALERT_COUNT_HISTORY WHERE RESOURCEID = ? AND ATTRIBUTEID = ? " + AlarmReportUtil.getTimeConditionForQuery(startTime, endTime) + " ORDER BY ARCHIVEDTIME DESC");
            ps.setLong(1, resourceid);
            ps.setLong(2, attributeid);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {

                // For export, the archived millis are passed as a string to FormatUtil.formatDT;
                // otherwise they are formatted by APIDateTimeUtil. Counts are stringified longs,
                // so a SQL NULL becomes "0".
                ImmutableMap<String, String> dataRow = ImmutableMap.<String, String>builder().put("TIME", isExport ? FormatUtil.formatDT(String.valueOf(rs.getLong("ARCHIVEDTIME"))) : APIDateTimeUtil.getTimeInGlobalFormat(rs.getLong("ARCHIVEDTIME"))).put("CRITICAL_COUNT", String.valueOf(rs.getLong("CRITICAL_COUNT"))).put("CLEAR_COUNT", String.valueOf(rs.getLong("CLEAR_COUNT"))).put("WARNING_COUNT", String.valueOf(rs.getLong("WARNING_COUNT"))).build();
                dataRows.add(dataRow);
            }
            responseBuilder.withDataRows(dataRows);
            // Properties are built only after all rows are read, so a query failure leaves the
            // response without them.
            Map<String, String> reportProperties = createHistoryReportProperties((int) period, attributeid, resourceid);
            responseBuilder.withProperties(reportProperties);


        } catch (Exception e) {
            // The error is not rethrown; the partially filled builder is still returned below.
            e.printStackTrace();
        } finally {
            // Runs on success or failure; rs or ps may still be null if the failure came before
            // they were assigned.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

        }
        return responseBuilder.build();
    }

    private static Map<String, String> createHistoryReportProperties(int period, long attributeid, long resourceid) {

        Map<String, String> reportProperties = new HashMap<>();
        String attributeDisplayName = AttributesGlobalCache.getAttributeDisplayName(attributeid);
        String unit = AttributesGlobalCache.getAttributeUnit(attributeid);
        // The unit suffix is added only when a non-empty unit exists, using the localized "in"
        // string followed by the unit.
        if (unit != null && unit.length() > 0) {
            attributeDisplayName = attributeDisplayName + FormatUtil.getString("in") + " " + unit;
        }
        reportProperties.put("attributeDisplayName", attributeDisplayName);
        reportProperties.put("attributeID", String.valueOf(attributeid));
        reportProperties.put("period", String.valueOf(period));
        reportProperties.put("periodDisplayName", ReportsPeriodUtil.getPeriodDisplayValue(period));
        reportProperties.put("resourceID", String.valueOf(resourceid));
        // Resource display name is looked up by the id in string form.
        String displayName = DBUtil.getDisplaynameforResourceID(String.valueOf(resourceid));
        reportProperties.put("resourceDisplayName", displayName);
        return reportProperties;
    }

}
