package com.adventnet.appmanager.server.discovery;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

/**
 * A network discovery run: every address of the discovery's range (fromAddress-toAddress, the
 * IPRange list, or netWorkAddress with cidr) is probed; each that answers is recorded
 * (DISCOVEREDDEVICESINFO: DISCOVERYID, IPADDRESS, DEVICENAME) with the applications found on
 * their usual ports (DISCOVEREDSERVICESINFO: DISCOVERYID, IPADDRESS, SERVICENAME, PORT). The run's
 * state is kept in AM_DISCOVERY_STATUS (DISCOVERYID, STATUS, STARTTIME, ENDTIME).
 */
public class StartDiscovery extends Thread
{
    private static final int TIMEOUT = 1000;
    /** At most this many addresses are probed in one run. */
    private static final int MAX_ADDRESSES = 65536;
    public static final Map<Integer, String> SERVICE_PORTS = new LinkedHashMap<>();

    static
    {
        SERVICE_PORTS.put(80, "Apache Server");//No I18N
        SERVICE_PORTS.put(8080, "Tomcat-server");//No I18N
        SERVICE_PORTS.put(3306, "MYSQL-DB-server");//No I18N
        SERVICE_PORTS.put(5432, "PostgreSQL");//No I18N
        SERVICE_PORTS.put(1433, "MSSQL-DB-server");//No I18N
        SERVICE_PORTS.put(1521, "ORACLE-DB-server");//No I18N
        SERVICE_PORTS.put(5672, "RabbitMQ");//No I18N
        SERVICE_PORTS.put(6379, "Redis");//No I18N
    }

    public JSONObject networkDetails;
    public long discoveryID;

    public StartDiscovery()
    {
        super("AMNetworkDiscovery");//No I18N
        setDaemon(true);
    }

    static long toLong(String address) throws Exception
    {
        byte[] bytes = InetAddress.getByName(address.trim()).getAddress();
        long value = 0;
        for (byte b : bytes)
        {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    static String toAddress(long value)
    {
        return ((value >> 24) & 0xff) + "." + ((value >> 16) & 0xff) + "." + ((value >> 8) & 0xff) + "." + (value & 0xff);
    }

    /** The addresses to probe, in order. */
    List<String> getAddresses() throws Exception
    {
        List<long[]> ranges = new ArrayList<>();
        if (networkDetails.has("IPRange"))//No I18N
        {
            for (String range : new DiscoveryUtil().getRangeList(networkDetails))
            {
                String[] ends = range.split("-");
                ranges.add(new long[] {toLong(ends[0]), toLong(ends.length > 1 ? ends[1] : ends[0])});
            }
        }
        else if (networkDetails.has("fromAddress"))//No I18N
        {
            ranges.add(new long[] {toLong(networkDetails.getString("fromAddress")), toLong(networkDetails.optString("toAddress", networkDetails.getString("fromAddress")))});//No I18N
        }
        else if (networkDetails.has("netWorkAddress"))//No I18N
        {
            int cidr = Integer.parseInt(String.valueOf(networkDetails.get("cidr")).trim());//No I18N
            long mask = cidr == 0 ? 0 : (0xffffffffL << (32 - cidr)) & 0xffffffffL;
            long network = toLong(networkDetails.getString("netWorkAddress")) & mask;//No I18N
            long broadcast = network | (~mask & 0xffffffffL);
            ranges.add(cidr >= 31 ? new long[] {network, broadcast} : new long[] {network + 1, broadcast - 1});
        }
        List<String> addresses = new ArrayList<>();
        for (long[] range : ranges)
        {
            for (long a = range[0]; a <= range[1] && addresses.size() < MAX_ADDRESSES; a++)
            {
                addresses.add(toAddress(a));
            }
        }
        return addresses;
    }

    @Override
    public void run()
    {
        status("RUNNING", true);//No I18N
        try
        {
            for (String address : getAddresses())
            {
                InetAddress host = InetAddress.getByName(address);
                if (!host.isReachable(TIMEOUT))
                {
                    continue;
                }
                insert("INSERT INTO DISCOVEREDDEVICESINFO (DISCOVERYID, IPADDRESS, DEVICENAME) VALUES (?,?,?)", discoveryID, address, host.getCanonicalHostName());//No I18N
                for (Map.Entry<Integer, String> service : SERVICE_PORTS.entrySet())
                {
                    try (Socket socket = new Socket())
                    {
                        socket.connect(new InetSocketAddress(host, service.getKey()), TIMEOUT);
                        insert("INSERT INTO DISCOVEREDSERVICESINFO (DISCOVERYID, IPADDRESS, SERVICENAME, PORT) VALUES (?,?,?,?)", discoveryID, address, service.getValue(), service.getKey());//No I18N
                    }
                    catch (Exception e)
                    {
                        // nothing listens there
                    }
                }
            }
        }
        catch (Exception e)
        {
            AMLog.logDiscoveryInfo("StartDiscovery : discovery " + discoveryID + " failed : " + e.getMessage());//No I18N
        }
        status("COMPLETED", false);//No I18N
    }

    private void status(String status, boolean start)
    {
        if (start)
        {
            insert("DELETE FROM AM_DISCOVERY_STATUS WHERE DISCOVERYID=?", discoveryID);//No I18N
            insert("INSERT INTO AM_DISCOVERY_STATUS (DISCOVERYID, STATUS, STARTTIME) VALUES (?,?,?)", discoveryID, status, System.currentTimeMillis());//No I18N
        }
        else
        {
            insert("UPDATE AM_DISCOVERY_STATUS SET STATUS=?, ENDTIME=? WHERE DISCOVERYID=?", status, System.currentTimeMillis(), discoveryID);//No I18N
        }
    }

    private static void insert(String sql, Object... params)
    {
        try
        {
            DBUtil.update(sql, params);
        }
        catch (Exception e)
        {
            AMLog.logDiscoveryInfo("StartDiscovery : " + sql + " : " + e.getMessage());//No I18N
        }
    }
}
