/*
 * A single shared instance turns user activity data into report text. getCvIdList reads the
 * UserActivityCvIds parameter once and keeps the parsed list. getRemark maps an activity code to a
 * resource bundle string. getDayString formats a length of time. getSubReportList reads the user's
 * AUDUserActiveTimeInfo rows for one machine, sorts them newest first and builds one cell map per
 * row, using getDayString for DURATION and getRemark for STATUS.
 */
package com.adventnet.sym.adsm.auditing.server.useractivity;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * User activity (logon, lock, idle, logoff) reports.
 */
public class UserActivityUtil {

    private static final UserActivityUtil INSTANCE = new UserActivityUtil();
    /**
     * Index 0 is left blank so that each code is its own position in the array; getRemark never
     * uses index 0.
     */
    private static final String[] REMARK_KEYS = {"", "adap.UserActivity.logon", "adap.UserActivity.logoff", "adap.UserActivity.lock",
        "adap.UserActivity.unlock", "adap.UserActivity.idle", "adap.UserActivity.active", "adap.UserActivity.startup", "adap.UserActivity.shutdown"};

    /**
     * Holds the parsed list once it is built. Nothing in this class clears it, so a later change
     * of UserActivityCvIds is not seen. Two threads may both build the list at first, and the last
     * write wins.
     */
    private volatile ArrayList<Long> cvIds;

    private UserActivityUtil() {
    }

    public static UserActivityUtil getInstance() {
        return INSTANCE;
    }

    /** The report views that are user activity reports (system parameter UserActivityCvIds, comma separated). */
    public ArrayList<Long> getCvIdList() {
        // The field is read once into a local, so the null check and the return use the same
        // reference.
        ArrayList<Long> list = cvIds;
        if (list == null) {
            list = new ArrayList<>();
            String value = ADSMPersUtil.getSyMParameter("UserActivityCvIds");
            if (value != null) {
                for (String id : value.split(",")) {
                    if (!id.trim().isEmpty()) {
                        // Blank pieces are skipped, so "12,,13," gives [12, 13]. A piece that is
                        // not a number throws NumberFormatException before the field is set, so
                        // the next call parses again.
                        list.add(Long.valueOf(id.trim()));
                    }
                }
            }
            cvIds = list;
        }
        return list;
    }

    /** The text of an activity code (1 logon ... 8 shutdown); other values are shown as they are. */
    public String getRemark(String code) {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        try {
            // The code must not be null, because trim is called before anything else.
            int index = Integer.parseInt(code.trim());
            // Codes outside 1..8, such as "0" or "9", fall through and are returned as given.
            if (index > 0 && index < REMARK_KEYS.length) {
                return rb.getString(REMARK_KEYS[index]);
            }
        } catch (NumberFormatException e) {
            return code;
        }
        return code;
    }

    /** A duration in seconds as "1 day 2 hrs 3 mins 4 secs", leaving out the zero parts. */
    public String getDayString(long seconds) {
        // Negative input is treated as zero.
        long s = Math.max(0, seconds);
        // For example, 93784 seconds gives 1 day, 7384 % 3600 = 184 → 2 hrs, 184 / 60 = 3 mins and
        // 4 secs.
        long days = s / 86400;
        long hours = (s % 86400) / 3600;
        long minutes = (s % 3600) / 60;
        long secs = s % 60;
        StringBuilder sb = new StringBuilder();
        append(sb, days, "day", "days");
        append(sb, hours, "hr", "hrs");
        append(sb, minutes, "min", "mins");
        // Seconds are shown only when they are nonzero or nothing else was printed. For 0 seconds,
        // append writes nothing, so "0 secs" is added here. An input of 3600 gives just "1 hr".
        if (secs > 0 || sb.length() == 0) {
            append(sb, secs, "sec", "secs");
            if (sb.length() == 0) {
                sb.append("0 secs");
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, long value, String one, String many) {
        if (value > 0) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(value).append(' ').append(value == 1 ? one : many);
        }
    }

    /**
     * The user's sessions on the computer that the work-hours crunch made (AUDUserActiveTimeInfo), newest first, as the logon
     * sub-report's cells: LOCKTIME and UNLOCKTIME the session's start and end, DURATION its length, STATUS logoff once it
     * ended, else logon.
     */
    public ArrayList<HashMap> getSubReportList(String userName, String sourceName) throws Exception {
        ArrayList<HashMap> list = new ArrayList<>();
        Criteria criteria = new Criteria(Column.getColumn("AUDUserActiveTimeInfo", "USER_NAME"), userName, 0, false)
                .and(new Criteria(Column.getColumn("AUDUserActiveTimeInfo", "MACHINE_NAME"), sourceName, 0, false));
        DataObject dataObject = CommonUtil.getPersistence().get("AUDUserActiveTimeInfo", criteria);
        ArrayList<Row> rows = new ArrayList<>();
        for (Iterator<?> it = dataObject.getRows("AUDUserActiveTimeInfo"); it.hasNext();) {
            rows.add((Row) it.next());
        }
        // Newest TIME_GENERATED comes first. Rows without the value count as 0, so they sort last.
        rows.sort((a, b) -> Long.compare(time(b), time(a)));
        for (Row row : rows) {
            HashMap<String, Object> map = new HashMap<>();
            Object hours = row.get("TOTALHOURS");
            Object outTime = row.get("OUTTIME");
            map.put("LOCKTIME", row.get("FROMDATE"));
            map.put("UNLOCKTIME", row.get("TODATE"));
            // getDayString reads TOTALHOURS as a number of seconds. A missing value gives "0
            // secs".
            map.put("DURATION", getDayString(hours == null ? 0 : ((Number) hours).longValue()));
            // A positive OUTTIME maps to code 2 (the logoff text). A missing or zero OUTTIME maps
            // to code 1 (the logon text).
            map.put("STATUS", getRemark(outTime != null && ((Number) outTime).longValue() > 0 ? "2" : "1"));
            list.add(map);
        }
        return list;
    }

    private static long time(Row row) {
        Object value = row.get("TIME_GENERATED");
        return value == null ? 0 : ((Number) value).longValue();
    }
}
