package com.adventnet.sym.adsm.common.server.objects.dns;

import com.adventnet.sym.adsm.common.server.paramtablecache.TableFactory;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableNames;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of DNS record types (the type numbers of the DNS protocol) and the DNS audit settings.
 */
public class DNSAttibuteConstants
{
    private static final Map<Integer, String> RECORD_TYPES = new HashMap<Integer, String>();

    static
    {
        Object[][] types = {
            {1, "A"}, {2, "NS"}, {5, "CNAME"}, {6, "SOA"}, {11, "WKS"}, {12, "PTR"}, {13, "HINFO"}, {15, "MX"},
            {16, "TXT"}, {17, "RP"}, {18, "AFSDB"}, {24, "SIG"}, {25, "KEY"}, {28, "AAAA"}, {29, "LOC"}, {33, "SRV"},
            {35, "NAPTR"}, {39, "DNAME"}, {43, "DS"}, {46, "RRSIG"}, {47, "NSEC"}, {48, "DNSKEY"}, {50, "NSEC3"},
            {51, "NSEC3PARAM"}, {65281, "WINS"}, {65282, "WINSR"}
        };
        for (Object[] type : types)
        {
            RECORD_TYPES.put((Integer) type[0], (String) type[1]);
        }
    }

    private DNSAttibuteConstants()
    {
    }

    /** The name of the record type number, or the number when it has none. */
    public static String getHostTypeString(int type)
    {
        String name = RECORD_TYPES.get(type);
        return name != null ? name : String.valueOf(type);
    }

    /** As getHostTypeString(int) for a type given as text; text that is no number stays. */
    public static String getHostTypeString(String type)
    {
        if (type == null)
        {
            return null;
        }
        try
        {
            return getHostTypeString(Integer.parseInt(type.trim()));
        }
        catch (NumberFormatException e)
        {
            return type;
        }
    }

    /** Whether created DNS node events show the node's addresses (SHOW_IP_IN_NODE_CREATED_EVENTS). */
    public static boolean isShowIPinNodeCreatedEvents()
    {
        return Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("SHOW_IP_IN_NODE_CREATED_EVENTS"));
    }
}
