// Stands in for the directory products' proxy settings (com.calvodex.ads.fw.proxy.ProxyHandler): the HTTP proxy
// (SERVER_NAME, PORT, USER_NAME, PASSWORD) kept as JSON in product parameter PROXY_SETTINGS; a test opens a connection
// to the proxy.
package com.calvodex.ads.fw.proxy;

import com.calvodex.ads.fw.util.CommonUtil;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

public class ProxyHandler {

    /** The proxy settings; empty when none is set. */
    public static JSONObject getProxySettings() {
        String value = CommonUtil.getProductParamValue("PROXY_SETTINGS");
        return value == null || value.trim().isEmpty() ? new JSONObject() : new JSONObject(value);
    }

    public static void setProxySettings(JSONObject settings, boolean... flags) throws Exception {
        Long productId = CommonUtil.getProductId();
        if (productId == null) {
            throw new IllegalStateException("The product is not registered in ADSProducts");
        }
        CommonUtil.setProductParamValue(productId.toString(), "PROXY_SETTINGS", settings == null ? "{}" : settings.toString());
    }

    /** Throws when the proxy does not accept a connection. */
    public static void testConnection(JSONObject settings) throws Exception {
        if (settings == null || !settings.has("SERVER_NAME") || !settings.has("PORT")) {
            throw new IllegalArgumentException("Proxy server and port are needed");
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(settings.getString("SERVER_NAME"), Integer.parseInt(String.valueOf(settings.get("PORT")))), 15000);
        }
    }
}
