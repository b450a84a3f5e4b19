package com.adventnet.appmanager.util;

/**
 * The HTML texts of alarms.
 */
public class GenURLForHTML
{
    /** The alarm text of a database monitor's attribute: what it is about, then the details (an HTML table). */
    public static String genURLForDBMonitors(StringBuffer details, String resourceName, String monitorType, String attributeName)
    {
        return attributeName + " - " + monitorType + " : " + resourceName + "<br>" + details;//No I18N
    }
}
