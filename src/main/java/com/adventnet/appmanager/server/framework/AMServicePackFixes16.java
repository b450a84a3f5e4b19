package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.metrack.util.TrackerErrorUtil;

/**
 * What the upgrade steps of the previous service pack left for later ones: reporting a failed
 * custom-field migration to the usage tracker.
 */
public class AMServicePackFixes16
{
    public static void metrackCustomFieldsMigration(String message, Exception e)
    {
        AMLog.logClientCustomFieldsErr(message + " : " + (e == null ? "" : e.getMessage()));//No I18N
        TrackerErrorUtil.insertorUpdateErrorLogDetails(message + " :: " + (e == null ? "" : e.getMessage()), "CustomFields");//No I18N
    }
}
