// Stands in for the directory products' proxy settings (com.calvodex.ads.fw.common.proxy.ProxyHandler), the newer name
// of com.calvodex.ads.fw.proxy.ProxyHandler, which keeps them.
package com.calvodex.ads.fw.common.proxy;

import org.json.JSONObject;

public class ProxyHandler {

    public static JSONObject getProxySettings() {
        return com.calvodex.ads.fw.proxy.ProxyHandler.getProxySettings();
    }
}
