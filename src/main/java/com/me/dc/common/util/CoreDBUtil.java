/*
 * Static query helpers over DataAccess. One reads a computer's OS platform by resource id. The
 * others test for matching rows in any table through a select query that fetches a limited number
 * of rows. Failures are logged and turned into default results rather than thrown.
 */
package com.me.dc.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.logger.SyMLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CoreDBUtil {
    private static Logger logger = Logger.getLogger(CoreDBUtil.class.getName());
    private static String sourceClass = "CoreDBUtil";
    private static CoreDBUtil dbUtil = null;

    private CoreDBUtil() {
    }

    /**
     * Returns 0 both when no Computer row matches and when the lookup fails, so callers can't tell
     * these cases from a stored 0.
     */
    public static int getOperatingSystemType(Long resID) {
        String sourceMethod = "getOperatingSystem";
        int osType = 0;
        SyMLogger.info(logger, sourceClass, sourceMethod, "Fetching OS Type for the Resource ID : ", resID);
        try {
            Criteria c = new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), resID, 0);
            DataObject dataObject = DataAccess.get("Computer", c);
            Row row = dataObject.getRow("Computer");
            if (row != null) {
                // The value is parsed from its text form, and a NumberFormatException from that
                // parse isn't caught here.
                osType = Integer.valueOf(row.get("OS_PLATFORM").toString()).intValue();
            }
            return osType;
        } catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while fetching OS Type : ", ex);
            return 0;
        }
    }

    /**
     * Fetches at most one row. A failed query also yields false from checkNoOfTableRows, so an
     * error is reported here as an empty table.
     */
    public static boolean checkIfTableEmpty(String tableName, Criteria findCri, Column column) {
        return !checkNoOfTableRows(tableName, findCri, column, 1);
    }

    /**
     * Returns true whenever at least one row matches. With noOfRows 5 and two matching rows it
     * still returns true, because the range only caps how many rows are fetched.
     */
    public static boolean checkNoOfTableRows(String tableName, Criteria findCri, Column column, int noOfRows) {
        try {
            logger.log(Level.INFO, "Checking whether the table : '{0}' has {1} rows with the criteria {2} ", new Object[]{tableName, Integer.valueOf(noOfRows), findCri});

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
            selectQuery.setRange(new Range(0, noOfRows));
            selectQuery.addSelectColumn(new Column(null, "*"));
            // The column only orders the fetched rows and has no effect on whether any are found.
            SortColumn sortColumn = new SortColumn(column, false);
            selectQuery.addSortColumn(sortColumn);
            selectQuery.setCriteria(findCri);

            DataObject resultDO = DataAccess.get(selectQuery);
            if (resultDO.isEmpty()) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while checking table if empty or not: ", ex);
        }
        return false;
    }
}
