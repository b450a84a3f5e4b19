// Stands in for the backup product's domain handler (com.calvodex.rmp.util.RMPDomainHandler).
package com.calvodex.rmp.util;

import com.calvodex.rmp.settings.RmpDomainStore;

import java.util.Properties;

import org.json.JSONObject;

public class RMPDomainHandler {

    /** Adds the domain (or updates it); lists among its details are kept as text. */
    public long addDetails(Properties details) {
        Properties p = new Properties();
        for (Object k : details.keySet()) {
            Object v = details.get(k);
            if (v != null) {
                p.setProperty(k.toString(), v.toString());
            }
        }
        return RmpDomainStore.put(p);
    }

    /** The domain's details; empty when no domain has that id. */
    public static Properties getDomainDetailsById(long domainId) {
        Properties p = new Properties();
        JSONObject domains = RmpDomainStore.read().getJSONObject("domains");
        for (String k : domains.keySet()) {
            JSONObject d = domains.getJSONObject(k);
            if (d.getLong("DOMAIN_ID") == domainId) {
                for (String key : d.keySet()) {
                    p.setProperty(key, String.valueOf(d.get(key)));
                }
            }
        }
        return p;
    }
}
