package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;

import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/** Domain lists for the sign-in pages of the API, and a domain's details. */
public class DomainUtil {

    /** The configured domains: DOMAIN_NAME against DOMAIN_FLAT_NAME. */
    public static Properties getConfiguredDomainNamesVsDomainFLatNames() throws Exception {
        Properties result = new Properties();
        Hashtable domains = DomainHandler.getConfiguredDomains();
        for (Iterator it = domains.values().iterator(); it.hasNext();) {
            Properties p = (Properties) it.next();
            Object name = p.get("DOMAIN_NAME");
            Object flat = p.get("DOMAIN_FLAT_NAME");
            if (name != null) {
                result.put(name, flat != null ? flat : name);
            }
        }
        return result;
    }

    /** The domain's DN (DEFAULT_NAMING_CONTEXT); null when it is not configured. */
    public static String getDefaultNamingContext(String domainName) {
        return DomainDetailsAPI.getDefaultNamingContext(domainName);
    }

    /** The columns of the domain's row, with its DEFAULT_NAMING_CONTEXT; empty when unknown. */
    public static Properties getDomainDetails(String domainName) {
        Properties props = new Properties();
        JSONObject details = DomainHandler.getDomainDetails(domainName);
        for (String key : details.keySet()) {
            props.put(key, details.get(key));
        }
        String namingContext = getDefaultNamingContext(domainName);
        if (namingContext != null) {
            props.put("DEFAULT_NAMING_CONTEXT", namingContext);
        }
        return props;
    }

    /** The DNS name of the domain of a DN: its DC= parts joined by dots (CN=a,DC=corp,DC=com gives corp.com). */
    public static String getDomainNamefromDN(String dn) {
        StringBuilder domain = new StringBuilder();
        for (String part : dn.split("(?<!\\\\),")) {
            part = part.trim();
            if (part.regionMatches(true, 0, "DC=", 0, 3)) {
                domain.append(domain.length() > 0 ? "." : "").append(part.substring(3));
            }
        }
        return domain.toString();
    }
}
