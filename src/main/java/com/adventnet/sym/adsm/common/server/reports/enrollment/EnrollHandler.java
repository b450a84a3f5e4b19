/*
 * Builds each report's query through EnrollUtil and adds the select columns in the order of the
 * matching column array. It then hands the query to run, which sorts by the requested column,
 * pages unless exporting, and turns each row into a Properties keyed by those column names. Each
 * count calls its list method on a copy of the details marked EXPORT, so it counts every matching
 * row rather than one page. prepare writes its defaults into the Hashtable it is given before the
 * query is built.
 */
package com.adventnet.sym.adsm.common.server.reports.enrollment;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The rows of the enrolled users, non-enrolled users and push-registered devices reports: runs the queries that
 * EnrollUtil builds from the report details (DOMAIN_NAME, OU_LIST, SEARCH_STRING, SORT_COLUMN, ASCENDING,
 * START_INDEX, NO_OF_OBJECTS, EXPORT ...) over the domain's users table.
 */
public class EnrollHandler {

    /**
     * Each *_COLUMNS array names, in select order, the values run reads by position and the keys
     * of the rows it returns; the *_DISPLAY array beside it holds the heading for the same index.
     */
    public static final String[] DEFAULT_COLUMNS = {"SAM_ACCOUNT_NAME", "DISPLAY_NAME", "OU_NAME"};
    public static final String[] DEFAULT_COLUMNS_DISPLAY = {"Logon Name", "Display Name", "OU Name"};
    public static final String[] ENROLL_COLUMNS = {"SAM_ACCOUNT_NAME", "DISPLAY_NAME", "OU_NAME", "ENROLLMENT_TYPE"};
    public static final String[] ENROLL_COLUMNS_DISPLAY = {"Logon Name", "Display Name", "OU Name", "Enrollment Type"};
    public static final String[] PUSH_REG_DEVICE_COLUMNS = {"NAME", "DEVICE_INSTALLATION_ID", "MAPP_ID"};
    public static final String[] PUSH_REG_DEVICE_COLUMNS_DISPLAY = {"Logon Name", "Device", "Platform"};

    public static int getEnrolledUsersCount(Hashtable reportDet) throws Exception {
        // countOnly sets EXPORT, so run adds no range and the size is the number of all matching
        // rows, each of them read to be counted.
        return getEnrolledUsersList(countOnly(reportDet)).size();
    }

    public static ArrayList getEnrolledUsersList(Hashtable reportDet) throws Exception {
        String usersTable = usersTable(reportDet);
        SelectQuery sq = EnrollUtil.getSQForEnrolledUsers(usersTable, prepare(reportDet));
        addColumns(sq, usersTable, DEFAULT_COLUMNS);
        // ENROLLMENT_TYPE is selected fourth, after the three default columns, to match index 3 of
        // ENROLL_COLUMNS and of the table array passed to run.
        sq.addSelectColumn(Column.getColumn("SSPUserPropertyMap", "ENROLLMENT_TYPE"));
        // tables[i] is the table of columns[i]; run uses it only to qualify the sort column.
        return run(sq, new String[]{usersTable, usersTable, usersTable, "SSPUserPropertyMap"}, reportDet, ENROLL_COLUMNS);
    }

    public static int getNonEnrolledUsersCount(Hashtable reportDet) throws Exception {
        return getNonEnrolledUsersList(countOnly(reportDet)).size();
    }

    public static ArrayList getNonEnrolledUsersList(Hashtable reportDet) throws Exception {
        String usersTable = usersTable(reportDet);
        SelectQuery sq = EnrollUtil.getSQForNonEnrolledUsers(usersTable, prepare(reportDet));
        addColumns(sq, usersTable, DEFAULT_COLUMNS);
        return run(sq, new String[]{usersTable, usersTable, usersTable}, reportDet, DEFAULT_COLUMNS);
    }

    public static int getPushRegisteredDevicesCount(Hashtable reportDet) throws Exception {
        return getPushRegisteredDevicesList(countOnly(reportDet)).size();
    }

    public static ArrayList getPushRegisteredDevicesList(Hashtable reportDet) throws Exception {
        String usersTable = usersTable(reportDet);
        SelectQuery sq = EnrollUtil.getSQForPushRegisteredDevices(usersTable, prepare(reportDet));
        sq.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
        sq.addSelectColumn(Column.getColumn("ADSMobileRegistration", "DEVICE_INSTALLATION_ID"));
        sq.addSelectColumn(Column.getColumn("ADSMobileRegistration", "MAPP_ID"));
        // The copy leaves the caller's SORT_COLUMN as it was; SAM_ACCOUNT_NAME becomes NAME, the
        // AaaLogin column shown as Logon Name here, since indexOf would otherwise miss it and no
        // sort would be added.
        Hashtable det = new Hashtable(reportDet);
        if ("SAM_ACCOUNT_NAME".equals(det.get("SORT_COLUMN"))) {
            det.put("SORT_COLUMN", "NAME");
        }
        return run(sq, new String[]{"AaaLogin", "ADSMobileRegistration", "ADSMobileRegistration"}, det, PUSH_REG_DEVICE_COLUMNS);
    }

    private static String usersTable(Hashtable reportDet) {
        return CommonUtil.getDomainUserTableName((String) reportDet.get("DOMAIN_NAME"));
    }

    /** The details with the defaults the queries read: an empty OU list and all enrollment types. */
    private static Hashtable prepare(Hashtable reportDet) {
        // The defaults are put into the caller's own Hashtable, not a copy, so they remain there
        // after the call.
        if (reportDet.get("OU_LIST") == null) {
            reportDet.put("OU_LIST", new ArrayList());
        }
        if (reportDet.get("SELECTED_ENROLLMENT_TYPES") == null) {
            reportDet.put("SELECTED_ENROLLMENT_TYPES", Long.valueOf(EnrollUtil.ALL_ENROLLMENT_TYPES));
        }
        if (reportDet.get("SHOW_NOTIFIED") == null) {
            reportDet.put("SHOW_NOTIFIED", Boolean.FALSE);
        }
        return reportDet;
    }

    /** The same details for a count: every row, no page. */
    private static Hashtable countOnly(Hashtable reportDet) {
        Hashtable det = new Hashtable(reportDet);
        det.put("EXPORT", Boolean.TRUE);
        return det;
    }

    private static void addColumns(SelectQuery sq, String table, String[] columns) {
        for (String col : columns) {
            sq.addSelectColumn(Column.getColumn(table, col));
        }
    }

    /** Runs the query, sorted and paged as the details ask (no page on export), one Properties per row. */
    private static ArrayList run(SelectQuery sq, String[] tables, Hashtable reportDet, String[] columns) throws Exception {
        // Example: SORT_COLUMN "DISPLAY_NAME" with DEFAULT_COLUMNS gives index 1, a sort on the
        // users table's DISPLAY_NAME; a null or unknown column gives -1 and the rows come
        // unsorted.
        int sortIndex = java.util.Arrays.asList(columns).indexOf(reportDet.get("SORT_COLUMN"));
        if (sortIndex >= 0) {
            Object ascending = reportDet.get("ASCENDING");
            // Sorts ascending unless ASCENDING is exactly Boolean.FALSE; null, or the string
            // "false", sorts ascending.
            sq.addSortColumn(new SortColumn(Column.getColumn(tables[sortIndex], columns[sortIndex]), !Boolean.FALSE.equals(ascending)));
        }
        if (!Boolean.TRUE.equals(reportDet.get("EXPORT")) && reportDet.get("NO_OF_OBJECTS") != null) {
            // START_INDEX is 1-based; null or anything below 1 becomes 1, so START_INDEX 0 with
            // NO_OF_OBJECTS 25 gives Range(1, 25).
            int start = reportDet.get("START_INDEX") == null ? 1 : Math.max(1, (Integer) reportDet.get("START_INDEX"));
            sq.setRange(new Range(start, (Integer) reportDet.get("NO_OF_OBJECTS")));
        }
        ArrayList list = new ArrayList();
        Connection connection = null;
        DataSet ds = null;
        try {
            RelationalAPI relApi = RelationalAPI.getInstance();
            connection = relApi.getConnection();
            ds = relApi.executeQuery(sq, connection);
            while (ds.next()) {
                Properties p = new Properties();
                for (int i = 0; i < columns.length; i++) {
                    // DataSet values are numbered from 1, so column i is value i + 1; a null
                    // becomes "-" because a Properties cannot hold a null value.
                    Object v = ds.getValue(i + 1);
                    p.put(columns[i], v == null ? "-" : v);
                }
                list.add(p);
            }
        } finally {
            // Connection and data set are closed whether or not the query throws; the exception
            // itself still reaches the caller.
            DBUtil.closeQuietly(connection, ds);
        }
        return list;
    }
}
