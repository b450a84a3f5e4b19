// Stands in for the monitoring agent's Solr monitor (com.calvodex.eum.apacheSolr.datacollection.ApacheSolrEUMDataCollector): reads
// /solr/admin/info/system over HTTP(S), through the proxy that useproxy / proxyHost / proxyPort name.
package com.calvodex.eum.apacheSolr.datacollection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;
import org.json.JSONObject;

public class ApacheSolrEUMDataCollector {
    private static JSONObject get(Properties props) throws Exception {
        String scheme = "true".equalsIgnoreCase(props.getProperty("SSL")) ? "https" : "http";
        URL u = new URL(scheme + "://" + props.getProperty("HostName") + ":" + props.getProperty("Port") + "/solr/admin/info/system?wt=json");
        HttpURLConnection c;
        if ("true".equalsIgnoreCase(props.getProperty("useproxy")) && props.getProperty("proxyHost") != null) {
            c = (HttpURLConnection) u.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress(
                    props.getProperty("proxyHost"), Integer.parseInt(props.getProperty("proxyPort", "80")))));
        } else {
            c = (HttpURLConnection) u.openConnection();
        }
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        if (props.getProperty("UserName") != null && !props.getProperty("UserName").isEmpty()) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                    (props.getProperty("UserName") + ":" + props.getProperty("Password", "")).getBytes(StandardCharsets.UTF_8)));
        }
        props.put("responsecode", String.valueOf(c.getResponseCode()));
        if (c.getResponseCode() != 200) {
            throw new HttpError(c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** An answer other than 200; its text key takes the status code. */
    private static final class HttpError extends Exception {
        final int code;

        HttpError(int code) {
            super("am.webclient.apache.solr.common.http.errormsg");
            this.code = code;
        }
    }

    public Properties discover(Properties props) {
        try {
            get(props);
            props.put("authentication", "passed");
        } catch (Exception e) {
            props.put("authentication", "failed");
            props.put("error", e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return props;
    }

    public HashMap startDatacollection(Properties props) {
        HashMap m = new HashMap();
        long t = System.currentTimeMillis();
        try {
            JSONObject o = get(props);
            m.put("script_availability", 1);
            m.put("script_responsetime", System.currentTimeMillis() - t);
            JSONObject lucene = o.optJSONObject("lucene");
            if (lucene != null) {
                m.put("SolrVersion", lucene.optString("solr-spec-version"));
            }
            JSONObject jvm = o.optJSONObject("jvm");
            if (jvm != null && jvm.optJSONObject("memory") != null) {
                m.put("JVMMemoryUsed", jvm.getJSONObject("memory").optString("used"));
            }
        } catch (HttpError e) {
            m.put("script_availability", 0);
            m.put("responsecode", e.code);
            m.put("script_message", e.getMessage());
        } catch (Exception e) {
            m.put("script_availability", 0);
            m.put("script_message", e.getMessage());
        }
        return m;
    }
}
