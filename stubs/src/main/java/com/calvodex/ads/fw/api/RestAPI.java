// Stands in for the directory products' REST API client (com.calvodex.ads.fw.api.RestAPI): calls an API of an
// integrated product over HTTP, its URL worked out from RestAPIUtil's registry (or given), the parameters sent as a
// form, and keeps the JSON answer. The signed-in user's details set through setUserCredentials go with each call.
package com.calvodex.ads.fw.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class RestAPI {

    private static final ThreadLocal<Properties> USER_CREDENTIALS = new ThreadLocal<>();

    private JSONObject responseJSON;

    public static void setUserCredentials(Properties credentials) {
        USER_CREDENTIALS.set(credentials);
    }

    /** Calls the API of the given id. */
    public void execute(Long apiId, Properties params) throws Exception {
        JSONObject api = RestAPIUtil.getAPIDetails(apiId);
        if (!api.has("API_URL")) {
            throw new IllegalArgumentException("Unknown API " + apiId);
        }
        String url = RestAPIUtil.getProductURL(api.getLong("PRODUCT_ID")) + api.getString("API_URL")
                + (api.has("MTCALL_VALUE") ? "?mTCall=" + api.get("MTCALL_VALUE") : "");
        call(url, params);
    }

    /** Calls the API of the given name that the given product offers. */
    public void execute(Long productId, String apiName, Properties params) throws Exception {
        execute(RestAPIUtil.getAPIId(productId, apiName), params);
    }

    /** Calls the API at the given URL. */
    public void execute(CharSequence url, Properties params) throws Exception {
        call(url.toString(), params);
    }

    public JSONObject getResponseJSON() {
        return responseJSON;
    }

    private void call(String url, Properties params) throws Exception {
        StringBuilder form = new StringBuilder();
        String method = "POST";
        Properties all = new Properties();
        Properties credentials = USER_CREDENTIALS.get();
        if (credentials != null) {
            all.putAll(credentials);
        }
        if (params != null) {
            all.putAll(params);
        }
        for (Map.Entry<Object, Object> entry : all.entrySet()) {
            String name = String.valueOf(entry.getKey());
            if (name.equals("method")) {
                method = String.valueOf(entry.getValue()).toUpperCase();
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        if (method.equals("GET") && form.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(120000);
        connection.setRequestMethod(method);
        if (!method.equals("GET")) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(body);
            }
        }
        String text = body.toString(StandardCharsets.UTF_8.name()).trim();
        if (status >= 400) {
            responseJSON = null;
            throw new java.io.IOException("API " + url + " answered HTTP " + status);
        }
        responseJSON = text.startsWith("{") ? new JSONObject(text) : new JSONObject().put("response", text);
    }
}
