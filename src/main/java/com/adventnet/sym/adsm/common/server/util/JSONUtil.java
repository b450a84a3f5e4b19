package com.adventnet.sym.adsm.common.server.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between org.json values and Java collections. Nested values convert too: a
 * JSONObject becomes a HashMap, a JSONArray an ArrayList, JSONObject.NULL null, and back (a map's null value left
 * out, as org.json does).
 */
public class JSONUtil
{
    private static final Logger LOGGER = Logger.getLogger(JSONUtil.class.getName());

    private JSONUtil()
    {
    }

    public static ArrayList JSONArrayToList(JSONArray array)
    {
        ArrayList<Object> list = new ArrayList<Object>();
        if (array == null)
        {
            return list;
        }
        for (int i = 0; i < array.length(); i++)
        {
            list.add(toJava(array.opt(i)));
        }
        return list;
    }

    /**
     * The object as a HashMap, its objects and arrays converted in turn. An object directly under it whose values are all
     * objects (records by key, such as an audit action's groups) becomes a TreeMap, its records in key order.
     */
    public static HashMap<String, Object> JSONObjectToMap(JSONObject object)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (object == null)
        {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            Object value = object.opt(key);
            map.put(key, isRecordsByKey(value) ? new TreeMap<String, Object>(nestedMap((JSONObject) value)) : toJava(value));
        }
        return map;
    }

    private static boolean isRecordsByKey(Object value)
    {
        if (!(value instanceof JSONObject) || ((JSONObject) value).isEmpty())
        {
            return false;
        }
        for (String key : ((JSONObject) value).keySet())
        {
            if (!(((JSONObject) value).opt(key) instanceof JSONObject))
            {
                return false;
            }
        }
        return true;
    }

    private static Object toJava(Object value)
    {
        if (value == null || value == JSONObject.NULL)
        {
            return null;
        }
        if (value instanceof JSONObject)
        {
            return nestedMap((JSONObject) value);
        }
        if (value instanceof JSONArray)
        {
            return JSONArrayToList((JSONArray) value);
        }
        return value;
    }

    /** A nested object as a HashMap, all its objects HashMaps too. */
    private static HashMap<String, Object> nestedMap(JSONObject object)
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (String key : object.keySet())
        {
            map.put(key, toJava(object.opt(key)));
        }
        return map;
    }

    private static Object toJSON(Object value)
    {
        if (value == null)
        {
            return JSONObject.NULL;
        }
        if (value instanceof Map)
        {
            return mapToJSONObject((Map) value);
        }
        if (value instanceof Collection)
        {
            return listToJSONArray((Collection) value);
        }
        if (value instanceof Object[])
        {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value)
            {
                array.put(toJSON(item));
            }
            return array;
        }
        return value;
    }

    public static JSONObject mapToJSONObject(Map map)
    {
        JSONObject object = new JSONObject();
        if (map == null)
        {
            return object;
        }
        for (Object entryObj : map.entrySet())
        {
            Map.Entry entry = (Map.Entry) entryObj;
            if (entry.getValue() != null)
            {
                object.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
            }
        }
        return object;
    }

    public static JSONArray listToJSONArray(Collection list)
    {
        JSONArray array = new JSONArray();
        if (list == null)
        {
            return array;
        }
        for (Object item : list)
        {
            array.put(toJSON(item));
        }
        return array;
    }

    /** The list as JSON array text. */
    public static String listToJSON(List list)
    {
        return listToJSONArray(list).toString();
    }

    public static JSONArray arrayToJsonArray(String[] values)
    {
        JSONArray array = new JSONArray();
        if (values != null)
        {
            for (String value : values)
            {
                array.put(value);
            }
        }
        return array;
    }

    /** A JSONObject holding values[i] under keys[i]. */
    public static JSONObject newJsonWith(String[] keys, Object[] values)
    {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keys.length; i++)
        {
            object.put(keys[i], toJSON(values[i]));
        }
        return object;
    }

    /**
     * The array's values joined with ",", for an SQL IN list. With quote each value is put in
     * single quotes; with escape a single quote inside a value is doubled.
     */
    public static String JSONArrayToString(JSONArray array, boolean quote, boolean escape)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++)
        {
            String value = String.valueOf(array.opt(i));
            if (escape)
            {
                value = value.replace("'", "''");
            }
            if (i > 0)
            {
                sb.append(',');
            }
            sb.append(quote ? "'" + value + "'" : value);
        }
        return sb.toString();
    }

    /**
     * Reads events that an agent sent as objects not enclosed in an array ("{..},{..}", perhaps
     * with a trailing comma). Null when the text still is no JSON array.
     */
    public static JSONArray convertInvalidJSONArrayToValidArray(String body, String agentName)
    {
        if (body == null)
        {
            return null;
        }
        String text = body.trim();
        while (text.endsWith(","))
        {
            text = text.substring(0, text.length() - 1).trim();
        }
        if (!text.startsWith("["))
        {
            text = "[" + text;
        }
        if (!text.endsWith("]"))
        {
            text = text + "]";
        }
        try
        {
            return new JSONArray(text);
        }
        catch (JSONException e)
        {
            LOGGER.log(Level.INFO, "Events from agent {0} are no JSON array", agentName);
            return null;
        }
    }
}
