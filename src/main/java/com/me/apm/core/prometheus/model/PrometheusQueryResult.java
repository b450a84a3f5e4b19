package com.me.apm.core.prometheus.model;

import com.google.gson.JsonObject;

/**
 * The answer to one PromQL query: the HTTP status (-1 when the server could not be reached), the JSON
 * body and, on failure, the message to show.
 */
public class PrometheusQueryResult {

    private final int responseCode;
    private final JsonObject jsonResponse;
    private final String i18nErrorMsg;

    public PrometheusQueryResult(int responseCode, JsonObject jsonResponse, String i18nErrorMsg) {
        this.responseCode = responseCode;
        this.jsonResponse = jsonResponse;
        this.i18nErrorMsg = i18nErrorMsg;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public JsonObject getJsonResponse() {
        return jsonResponse;
    }

    public String getI18nErrorMsg() {
        return i18nErrorMsg;
    }
}
