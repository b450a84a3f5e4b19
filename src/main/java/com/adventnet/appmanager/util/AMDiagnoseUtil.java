package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Diagnostics of data collection: the time each monitor last had its data collected
 * (AM_MONITOR_LAST_DCTIME).
 */
public class AMDiagnoseUtil
{
    private static final AMDiagnoseUtil INSTANCE = new AMDiagnoseUtil();

    public static AMDiagnoseUtil getAMDiagnoseUtil()
    {
        return INSTANCE;
    }

    public void updateDatacollectionTime(int resourceId, long collectionTime)
    {
        try
        {
            DBUtil.update("INSERT INTO AM_MONITOR_LAST_DCTIME (RESOURCEID, COLLECTIONTIME) VALUES (?, ?) ON CONFLICT (RESOURCEID) DO UPDATE SET COLLECTIONTIME=EXCLUDED.COLLECTIONTIME", resourceId, collectionTime);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("AMDiagnoseUtil : updateDatacollectionTime " + resourceId + " : " + e.getMessage());//No I18N
        }
    }
}
