package com.adventnet.sym.adsm.asa.http.impl;

import com.adventnet.sym.adsm.asa.http.HttpBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used when the body needs to be sent as form-url-encoded.
 * The query parameters to be sent in the body can be added using {@link #add(String, String)}.
 *
 * <p>Note: The keys and values are url-encoded when the body bytes are built.</p>
 */
public class FormUrlEncodedBody implements HttpBody {

    /**
     * Repeated keys overwrite earlier values. Pair order follows HashMap iteration and is
     * unspecified.
     */
    private final Map<String, String> body = new HashMap<>();

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    /**
     * Adds a new key and value pair to the POST body
     * @param key the POST key
     * @param value the POST value
     * @return the same {@link FormUrlEncodedBody} instance with the new key value pair added.
     */
    public FormUrlEncodedBody add(String key, String value) {
        body.put(key, value);
        return this;
    }

    /**
     * Same form encoding as HttpRequest: spaces become '+' and reserved characters are
     * percent-encoded. A null key or value throws NullPointerException.
     */
    private String encodePair(String key, String value) {
        try {
            key = URLEncoder.encode(key, StandardCharsets.UTF_8.toString());
            value = URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
            return key + '=' + value;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Error while encoding key: " + key + " and value: " + value, e);
        }
    }

    @Override
    public byte[] getBodyBytes() {
        StringBuilder bodyBuilder = new StringBuilder();
        // For example, {a=1, b=2} gives "a=1&b=2" in some order. The trailing '&' is removed
        // below, and an empty map yields zero bytes.
        body.forEach((key, value) -> bodyBuilder.append(encodePair(key, value)).append('&'));
        if (bodyBuilder.length() > 0) {
            bodyBuilder.deleteCharAt(bodyBuilder.length() - 1);
        }
        return bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);
    }

}
