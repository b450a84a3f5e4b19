package com.adventnet.sym.adsm.common.server.util;

import com.calvodex.ads.fw.proxy.ProxyHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Server settings read by the SMS, mail and proxy users. The SMS settings are one JSON text kept
 * in the SyM parameter SMS_SETTINGS: SELECTED_PROVIDER, PROVIDERS (PROVIDER_NAME, CLASS_NAME),
 * API_SETTINGS (the selected provider's settings) and SMS_ACCOUNT (NO_OF_SMS_SENT ...).
 */
public class ServerUtil
{
    private static Logger logger = Logger.getLogger(ServerUtil.class.getName());
    private static final String SMS_SETTINGS = "SMS_SETTINGS"; // NO I18N

    /** The SMS settings; SELECTED_PROVIDER is null when none is configured. */
    public static JSONObject getSMSSettings()
    {
        String value = ADSMPersUtil.getSyMParameter(SMS_SETTINGS);
        JSONObject settings = (value == null || value.trim().isEmpty()) ? new JSONObject() : new JSONObject(value);
        if (!settings.has("SELECTED_PROVIDER")) {
            settings.put("SELECTED_PROVIDER", JSONObject.NULL);
        }
        return settings;
    }

    /** Stores the count of messages sent through the provider in its SMS_ACCOUNT. */
    public static void setSMSSentCount(String providerName, Long noOfSMSSent)
    {
        JSONObject settings = getSMSSettings();
        if (!providerName.equals(settings.optString("SELECTED_PROVIDER", null))) {
            logger.log(Level.INFO, "SMS count not stored: " + providerName + " is not the selected provider");
            return;
        }
        JSONObject account = settings.optJSONObject("SMS_ACCOUNT");
        if (account == null) {
            account = new JSONObject();
            settings.put("SMS_ACCOUNT", account);
        }
        account.put("NO_OF_SMS_SENT", String.valueOf(noOfSMSSent));
        ADSMPersUtil.updateSyMParameter(SMS_SETTINGS, settings.toString());
    }

    /** The HTTP proxy (SERVER_NAME, PORT, USER_NAME, PASSWORD); empty when none is set. */
    public static Properties getProxySettings()
    {
        Properties props = new Properties();
        try {
            JSONObject proxy = ProxyHandler.getProxySettings();
            for (String key : proxy.keySet()) {
                if (!proxy.isNull(key)) {
                    props.put(key, String.valueOf(proxy.get(key)));
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Unable to read the proxy settings", e);
        }
        return props;
    }

    /** Points the JVM's HTTP and HTTPS connections at the configured proxy, if any. */
    public static void setSystemProxySettings()
    {
        Properties proxy = getProxySettings();
        String server = proxy.getProperty("SERVER_NAME");
        String port = proxy.getProperty("PORT");
        if (server == null || server.isEmpty() || port == null || port.isEmpty()) {
            return;
        }
        System.setProperty("http.proxyHost", server);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", server);
        System.setProperty("https.proxyPort", port);
        logger.log(Level.INFO, "System proxy set to " + server + ":" + port);
    }

    public static Properties getMailServerSettings()
    {
        return ADSMPersUtil.getMailServerSettings();
    }
}
