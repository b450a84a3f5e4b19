package com.adventnet.appmanager.server.framework;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.IPHandler;

/**
 * The ports and start settings of the server (conf/AMServer.properties, conf/startup.properties).
 */
public class AMAutomaticPortChanger
{
    /** conf/startup.properties: settings the start writes for the next start. */
    public static final String STARTUP_PROPERTIES = System.getProperty("server.home", ".") + File.separator + "conf" + File.separator + "startup.properties";//No I18N
    /** Whether this is the server's first start (no database existed before it). */
    public static boolean FIRST_TIME_AM_START = false;
    /** The most monitors a managed server may hold. */
    public static String maxMonitorCountForMAS = null;

    private static String getProperty(String key, String defaultValue)
    {
        return IPHandler.getAMServerProperties().getProperty(key, defaultValue);
    }

    public static boolean isWindows()
    {
        return System.getProperty("os.name", "").toLowerCase().contains("windows");//No I18N
    }

    /** Seconds that a monitoring query may run (am.query.timeout in AM_SERVERCONFIG, 60 when unset). */
    public static int getQueryTimeout()
    {
        String value = DBUtil.getServerConfigValue("am.query.timeout");//No I18N
        try
        {
            return value == null ? 60 : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return 60;
        }
    }

    public static String getsslport()
    {
        return getProperty("am.ssl.port", "8443");//No I18N
    }

    public static String getServerAgentPort()
    {
        return getProperty("am.serveragent.port", getsslport());//No I18N
    }

    /** The name by which browsers reach this server for NTLM sign-in (am.ntlm.hostname), else this machine's full host name. */
    public static String getNTLM_hostname()
    {
        String name = getProperty("am.ntlm.hostname", null);//No I18N
        if (name != null)
        {
            return name;
        }
        try
        {
            return InetAddress.getLocalHost().getCanonicalHostName();
        }
        catch (UnknownHostException e)
        {
            return "localhost";//No I18N
        }
    }

    public static String getSSOHost()
    {
        return getProperty("am.sso.host", null);//No I18N
    }

    public static String getSSOPort()
    {
        return getProperty("am.sso.port", null);//No I18N
    }

    /** Whether the hosts of a XenServer pool are discovered with it (am.xen.resourcepool.discovery in AM_GLOBALCONFIG). */
    public static boolean isResourcePoolDiscoveryEnabled()
    {
        return DBUtil.getGlobalConfigValueasBoolean("am.xen.resourcepool.discovery");//No I18N
    }
}
