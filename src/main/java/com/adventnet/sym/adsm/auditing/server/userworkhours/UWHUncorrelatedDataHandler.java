/*
 * Stores and reads per-user logon events not yet paired, kept in the AUDUserUncorrelatedTimeInfo
 * table and keyed by user, machine and domain name. setUncorrelatedRow builds a table row from an
 * event map without saving it. The two read methods load matching rows filtered on TIME_GENERATED
 * against a pair time and return them as maps of event maps. deletedRecentCorrelatedRows removes
 * rows matched against a pair time. The returned event maps use the same TIME_GENERATED, LOGON_ID
 * and EVENT_NUMBER keys that setUncorrelatedRow reads, so one can feed the other.
 */
package com.adventnet.sym.adsm.auditing.server.userworkhours;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class UWHUncorrelatedDataHandler
{
    /**
     * Named after the class and used only for FINE-level tracing of each loaded row.
     */
    private Logger logger;
    
    public UWHUncorrelatedDataHandler() {
        this.logger = Logger.getLogger(UWHUncorrelatedDataHandler.class.getName());
    }
    
    /**
     * Returns a new row that is not added to any data object or saved here. A missing LOGON_ID is
     * stored as "-". TIME_GENERATED must be a Long. If that cast fails or EVENT_NUMBER is absent,
     * the error is printed and the row is returned with only the columns set so far.
     */
    public Row setUncorrelatedRow(final String userName, final String computerName, final String domainName, final HashMap map) throws Exception {
        final String logonId = (map.get("LOGON_ID") != null) ? map.get("LOGON_ID").toString() : "-";
        final Row row = new Row("AUDUserUncorrelatedTimeInfo");
        try {
            row.set("USER_NAME", userName);
            row.set("LOGON_ID", logonId);
            row.set("MACHINE_NAME", computerName);
            row.set("DOMAIN_NAME", domainName);
            row.set("TIME_GENERATED", (Long)map.get("TIME_GENERATED"));
            row.set("EVENT_NUMBER", map.get("EVENT_NUMBER").toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }
    
    /**
     * Loads the rows for this user, machine and domain whose TIME_GENERATED passes the comparison
     * against lastPairTime, sorted on TIME_GENERATED. Each lower-cased LOGON_ID maps to that row's
     * values. Logon ids that repeat or differ only in case share one key, so the row later in sort
     * order wins. A failure, including a row with a null LOGON_ID, is printed and the entries
     * collected so far are returned.
     */
    public HashMap getUserLastUncorrelatedEvents(final String userName, final String computerName, final String domainName, final long lastPairTime, final Boolean hasCorrelatedPair, final UWHCrunchProcess uwhCrunchProcess) {
        final HashMap map = new HashMap();
        try {
            final SelectQuery squery = new SelectQueryImpl(Table.getTable("AUDUserUncorrelatedTimeInfo"));
            Criteria crit = new Criteria(Column.getColumn("AUDUserUncorrelatedTimeInfo", "USER_NAME"), userName, 0);
            crit = crit.and(new Criteria(Column.getColumn("AUDUserUncorrelatedTimeInfo", "MACHINE_NAME"), computerName, 0));
            crit = crit.and(new Criteria(Column.getColumn("AUDUserUncorrelatedTimeInfo", "DOMAIN_NAME"), domainName, 0));
            crit = crit.and(new Criteria(Column.getColumn("AUDUserUncorrelatedTimeInfo", "TIME_GENERATED"), Long.valueOf(lastPairTime), 4));
            final SortColumn sortColumn = new SortColumn("AUDUserUncorrelatedTimeInfo", "TIME_GENERATED", true);
            squery.addSelectColumn(Column.getColumn("AUDUserUncorrelatedTimeInfo", "*"));
            squery.addSortColumn(sortColumn);
            squery.setCriteria(crit);
            DataObject uwhDataObject = null;
            uwhDataObject = DataAccess.get(squery);
            final Iterator iter = uwhDataObject.getRows("AUDUserUncorrelatedTimeInfo");
            while (iter.hasNext()) {
                final Row uncorrelatedRow = (Row)iter.next();
                final HashMap submap = new HashMap();
                submap.put("TIME_GENERATED", uncorrelatedRow.get("TIME_GENERATED"));
                submap.put("LOGON_ID", uncorrelatedRow.get("LOGON_ID"));
                submap.put("EVENT_NUMBER", uncorrelatedRow.get("EVENT_NUMBER"));
                map.put(((String)uncorrelatedRow.get("LOGON_ID")).toLowerCase(), submap);
                this.logger.log(Level.FINE, "Last Row Map: ", submap);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return map;
    }
    
    /**
     * Runs the same query as getUserLastUncorrelatedEvents, with lastPairTime as the last
     * argument. The result is keyed by lower-cased EVENT_NUMBER instead, so rows sharing an event
     * number collapse to the last one in sort order.
     */
    public HashMap getUserLastUncorrelatedEventsForUtil(final String userName, final String computerName, final String domainName, final Boolean hasCorrelatedPair, final UWHCrunchProcess uwhCrunchProcess, final long lastPairTime) {
        final HashMap map = new HashMap();
        try {
            final SelectQuery squery = new SelectQueryImpl(Table.getTable("AUDUserUncorrelatedTimeInfo"));
            Criteria crit = new Criteria(Column.getColumn("AUDUserUncorrelatedTimeInfo", "USER_NAME"), userName, 0);
            crit = crit.and(new Criteria(Column.getColumn("AUDUserUncorrelatedTimeInfo", "MACHINE_NAME"), computerName, 0));
            crit = crit.and(new Criteria(Column.getColumn("AUDUserUncorrelatedTimeInfo", "DOMAIN_NAME"), domainName, 0));
            crit = crit.and(new Criteria(Column.getColumn("AUDUserUncorrelatedTimeInfo", "TIME_GENERATED"), Long.valueOf(lastPairTime), 4));
            final SortColumn sortColumn = new SortColumn("AUDUserUncorrelatedTimeInfo", "TIME_GENERATED", true);
            squery.addSelectColumn(Column.getColumn("AUDUserUncorrelatedTimeInfo", "*"));
            squery.addSortColumn(sortColumn);
            squery.setCriteria(crit);
            DataObject uwhDataObject = null;
            uwhDataObject = DataAccess.get(squery);
            final Iterator iter = uwhDataObject.getRows("AUDUserUncorrelatedTimeInfo");
            while (iter.hasNext()) {
                final Row uncorrelatedRow = (Row)iter.next();
                final HashMap submap = new HashMap();
                submap.put("TIME_GENERATED", uncorrelatedRow.get("TIME_GENERATED"));
                submap.put("LOGON_ID", uncorrelatedRow.get("LOGON_ID"));
                submap.put("EVENT_NUMBER", uncorrelatedRow.get("EVENT_NUMBER"));
                map.put(((String)uncorrelatedRow.get("EVENT_NUMBER")).toLowerCase(), submap);
                this.logger.log(Level.FINE, "Last Row Map: ", submap);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return map;
    }
    
    /**
     * Deletes every row for this user, machine and domain whose TIME_GENERATED passes comparison
     * code 7 against lastCorrelatedPairTime, a different code from the 4 that the read methods
     * use. Failures are printed and not rethrown, so the caller cannot tell whether anything was
     * removed.
     */
    public void deletedRecentCorrelatedRows(final String userName, final String computerName, final String domainName, final long lastCorrelatedPairTime) {
        try {
            Criteria uncorrelatedTimeCrit = new Criteria(Column.getColumn("AUDUserUncorrelatedTimeInfo", "USER_NAME"), userName, 0);
            uncorrelatedTimeCrit = uncorrelatedTimeCrit.and(new Criteria(Column.getColumn("AUDUserUncorrelatedTimeInfo", "MACHINE_NAME"), computerName, 0));
            uncorrelatedTimeCrit = uncorrelatedTimeCrit.and(new Criteria(Column.getColumn("AUDUserUncorrelatedTimeInfo", "DOMAIN_NAME"), domainName, 0));
            uncorrelatedTimeCrit = uncorrelatedTimeCrit.and(new Criteria(Column.getColumn("AUDUserUncorrelatedTimeInfo", "TIME_GENERATED"), Long.valueOf(lastCorrelatedPairTime), 7));
            DataAccess.delete(uncorrelatedTimeCrit);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
