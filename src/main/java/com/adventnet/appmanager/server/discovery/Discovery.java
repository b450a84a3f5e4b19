package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.topodb.Node;

import java.util.Properties;

/**
 * Adds the devices that discovery finds as monitors.
 */
public class Discovery
{
    /**
     * Adds the device ("DisplayName", "IpAddress", "DeviceType") as a monitor of that type under
     * the next free resource id, named by its display name; the device is returned as a Node.
     */
    public Node addServersForAD(Properties props) throws Exception
    {
        String name = props.getProperty("DisplayName");//No I18N
        String type = props.getProperty("DeviceType");//No I18N
        synchronized (Discovery.class)
        {
            DBUtil.update("INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE, CREATIONTIME) SELECT COALESCE(MAX(RESOURCEID), 10000000) + 1, ?, ?, ?, ? FROM AM_ManagedObject", name, name, type, System.currentTimeMillis());//No I18N
        }
        AMLog.info("Discovery : added " + type + " " + name + " (" + props.getProperty("IpAddress") + ")");//No I18N
        Node node = new Node(name, null);
        node.setType(type);
        node.setIpAddress(props.getProperty("IpAddress"));//No I18N
        return node;
    }
}
