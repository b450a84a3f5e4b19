package com.adventnet.appmanager.util;

import java.util.Properties;

/**
 * The proxy that outgoing requests go through, when one is set: AM_GLOBALCONFIG "useproxy" and
 * "proxy.host", "proxy.port", "proxy.username", "proxy.password", "proxy.dontproxyfor" (hosts,
 * comma separated, a leading "*" matching any start).
 */
public class ProxyUtil
{
    /** host, port, username, password of the proxy; empty when none is set. */
    public static Properties getProxyProps()
    {
        Properties props = new Properties();
        if (!DBUtil.getGlobalConfigValueasBoolean("useproxy"))//No I18N
        {
            return props;
        }
        String[] keys = {"host", "port", "username", "password"};//No I18N
        for (String key : keys)
        {
            String value = DBUtil.getGlobalConfigValue("proxy." + key);//No I18N
            if (value != null)
            {
                props.setProperty(key, value);
            }
        }
        return props;
    }

    private static boolean isExcluded(String host)
    {
        String list = DBUtil.getGlobalConfigValue("proxy.dontproxyfor");//No I18N
        if (list == null || host == null)
        {
            return false;
        }
        String name = host.trim().toLowerCase();
        for (String item : list.split(","))
        {
            String pattern = item.trim().toLowerCase();
            if (pattern.isEmpty())
            {
                continue;
            }
            if (pattern.startsWith("*") ? name.endsWith(pattern.substring(1)) : name.equals(pattern))
            {
                return true;
            }
        }
        return false;
    }

    /** The proxy to use for the host (host, port, username, password), empty when it goes direct. */
    public static Properties proxyCheck(String host)
    {
        if (isExcluded(host))
        {
            return new Properties();
        }
        return getProxyProps();
    }

    /** Puts the proxy for the host into the settings: useproxy, proxyHost, proxyPort, proxyUserName, proxyPassword. */
    public static void constructProxyProperties(String host, Properties props)
    {
        Properties proxy = proxyCheck(host);
        if (proxy.getProperty("host") == null)
        {
            props.setProperty("useproxy", "false");//No I18N
            return;
        }
        props.setProperty("useproxy", "true");//No I18N
        props.setProperty("proxyHost", proxy.getProperty("host"));//No I18N
        props.setProperty("proxyPort", proxy.getProperty("port", "80"));//No I18N
        props.setProperty("proxyUserName", proxy.getProperty("username", ""));//No I18N
        props.setProperty("proxyPassword", proxy.getProperty("password", ""));//No I18N
    }

    /** As constructProxyProperties, for the host named by the settings' HostName. */
    public static void setProxyDetails(Properties props)
    {
        constructProxyProperties(props.getProperty("HostName"), props);//No I18N
    }
}
