package com.adventnet.sym.adsm.auditing.server;

import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

/**
 * Resolves client IP addresses to host names and back, with a cache that ClearAlertsTask empties.
 * The resolver type (system parameter IPResolverType) is "system" (the JVM's resolver) or "dns"
 * (a PTR query to the DNS server, or to the given one).
 */
public class DNSResolver {

    private static final Logger LOGGER = Logger.getLogger(DNSResolver.class.getName());
    private static final String RESOLVER_TYPE_PARAM = "IPResolverType";
    private static final DNSResolver INSTANCE = new DNSResolver();

    private final ConcurrentHashMap<String, ArrayList<String>> hostNames = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, ArrayList<String>> addresses = new ConcurrentHashMap<>();

    private DNSResolver() {
    }

    public static DNSResolver getInstance() {
        return INSTANCE;
    }

    public static String getResolverType() {
        String type = ADSMPersUtil.getSyMParameter(RESOLVER_TYPE_PARAM);
        return type == null || type.trim().isEmpty() ? "system" : type.trim().toLowerCase();
    }

    public static void setResolverType(String type) {
        ADSMPersUtil.updateSyMParameter(RESOLVER_TYPE_PARAM, type == null ? "system" : type.trim().toLowerCase());
        INSTANCE.clearCache();
    }

    /**
     * The host name of the IP address and the address itself, as its callers read them (entry 0 the host name, entry 1 the
     * address); the address stands for the name when it does not resolve.
     */
    public ArrayList<String> getHostName(String ipAddress, String dnsServer) {
        if (ipAddress == null || ipAddress.trim().isEmpty() || ipAddress.equals("-")) {
            return new ArrayList<>();
        }
        String ip = ipAddress.trim();
        ArrayList<String> cached = hostNames.get(ip);
        if (cached != null) {
            return cached;
        }
        ArrayList<String> names = new ArrayList<>();
        String hostName = ip;
        try {
            if ("dns".equals(getResolverType()) || dnsServer != null) {
                Lookup lookup = new Lookup(ReverseMap.fromAddress(ip), Type.PTR);
                if (dnsServer != null) {
                    lookup.setResolver(new SimpleResolver(dnsServer));
                }
                Record[] records = lookup.run();
                if (records != null && records.length > 0) {
                    hostName = ((PTRRecord) records[0]).getTarget().toString(true);
                }
            } else {
                hostName = InetAddress.getByName(ip).getCanonicalHostName();
            }
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Unable to resolve " + ip, e);
        }
        names.add(hostName);
        names.add(ip);
        hostNames.put(ip, names);
        return names;
    }

    public ArrayList<String> getHostNameFromIp(String ipAddress, String dnsServer) {
        return getHostName(ipAddress, dnsServer);
    }

    /** IP addresses of the host (empty when it does not resolve). */
    public ArrayList<String> getHostIPAddess(String hostName) {
        if (hostName == null || hostName.trim().isEmpty()) {
            return new ArrayList<>();
        }
        return addresses.computeIfAbsent(hostName.trim().toLowerCase(), host -> {
            ArrayList<String> ips = new ArrayList<>();
            try {
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    ips.add(address.getHostAddress());
                }
            } catch (Exception e) {
                LOGGER.log(Level.FINE, "Unable to resolve " + host, e);
            }
            return ips;
        });
    }

    public void clearCache() {
        hostNames.clear();
        addresses.clear();
    }
}
