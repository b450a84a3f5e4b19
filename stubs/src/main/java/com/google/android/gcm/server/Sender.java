// Stand-in for Google's GCM server library class com.google.android.gcm.server.Sender (no registry
// serves it). It posts the message as JSON to the push endpoint with the API key, and reads the
// answer. The endpoint comes from the system property gcm.send.url.
package com.google.android.gcm.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sender
{
    public static final String DEFAULT_URL = "https://android.googleapis.com/gcm/send";

    private final String key;

    public Sender(String key)
    {
        this.key = key;
    }

    public MulticastResult send(Message message, List<String> regIds, int retries) throws IOException
    {
        IOException last = null;
        for (int attempt = 0; attempt <= retries; attempt++)
        {
            try
            {
                return post(message, regIds);
            }
            catch (IOException e)
            {
                last = e;
            }
        }
        throw last;
    }

    private MulticastResult post(Message message, List<String> regIds) throws IOException
    {
        JSONObject body = new JSONObject();
        body.put("registration_ids", new JSONArray(regIds));
        if (message.getCollapseKey() != null) body.put("collapse_key", message.getCollapseKey());
        if (message.getTimeToLive() != null) body.put("time_to_live", message.getTimeToLive());
        if (message.isDelayWhileIdle() != null) body.put("delay_while_idle", message.isDelayWhileIdle());
        body.put("data", new JSONObject(message.getData()));

        HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("gcm.send.url", DEFAULT_URL)).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Authorization", "key=" + key);
        try (OutputStream out = con.getOutputStream())
        {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = con.getResponseCode();
        if (status != 200)
        {
            throw new IOException("Push server answered HTTP " + status);
        }
        String text;
        try (InputStream in = con.getInputStream())
        {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject answer = new JSONObject(text);
        List<Result> results = new ArrayList<>();
        JSONArray array = answer.optJSONArray("results");
        if (array != null)
        {
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject r = array.getJSONObject(i);
                results.add(new Result(r.optString("message_id", null), r.optString("registration_id", null), r.optString("error", null)));
            }
        }
        return new MulticastResult(answer.optInt("success"), answer.optInt("failure"), answer.optInt("canonical_ids"), array == null ? null : results);
    }
}
