// Stands in for the IT-service framework's JSON helpers (com.calvodex.itsf.common.util.JSONUtil).
package com.calvodex.itsf.common.util;

import org.json.JSONObject;

public class JSONUtil {
    /** Puts the value when neither key nor value is null. */
    public static JSONObject putOpt(JSONObject o, String key, Object value) {
        if (key != null && value != null) {
            o.put(key, value);
        }
        return o;
    }
}
