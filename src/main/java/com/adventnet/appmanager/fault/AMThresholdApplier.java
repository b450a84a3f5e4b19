package com.adventnet.appmanager.fault;

import java.util.HashMap;
import java.util.Properties;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.eventdb.Event;

/**
 * Turns a collected value of a monitor's attribute into its alarm state. Availability and health
 * attributes carry the severity itself (1 critical, 4 warning, 5 clear); other attributes are
 * held against the threshold profile they are tied to (critical, then warning, then clear
 * condition: GT, GE, LT, LE, EQ, NE against the profile's value). An alarm is raised only when
 * the severity changes.
 */
public class AMThresholdApplier
{
    static final int CRITICAL = 1;
    static final int WARNING = 4;
    static final int CLEAR = 5;

    public void applyThreshold(long resourceId, long attributeId, double value, long time)
    {
        applyThreshold(resourceId, attributeId, value, time, null);
    }

    /** As above, with the message the alarm shows (the attribute and value when null). */
    public void applyThreshold(long resourceId, long attributeId, double value, long time, String message)
    {
        int severity = getSeverity(resourceId, attributeId, value);
        if (severity < 0)
        {
            return;
        }
        String entity = resourceId + "_" + attributeId;
        HashMap<String, String> current = FaultUtil.getEventFromCache(entity);
        if (current != null && String.valueOf(severity).equals(current.get("SEVERITY")))//No I18N
        {
            return;
        }
        if (current == null && severity == CLEAR)
        {
            return;
        }
        Properties props = new Properties();
        props.setProperty("entity", entity);//No I18N
        props.setProperty("source", String.valueOf(resourceId));//No I18N
        props.setProperty("category", String.valueOf(attributeId));//No I18N
        props.setProperty("severity", String.valueOf(severity));//No I18N
        props.setProperty("time", String.valueOf(time));//No I18N
        String attribute = AttributesGlobalCache.getAttributeDisplayName(attributeId);
        props.setProperty("text", message != null ? message : (attribute != null ? attribute : String.valueOf(attributeId)) + " : " + FormatUtil.getString(severity == CRITICAL ? "Critical" : severity == WARNING ? "Warning" : "Clear") + " (" + value + ")");//No I18N
        Event event = new Event();
        event.setProperties(props);
        FaultUtil.addEvent(event, null, AttributesGlobalCache.getResourceType(attributeId));
    }

    /** The severity of the value, -1 when the attribute has no threshold to hold it against. */
    int getSeverity(long resourceId, long attributeId, double value)
    {
        int type = AttributesGlobalCache.getAttributeType(attributeId);
        if (type == 1 || type == 2)
        {
            return (int) value;
        }
        String thresholdId = AMCacheHandler.getThresholdId(String.valueOf(resourceId), String.valueOf(attributeId));
        HashMap<String, String> profile = thresholdId == null ? null : AMCacheHandler.getThresholdProfile(thresholdId);
        if (profile == null)
        {
            return -1;
        }
        if (holds(profile.get("CRITICALTHRESHOLDCONDITION"), profile.get("CRITICALTHRESHOLDVALUE"), value))//No I18N
        {
            return CRITICAL;
        }
        if (holds(profile.get("WARNINGTHRESHOLDCONDITION"), profile.get("WARNINGTHRESHOLDVALUE"), value))//No I18N
        {
            return WARNING;
        }
        return CLEAR;
    }

    private static boolean holds(String condition, String limit, double value)
    {
        if (condition == null || limit == null)
        {
            return false;
        }
        double threshold;
        try
        {
            threshold = Double.parseDouble(limit.trim());
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        switch (condition.trim().toUpperCase())
        {
            case "GT":
                return value > threshold;
            case "GE":
                return value >= threshold;
            case "LT":
                return value < threshold;
            case "LE":
                return value <= threshold;
            case "EQ":
                return value == threshold;
            case "NE":
                return value != threshold;
            default:
                return false;
        }
    }
}
