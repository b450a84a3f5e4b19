/*
 * Keeps two in-memory lookups, from sender address to device id and from device id to parser, and
 * receives syslog datagrams on one UDP socket. Creation loads both maps from the tables and starts
 * listening when the stored status is "1". syslogPortUpdate closes any open socket and opens a new
 * one served by a daemon thread. That thread passes each datagram to dispatch, which follows
 * address to id to parser. Device edits reload or prune the maps. The remaining static and
 * instance methods read the device, zone, version and event-id tables.
 */
package com.adventnet.sym.adsm.common.server.syslog;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.syslog.parser.SyslogEventParser;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Receives the syslog messages of the file storage devices (UDP on the configured port) and
 * hands each to the parser of the device it came from. Devices are the AUDSyslogServerDetails
 * rows (SERVER_ID, SERVER_NAME, SERVER_TYPE, DOMAIN_NAME, PARSER_CLASS, IS_CONFIGURED), known by
 * their addresses in AUDSyslogIpMap (SERVER_ID, IP_ADDRESS). The port, whether it listens
 * ("1"/"0") and the last message are kept in SystemParams (SyslogPort, SyslogStatus,
 * SYSLOG_MESSAGE); it listens from its creation when SyslogStatus is "1". The device command
 * and message maps per OS version come from
 * AUDSyslogVersionParams (VERSION, PARAM_NAME, PARAM_VALUE) and AUDSyslogEventIdMap (EVENT_NAME,
 * EVENT_ID). A disabled device has its SERVER_TYPE doubled.
 */
public class SyslogDataHandler
{
    private static final Logger LOGGER = Logger.getLogger(SyslogDataHandler.class.getName());
    private static final String SERVERS = "AUDSyslogServerDetails";
    private static final String IP_MAP = "AUDSyslogIpMap";
    public static final String DEFAULT_PORT = "514";
    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile SyslogDataHandler instance = null;

    /**
     * ConcurrentHashMap because the listener thread reads it while settings calls clear and refill
     * it.
     */
    private final Map<String, Long> ipMap = new ConcurrentHashMap<String, Long>();
    private final Map<Long, SyslogEventParser> parserMap = new ConcurrentHashMap<Long, SyslogEventParser>();
    /**
     * Volatile because getStatus reads it without the lock that syslogPortUpdate holds.
     */
    private volatile DatagramSocket socket = null;
    private volatile Thread listener = null;

    private SyslogDataHandler()
    {
        initialiseSyslogParserMap();
        initialiseSyslogIpMap();
        // Listening is restored on the stored port only when the stored status is "1".
        if ("1".equals(ADSMPersUtil.getSyMParameter("SyslogStatus")))
        {
            syslogPortUpdate(getPort(), "1");
        }
    }

    public static SyslogDataHandler getInstance()
    {
        if (instance == null)
        {
            synchronized (SyslogDataHandler.class)
            {
                if (instance == null)
                {
                    instance = new SyslogDataHandler();
                }
            }
        }
        return instance;
    }

    public String getPort()
    {
        String port = ADSMPersUtil.getSyMParameter("SyslogPort");
        // A missing or blank SyslogPort gives 514; the stored value is trimmed.
        return port == null || port.trim().isEmpty() ? DEFAULT_PORT : port.trim();
    }

    /** "1" while listening, else "0". */
    public String getStatus()
    {
        return socket != null && !socket.isClosed() ? "1" : "0";
    }

    /** Loads the parser of each configured device. */
    public void initialiseSyslogParserMap()
    {
        // Cleared first so devices no longer selected disappear; if the read fails, the map stays
        // empty.
        parserMap.clear();
        try
        {
            DataObject servers = DataAccess.get(SERVERS, new Criteria(Column.getColumn(SERVERS, "IS_CONFIGURED"), 1, 0));
            Iterator rows = servers.getRows(SERVERS);
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                String className = (String) row.get("PARSER_CLASS");
                if (className == null)
                {
                    continue;
                }
                try
                {
                    // Each parser is created through its no-argument constructor. A class that is
                    // not a SyslogEventParser is skipped without a log; a load failure is logged
                    // and the other devices still load.
                    Object parser = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
                    if (parser instanceof SyslogEventParser)
                    {
                        // SERVER_ID goes through toString, so any numeric column type becomes a
                        // Long key.
                        parserMap.put(Long.valueOf(row.get("SERVER_ID").toString()), (SyslogEventParser) parser);
                    }
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.WARNING, "Unable to load syslog parser " + className, e);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the syslog devices", e);
        }
    }

    /** Loads the addresses of the configured devices. */
    public void initialiseSyslogIpMap()
    {
        ipMap.clear();
        try
        {
            DataObject ips = DataAccess.get(IP_MAP, new Criteria(Column.getColumn(IP_MAP, "IS_CONFIGURED"), Boolean.TRUE, 0));
            Iterator rows = ips.getRows(IP_MAP);
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                // Keys are the text of IP_ADDRESS, which must match a sender's getHostAddress
                // exactly. If two rows give the same address, the later row wins.
                ipMap.put(String.valueOf(row.get("IP_ADDRESS")), Long.valueOf(row.get("SERVER_ID").toString()));
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the syslog device addresses", e);
        }
    }

    /**
     * Listens on the port ("1") or stops listening ("0"); "success" or the key of the stopped
     * message when done, else the key of the message why not.
     */
    public synchronized String syslogPortUpdate(String port, String status)
    {
        // The old socket is closed first so the port is free before binding; this happens for "0"
        // too.
        stop();
        if (!"1".equals(status))
        {
            // Any status other than "1" stops listening.
            updatePortStatusInDb(port, "0", "adap.common.text.status_msg.syslog_listening_stopped");
            return "adap.common.text.status_msg.syslog_listening_stopped";
        }
        try
        {
            // A port that is not a number or is already in use lands in the catch block and stores
            // status "0".
            DatagramSocket newSocket = new DatagramSocket(Integer.parseInt(port.trim()));
            socket = newSocket;
            // The thread gets its own socket. After a later stop it sees that socket closed and
            // exits, even when a new socket is already set.
            listener = new Thread(() -> listen(newSocket), "SyslogListener_" + port);
            // A daemon thread, so it does not keep the JVM running.
            listener.setDaemon(true);
            listener.start();
            updatePortStatusInDb(port, "1", "adap.common.text.status_msg.success");
            // The caller gets "success" while the stored message is the status key.
            return "success";
        }
        catch (SocketException | NumberFormatException e)
        {
            LOGGER.log(Level.WARNING, "Unable to listen for syslog on port " + port, e);
            updatePortStatusInDb(port, "0", "adap.SyslogDataHandler.port_unavailable");
            return "adap.SyslogDataHandler.port_unavailable";
        }
    }

    private void stop()
    {
        if (socket != null)
        {
            // Closing makes the blocked receive in the listener throw, which ends that thread's
            // loop.
            socket.close();
            socket = null;
        }
        // The thread is not joined; it ends by itself once its socket is closed.
        listener = null;
    }

    private void listen(DatagramSocket datagramSocket)
    {
        // 65535 bytes holds any UDP datagram. The buffer is reused, so each message is copied into
        // a String before the next receive.
        byte[] buffer = new byte[65535];
        while (!datagramSocket.isClosed())
        {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try
            {
                datagramSocket.receive(packet);
                // Only getLength bytes are decoded, not the whole buffer.
                String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                dispatch(packet.getAddress().getHostAddress(), message);
            }
            catch (Exception e)
            {
                // An exception after close is the normal way to stop and is not logged; any other
                // exception is logged and the loop goes on.
                if (!datagramSocket.isClosed())
                {
                    LOGGER.log(Level.WARNING, "Syslog message not handled", e);
                }
            }
        }
    }

    /** Hands the message from the address to its device's parser; other senders are ignored. */
    void dispatch(String address, String message) throws Exception
    {
        // A sender with no address row, or a device with no loaded parser, has its message
        // dropped.
        Long serverId = ipMap.get(address);
        SyslogEventParser parser = serverId == null ? null : parserMap.get(serverId);
        if (parser != null)
        {
            parser.parseEvent(message.trim());
        }
    }

    /** Stores the port, its listening status ("1"/"0") and the message. */
    public static void updatePortStatusInDb(String port, String status, String message)
    {
        // All three values are written on every status change, including the port that was asked
        // for when binding failed.
        ADSMPersUtil.updateSyMParameter("SyslogPort", port);
        ADSMPersUtil.updateSyMParameter("SyslogStatus", status);
        ADSMPersUtil.updateSyMParameter("SYSLOG_MESSAGE", message);
    }

    /** Removes the addresses of the device; "Success" or "Failure". */
    public static String deleteIps(String serverId)
    {
        try
        {
            // The address map is reloaded afterwards, so the deleted addresses stop being
            // dispatched at once.
            DataAccess.delete(new Criteria(Column.getColumn(IP_MAP, "SERVER_ID"), Long.valueOf(serverId), 0));
            getInstance().initialiseSyslogIpMap();
            return "Success";
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to remove the addresses of device " + serverId, e);
            return "Failure";
        }
    }

    /** Stops dispatching to the device of that name. */
    public void removeserver(String serverName)
    {
        try
        {
            // Only the in-memory maps change; the device's rows remain, and the next initialise
            // call loads it again.
            DataObject servers = DataAccess.get(SERVERS, new Criteria(Column.getColumn(SERVERS, "SERVER_NAME"), serverName, 0, false));
            Iterator rows = servers.getRows(SERVERS);
            while (rows.hasNext())
            {
                Long serverId = Long.valueOf(((Row) rows.next()).get("SERVER_ID").toString());
                parserMap.remove(serverId);
                // Every address that points at the device is removed, not just one.
                ipMap.values().removeIf(serverId::equals);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to remove device " + serverName, e);
        }
    }

    /** Whether no Isilon access zone is enabled. */
    public static boolean isAllZoneDisabled()
    {
        try
        {
            // True when no zone row is enabled; false on a read error.
            return DataAccess.get("AUDIsilonZoneDetails", new Criteria(Column.getColumn("AUDIsilonZoneDetails", "IS_ENABLED"), Boolean.TRUE, 0)).isEmpty();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the Isilon zones", e);
            return false;
        }
    }

    /**
     * The devices of the types (of the domain when given) as Properties with COMPUTER_ID,
     * COMPUTER_NAME, DOMAIN_NAME, SERVER_TYPE and IS_DELETED (0).
     */
    public static List<Properties> getConfiguredSyslogServers(String domainName, long[] machineTypes, HashMap params)
    {
        ArrayList<Properties> list = new ArrayList<Properties>();
        try
        {
            // The long values are boxed into an Object array to build the criteria.
            Object[] types = new Object[machineTypes.length];
            for (int i = 0; i < machineTypes.length; i++)
            {
                types[i] = machineTypes[i];
            }
            Criteria crit = new Criteria(Column.getColumn(SERVERS, "SERVER_TYPE"), types, 8);
            // A null domain matches devices in every domain.
            if (domainName != null)
            {
                crit = crit.and(new Criteria(Column.getColumn(SERVERS, "DOMAIN_NAME"), domainName, 0, false));
            }
            Iterator rows = DataAccess.get(SERVERS, crit).getRows(SERVERS);
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                Properties props = new Properties();
                // Table columns are renamed to COMPUTER_ID and COMPUTER_NAME in the result.
                props.put("COMPUTER_ID", Long.valueOf(row.get("SERVER_ID").toString()));
                props.put("COMPUTER_NAME", String.valueOf(row.get("SERVER_NAME")));
                props.put("DOMAIN_NAME", String.valueOf(row.get("DOMAIN_NAME")));
                props.put("SERVER_TYPE", row.get("SERVER_TYPE"));
                props.put("IS_DELETED", Integer.valueOf(0));
                list.add(props);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to list the syslog devices", e);
        }
        // On an error the list is empty or holds only the rows read before the failure.
        return list;
    }

    /** Enables ("enable") or disables the devices of the ids; gives the message key. */
    public String updateSyslogServers(String domainName, String enableDisable, ArrayList ids, Object params)
    {
        boolean enable = "enable".equalsIgnoreCase(enableDisable);
        try
        {
            DataObject servers = DataAccess.get(SERVERS, new Criteria(Column.getColumn(SERVERS, "SERVER_ID"), ids.toArray(), 8));
            Iterator rows = servers.getRows(SERVERS);
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                long type = Long.parseLong(row.get("SERVER_TYPE").toString());
                // Example: disabling type 3 stores 6, and enabling 6 stores 3 again. Each call
                // halves or doubles once, so enabling an enabled device halves it again (3 becomes
                // 1).
                row.set("SERVER_TYPE", enable ? type / 2 : type * 2);
                servers.updateRow(row);
            }
            // When no ids match, nothing is written.
            if (!servers.isEmpty())
            {
                DataAccess.update(servers);
            }
            // Only the parser map is reloaded; the address map keeps its entries.
            initialiseSyslogParserMap();
            return "adap.common.text.status_msg.success";
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to " + enableDisable + " syslog devices " + ids, e);
            return "adap.common.text.status_msg.failure";
        }
    }

    /** The device command and message maps of every OS version, by version. */
    public HashMap<String, HashMap<String, String>> getVersionMap()
    {
        HashMap<String, HashMap<String, String>> versions = new HashMap<String, HashMap<String, String>>();
        try
        {
            // A null criteria reads every row of the table.
            Iterator rows = DataAccess.get("AUDSyslogVersionParams", (Criteria) null).getRows("AUDSyslogVersionParams");
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                // Rows are grouped by VERSION; a repeated PARAM_NAME within one version keeps the
                // last row read.
                versions.computeIfAbsent(String.valueOf(row.get("VERSION")), v -> new HashMap<String, String>())
                    .put(String.valueOf(row.get("PARAM_NAME")), (String) row.get("PARAM_VALUE"));
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the syslog version parameters", e);
        }
        return versions;
    }

    /** The map of one OS version (empty when unknown). */
    public HashMap<String, String> getVersionMap(String version)
    {
        // Reads the whole table on each call and keeps only the asked-for version.
        HashMap<String, String> map = getVersionMap().get(version);
        return map == null ? new HashMap<String, String>() : map;
    }

    /** Event names of device messages to their event ids. */
    public HashMap<String, String> getEventidMap()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        try
        {
            Iterator rows = DataAccess.get("AUDSyslogEventIdMap", (Criteria) null).getRows("AUDSyslogEventIdMap");
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                // A repeated EVENT_NAME keeps the last row read.
                map.put(String.valueOf(row.get("EVENT_NAME")), String.valueOf(row.get("EVENT_ID")));
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the syslog event ids", e);
        }
        return map;
    }
}
