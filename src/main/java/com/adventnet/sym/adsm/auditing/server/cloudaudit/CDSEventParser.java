package com.adventnet.sym.adsm.auditing.server.cloudaudit;

import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the cloud directory's JSON audit records (Microsoft Graph directory audits and sign-ins,
 * Office 365 management activity) into event tables for the pipeline.
 */
public final class CDSEventParser {

    private CDSEventParser() {
    }

    /**
     * The record as a flat map: nested objects give "parent.child" keys, arrays of plain values are
     * joined with ", ", and arrays of objects keep their JSON text.
     */
    public static HashMap<String, Object> convertJsonToHashMap(JSONObject record) {
        HashMap<String, Object> map = new HashMap<>();
        flatten("", record, map);
        return map;
    }

    private static void flatten(String prefix, JSONObject object, HashMap<String, Object> map) {
        for (Iterator<String> keys = object.keys(); keys.hasNext();) {
            String key = keys.next();
            Object value = object.get(key);
            String name = prefix.isEmpty() ? key : prefix + "." + key;
            if (value instanceof JSONObject) {
                flatten(name, (JSONObject) value, map);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                boolean plain = true;
                for (int i = 0; i < array.length(); i++) {
                    if (array.get(i) instanceof JSONObject || array.get(i) instanceof JSONArray) {
                        plain = false;
                        break;
                    }
                }
                if (plain) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < array.length(); i++) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(array.get(i));
                    }
                    map.put(name, sb.toString());
                } else {
                    map.put(name, array.toString());
                }
            } else if (value != JSONObject.NULL) {
                map.put(name, value);
            }
        }
    }

    /**
     * The object's top-level keys as a map, values as they are; nested objects and arrays are kept
     * as their JSON text and JSON nulls are left out (the agent configuration rows store text).
     */
    public static HashMap<String, Object> jsonToMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext();) {
            String key = keys.next();
            Object value = object.get(key);
            if (value == JSONObject.NULL) {
                continue;
            }
            map.put(key, value instanceof JSONObject || value instanceof JSONArray ? value.toString() : value);
        }
        return map;
    }

    /** Sets the key to "Success" when the error number is 0 (or absent), else "Failure". */
    public static void setLoginStatus(HashMap<String, Object> eventMap, String key, String errorNumber) {
        boolean success = errorNumber == null || errorNumber.trim().isEmpty() || errorNumber.trim().equals("0");
        eventMap.put(key, success ? "Success" : "Failure");
    }

    /**
     * Sends each record of a Graph page ("value") to the pipeline as event 500001 of the API, and
     * returns the newest record time seen (epoch ms), starting from recentTimeMillis.
     */
    public static Long processAzureADEvents(JSONObject page, Long apiId, String tenant, String timeFilter, String accessToken, long cdsTypeId,
                                            Long recentTimeMillis, long plan) throws Exception {
        long recent = recentTimeMillis == null ? 0L : recentTimeMillis;
        JSONArray records = page.optJSONArray("value");
        if (records == null) {
            return recent;
        }
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            record.put("APIID", apiId);
            HashMap<String, Object> event = convertJsonToHashMap(record);
            String time = record.optString("activityDateTime", record.optString("createdDateTime", null));
            long eventTime = time == null ? System.currentTimeMillis() : CDSUtil.getEventTimeFromDate(time);
            if (record.has("status")) {
                setLoginStatus(event, "ResultStatus", String.valueOf(record.getJSONObject("status").opt("errorCode")));
            }
            event.put("EventCode", 500001);
            event.put("APIID", apiId);
            event.put("tenantName", tenant);
            event.put("CDS_TYPE_ID", cdsTypeId);
            event.put("accessToken", accessToken);
            event.put("CreationTime", eventTime / 1000);
            EventDataAdapter.notify(event);
            if (eventTime > recent) {
                recent = eventTime;
            }
        }
        return recent;
    }
}
