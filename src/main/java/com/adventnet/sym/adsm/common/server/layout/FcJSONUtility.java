package com.adventnet.sym.adsm.common.server.layout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns the rows and column descriptions that layouts and exports pass around (JSONObjects or
 * maps) into plain maps.
 */
public class FcJSONUtility
{
	/**
	 * The object as a HashMap: a map is copied as it is; a JSONObject gives its entries, with
	 * JSONObject.NULL as null and all-digit keys as Integer (attribute ids key row values).
	 * Anything else gives an empty map.
	 */
	public static HashMap getMapFromObject(Object obj)
	{
		if (obj instanceof HashMap)
		{
			return (HashMap) obj;
		}
		HashMap map = new HashMap();
		if (obj instanceof Map)
		{
			map.putAll((Map) obj);
		}
		else if (obj instanceof JSONObject)
		{
			JSONObject json = (JSONObject) obj;
			for (Iterator<String> keys = json.keys(); keys.hasNext();)
			{
				String key = keys.next();
				Object value = json.get(key);
				map.put(key.matches("\\d{1,9}") ? (Object) Integer.valueOf(key) : key, JSONObject.NULL.equals(value) ? null : value);
			}
		}
		return map;
	}
}
