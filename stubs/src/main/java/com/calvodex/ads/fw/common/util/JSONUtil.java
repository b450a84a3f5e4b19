// Stands in for the directory products' JSON helpers (com.calvodex.ads.fw.common.util.JSONUtil).
package com.calvodex.ads.fw.common.util;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

    public static JSONObject getJSONObject(Properties properties) {
        JSONObject json = new JSONObject();
        for (String name : properties.stringPropertyNames()) {
            json.put(name, properties.getProperty(name));
        }
        return json;
    }

    /** The first object of the array whose key has the given value (as text), or null. */
    public static JSONObject getJSONObject(JSONArray array, String key, Object value) {
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.has(key) && String.valueOf(item.get(key)).equals(String.valueOf(value))) {
                return item;
            }
        }
        return null;
    }
}
