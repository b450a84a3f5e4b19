// Stands in for the directory products' outgoing HTTP connections (com.calvodex.ads.fw.ssl.ADSURLConnection): opens a GET
// connection, through the configured proxy (ProxyHandler) when one is set.
package com.calvodex.ads.fw.ssl;

import com.calvodex.ads.fw.proxy.ProxyHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Base64;

import org.json.JSONObject;

public class ADSURLConnection {

    public static HttpURLConnection openADSURLGetConnection(URL url) throws IOException {
        JSONObject proxy = ProxyHandler.getProxySettings();
        HttpURLConnection connection;
        if (proxy.has("SERVER_NAME") && proxy.has("PORT")) {
            connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(proxy.getString("SERVER_NAME"), Integer.parseInt(String.valueOf(proxy.get("PORT"))))));
            if (!proxy.optString("USER_NAME").isEmpty()) {
                String credentials = proxy.getString("USER_NAME") + ":" + proxy.optString("PASSWORD");
                connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
            }
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        return connection;
    }
}
