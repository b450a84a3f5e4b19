package com.adventnet.sym.adsm.auditing.server.compliance;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Aggregate ("crunched") data of the aggregate and compliance reports, and JDBC helpers of the
 * crunching.
 *
 * Crunching rolls raw event rows up into summary tables. Each roll-up is a row of
 * AUDCrunchQueries (QUERY_ID, TARGET_TABLE, SELECT_SQL): SELECT_SQL selects the summary rows of
 * the events generated in a window and takes two parameters, the window's start (exclusive) and
 * end (inclusive) in epoch milliseconds; its result is inserted into TARGET_TABLE. The end of the
 * last crunched window is kept in the SyM parameter lastCrunchTime, so each refresh only adds the
 * events since. Per-domain tables of the templates (TemplateTableHandler) are created at start.
 */
public final class DataCruncher {

    private static final Logger LOGGER = Logger.getLogger(DataCruncher.class.getName());

    private DataCruncher() {
    }

    /** Closes what is not null, result set first; a failing close is logged and the rest still close. */
    public static void closeConnection(Connection connection, Statement statement, ResultSet resultSet) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to close the result set", e);
        }
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to close the statement", e);
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to close the connection", e);
        }
    }

    static final String QUERIES = "AUDCrunchQueries";
    static final String LAST_CRUNCH_TIME = "lastCrunchTime";

    /** Creates the per-domain template tables of every configured domain (existing ones are kept). */
    public static void createCrunchTemplateInstances() {
        try {
            for (Object entry : DomainHandler.getDomainList()) {
                String domainName = entry instanceof Properties ? ((Properties) entry).getProperty("DOMAIN_NAME") : String.valueOf(entry);
                if (domainName != null) {
                    TemplateTableHandler.createAll(domainName);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to create the crunch template tables", ex);
        }
    }

    /**
     * Clears the running flags at server start: a crunch cut off by the previous shutdown would
     * otherwise be reported as running for ever.
     */
    public static void resetCrunchParams() {
        ADSMPersUtil.updateSyMParameter("refreshCrunch", "false");
        ADSMPersUtil.updateSyMParameter("isCrunchReset", "false");
        if (ADSMPersUtil.getSyMParameter("firstRefreshCrunch") == null) {
            ADSMPersUtil.updateSyMParameter("firstRefreshCrunch", "true");
        }
    }

    /** Crunches the events generated since the last crunch. */
    public static synchronized void refreshCruncher() {
        long from = 0L;
        String last = ADSMPersUtil.getSyMParameter(LAST_CRUNCH_TIME);
        if (last != null) {
            try {
                from = Long.parseLong(last.trim());
            } catch (NumberFormatException ex) {
                LOGGER.warning("Ignoring bad " + LAST_CRUNCH_TIME + " " + last);
            }
        }
        crunch(from, System.currentTimeMillis());
    }

    /**
     * Crunches all events up to now. With firstTime the summary tables are emptied first and the
     * first-crunch notice (firstRefreshCrunch) is cleared afterwards.
     */
    public static synchronized void oneTimeCrunch(boolean firstTime) {
        if (firstTime) {
            ADSMPersUtil.updateSyMParameter("isCrunchReset", "true");
            try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
                for (Iterator<?> it = queries().getRows(QUERIES); it.hasNext();) {
                    statement.executeUpdate("DELETE FROM " + identifier((String) ((Row) it.next()).get("TARGET_TABLE")));
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Unable to empty the crunch tables", ex);
            }
        }
        crunch(0L, System.currentTimeMillis());
        if (firstTime) {
            ADSMPersUtil.updateSyMParameter("isCrunchReset", "false");
            ADSMPersUtil.updateSyMParameter("firstRefreshCrunch", "false");
        }
    }

    private static void crunch(long from, long to) {
        boolean complete = true;
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            for (Iterator<?> it = queries().getRows(QUERIES); it.hasNext();) {
                Row query = (Row) it.next();
                String sql = "INSERT INTO " + identifier((String) query.get("TARGET_TABLE")) + " " + query.get("SELECT_SQL");
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    statement.setLong(1, from);
                    statement.setLong(2, to);
                    int rows = statement.executeUpdate();
                    LOGGER.info("Crunch " + query.get("QUERY_ID") + ": " + rows + " rows into " + query.get("TARGET_TABLE"));
                } catch (Exception ex) {
                    complete = false;
                    LOGGER.log(Level.WARNING, "Crunch query " + query.get("QUERY_ID") + " failed", ex);
                }
            }
        } catch (Exception ex) {
            complete = false;
            LOGGER.log(Level.WARNING, "Unable to crunch the events", ex);
        }
        // The window is only moved on when every roll-up took it, so a failed one is retried.
        if (complete) {
            ADSMPersUtil.updateSyMParameter(LAST_CRUNCH_TIME, String.valueOf(to));
        }
    }

    private static DataObject queries() throws Exception {
        return CommonUtil.getPersistence().get(QUERIES, (com.adventnet.ds.query.Criteria) null);
    }

    private static String identifier(String name) {
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Not a table name: " + name);
        }
        return name;
    }
}
