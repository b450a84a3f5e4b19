package com.adventnet.appmanager.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables that attributes are archived into for reports.
 */
public class AttributeReportUtil
{
    /** The archive tables (AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME) that still have the old per-5-minute columns. */
    public static List<String> getReportsTableWithUnusedColumnNames()
    {
        List<String> tables = new ArrayList<>();
        for (ArrayList<String> row : DBUtil.getRows("SELECT DISTINCT ARCHIVEDDATA_TABLENAME FROM AM_ATTRIBUTES_EXT WHERE ARCHIVEDDATA_TABLENAME IS NOT NULL AND ARCHIVEDDATA_TABLENAME <> ''"))//No I18N
        {
            String table = AMSecurityUtil.matchTableNamePattern(row.get(0));
            if (table != null && DBUtil.isColumnExists(table, "FIFTHMINUTE"))//No I18N
            {
                tables.add(table);
            }
        }
        return tables;
    }
}
