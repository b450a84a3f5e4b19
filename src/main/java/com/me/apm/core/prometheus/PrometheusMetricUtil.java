package com.me.apm.core.prometheus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Helpers for PromQL queries and their answers.
 */
public class PrometheusMetricUtil {

    /**
     * The label matchers that pick a monitor's series, put in place of APM_QUERY_FILTER in the queries:
     * job="j",instance="i",endpoint="e", leaving out labels the monitor has no value for.
     */
    public static String getQueryFilter(String job, String instance, String endpoint) {
        StringBuilder filter = new StringBuilder();
        appendMatcher(filter, "job", job);//No I18N
        appendMatcher(filter, "instance", instance);//No I18N
        appendMatcher(filter, "endpoint", endpoint);//No I18N
        return filter.toString();
    }

    private static void appendMatcher(StringBuilder filter, String label, String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        if (filter.length() > 0) {
            filter.append(',');
        }
        filter.append(label).append("=\"").append(value.trim().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
    }

    /** True when the query answer holds no series (or no answer at all). */
    public static boolean isEmptyResult(JsonObject response) {
        if (response == null || !response.has("data") || !response.get("data").isJsonObject()) {//No I18N
            return true;
        }
        JsonElement result = response.getAsJsonObject("data").get("result");//No I18N
        return result == null || !result.isJsonArray() || ((JsonArray) result).isEmpty();
    }
}
