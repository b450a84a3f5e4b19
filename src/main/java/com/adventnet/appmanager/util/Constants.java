package com.adventnet.appmanager.util;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.appmanager.logging.AMLog;

/**
 * The server-wide settings and states of the monitoring part: flags that the start sets, the
 * monitor type ids, the host name, the keys, and the user's scope.
 */
public class Constants
{
    /** Set by the start once the network framework is up. */
    public static volatile boolean NMS_INITIALIZED = false;
    /** Set by the start once the configuration monitors are set up. */
    public static volatile boolean confMonitorsSetupOver = false;
    /** Whether single sign-on is switched on for this start (from AMServer.properties). */
    public static boolean ssoEnabled = Boolean.getBoolean("am.sso.enabled");//No I18N
    private static volatile boolean eventListenerInitialised = false;

    /** The key that personal data are stored under. */
    public static final String ENCODEKEY = "ENCODEKEY";//No I18N
    /** Seconds that a socket (or a script run) may wait. */
    public static int socketTimeOut = 30;
    /** The trust store that the server's outgoing TLS connections use. */
    public static final String APM_TRUSTSTORE_PATH = System.getProperty("javax.net.ssl.trustStore", System.getProperty("server.home", ".") + "/conf/apm.truststore");//No I18N
    public static final String SCREENSHOT_TEMP_PATH = System.getProperty("server.home", ".") + "/working/screenshots";//No I18N

    public static final String[] AZURESUPPORTEDSERVICES = {"VirtualMachines", "StorageAccounts", "SQLDatabases", "WebApps", "ServiceBus", "KubernetesService", "ApplicationGateway", "LoadBalancer", "CosmosDB", "FunctionApps", "RecoveryServiceVault"};//No I18N
    public static final List<String> server_windows = Arrays.asList("Windows", "Windows 2000", "Windows 2003", "Windows 2008", "Windows 2012", "Windows 2016", "Windows 2019", "Windows 2022", "Windows XP", "Windows Vista", "Windows 7", "Windows 8", "Windows 10", "Windows 11", "WindowsNT", "WindowsNT_Server", "Windows95");//No I18N
    /** The server types as an SQL list. */
    public static final String serverTypes = "('Linux','Windows','Windows 2000','Windows 2003','Windows 2008','Windows 2012','Windows 2016','Windows 2019','Windows 2022','Windows XP','Windows Vista','Windows 7','Windows 8','Windows 10','Windows 11','WindowsNT','WindowsNT_Server','Windows95','Sun Solaris','AIX','HP-UX','FreeBSD','Mac OS','Novell','AS400/iSeries','Unknown')";//No I18N
    /** The end-user monitor types. */
    public static final List<String> resourceTypesEUMList = Arrays.asList("UrlMonitor", "UrlSeq", "RBM", "Ping Monitor", "DNSMonitor", "LDAP Server", "Mail Server", "FTP Server", "Port-Test", "SSLCertificateMonitor", "Web Service", "RealBrowser");//No I18N

    public static boolean getEventListenerIntialised()
    {
        return eventListenerInitialised;
    }

    public static void setEventListenerIntialised(boolean initialised)
    {
        eventListenerInitialised = initialised;
    }

    public static boolean isSsoEnabled()
    {
        return ssoEnabled;
    }

    /** The product edition: "ALL" or one of the category builds (CLOUD ...). */
    public static String getCategorytype()
    {
        return System.getProperty("am.category.type", "ALL");//No I18N
    }

    /** The resource types that the category build does not support. */
    public static ArrayList<String> getUnSupportedAsList()
    {
        ArrayList<String> list = new ArrayList<String>();
        String value = DBUtil.getGlobalConfigValue("am.unsupported.resourcetypes");//No I18N
        if (value != null)
        {
            for (String type : value.split(","))
            {
                if (type.trim().length() > 0)
                {
                    list.add(type.trim());
                }
            }
        }
        return list;
    }

    /** The host name that this server is reached at. */
    public static String getAppHostName()
    {
        String host = System.getProperty("am.host.name");//No I18N
        if (host != null)
        {
            return host;
        }
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            return "localhost";//No I18N
        }
    }

    /** The id of the monitor type (AM_MONITOR_TYPES.TYPEID) as text, null when there is no such type. */
    public static String getTypeId(String resourceType)
    {
        return DBUtil.getSingleValue("SELECT TYPEID FROM AM_MONITOR_TYPES WHERE TYPENAME=?", resourceType);//No I18N
    }

    /** The resource group (AM_ManagedResourceType.RESOURCEGROUP) of the monitor. */
    public static String getResgroupForResourceid(String resourceId)
    {
        try
        {
            return DBUtil.getSingleValue("SELECT mrt.RESOURCEGROUP FROM AM_ManagedObject mo JOIN AM_ManagedResourceType mrt ON mo.TYPE=mrt.RESOURCETYPE WHERE mo.RESOURCEID=?", Long.parseLong(resourceId));//No I18N
        }
        catch (NumberFormatException e)
        {
            AMLog.debug("Constants : getResgroupForResourceid : " + resourceId + " : " + e.getMessage());//No I18N
            return null;
        }
    }

    /** The key that this managed server shares with the admin server. */
    public static String getSyncKey()
    {
        return DBUtil.getGlobalConfigValue("am.sync.key");//No I18N
    }

    /** The key shared with the managed server of the id. */
    public static String getSyncKeyMap(String masId)
    {
        try
        {
            return DBUtil.getSingleValue("SELECT SYNCKEY FROM AM_MAS_SERVER WHERE ID=?", Long.parseLong(masId));//No I18N
        }
        catch (NumberFormatException e)
        {
            AMLog.debug("Constants : getSyncKeyMap : " + masId + " : " + e.getMessage());//No I18N
            return null;
        }
    }

    public static String getRUMAPIKey()
    {
        return DBUtil.getGlobalConfigValue("am.rum.apikey");//No I18N
    }

    public static String getEUMAPIKey()
    {
        return DBUtil.getGlobalConfigValue("am.eum.apikey");//No I18N
    }

    /** Whether the user is an operator or a delegated administrator, whose view is limited to their monitors. */
    public static boolean isPrivilegedUser(HttpServletRequest request)
    {
        return request.isUserInRole("OPERATOR") || request.isUserInRole("DELEGATEDADMIN");//No I18N
    }

    /** Whether the monitors of limited users are kept per user (AM_USERRESOURCESTABLE). */
    public static boolean isUserResourceEnabled()
    {
        return DBUtil.getGlobalConfigValueasBoolean("am.userresource.enabled");//No I18N
    }

    public static String getLoginUserid(HttpServletRequest request)
    {
        return DBUtil.getUserID(request.getRemoteUser());
    }

    /** The ids of the monitors assigned to the user. */
    public static Vector<String> getResourceIdentity(String userName)
    {
        return new Vector<String>(DBUtil.getColumnValues("SELECT urt.RESOURCEID FROM AM_USERRESOURCESTABLE urt JOIN AM_UserPasswordTable upt ON upt.USERID=urt.USERID WHERE upt.USERNAME=?", userName));//No I18N
    }

    /** Records the last data-collection error of the monitor (AM_RESOURCEERRORS, one row a monitor). */
    public static void updateErrors(int resourceId, String errorType, String errorMessage, long dcStartTime, long nextPoll, int errorCode, long collectionTime)
    {
        try
        {
            DBUtil.update("DELETE FROM AM_RESOURCEERRORS WHERE RESOURCEID=?", resourceId);//No I18N
            DBUtil.update("INSERT INTO AM_RESOURCEERRORS (RESOURCEID, ERRORTYPE, MESSAGE, DCSTARTTIME, NEXTPOLL, ERRORCODE, COLLECTIONTIME) VALUES (?,?,?,?,?,?,?)", resourceId, errorType, errorMessage, dcStartTime, nextPoll, errorCode, collectionTime);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("Constants : updateErrors : " + resourceId + " : " + e.getMessage());//No I18N
        }
    }

    /** Drops the threshold that the attribute of the monitor has of its own. */
    public static void removeThresholdEntry(String attributeId, String resourceId)
    {
        try
        {
            DBUtil.update("DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID=? AND ATTRIBUTE=?", Long.parseLong(resourceId), Integer.parseInt(attributeId));//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("Constants : removeThresholdEntry : " + resourceId + "_" + attributeId + " : " + e.getMessage());//No I18N
        }
    }
}
