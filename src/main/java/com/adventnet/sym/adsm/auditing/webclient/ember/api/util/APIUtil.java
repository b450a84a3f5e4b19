/*
 * One shared instance, reached through getInstance, hands each conversion to JSONUtil;
 * mapToJSONString only adds toString on the resulting object, giving text a handler can send as
 * its response body.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.util;

import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts the maps and lists that the REST handlers build into JSON.
 */
public class APIUtil {

    private static final APIUtil INSTANCE = new APIUtil();

    /**
     * Private so that INSTANCE stays the only object.
     */
    private APIUtil() {
    }

    public static APIUtil getInstance() {
        return INSTANCE;
    }

    public JSONObject mapToJSONObject(Map map) {
        return JSONUtil.mapToJSONObject(map);
    }

    public String mapToJSONString(Map map) {
        return JSONUtil.mapToJSONObject(map).toString();
    }

    public JSONArray listToJSONArray(Collection list) {
        return JSONUtil.listToJSONArray(list);
    }
}
