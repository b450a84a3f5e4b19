/*
 * Fetches host configuration values with one hand-built SNMP GetRequest over UDP, with no retry.
 * getRequest encodes the message in BER, getData sends it and waits for a single answer, and
 * readResponse walks the answer's nested TLVs with read, mapping each known OID to its display
 * name through VALUES. The encoding helpers (tlv, oid, concat) mirror the decoding helpers (read,
 * oidString, value). getData also stores the system description for getAPMSpecificMonitorTypeName,
 * so it must run first. Any exception, including a timeout, is logged and leaves only the entries
 * read before it.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * Host configuration info over SNMP (v1/v2c GET of the system and host-resources values), already
 * in the form of HostConfInfoCollector's formatted outputs: name to a one-value Vector.
 */
public class HostSnmpConfInfoCollector
{
    /**
     * Display name and OID of each value requested. The request asks for them in this order, but
     * answers are matched by OID text, so their order in the response does not matter.
     */
    private static final String[][] VALUES = {
        {"System Description", "1.3.6.1.2.1.1.1.0"}, {"System Uptime", "1.3.6.1.2.1.1.3.0"}, {"System Contact", "1.3.6.1.2.1.1.4.0"},//No I18N
        {"Host Name", "1.3.6.1.2.1.1.5.0"}, {"System Location", "1.3.6.1.2.1.1.6.0"}, {"Total Memory (KB)", "1.3.6.1.2.1.25.2.2.0"}};//No I18N
    /**
     * Set by each getData call; null when the answer lacked a description.
     */
    private String systemDescription;

    /**
     * hostProps: HostName (or resourceName), SNMPPORT (161), SNMPCOMMUNITY (public), SNMPVERSION
     * (v1/v2c), TIMEOUT seconds (5). Empty when the agent does not answer.
     */
    public HashMap<String, Vector<String>> getData(Properties hostProps)
    {
        HashMap<String, Vector<String>> outputs = new HashMap<String, Vector<String>>();
        String host = hostProps.getProperty("HostName", hostProps.getProperty("resourceName"));//No I18N
        try (DatagramSocket socket = new DatagramSocket())
        {
            // TIMEOUT is in seconds: the default 5 makes receive wait 5000 ms before throwing,
            // which lands in the catch with an empty map.
            socket.setSoTimeout(1000 * Integer.parseInt(hostProps.getProperty("TIMEOUT", "5").trim()));//No I18N
            // The version field is 0 for v1; anything else, including a missing SNMPVERSION, gives
            // 1, which is v2c.
            byte[] request = getRequest("v1".equalsIgnoreCase(hostProps.getProperty("SNMPVERSION")) ? 0 : 1, hostProps.getProperty("SNMPCOMMUNITY", "public"));//No I18N
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(host), Integer.parseInt(hostProps.getProperty("SNMPPORT", "161").trim())));//No I18N
            // One 65535-byte buffer holds the whole answer, and only its received length is
            // parsed.
            DatagramPacket answer = new DatagramPacket(new byte[65535], 65535);
            socket.receive(answer);
            readResponse(answer.getData(), answer.getLength(), outputs);
        }
        catch (Exception e)
        {
            AMLog.serverOut("Server Configuration Info: SNMP collection of " + host + " failed: " + e.getMessage());//No I18N
        }
        Vector<String> descr = outputs.get("System Description");
        systemDescription = descr == null ? null : descr.get(0);
        return outputs;
    }

    /** The Windows monitor type of the agent's system description (after getData). */
    public String getAPMSpecificMonitorTypeName()
    {
        // Uses the description from the last getData; before any call, or when none came back,
        // null is passed.
        return new DiscoveryUtil().convertWindowsTypeToAPMSupportedType("SNMP", systemDescription);//No I18N
    }

    /**
     * Each binding is SEQUENCE{OID, NULL}. The PDU is tagged 0xA0 (GetRequest) with request id 1
     * and error status and index 0, and the message wraps the version, the community as an OCTET
     * STRING, and the PDU.
     */
    private static byte[] getRequest(int version, String community) throws Exception
    {
        ByteArrayOutputStream bindings = new ByteArrayOutputStream();
        for (String[] value : VALUES)
        {
            bindings.write(tlv(0x30, concat(tlv(0x06, oid(value[1])), new byte[] {0x05, 0x00})));
        }
        byte[] pdu = tlv(0xA0, concat(tlv(0x02, new byte[] {0x01}), tlv(0x02, new byte[] {0}), tlv(0x02, new byte[] {0}), tlv(0x30, bindings.toByteArray())));
        return tlv(0x30, concat(tlv(0x02, new byte[] {(byte) version}), tlv(0x04, community.getBytes(StandardCharsets.UTF_8)), pdu));
    }

    /** Walks message, PDU and bindings: [tag, start of value, length] at each step. */
    private static void readResponse(byte[] data, int length, HashMap<String, Vector<String>> outputs)
    {
        // message[1] is where the outer sequence's content starts, which is its first child; each
        // sibling starts at the previous one's start plus its length.
        int[] message = read(data, 0);
        int[] version = read(data, message[1]);
        int[] community = read(data, version[1] + version[2]);
        int[] pdu = read(data, community[1] + community[2]);
        // field begins at the request id, and three steps pass error status and error index to
        // reach the binding list.
        int[] field = read(data, pdu[1]);
        for (int i = 0; i < 3; i++)
        {
            field = read(data, field[1] + field[2]);
        }
        // Bounded by the received length, so a length field larger than the datagram does not walk
        // past the data.
        int end = Math.min(length, field[1] + field[2]);
        for (int pos = field[1]; pos < end; )
        {
            int[] binding = read(data, pos);
            int[] name = read(data, binding[1]);
            int[] value = read(data, name[1] + name[2]);
            String oid = oidString(data, name[1], name[2]);
            String text = value(data, value);
            for (String[] known : VALUES)
            {
                // OIDs not in VALUES, and values whose tag value() does not handle, are skipped.
                if (known[1].equals(oid) && text != null)
                {
                    Vector<String> v = new Vector<String>();
                    v.add(text);
                    outputs.put(known[0], v);
                }
            }
            pos = binding[1] + binding[2];
        }
    }

    private static String value(byte[] data, int[] tlv)
    {
        switch (tlv[0])
        {
            case 0x04:
                return new String(data, tlv[1], tlv[2], StandardCharsets.UTF_8).trim();
            case 0x02: case 0x41: case 0x42: case 0x43:
                // INTEGER (0x02) is signed: n starts at -1 when the first byte has its high bit
                // set, so FF FE gives -2. The application types 0x41, 0x42 and 0x43 are read as
                // unsigned.
                long n = tlv[0] == 0x02 && tlv[2] > 0 && data[tlv[1]] < 0 ? -1 : 0;
                for (int i = 0; i < tlv[2]; i++)
                {
                    n = (n << 8) | (data[tlv[1] + i] & 0xFF);
                }
                if (tlv[0] == 0x43)
                {
                    // TimeTicks are hundredths of a second, shown as days:hours:minutes:seconds:
                    // 9000000 ticks are 90000 s, which gives "1:1:0:0".
                    long s = n / 100;
                    return (s / 86400) + ":" + (s % 86400 / 3600) + ":" + (s % 3600 / 60) + ":" + (s % 60);
                }
                return String.valueOf(n);
            default:
                return null;
        }
    }

    private static int[] read(byte[] data, int pos)
    {
        int tag = data[pos] & 0xFF;
        int len = data[pos + 1] & 0xFF;
        int start = pos + 2;
        // Long-form length: the low seven bits count the length bytes that follow, so 82 01 2C
        // means 300 and the value starts after those bytes.
        if (len > 0x80)
        {
            int octets = len & 0x7F;
            len = 0;
            for (int i = 0; i < octets; i++)
            {
                len = (len << 8) | (data[start++] & 0xFF);
            }
        }
        return new int[] {tag, start, len};
    }

    private static byte[] tlv(int tag, byte[] value)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        // Lengths under 128 take one byte; longer ones use 0x82 plus two bytes, so 300 is written
        // 82 01 2C and no value may exceed 65535 bytes.
        if (value.length < 0x80)
        {
            out.write(value.length);
        }
        else
        {
            out.write(0x82);
            out.write(value.length >> 8);
            out.write(value.length & 0xFF);
        }
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] oid(String oid)
    {
        String[] arcs = oid.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two arcs share one byte as 40*first+second, so "1.3" becomes 43.
        out.write(40 * Integer.parseInt(arcs[0]) + Integer.parseInt(arcs[1]));
        for (int i = 2; i < arcs.length; i++)
        {
            long arc = Long.parseLong(arcs[i]);
            // Later arcs are written in base 128, high groups first with the top bit set: 300
            // gives 0x82 0x2C. The arc|1 makes an arc of 0 still produce one byte.
            int shift = 63 - Long.numberOfLeadingZeros(arc | 1);
            for (int s = shift / 7 * 7; s > 0; s -= 7)
            {
                out.write((int) ((arc >> s) & 0x7F) | 0x80);
            }
            out.write((int) (arc & 0x7F));
        }
        return out.toByteArray();
    }

    private static String oidString(byte[] data, int start, int length)
    {
        StringBuilder sb = new StringBuilder();
        // Reverses oid(): 43 splits into 1 and 3, then seven-bit groups accumulate until a byte
        // without the top bit ends each arc.
        sb.append((data[start] & 0xFF) / 40).append('.').append((data[start] & 0xFF) % 40);
        long arc = 0;
        for (int i = start + 1; i < start + length; i++)
        {
            arc = (arc << 7) | (data[i] & 0x7F);
            if ((data[i] & 0x80) == 0)
            {
                sb.append('.').append(arc);
                arc = 0;
            }
        }
        return sb.toString();
    }

    private static byte[] concat(byte[]... parts)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
        {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
