package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.hostresources.dto.NetworkInterfaceDTO;
import com.adventnet.appmanager.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Stores a host's network interfaces: each a "NetInterface" child of the host, with its counters
 * (AM_HOST_NETINTERFACE_DATA) and its availability (up or down).
 */
public class HostNetworkInterfaceUtil
{
    /** Interfaces that are down are added to errors when given; availability is recorded when applyThreshold. */
    public static void persistNetworkInterface(List<NetworkInterfaceDTO> interfaces, int resourceId, String resourceType, Properties hostProps, long time, StringBuffer errors, boolean applyThreshold)
    {
        String hostName = hostProps.getProperty("resourceName");//No I18N
        ArrayList moDetails = HostUtil.getMODetails(hostName, "NetInterface");//No I18N
        for (NetworkInterfaceDTO n : interfaces)
        {
            int moId = HostUtil.getMOId(String.valueOf(resourceId), hostName, "NetInterface", n.getInterfaceName(), moDetails, n.getInterfaceName());//No I18N
            if (moId == -1)
            {
                continue;
            }
            boolean up = "UP".equals(n.getStatus());//No I18N
            store(moId, n.getStatus(), n.getSpeed(), n.getReceivedPackets(), n.getReceivedBytes(), n.getReceivedErrors(), n.getTransmittedPackets(), n.getTransmittedBytes(), n.getTransmittedErrors(), time);
            if (applyThreshold)
            {
                AMDataCollectionHandler.getInstance().insertAvailandHealth(moId, up ? 1 : 0, up ? 5 : 1, -1L, time);
            }
            if (!up && errors != null)
            {
                errors.append(errors.length() > 0 ? ", " : "").append(n.getInterfaceName());
            }
        }
    }

    /**
     * Windows interfaces, each 13 fields: name, speed, bytes, packets received, two unused, errors
     * received, bytes, packets sent, two unused, "1", status ("1" up). Down ones go into errors.
     */
    public static void getNetworkInterface(Vector<ArrayList<String>> interfaces, int resourceId, Properties hostProps, StringBuffer warnings, long time, StringBuffer errors)
    {
        String hostName = hostProps.getProperty("resourceName");//No I18N
        ArrayList moDetails = HostUtil.getMODetails(hostName, "NetInterface");//No I18N
        for (ArrayList<String> f : interfaces)
        {
            int moId = HostUtil.getMOId(String.valueOf(resourceId), hostName, "NetInterface", f.get(0), moDetails, f.get(0));//No I18N
            if (moId == -1)
            {
                continue;
            }
            boolean up = "1".equals(f.get(12));//No I18N
            store(moId, up ? "UP" : "DOWN", num(f.get(1)), num(f.get(3)), num(f.get(2)), num(f.get(6)), num(f.get(8)), num(f.get(7)), -1, time);//No I18N
            AMDataCollectionHandler.getInstance().insertAvailandHealth(moId, up ? 1 : 0, up ? 5 : 1, -1L, time);
            if (!up && errors != null)
            {
                errors.append(errors.length() > 0 ? ", " : "").append(f.get(0));
            }
        }
    }

    private static long num(String value)
    {
        try
        {
            return (long) Double.parseDouble(value.trim());
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    private static void store(int moId, String status, long speed, long rxPackets, long rxBytes, long rxErrors, long txPackets, long txBytes, long txErrors, long time)
    {
        try
        {
            DBUtil.update("INSERT INTO AM_HOST_NETINTERFACE_DATA (RESOURCEID, STATUS, SPEED, RXPACKETS, RXBYTES, RXERRORS, TXPACKETS, TXBYTES, TXERRORS, COLLECTIONTIME) VALUES (?,?,?,?,?,?,?,?,?,?)",//No I18N
                    moId, status, speed, rxPackets, rxBytes, rxErrors, txPackets, txBytes, txErrors, time);
        }
        catch (Exception e)
        {
            AMLog.debug("HostNetworkInterfaceUtil : store " + moId + " : " + e.getMessage());//No I18N
        }
    }
}
