// Stands in for the backup product's domain settings (com.calvodex.rmp.settings.DomainSettings).
package com.calvodex.rmp.settings;

import org.json.JSONObject;

public class DomainSettings {

    public static int getEnabledDomainsCount() {
        JSONObject domains = RmpDomainStore.read().getJSONObject("domains");
        int n = 0;
        for (String k : domains.keySet()) {
            if (domains.getJSONObject(k).optBoolean("ENABLED")) {
                n++;
            }
        }
        return n;
    }

    public static boolean deleteDomain(String domainName) {
        synchronized (RmpDomainStore.class) {
            JSONObject store = RmpDomainStore.read();
            boolean removed = store.getJSONObject("domains").remove(domainName.toLowerCase()) != null;
            RmpDomainStore.write(store);
            return removed;
        }
    }
}
