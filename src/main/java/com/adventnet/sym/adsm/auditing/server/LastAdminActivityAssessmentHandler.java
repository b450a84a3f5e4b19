package com.adventnet.sym.adsm.auditing.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps, for every administrator who made an account management change, the time and event of his
 * latest change (table AUDLastAdminActivity: DOMAIN_NAME, CALLER_USER_NAME, CALLER_USER_SID,
 * LAST_ACTIVITY_TIME, EVENT_NUMBER). The stale-admin assessment reads it to find privileged accounts
 * that have not administered anything for a long time.
 *
 * Rows are fed by the account management listeners with the event row they built. To keep the
 * event pipeline cheap, the table is written only when an admin's time moves forward by at least
 * WRITE_INTERVAL_MS since the last write for him.
 */
public final class LastAdminActivityAssessmentHandler {

    private static final Logger LOGGER = Logger.getLogger(LastAdminActivityAssessmentHandler.class.getName());
    private static final String TABLE = "AUDLastAdminActivity";
    static final long WRITE_INTERVAL_MS = 60_000L;

    private static final LastAdminActivityAssessmentHandler INSTANCE = new LastAdminActivityAssessmentHandler();

    /** domain\\caller (lower case) to the last time written to the table. */
    private final Map<String, Long> lastWritten = new ConcurrentHashMap<>();

    private LastAdminActivityAssessmentHandler() {
    }

    public static LastAdminActivityAssessmentHandler getInstance() {
        return INSTANCE;
    }

    /** Records the caller of the event row; a null row or one without caller name is ignored. */
    public void addOrUpdateRow(Row eventRow) {
        if (eventRow == null) {
            return;
        }
        try {
            String caller = asString(eventRow, "CALLER_USER_NAME");
            if (caller == null || caller.isEmpty() || "-".equals(caller) || caller.endsWith("$")) {
                return;
            }
            String domain = asString(eventRow, "CALLER_USER_DOMAIN");
            if (domain == null) {
                domain = asString(eventRow, "ACCOUNT_DOMAIN");
            }
            long time = toTime(eventRow.get("TIME_GENERATED"));
            String key = (domain == null ? "" : domain.toLowerCase()) + "\\" + caller.toLowerCase();
            Long previous = lastWritten.get(key);
            if (previous != null && time < previous + WRITE_INTERVAL_MS) {
                return;
            }
            lastWritten.put(key, time);
            store(domain, caller, asString(eventRow, "CALLER_USER_SID"), time, eventRow.get("EVENT_NUMBER"));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Could not record last admin activity", ex);
        }
    }

    private void store(String domain, String caller, String sid, long time, Object eventNumber) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn(TABLE, "CALLER_USER_NAME"), caller, 0, false);
        if (domain != null) {
            criteria = criteria.and(new Criteria(Column.getColumn(TABLE, "DOMAIN_NAME"), domain, 0, false));
        }
        DataObject dataObject = CommonUtil.getPersistence().get(TABLE, criteria);
        if (dataObject.isEmpty()) {
            Row row = new Row(TABLE);
            row.set("DOMAIN_NAME", domain);
            row.set("CALLER_USER_NAME", caller);
            row.set("CALLER_USER_SID", sid);
            row.set("LAST_ACTIVITY_TIME", time);
            row.set("EVENT_NUMBER", eventNumber);
            dataObject.addRow(row);
            CommonUtil.getPersistence().add(dataObject);
        } else {
            Row row = dataObject.getFirstRow(TABLE);
            Object stored = row.get("LAST_ACTIVITY_TIME");
            if (stored instanceof Number && ((Number) stored).longValue() >= time) {
                return;
            }
            row.set("LAST_ACTIVITY_TIME", time);
            row.set("EVENT_NUMBER", eventNumber);
            if (sid != null) {
                row.set("CALLER_USER_SID", sid);
            }
            dataObject.updateRow(row);
            CommonUtil.getPersistence().update(dataObject);
        }
    }

    private static String asString(Row row, String column) {
        Object value = row.get(column);
        return value == null ? null : value.toString();
    }

    /** TIME_GENERATED is epoch millis (Long) or a Timestamp; anything else counts as now. */
    static long toTime(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof java.util.Date) {
            return ((java.util.Date) value).getTime();
        }
        return System.currentTimeMillis();
    }
}
