package com.adventnet.sym.adsm.common.webclient.dashboard;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.webclient.util.DashboardUtil;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The dashboard modules under the keys that a parent console names them by. A module key is the
 * UNIQUE_NAME of an ADSKeyMapper row that points at the module's ADSLayoutModules row and reads
 * its NAME.
 */
public class DashboardModules
{
    private static final Logger LOGGER = Logger.getLogger(DashboardModules.class.getName());

    private static final String MODULE_TABLE = "ADSLayoutModules";

    public static String getModuleNameForModuleKey(String moduleKey)
    {
        return DashboardUtil.getMappedValueFromMappingKey(moduleKey);
    }

    /**
     * The key of the module of this name, or null when no mapper row points at it.
     */
    public static String getUniqueNameForModule(String moduleName)
    {
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSKeyMapper"));
            selectQuery.addSelectColumn(Column.getColumn("ADSKeyMapper", "*"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("ADSKeyMapper", "CRITERIA_TABLE"), MODULE_TABLE, 0));
            DataObject dataObject = CommonUtil.getPersistenceLite().get(selectQuery);
            Iterator<Row> rows = dataObject.getRows("ADSKeyMapper");
            while (rows.hasNext())
            {
                Row row = rows.next();
                String uniqueName = (String) row.get("UNIQUE_NAME");
                if (moduleName != null && moduleName.equals(getModuleNameForModuleKey(uniqueName)))
                {
                    return uniqueName;
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Module key of " + moduleName, e);
        }
        return null;
    }
}
