// Stand-in for com.site24x7.plus.server.util.ServerMonitorParser of the server agent library (no
// registry serves it): reads the figures of the JSON a server agent uploads. A field is looked up in
// the upload itself and then in each of its sections (cpu, memory, systemstats, ...).
package com.site24x7.plus.server.util;

import org.json.JSONObject;

public class ServerMonitorParser
{
    private final JSONObject data;

    public ServerMonitorParser(String json)
    {
        this.data = new JSONObject(json);
    }

    /** A section of the upload, or null when it has none. */
    public JSONObject getJsonObj(String section)
    {
        return data.optJSONObject(section);
    }

    public Long getFieldValueAsLong(String field, Long defaultValue)
    {
        if (data.has(field))
        {
            return getFieldValueAsLong(data, field, defaultValue);
        }
        for (String key : data.keySet())
        {
            JSONObject section = data.optJSONObject(key);
            if (section != null && section.has(field))
            {
                return getFieldValueAsLong(section, field, defaultValue);
            }
        }
        return defaultValue;
    }

    public static Long getFieldValueAsLong(JSONObject json, String field, Long defaultValue)
    {
        Double value = number(json, field);
        return value == null ? defaultValue : Long.valueOf(Math.round(value));
    }

    public static Integer getFieldValueAsInt(JSONObject json, String field, Integer defaultValue)
    {
        Double value = number(json, field);
        return value == null ? defaultValue : Integer.valueOf((int) Math.round(value));
    }

    public static Double getFieldValueAsDouble(JSONObject json, String field, Double defaultValue)
    {
        Double value = number(json, field);
        return value == null ? defaultValue : value;
    }

    public static String getFieldValueAsString(JSONObject json, String field, String defaultValue)
    {
        return json == null || json.isNull(field) ? defaultValue : String.valueOf(json.get(field));
    }

    private static Double number(JSONObject json, String field)
    {
        if (json == null || json.isNull(field))
        {
            return null;
        }
        Object value = json.get(field);
        if (value instanceof Number)
        {
            return ((Number) value).doubleValue();
        }
        try
        {
            return Double.valueOf(value.toString().trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
