package com.adventnet.appmanager.fault;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.text.StringEscapeUtils;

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

    /** As above, with the message the alarm shows (the attribute and value when null or empty). */
    public void applyThreshold(long resourceId, long attributeId, double value, long time, String message)
    {
        int severity = getSeverity(resourceId, attributeId, value);
        if (severity < 0)
        {
            return;
        }
        raise(resourceId, attributeId, severity, time, message, String.valueOf(value));
    }

    /**
     * For a value held as text: a number is held as applyThreshold does; other text is critical
     * when it matches the profile's critical pattern by its condition (see checkForMatch), warning
     * when it matches the warning one, else clear.
     */
    public void applyPatternMatcher(long resourceId, long attributeId, String value, long time, String message)
    {
        if (value == null)
        {
            return;
        }
        try
        {
            applyThreshold(resourceId, attributeId, Double.parseDouble(value.trim()), time, message);
            return;
        }
        catch (NumberFormatException e)
        {
            // text, held against the patterns below
        }
        String thresholdId = AMCacheHandler.getThresholdId(String.valueOf(resourceId), String.valueOf(attributeId));
        HashMap<String, String> profile = thresholdId == null ? null : AMCacheHandler.getThresholdProfile(thresholdId);
        if (profile == null)
        {
            return;
        }
        int severity = isMatched(checkForMatch(value, profile.get("CRITICALTHRESHOLDCONDITION"), profile.get("CRITICALTHRESHOLDVALUE"))) ? CRITICAL//No I18N
                : isMatched(checkForMatch(value, profile.get("WARNINGTHRESHOLDCONDITION"), profile.get("WARNINGTHRESHOLDVALUE"))) ? WARNING : CLEAR;//No I18N
        raise(resourceId, attributeId, severity, time, message, value);
    }

    /**
     * Whether the text matches the pattern: "isMatched" true or false. CT contains it, QL equals
     * it, SW starts and EW ends with it, NC does not contain and NQ does not equal it (case
     * ignored); no condition or pattern matches nothing.
     */
    public HashMap<String, Object> checkForMatch(String value, String condition, String pattern)
    {
        HashMap<String, Object> result = new HashMap<String, Object>();
        boolean matched = false;
        if (value != null && condition != null && pattern != null)
        {
            String v = value.toLowerCase();
            String p = pattern.toLowerCase();
            switch (condition.trim().toUpperCase())
            {
                case "CT": matched = v.contains(p); break;
                case "QL": matched = v.equals(p); break;
                case "SW": matched = v.startsWith(p); break;
                case "EW": matched = v.endsWith(p); break;
                case "NC": matched = !v.contains(p); break;
                case "NQ": matched = !v.equals(p); break;
                default: break;
            }
        }
        result.put("isMatched", matched);//No I18N
        return result;
    }

    private static boolean isMatched(HashMap<String, Object> match)
    {
        return Boolean.TRUE.equals(match.get("isMatched"));//No I18N
    }

    /**
     * When the value (e.g. the largest of the rows') puts the attribute out of clear, an HTML table
     * of the columns (named by their keys' texts) for the rows whose own value in column index
     * also does; else empty.
     */
    public static StringBuffer checkThresholdAttributeLevelAndGenReportData(long resourceId, List<?> rows, String value, String attributeId, List<String> columns, int index)
    {
        StringBuffer report = new StringBuffer();
        AMThresholdApplier applier = new AMThresholdApplier();
        long attribute = Long.parseLong(attributeId.trim());
        int severity = applier.getSeverity(resourceId, attribute, Double.parseDouble(value.trim()));
        if (severity != CRITICAL && severity != WARNING)
        {
            return report;
        }
        for (Object r : rows)
        {
            Map<?, ?> row = (Map<?, ?>) r;
            double rowValue;
            try
            {
                rowValue = Double.parseDouble(String.valueOf(row.get(columns.get(index))).trim());
            }
            catch (NumberFormatException e)
            {
                continue;
            }
            int rowSeverity = applier.getSeverity(resourceId, attribute, rowValue);
            if (rowSeverity != CRITICAL && rowSeverity != WARNING)
            {
                continue;
            }
            if (report.length() == 0)
            {
                report.append("<table><tr>");//No I18N
                for (String column : columns)
                {
                    report.append("<th>").append(FormatUtil.getString(column)).append("</th>");//No I18N
                }
                report.append("</tr>");//No I18N
            }
            report.append("<tr>");//No I18N
            for (String column : columns)
            {
                report.append("<td>").append(row.get(column) == null ? "-" : StringEscapeUtils.escapeHtml4(String.valueOf(row.get(column)))).append("</td>");//No I18N
            }
            report.append("</tr>");//No I18N
        }
        return report.length() == 0 ? report : report.append("</table>");//No I18N
    }

    private void raise(long resourceId, long attributeId, int severity, long time, String message, String value)
    {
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
        props.setProperty("text", message != null && !message.isEmpty() ? message : (attribute != null ? attribute : String.valueOf(attributeId)) + " : " + FormatUtil.getString(severity == CRITICAL ? "Critical" : severity == WARNING ? "Warning" : "Clear") + " (" + value + ")");//No I18N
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
