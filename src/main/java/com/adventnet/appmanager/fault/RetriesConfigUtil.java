package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

/**
 * How many polls in a row must break a threshold before the alarm is raised, per monitor or
 * monitor group and attribute (AM_RETRIES_CONFIG: ID, ATTRIBUTEID, ISGROUP, RETRIES).
 */
public class RetriesConfigUtil
{
    public static void deleteRetriesDetails(long id, int attributeId, boolean isGroup)
    {
        try
        {
            DBUtil.update("DELETE FROM AM_RETRIES_CONFIG WHERE ID=? AND ATTRIBUTEID=? AND ISGROUP=?", id, attributeId, isGroup);//No I18N
        }
        catch (Exception e)
        {
            AMLog.logAlarmTemplateInfo("RetriesConfigUtil : deleteRetriesDetails " + id + "_" + attributeId + " : " + e.getMessage());//No I18N
        }
    }
}
