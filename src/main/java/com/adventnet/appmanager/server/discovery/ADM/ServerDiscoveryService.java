package com.adventnet.appmanager.server.discovery.ADM;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.Discovery;
import com.adventnet.appmanager.server.discovery.StartDiscovery;
import com.adventnet.appmanager.util.DBUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.Properties;

/**
 * Application discovery on one monitored server: the applications that answer on their usual ports
 * (StartDiscovery.SERVICE_PORTS) are recorded in DISCOVEREDSERVICESINFO under the server's id and,
 * with addMonitors, added as monitors ("host_port", of the application's type) under the server.
 */
public class ServerDiscoveryService
{
    private static final int TIMEOUT = 1000;
    private boolean addMonitors = false;

    public void setAddMonitors(boolean addMonitors)
    {
        this.addMonitors = addMonitors;
    }

    /** props may name the HostName to probe; else the server monitor's resource name is used. */
    public void startDiscovery(Properties props, Long resourceId) throws Exception
    {
        String host = props.getProperty("HostName", DBUtil.getSingleValue("SELECT RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID=?", resourceId));//No I18N
        if (host == null)
        {
            throw new IllegalArgumentException("No server monitor " + resourceId);//No I18N
        }
        for (Map.Entry<Integer, String> service : StartDiscovery.SERVICE_PORTS.entrySet())
        {
            try (Socket socket = new Socket())
            {
                socket.connect(new InetSocketAddress(host, service.getKey()), TIMEOUT);
            }
            catch (Exception e)
            {
                continue;
            }
            Long appId = addMonitors ? addMonitor(host + "_" + service.getKey(), service.getValue(), resourceId) : null;//No I18N
            DBUtil.update("INSERT INTO DISCOVEREDSERVICESINFO (DISCOVERYID, IPADDRESS, SERVICENAME, PORT, RESOURCEID) VALUES (?,?,?,?,?)", resourceId, host, service.getValue(), service.getKey(), appId);//No I18N
            AMLog.logDiscoveryInfo("ServerDiscoveryService : " + service.getValue() + " found on " + host + ":" + service.getKey() + " (server " + resourceId + ")");//No I18N
        }
    }

    /** The id of the application monitor under the server, added when there is none yet. */
    private static Long addMonitor(String name, String type, long serverId) throws Exception
    {
        synchronized (Discovery.class)
        {
            String id = DBUtil.getSingleValue("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE=?", name, type);//No I18N
            if (id == null)
            {
                DBUtil.update("INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE, DESCRIPTION, CREATIONTIME) SELECT COALESCE(MAX(RESOURCEID), 10000000) + 1, ?, ?, ?, 'Added via Application Discovery', ? FROM AM_ManagedObject", name, name, type, System.currentTimeMillis());//No I18N
                id = DBUtil.getSingleValue("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE=?", name, type);//No I18N
                DBUtil.insertParentChildMapper((int) serverId, Integer.parseInt(id));
            }
            return Long.valueOf(id);
        }
    }
}
