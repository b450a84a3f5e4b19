// Stands in for the backup product's licence helper (com.calvodex.rmp.licensing.LicenseUtil). Its licence server
// is not here: it answers as one that grants nothing.
package com.calvodex.rmp.licensing;

import com.calvodex.rmp.settings.RmpDomainStore;

import org.json.JSONObject;

public class LicenseUtil {

    /** The subscription the licence server grants: none, so the free edition. */
    public static String getSubscriptionType() {
        return "Free";
    }

    /** Users tracked for backup: the ENABLED_USER_COUNT of the enabled domains. */
    public static int getEnableUserCount() {
        JSONObject domains = RmpDomainStore.read().getJSONObject("domains");
        int n = 0;
        for (String k : domains.keySet()) {
            JSONObject d = domains.getJSONObject(k);
            if (d.optBoolean("ENABLED")) {
                n += d.optInt("ENABLED_USER_COUNT", 0);
            }
        }
        return n;
    }
}
