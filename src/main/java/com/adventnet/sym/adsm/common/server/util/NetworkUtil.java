/*
 * Sends one HTTP request described by the constructor's four values and parses the reply as JSON.
 * The connect and read timeouts are set before any header, and the body, if any, is written before
 * getResponseCode sends the request. The reply is read from the error stream for statuses of 400
 * and above, so a JSON error reply is still returned. A blank reply raises an exception instead.
 */
package com.adventnet.sym.adsm.common.server.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One call to a device's REST API: the headers and parameters come as JSON objects; for GET and
 * DELETE the parameters go into the query string, otherwise they are the JSON body. The answer
 * is read as a JSON object, with the answer's Set-Cookie, if any, under "cookie".
 */
public class NetworkUtil
{
    /**
     * Used as both the connect and the read timeout, so each can wait up to one minute.
     */
    private static final int TIMEOUT_MILLIS = 60000;

    private final String url;
    private final String method;
    private final JSONObject headers;
    private final JSONObject parameters;

    public NetworkUtil(String url, String method, JSONObject headers, JSONObject parameters)
    {
        this.url = url;
        // Null means GET; trimming and upper-casing let " post " go out as POST and make the
        // GET/DELETE checks in execute match.
        this.method = method == null ? "GET" : method.trim().toUpperCase();
        // Empty objects stand in for null so execute can iterate keys and call length() without
        // checks.
        this.headers = headers == null ? new JSONObject() : headers;
        this.parameters = parameters == null ? new JSONObject() : parameters;
    }

    public JSONObject execute() throws Exception
    {
        boolean inQuery = "GET".equals(method) || "DELETE".equals(method);
        String target = url;
        if (inQuery && parameters.length() > 0)
        {
            StringBuilder query = new StringBuilder();
            Iterator<String> keys = parameters.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameters.optString(key), "UTF-8"));
            }
            target = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        Iterator<String> names = headers.keys();
        while (names.hasNext())
        {
            String name = names.next();
            connection.setRequestProperty(name, headers.optString(name));
        }
        // Every method other than GET and DELETE writes a body, even with no parameters, in which
        // case it sends {}.
        if (!inQuery)
        {
            connection.setDoOutput(true);
            // The default applies only when the caller's headers have a key spelled exactly
            // "Content-Type".
            if (!headers.has("Content-Type"))
            {
                connection.setRequestProperty("Content-Type", "application/json");
            }
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(parameters.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // getErrorStream can give null; the null check below then leaves the body empty.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String body = "";
        if (in != null)
        {
            try (InputStream stream = in)
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                stream.transferTo(buffer);
                body = buffer.toString(StandardCharsets.UTF_8);
            }
        }
        connection.disconnect();
        if (body.trim().isEmpty())
        {
            // The message names the status and the URL without the added query string.
            throw new Exception("Empty answer (HTTP " + status + ") from " + url);
        }
        // putOpt skips a null value, so "cookie" is present only when the response carried
        // Set-Cookie; a body that is not a JSON object makes the constructor throw.
        return new JSONObject(body).putOpt("cookie", connection.getHeaderField("Set-Cookie"));
    }
}
