package com.adventnet.sym.server.crawler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Named values that the crawler sync keeps between runs (the last-modified time of a
 * downloaded file, for example), one StaticCrawlerParams row (PARAM_NAME, PARAM_VALUE) each.
 */
public class DBCrawlerSyncUtil
{
    private static final String TABLE = "StaticCrawlerParams";

    /** The stored value, or null when none is stored. */
    public static String getStaticCrawlerParam(String paramName) throws Exception
    {
        DataObject dobj = SyMUtil.getPersistence().get(TABLE, criteria(paramName));
        return dobj.isEmpty() ? null : (String) dobj.getFirstValue(TABLE, "PARAM_VALUE");
    }

    public static void updateStaticCrawlerParam(String paramName, String paramValue) throws Exception
    {
        DataObject dobj = SyMUtil.getPersistence().get(TABLE, criteria(paramName));
        if (dobj.isEmpty())
        {
            Row row = new Row(TABLE);
            row.set("PARAM_NAME", paramName);
            row.set("PARAM_VALUE", paramValue);
            dobj.addRow(row);
            SyMUtil.getPersistence().add(dobj);
        }
        else
        {
            Row row = dobj.getFirstRow(TABLE);
            row.set("PARAM_VALUE", paramValue);
            dobj.updateRow(row);
            SyMUtil.getPersistence().update(dobj);
        }
    }

    private static Criteria criteria(String paramName)
    {
        return new Criteria(Column.getColumn(TABLE, "PARAM_NAME"), paramName, 0);
    }
}
