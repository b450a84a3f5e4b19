package com.adventnet.sym.adsm.auditing.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client IP of file accesses: Windows file access events carry only the logon session, while the
 * share connect event (5140) carries the session and the client address. The share connects are
 * kept in AUDShareAccessInfo (SERVER_NAME, LOGON_ID, IP_ADDRESS, DOMAIN_NAME, TIME_GENERATED) and
 * later file events of the same session on the same server take their IP from there.
 */
public class FileAuditIpResolverUtil {

    private static final Logger LOGGER = Logger.getLogger("EventLogger");
    private static final String TABLE = "AUDShareAccessInfo";
    private static final FileAuditIpResolverUtil INSTANCE = new FileAuditIpResolverUtil();
    private static final int DEFAULT_MAX_ROWS_PER_SERVER = 100000;
    private static final int DEFAULT_KEEP_DAYS = 7;

    private FileAuditIpResolverUtil() {
    }

    public static FileAuditIpResolverUtil getInstance() {
        return INSTANCE;
    }

    /** Records the session and client address of a share connect event. */
    public void insertOrUpdateIp(java.util.HashMap<String, Object> eventTable) {
        String logonId = value(eventTable.get("Logon ID"));
        String ip = value(eventTable.get("Source Address"));
        String server = value(eventTable.get("DomainController"));
        if (logonId == null || ip == null || server == null) {
            return;
        }
        try {
            Criteria criteria = keyCriteria(server, logonId);
            DataObject dataObject = CommonUtil.getPersistence().get(TABLE, criteria);
            Row row;
            boolean exists = !dataObject.isEmpty();
            row = exists ? dataObject.getFirstRow(TABLE) : new Row(TABLE);
            row.set("SERVER_NAME", server.toLowerCase());
            row.set("LOGON_ID", logonId);
            row.set("IP_ADDRESS", ip.replace("::ffff:", ""));
            row.set("DOMAIN_NAME", eventTable.get("DomainName"));
            row.set("TIME_GENERATED", System.currentTimeMillis());
            if (exists) {
                dataObject.updateRow(row);
                CommonUtil.getPersistence().update(dataObject);
            } else {
                dataObject.addRow(row);
                CommonUtil.getPersistence().add(dataObject);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to record the share access of logon " + logonId, e);
        }
    }

    /** The client IP of the file event's logon session on its server; "-" when not known. */
    public String getIpForLogonId(Row row, java.util.HashMap<String, Object> eventTbl) {
        String logonId = value(eventTbl.get("Logon ID"));
        String server = value(eventTbl.get("DomainController"));
        if (logonId == null || server == null) {
            return "-";
        }
        try {
            DataObject dataObject = CommonUtil.getPersistence().get(TABLE, keyCriteria(server, logonId));
            if (!dataObject.isEmpty()) {
                return (String) dataObject.getFirstValue(TABLE, "IP_ADDRESS");
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read the IP of logon " + logonId, e);
        }
        return "-";
    }

    /** The host name of the client IP; the IP itself (or "-") when it does not resolve. */
    public static String getHostNameforIP(String ip, Row row, boolean resolve) {
        if (ip == null || ip.trim().isEmpty() || ip.equals("-")) {
            return "-";
        }
        if (!resolve) {
            return ip;
        }
        ArrayList<String> names = DNSResolver.getInstance().getHostName(ip, null);
        return names.isEmpty() ? ip : names.get(0);
    }

    /** Keeps the server's share connects under the row limit by dropping the oldest. */
    public void tableCountCheck(String domainName, String computerName) {
        try {
            Criteria criteria = new Criteria(Column.getColumn(TABLE, "SERVER_NAME"), computerName.toLowerCase(), 0);
            DataObject dataObject = CommonUtil.getPersistence().get(TABLE, criteria);
            int count = dataObject.size(TABLE);
            int limit = intParam("ShareAccessInfoMaxRows", DEFAULT_MAX_ROWS_PER_SERVER);
            if (count <= limit) {
                return;
            }
            ArrayList<Row> rows = new ArrayList<>();
            dataObject.getRows(TABLE).forEachRemaining(r -> rows.add((Row) r));
            rows.sort((a, b) -> Long.compare(((Number) a.get("TIME_GENERATED")).longValue(), ((Number) b.get("TIME_GENERATED")).longValue()));
            for (int i = 0; i < count - limit; i++) {
                dataObject.deleteRow(rows.get(i));
            }
            CommonUtil.getPersistence().update(dataObject);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to trim the share access info of " + computerName, e);
        }
    }

    /** Drops share connects older than the kept number of days (ShareAccessInfoKeepDays). */
    public static void cleanShareAccessInfoTable() {
        try {
            long cutoff = System.currentTimeMillis() - intParam("ShareAccessInfoKeepDays", DEFAULT_KEEP_DAYS) * 24L * 3600 * 1000;
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(TABLE, "TIME_GENERATED"), cutoff, 7));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to clean the share access info", e);
        }
    }

    private static Criteria keyCriteria(String server, String logonId) {
        return new Criteria(Column.getColumn(TABLE, "SERVER_NAME"), server.toLowerCase(), 0)
                .and(new Criteria(Column.getColumn(TABLE, "LOGON_ID"), logonId, 0));
    }

    private static int intParam(String name, int defaultValue) {
        String value = ADSMPersUtil.getFileSyMParameter(name);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String value(Object value) {
        return value == null || value.toString().trim().isEmpty() ? null : value.toString().trim();
    }
}
