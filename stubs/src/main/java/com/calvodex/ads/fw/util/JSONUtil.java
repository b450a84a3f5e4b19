// Stands in for the directory products' JSON helpers (com.calvodex.ads.fw.util.JSONUtil).
package com.calvodex.ads.fw.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

    public static String[] getStringArray(JSONArray array) {
        String[] values = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.isNull(i) ? null : String.valueOf(array.get(i));
        }
        return values;
    }

    /** The objects of the array ordered by the given key: numbers by value, the rest as text; missing keys last. */
    public static JSONArray sortJSONArray(JSONArray array, String key, boolean ascending) {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        Comparator<JSONObject> order = (a, b) -> {
            Object x = a.opt(key);
            Object y = b.opt(key);
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : 1) : -1;
            }
            int c = x instanceof Number && y instanceof Number
                    ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                    : String.valueOf(x).compareTo(String.valueOf(y));
            return ascending ? c : -c;
        };
        items.sort(order);
        return new JSONArray(items);
    }
}
