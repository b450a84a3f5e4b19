/*
 * Builds a JSON object body from key and value pairs and sends it as UTF-8 bytes with the content
 * type "application/json".
 */
package com.adventnet.sym.adsm.asa.http.impl;

import com.adventnet.sym.adsm.asa.http.HttpBody;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class JsonBody implements HttpBody {

    private static final String CONTENT_TYPE = "application/json";
    private final JSONObject body = new JSONObject();

    /**
     * Adding a key again replaces its earlier value.
     */
    public void add(String key, Object value) {
        body.put(key, value);
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBodyBytes() {
        // Serializes the whole object each time this is called, so pairs added later appear in
        // later calls.
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
