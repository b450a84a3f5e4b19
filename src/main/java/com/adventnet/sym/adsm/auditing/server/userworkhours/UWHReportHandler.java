/*
 * Builds the user work hours export subreport and reads or changes the settings behind it.
 * getExportSubreport runs a caller-supplied SQL query and turns each result row into strings in
 * the caller's column order. It works out gaps between consecutive rows, then shifts some cells up
 * by one row. getCurrentUWHSettings and displayDrilldownOnExport share the SUBREPORT_CV_ID column
 * of the AUDColumnConfiguration rows picked by the same lookup: the second writes it and the first
 * reports whether it is set. The other helpers fill message parameters, collect report ids and
 * convert seconds to hours.
 */
package com.adventnet.sym.adsm.auditing.server.userworkhours;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.useractivity.UserActivityUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class UWHReportHandler
{
    /**
     * Runs sqlQuery directly on a connection from RelationalAPI and reads each column in
     * columnList by name, so every name must be a column label in the result. Null or blank values
     * become "-". Any SQL or number-parsing failure is rethrown after the finally block closes the
     * result set, connection and statement.
     */
    public static ArrayList<String[]> getExportSubreport(final String sqlQuery, final ArrayList<String> columnList, final Long loginId) throws Exception {
        final ArrayList<String[]> retList = new ArrayList<String[]>();
        Connection connection = null;
        Statement statement = null;
        ResultSet data = null;
        final ArrayList<String> timeGenList = new ArrayList<String>();
        timeGenList.add("TIME_GENERATED");
        try {
            connection = RelationalAPI.getInstance().getConnection();
            final String query = sqlQuery;
            statement = connection.createStatement();
            data = statement.executeQuery(query);
            final ArrayList<Integer> fromTimeList = new ArrayList<Integer>();
            // j counts the rows already read, so during the loop it is the index of the current
            // row in rows and in fromTimeList.
            Integer j = 0;
            final ArrayList<String[]> rows = new ArrayList<String[]>();
            while (data.next()) {
                // fromTime and outTime reset for each row and are set only by the OUTTIME1 and
                // INTIME1 columns. TOTALHOURS1 sees them only if those columns come earlier in
                // columnList.
                Integer fromTime = 0;
                Integer outTime = 0;
                final String[] row = new String[columnList.size()];
                for (int i = 0; i < columnList.size(); ++i) {
                    String value = data.getString(columnList.get(i));
                    if (value == null || value.trim().equals("")) {
                        value = "-";
                    }
                    else if (timeGenList.contains(columnList.get(i))) {
                        // TIME_GENERATED holds seconds and is scaled to milliseconds for
                        // formatting, so 60 becomes 60000; a stored 0 prints as "-".
                        final Long timeStamp = Long.valueOf(value) * 1000L;
                        value = ((timeStamp == 0L) ? "-" : TimeUtil.formatDate(timeStamp, "MMM dd,yyyy hh:mm:ss a", loginId));
                    }
                    else if (columnList.get(i).equalsIgnoreCase("INTIME")) {
                        value = value + " " + UserActivityUtil.getInstance().getRemark((data.getObject("EXTRA_COLUMN1") != null) ? data.getObject("EXTRA_COLUMN1").toString() : "");
                    }
                    else if (columnList.get(i).equalsIgnoreCase("OUTTIME")) {
                        value = value + " " + UserActivityUtil.getInstance().getRemark((data.getObject("EXTRA_COLUMN2") != null) ? data.getObject("EXTRA_COLUMN2").toString() : "");
                    }
                    else if (columnList.get(i).equalsIgnoreCase("OUTTIME1")) {
                        // This column shows OUTTIME with its remark but records the raw OUTTIME1
                        // number in fromTimeList, so the next row can measure its gap from it.
                        value = data.getObject("OUTTIME") + " " + UserActivityUtil.getInstance().getRemark((data.getObject("EXTRA_COLUMN2") != null) ? data.getObject("EXTRA_COLUMN2").toString() : "");
                        fromTime = new Integer(data.getObject("OUTTIME1").toString());
                        fromTimeList.add(fromTime);
                    }
                    else if (columnList.get(i).equalsIgnoreCase("INTIME1")) {
                        value = "-";
                        // The first row has no earlier row, so INTIME1 stays "-" and outTime stays
                        // 0. Later rows show INTIME with its remark and keep the raw INTIME1
                        // number.
                        if (j > 0) {
                            outTime = new Integer(data.getObject("INTIME1").toString());
                            value = data.getObject("INTIME") + " " + UserActivityUtil.getInstance().getRemark((data.getObject("EXTRA_COLUMN1") != null) ? data.getObject("EXTRA_COLUMN1").toString() : "");
                        }
                    }
                    else if (columnList.get(i).equalsIgnoreCase("TOTALHOURS1")) {
                        value = "-";
                        if (fromTime != 0 && outTime != 0) {
                            // The gap is this row's INTIME1 minus the previous row's OUTTIME1:
                            // with 1000 stored for row 0 and 1600 read on row 1, 600 is passed to
                            // getIdleDuration. fromTimeList.get(j - 1) relies on every earlier row
                            // having added an entry.
                            value = TimeUtil.getIdleDuration(new Long(outTime - fromTimeList.get(j - 1)));
                        }
                    }
                    row[i] = value;
                }
                rows.add(row);
                ++j;
            }
            // Each row takes columns 4 and 5 from the following row; the last row has no successor and is blanked
            for (int rowNum = 0; rowNum < rows.size(); ++rowNum) {
                // Indices 3 to 5 are fixed positions, so columnList needs at least six entries
                // whenever a row is returned. With no result rows the loop is skipped and an empty
                // list is returned.
                final String[] ar = rows.get(rowNum);
                if (rowNum != rows.size() - 1) {
                    final String[] ar2 = rows.get(rowNum + 1);
                    ar[4] = ar2[4];
                    ar[5] = ar2[5];
                }
                else {
                    ar[3] = "";
                    ar[4] = "";
                    ar[5] = "";
                }
                retList.add(ar);
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            if (data != null) {
                data.close();
            }
            if (connection != null) {
                connection.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
        return retList;
    }
    
    /**
     * Returns false only when the last matching row's SUBREPORT_CV_ID is null. With no matching
     * row subReportCvId keeps its initial 0 and the result is true, and any exception also yields
     * true.
     */
    public static boolean getCurrentUWHSettings() {
        try {
            final Long columnConfIds = DBObjectUtil.getUVHValues("AUDColumnConfiguration", "AUDColumnConfiguration:column_conf_id:15039588");
            final Criteria crit = new Criteria(Column.getColumn("AUDColumnConfiguration", "COLUMN_CONF_ID"), columnConfIds, 0);
            final DataObject dObj = DataAccess.get("AUDColumnConfiguration", crit);
            final Iterator iter = dObj.getRows("AUDColumnConfiguration");
            Long subReportCvId = 0L;
            while (iter.hasNext()) {
                final Row row = (Row)iter.next();
                subReportCvId = (Long)row.get("SUBREPORT_CV_ID");
            }
            if (subReportCvId != null) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
    
    /**
     * Writes SUBREPORT_CV_ID on every matching configuration row: the looked-up view id when
     * status is true, or null when it is false, which getCurrentUWHSettings then reports as false.
     * A null status fails on unboxing inside the try, so the error is only printed and nothing is
     * updated.
     */
    public static void displayDrilldownOnExport(final Boolean status) {
        Long cvId = null;
        final Long columnConfIds = DBObjectUtil.getUVHValues("AUDColumnConfiguration", "AUDColumnConfiguration:column_conf_id:15039588");
        try {
            if (status) {
                cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15101");
            }
            final Criteria crit = new Criteria(Column.getColumn("AUDColumnConfiguration", "COLUMN_CONF_ID"), columnConfIds, 0);
            final DataObject dObj = DataAccess.get("AUDColumnConfiguration", crit);
            final Iterator iter = dObj.getRows("AUDColumnConfiguration");
            while (iter.hasNext()) {
                final Row row = (Row)iter.next();
                row.set("SUBREPORT_CV_ID", cvId);
                dObj.updateRow(row);
            }
            // The row changes are held only in dObj until this call persists them.
            DataAccess.update(dObj);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Fills inputParams with the message, link text, action name and type. The message takes the
     * form "[default schedule] run on : " built from the two bundle keys. The lookup at the start
     * runs before any put, so if it throws nothing is added.
     */
    public static void setInputParams(final HashMap inputParams, final AdventNetResourceBundle rb) {
        try {
            DBObjectUtil.getUVHValues("Schedule", "Schedule:schedule_id:UVH@3550");
            final StringBuilder message = new StringBuilder();
            message.append("[");
            message.append(rb.getString("adap.Reports.Audit_Reports.User_Attendance_Default_Schedule"));
            message.append("] ");
            message.append(rb.getString("adap.Reports.Audit_Reports.User_Attendance_Crunch_Scheduler_run_on"));
            message.append(" : ");
            inputParams.put("linkMessage", "[" + rb.getString("adap.domain_settings.view_domain.run_dc_immediately.run_now") + "]");
            inputParams.put("actionName", "logonCrunchRunNow");
            inputParams.put("message", message.toString());
            inputParams.put("type", "info");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Copies the looked-up ids into a list in lookup order. On any failure the exception is
     * printed and whatever was added, possibly nothing, is returned.
     */
    public static ArrayList<Long> getReportIdList() {
        final ArrayList<Long> list = new ArrayList<Long>();
        try {
            final Long[] ids = DBObjectUtil.getUVHValues("AUDReports", new String[] { "AUDReports:audit_report_id:8029", "AUDReports:audit_report_id:10725" });
            for (final Long id : ids) {
                list.add(id);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }
    
    /**
     * Converts seconds to hours rounded to at most three decimals: 5400 gives 1.5 and 4000 gives
     * 1.111. A null val fails inside the try and 0.0 is returned.
     */
    public static Double getYAxisList(final Double val) {
        Double retVal = 0.0;
        try {
            retVal = val / 3600.0;
            retVal = Double.parseDouble(new DecimalFormat("##.###").format(retVal));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return retVal;
    }
}
