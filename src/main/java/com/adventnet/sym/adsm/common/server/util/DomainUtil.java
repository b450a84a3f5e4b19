package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.sym.adsm.common.server.DomainHandler;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/** Domain lists for the sign-in pages of the API. */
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
}
