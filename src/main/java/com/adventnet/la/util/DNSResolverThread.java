package com.adventnet.la.util;

import java.net.InetAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves IP addresses shown in reports to host names and remembers the answers. The settings
 * (SystemConfigurations dnsOption and dnsMemory) say whether names are looked up at all
 * (option 0 turns look-ups off) and how many answers are kept (the least recently used go first).
 */
public class DNSResolverThread
{
    private static final Logger LOGGER = Logger.getLogger(DNSResolverThread.class.getName());
    private static final DNSResolverThread INSTANCE = new DNSResolverThread();

    private volatile int dnsOption = 1;
    private volatile int dnsMemory = 5000;
    private final Map<String, String> ipToName = Collections.synchronizedMap(new LinkedHashMap<String, String>(16, 0.75f, true)
    {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest)
        {
            return size() > dnsMemory;
        }
    });
    private final Map<String, String> nameToIp = Collections.synchronizedMap(new LinkedHashMap<String, String>(16, 0.75f, true)
    {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest)
        {
            return size() > dnsMemory;
        }
    });

    public static DNSResolverThread getInstance()
    {
        return INSTANCE;
    }

    public void setDNSThreadValues(int option, int memory)
    {
        dnsOption = option;
        dnsMemory = memory;
    }

    /** The cached name when known; when resolve is set, an unknown address is looked up now. */
    public String getDNSName(String ip, boolean resolve)
    {
        return getDNSName(ip, resolve, true);
    }

    /**
     * As getDNSName(ip, resolve), except that with useCache false the address is looked up again
     * even when a name is cached (the hourly refresh of AutoDNSThread).
     */
    public String getDNSName(String ip, boolean resolve, boolean useCache)
    {
        if (ip == null)
        {
            return null;
        }
        String cached = ipToName.get(ip);
        if (cached != null && useCache)
        {
            return cached;
        }
        if (!resolve || dnsOption == 0 || IPRange.getAddrLong(ip) < 0)
        {
            return cached != null ? cached : ip;
        }
        try
        {
            String name = InetAddress.getByName(ip).getCanonicalHostName();
            if (!name.equals(ip))
            {
                ipToName.put(ip, name);
                if (cached != null && !cached.equals(name))
                {
                    nameToIp.remove(cached, ip);
                }
                nameToIp.put(name, ip);
                return name;
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.FINE, "DNS look-up failed for " + ip, e);
        }
        return cached != null ? cached : ip;
    }

    /** The cached name of the address, or null when it has none. */
    public String hashContainsDNS(String ip)
    {
        return ipToName.get(ip);
    }

    /** The address behind a shown name (for report links); any other value is returned as is. */
    public Object getDNSValueSeries(String value)
    {
        if (value == null)
        {
            return "";
        }
        String ip = nameToIp.get(value);
        return ip != null ? ip : value;
    }
}
