/*
 * Helpers for audit reports: a query over SSPMETATABLE for one table's time-bounded entries, a
 * check that a table is defined, and builders that turn a bit mask of selected filters into SQL
 * fragments. The builders share isFilterEnabled to ask whether all of a filter's bits are present
 * in the mask.
 */
package com.adventnet.sym.adsm.common.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditReportHandler {
    private static Logger logger = Logger.getLogger(AuditReportHandler.class.getName());

    /**
     * The START_TIME bounds, the END_TIME bounds and the START_TIME criterion against 0 are ORed
     * first and only then ANDed with the TABLE_NAME criterion, so the table name restricts all
     * three branches.
     */
    public static SelectQuery metaDataQuery(long fromTime, long toTime, String tableName) {
        logger.log(Level.INFO, "FromTime : " + fromTime + ". ToTime : " + toTime);
        SelectQuery stQuery = new SelectQueryImpl(new Table("SSPMETATABLE"));

        Criteria sCrit = new Criteria(Column.getColumn("SSPMETATABLE", "START_TIME"), Long.valueOf(fromTime), 4);
        sCrit = sCrit.and(new Criteria(Column.getColumn("SSPMETATABLE", "START_TIME"), Long.valueOf(toTime), 6));

        Criteria eCrit = new Criteria(Column.getColumn("SSPMETATABLE", "END_TIME"), Long.valueOf(fromTime), 4);
        eCrit = eCrit.and(new Criteria(Column.getColumn("SSPMETATABLE", "END_TIME"), Long.valueOf(toTime), 6));

        Criteria common = new Criteria(Column.getColumn("SSPMETATABLE", "START_TIME"), Integer.valueOf(0), 0);

        Criteria fCrit = sCrit.or(eCrit).or(common);

        fCrit = fCrit.and(new Criteria(Column.getColumn("SSPMETATABLE", "TABLE_NAME"), tableName, 0, false));

        stQuery.setCriteria(fCrit);

        stQuery.addSelectColumn(Column.getColumn("SSPMETATABLE", "*"));

        return stQuery;
    }

    /**
     * Reports false for any exception during Row construction, not only for an undefined table,
     * and logs it at INFO.
     */
    public static boolean isAuditTableExist(String tableName) {
        boolean exist = true;
        try {
            // Row construction fails when the table is not defined
            new Row(tableName);
        }
        catch (Exception e) {
            logger.log(Level.INFO, "Exception in checkTable. " + tableName + " does not exist !");
            exist = false;
        }
        return exist;
    }

    /**
     * True only when every bit set in compare is also set in filter. Compare 512 with filter 1536
     * gives 512 & 1536 = 512, so true; compare 1536 with filter 512 gives 512, so false. A compare
     * of 0 is always true.
     */
    public static boolean isFilterEnabled(long compare, long filter) {
        try {
            if ((compare & filter) != compare) {
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Joins each enabled filter's action as criteria plus the quoted action, separated by OR:
     * criteria TYPE= with actions a and b both enabled gives TYPE='a' OR TYPE='b'. The result is
     * empty when no filter is enabled. actions is matched to filters by index and must be at least
     * as long.
     */
    public static String constructingCriteria(long filterAsBit, long[] filters, String[] actions, String criteria) {
        String query = "";
        for (int i = 0; i < filters.length; i++) {
            if (isFilterEnabled(filters[i], filterAsBit)) {
                if (query.equals("")) {
                    query = criteria + "'" + actions[i] + "'";
                }
                else {
                    query = query + " OR " + criteria + "'" + actions[i] + "'";
                }

            }
        }
        return query;
    }

    /**
     * Bit 512 alone keeps only the two success keys, and bit 1024 alone keeps everything else.
     * Both set, or neither set, returns an empty string, adding no condition. A non-empty result
     * starts with AND so it can be appended to an existing WHERE clause.
     */
    public static String constructCondition(long filterAsBit) {
        String criteria = "";
        if (AuditReportHandler.isFilterEnabled(512L, filterAsBit)
                && AuditReportHandler.isFilterEnabled(1024L, filterAsBit)) {
            criteria = "";
        }
        else if (AuditReportHandler.isFilterEnabled(512L, filterAsBit)) {
            criteria = " AND ERROR_MESSAGE IN ('adssp.common.text.success','ads.push_notification.pn_sent_success_txt')";
        }
        else if (AuditReportHandler.isFilterEnabled(1024L, filterAsBit)) {
            criteria = " AND ERROR_MESSAGE NOT IN ('adssp.common.text.success','ads.push_notification.pn_sent_success_txt')";
        }
        return criteria;
    }

    /**
     * Builds a comma-separated list with a trailing comma, such as TYPE='x',TYPE='y', which the
     * caller must trim. Filter 4194304 owns slots i and i+1, chosen by bits 8388608 and 16777216.
     * With both bits, both actions are added and i+1 is skipped. With the second alone, only
     * actions[i+1] is added and skipped. With the first alone, actions[i] is added and i+1 is
     * tested on its own filter.
     */
    public static String generateReportQuery(long filterAsBit, long[] filters, String[] actions, String criteria) {
        String squery = "";
        for (int i = 0; i < filters.length; i++) {

            if (AuditReportHandler.isFilterEnabled(filters[i], filterAsBit)) {
                if (filters[i] == 4194304L) {
                    if ((AuditReportHandler.isFilterEnabled(8388608L, filterAsBit))
                            && (AuditReportHandler.isFilterEnabled(16777216L, filterAsBit))) {
                        squery = squery + criteria + "'" + actions[i] + "'," + criteria + "'" + actions[(++i)] + "',";
                    }
                    else if (AuditReportHandler.isFilterEnabled(8388608L, filterAsBit)) {
                        squery = squery + criteria + "'" + actions[i] + "',";
                    }
                    else if (AuditReportHandler.isFilterEnabled(16777216L, filterAsBit)) {
                        squery = squery + criteria + "'" + actions[(++i)] + "',";
                    }

                }
                else {
                    squery = squery + criteria + "'" + actions[i] + "',";
                }

            }
        }
        return squery;
    }
}
