/*
 * Reads and writes the AUDUserActiveTimeInfoBookmark table, which holds a progress record for each
 * user, machine and domain triple handled by the work-hours crunch. Each method builds its query
 * from DataAccess criteria. It then reads a column value, lists the triples already marked
 * completed, or upserts a record with IS_COMPLETED set true. Every database error is caught and
 * printed, so callers get a default (0, or an empty or partial list) instead of an exception.
 */
package com.adventnet.sym.adsm.auditing.server.userworkhours;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public final class UWHCrunchBookmarkHandler {

    /**
     * Static and shared by all instances; each constructor call reassigns it to the logger named
     * after UWHCrunchProcess.
     */
    private static Logger logger = null;

    public UWHCrunchBookmarkHandler() {
        logger = Logger.getLogger(UWHCrunchProcess.class.getName());
    }

    /**
     * Looks up the bookmark row for the exact user, machine and domain and returns the named
     * column as a Long. Returns 0 when no row matches or the lookup throws; if the column does not
     * hold a Long, the cast throws, the catch absorbs it, and 0 is returned.
     */
    long getValueFromBookmark(String userName, String computerName, String domainName, String columnName) {
        long colValue = 0;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDUserActiveTimeInfoBookmark", "USER_NAME"), userName, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDUserActiveTimeInfoBookmark", "MACHINE_NAME"), computerName, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("AUDUserActiveTimeInfoBookmark", "DOMAIN_NAME"), domainName, 0));
            DataObject dataObj = DataAccess.get("AUDUserActiveTimeInfoBookmark", criteria);
            if (!dataObj.isEmpty()) {
                Iterator iter = dataObj.getRows("AUDUserActiveTimeInfoBookmark");
                Row row;
                // If several rows match the triple, each one overwrites colValue, so the last row
                // read wins.
                while (iter.hasNext()) {
                    row = (Row) iter.next();
                    colValue = (Long) row.get(columnName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return colValue;
    }

    /**
     * Collects a key for each completed bookmark whose MAX_UNIQUE_ID meets the criteria against
     * endValForQuery; startValForQUery does not enter the query.
     */
    public ArrayList<String> getcompletedUserComputerPair(Long startValForQUery, Long endValForQuery) {
        ArrayList<String> completedUserComputerPair = new ArrayList<String>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDUserActiveTimeInfoBookmark", "IS_COMPLETED"), true, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDUserActiveTimeInfoBookmark", "MAX_UNIQUE_ID"), endValForQuery, 4));
            DataObject dataObj = DataAccess.get("AUDUserActiveTimeInfoBookmark", criteria);
            if (!dataObj.isEmpty()) {
                Iterator iter = dataObj.getRows("AUDUserActiveTimeInfoBookmark");
                Row row;
                while (iter.hasNext()) {
                    row = (Row) iter.next();
                    String userName = (String) row.get("USER_NAME");
                    String machineName = (String) row.get("MACHINE_NAME");
                    String domainName = (String) row.get("DOMAIN_NAME");
                    // The key joins the three lowercased names with no separator, so ("Alice",
                    // "PC1", "CORP") becomes "alicepc1corp". Lookups must build keys the same way.
                    // A null name throws, and the method returns the keys gathered so far.
                    completedUserComputerPair.add((userName.toLowerCase() + machineName.toLowerCase() + domainName.toLowerCase()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return completedUserComputerPair;
    }

    /**
     * Upserts the bookmark for one user, machine and domain triple. Existing rows get the new
     * unique-ID range, times and completed flag; otherwise a fresh row carrying the triple is
     * inserted.
     */
    void updateStatusInBookmark(String userName, String computerName, String domainName, Long minUniqueId, Long maxUniqueId, long maxtime, long lastCorrelatedPairTime){
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDUserActiveTimeInfoBookmark", "USER_NAME"), userName, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDUserActiveTimeInfoBookmark", "MACHINE_NAME"), computerName, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("AUDUserActiveTimeInfoBookmark", "DOMAIN_NAME"), domainName, 0));
            DataObject dataObj = DataAccess.get("AUDUserActiveTimeInfoBookmark", criteria);

            if (!dataObj.isEmpty()) {
                Iterator iter = dataObj.getRows("AUDUserActiveTimeInfoBookmark");
                // Every matching row is rewritten, not just the first. updateRow marks each row as
                // changed so the single DataAccess.update below persists them all together.
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    row.set("IS_COMPLETED", true);
                    row.set("MIN_UNIQUE_ID", minUniqueId);
                    row.set("MAX_UNIQUE_ID", maxUniqueId);
                    row.set("MAX_TIME", maxtime);
                    row.set("LAST_PAIR_TIME", lastCorrelatedPairTime);
                    dataObj.updateRow(row);
                }
                DataAccess.update(dataObj);
            } else {
                // The key columns are set only in this branch, because rows found by the query
                // already carry them.
                Row insertRow = new Row("AUDUserActiveTimeInfoBookmark");
                insertRow.set("IS_COMPLETED", true);
                insertRow.set("MIN_UNIQUE_ID", minUniqueId);
                insertRow.set("MAX_UNIQUE_ID", maxUniqueId);
                insertRow.set("MAX_TIME", maxtime);
                insertRow.set("LAST_PAIR_TIME", lastCorrelatedPairTime);
                insertRow.set("USER_NAME", userName);
                insertRow.set("MACHINE_NAME", computerName);
                insertRow.set("DOMAIN_NAME", domainName);
                dataObj.addRow(insertRow);
                // Writing back the DataObject returned by the empty query persists the added row
                // as an insert.
                DataAccess.update(dataObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
/*For util */
    public void updateStatusInBookmarkforUtil(String userName, String computerName, String domainName, long lastCorrelatedPairTime){
        // Records only the last paired time. Existing rows keep their unique-ID range and
        // MAX_TIME, while a new row starts with a zero ID range and MAX_TIME equal to
        // lastCorrelatedPairTime.
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDUserActiveTimeInfoBookmark", "USER_NAME"), userName, 0);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDUserActiveTimeInfoBookmark", "MACHINE_NAME"), computerName, 0));
            criteria = criteria.and(new Criteria(Column.getColumn("AUDUserActiveTimeInfoBookmark", "DOMAIN_NAME"), domainName, 0));
            DataObject dataObj = DataAccess.get("AUDUserActiveTimeInfoBookmark", criteria);

            if (!dataObj.isEmpty()) {
                Iterator iter = dataObj.getRows("AUDUserActiveTimeInfoBookmark");
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    row.set("IS_COMPLETED", true);
                    row.set("LAST_PAIR_TIME", lastCorrelatedPairTime);
                    dataObj.updateRow(row);
                }
                DataAccess.update(dataObj);
            } else {
                Row insertRow = new Row("AUDUserActiveTimeInfoBookmark");
                insertRow.set("IS_COMPLETED", true);
                // With zero IDs stored, getValueFromBookmark on these columns returns 0, the same
                // as when no bookmark exists.
                insertRow.set("MIN_UNIQUE_ID", 0);
                insertRow.set("MAX_UNIQUE_ID", 0);
                insertRow.set("MAX_TIME", lastCorrelatedPairTime);
                insertRow.set("LAST_PAIR_TIME", lastCorrelatedPairTime);
                insertRow.set("USER_NAME", userName);
                insertRow.set("MACHINE_NAME", computerName);
                insertRow.set("DOMAIN_NAME", domainName);
                dataObj.addRow(insertRow);
                DataAccess.update(dataObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
